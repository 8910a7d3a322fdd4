package com.dalvadex.bpo;

import android.net.Uri;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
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
	 * Each test is a new run of the app, but Robolectric keeps the statics and the threads of the
	 * last one: the background work this run started (HTTP requests, image loads, service and
	 * worker threads) is let finish and its windows are closed, so nothing of it lands in the next
	 * run (what it posted to the main looper is dropped with the looper's reset after the test);
	 * then the singletons that hold on to this run are dropped.
	 */
	@After
	public void endThisRun() throws Exception {
		int quiet = 0;
		long end = System.currentTimeMillis() + 30000;
		while (quiet < 5 && System.currentTimeMillis() < end) {
			quiet = busyThread() == null ? quiet + 1 : 0;
			Thread.sleep(20);
		}
		if (quiet < 5) {
			System.err.println("endThisRun: still busy: " + busyThread());
		}
		DialogUtils.cleanProgress();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
		ImageLoader.getInstance().destroy();
		for (String[] f : new String[][] { { "com.dalvadex.bpo.app.cache.MyCache", "instance" },
				{ "com.dalvadex.bpo.utils.HttpUtil", "instance" },
				{ "com.dalvadex.bpo.service.UpdateAdOnceService", "updated" } }) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, field.getType() == boolean.class ? false : null);
		}
		// the local broadcast manager is a static of the app: forget this run's receivers
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** A thread (other than this one) running the app's or its libraries' work, or null when all rest. */
	private static String busyThread() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().matches("(com\\.dalvadex|org\\.xutils|com\\.nostra13|ffmpegstub|com\\.alibaba)\\..*")) {
					return t.getKey().getName() + " at " + e;
				}
			}
		}
		return null;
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
	 * Runs the main looper once the app's worker has done what is queued on it: the chat and the
	 * feed change their lists' rows there and tell the list on the main looper afterwards, so the
	 * list is laid out only between such batches, never in the middle of one.
	 */
	protected static void idle() throws Exception {
		HttpUtil.getInstance().getExecutorService().submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (where HTTP replies arrive) until done holds, for at most 30 s (a loaded machine is slow). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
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
			idle();
			Thread.sleep(20);
		}
		idle();
	}
}
