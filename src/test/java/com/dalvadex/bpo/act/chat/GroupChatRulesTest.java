package com.dalvadex.bpo.act.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.goods.XcbGoodsPayInfo;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupMsgReceiveService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the chat screen's jobs rest on: paging and order, the vote prompt, the payment check. */
public class GroupChatRulesTest extends ChatTestBase {

	/** The screen's rows, in order, are the server's messages by lts, each once. */
	private static void assertSameRows(GroupChatAct a, List<State.Msg> all) {
		assertEquals(all.size(), a.msgs.size());
		for (int k = 0; k < all.size(); k++) {
			assertEquals(all.get(k).gmid, a.msgs.get(k).getGmid());
		}
	}

	@Test
	public void historyPagesComeInOrderFromServerThenFromTheDb() throws Exception {
		State.User u = server.state().user("u1001");
		for (int k = 0; k < 45; k++) {
			server.state().post("G2001", u, "80", "{\"text\":\"m" + k + "\"}");
		}
		List<State.Msg> all = server.state().msgsOf("G2001");
		signIn("tk-lina");
		GroupChatAct a = open("G2001");
		assertEquals(20, a.msgs.size());
		pullDown(a);
		waitFor(() -> a.msgs.size() == 40);
		later(300);
		pullDown(a);
		waitFor(() -> a.msgs.size() == all.size());
		assertSameRows(a, all);
		a.finish();
		// opened again: older pages now come from the stored history, 20 at a time
		GroupChatAct b = open("G2001");
		assertEquals(20, b.msgs.size());
		pullDown(b);
		assertEquals(40, b.msgs.size());
		later(300);
		pullDown(b);
		assertSameRows(b, all);
		// a liked old message comes again from the sync: it is updated in place
		State.Msg liked = all.get(3);
		liked.fvr++;
		liked.ults = server.state().now();
		Robolectric.buildService(GroupMsgReceiveService.class, new Intent().putExtra("gno", "G2001"))
				.create().startCommand(0, 1);
		waitFor(() -> b.msgs.get(3).getFvr() == liked.fvr);
		assertSameRows(b, all);
	}

	/**
	 * Opens the room as its callers do, with its history already synced, letting its state arrive
	 * before the payment check.
	 */
	private static ActivityController<GroupChatAct> enterRoom(String gno) throws Exception {
		synced(gno);
		ActivityController<GroupChatAct> c = Robolectric.buildActivity(GroupChatAct.class,
				new Intent(app(), GroupChatAct.class).putExtra("gno", gno).putExtra("isLive", "isLive")).create();
		final GroupChatAct a = c.get();
		waitFor(() -> a.forbidden != null && a.msgs.size() > 0);
		settle(1000);
		c.start().resume();
		settle(1000);
		return c;
	}

	@Test
	public void votePromptOnlyForViewersOncePerIntervalAfterStaffSpoke() throws Exception {
		State.Group g = server.state().group("L3001");
		// the staff last spoke longer than voteMsgSec ago: no prompt
		for (State.Msg m : server.state().msgsOf("L3001")) m.lts -= (g.voteMsgSec + 60) * 1000;
		signIn("tk-wangfang");
		ActivityController<GroupChatAct> c = enterRoom("L3001");
		later(g.voteSec * 1000);
		assertEquals(null, dialog());
		c.pause().stop().destroy();
		// the owner speaks: the viewer is asked once
		server.state().post("L3001", server.state().user(g.oid), "80", "{\"text\":\"hi\"}");
		c = enterRoom("L3001");
		later(g.voteSec * 1000);
		AlertDialog vote = dialog();
		assertEquals(g.voteTips, ((TextView) vote.findViewById(R.id.tv_vote_title)).getText().toString());
		click(vote, R.id.tv_vote_exit);
		assertFalse(vote.isShowing());
		c.pause().stop().destroy();
		// and not again within voteInterval
		c = enterRoom("L3001");
		later(g.voteSec * 1000);
		assertSame(vote, dialog());
		c.pause().stop().destroy();
		// the staff is never asked
		signIn("tk-lina");
		enterRoom("L3001");
		later(g.voteSec * 1000);
		assertSame(vote, dialog());
	}

	@Test
	public void aViewerWhoVotedIsNotAskedAgainWhileInTheRoom() throws Exception {
		State.Group g = server.state().group("L3001");
		g.voteInterval = 0;
		signIn("tk-wangfang");
		GroupChatAct a = enterRoom("L3001").get();
		later(g.voteSec * 1000);
		AlertDialog vote = dialog();
		click(vote, R.id.iv_vote_b_no);
		waitFor(() -> "D".equals(g.votes.get("u1003")));
		later(2000);
		assertFalse(vote.isShowing());
		State.Msg m = server.state().post("L3001", server.state().user(g.oid), "80", "{\"text\":\"hi\"}");
		Robolectric.buildService(GroupMsgReceiveService.class, new Intent().putExtra("gno", "L3001"))
				.create().startCommand(0, 1);
		waitFor(() -> m.gmid.equals(a.msgs.get(a.msgs.size() - 1).getGmid()));
		later(g.voteSec * 1000);
		assertSame(vote, dialog());
	}

	@Test
	public void paymentCheckFollowsServerOrStoredEntryRight() throws Exception {
		signIn("tk-lina");
		synced("G2003");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// offline: the stored entry right decides, with the stored tips
		GroupChatAct a = open("G2003");
		assertEquals(server.state().group("G2003").eTips,
				((TextView) dialog().findViewById(R.id.tv_payment_amount)).getText().toString());
		a.finish();
		AlertDialog prompt = dialog();
		shadowOf(cm).setActiveNetworkInfo(online);
		// online after paying: no prompt, and the right is stored for offline use
		server.state().group("G2003").paid.add("u1002");
		open("G2003");
		assertSame(prompt, dialog());
		assertEquals("Y", GpDao.getXcbGp("G2003").getEp());
	}

	@Test
	public void deleteRightsFollowOwnerSenderAndAge() throws Exception {
		State.Msg mine = server.state().post("G2001", server.state().user("u1002"), "80", "{\"text\":\"mine\"}");
		signIn("tk-lina");
		GroupChatAct a = open("G2001");
		// the sender within 2 minutes deletes for everyone
		a.showMoreDialog(a.msgs.get(a.msgs.size() - 1), null, null);
		assertTrue(shown(dialog().findViewById(R.id.tv_del)));
		click(dialog(), R.id.tv_del);
		waitFor(() -> "N".equals(mine.st));
		// an older one of hers is only deleted here
		GMsg other = row(a, "110");
		// a message being sent below it
		GMsg sending = GMsg.fromJson("{\"tmpid\":\"t1\",\"gno\":\"G2001\",\"oid\":\"u1002\",\"tp\":\"10\",\"msg\":\"{}\"}");
		app().sendBroadcast(new Intent("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG").putExtra("msg", sending));
		later(100);
		a.showMoreDialog(other, null, null);
		assertFalse(shown(dialog().findViewById(R.id.tv_del)));
		click(dialog(), R.id.tv_del_local);
		assertFalse(a.msgs.contains(other));
		assertEquals(MsgDao.getGMsgCnt("G2001", 0) + 1, a.msgs.size());
		settle(500);
		assertEquals("Y", server.state().msgByGmid(other.getGmid()).st);
		// once sent, it takes its own row, the last
		GMsg sent = GMsg.fromJson("{\"gmid\":\"M-sent\",\"gno\":\"G2001\",\"oid\":\"u1002\",\"tp\":\"10\",\"msg\":\"{}\"}");
		app().sendBroadcast(new Intent("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG")
				.putExtra("msg", sent).putExtra("tmpid", "t1"));
		later(100);
		assertEquals("M-sent", a.msgs.get(a.msgs.size() - 1).getGmid());
	}

	@Test
	public void orderPaymentRefusedWhenExpiredOrBusy() throws Exception {
		signIn("tk-lina");
		GroupChatAct a = open("G2001");
		a.reqGoodsPayOrder(XcbGoodsPayInfo.fromJson("{\"orderId\":\"O8004\",\"skuId\":\"s\"}"));
		a.reqGoodsPayOrder(XcbGoodsPayInfo.fromJson("{\"orderId\":\"O8001\",\"skuId\":\"s\"}"));
		assertEquals(app().getString(R.string.msg_err_600), toast());
		waitFor(() -> app().getString(R.string.lb_order_out_time).equals(toast()));
		assertTrue(server.state().payments.isEmpty());
	}

	@Test
	public void requestSentAgainWithANewTokenKeepsItsRequestData() throws Exception {
		signIn("tk-lina");
		GroupChatAct a = open("L3001", "isLive", "isLive");
		server.state().tokens.get("tk-lina").expiresAt = 1;
		back(a);
		click(dialog(), R.id.tv_sure);
		waitFor(() -> !"tk-lina".equals(LoginDao.getToken()));
		final String anon = LoginDao.getOpenId();
		waitFor(() -> server.state().group("L3001").favs.contains(anon));
		settle(500);
		assertNotSame("u1002", anon);
	}
}
