/*
 * Drives the app's background services against the test server's state and checks what they store
 * and broadcast. Helpers sign in a group owner through LoginDao and register receivers that
 * collect broadcasts into lists. Other helpers start services through Robolectric's service
 * controller and read the application's record of started services. Each test registers its
 * listeners before starting a service, because a broadcast sent earlier is not recorded. It then
 * waits until the expected number of intents has arrived before asserting on the DAOs and extras.
 */
package com.dalvadex.bpo.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.AppTestBase;
import com.dalvadex.bpo.act.MainAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.AppDao;
import com.dalvadex.bpo.db.LocationDataDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.location.LocationData;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.msg.GMsg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services whose results the screens read, each started as its caller starts it. */
public class ServicesTest extends AppTestBase {

	/** the prefix of the action strings the screens' receivers register */
	static final String A = "com.ourbull.obtrip.action.";

	/** Signs in the owner of the first chat group (tp 20) with a lasting token; returns the group. */
	public static State.Group signInOwner() {
		// This is a nested scan over every group and every token. The first pair wins where the
		// group has tp "20", the token belongs to the group's oid, and expiresAt is 0. When
		// several pairs match, the result depends on the maps' iteration order.
		for (State.Group g : server.state().groups.values()) {
			for (State.Token t : server.state().tokens.values()) {
				if ("20".equals(g.tp) && g.oid.equals(t.oid) && t.expiresAt == 0) {
					// Saves the token, its type and the owner's open id as the current login,
					// which LoginDao.getOpenId and getToken read back later.
					LoginDao.saveLoginInfo(LoginResponse.toObject("{\"access_token\":\"" + t.token
							+ "\",\"token_type\":\"" + t.type + "\",\"open_id\":\"" + t.oid + "\"}"));
					return g;
				}
			}
		}
		// Reached only when no tp 20 group has an owner token with expiresAt 0, a precondition
		// every caller needs.
		throw new AssertionError("no group owner with a token");
	}

	/** Records the broadcasts of these actions: local ones, or global ones when local is false. */
	static List<Intent> listen(boolean local, String... actions) {
		// LocalBroadcastManager and the Context's global broadcasts are separate channels, and a
		// receiver on one never hears the other, so each caller picks the channel per action.
		final List<Intent> got = new ArrayList<Intent>();
		IntentFilter f = new IntentFilter();
		for (String a : actions) {
			f.addAction(a);
		}
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		};
		Context app = RuntimeEnvironment.getApplication();
		if (local) {
			LocalBroadcastManager.getInstance(app).registerReceiver(r, f);
		} else {
			app.registerReceiver(r, f);
		}
		// Returns the live list, which keeps growing with every later matching broadcast; the
		// receiver is not unregistered here.
		return got;
	}

	static <T extends Service> T start(Class<T> c, Intent intent) {
		// Runs create, then onStartCommand with flags 0 and startId 1, and returns the instance so
		// a test can call it again.
		return Robolectric.buildService(c, intent).create().startCommand(0, 1).get();
	}

	/** The next service started (anywhere in the app) of this class. */
	static Intent started(Class<?> c) {
		Intent i;
		// Each call to getNextStartedService removes the intent it returns, so intents for other
		// classes are discarded. The assertion fails once the record runs out with no match.
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull(c.getSimpleName() + " not started", i);
		} while (!c.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	static long starts(Class<?> c) {
		// Unlike started, this counts without consuming anything, because getAllStartedServices
		// reads the full history. A count taken before an action and compared afterwards therefore
		// shows whether that action started the class.
		return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.filter(i -> c.getName().equals(i.getComponent().getClassName())).count();
	}

	static Set<String> gmids(List<GMsg> l) {
		// A set ignores the order and duplicates of the page query when comparing ids.
		Set<String> s = new HashSet<String>();
		for (GMsg m : l) {
			s.add(m.getGmid());
		}
		return s;
	}

	/** GroupMsgReceiveService: new messages pulled, stored, sync mark moved, MSG_<gno> sent. */
	@Test
	public void groupMessagesStoredAndBroadcast() throws Exception {
		final State.Group g = signInOwner();
		// Clearing the stored messages and the sync mark for this group makes the first pull fetch
		// everything the server holds for it.
		MsgDao.delAllMsgByGno(g.gno);
		AppDao.delTimeStamp("/app/groupMsg/v2/gl_" + g.gno);
		final List<Intent> got = listen(true, A + "MSG_" + g.gno);
		Intent in = new Intent().putExtra("gno", g.gno);
		// This baseline lets the later wait detect a new GroupReceiveService start rather than one
		// left from earlier tests.
		long rs = starts(GroupReceiveService.class);
		start(GroupMsgReceiveService.class, in);
		waitFor(() -> got.size() == 1);
		// the service starts GroupReceiveService after its broadcast, on its own thread
		waitFor(() -> starts(GroupReceiveService.class) > rs);
		Set<String> want = new HashSet<String>();
		// The expected mark is the highest ults among the server's messages. For example, ults 5,
		// 9 and 7 give "9".
		long last = 0;
		for (State.Msg m : server.state().msgsOf(g.gno)) {
			want.add(m.gmid);
			last = Math.max(last, m.ults);
		}
		assertEquals(want, gmids(MsgDao.getLastestMsgByPage(g.gno, 0, false)));
		assertEquals(String.valueOf(last), AppDao.getTimeStamp("/app/groupMsg/v2/gl_" + g.gno));
		// started() can pop this intent safely, because the wait above proved that a new start
		// exists.
		assertEquals(g.gno, started(GroupReceiveService.class).getStringExtra("gno"));

		// the next pull asks only for what changed after the mark
		State.Msg m = server.state().post(g.gno, server.state().user(g.oid), "80", "{\"text\":\"hi\"}");
		MsgDao.delAllMsgByGno(g.gno);
		// putExtra changes the same intent, so gno stays and justLoading is added.
		start(GroupMsgReceiveService.class, in.putExtra("justLoading", true));
		// The same list already holds the first broadcast, hence the wait for size 2.
		waitFor(() -> got.size() == 2);
		assertEquals(new HashSet<String>(Arrays.asList(m.gmid)), gmids(MsgDao.getLastestMsgByPage(g.gno, 0, false)));
		assertEquals(String.valueOf(m.ults), AppDao.getTimeStamp("/app/groupMsg/v2/gl_" + g.gno));
	}

	/** PushLimitService on leaving the app sets STOP_PULL; the next resume clears it and re-pulls. */
	@Test
	public void leavingSetsStopPullAndResumeRepulls() throws Exception {
		signInOwner();
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		settle(500);
		// This empty loop drains every service requested during startup, so started() below sees
		// only the starts made after leaving.
		while (shadowOf(c.get()).getNextStartedService() != null) {
		}
		c.userLeaving();
		// Robolectric records a service start without running it, so the test runs the recorded
		// PushLimitService intent itself.
		start(PushLimitService.class, started(PushLimitService.class));
		waitFor(() -> "Y".equals(MyApp.getInstance().getCacheString("STOP_PULL")));

		// This is a full return to the foreground. On resume, the flag must be back to "N" and a
		// pull of F_8888_<openId> must be requested with justLoading set.
		c.pause().stop().restart().start().resume();
		assertEquals("N", MyApp.getInstance().getCacheString("STOP_PULL"));
		Intent pull = started(GroupMsgReceiveService.class);
		assertEquals("F_8888_" + LoginDao.getOpenId(), pull.getStringExtra("gno"));
		assertTrue(pull.getBooleanExtra("justLoading", false));
	}

	/** AudioMsgPlayerService answers a play request with the UI start and finish of that clip. */
	@Test
	public void audioPlayReportsStartAndFinish() throws Exception {
		final List<Intent> got = listen(true, A + "ACTION_SHARE_AUDIO_UI_START", A + "ACTION_SHARE_AUDIO_UI_FINISH",
				A + "ACTION_GROUP_AUDIO_UI_START", A + "ACTION_GROUP_AUDIO_UI_FINISH");
		String a = server.baseUrl() + "/file/a.amr", b = server.baseUrl() + "/file/b.amr";
		// ShadowMediaPlayer needs media info for each data source. Each clip here lasts 1000 ms
		// after a 10 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), new ShadowMediaPlayer.MediaInfo(1000, 10));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b), new ShadowMediaPlayer.MediaInfo(1000, 10));
		// An empty intent is enough, because play requests arrive later as local broadcasts.
		start(AudioMsgPlayerService.class, new Intent());
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());

		lbm.sendBroadcast(new Intent(A + "ACTION_SHARE_AUDIO_PLAY").putExtra("amrUri", a).putExtra("gmid", "m1"));
		// Idling for 2 s outlasts the 1000 ms clip, so both the start and the finish of m1 are
		// sent.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(A + "ACTION_SHARE_AUDIO_UI_START|m1," + A + "ACTION_SHARE_AUDIO_UI_FINISH|m1", text(got));

		// the group chat's request; asking again for the playing clip stops it
		got.clear();
		lbm.sendBroadcast(new Intent(A + "ACTION_GROUP_AUDIO_PLAY").putExtra("amrUri", b).putExtra("gmid", "m2"));
		// At 500 ms the clip is still playing. The identical request that follows must stop it, so
		// exactly one start and one finish are expected.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		lbm.sendBroadcast(new Intent(A + "ACTION_GROUP_AUDIO_PLAY").putExtra("amrUri", b).putExtra("gmid", "m2"));
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(A + "ACTION_GROUP_AUDIO_UI_START|m2," + A + "ACTION_GROUP_AUDIO_UI_FINISH|m2", text(got));
	}

	static String text(List<Intent> l) {
		// Joins each intent as action|gmid, separated by commas. For example, two intents give
		// "X|m1,Y|m1", so the order of arrival is checked too.
		StringBuilder b = new StringBuilder();
		for (Intent i : l) {
			b.append(b.length() > 0 ? "," : "").append(i.getAction()).append('|').append(i.getStringExtra("gmid"));
		}
		return b.toString();
	}

	/** GroupDownVideoService: the file is written, progress and the caller's finish are sent. */
	@Test
	public void videoDownloadedWithProgressAndFinish() throws Exception {
		State.Upload u = new State.Upload();
		u.id = "FV1";
		// 200000 bytes from a Random seeded with 1 form upload FV1, which the server serves under
		// /file/FV1/.
		u.bytes = new byte[200000];
		new java.util.Random(1).nextBytes(u.bytes);
		server.state().uploads.put(u.id, u);
		String url = server.baseUrl() + "/file/FV1/clip.mp4";
		// Progress is listened for as global broadcasts and the finish as local ones, hence two
		// listeners on different channels.
		final List<Intent> downing = listen(false, A + "ACTION_GROUP_VIDEO_DOWNING");
		final List<Intent> done = listen(true, A + "ACTION_GROUP_VIDEO_DOWN_FINISH", A + "ACTION_TRIP_VIDEO_DOWN_FINISH");
		GroupDownVideoService s = start(GroupDownVideoService.class, new Intent());
		GMsg msg = new GMsg();
		msg.setGmid("V1");
		msg.setMsg("{\"video\":\"" + url + "\"}");
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		// The type SMALL_VIDEO must come back unchanged in the finish intent.
		lbm.sendBroadcast(new Intent(A + "ACTION_GROUP_VIDEO_DOWN").putExtra("type", "SMALL_VIDEO").putExtra("msg", msg));
		waitFor(() -> done.size() == 1);
		Intent fin = done.get(0);
		assertEquals(A + "ACTION_GROUP_VIDEO_DOWN_FINISH", fin.getAction());
		assertEquals("SMALL_VIDEO", fin.getStringExtra("type"));
		assertEquals("V1", ((GMsg) fin.getSerializableExtra("msg")).getGmid());
		// The written file must match the upload byte for byte.
		assertArrayEquals(u.bytes, Files.readAllBytes(new File(fin.getStringExtra("filePath")).toPath()));
		assertEquals("Y", AppConfigDao.getData("DOWN_VIDEO_PROGRESS" + "V1"));
		// Progress may still be arriving after the finish. The wait holds until more than one
		// progress broadcast is seen and the last one carries rank 100.
		waitFor(() -> downing.size() > 1
				&& ((GMsg) downing.get(downing.size() - 1).getSerializableExtra("msg")).getRank() == 100);
		assertEquals("V1", ((GMsg) downing.get(0).getSerializableExtra("msg")).getGmid());

		// started by the trip-share feed (type 10): its finish action
		s.onStartCommand(new Intent().putExtra("type", "10"), 0, 2);
		msg.setMsg("{\"video\":\"" + url + "\"}");
		lbm.sendBroadcast(new Intent(A + "ACTION_GROUP_VIDEO_DOWN").putExtra("type", "TYPE_SHARE_VIDEO").putExtra("msg", msg));
		waitFor(() -> done.size() == 2);
		assertEquals(A + "ACTION_TRIP_VIDEO_DOWN_FINISH", done.get(1).getAction());
	}

	/** LocatedFromAmapService stores the location and tells whether it lies in China. */
	@Test
	public void locationSavedAndReported() throws Exception {
		final List<Intent> got = listen(true, A + "ACTION_LOCATED_CHINA", A + "ACTION_NO_PERMISSION");
		Context app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted, so the service reports a location rather than
		// ACTION_NO_PERMISSION.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The expected cn values, Y then N, mark the first point as inside China and the second as
		// outside.
		double[][] places = { { 30.66, 104.06 }, { 48.85, 2.35 } };
		for (int i = 0; i < places.length; i++) {
			Location loc = new Location(LocationManager.GPS_PROVIDER);
			loc.setLatitude(places[i][0]);
			loc.setLongitude(places[i][1]);
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
			start(LocatedFromAmapService.class, new Intent());
			// A final copy for the lambda. Each pass waits for exactly one more broadcast than the
			// pass before.
			final int n = i + 1;
			waitFor(() -> got.size() == n);
			assertEquals(A + "ACTION_LOCATED_CHINA", got.get(i).getAction());
			String cn = i == 0 ? "Y" : "N";
			assertEquals(cn, got.get(i).getStringExtra("cn"));
			// The stored latest location must match the point and carry the same cn flag as the
			// broadcast.
			LocationData d = LocationDataDao.getLatestLocation();
			assertNotNull(d);
			assertEquals(places[i][0], d.getLat(), 1e-9);
			assertEquals(places[i][1], d.getLng(), 1e-9);
			assertEquals(cn, d.getBeCn());
		}
	}
}
