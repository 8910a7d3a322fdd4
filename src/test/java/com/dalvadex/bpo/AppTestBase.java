package com.dalvadex.bpo;

import android.net.Uri;
import android.os.Looper;

import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app under Robolectric, talking to stubs/server on the port that
 * R.string.http_service_url names. The server is started afresh from the sample data for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;

	/**
	 * Each test is a new run of the app, but Robolectric keeps the statics of the last one: the
	 * singletons that hold on to a run are dropped after it.
	 */
	@After
	public void forgetThisRun() throws Exception {
		for (String[] f : new String[][] { { "com.dalvadex.bpo.app.cache.MyCache", "instance" },
				{ "com.dalvadex.bpo.utils.HttpUtil", "instance" },
				{ "com.dalvadex.bpo.service.UpdateAdOnceService", "updated" } }) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, field.getType() == boolean.class ? false : null);
		}
	}

	@Before
	public void startServer() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = StubServer.start(null, Uri.parse(RuntimeEnvironment.getApplication()
				.getString(R.string.http_service_url)).getPort());
	}

	/**
	 * Forgets the local broadcast receivers of this test's screens: the manager is a static of the
	 * app, and Robolectric keeps statics from test to test.
	 */
	@After
	public void forgetLocalReceivers() throws Exception {
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper (where HTTP replies arrive) until done holds, for at most 30 s (a loaded machine is slow). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given time, letting replies and posted work arrive. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
