/*
 * Drives the share sheet, the chat picker and its search screen under Robolectric against the stub
 * server. Each test checks what a path posts into a chat's stored messages, and which toast,
 * broadcast or next screen follows. Each test signs a sample user in, and most also sync that
 * user's chats. It then builds the first screen from an Intent carrying the item to share and
 * moves from screen to screen with follow. Results are read back from server.state(): last(gno)
 * gives a chat's newest message, and body parses it so single fields can be compared. Outcomes
 * that arrive later are polled with waitFor rather than asserted at once.
 */
package com.dalvadex.bpo.act.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.shareforward.MyChatAct;
import com.dalvadex.bpo.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.bpo.act.chat.shareforward.ShareForwardSearchAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.service.PushLimitService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share sheet (ShareForPullAct), the chat picker (MyChatAct) and its search (ShareForwardSearchAct), against the server. */
public class ShareForwardTest extends ShareBase {

	/**
	 * Parses a stored message's msg text as a JSON object so a test can pick single fields, such
	 * as oid, gno or sid, out of the posted card.
	 */
	private static JsonObject body(State.Msg m) {
		return new Gson().fromJson(m.msg, JsonObject.class);
	}

	/**
	 * The picker's list; its adapter items are XcbGp rows, which tapChat and gnos read by gno.
	 */
	private static ListView chats(MyChatAct a) {
		return a.findViewById(R.id.lv_my_chat);
	}

	@Test
	public void sheetForwardsMessageIntoChosenChat() throws Exception {
		signInAndSync("u1001");
		// The source is the first message of type code 80 in G2001; gmsg turns that server record
		// into the GMsg the sheet expects under the msg extra.
		State.Msg src = msgOf("G2001", "80");
		ShareForPullAct sheet = open(ShareForPullAct.class, new Intent().putExtra("msg", gmsg(src)));
		// The share-to-friend button must start MyChatAct; follow asserts that and builds the
		// picker from the started Intent.
		button(sheet, R.string.lb_share_to_friend).performClick();
		MyChatAct chat = follow(sheet, MyChatAct.class);
		tapChat(chats(chat), "G2003");
		waitFor(chat::isFinishing);
		// The forwarded copy must be G2003's newest message and carry the same body and type as
		// the source.
		State.Msg fwd = last("G2003");
		assertEquals(src.msg, fwd.msg);
		assertEquals(src.tp, fwd.tp);
		assertEquals(str(R.string.lb_share_to_friend_successful), toast());
		// After sending, the picker also starts GroupMsgReceiveService for the target chat;
		// service skips any other services started before it.
		assertEquals("G2003", service(chat, GroupMsgReceiveService.class).getStringExtra("gno"));
	}

	@Test
	public void liveGroupIsCheckedForBanFirst() throws Exception {
		signInAndSync("u1003");
		State.Msg src = msgOf("G2001", "80");
		MyChatAct chat = open(MyChatAct.class, new Intent().putExtra("msg", gmsg(src)));
		// Message count of L3001 before the tap, so the check below proves nothing was posted
		// while the server lists a ban there.
		int before = server.state().msgsOf("L3001").size();
		tapChat(chats(chat), "L3001");
		waitFor(() -> str(R.string.lb_live_forbidden).equals(toast()));
		// Gives any late post time to reach the server before the count is compared.
		settle(300);
		assertEquals(before, server.state().msgsOf("L3001").size());
		assertFalse(chat.isFinishing());
		// Clearing the server-side bans lets the same tap go through; the picker then finishes and
		// the message lands in L3001.
		server.state().groups.get("L3001").bans.clear();
		tapChat(chats(chat), "L3001");
		waitFor(chat::isFinishing);
		assertEquals(src.msg, last("L3001").msg);
	}

	@Test
	public void sharesAdvertAsProductAndGoods() throws Exception {
		signInAndSync("u1001");
		State.Advert ad = null;
		// The loop does not stop at a match, so the last advert whose JSON has cp set to T is
		// used.
		for (State.Advert a : server.state().adverts) {
			ad = a.msg.contains("\"cp\":\"T\"") ? a : ad;
		}
		MyChatAct chat = open(MyChatAct.class, new Intent().putExtra("msg", gmsg(ad)));
		tapChat(chats(chat), "G2001");
		waitFor(chat::isFinishing);
		assertEquals("50", last("G2001").tp);
		// The advert's url field must reappear as su in the posted body.
		assertEquals(new Gson().fromJson(ad.msg, JsonObject.class).get("url"), body(last("G2001")).get("su"));
		assertEquals(str(R.string.lb_share_to_friend_successful), toast());
		// goods from the trip-share tab: a tp 11 GMsg holding the goods JSON, no mid; live rooms are not offered
		State.Product p = server.state().products.get(0);
		com.dalvadex.bpo.model.msg.GMsg goods = new com.dalvadex.bpo.model.msg.GMsg();
		goods.setTp("11");
		goods.setMsg(new Gson().toJson(p));
		chat = open(MyChatAct.class, new Intent().putExtra("msg", goods));
		// gnos joins the listed gnos with spaces; no entry containing L300 may appear, so live
		// rooms are left out when goods are shared.
		assertFalse(gnos(chats(chat)).contains("L300"));
		tapChat(chats(chat), "G2003");
		// A lambda may only capture an effectively final local; chat was reassigned above, so it
		// is copied into c2 first.
		MyChatAct c2 = chat;
		waitFor(c2::isFinishing);
		assertEquals("11", last("G2003").tp);
		assertEquals(p.sid, body(last("G2003")).get("sid").getAsString());
		// Goods end with a different success toast than the advert share above.
		assertEquals(str(R.string.msg_sms_success), toast());
	}

	@Test
	public void sheetSharesPersonAndGroupCards() throws Exception {
		signInAndSync("u1001");
		// With only an oid extra the sheet shares a person card, and it offers no button labelled
		// msg_qq_zone.
		ShareForPullAct sheet = open(ShareForPullAct.class, new Intent().putExtra("oid", "u1002"));
		assertNull(button(sheet, R.string.msg_qq_zone));
		button(sheet, R.string.lb_share_to_friend).performClick();
		MyChatAct chat = follow(sheet, MyChatAct.class);
		tapChat(chats(chat), "G2003");
		waitFor(chat::isFinishing);
		// The person card is posted as type code 40 with the shared user's oid in its body.
		assertEquals("40", last("G2003").tp);
		assertEquals("u1002", body(last("G2003")).get("oid").getAsString());
		assertEquals(str(R.string.lb_recommend_success), toast());
		// the group card: the sheet is handed the group, the picker posts its card into the chosen chat
		sheet = open(ShareForPullAct.class, new Intent().putExtra("TYPE_SHARE", MyChatAct.TYPE_GROUP_CARD_SHARE_OTHER_GROUP)
				.putExtra("gp", GpDao.getXcbGp("G2001")));
		button(sheet, R.string.lb_share_to_friend).performClick();
		chat = follow(sheet, MyChatAct.class);
		tapChat(chats(chat), "G2003");
		// The group card is awaited by its type code rather than by isFinishing, and its body must
		// name the shared group G2001.
		waitFor(() -> "70".equals(last("G2003").tp));
		assertEquals("G2001", body(last("G2003")).get("gno").getAsString());
	}

	@Test
	public void liveRoomShareCopiesTextAndHandsChosenGnoBack() throws Exception {
		signInAndSync("u1002");
		Intent in = new Intent().putExtra("TYPE_SHARE", "LIVEROOM_SHARE_OTHER_GROUP")
				.putExtra("gp", GpDao.getXcbGp("L3001")).putExtra("gpNm", "李娜");
		ShareForPullAct sheet = open(ShareForPullAct.class, in);
		// Copy puts the share text on the system clipboard: lb_copy_share filled with the gpNm
		// extra, the room's server name and its gno, which is also embedded between #$ and $#.
		button(sheet, R.string.lb_copy).performClick();
		android.content.ClipboardManager cb = (android.content.ClipboardManager) sheet.getSystemService(Context.CLIPBOARD_SERVICE);
		String text = cb.getPrimaryClip().getItemAt(0).getText().toString();
		assertEquals(str(R.string.lb_copy_share, "李娜", server.state().groups.get("L3001").nm, "L3001"), text);
		assertTrue(text.contains("#$L3001$#"));
		// A new sheet is built from the same Intent for the share-to-friend path.
		sheet = open(ShareForPullAct.class, in);
		button(sheet, R.string.lb_share_to_friend).performClick();
		MyChatAct chat = follow(sheet, MyChatAct.class);
		// The room being shared is not offered as a target.
		assertFalse(gnos(chats(chat)).contains("L3001"));
		final List<String> got = new ArrayList<>();
		// For this share type the picker posts nothing itself; it hands the chosen gno back by a
		// global broadcast whose action ends with the room's gno, caught here on the application.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(i.getStringExtra("gno"));
			}
		}, new IntentFilter("ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_L3001"));
		tapChat(chats(chat), "G2001");
		waitFor(() -> got.size() == 1);
		assertEquals("G2001", got.get(0));
		assertTrue(chat.isFinishing());
	}

	@Test
	public void searchFiltersChatsByNameAndForwards() throws Exception {
		signInAndSync("u1001");
		State.Msg src = msgOf("G2001", "80");
		MyChatAct chat = open(MyChatAct.class, new Intent().putExtra("msg", gmsg(src)));
		chat.findViewById(R.id.iv_search_id).performClick();
		ShareForwardSearchAct search = follow(chat, ShareForwardSearchAct.class);
		ListView lv = search.findViewById(R.id.lv_contacts);
		EditText et = search.findViewById(R.id.et_search);
		// The search list starts empty and stays empty for a live room's exact name, so live rooms
		// cannot be found this way.
		assertEquals("", gnos(lv));
		et.setText(server.state().groups.get("L3001").nm);
		assertEquals("", gnos(lv));
		// The first two characters of G2003's name list it alone.
		et.setText(server.state().groups.get("G2003").nm.substring(0, 2));
		assertEquals("G2003", gnos(lv));
		tapChat(lv, "G2003");
		// Tapping a search result forwards the message just as a tap in the picker does.
		waitFor(search::isFinishing);
		assertEquals(src.msg, last("G2003").msg);
	}

	@Test
	public void adminSetsTripShareAsEssence() throws Exception {
		signInAndSync("u1001");
		State.Msg m = msgOf("L3001", "10");
		Intent in = new Intent().putExtra("pType", "TripShareView").putExtra("msg", gmsg(m));
		// Without isAdmin set to Y the sheet has no share-to-best button.
		assertNull(button(open(ShareForPullAct.class, in), R.string.lb_share_to_best));
		ShareForPullAct sheet = open(ShareForPullAct.class, in.putExtra("isAdmin", "Y"));
		final List<String> got = new ArrayList<>();
		// The sheet reports the change through LocalBroadcastManager, not a global broadcast, with
		// the message's gmid as extra.
		LocalBroadcastManager.getInstance(sheet).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(i.getStringExtra("gmid"));
			}
		}, new IntentFilter("com.ourbull.obtrip.action.ACTION_UPDATE_SELECT"));
		button(sheet, R.string.lb_share_to_best).performClick();
		waitFor(sheet::isFinishing);
		// The server-side record is read right after the sheet finishes and must already be
		// flagged Y.
		assertEquals("Y", m.isSelected);
		assertEquals(m.gmid, got.get(0));
		assertEquals(str(R.string.lb_shared_to_best), toast());
	}

	@Test
	public void outsideAppsAreReportedMissingAndGuestsSignInFirst() throws Exception {
		// A session whose token_type is anony makes share-to-friend start LoginSpeAct instead of
		// the picker.
		LoginDao.saveLoginInfo(LoginResponse.toObject("{\"access_token\":\"x\",\"token_type\":\"anony\",\"open_id\":\"A1\"}"));
		Intent in = new Intent().putExtra("msg", gmsg(msgOf("G2001", "10")));
		ShareForPullAct sheet = open(ShareForPullAct.class, in);
		button(sheet, R.string.lb_share_to_friend).performClick();
		assertEquals(LoginSpeAct.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
		// After a real sign-in the same Intent opens the full sheet; Robolectric's package manager
		// has no such apps installed, so each outside-app button only shows its toast.
		signIn("u1001");
		sheet = open(ShareForPullAct.class, in);
		assertNull(button(sheet, R.string.lb_wx_friend_cricle));
		button(sheet, R.string.lb_wx_friend).performClick();
		assertEquals(str(R.string.msg_wx_installed), toast());
		button(sheet, R.string.lb_qq_friend).performClick();
		assertEquals(str(R.string.msg_qq_installed), toast());
		// Once a package under that name is installed, the msg_qq_zone button goes ahead: the
		// sheet finishes and starts PushLimitService.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(sheet.getPackageManager()).installPackage(qq);
		button(sheet, R.string.msg_qq_zone).performClick();
		assertTrue(sheet.isFinishing());
		assertNotNull(service(sheet, PushLimitService.class));
	}
}
