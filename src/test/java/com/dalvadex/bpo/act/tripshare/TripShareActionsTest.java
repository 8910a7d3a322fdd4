/*
 * Covers the trip-share feed screen through TripShareTestBase helpers. Tests arrange data on the
 * stub server through st() and bring the feed up with open(). They act on rows through their
 * ViewHolder tags, on the host's title bar, or on the fragment fmt. They then check the server
 * records, the rows and the next started activity. Server-side effects are polled with waitFor,
 * while local changes to a row are asserted at once.
 */
package com.dalvadex.bpo.act.tripshare;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.bpo.act.chat.shareforward.MyChatAct;
import com.dalvadex.bpo.act.creategroup.CreateGroupChatAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.mine.anchor.AnchorRegAct;
import com.dalvadex.bpo.act.qrc.RichScanAct;
import com.dalvadex.bpo.act.xcb.CreateRoomAct;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.msg.GMsg;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does in the trip-share feed: like, comment, filter, open rooms and products, the title bar. */
public class TripShareActionsTest extends TripShareTestBase {

	/**
	 * Fails with the class's simple name when nothing was started, before comparing the component
	 * name.
	 */
	static void assertStarted(Intent i, Class<?> c) {
		assertNotNull(c.getSimpleName() + " not started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	/**
	 * The latest popup window shown anywhere in the app, read through the application's shadow.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	/** A like counts on the server and shows at once; from 10000 on the count shows in units of 10000. */
	@Test
	public void likeCountsOnServerAndLightsTheRow() throws Exception {
		// The second server feed post gets 19999 likes, so one more like brings it to 20000.
		st().msgByGmid(TripShareFeedTest.serverFeed().get(1)).fvr = 19999;
		signIn("u1002");
		open();
		State.Msg m = st().msgByGmid(rows().get(0).getGmid());
		int before = m.fvr;
		// The row's ViewHolder is its tag; the new count must show right after the click, and only
		// then are the server count and liker list awaited.
		TripShareAdapter.ViewHolder h = (TripShareAdapter.ViewHolder) row(0).getTag();
		h.ll_fv.performClick();
		assertEquals(String.valueOf(before + 1), h.tv_fv_cnt.getText().toString());
		waitFor(() -> m.fvr == before + 1 && m.likers.contains("u1002"));
		// The locally stored entry of highest rank must also end up with bf set to Y.
		waitFor(() -> "Y".equals(MsgDao.getMsgShareLive(MsgDao.getMsgShareLiveMaxRank()).get(0).getBf()));
		h = (TripShareAdapter.ViewHolder) row(1).getTag();
		h.ll_fv.performClick();
		assertEquals("2万+", h.tv_fv_cnt.getText().toString());
	}

	@Test
	public void commentsSyncAddAndDelete() throws Exception {
		signIn("u1002");
		// A comment by u1001 on the first feed post is placed on the server before opening, so the
		// feed must sync it into the row's rps list.
		State.Comment c = new State.Comment();
		c.cid = "RP1";
		c.mid = st().msgByGmid(TripShareFeedTest.serverFeed().get(0)).mid;
		c.oid = "u1001";
		c.txt = "hi";
		c.lts = st().now();
		st().comments.add(c);
		open();
		waitFor(() -> rows().get(0).getRps().size() == 1);
		((TripShareAdapter.ViewHolder) row(0).getTag()).tv_cmt.performClick();
		((EditText) main.findViewById(R.id.et_input)).setText("me too");
		main.findViewById(R.id.tv_send_text).performClick();
		waitFor(() -> st().comments.size() == 2 && rows().get(0).getRps().size() == 2);
		ViewGroup rps = ((TripShareAdapter.ViewHolder) row(0).getTag()).ll_rps;
		// The second reply row is the one just sent; confirming removes it from the row at once,
		// and the server must then keep only the seeded comment, checked by identity.
		rps.getChildAt(1).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.tv_sure);
		assertEquals(1, rows().get(0).getRps().size());
		waitFor(() -> st().comments.size() == 1 && st().comments.get(0) == c);
	}

	@Test
	public void tagFilterShowsOnlyTaggedPosts() throws Exception {
		addFeed(3);
		signIn("u1002");
		open();
		// After addFeed(3), filtering on tag t1 must leave a single row whose server post lists
		// t1.
		fmt.loadSearchData("t1");
		waitFor(() -> rows().size() == 1);
		assertTrue(st().msgByGmid(rows().get(0).getGmid()).tagIds.contains("t1"));
	}

	/** The grid advert's room cell: a room not joined is joined (aftg) and opened; a joined one opens directly. */
	@Test
	public void gridAdvertEntersRoom() throws Exception {
		State.Advert a = TripShareFeedTest.advert("1", "1");
		// The advert's grid holds one room cell of type R pointing at L3002, and it must be the
		// first row.
		a.msg = "{\"dp\":\"1\",\"dl\":\"1\",\"title\":\"Rooms\",\"lrg\":[{\"aType\":\"R\",\"cont\":\"L3002\",\"title\":\"Dali\"}]}";
		signIn("u1003");
		open();
		assertEquals(a.gmid, rows().get(0).getGmid());
		// The cell is the first child of the first child of the row's customview container.
		View cell = ((ViewGroup) ((ViewGroup) row(0).findViewById(R.id.customview)).getChildAt(0)).getChildAt(0);
		cell.performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent i = started();
		assertStarted(i, GroupChatAct.class);
		assertEquals("L3002", i.getStringExtra("gno"));
		// The first click must leave u1003 a member of L3002 on the server; the second starts the
		// chat at once, without waiting, with isLive in the extras.
		assertTrue(st().group("L3002").members.contains("u1003"));
		cell.performClick();
		assertEquals("isLive", started().getStringExtra("isLive"));
	}

	/** A product card: ordering needs a signed-in user; the card opens the product's chat; sharing goes to MyChatAct. */
	@Test
	public void productCardOrdersOpensAndShares() throws Exception {
		State.Product p = st().products.get(0);
		// Posts the first product as a type 11 message in L3002 and makes it a feed post with the
		// next rank, so it shows as row 0.
		State.Msg m = st().post("L3002", st().user("u1001"), "11", new Gson().toJson(p));
		m.feed = true;
		m.rank = st().nextRank();
		open();
		// With nobody signed in, the order button leads to LoginSpeAct.
		row(0).findViewById(R.id.ll_order_id).performClick();
		assertStarted(started(), LoginSpeAct.class);
		close();
		signIn("u1002");
		open();
		View card = row(0);
		card.findViewById(R.id.ll_order_id).performClick();
		Intent i = started();
		assertStarted(i, CreatePreOrderAct.class);
		assertEquals(p.prodId, ((XcbGoods) i.getSerializableExtra("prod")).getProdId());
		// The pre-order carries the product and the fixed gno S1000001.
		assertEquals("S1000001", i.getStringExtra("gno"));
		card.performClick();
		// Runs main-thread work posted up to 600 ms ahead before the started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		i = started();
		assertStarted(i, GroupChatAct.class);
		assertEquals(p.prodId, i.getStringExtra("gno"));
		// The SHARE action goes through the fragment's onItemClick with the product from the chat
		// Intent, and must open MyChatAct with a type 11 GMsg.
		fmt.onItemClick((XcbGoods) i.getSerializableExtra("prod"), "SHARE");
		i = started();
		assertStarted(i, MyChatAct.class);
		assertEquals("11", ((GMsg) i.getSerializableExtra("msg")).getTp());
	}

	@Test
	public void titleBarScanAndMenuNeedSignIn() throws Exception {
		open();
		// Scanning is open to guests, but the right menu button needs a session; once signed in it
		// shows a popup whose launch-group row starts CreateGroupChatAct.
		main.findViewById(R.id.iv_left).performClick();
		assertStarted(started(), RichScanAct.class);
		main.findViewById(R.id.iv_right).performClick();
		assertStarted(started(), LoginSpeAct.class);
		close();
		signIn("u1002");
		open();
		main.findViewById(R.id.iv_right).performClick();
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.ll_launch_group).performClick();
		assertStarted(started(), CreateGroupChatAct.class);
	}

	/** Creating a live room: gAnchor decides; a non-anchor is offered the anchor sign-up. */
	@Test
	public void createLiveRoomAsksServerIfAnchor() throws Exception {
		signIn("u1002");
		open();
		View iv = main.findViewById(R.id.iv_right);
		iv.performClick();
		popup().getContentView().findViewById(R.id.ll_enter_broadcast_room).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel) != null);
		// The confirm dialog's sure button starts the anchor sign-up.
		click(ShadowDialog.getLatestDialog(), R.id.tv_sure);
		assertStarted(started(), AnchorRegAct.class);
		// Setting zb to Y on the server's user record flips the answer, and the same menu path now
		// starts CreateRoomAct.
		st().user("u1002").zb = "Y";
		iv.performClick();
		popup().getContentView().findViewById(R.id.ll_enter_broadcast_room).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertStarted(started(), CreateRoomAct.class);
	}

	@Test
	public void emptyFeedPromptsToScan() throws Exception {
		// With no server message flagged as a feed post, the feed comes up empty and a dialog
		// appears whose sure button starts RichScanAct.
		st().msgs.forEach(m -> m.feed = false);
		signIn("u1002");
		start();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		click(ShadowDialog.getLatestDialog(), R.id.tv_sure);
		assertStarted(started(), RichScanAct.class);
	}
}
