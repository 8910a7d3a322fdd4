/*
 * Robolectric tests of GroupChatAct, one per job of the screen, covering plain groups, single
 * chats, live rooms and product chats. Each test signs in a user from the stub server, opens the
 * chat through ChatTestBase, and drives it by clicks, direct calls to the screen's methods,
 * broadcasts, or by running the services it started. Assertions then compare three places: the
 * screen's msgs list and views, the local DAOs (GpDao, MsgDao, AppDao) and the server's State.
 * Several tests change server state (members, bans, paid lists, extra posts) before signIn, since
 * signIn and open sync from whatever the server holds at that moment. Where the screen works on a
 * delay, later advances the main looper clock.
 */
package com.dalvadex.bpo.act.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.chat.liveroom.setting.LiveRoomSettingAct;
import com.dalvadex.bpo.act.chat.shareforward.MyChatAct;
import com.dalvadex.bpo.act.gpsetting.GpSettingAct;
import com.dalvadex.bpo.act.gpsetting.GpSingleSettingAct;
import com.dalvadex.bpo.act.pay.PaymentChannelAct;
import com.dalvadex.bpo.act.redpaper.RedPaperAct;
import com.dalvadex.bpo.act.report.ReportWebAct;
import com.dalvadex.bpo.act.reward.SendRewardAct;
import com.dalvadex.bpo.act.web.CommonWebAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.AppDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LogLivingDao;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.service.AudioMsgPlayerService;
import com.dalvadex.bpo.service.AudioMsgRecorderService;
import com.dalvadex.bpo.service.GroupDownVideoService;
import com.dalvadex.bpo.service.GroupMsgSendAudioService;
import com.dalvadex.bpo.service.GroupMsgSendVideoService;
import com.dalvadex.bpo.service.GroupMsgSinglePicCommitService;
import com.dalvadex.bpo.service.LiveVirtualProService;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.goods.XcbGoodsPayInfo;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.msg.PduOrder;
import com.dalvadex.bpo.model.nx.NxYearFeeOrder;
import com.dalvadex.bpo.model.pay.Payment;
import com.dalvadex.bpo.service.GroupReceiveService;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.service.ShareCommitService;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen's jobs, one test each, from the screen as its callers open it. */
public class GroupChatActTest extends ChatTestBase {

	@Test
	public void openGroupSyncsThenShowsLocalHistory() throws Exception {
		signIn("tk-lina");
		ActivityController<GroupChatAct> c = start("G2001");
		GroupChatAct a = c.get();
		List<State.Msg> sent = server.state().msgsOf("G2001");
		State.Msg last = sent.get(sent.size() - 1);
		// The opening sync pulled every message the server holds for the group.
		assertEquals(sent.size(), a.adapter.getCount());
		assertEquals(last.gmid, a.msgs.get(a.msgs.size() - 1).getGmid());
		// The stored sync stamp for this group's message path equals the last message's ults, so
		// the next sync resumes after it.
		assertEquals(String.valueOf(last.ults), AppDao.getTimeStamp("/app/groupMsg/v2/gl_G2001"));
		assertTrue(((TextView) a.findViewById(R.id.tv_title)).getText().toString()
				.contains(server.state().group("G2001").nm));
		c.pause().stop().destroy();
		// opened again: the stored history is on screen before any reply
		GroupChatAct b = Robolectric.buildActivity(GroupChatAct.class, c.getIntent()).create().get();
		// The screen is only created, with no start, resume or wait, and its msgs already hold the
		// full history from the local store.
		assertEquals(sent.size(), b.msgs.size());
	}

	@Test
	public void openSingleChat() throws Exception {
		signIn("tk-lina");
		GroupChatAct a = open("G2002");
		assertEquals(server.state().msgsOf("G2002").get(0).gmid, a.msgs.get(0).getGmid());
		// A single chat is titled with the other member's name, and the member count is hidden.
		assertEquals(server.state().user("u1001").nm, ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertFalse(shown(a.findViewById(R.id.tv_count)));
		click(a, R.id.iv_right);
		Intent i = nextStarted();
		assertEquals(GpSingleSettingAct.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void openLiveRoomShowsStateAndAdvertOncePerDay() throws Exception {
		signIn("tk-lina");
		// The extras are name/value pairs; here both the name and the value are "isLive".
		GroupChatAct a = open("L3001", "isLive", "isLive");
		State.Group g = server.state().group("L3001");
		// The screen's mute list carries the server's admin ids.
		assertEquals(g.admins, a.forbidden.getAdminIds());
		assertTrue(shown(a.findViewById(R.id.rl_live_ad_view)));
		click(a, R.id.rv_ad);
		assertEquals(g.ads.get(0).get("url").getAsString(), nextStarted().getStringExtra("url"));
		// Clicking the advert opens its URL and records the click on the server under its ad id.
		waitFor(() -> g.adClicks.containsKey("AD901"));
		a.finish();
		GroupChatAct b = open("L3001", "isLive", "isLive");
		// A second opening of the same room on the same day hides the advert.
		assertFalse(shown(b.findViewById(R.id.rl_live_ad_view)));
	}

	@Test
	public void productAdvertOpensProductChatWithBuyBar() throws Exception {
		State.Group room = server.state().group("L3002");
		// Adding u1002 to the room before signIn puts the room among the groups signIn syncs.
		room.members.add("u1002");
		signIn("tk-lina");
		GroupChatAct a = open("L3002", "isLive", "isLive");
		// The product behind the advert is named by the prodid inside the first ad's purl object.
		State.Product p = server.state().product(room.ads.get(0).getAsJsonObject("purl").get("prodid").getAsString());
		click(a, R.id.rv_ad);
		// Clicking a product advert joins its chat as a local group whose gno is the product id.
		waitFor(() -> GpDao.isExistGp(p.prodId));
		// Moves the clock 600 ms, so the delayed finish of the room screen and the start of the
		// product chat come due.
		later(600);
		assertTrue(a.isFinishing());
		Intent i = nextStarted();
		assertEquals(p.prodId, i.getStringExtra("gno"));
		// Opens the product chat with exactly the intent the room screen started. It comes up in
		// buyer mode with the product's text in its intro.
		GroupChatAct b = start(i).get();
		assertTrue(b.isBuyer);
		assertEquals(p.con, ((TextView) b.findViewById(R.id.tv_goods_intro)).getText().toString());
		click(b, R.id.tv_buy);
		Intent buy = nextStarted();
		assertEquals(CreatePreOrderAct.class.getName(), buy.getComponent().getClassName());
		assertEquals(p.prodId, ((XcbGoods) buy.getSerializableExtra("prod")).getProdId());
	}

	@Test
	public void olderHistoryComesFromTheServerAfterABackgroundSync() throws Exception {
		State.User u = server.state().user("u1001");
		// Thirty extra posts make the history longer than the two pages the screen first shows.
		for (int k = 0; k < 30; k++) {
			server.state().post("G2001", u, "80", "{\"text\":\"m" + k + "\"}");
		}
		signIn("tk-lina");
		synced("G2001");
		GroupChatAct a = open("G2001");
		List<State.Msg> all = server.state().msgsOf("G2001");
		// The screen first holds pageSize * 2 rows; pulling down fetches the rest from the server
		// until the oldest message leads the list.
		assertEquals(server.state().config.pageSize * 2, a.msgs.size());
		pullDown(a);
		waitFor(() -> a.msgs.size() == all.size());
		assertEquals(all.get(0).gmid, a.msgs.get(0).getGmid());
	}

	@Test
	public void newMessagesArriveLiveAndUpdateTheGroupRow() throws Exception {
		signIn("tk-lina");
		final List<String> read = new ArrayList<>();
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				read.add(intent.getStringExtra("gno"));
			}
		}, new IntentFilter("com.ourbull.obtrip.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE"));
		GroupChatAct a = open("G2001");
		List<State.Msg> sent = server.state().msgsOf("G2001");
		// Opening the chat sets the group row's lt to the last message's lts + 1.
		assertEquals(sent.get(sent.size() - 1).lts + 1, GpDao.getXcbGp("G2001").getLt());
		// Opening also broadcasts that the group's new-message mark can be removed.
		assertTrue(read.contains("G2001"));
		State.Msg m = server.state().post("G2001", server.state().user("u1001"), "80", "{\"text\":\"new\"}");
		// Running the receive service, as a push would, delivers the new message into the open
		// screen.
		Robolectric.buildService(GroupMsgReceiveService.class, new Intent().putExtra("gno", "G2001"))
				.create().startCommand(0, 1);
		waitFor(() -> m.gmid.equals(a.msgs.get(a.msgs.size() - 1).getGmid()));
		assertEquals(sent.size() + 1, a.msgs.size());
	}

	@Test
	public void sentMessageReplacesItsSendingRow() throws Exception {
		signIn("tk-lina");
		GroupChatAct a = open("G2001");
		int n = a.msgs.size();
		// A message with only a temporary id, t1, and no gmid, as the screen holds it while
		// sending.
		GMsg m = GMsg.fromJson("{\"tmpid\":\"t1\",\"gno\":\"G2001\",\"oid\":\"u1002\",\"tp\":\"10\",\"msg\":\"{\\\"con\\\":\\\"hi\\\"}\"}");
		Robolectric.buildService(ShareCommitService.class, new Intent().putExtra("gno", "G2001").putExtra("msg", m))
				.create().startCommand(0, 1);
		// Waits for the row at index n to receive a gmid. The count of n + 1, checked below, shows
		// the reply replaced the sending row in place instead of adding a second one.
		waitFor(() -> a.msgs.size() > n && a.msgs.get(n).getGmid() != null);
		State.Msg s = server.state().lastMsg("G2001");
		assertEquals(s.gmid, a.msgs.get(n).getGmid());
		assertEquals(n + 1, a.msgs.size());
		// The group row's lt also moves past the new message.
		assertEquals(s.lts + 1, GpDao.getXcbGp("G2001").getLt());
	}

	@Test
	public void sendingSpinnerStopsAfter30s() throws Exception {
		signIn("tk-lina");
		// as on Android 14, a receiver that doesn't say whether other apps may reach it is refused
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		GroupChatAct a;
		// The finally block clears the property even when opening fails, so later tests do not
		// inherit the stricter receiver check.
		try {
			a = open("G2001");
		} finally {
			System.clearProperty("robolectric.validateReceiverExportFlags");
		}
		GMsg m = GMsg.fromJson("{\"tmpid\":\"t1\",\"gno\":\"G2001\",\"oid\":\"u1002\",\"tp\":\"110\",\"msg\":\"{\\\"img\\\":\\\"p.jpg\\\"}\"}");
		// A global broadcast, not a local one, reaches the screen's receiver even though it was
		// registered under that check.
		app().sendBroadcast(new Intent("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG").putExtra("msg", m));
		later(100);
		GMsg row = a.msgs.get(a.msgs.size() - 1);
		assertTrue(row.isCommitting());
		// The pending send is tracked in countMap under its temporary id.
		assertTrue(a.countMap.containsKey("t1"));
		// After 30 s with no reply, the spinner on the row stops.
		later(30000);
		assertFalse(row.isCommitting());
	}

	@Test
	public void likeCountsOnceOnScreenInDbAndOnServer() throws Exception {
		signIn("tk-lina");
		GroupChatAct a = open("G2001");
		int i = 0;
		while (!"10".equals(a.msgs.get(i).getTp())) i++;
		GMsg row = a.msgs.get(i);
		State.Msg s = server.state().msgByGmid(row.getGmid());
		int before = s.fvr;
		// A like raises the row's count by one and sets bf to "Y". The server then lists the user
		// as a liker, with its count raised by one as well.
		a.clickFv(row, i);
		assertEquals(before + 1, row.getFvr());
		assertEquals("Y", row.getBf());
		waitFor(() -> s.likers.contains("u1002"));
		assertEquals(before + 1, s.fvr);
	}

	@Test
	public void moreMenuCopiesSharesReportsAndDeletes() throws Exception {
		signIn("tk-zhangwei");
		GroupChatAct a = open("G2001");
		// The first picture row (type "110") is the target of every menu action below.
		GMsg pic = row(a, "110");
		// The third argument is the text the copy entry puts on the clipboard; the other actions
		// pass null.
		a.showMoreDialog(pic, null, "hotpot");
		click(dialog(), R.id.tv_cp_txt);
		assertEquals("hotpot", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		a.showMoreDialog(pic, null, null);
		click(dialog(), R.id.tv_share_to);
		Intent i = nextStarted();
		assertEquals(MyChatAct.class.getName(), i.getComponent().getClassName());
		assertEquals(pic.getGmid(), ((GMsg) i.getSerializableExtra("msg")).getGmid());
		a.showMoreDialog(pic, null, null);
		click(dialog(), R.id.tv_report);
		assertEquals(ReportWebAct.class.getName(), nextStarted().getComponent().getClassName());
		a.showMoreDialog(pic, null, null);
		click(dialog(), R.id.tv_del);
		assertFalse(a.msgs.contains(pic));
		// Deleting drops the row from the screen at once, while the server marks the message with
		// status "N" instead of removing it.
		waitFor(() -> "N".equals(server.state().msgByGmid(pic.getGmid()).st));
	}

	@Test
	public void titleBarOpensSettingsRedPacketAndReward() throws Exception {
		signIn("tk-lina");
		GroupChatAct a = open("G2001");
		click(a, R.id.iv_right);
		Intent i = nextStarted();
		assertEquals(GpSettingAct.class.getName(), i.getComponent().getClassName());
		assertEquals("G2001", ((XcbGp) i.getSerializableExtra("gp")).getGno());
		click(a, R.id.iv_red);
		i = nextStarted();
		assertEquals(RedPaperAct.class.getName(), i.getComponent().getClassName());
		// The red-packet screen gets the group's type.
		assertEquals(server.state().group("G2001").tp, i.getStringExtra("tp"));
		click(a, R.id.iv_reward);
		i = nextStarted();
		assertEquals(SendRewardAct.class.getName(), i.getComponent().getClassName());
		// The reward screen gets the group owner's oid as goid.
		assertEquals(server.state().group("G2001").oid, i.getStringExtra("goid"));
	}

	@Test
	public void liveRoomSharedIntoAnotherGroup() throws Exception {
		signIn("tk-lina");
		GroupChatAct a = open("L3001", "isLive", "isLive");
		click(a, R.id.iv_right);
		assertEquals(LiveRoomSettingAct.class.getName(), nextStarted().getComponent().getClassName());
		click(a, R.id.iv_share);
		Intent i = nextStarted();
		assertEquals("LIVEROOM_SHARE_OTHER_GROUP", i.getStringExtra("TYPE_SHARE"));
		// the share screen's group list answers on the action it names after this room
		app().sendBroadcast(new Intent("ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_L3001").putExtra("gno", "G2001"));
		// The share lands in G2001 as a type "75" message sent by the signed-in user.
		waitFor(() -> "75".equals(server.state().lastMsg("G2001").tp));
		assertEquals("u1002", server.state().lastMsg("G2001").oid);
		waitFor(() -> app().getString(R.string.lb_recommend_success).equals(toast()));
	}

	@Test
	public void refusingTheCollectPromptLeavesTheRoom() throws Exception {
		signIn("tk-wangfang");
		GroupChatAct a = open("L3001", "isLive", "isLive");
		back(a);
		// Back in a live room the user has not collected raises the collect prompt instead of
		// closing at once.
		assertEquals(app().getString(R.string.lb_collect_this_live),
				((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
		click(dialog(), R.id.tv_cancel);
		// Refusing removes the user from the server room and deletes the local group row before
		// the screen finishes.
		waitFor(() -> !server.state().group("L3001").members.contains("u1003"));
		waitFor(() -> !GpDao.isExistGp("L3001"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void collectingTheRoomOnBackFollowsItAndMarksRead() throws Exception {
		signIn("tk-lina");
		GroupChatAct a = open("L3001", "isLive", "isLive");
		back(a);
		click(dialog(), R.id.tv_sure);
		// Confirming adds the user to the room's favourites before the screen closes.
		waitFor(() -> server.state().group("L3001").favs.contains("u1002"));
		assertTrue(a.isFinishing());
		Intent s;
		// Works through the started-service queue up to the GroupReceiveService start that carries
		// a "read" extra.
		do {
			s = shadowOf(app()).getNextStartedService();
		} while (!GroupReceiveService.class.getName().equals(s.getComponent().getClassName()) || s.getStringExtra("read") == null);
		assertEquals("L3001", s.getStringExtra("gno"));
	}

	@Test
	public void ownerDissolvesTheGroup() throws Exception {
		signIn("tk-zhangwei");
		GroupChatAct a = open("G2001");
		a.showDelDialog(false);
		click(dialog(), R.id.tv_sure);
		// Dissolving sets the server group's status to "N", and the local group row is removed.
		waitFor(() -> "N".equals(server.state().group("G2001").st));
		waitFor(() -> !GpDao.isExistGp("G2001"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void paidGroupOffersPaymentWhichStaysUnpaid() throws Exception {
		signIn("tk-lina");
		synced("G2003");
		GroupChatAct a = open("G2003");
		State.Group g = server.state().group("G2003");
		// The payment prompt shows the group's eTips text as the amount.
		assertEquals(g.eTips, ((TextView) dialog().findViewById(R.id.tv_payment_amount)).getText().toString());
		click(dialog(), R.id.tv_payment_action);
		waitFor(() -> !server.state().payments.isEmpty());
		State.Payment p = server.state().payments.get(0);
		assertEquals("G2003", p.ref);
		Intent i = nextStarted();
		// The payment screen gets the order id that the server created for this group.
		assertEquals(p.payId, ((Payment) i.getSerializableExtra("payData")).getOrderId());
		PaymentChannelAct pay = Robolectric.buildActivity(PaymentChannelAct.class, i).setup().get();
		// With no payment made, the payment screen's result is RESULT_CANCELED, and the server's
		// paid list stays without the user.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		assertFalse(g.paid.contains("u1002"));
	}

	@Test
	public void refusingToPayLeavesTheGroup() throws Exception {
		signIn("tk-lina");
		synced("G2003");
		GroupChatAct a = open("G2003");
		click(dialog(), R.id.tv_payment_exit);
		waitFor(() -> a.isFinishing());
		assertFalse(server.state().group("G2003").members.contains("u1002"));
		// Leaving also removes the group's stored messages.
		assertEquals(0, MsgDao.getGMsgCnt("G2003", 0));
	}

	@Test
	public void orderCardsHandTheirPaymentToThePaymentScreen() throws Exception {
		// Marks u1002 as having paid for G2003 before that group is opened further down.
		server.state().group("G2003").paid.add("u1002");
		signIn("tk-lina");
		GroupChatAct a = open("G2001");
		State.Order goods = server.state().order("O8001");
		a.reqGoodsPayOrder(XcbGoodsPayInfo.fromJson(row(a, "200").getMsg()));
		waitFor(() -> server.state().payments.size() == 1);
		// The payment charged is the order amount less its cut, compared as doubles within 0.001.
		assertEquals(goods.amt - goods.cutAmt, server.state().payments.get(0).amt, 0.001);
		Intent i = nextStarted();
		assertEquals(PaymentChannelAct.class.getName(), i.getComponent().getClassName());
		assertEquals("G2001", i.getStringExtra("gno"));
		a.finish();
		synced("G2003");
		GroupChatAct b = open("G2003");
		NxYearFeeOrder nx = NxYearFeeOrder.fromJson(row(b, "151").getMsg());
		b.NxPayOrder(nx);
		// The second payment is the annual-fee order.
		waitFor(() -> server.state().payments.size() == 2);
		// the reply handled (the screen is free for the next order) once the payment screen opens
		assertEquals(PaymentChannelAct.class.getName(), nextStarted().getComponent().getClassName());
		PduOrder pdu = PduOrder.fromJson(row(b, "201").getMsg());
		b.postPduLinePayment(pdu);
		waitFor(() -> server.state().payments.size() == 3);
		// Payments are kept in the order they were made, so index 1 is the annual fee and index 2
		// is the PDU order.
		assertEquals(nx.getOrderId(), server.state().payments.get(1).ref);
		assertEquals(pdu.getOrderId(), server.state().payments.get(2).ref);
	}

	@Test
	public void bannedViewerLosesInputAndHisMessages() throws Exception {
		State.Group g = server.state().group("L3001");
		// Lifts u1003's ban and keeps its level to restore later, so the post below is stored as
		// coming from an unbanned user.
		int level = g.bans.remove("u1003");
		server.state().post("L3001", server.state().user("u1003"), "80", "{\"text\":\"hi\"}");
		signIn("tk-wangfang");
		// stored first: into an empty screen new rows are added off the main thread, racing its layout
		synced("L3001");
		GroupChatAct a = open("L3001", "isLive", "isLive");
		// While unbanned, the user's own row is shown.
		assertTrue(hasRowOf(a, "u1003"));
		a.finish();
		// With the ban restored, reopening drops the user's rows, shows the muted tip and hides
		// the speak switch.
		g.bans.put("u1003", level);
		GroupChatAct b = open("L3001", "isLive", "isLive");
		assertFalse(hasRowOf(b, "u1003"));
		assertEquals(app().getString(R.string.lb_forbiddened_speak_introduce), ((TextView) b.findViewById(R.id.tv_tip)).getText().toString());
		assertFalse(shown(b.findViewById(R.id.tv_switch)));
		// The bottom bar is shown exactly when the room's isShowRed is "Y".
		assertEquals("Y".equals(g.isShowRed), shown(b.findViewById(R.id.rl_bottom)));
	}

	/**
	 * Linear scan of the screen's rows for any message from the given oid.
	 */
	private static boolean hasRowOf(GroupChatAct a, String oid) {
		for (GMsg m : a.msgs) {
			if (oid.equals(m.getOid())) return true;
		}
		return false;
	}

	@Test
	public void ownerSwitchesCreatorOnlyOnAndOff() throws Exception {
		signIn("tk-zhangwei");
		GroupChatAct a = open("L3001", "isLive", "isLive");
		State.Group g = server.state().group("L3001");
		TextView sw = (TextView) a.findViewById(R.id.tv_switch);
		assertEquals(app().getString(R.string.lb_forbiidden_speak), sw.getText().toString());
		sw.performClick();
		// Each click flips the server's creatorOnly flag between "Y" and "N" and swaps the switch
		// label to the opposite action.
		waitFor(() -> "Y".equals(g.creatorOnly) && app().getString(R.string.lb_free_speak).equals(sw.getText().toString()));
		sw.performClick();
		waitFor(() -> "N".equals(g.creatorOnly) && app().getString(R.string.lb_forbiidden_speak).equals(sw.getText().toString()));
	}

	@Test
	public void ownerMutesAFanFromHisAvatar() throws Exception {
		State.Group g = server.state().group("L3001");
		// Clearing bans lets the fan's post land as the room's last message.
		g.bans.clear();
		server.state().post("L3001", server.state().user("u1003"), "80", "{\"text\":\"hi\"}");
		signIn("tk-zhangwei");
		GroupChatAct a = open("L3001", "isLive", "isLive");
		GMsg fan = a.msgs.get(a.msgs.size() - 1);
		assertEquals("u1003", fan.getOid());
		// The ImageView only anchors the popup; its ll_jy entry mutes the fan.
		a.showHeadLeftAlert(fan, new ImageView(a), "left", null);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_jy).performClick();
		waitFor(() -> g.bans.containsKey("u1003"));
		waitFor(() -> app().getString(R.string.lb_live_fans_dissmsg).equals(toast()));
	}

	@Test
	public void votePromptComesAfterAFreeEntryAndSendsTheVote() throws Exception {
		State.Group g = server.state().group("L3001");
		signIn("tk-wangfang");
		synced("L3001");
		// The screen is only created here; it is started and resumed after its mute list and rows
		// have loaded.
		ActivityController<GroupChatAct> c = Robolectric.buildActivity(GroupChatAct.class,
				new Intent(app(), GroupChatAct.class).putExtra("gno", "L3001").putExtra("isLive", "isLive")).create();
		GroupChatAct a = c.get();
		waitFor(() -> a.forbidden != null && a.msgs.size() > 0);
		settle(1500);
		c.start().resume();
		settle(1000);
		// Advances the clock by the room's voteSec seconds, so the vote prompt comes due.
		later(g.voteSec * 1000);
		assertEquals(g.voteTips, ((TextView) dialog().findViewById(R.id.tv_vote_title)).getText().toString());
		click(dialog(), R.id.iv_vote_b_yes);
		// The server records u1003's vote as "L".
		waitFor(() -> "L".equals(g.votes.get("u1003")));
		// Two seconds later the vote dialog has closed.
		later(2000);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void liveRoomShowsAVirtualProductMessage() throws Exception {
		State.Group g = server.state().group("L3002");
		g.members.add("u1002");
		// A post by the room owner gives the room a message row before it opens.
		server.state().post("L3002", server.state().user(g.oid), "80", "{\"text\":\"hi\"}");
		signIn("tk-lina");
		GroupChatAct a = open("L3002", "isLive", "isLive");
		Intent s;
		// Works through the started-service queue up to the virtual product service's start, then
		// runs that service.
		do {
			s = shadowOf(app()).getNextStartedService();
		} while (!LiveVirtualProService.class.getName().equals(s.getComponent().getClassName()));
		Robolectric.buildService(LiveVirtualProService.class, s).create().startCommand(0, 1);
		// A minute on, the last row is the virtual product message: gmid "virtual_id", type "11",
		// naming one of the room's first two products.
		later(60000);
		GMsg v = a.msgs.get(a.msgs.size() - 1);
		assertEquals("virtual_id", v.getGmid());
		assertEquals("11", v.getTp());
		assertTrue(v.getMsg().contains(server.state().productsOf("L3002").get(0).prodId)
				|| v.getMsg().contains(server.state().productsOf("L3002").get(1).prodId));
	}

	/**
	 * Counts every GroupReceiveService start so far; the queue is not consumed.
	 */
	static long receiveStarts() {
		return shadowOf(app()).getAllStartedServices().stream()
				.filter(s -> GroupReceiveService.class.getName().equals(s.getComponent().getClassName())).count();
	}

	@Test
	public void roomCardsJoinAndOpenRooms() throws Exception {
		signIn("tk-lina");
		GroupChatAct a = open("G2001");
		// Entering a room card joins the user on the server and stores the room locally, then
		// closes this chat and opens the room.
		a.enterRoom(LRoom.fromJson("{\"gno\":\"L3002\",\"oid\":\"u1001\"}"));
		waitFor(() -> a.isFinishing());
		assertTrue(server.state().group("L3002").members.contains("u1002"));
		assertTrue(GpDao.isExistGp("L3002"));
		assertEquals("L3002", nextStarted().getStringExtra("gno"));
		GroupChatAct b = open("G2001");
		b.enterLiveRoomProAct(LRoom.fromJson("{\"gno\":\"L3002\",\"oid\":\"u1001\",\"isService\":\"Y\"}"));
		Intent i = nextStarted();
		assertEquals(XcbGoodsChatAct.class.getName(), i.getComponent().getClassName());
		// A service room card opens the goods chat with the room's full product list.
		assertEquals(server.state().productsOf("L3002").size(), ((List<?>) i.getSerializableExtra("prod")).size());
		// Counts the receive starts before joining, so a rise shows the join reply was handled.
		long rs = receiveStarts();
		b.addMem("G2003");
		waitFor(() -> server.state().group("G2003").favs.contains("u1002"));
		// the reply handled (it starts the receive service, then closes the screen 500 ms on)
		waitFor(() -> receiveStarts() > rs);
		// 600 ms passes the 500 ms delay before the screen closes.
		later(600);
		assertTrue(b.isFinishing());
		assertEquals("G2003", nextStarted().getStringExtra("gno"));
	}

	@Test
	public void mediaServicesFollowTheScreenAndUploadsRetry() throws Exception {
		signIn("tk-zhangwei");
		synced("L3001");
		ActivityController<GroupChatAct> c = start("L3001", "isLive", "isLive");
		// Moves the clock 15 s, so each media service the screen starts on a delay has started.
		later(15000);
		List<String> started = new ArrayList<>();
		// Drains the started-service queue into a list of class names.
		for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null; ) started.add(s.getComponent().getClassName());
		for (Class<?> k : new Class<?>[] {AudioMsgPlayerService.class, GroupDownVideoService.class, AudioMsgRecorderService.class,
				ShareCommitService.class, GroupMsgSendAudioService.class, GroupMsgSinglePicCommitService.class}) {
			assertTrue(k.getName(), started.contains(k.getName()));
		}
		// Opening the live room logs a viewing entry for today's GMT date with a start time set.
		assertTrue(LogLivingDao.findCurrent(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(new Date())), "L3001").getsTime() > 0);
		// Pausing the screen stops the audio player and recorder services.
		c.pause();
		List<String> stopped = new ArrayList<>();
		for (Intent s; (s = shadowOf(app()).getNextStoppedService()) != null; ) stopped.add(s.getComponent().getClassName());
		assertTrue(stopped.contains(AudioMsgPlayerService.class.getName()));
		assertTrue(stopped.contains(AudioMsgRecorderService.class.getName()));
		// Retrying an upload starts the video send service for the given group.
		c.get().startUpload("L3001", 0);
		Intent up = shadowOf(app()).getNextStartedService();
		assertEquals(GroupMsgSendVideoService.class.getName(), up.getComponent().getClassName());
		assertEquals("L3001", up.getStringExtra("gno"));
	}

	@Test
	public void sentVideoIsASentRowAfterReopening() throws Exception {
		signIn("tk-lina");
		ActivityController<GroupChatAct> c = start("G2001");
		GroupChatAct a = c.get();
		int n = a.msgs.size();
		// A video message with only a temporary id, sent through the video send service.
		GMsg m = GMsg.fromJson("{\"tmpid\":\"t1\",\"gno\":\"G2001\",\"oid\":\"u1002\",\"tp\":\"230\",\"msg\":"
				+ "\"{\\\"pic\\\":\\\"https://img.example.com/v/1.jpg\\\",\\\"video\\\":\\\"https://img.example.com/v/1.mp4\\\"}\"}");
		Robolectric.buildService(GroupMsgSendVideoService.class, new Intent().putExtra("gno", "G2001").putExtra("msg", m))
				.create().startCommand(0, 1);
		waitFor(() -> a.msgs.size() > n && a.msgs.get(n).getGmid() != null);
		// Destroying and reopening makes the screen rebuild its rows from the stored history.
		c.pause().stop().destroy();
		GroupChatAct b = open("G2001");
		State.Msg s = server.state().lastMsg("G2001");
		int i = b.msgs.size() - 1;
		assertEquals(s.gmid, b.msgs.get(i).getGmid());
		// Builds the last row's view through the adapter; its hidden status view means the video
		// is shown as sent.
		View row = b.adapter.getView(i, null, ((PullToRefreshListView) b.findViewById(R.id.lv_group)).getRefreshableView());
		assertFalse(shown(row.findViewById(R.id.rl_right_video_status_id)));
		// The latest stored message has an empty temporary id, so the committed message replaced
		// the sending one in the store.
		assertTrue(StringUtils.isEmpty(MsgDao.getLastestMsg("G2001").getTmpid()));
	}
}
