/*
 * Starts MainAct against the stub server and checks the work its start and resume set off. This
 * covers the anonymous sign-in and start-up data, the saved tab and language, tab and splash
 * adverts with their stored show counts, advert targets, badges driven by local broadcasts, the
 * version check that follows a location, the double back press, push limiting when the screen
 * turns off, wiping an older database, and message preview lines. Tests set up state through
 * signIn, set and the server's State. Where the app only asks for a service,
 * Robolectric.buildService runs it by hand. settle, waitFor and idleFor move the main looper on so
 * posted and delayed work can run.
 */
package com.dalvadex.bpo.act;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.liveroom.list.LiveRoomListMAct;
import com.dalvadex.bpo.act.chat.tripshare.TripShareAdAct;
import com.dalvadex.bpo.act.contacts.friend.FriendInfoAct;
import com.dalvadex.bpo.act.pdu.preview.others.LineProductOtherPreViewAct;
import com.dalvadex.bpo.act.tripshare.TripShareFmt;
import com.dalvadex.bpo.act.xcb.XcbFmt;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.app.cache.MyCache;
import com.dalvadex.bpo.app.exception.AppException;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.ad.AdData;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.liveroom.NewAdLrg;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.*;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.x;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs from the program's start, against stubs/server. */
public class MainActTest extends ActTestBase {

	/**
	 * The prefix shared by the local broadcast actions that the main screen sends and receives.
	 */
	static final String A = "com.ourbull.obtrip.action.";

	/**
	 * Tabs are hidden rather than removed, so the shown tab is the first fragment that is not
	 * hidden. It is null when all are hidden.
	 */
	static Fragment shown(MainAct m) {
		for (Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) return f;
		}
		return null;
	}

	/** Main-screen adverts of the server, their pictures served here. */
	static void ads(String... typeGoCont) {
		server.state().mainAds.clear();
		// The arguments come in triples of aType, go and cont. The picture URL names the triple's
		// first index, so three adverts get ad0, ad3 and ad6.
		for (int i = 0; i < typeGoCont.length; i += 3) {
			JsonObject a = new JsonObject();
			a.addProperty("aType", typeGoCont[i]);
			a.addProperty("go", typeGoCont[i + 1]);
			a.addProperty("cont", typeGoCont[i + 2]);
			a.addProperty("title", "title " + typeGoCont[i]);
			// The title is "title " followed by aType, which lets the list-screen test recognise
			// the advert it passed on.
			a.addProperty("pic", server.baseUrl() + "/file/ad" + i);
			server.state().mainAds.add(a);
		}
	}

	/** MsgBtnStateService fetches the adverts: cached for the next start, and sent to an open main screen. */
	static void fetchAds() throws Exception {
		// Clearing the cached entry makes the wait below see this fetch's result, not one left
		// over from earlier.
		MyCache.get(app()).remove("MsgBtnState_TAG");
		Robolectric.buildService(MsgBtnStateService.class, new Intent()).create().startCommand(0, 1);
		waitFor(() -> MyApp.getInstance().getCacheString("MsgBtnState_TAG") != null);
		settle(100);
	}

	/**
	 * Gives the advert behind the overlay, taken from rv_img's tag, only while ll_img is visible.
	 * Otherwise it gives null.
	 */
	static NewAdLrg overlay(MainAct m) {
		return m.findViewById(R.id.ll_img).getVisibility() == View.VISIBLE
				? (NewAdLrg) m.findViewById(R.id.rv_img).getTag() : null;
	}

	@Test
	public void startUpRunsAppThenLauncherThenMainScreen() throws Exception {
		// These are set up by the application's start, before any screen is built.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppException);
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals(MyApp.DB_VER, MyApp.daoConfig.getDbVersion());
		assertNotNull(MyApp.getInstance().api);
		assertNotNull(MyApp.getInstance().mTencent);
		assertNotNull(service(SecurityContextService.class));
		WelcomeAct w = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		// The launcher finishes once it has opened MainAct. main() then builds MainAct from that
		// very intent.
		assertTrue(w.isFinishing());
		MainAct m = main(opened(w, MainAct.class));
		assertTrue(shown(m) instanceof TripShareFmt);
	}

	/** First run: an anonymous token, then the groups (with their preview line), hints, trip-share room, adverts. */
	@Test
	public void firstRunGetsAnonymousTokenAndBootstraps() throws Exception {
		main(new Intent());
		// The four results come from separate requests, so the test waits for all of them
		// together.
		waitFor(() -> LoginDao.getToken() != null && AppConfigDao.getData("LIVE_SEARCH_HINT") != null
				&& GpDao.isExistGp("L3001") && GpDao.isExistGp("G2001"));
		// The stored token must be one the server issued, of type "anony", and the stored open id
		// must belong to it.
		State.Token t = server.state().tokens.get(LoginDao.getToken());
		assertEquals("anony", t.type);
		assertEquals(t.oid, LoginDao.getOpenId());
		assertTrue(server.state().group("G2001").members.contains(t.oid));
		State.Config c = server.state().config;
		// Each server hint list is stored as its JSON form, and the ban time is stored as it is.
		assertEquals(DataGson.getInstance().toJson(c.liveRmTips), AppConfigDao.getData("LIVE_TITLE"));
		assertEquals(DataGson.getInstance().toJson(c.shareTips), AppConfigDao.getData("TRIPSHARE_TITLE"));
		assertEquals(DataGson.getInstance().toJson(c.liveRmSearchTips), AppConfigDao.getData("LIVE_SEARCH_HINT"));
		assertEquals(c.liveBanTime, AppConfigDao.getData("GROUP_BAN_TIME"));
		State.Msg last = server.state().lastMsg("G2001");
		assertEquals("200", last.tp);
		// The group's preview line, kept in xcb_gp.ltMsg, uses the type-200 wording with the
		// sender's name.
		assertEquals(app().getString(R.string.lb_msg_type_rectip_200, last.nm), x.getDb(MyApp.daoConfig)
				.findDbModelFirst(new SqlInfo("select ltMsg from xcb_gp where gno='G2001'")).getString("ltMsg"));
		assertNotNull(service(MsgBtnStateService.class));
	}

	/** The saved tab opens, "islogin" forces tab 0, and leaving saves the tab. */
	@Test
	public void savedTabRestoredAndSaved() throws Exception {
		signIn("tk-lina");
		set("MAIN_INDEX", "1");
		// The activity is built through a controller so the test can take it through pause, stop
		// and destroy itself.
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		settle(200);
		assertTrue(shown(c.get()) instanceof XcbFmt);
		// ll_mine is tab 2. That index is written to MAIN_INDEX when the screen is destroyed.
		c.get().findViewById(R.id.ll_mine).performClick();
		settle(200);
		c.pause().stop().destroy();
		assertEquals("2", AppConfigDao.getData("MAIN_INDEX"));
		// "islogin" opens tab 0 even though MAIN_INDEX now holds 2.
		assertTrue(shown(main(new Intent().putExtra("islogin", "Y"))) instanceof TripShareFmt);
	}

	/** Each tab's advert shows at most twice, over start and tab clicks (tab 0 rereads FIR_COUNT, tab 1 SEC_COUNT). */
	@Test
	public void tabAdvertShownAtMostTwiceEach() throws Exception {
		signIn("tk-lina");
		// Tab 0 shows the advert with go "00002" and tab 1 the one with "00001". The third advert
		// is never expected on screen here.
		ads("U", "00002", "u", "R", "00001", "L3001", "S", "00003", "L3001");
		fetchAds();
		MainAct m = main(new Intent());
		// The start counts as the first showing. The next tab-0 click is the second and brings
		// FIR_COUNT to 2. The click after that shows nothing.
		assertEquals("00002", overlay(m).getGo());
		m.findViewById(R.id.ll_tripshare).performClick();
		assertEquals("00002", overlay(m).getGo());
		assertEquals("2", AppConfigDao.getData("FIR_COUNT"));
		m.findViewById(R.id.ll_tripshare).performClick();
		assertNull(overlay(m));
		// Tab 1 follows the same course: two clicks show its advert, the third does not, and
		// SEC_COUNT ends at 2.
		m.findViewById(R.id.ll_xcb).performClick();
		assertEquals("00001", overlay(m).getGo());
		m.findViewById(R.id.ll_xcb).performClick();
		assertEquals("00001", overlay(m).getGo());
		m.findViewById(R.id.ll_xcb).performClick();
		assertNull(overlay(m));
		assertEquals("2", AppConfigDao.getData("SEC_COUNT"));
	}

	/** A tap on the advert opens its target: the one shown at start, and each type sent later. */
	@Test
	public void advertOpensEachOfItsSixTargets() throws Exception {
		State.User me = signIn("tk-lina");
		ads("U", "00002", "http://127.0.0.1/promo");
		fetchAds();
		MainAct m = main(new Intent());
		m.findViewById(R.id.rv_img).performClick();
		assertEquals("http://127.0.0.1/promo", opened(m, TripShareAdAct.class).getStringExtra("url"));
		// Tapping the advert opens its URL in TripShareAdAct and hides the overlay.
		assertEquals(View.GONE, m.findViewById(R.id.ll_img).getVisibility());

		ads("T", "00002", "T7001", "S", "00002", "L3001,L3002", "O", "00002", "u1001", "R", "00002", "L3001");
		List<Intent> got = new ArrayList<>();
		// The loop clears and refills mainAds, so it goes through a copy. Each advert is fetched
		// alone, which means the open screen gets exactly that one.
		for (JsonObject a : new ArrayList<>(server.state().mainAds)) {
			server.state().mainAds.clear();
			server.state().mainAds.add(a);
			fetchAds();
			m.findViewById(R.id.rv_img).performClick();
			// Peek waits without removing the intent. get then takes it off the queue, so it is
			// not seen again.
			waitFor(() -> (shadowOf(m).peekNextStartedActivity()) != null);
			got.add(shadowOf(m).getNextStartedActivity());
		}
		Intent t = got.get(0);
		assertEquals(LineProductOtherPreViewAct.class.getName(), t.getComponent().getClassName());
		// A "T" advert opens the line preview with tid from cont, tp "S" and isrec "Y".
		assertEquals("T7001|S|Y", t.getStringExtra("tid") + "|" + t.getStringExtra("tp") + "|" + t.getStringExtra("isrec"));
		assertEquals(LiveRoomListMAct.class.getName(), got.get(1).getComponent().getClassName());
		assertEquals("L3001,L3002", got.get(1).getStringExtra("cont"));
		assertEquals("title S", got.get(1).getStringExtra("title"));
		assertEquals(FriendInfoAct.class.getName(), got.get(2).getComponent().getClassName());
		assertEquals("u1001", got.get(2).getStringExtra("oid"));
		assertEquals(GroupChatAct.class.getName(), got.get(3).getComponent().getClassName());
		assertEquals("L3001", got.get(3).getStringExtra("gno"));
		// An "R" advert opens its group chat and makes the room a favourite on the server.
		assertTrue(server.state().group("L3001").favs.contains(me.oid));

		// "P": a product chat, after the open one is told to close
		List<Intent> closed = new ArrayList<>();
		// This receiver counts the close-chat broadcasts that the "P" advert sends before it opens
		// a product chat.
		LocalBroadcastManager.getInstance(app()).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				closed.add(intent);
			}
		}, new android.content.IntentFilter(A + "ACTION_FINSH_GROUPCHAT"));
		ads("P", "00002", "{\"prodId\":\"P5001\",\"con\":\"scarf\"}");
		fetchAds();
		m.findViewById(R.id.rv_img).performClick();
		// Once posted work has run, the close broadcast has gone out but no screen has opened yet.
		// The chat opens only after a further 500 ms.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, closed.size());
		assertNull(shadowOf(m).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent p = opened(m, GroupChatAct.class);
		// The product id is used as the chat's group number. The group is stored locally under the
		// cont's "con" value.
		assertEquals("P5001", p.getStringExtra("gno"));
		assertEquals("P5001", ((XcbGoods) p.getSerializableExtra("prod")).getProdId());
		assertEquals("scarf", GpDao.getXcbGp("P5001").getNm());
	}

	/** Splash advert: none on the very first start; later ones show the stored advert unless "noAd". */
	@Test
	public void splashAdvertOnLaterStarts() throws Exception {
		signIn("tk-lina");
		// Each splash advert's image is pointed at a server file named by its loc value.
		for (JsonObject a : server.state().splashAds) a.addProperty("img", server.baseUrl() + "/file/" + a.get("loc").getAsString());
		MainAct first = main(new Intent());
		assertNull(shadowOf(first).peekNextStartedActivity());
		// UpdateAdOnceService stores the splash advert under "ALL", which later starts read.
		run(UpdateAdOnceService.class);
		waitFor(() -> com.dalvadex.bpo.db.AdDataDao.getAd("ALL") != null);
		assertNull(opened(main(new Intent().putExtra("noAd", "noAd")), AdAct.class));
		Intent ad = opened(main(new Intent()), AdAct.class);
		assertEquals(server.baseUrl() + "/file/ALL", ((AdData) ad.getSerializableExtra("ad")).getImg());
		// The advert screen must build and be shown from the intent it was handed.
		assertTrue(Robolectric.buildActivity(AdAct.class, ad).setup().get().getWindow().getDecorView().isShown());
	}

	/** Resume work: services started; the location found gives lrmLocate and the version check, its badge and prompt. */
	@Test
	public void resumeWorkThenLocationThenVersionCheck() throws Exception {
		State.User me = signIn("tk-lina");
		set("FIR_COUNT", "2");
		set("SEC_COUNT", "2");
		set("THI_COUNT", "2");
		// With all three counts at 2, no tab advert is due.
		MainAct m = main(new Intent());
		// Resuming starts each of these services, and the profile and advert updates are passed
		// the current token.
		assertEquals(LoginDao.getToken(), service(UpdateUserProfileService.class).getStringExtra("token"));
		assertEquals(LoginDao.getToken(), service(UpdateAdOnceService.class).getStringExtra("token"));
		assertNotNull(service(FriendsReceiveService.class));
		assertNotNull(service(LivingActionTraceService.class));
		assertNotNull(service(LocatedFromAmapService.class));
		// The "mine" badge stays hidden until the version check has run.
		assertEquals(View.INVISIBLE, m.findViewById(R.id.iv_mine_new).getVisibility());

		locate();
		// The stored location is reported to the server, and the version check that follows writes
		// UPD_VER. The test waits for both.
		waitFor(() -> me.loc.get("lat") != null && AppConfigDao.getData("UPD_VER") != null);
		assertEquals("30.66", me.loc.get("lat"));
		assertEquals(View.VISIBLE, m.findViewById(R.id.iv_mine_new).getVisibility());
		// The update prompt is posted with a delay, so the looper is moved on by 10 s before it is
		// looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent upd = opened(m, updateNoticeAct.class);
		assertEquals(server.state().version.ver, upd.getStringExtra("ver"));
		assertEquals(server.state().version.desc, upd.getStringExtra("desc"));
		assertNotNull(service(UpdateNoticeService.class));
	}

	/** Badges: tab 1 follows the groups with unread messages; "mine" shows pending orders and friends. */
	@Test
	public void tabBadgesFollowBroadcasts() throws Exception {
		signIn("tk-lina");
		MainAct m = main(new Intent());
		View xcb = m.findViewById(R.id.iv_xcb_new), mine = m.findViewById(R.id.iv_mine_new);
		// GroupReceiveService brings in groups with unread messages, which makes the tab-1 badge
		// visible.
		Robolectric.buildService(GroupReceiveService.class, new Intent()).create().startCommand(0, 1);
		waitFor(() -> xcb.getVisibility() == View.VISIBLE);
		// The badge clears only after a remove broadcast has been sent for every group the server
		// holds.
		for (State.Group g : server.state().groups.values()) {
			LocalBroadcastManager.getInstance(app()).sendBroadcast(
					new Intent(A + "ACTION_MAIN_GP_NEW_MSG_RP_REMOVE").putExtra("gno", g.gno));
		}
		settle(50);
		assertEquals(View.INVISIBLE, xcb.getVisibility());
		// UpdateNoticeService shows the "mine" badge and stores the pending-order flag.
		Robolectric.buildService(UpdateNoticeService.class, new Intent()).create().startCommand(0, 1);
		waitFor(() -> mine.getVisibility() == View.VISIBLE);
		assertNotNull(AppConfigDao.getData("GOODS_ORDER_UNHANDLER"));
	}

	/** Back: the first press asks again; a second within 2 s goes home, saves the tab and exits; after 2 s it asks again. */
	@Test
	public void backTwiceExits() throws Exception {
		MainAct m = main(new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		SecurityManager sm = System.getSecurityManager();
		// System.exit is turned into a SecurityException so the JVM keeps running. checkPermission
		// allows everything else, including putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			assertEquals(app().getString(R.string.msg_exit_click_again), ShadowToast.getTextOfLatestToast());
			// Waiting past the 2 s window makes the next press ask again, which is the second
			// toast, and nothing is opened.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals(2, ShadowToast.shownToastCount());
			assertNull(shadowOf(m).peekNextStartedActivity());
			try {
				// A press within 2 s of the one before goes home, saves the tab and calls exit
				// with status 0.
				m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
				fail("no exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
		} finally {
			// The earlier manager is put back even when an assertion fails, so later tests can
			// exit normally.
			System.setSecurityManager(sm);
		}
		assertTrue(shadowOf(m).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals("0", AppConfigDao.getData("MAIN_INDEX"));
	}

	/** Screen off limits pushes (PushLimitService). */
	@Test
	public void screenOffLimitsPush() throws Exception {
		MainAct m = main(new Intent());
		// Clearing the started services means only a start caused by the screen-off broadcast can
		// be found.
		shadowOf(app()).clearStartedServices();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		settle(50);
		assertNotNull(service(PushLimitService.class));
	}

	/** Each start of the app in the foreground reports its use with the token and the location. */
	@Test
	public void foregroundReportsUse() throws Exception {
		State.User me = signIn("tk-lina");
		locate();
		// Each foreground start reports the stored location, so the longitude reaches the server's
		// user record.
		Robolectric.buildActivity(WelcomeAct.class).setup();
		waitFor(() -> me.loc.get("lng") != null);
		assertEquals("104.06", me.loc.get("lng"));
	}

	/** With a saved language and tab, the first main screen reopens in that language, without the splash advert. */
	@Test
	public void relaunchInSavedLanguage() throws Exception {
		set("APP_LANGUAGE", "en");
		set("MAIN_INDEX", "0");
		// With a saved language, the first main screen restarts itself as a new task with "noAd",
		// after switching the app's locale.
		MainAct m = Robolectric.buildActivity(MainAct.class).setup().get();
		assertTrue(m.isFinishing());
		Intent again = opened(m, MainAct.class);
		assertEquals("noAd", again.getStringExtra("noAd"));
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("en", app().getResources().getConfiguration().locale.getLanguage());
	}

	/** A start with an older database wipes the data, keeps the session and refreshes the profile. */
	@Test
	public void olderDatabaseWipedOnStart() throws Exception {
		main(new Intent());
		waitFor(() -> GpDao.isExistGp("G2001"));
		String token = LoginDao.getToken();
		DbManager db = x.getDb(MyApp.daoConfig);
		// The version is lowered and the database closed, so initDb sees an older database.
		// Resetting the push flag lets the test see a fresh stop.
		db.getDatabase().setVersion(MyApp.DB_VER - 1);
		db.close();
		shadowOf(app()).clearStartedServices();
		resetPush();
		MyApp.getInstance().initDb();
		settle(50);
		assertTrue(isPushStopped());
		assertFalse(GpDao.isExistGp("G2001"));
		// The wipe keeps the token and asks for a profile refresh with it.
		assertEquals(token, LoginDao.getToken());
		assertEquals(token, service(UpdateUserProfileService.class).getStringExtra("token"));
	}

	/** The preview line of each message type (didConvertTip). */
	@Test
	public void previewTextPerMessageType() throws Exception {
		MainAct m = main(new Intent());
		// Each case is a message type, its JSON body and the expected preview, with "Li" as the
		// sender. For type 9999, a notify text that ends with the recall word is shown as it is;
		// any other notify text gets the system-notice line.
		String[][] cases = {
				{"80", "{\"text\":\"hi\"}", app().getString(R.string.lb_msg_type_rectip_80, "Li", "hi")},
				{"110", "{\"isEmoji\":\"Y\"}", app().getString(R.string.lb_msg_type_rectip_110_e, "Li")},
				{"110", "{\"isEmoji\":\"N\"}", app().getString(R.string.lb_msg_type_rectip_110, "Li")},
				{"160", "{\"toNm\":\"Wang\"}", app().getString(R.string.lb_msg_type_rectip_160, "Li", "Wang")},
				{"160", "{}", app().getString(R.string.lb_msg_type_rectip_160, "Li", "")},
				{"9999", "{\"notify\":\"Li" + app().getString(R.string.lb_recall) + "\"}", "Li" + app().getString(R.string.lb_recall)},
				{"9999", "{\"notify\":\"x\"}", app().getString(R.string.lb_receive_sys_notice)},
				{"210", "{}", app().getString(R.string.lb_msg_type_rectip_210_new)},
				{"202", "{}", app().getString(R.string.lb_msg_type_rectip_pay_ok)},
				{"777", "{}", app().getString(R.string.lb_msg_type_unknow)}};
		for (String[] c : cases) {
			GMsg g = new GMsg();
			g.setTp(c[0]);
			g.setMsg(c[1]);
			g.setNm("Li");
			// The type is used as the assertion message, so a failure names the case.
			assertEquals(c[0], c[2], m.didConvertTip(app(), g));
		}
		// A message with no type gives no preview at all.
		assertNull(m.didConvertTip(app(), new GMsg()));
	}
}
