package com.dalvadex.bpo.act.liveroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvadex.bpo.AppTestBase;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.MainAct;
import com.dalvadex.bpo.act.add.friend.AddFriendsAct;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.goods.WannaBeBsAct;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.creategroup.CreateGroupChatAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.mine.anchor.AnchorRegAct;
import com.dalvadex.bpo.act.mine.valida.LeaderValidateAct;
import com.dalvadex.bpo.act.pdu.purchase.PurchasePlaceAct;
import com.dalvadex.bpo.act.qrc.RichScanAct;
import com.dalvadex.bpo.act.xcb.CreateRoomAct;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.anthor.AnthorModel;
import com.dalvadex.bpo.act.picwall.PicWallAct;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.liveroom.LRoomHeadTag;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.model.liveroom.LRoomResp;
import com.dalvadex.bpo.model.liveroom.LiveRoomAd;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.service.LogActionService;
import com.dalvadex.bpo.service.UpdateAdOnceService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live-room tab (tab 1 of the main screen), as a user reaches it. */
public class LiveRoomTabTest extends AppTestBase {

	ActivityController<MainAct> ctl;
	MainAct main;
	LiveRoomListFmt fmt;

	/** Closes the main screen, so its receivers hear no later test's broadcasts. */
	@After
	public void close() {
		if (ctl != null) ctl.pause().stop().destroy();
	}

	/** Opens the main screen, taps tab 1 and waits for its list to come from the server. */
	void open(boolean waitForServer) throws Exception {
		start();
		tab(waitForServer);
	}

	void start() {
		ctl = Robolectric.buildActivity(MainAct.class).setup();
		main = ctl.get();
	}

	static int port() {
		return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.http_service_url)).getPort();
	}

	void tab(boolean waitForServer) throws Exception {
		main.findViewById(R.id.ll_xcb).performClick();
		waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f instanceof LiveRoomListFmt && f.getView() != null) fmt = (LiveRoomListFmt) f;
			}
			return fmt != null;
		});
		// the list from the server holds the advert
		if (waitForServer) waitFor(() -> rows().contains(adTitle(0)));
	}

	/** More live rooms on the server (rooms LX0...), so that the list has more pages. */
	static void addRooms(int n) {
		for (int i = 0; i < n; i++) {
			State.Group g = new State.Group();
			g.gno = "LX" + i;
			g.nm = "room" + i;
			g.tp = "25";
			server.state().groups.put(g.gno, g);
		}
	}

	/** Signs a server user in as the sign-in screen would leave it (code inside the test). */
	static void signIn(String oid) {
		String token = null;
		for (State.Token t : server.state().tokens.values()) if (oid.equals(t.oid) && t.expiresAt == 0) token = t.token;
		LoginDao.saveLoginInfo(LoginResponse.toObject("{\"error\":\"0\",\"access_token\":\"" + token
				+ "\",\"token_type\":\"bearer\",\"open_id\":\"" + oid + "\"}"));
		State.User u = server.state().user(oid);
		UserProfileDao.saveLoginUserInfo(LoginUser.fromJson("{\"uoid\":\"" + oid + "\",\"bs\":\"" + u.bs
				+ "\",\"zb\":\"" + u.zb + "\",\"bv\":\"" + u.bv + "\",\"ut\":\"" + u.ut + "\"}"));
	}

	ListView list() {
		return ((PullToRefreshListView) fmt.getView().findViewById(R.id.nslv_comment)).getRefreshableView();
	}

	View view(int id) {
		return fmt.getView().findViewById(id);
	}

	/** The rows shown: a room's gno, an advert's title, "SEAR:" + title for the no-result card. */
	List<String> rows() {
		ListView lv = list();
		List<String> r = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			r.add(key((LRoom) lv.getAdapter().getItem(i)));
		}
		return r;
	}

	static String key(LRoom r) {
		if (r.getMsg() == null) return r.getGno();
		LiveRoomAd ad = LiveRoomAd.fromJson(r.getMsg());
		return "SEAR".equals(ad.getCp()) ? "SEAR:" + ad.getTitle() : ad.getTitle();
	}

	/** The live rooms the server holds, in its order, whose name, area or tags contain word. */
	static List<String> serverRooms(String word) {
		List<String> r = new ArrayList<>();
		for (State.Group g : server.state().groups.values()) {
			if ("25".equals(g.tp) && "Y".equals(g.st) && (word == null || g.nm.contains(word)
					|| word.equals(g.area) || g.tags.contains(word))) r.add(g.gno);
		}
		return r;
	}

	static String adTitle(int i) {
		return LiveRoomAd.fromJson(server.state().adverts.get(i).msg).getTitle();
	}

	/** Taps the row showing this key, as drawn by the list's adapter. */
	void tapRow(String key, int id) {
		ListView lv = list();
		int i = rows().indexOf(key);
		View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		(id == 0 ? row : row.findViewById(id)).performClick();
	}

	/** The next activity started of this class (others started before it are skipped). */
	Intent started(Class<? extends Activity> c) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent().getClassName().equals(c.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static void clearStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
	}

	/** Whether the search was logged (LogActionService, act SEARCH_ROOM_100001, remark). */
	static boolean logged(String remark) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(LogActionService.class.getName())
					&& "SEARCH_ROOM_100001".equals(i.getStringExtra("act")) && remark.equals(i.getStringExtra("remark"))) return true;
		}
		return false;
	}

	/** A finger put on the view at ys[0] and drawn through the other heights in turn. */
	static void drag(View v, int... ys) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int k = 1, y = ys[0]; k < ys.length; k++) {
			for (; y != ys[k]; y += Integer.signum(ys[k] - y) * 20) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			}
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	void pullToRefresh() {
		drag(view(R.id.nslv_comment), 50, 550);
	}

	void search(boolean area, String text) throws Exception {
		view(R.id.ll_search).performClick();
		Activity s = Robolectric.buildActivity(PurchasePlaceAct.class, started(PurchasePlaceAct.class)).setup().get();
		((EditText) s.findViewById(R.id.scr_et_input)).setText(text);
		s.findViewById(area ? R.id.scr_btn_first : R.id.scr_btn_second).performClick();
	}

	@Test
	public void tabFetchesAnAnonymousTokenWhenThereIsNone() throws Exception {
		// the main screen started while the server could not be reached: no session yet
		server.stop();
		start();
		assertNull(LoginDao.getToken());
		server = StubServer.start(null, port());
		tab(true);
		// the tab got a token of its own, then loaded, then started its services with it
		String token = LoginDao.getToken();
		assertEquals("anony", server.state().tokens.get(token).type);
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !(i.getComponent().getClassName().equals(UpdateAdOnceService.class.getName()) && token.equals(i.getStringExtra("token")))) ;
		assertNotNull(i);
	}

	@Test
	public void listShowsRoomsWithAdvertsPagesAndRefreshes() throws Exception {
		addRooms(10);
		State.Advert ad2 = new State.Advert();
		ad2.gno = "S1000010";
		ad2.msg = "{\"cp\":\"L\",\"dp\":\"2\",\"dl\":\"1\",\"title\":\"p2\"}";
		server.state().adverts.add(ad2);
		open(true);
		// page 1: ten rooms with the page-1 advert (row 2) among them
		List<String> all = serverRooms(null);
		List<String> want = new ArrayList<>(all.subList(0, 10));
		want.add(1, adTitle(0));
		assertEquals(want, rows());
		// scrolling on loads page 2, with its advert on its row 1
		list().fling(5000);
		waitFor(() -> rows().size() == 14);
		want.add("p2");
		want.addAll(all.subList(10, 12));
		assertEquals(want, rows());
		// pulling down reloads page 1
		pullToRefresh();
		waitFor(() -> rows().size() == 11);
		assertEquals(want.subList(0, 11), rows());
	}

	@Test
	public void recommendedRoomCardEntersTheRoom() throws Exception {
		addRooms(1);
		server.state().group("LX0").rec = "Y";
		open(true);
		RecyclerView strip = (RecyclerView) view(R.id.recycler_avatar);
		waitFor(() -> strip.getAdapter().getItemCount() == 3);
		// L3001 is stored (the app joined it at start); LX0 is not, and is joined, then stored
		String[] gnos = { "L3001", "LX0", "LX0" };
		for (int pass = 0; pass < 3; pass++) {
			State.Group g = server.state().group(gnos[pass]);
			strip.findViewHolderForAdapterPosition(pass == 0 ? 0 : 2).itemView.performClick();
			assertEquals(View.VISIBLE, view(R.id.rl_live_show).getVisibility());
			assertEquals(g.nm, ((TextView) view(R.id.tv_comment_all)).getText().toString());
			assertEquals("Y".equals(g.isOffical) ? View.VISIBLE : View.GONE, view(R.id.iv_official).getVisibility());
			clearStarted();
			view(R.id.ll_enter_live_room).performClick();
			assertEquals(View.GONE, view(R.id.rl_live_show).getVisibility());
			// a stored room opens at once, without a request
			Intent i = pass == 1 ? started(GroupChatAct.class) : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(g.gno, i.getStringExtra("gno"));
			assertEquals("isLive", i.getStringExtra("isLive"));
			assertTrue(g.members.contains(LoginDao.getOpenId()));
		}
	}

	@Test
	public void serviceRoomOpensItsGoodsOrTheRoom() throws Exception {
		open(true);
		tapRow("L3002", R.id.view_tv_room_enter);
		Intent i = started(XcbGoodsChatAct.class);
		assertEquals("L3002", i.getStringExtra("gno"));
		assertEquals(server.state().productsOf("L3002").size(), ((List<?>) i.getSerializableExtra("prod")).size());
		assertEquals("L3002", ((LRoom) i.getSerializableExtra("lRoom")).getGno());
		// without goods the room itself opens
		server.state().products.clear();
		tapRow("L3002", 0);
		assertEquals("L3002", started(GroupChatAct.class).getStringExtra("gno"));
	}

	@Test
	public void searchByAreaOrWordWithNoResultCardAndClear() throws Exception {
		addRooms(10);
		open(true);
		String area = server.state().group("L3001").area;
		search(true, area);
		waitFor(() -> rows().equals(serverRooms(area)));
		assertEquals(area, ((TextView) view(R.id.et_search)).getText().toString());
		assertTrue(logged(area));
		// a word nothing matches: the no-result card on row 2 of the unfiltered list
		search(false, "无此房间");
		List<String> all = serverRooms(null);
		List<String> want = new ArrayList<>(all.subList(0, 10));
		want.add(1, "SEAR:无此房间");
		want.add(2, adTitle(0));
		waitFor(() -> rows().equals(want));
		assertTrue(logged("无此房间"));
		// that list pages on unfiltered
		list().fling(5000);
		want.addAll(all.subList(10, 12));
		waitFor(() -> rows().equals(want));
		tapRow("SEAR:无此房间", R.id.view_tv_search_scan);
		started(RichScanAct.class);
		// clearing drops the card and starts again at page 1
		view(R.id.iv_clear).performClick();
		want.remove(1);
		waitFor(() -> rows().equals(want.subList(0, 11)));
		assertEquals("", ((TextView) view(R.id.et_search)).getText().toString());
	}

	@Test
	public void hotTagBarSearchesByTag() throws Exception {
		addRooms(10);
		open(true);
		GridView tags = (GridView) view(R.id.tag_gridview);
		waitFor(() -> tags.getAdapter() != null);
		// fewer than 8 tags: all shown
		assertEquals(server.state().tags.size(), tags.getAdapter().getCount());
		// the recommended strip came (it sets the header's height) and the list is drawn with the
		// rows that came (a reply just handled lays out on a later frame)
		RecyclerView strip = (RecyclerView) view(R.id.recycler_avatar);
		waitFor(() -> strip.getAdapter().getItemCount() > 0 && list().getChildCount() > 0 && !list().isLayoutRequested());
		// scrolled down the list and a little back up: the bar shows
		drag(list(), 300, -900, -700);
		assertEquals(View.VISIBLE, view(R.id.rl_tag).getVisibility());
		// the drag reached the end and loaded page 2: let it land before the tag search replaces the list
		waitFor(() -> rows().size() == serverRooms(null).size() + 1);
		String tag = server.state().tags.get(1).tagName;
		tags.performItemClick(null, 1, 1);
		assertEquals(View.GONE, view(R.id.rl_tag).getVisibility());
		waitFor(() -> rows().equals(serverRooms(tag)));
		assertEquals(tag, ((TextView) view(R.id.et_search)).getText().toString());
		assertTrue(logged(tag));
	}

	@Test
	public void topBarScanLoginAndMenu() throws Exception {
		open(true);
		view(R.id.iv_left).performClick();
		started(RichScanAct.class);
		// anonymous: "+" leads to sign-in
		view(R.id.iv_right).performClick();
		started(LoginSpeAct.class);
	}

	@Test
	public void signedInMenuCreatesRoomOrBecomesAnchor() throws Exception {
		signIn("u1002");
		open(true);
		int[] items = { R.id.ll_launch_group, R.id.ll_add_friend, R.id.ll_my_scan };
		Class<?>[] targets = { CreateGroupChatAct.class, AddFriendsAct.class, RichScanAct.class };
		for (int k = 0; k < items.length; k++) {
			view(R.id.iv_right).performClick();
			PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(pw.isShowing());
			pw.getContentView().findViewById(items[k]).performClick();
			started((Class<? extends Activity>) targets[k]);
			assertFalse(pw.isShowing());
		}
		// not an anchor (gAnchor says so): the "become anchor" prompt leads to registration
		view(R.id.iv_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_enter_broadcast_room).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();
		Intent reg = started(AnchorRegAct.class);
		assertEquals("N", ((AnthorModel) reg.getSerializableExtra("anthor")).getZb());
		// once the server counts the user as an anchor, the same item opens room creation
		server.state().user("u1002").zb = "Y";
		view(R.id.iv_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_enter_broadcast_room).performClick();
		started(CreateRoomAct.class);
		assertEquals("Y", UserProfileDao.getLoginUserInfo().getZb());
	}

	@Test
	public void becomeBsDialogFromTheNoResultCard() throws Exception {
		signIn("u1002");
		open(true);
		search(false, "无此房间");
		waitFor(() -> rows().contains("SEAR:无此房间"));
		int[] buttons = { R.id.tv_guide, R.id.tv_not_guide };
		Class<?>[] targets = { LeaderValidateAct.class, WannaBeBsAct.class };
		for (int k = 0; k < 2; k++) {
			tapRow("SEAR:无此房间", R.id.view_tv_search_bs);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			d.findViewById(buttons[k]).performClick();
			started((Class<? extends Activity>) targets[k]);
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void roomPictureOpensTheWallOfAllRoomPictures() throws Exception {
		open(true);
		ListView lv = list();
		View row = lv.getAdapter().getView(rows().indexOf("L3002") + lv.getHeaderViewsCount(), null, lv);
		GridView grid = (GridView) row.findViewById(R.id.view_gv_room_photo);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.view_iv_img_grid).performClick();
		Intent i = started(PicWallAct.class);
		List<PicWall> pics = (List<PicWall>) i.getSerializableExtra("pics");
		List<String> want = new ArrayList<>();
		for (String gno : serverRooms(null)) want.addAll(server.state().group(gno).igs);
		List<String> got = new ArrayList<>();
		for (PicWall p : pics) got.add(p.getUrl());
		assertEquals(want, got);
		int at = want.indexOf(server.state().group("L3002").igs.get(0));
		assertEquals(at, i.getIntExtra("index", -1));
		assertEquals(server.state().group("L3002").nm, pics.get(at).getConTitel());
	}

	// ---- the rules the jobs rest on

	@Test
	public void advertsGoOnTheirPageAndRow() throws Exception {
		addRooms(10);
		server.state().adverts.clear();
		String[][] ads = { { "a", "1", "1" }, { "b", "1", "3" }, { "far", "1", "99" }, { "c", "2", "2" } };
		for (String[] a : ads) {
			State.Advert ad = new State.Advert();
			ad.gno = "S1000010";
			ad.msg = "{\"cp\":\"L\",\"title\":\"" + a[0] + "\",\"dp\":\"" + a[1] + "\",\"dl\":\"" + a[2] + "\"}";
			server.state().adverts.add(ad);
		}
		open(true);
		List<String> want = new ArrayList<>(serverRooms(null));
		// row 1 and row 3 of page 1 (rows count the adverts above); row 99 is past the page
		want.add(0, "a");
		want.add(2, "b");
		assertEquals(want.subList(0, 12), rows());
		// row 2 of page 2
		list().fling(5000);
		want.add(13, "c");
		waitFor(() -> rows().equals(want));
	}

	@Test
	public void tagPickPutsOneRecommendedTagFifthEveryTime() {
		List<LRoomHeadTag> tags = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			tags.add(DataGson.getInstance().fromJson("{\"tagName\":\"t" + i + "\",\"recommend\":" + (i % 6 == 0 ? 1 : 0) + "}",
					LRoomHeadTag.class));
		}
		// the bar reshuffles the tags it holds every fourth time it shows
		for (int pass = 0; pass < 3; pass++) {
			List<LRoomHeadTag> pick = new LiveRoomListFmt().randomTags(8, 4, tags);
			assertEquals(8, new java.util.HashSet<>(pick).size());
			for (int i = 0; i < 8; i++) assertEquals(i == 4 ? 1 : 0, pick.get(i).getRecommend());
		}
		assertEquals(12, tags.size());
	}

	@Test
	public void aRoomThatIsGoneIsNotOpened() throws Exception {
		addRooms(1);
		open(true);
		server.state().group("LX0").st = "N";
		clearStarted();
		tapRow("LX0", 0);
		waitFor(() -> main.getString(R.string.msg_err_600).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
