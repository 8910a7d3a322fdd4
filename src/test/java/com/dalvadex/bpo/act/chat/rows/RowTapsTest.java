package com.dalvadex.bpo.act.chat.rows;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.TripShare;
import com.dalvadex.bpo.model.pay.Payment;
import com.dalvadex.bpo.service.GroupDownVideoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every tap on a chat row does its job. */
public class RowTapsTest extends RowsBase {

	static final String G = "G2001", ME = "u1002", HE = "u1001";

	/** Taps the row's first link in this text view. */
	static void link(View row, int id) {
		TextView tv = (TextView) row.findViewById(id);
		((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class)[0].onClick(tv);
	}

	@Test
	public void textTopicKeywordAndFullText() throws Exception {
		State.Msg topic = post(G, HE, "80", TEXT), kw = post(G, HE, "80", "{\"text\":\"买扎染围巾\",\"keywords\":[\"扎染\"]}");
		open(ME, G);
		link(row(topic), R.id.tv_left_text);
		Intent i = next("TripShareThemeAct");
		assertEquals("#春熙路#", i.getStringExtra("title"));
		assertEquals(G, i.getStringExtra("gno"));
		tap(row(topic), R.id.tv_left_text);
		assertEquals("去#春熙路#逛逛", next("MsgConViewAct").getStringExtra("txt"));
		link(row(kw), R.id.tv_left_text);
		assertEquals("扎染", next("XcbGoodsChatAct").getStringExtra("title"));
	}

	/** Long press or "more" on a row opens the message's menu (copy for text). */
	@Test
	public void longPressAndMoreOpenTheMessageMenu() throws Exception {
		State.Msg text = post(G, HE, "80", TEXT), video = post(G, HE, "230", VIDEO), share = post(G, HE, "10", SHARE),
				news = post(G, HE, "90", "{\"title\":\"川西\"}"), nx = post(G, HE, "91", "{\"title\":\"年费\"}"),
				live = post(G, HE, "75", LIVE), vote = post(G, HE, "180", "{\"title\":\"去哪\",\"ops\":[\"A\",\"B\"]}"),
				card = post(G, HE, "40", "{\"oid\":\"u1003\",\"nm\":\"王芳\"}"), goods = post(G, HE, "11", GOODS),
				unknown = post(G, HE, "999", "{}");
		open(ME, G);
		row(text).findViewById(R.id.tv_left_text).performLongClick();
		assertEquals(View.VISIBLE, menu().findViewById(R.id.tv_cp_txt).getVisibility());
		Object[][] taps = {{video, R.id.iv_left_pic, true}, {share, R.id.iv_more_left, false}, {news, R.id.iv_more_left, false},
				{nx, R.id.ll_left_id, true}, {live, R.id.ll_cmt_left, true}, {vote, R.id.ll_more_left, false},
				{card, R.id.iv_more_left, false}, {goods, R.id.tv_ctn_left, true}, {unknown, R.id.view_tv_chat_text, true}};
		for (Object[] t : taps) {
			Dialog before = ShadowDialog.getLatestDialog();
			View v = row((State.Msg) t[0]).findViewById((Integer) t[1]);
			if ((Boolean) t[2]) {
				v.performLongClick();
			} else {
				v.performClick();
			}
			assertNotSame(((State.Msg) t[0]).tp, before, menu());
		}
	}

	static Dialog menu() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** Play downloads the video (the download service saves it, then the chat plays it); played next time; pause makes the next tap download again. */
	@Test
	public void videoDownloadsPlaysAndPauses() throws Exception {
		State.Upload f = new State.Upload();
		f.id = "F1";
		f.name = "clip1.mp4";
		f.bytes = new byte[20000];
		server.state().uploads.put(f.id, f);
		String url = url() + "/file/F1/clip1.mp4";
		State.Msg m = post(G, HE, "230", VIDEO.replace("https://img.example.com/v/1.mp4", url));
		open(ME, G);
		Robolectric.buildService(GroupDownVideoService.class).create();
		List<Intent> down = listen("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN");
		tap(row(m), R.id.iv_left_play);
		assertEquals("SMALL_VIDEO", down.get(0).getStringExtra("type"));
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertTrue(next("VideoPlaySurfaceAct").getStringExtra("url").endsWith("/clip1.mp4"));
		tap(row(m), R.id.iv_left_play);
		Intent play = next("VideoPlaySurfaceAct");
		assertEquals(url, play.getStringExtra("url"));
		assertEquals(m.gmid, ((GMsg) play.getSerializableExtra("msg")).getGmid());
		List<Intent> pause = listen("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
		tap(row(m), R.id.iv_left_play_pause);
		assertEquals(1, pause.size());
		assertEquals("N", AppConfigDao.getData("DOWN_VIDEO_PROGRESS" + m.gmid));
		tap(row(m), R.id.iv_left_play);
		assertEquals(2, down.size());
	}

	/** Own messages being sent: a failed video offers retry, which restarts its upload; a trip share shows it is sending and starts its 30 s timer. */
	@Test
	public void ownMessagesBeingSent() throws Exception {
		for (String[] t : new String[][] {{"230", VIDEO, "V1"}, {"10", SHARE, "S1"}}) {
			GMsg m = GMsg.fromJson("{\"gmid\":\"" + t[2] + "\",\"tmpid\":\"" + t[2] + "\",\"gno\":\"G2001\",\"oid\":\"u1002\",\"tp\":\""
					+ t[0] + "\",\"lts\":" + System.currentTimeMillis() + "}");
			m.setMsg(t[1]);
			MsgDao.saveGmsg(m);
		}
		open(ME, G);
		View video = adapter.getView(adapter.getCount() - 2, null, list);
		assertEquals(act.getString(R.string.lb_retry), text(video, R.id.tv_send));
		tap(video, R.id.rl_right_video_status_id);
		assertEquals(G, service("GroupMsgSendVideoService").getStringExtra("gno"));
		View share = adapter.getView(adapter.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, share.findViewById(R.id.ll_loading_right).getVisibility());
		assertTrue(act.countMap.containsKey("S1"));
	}

	/** Trip share card: a picture opens the wall at it, the voice clip plays (and is logged), the place, the poster, share. */
	@Test
	public void tripShareCardTaps() throws Exception {
		State.Msg m = post(G, HE, "10", SHARE);
		m.mid = "C77";
		open(ME, G);
		GridView grid = (GridView) row(m).findViewById(R.id.gv_photo_left);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.view_iv_img_grid).performClick();
		Intent wall = next("PicWallAct");
		assertEquals(1, wall.getIntExtra("index", -1));
		assertEquals(2, ((List<?>) wall.getSerializableExtra("pics")).size());
		List<Intent> play = listen("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
		tap(row(m), R.id.ll_left_audio_dis_id);
		assertEquals("https://img.example.com/a.amr", play.get(0).getStringExtra("amrUri"));
		assertEquals(m.gmid, play.get(0).getStringExtra("gmid"));
		assertEquals("PHOTO_100003", service("LogActionService").getStringExtra("act"));
		tap(row(m), R.id.tv_location_left);
		Intent place = next("TripShareLocationDetailAct");
		assertEquals(server.state().group(G).nm, place.getStringExtra("name"));
		assertEquals("甘孜", ((TripShare) place.getSerializableExtra("ts")).getSta());
		tap(row(m), R.id.tv_from_left);
		assertEquals("u1003", next("FriendInfoAct").getStringExtra("oid"));
		tap(row(m), R.id.ll_share_left);
		Intent share = next("ShareForPullAct");
		assertEquals("TripShareView", share.getStringExtra("pType"));
		assertEquals("C77", ((GMsg) share.getSerializableExtra("msg")).getMid());
	}

	/** The next started service of this class name. */
	Intent service(String cls) {
		for (Intent i; (i = shadowOf(act).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().endsWith("." + cls)) {
				return i;
			}
		}
		throw new AssertionError(cls + " not started");
	}

	/** Like counts once: shown at once and sent to the server; a liked card ignores further taps. */
	@Test
	public void likeIsCountedOnce() throws Exception {
		State.Msg m = sample(G, "10");
		int fvr = m.fvr;
		open(ME, G);
		tap(row(m), R.id.ll_fv_left);
		waitFor(() -> m.likers.contains(ME));
		assertEquals(String.valueOf(fvr + 1), text(row(m), R.id.tv_fv_cnt_left));
		tap(row(m), R.id.ll_fv_left);
		settle(300);
		assertEquals(fvr + 1, m.fvr);
	}

	/** A trip share's video is asked for download as a share video. */
	@Test
	public void tripShareVideoDownloads() throws Exception {
		State.Msg m = post(G, HE, "10", "{\"video\":\"https://img.example.com/v/2.mp4\",\"imgs\":[\"https://img.example.com/v/2.jpg\"],\"size\":\"1\"}");
		open(ME, G);
		List<Intent> down = listen("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN");
		tap(row(m), R.id.iv_left_play);
		assertEquals("TYPE_SHARE_VIDEO", down.get(0).getStringExtra("type"));
		assertEquals(m.gmid, ((GMsg) down.get(0).getSerializableExtra("msg")).getGmid());
	}

	/** A news card opens its article (a token-taking address of the service gets the token, another site none) and its publisher. */
	@Test
	public void newsOpensArticleAndPublisher() throws Exception {
		State.Msg m = post(G, HE, "90", "{\"title\":\"川西\",\"url\":\"" + url() + "/n?access_token=\",\"pubNm\":\"旅行报\",\"pubOid\":\"u1003\"}"),
				far = post(G, HE, "90", "{\"title\":\"川西\",\"url\":\"https://www.example.com/n?access_token=\"}");
		open(ME, G);
		tap(row(far), R.id.ll_left_item);
		assertEquals("https://www.example.com/n?access_token=", next("TourNewsWebActivity").getStringExtra("url"));
		tap(row(m), R.id.ll_left_item);
		Intent i = next("TourNewsWebActivity");
		assertEquals(url() + "/n?access_token=" + LoginDao.getToken(), i.getStringExtra("url"));
		assertEquals(m.gmid, ((GMsg) i.getSerializableExtra("msg")).getGmid());
		tap(row(m), R.id.tv_from_left);
		assertEquals("u1003", next("FriendInfoAct").getStringExtra("oid"));
		tap(row(m), R.id.ll_share_left);
		assertEquals(m.mid, ((GMsg) next("ShareForPullAct").getSerializableExtra("msg")).getMid());
		tap(row(m), R.id.ll_fv_left);
		waitFor(() -> m.likers.contains(ME));
	}

	@Test
	public void nxNewsOpensItsPage() throws Exception {
		State.Msg m = post(G, HE, "91", "{\"title\":\"年费权益\",\"url\":\"https://www.example.com/nx/1\"}");
		open(ME, G);
		tap(row(m), R.id.rl_detail_left);
		Intent i = next("CommonWebAct");
		assertEquals("https://www.example.com/nx/1", i.getStringExtra("url"));
		assertEquals("年费权益", i.getStringExtra("title"));
	}

	/** A live-room card re-opens the chat on a room the user is in, and joins one it is not in through the server. */
	@Test
	public void liveRoomCardEntersTheRoom() throws Exception {
		State.Msg in = post(G, HE, "75", LIVE), out = post(G, HE, "75", LIVE.replace("L3001", "L3002"));
		open(ME, G);
		tap(row(in), R.id.ll_enter_live_room);
		assertEquals("L3001", next("GroupChatAct").getStringExtra("gno"));
		tap(row(out), R.id.ll_enter_live_room);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals("L3002", next("GroupChatAct").getStringExtra("gno"));
		assertTrue(server.state().group("L3002").members.contains(ME));
	}

	/** A service room's card opens the room's goods. */
	@Test
	public void serviceRoomCardOpensItsGoods() throws Exception {
		State.Msg m = post(G, HE, "75", LIVE.replace("L3001", "L3002").replace("\"N\"", "\"Y\""));
		open(ME, G);
		tap(row(m), R.id.ll_enter_live_room);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent i = next("XcbGoodsChatAct");
		assertEquals("L3002", i.getStringExtra("gno"));
		assertEquals(server.state().productsOf("L3002").size(), ((List<?>) i.getSerializableExtra("prod")).size());
	}

	/** A vote opens its page with the sender's id, and is shared as a vote. */
	@Test
	public void voteOpensResultAndShares() throws Exception {
		State.Msg m = post(G, HE, "180", "{\"title\":\"去哪\",\"url\":\"https://www.example.com/vote?id=1\",\"ops\":[\"A\",\"B\"]}");
		open(ME, G);
		tap(row(m), R.id.ll_nc_left);
		assertEquals("https://www.example.com/vote?id=1&oid=u1001", next("VoteResultAct").getStringExtra("url"));
		tap(row(m), R.id.ll_share_left);
		assertEquals("TYPE_TRIP_VOTE", next("ShareForPullAct").getStringExtra("pType"));
	}

	/** The sender's organisation tag opens the tag's page. */
	@Test
	public void orgTagOpensItsPage() throws Exception {
		State.Msg m = post(G, HE, "10", SHARE);
		open(ME, G);
		ViewGroup tags = (ViewGroup) row(m).findViewById(R.id.ll_tags);
		tags.getChildAt(0).findViewById(R.id.iv_head_offical).performClick();
		assertEquals(server.state().user(HE).orgTags.get(0).get("url").getAsString(), next("ShareStatWebAct").getStringExtra("url"));
	}

	/** A red packet opens the take screen in a group; in a single chat one's own opens the packet's page. */
	@Test
	public void redPacketOpens() throws Exception {
		String rp = "{\"nt\":\"恭喜\",\"sts\":\"1714000000\",\"sign\":\"s1\"}";
		State.Msg m = post(G, HE, "120", rp), own = post("G2002", ME, "120", rp);
		open(ME, G);
		tap(row(m), R.id.ll_rp_left);
		Intent i = next("RedPaperTakeAct");
		assertEquals(m.mid, i.getStringExtra("mid"));
		assertEquals("1714000000", i.getStringExtra("sts"));
		assertEquals("s1", i.getStringExtra("sign"));
		open(ME, "G2002");
		tap(row(own), R.id.ll_rp_right);
		i = next("RedPacketWebActivity");
		assertEquals(own.mid, i.getStringExtra("mid"));
		assertEquals("1714000000", i.getStringExtra("lts"));
	}

	@Test
	public void rewardOpensItsDetail() throws Exception {
		State.Msg m = post(G, HE, "160", "{\"mid\":\"C9\",\"toNm\":\"王芳\",\"rwd\":5.0}");
		open(ME, G);
		tap(row(m), R.id.rl_rwd_left);
		assertEquals("C9", next("RewardDetailAct").getStringExtra("mid"));
	}

	/** Goods, purchase-request and order rows play their voice clip and open their full text. */
	@Test
	public void goodsRowsPlayVoiceAndShowText() throws Exception {
		String vc = "\"vc\":\"https://img.example.com/g.amr\",\"sec\":\"5\"";
		State.Msg[] rows = {post(G, HE, "11", GOODS), post(G, HE, "10", "{\"con\":\"求购普洱茶\"," + vc + "}"),
				post(G, HE, "200", "{\"orderId\":\"O8001\",\"prodName\":\"求购普洱茶\"," + vc + "}"),
				post(G, HE, "205", "{\"orderId\":\"O8001\",\"prodName\":\"求购普洱茶\"," + vc + "}")};
		rows[1].isReq = "Y";
		open(ME, G);
		List<Intent> play = listen("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
		for (State.Msg m : rows) {
			tap(row(m), R.id.ll_left_audio_dis_id);
			assertEquals(m.gmid, play.get(play.size() - 1).getStringExtra("gmid"));
			tap(row(m), R.id.tv_ctn_left);
			assertTrue(next("MsgConViewAct").getStringExtra("txt").matches("求购普洱茶|大理手工扎染围巾"));
		}
		assertEquals("https://img.example.com/g.amr", play.get(3).getStringExtra("amrUri"));
	}

	/**
	 * Goods card: buy; "introduce" opens the product's own chat (a "BS"
	 * chat), whose goods rows offer buy only.
	 */
	@Test
	public void goodsCardTapsAndProductChat() throws Exception {
		State.Msg m = post(G, HE, "11", GOODS);
		open(ME, G);
		tap(row(m), R.id.ll_order_id_left);
		assertEquals("P5001", ((XcbGoods) next("CreatePreOrderAct").getSerializableExtra("prod")).getProdId());
		tap(row(m), R.id.ll_introduce_id_left);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent chat = next("GroupChatAct");
		assertEquals("P5001", chat.getStringExtra("gno"));
		assertEquals("BS", GpDao.getXcbGp("P5001").getOtp());
		GMsg g = GMsg.fromJson("{\"gmid\":\"M1\",\"mid\":\"C1\",\"gno\":\"P5001\",\"oid\":\"u1001\",\"tp\":\"11\",\"st\":\"Y\",\"lts\":"
				+ System.currentTimeMillis() + "}");
		g.setMsg(GOODS);
		MsgDao.saveGmsg(g);
		show(chat);
		View r = adapter.getView(0, null, list);
		assertEquals(null, r.findViewById(R.id.ll_introduce_id_left));
		tap(r, R.id.view_tv_goods_buy);
		assertEquals("P5001", ((XcbGoods) next("CreatePreOrderAct").getSerializableExtra("prod")).getProdId());
	}

	/** The payer's unpaid goods order goes to payment (billing stand-in); a paid one opens its detail page. */
	@Test
	public void goodsOrderPaysOrOpensDetail() throws Exception {
		State.Msg m = sample(G, "200");
		State.Msg paid = post(G, HE, "200", m.msg.replace("\"N\"", "\"Y\""));
		State.Order o = server.state().order("O8001");
		open(ME, G);
		tap(row(m), R.id.tv_pay_left);
		assertEquals(o.amt - o.cutAmt, paid("O8001").getAmt(), 0.001);
		tap(row(paid), R.id.ll_pay_left);
		Intent i = next("MyWebAct");
		assertEquals(url() + "/app/orderSuccess/v2/getProdOrder?ordid=O8001&access_token=" + LoginDao.getToken(), i.getStringExtra("url"));
		assertEquals(act.getString(R.string.lb_order_details), i.getStringExtra("title"));
	}

	/** A reused pay row: after a paid order the payer's order is live and pays; a non-payer's order then pays nothing. A reused confirm-receipt row takes its own margins and footer. */
	@Test
	public void reusedPayRowPaysOnlyItsOrder() throws Exception {
		String o = sample(G, "200").msg;
		State.Msg paid = post(G, ME, "200", o.replace("\"N\"", "\"Y\"")), mine = post(G, ME, "200", o),
				his = post(G, ME, "200", o.replace("\"u1002\"", "\"u1003\""));
		String c = "{\"orderId\":\"O8001\",\"payOpenId\":\"u1002\",\"shippingConfirm\":\"N\"}";
		State.Msg[] confirm = {post(G, ME, "205", c), post(G, ME, "205", c.replace("u1002", "u1003")),
				post(G, HE, "205", c), post(G, HE, "205", c.replace("u1002", "u1003"))};
		open(ME, G);
		View r = row(mine, row(paid));
		assertTrue(r.findViewById(R.id.tv_pay_right).isEnabled());
		tap(r, R.id.tv_pay_right);
		paid("O8001");
		assertFalse(row(his, r).findViewById(R.id.tv_pay_right).performClick());
		for (String side : new String[] {"right", "left"}) {
			int i = side.equals("right") ? 0 : 2, tv = side.equals("right") ? R.id.tv_confirm_right : R.id.tv_confirm_left;
			r = row(confirm[i + 1], row(confirm[i]));
			assertEquals(side, 0, ((ViewGroup.MarginLayoutParams) r.findViewById(tv).getLayoutParams()).leftMargin);
			View footer = row(confirm[i], r).findViewById(side.equals("right") ? R.id.ll_tv_confirm_right : R.id.ll_tv_confirm_left);
			assertEquals(side, R.drawable.bd__ffffff, shadowOf(footer.getBackground()).getCreatedFromResId());
		}
	}

	/**
	 * A reused row given a message whose body is empty keeps nothing of the last message: no
	 * bubble shows, and an order notice shows no order to open.
	 */
	@Test
	public void reusedRowOfAnEmptyMessageKeepsNothingOfTheLast() throws Exception {
		String[] tps = {"230", "10", "90", "91", "75", "180", "120", "160", "11", "200", "205", "151", "201", "40",
				"30", "110", "190", "50", "210", "211", "152", "202"};
		for (int c = 0; c < tps.length; c += 8) {
			State.Msg[][] pairs = new State.Msg[Math.min(8, tps.length - c)][];
			for (int i = 0; i < pairs.length; i++) {
				String tp = tps[c + i];
				pairs[i] = new State.Msg[] {post(G, HE, tp, RowsDrawTest.body(tp)), post(G, HE, tp, "")};
			}
			open(ME, G);
			for (State.Msg[] p : pairs) {
				View r = row(p[1], row(p[0]));
				if (p[0].tp.matches("210|211|152|202")) {
					assertEquals(p[0].tp, "", text(r, R.id.tv_id));
					assertFalse(p[0].tp, r.findViewById(R.id.tv_id).performClick());
					continue;
				}
				for (int id : new int[] {R.id.ll_msg_left, R.id.ll_msg_right, R.id.ll_left_msg, R.id.ll_right_msg}) {
					View v = r.findViewById(id);
					assertTrue(p[0].tp, v == null || v.getVisibility() != View.VISIBLE);
				}
			}
		}
	}

	/** A reused text row: a keyword message opens no other message's full text; long-press takes the press. */
	@Test
	public void reusedTextRowKeepsNoOtherTap() throws Exception {
		State.Msg plain = post(G, HE, "80", TEXT), kw = post(G, HE, "80", "{\"text\":\"买扎染围巾\",\"keywords\":[\"扎染\"]}");
		open(ME, G);
		View r = row(kw, row(plain));
		assertEquals("买扎染围巾", text(r, R.id.tv_left_text));
		assertFalse(r.findViewById(R.id.tv_left_text).performClick());
		assertTrue(r.findViewById(R.id.tv_left_text).performLongClick());
	}

	static String url() {
		return RuntimeEnvironment.getApplication().getString(R.string.http_service_url);
	}

	/** The payment the tap handed to the billing stand-in, checked to be the server's for this order. */
	Payment paid(String orderId) throws Exception {
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Payment pay = (Payment) next("PaymentChannelAct").getSerializableExtra("payData");
		List<State.Payment> all = server.state().payments;
		assertEquals(orderId, all.get(all.size() - 1).ref);
		assertEquals(all.get(all.size() - 1).payId, pay.getOrderId());
		return pay;
	}

	/** Payment and receipt notices open their order pages; the token goes only to the service's own pages. */
	@Test
	public void paidNoticesOpenOrderPages() throws Exception {
		State.Msg goods = post(G, HE, "210", "{\"ordId\":\"O8001\",\"ordCode\":\"20240501001\",\"amt\":128.0}"),
				got = post(G, HE, "211", "{\"ordId\":\"O8001\",\"ordCode\":\"20240501001\",\"amt\":128.0}"),
				fee = post(G, HE, "152", "{\"ordId\":\"O8002\",\"ordCode\":\"2\",\"amt\":199.0,\"url\":\"https://www.example.com/o?id=2\"}"),
				line = post(G, HE, "202", "{\"ordId\":\"O8003\",\"ordCode\":\"3\",\"amt\":3680.0,\"url\":\"" + url() + "/o\"}");
		open(ME, G);
		String token = LoginDao.getToken(), order = url() + "/app/orderSuccess/v2/getProdOrder?ordid=O8001&access_token=" + token;
		Object[][] taps = {{goods, order, R.string.lb_order_details}, {got, order, R.string.lb_order_details},
				{fee, "https://www.example.com/o?id=2", R.string.lb_guide_verify_fee},
				{line, url() + "/o?access_token=" + token, R.string.lb_order_details}};
		for (Object[] t : taps) {
			tap(row((State.Msg) t[0]), R.id.tv_id);
			Intent i = next("MyWebAct");
			assertEquals(t[1], i.getStringExtra("url"));
			assertEquals(act.getString((Integer) t[2]), i.getStringExtra("title"));
		}
	}

	@Test
	public void payerConfirmsReceipt() throws Exception {
		State.Msg m = post(G, HE, "205", "{\"orderId\":\"O8001\",\"prodName\":\"扎染围巾\",\"payOpenId\":\"u1002\",\"payStatus\":\"Y\","
				+ "\"shippingConfirm\":\"N\",\"confirmUrl\":\"https://www.example.com/confirm?ord=O8001\"}");
		open(ME, G);
		tap(row(m), R.id.ll_confirm_left);
		Intent i = next("BtnWebAct");
		assertEquals("https://www.example.com/confirm?ord=O8001", i.getStringExtra("url"));
		assertEquals("扎染围巾", i.getStringExtra("title"));
	}

	/** The annual-fee order goes to payment for its payer; anyone else is told to wait for the payer. */
	@Test
	public void annualFeeOrderPays() throws Exception {
		State.Msg m = sample("G2003", "151"), other = post("G2003", HE, "151", m.msg.replace("u1002", "u1003"));
		open(ME, "G2003");
		tap(row(m), R.id.tv_pay_left);
		paid("O8002");
		tap(row(other), R.id.tv_pay_left);
		assertEquals(act.getString(R.string.lb_wait_pay), ShadowToast.getTextOfLatestToast());
	}

	/** The travel-line order goes to payment for its payer; the card opens the order's page, another site's without the token. */
	@Test
	public void travelLineOrderPaysAndOpens() throws Exception {
		State.Msg m = sample("G2003", "201"), card = post("G2003", HE, "201", "{\"orderId\":\"O8003\",\"url\":\"https://www.example.com/t\"}");
		open(ME, "G2003");
		tap(row(m), R.id.tv_pay_left);
		paid("O8003");
		tap(row(card), R.id.ll_pay_left);
		assertEquals("https://www.example.com/t", next("CommonWebAct").getStringExtra("url"));
	}

	/** Name cards open the person or the public account; a group card joins the group and opens it. */
	@Test
	public void nameCardsOpenOrJoin() throws Exception {
		State.Msg person = post(G, HE, "40", "{\"oid\":\"u1003\",\"nm\":\"王芳\"}"),
				pub = post(G, HE, "40", "{\"oid\":\"u1001\",\"nm\":\"旅游局\",\"isPublic\":\"Y\"}"),
				group = post(G, HE, "70", "{\"gno\":\"L3002\",\"nm\":\"大理\"}");
		open(ME, G);
		tap(row(person), R.id.ll_nc_left);
		assertEquals("u1003", next("FriendInfoAct").getStringExtra("oid"));
		tap(row(pub), R.id.ll_nc_left);
		assertEquals("u1001", next("PublicInfoAct").getStringExtra("oid"));
		long rs = receiveStarts();
		tap(row(group), R.id.ll_nc_left);
		waitFor(() -> server.state().group("L3002").members.contains(ME));
		// the reply handled (it starts the receive service, then opens the room 500 ms on)
		waitFor(() -> receiveStarts() > rs);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("L3002", next("GroupChatAct").getStringExtra("gno"));
	}

	long receiveStarts() {
		return shadowOf(act.getApplication()).getAllStartedServices().stream()
				.filter(s -> s.getComponent().getClassName().endsWith(".GroupReceiveService")).count();
	}

	/** The content of the left side of a row built on view_item_chat_row. */
	static View content(View row) {
		return ((ViewGroup) row.findViewById(R.id.view_fl_content_left)).getChildAt(0);
	}

	/** The rows written for the missing views: product share, place, picture, voice. */
	@Test
	public void productPlacePictureAndVoiceRows() throws Exception {
		State.Msg pdu = post(G, HE, "50", "{\"tid\":\"T7001\",\"tp\":\"S\",\"uid\":\"u1001\",\"name\":\"川西\"}"),
				place = post(G, HE, "30", "{\"sta\":\"宽窄巷子\",\"lng\":\"104.05\",\"lat\":\"30.66\"}"),
				pic = post(G, HE, "110", "{\"img\":\"https://img.example.com/p2.jpg\",\"isEmoji\":\"N\"}"),
				voice = post(G, HE, "190", "{\"audio\":\"https://img.example.com/a.amr\",\"sec\":\"7\"}"),
				off = post(G, HE, "50", "{\"tid\":\"T7002\"}");
		open(ME, G);
		content(row(pdu)).performClick();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals("T7001", next("LineProductOtherPreViewAct").getStringExtra("tid"));
		content(row(pdu)).findViewById(R.id.view_tv_pdu_share).performClick();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals(pdu.gmid, ((GMsg) next("ShareForPullAct").getSerializableExtra("msg")).getGmid());
		content(row(pdu)).findViewById(R.id.view_ll_pdu_fv).performClick();
		waitFor(() -> pdu.likers.contains(ME));
		content(row(off)).performClick();
		waitFor(() -> act.getString(R.string.lb_pdu_off_shelf).equals(ShadowToast.getTextOfLatestToast()));
		content(row(place)).performClick();
		assertEquals("宽窄巷子", ((TripShare) next("TripShareLocationDetailAct").getSerializableExtra("ts")).getSta());
		settle(100);
		tap(content(row(pic)), R.id.view_iv_pic);
		assertEquals(1, next("PicWallAct").getIntExtra("index", -1));
		List<Intent> play = listen("com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_PLAY");
		tap(content(row(voice)), R.id.view_ll_audio);
		assertEquals(voice.gmid, play.get(0).getStringExtra("gmid"));
	}

	/** An anonymous user (in a live room) is sent to sign in by the rows' guarded taps. */
	@Test
	public void anonymousUserIsSentToSignIn() throws Throwable {
		String L = "L3001";
		State.Msg video = post(L, HE, "230", VIDEO), share = post(L, HE, "10", SHARE), rp = post(L, HE, "120", "{\"nt\":\"红包\"}"),
				goods = post(L, HE, "11", GOODS), card = post(L, HE, "40", "{\"oid\":\"u1003\"}"), news = post(L, HE, "90", "{\"title\":\"川西\"}"),
				pdu = post(L, HE, "50", "{\"tid\":\"T7001\"}"), place = post(L, HE, "30", "{\"sta\":\"宽窄巷子\"}");
		anonymous(L);
		enter(L);
		Object[][] taps = {{video, R.id.iv_left_pic}, {share, R.id.tv_location_left}, {share, R.id.iv_more_left}, {rp, R.id.ll_rp_left},
				{goods, R.id.ll_order_id_left}, {card, R.id.iv_more_left}, {news, R.id.iv_more_left}, {pdu, R.id.view_iv_pdu_more}, {place, 0}};
		for (Object[] t : taps) {
			View r = row((State.Msg) t[0]);
			View v = (Integer) t[1] == 0 ? content(r) : r.findViewById((Integer) t[1]);
			if (t[0] == video) {
				v.performLongClick();
			} else {
				v.performClick();
			}
			next("LoginSpeAct");
		}
	}
}
