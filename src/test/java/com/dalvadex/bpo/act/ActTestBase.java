package com.dalvadex.bpo.act;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dalvadex.bpo.AppTestBase;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.LocationDataDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.AppConfig;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.service.LocatedFromAmapService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the shell tests: sign-in, settings, started screens and services. */
public abstract class ActTestBase extends AppTestBase {

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores the session of a server token, as a sign-in leaves it (the sign-in screen is a stand-in). */
	/** The push stand-in's stopped state, which outlives a test. */
	private static java.lang.reflect.Field pushStopped() throws Exception {
		java.lang.reflect.Field stopped = cn.jpush.android.api.JPushInterface.class.getDeclaredField("pushStopped");
		stopped.setAccessible(true);
		return stopped;
	}

	protected static void resetPush() throws Exception {
		pushStopped().set(null, false);
	}

	protected static boolean isPushStopped() throws Exception {
		return pushStopped().getBoolean(null);
	}

	protected static State.User signIn(String token) {
		State.Token t = server.state().tokens.get(token);
		LoginDao.saveLoginInfo(LoginResponse.toObject("{\"error\":\"0\",\"access_token\":\"" + t.token
				+ "\",\"token_type\":\"" + t.type + "\",\"open_id\":\"" + t.oid + "\",\"push_id\":\"p" + t.oid + "\"}"));
		return server.state().user(t.oid);
	}

	protected static void set(String key, String val) {
		AppConfig c = new AppConfig();
		c.setConfKey(key);
		c.setConfVal(val);
		AppConfigDao.save(c);
	}

	protected static MainAct main(Intent i) throws Exception {
		MainAct m = Robolectric.buildActivity(MainAct.class, i).setup().get();
		settle(300);
		return m;
	}

	/** The last started service of that class, or null. */
	protected static Intent service(Class<? extends Service> cls) {
		Intent found = null;
		for (Intent i : shadowOf(app()).getAllStartedServices()) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	/** Runs a service the app started, as the system would. */
	protected static void run(Class<? extends Service> cls) {
		Robolectric.buildService(cls, service(cls)).create().startCommand(0, 1);
	}

	/** Next screen the activity opened (null when none); its class must be cls. */
	protected static Intent opened(Activity a, Class<? extends Activity> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i != null && !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("opened " + i.getComponent().getClassName());
		}
		return i;
	}

	/** The device fixes a location in Chengdu; the location service stores it. */
	protected static void locate() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(30.66);
		l.setLongitude(104.06);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Robolectric.buildService(LocatedFromAmapService.class, new Intent(app(), LocatedFromAmapService.class))
				.create().startCommand(0, 1);
		waitFor(() -> LocationDataDao.getLatestLocation() != null);
	}

	protected static void copy(String text) {
		((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
