package com.dalvadex.bpo.db;

import android.os.Looper;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.AppConfig;
import com.dalvadex.bpo.model.TimeStamp;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.group.XcbGpResp;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.GMsgBest;
import com.dalvadex.bpo.model.msg.GMsgResp;
import com.dalvadex.bpo.model.vote.VoteInterval;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the local database the jobs rest on, on Robolectric's SQLite (MyApp sets up the DB). */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

	private static final String FEED = "S1000001";

	private static GMsg msg(String gno, String gmid, long lts, String more) {
		return GMsg.fromJson("{\"gno\":\"" + gno + "\",\"gmid\":\"" + gmid + "\",\"lts\":" + lts + more + "}");
	}

	private static List<Long> lts(List<GMsg> l) {
		List<Long> r = new ArrayList<Long>();
		for (GMsg m : l) r.add(m.getLts());
		return r;
	}

	private static List<Integer> ranks(List<GMsg> l) {
		List<Integer> r = new ArrayList<Integer>();
		for (GMsg m : l) r.add(m.getRank());
		return r;
	}

	private static List<String> gnos(List<XcbGp> l) {
		List<String> r = new ArrayList<String>();
		for (XcbGp g : l) r.add(g.getGno());
		return r;
	}

	/** The chat's pages (GroupChatAct.getPageData/showLastNewMsg), its counts and the replace rule of saveGmsg. */
	@Test
	public void chatMessagesPageByLts() {
		for (int i = 1; i <= 25; i++) MsgDao.saveGmsg(msg("G1", "m" + i, i * 1000L, i == 25 ? ",\"st\":\"N\"" : ",\"st\":\"Y\""));
		MsgDao.saveGmsg(msg("G2", "x1", 99000L, ""));
		assertEquals(24, MsgDao.getGMsgCnt("G1", 0));
		assertEquals(24000L, (long) MsgDao.findLastestTimeStamp("G1"));
		// newest page: 20 of the 24 shown, oldest first
		int cnt = MsgDao.getGMsgCnt("G1", Long.MAX_VALUE);
		List<GMsg> page = MsgDao.getGMsgByPage("G1", cnt - 20, 20, Long.MAX_VALUE, false);
		assertEquals(20, page.size());
		assertEquals(5000L, page.get(0).getLts());
		assertEquals(24000L, page.get(19).getLts());
		// the page above the top row (lts - 1)
		long top = page.get(0).getLts() - 1;
		assertEquals(4, MsgDao.getGMsgCnt("G1", top));
		assertEquals(Arrays.asList(1000L, 2000L, 3000L, 4000L), lts(MsgDao.getGMsgByPage("G1", 0, 4, top, false)));
		// from the top row down, with a message that came in meanwhile; a locally deleted one is left out
		MsgDao.saveGmsg(msg("G1", "m26", 26000L, ",\"st\":\"Y\""));
		MsgDao.setGMsgSt("m10", "N");
		List<GMsg> shown = MsgDao.getLastestMsgByPage("G1", top, false);
		assertEquals(20, shown.size());
		assertEquals(26000L, shown.get(19).getLts());
		assertEquals(false, lts(shown).contains(10000L));
		// a sending placeholder (tmpid, no gmid) is replaced by the sent copy; a copy with the same gmid replaces the row
		MsgDao.saveGmsg(msg("G1", "", 30000L, ",\"tmpid\":\"t1\""));
		assertEquals(25, MsgDao.getGMsgCnt("G1", 0));
		MsgDao.saveGmsg(msg("G1", "m30", 30500L, ",\"tmpid\":\"t1\",\"st\":\"Y\""));
		MsgDao.saveGmsg(msg("G1", "m30", 30600L, ",\"st\":\"Y\""));
		assertEquals(25, MsgDao.getGMsgCnt("G1", 0));
		assertEquals(30600L, MsgDao.getLastestMsg("G1").getLts());
		assertEquals(1, MsgDao.getGMsgCnt("G2", 0));
	}

	/** The trip-share feed pages by rank (rank &lt;= arg, newest first, 10 a page), as TripShareFmt pages it. */
	@Test
	public void feedPagesByRank() {
		for (int r = 1; r <= 15; r++) {
			GMsg m = msg(FEED, "f" + r, r, r == 14 ? ",\"st\":\"N\"" : "");
			m.setRank(r);
			MsgDao.saveMsgShareLive(m);
		}
		GMsg chat = msg("G1", "f3", 1, "");
		chat.setRank(100); // a chat row's upload progress
		MsgDao.saveGmsg(chat);
		assertEquals(15, MsgDao.getMsgShareLiveMaxRank());
		assertEquals(1, MsgDao.getMsgShareLiveMinRank());
		assertEquals(14, MsgDao.getMsgShareLiveCount((long) Integer.MAX_VALUE));
		List<GMsg> top = MsgDao.getMsgShareLive(MsgDao.getMsgShareLiveMaxRank());
		assertEquals(Arrays.asList(15, 13, 12, 11, 10, 9, 8, 7, 6, 5), ranks(top));
		int below = top.get(top.size() - 1).getRank() - 1;
		assertEquals(4, MsgDao.getMsgShareLiveCount(below));
		assertEquals(Arrays.asList(4, 3, 2, 1), ranks(MsgDao.getMsgShareLive(below)));
		assertEquals(0, MsgDao.getMsgShareLiveCount(0));
		assertEquals(1, MsgDao.findMsgShareLive(FEED, "f3"));
		assertEquals(0, MsgDao.findMsgShareLive(FEED, "f99"));
		MsgDao.delAllMsgShareLive(FEED);
		assertEquals(0, MsgDao.getMsgShareLiveMaxRank());
		assertEquals(0, MsgDao.getMsgShareLive(Integer.MAX_VALUE).size());
		assertEquals(1, MsgDao.getGMsgCnt("G1", 0));
	}

	/** The vote check counts the owner's and admins' messages since a time in seconds (lts is in ms). */
	@Test
	public void voteCheckCountsRecentMessagesOfOwnerAndAdmins() {
		long now = 1700000000L;
		MsgDao.saveGmsg(msg("L1", "a", (now - 100) * 1000, ",\"oid\":\"owner\""));
		MsgDao.saveGmsg(msg("L1", "b", (now - 2000) * 1000, ",\"oid\":\"adm\""));
		MsgDao.saveGmsg(msg("L1", "c", now * 1000, ",\"oid\":\"fan\""));
		MsgDao.saveGmsg(msg("L1", "virtual_id", now * 1000, ",\"oid\":\"owner\""));
		MsgDao.saveGmsg(msg("L2", "d", now * 1000, ",\"oid\":\"owner\""));
		ArrayList<String> oids = new ArrayList<String>(Arrays.asList("owner", "adm"));
		assertEquals(1, MsgDao.findMsgByLts("L1", oids, now - 1200));
		assertEquals(2, MsgDao.findMsgByLts("L1", oids, now - 2000));
		assertEquals(0, MsgDao.findMsgByLts("L1", new ArrayList<String>(Arrays.asList("nobody")), now - 5000));
		// the interval counts from the room's latest prompt (seconds), 0 before the first
		assertEquals(0, VoteIntervalDao.findLastestVote("L1"));
		long[][] votes = { { 1, 300 }, { 1, 100 }, { 2, 500 } };
		for (long[] v : votes) {
			VoteInterval vote = new VoteInterval();
			vote.setGno("L" + v[0]);
			vote.setvTime(v[1]);
			VoteIntervalDao.save(vote);
		}
		assertEquals(300, VoteIntervalDao.findLastestVote("L1"));
	}

	/** Stores keyed by name keep one row per key: settings, sync marks, best-message copies. */
	@Test
	public void keyedStoresOverwrite() {
		AppConfig c = new AppConfig();
		c.setConfKey("k");
		c.setConfVal("v1");
		AppConfigDao.save(c);
		c = new AppConfig();
		c.setConfKey("k");
		c.setConfVal("v2");
		AppConfigDao.save(c);
		c = new AppConfig();
		c.setConfKey("other");
		c.setConfVal("o");
		AppConfigDao.save(c);
		assertEquals("v2", AppConfigDao.getData("k"));
		AppConfigDao.delete("k");
		assertNull(AppConfigDao.getData("k"));
		assertEquals("o", AppConfigDao.getData("other"));
		// a sync mark reads "0" until one is stored (the chat parses it unchecked), then the latest one
		assertEquals("0", AppDao.getTimeStamp("/app/groupMsg/v2/gl_G1"));
		for (String v : new String[] { "5", "7" }) {
			TimeStamp ts = new TimeStamp();
			ts.seturl("/app/groupMsg/v2/gl_G1");
			ts.setLts(v);
			AppDao.saveTimeStamp(ts);
		}
		assertEquals("7", AppDao.getTimeStamp("/app/groupMsg/v2/gl_G1"));
		GMsgBest best = new GMsgBest();
		best.setGmid("m1");
		MsgBestDao.saveGmsg(best);
		best = new GMsgBest();
		best.setGmid("m1");
		best.setFvr(3);
		MsgBestDao.saveGmsg(best);
		assertEquals(1, MsgBestDao.getGMsgBestCount("m1"));
		assertEquals(3, MsgBestDao.getGMsgBest("m1").getFvr());
	}

	/** The chat lists (share/forward screens): active chats, latest first, with and without live rooms and a name filter. */
	@Test
	public void groupListsWithAndWithoutNameFilter() {
		LoginDao.saveLoginInfo(LoginResponse.toObject("{\"access_token\":\"t\",\"open_id\":\"me\"}"));
		String[] rows = { "S10,10,,Alice,5", "G20,20,,Hotpot fans,9", "Lmine,25,me,My room,7", "Lother,25,u9,Other room,8",
				"Goff,20,,Old hotpot,10", "G21,20,,Bob's trip,1" };
		for (String row : rows) {
			String[] f = row.split(",");
			GpDao.saveXcbGp(XcbGp.fromJson("{\"gno\":\"" + f[0] + "\",\"tp\":\"" + f[1] + "\",\"oid\":\"" + f[2]
					+ "\",\"nm\":\"" + f[3].replace("'", "\\u0027") + "\",\"lt\":" + f[4] + "}"));
		}
		GpDao.updateInactiveGroup("Goff");
		assertEquals(Arrays.asList("G20", "Lother", "Lmine", "S10", "G21"), gnos(GpDao.findMyChat()));
		assertEquals(Arrays.asList("G20", "Lmine", "S10", "G21"), gnos(GpDao.findMyChatNoOtherLR()));
		assertEquals(Arrays.asList("G20", "S10", "G21"), gnos(GpDao.findSingleGroupForSearch()));
		assertEquals(Arrays.asList("Lother", "Lmine"), gnos(GpDao.findLiveRoom()));
		assertEquals(Arrays.asList("Lmine"), gnos(GpDao.findMyChatNoOtherLRForSearch("room")));
		assertEquals(Arrays.asList("G20"), gnos(GpDao.findMyChatNoLRForSearch("hotpot")));
		assertEquals(Arrays.asList("G21"), gnos(GpDao.findGroupNoLiveRoomForSearch("b's")));
		// a message makes an inactive group active again
		XcbGp off = GpDao.getXcbGp("Goff");
		off.setLtMsg("hi");
		GpDao.updateActiveGroup(off);
		assertEquals("Goff", GpDao.findMyChat().get(0).getGno());
	}

	/** The upgrade wipe drops the data and keeps the session and settings; logout also drops those. */
	@Test
	public void wipeKeepsLoginTablesAndLogoutDropsThem() {
		LoginDao.saveLoginInfo(LoginResponse.toObject("{\"access_token\":\"t\",\"open_id\":\"me\"}"));
		UserProfileDao.saveLoginUserInfo(LoginUser.fromJson("{\"uoid\":\"me\",\"nm\":\"Me\"}"));
		AppConfig c = new AppConfig();
		c.setConfKey("LANG");
		c.setConfVal("en");
		AppConfigDao.save(c);
		MsgDao.saveGmsg(msg("G1", "m1", 1000L, ""));
		GpDao.saveXcbGp(XcbGp.fromJson("{\"gno\":\"G1\",\"tp\":\"20\"}"));
		TimeStamp ts = new TimeStamp();
		ts.seturl("k");
		ts.setLts("5");
		AppDao.saveTimeStamp(ts);

		DaoMaster.deleteDataTable(x.getDb(MyApp.daoConfig));
		assertEquals("t", LoginDao.getToken());
		assertEquals("Me", UserProfileDao.getLoginUserInfo().getNm());
		assertEquals("en", AppConfigDao.getData("LANG"));
		assertEquals(0, MsgDao.getGMsgCnt("G1", 0));
		assertNull(GpDao.getXcbGp("G1"));
		assertEquals("0", AppDao.getTimeStamp("k"));
		MsgDao.saveGmsg(msg("G1", "m2", 2000L, ""));
		assertEquals(1, MsgDao.getGMsgCnt("G1", 0));

		MyApp.loginOut();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(LoginDao.getLoginInfo());
		assertNull(UserProfileDao.getLoginUserInfo());
		assertNull(AppConfigDao.getData("LANG"));
		assertEquals(0, MsgDao.getGMsgCnt("G1", 0));
		LoginDao.saveLoginInfo(LoginResponse.toObject("{\"access_token\":\"t2\"}"));
		assertEquals("t2", LoginDao.getToken());
	}

	/** Replies that are not JSON of the expected shape parse to null (the callers check for null). */
	@Test
	public void badReplyTextParsesToNull() {
		assertNull(GMsgResp.fromJson("<html>502 Bad Gateway</html>"));
		assertNull(XcbGpResp.fromJson("[1,2]"));
		assertNull(GMsg.fromJson("{\"lts\":\"yesterday\"}"));
		assertNull(LoginResponse.toObject("not json {"));
		assertNotNull(GMsgResp.fromJson("{\"error\":\"0\",\"msgs\":[]}"));
	}
}
