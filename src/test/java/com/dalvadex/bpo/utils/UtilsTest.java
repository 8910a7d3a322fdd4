/*
 * Checks four things the screens rest on: HttpUtil's reply messages and token renewal, the mapping
 * from message types to GpChatAdapter's row view types, MyApp's expiring cache, and DialogUtils'
 * progress dialogs kept by tag. Replies are captured by a main-looper handler that copies each
 * Message, and by a callback that re-sends on renewal. The tests wait for handler message counts
 * before asserting.
 */
package com.dalvadex.bpo.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvadex.bpo.AppTestBase;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GpChatAdapter;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.ServicesTest;
import com.dalvadex.bpo.view.MyProgressDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules of HttpUtil, MsgType, MyCache and DialogUtils that the screens rest on. */
public class UtilsTest extends AppTestBase {

	/** A handler that keeps what it is handed. */
	static class Got extends Handler {
		final List<Message> msgs = new ArrayList<Message>();

		Got() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message, because the original is recycled after
			// handleMessage returns and its what and obj would be cleared.
			msgs.add(Message.obtain(msg));
		}
	}

	/** Re-sends on renewal, as the screens do; counts renewals and failures. */
	static class Resend implements HttpUtil.HttpCallBack {
		int renewed, failed;

		@Override
		public void onSuccess(RequestParams params, Handler handler, RespData respData) {
			renewed++;
			// Re-sends the same params with this callback, so the reply to the re-send reaches the
			// same handler.
			HttpUtil.getInstance().HttpPost(params, handler, respData, this);
		}

		@Override
		public void onFail(RequestParams params, Handler handler, RespData respData) {
			failed++;
		}

		@Override
		public void getHttp(Callback.Cancelable canceable) {
		}
	}

	static RequestParams post(String path) {
		// The URL is the base from R.string.http_service_url followed by the path.
		return new RequestParams(RuntimeEnvironment.getApplication().getString(R.string.http_service_url) + path);
	}

	/** what 0 with the reply (or the RespData holding it), what 1 with the error (or the RespData). */
	@Test
	public void httpReplyCodes() throws Exception {
		ServicesTest.signInOwner();
		final Got h = new Got();
		RespData rd = new RespData();
		// Each post is waited for before the next, which fixes the order of the four messages:
		// profile without and with RespData, then an unknown path without and with.
		HttpUtil.getInstance().HttpPost(post("/base/profile/v2/gProfile"), h, null);
		waitFor(() -> h.msgs.size() == 1);
		HttpUtil.getInstance().HttpPost(post("/base/profile/v2/gProfile"), h, rd);
		waitFor(() -> h.msgs.size() == 2);
		HttpUtil.getInstance().HttpPost(post("/no/such/path"), h, null);
		waitFor(() -> h.msgs.size() == 3);
		HttpUtil.getInstance().HttpPost(post("/no/such/path"), h, rd);
		waitFor(() -> h.msgs.size() == 4);
		assertEquals(0, h.msgs.get(0).what);
		// With no RespData, obj is the raw JSON string, and its uoid is the signed-in open id.
		assertEquals(LoginDao.getOpenId(), new JSONObject((String) h.msgs.get(0).obj).getString("uoid"));
		assertEquals(0, h.msgs.get(1).what);
		// With RespData, the handler gets that same object, and its result JSON equals the first
		// call's raw reply.
		assertSame(rd, h.msgs.get(1).obj);
		assertEquals(h.msgs.get(0).obj, rd.getResultJson());
		assertEquals(1, h.msgs.get(2).what);
		assertEquals(404, ((HttpException) h.msgs.get(2).obj).getCode());
		assertEquals(1, h.msgs.get(3).what);
		assertSame(rd, h.msgs.get(3).obj);
	}

	static String expiredToken() {
		for (State.Token t : server.state().tokens.values()) {
			// An expiresAt of 0 marks a lasting token, so only tokens with a positive expiresAt in
			// the past count as expired.
			if (t.expiresAt > 0 && t.expiresAt < System.currentTimeMillis()) {
				LoginDao.saveLoginInfo(LoginResponse.toObject("{\"access_token\":\"" + t.token + "\",\"open_id\":\"" + t.oid + "\"}"));
				return t.token;
			}
		}
		throw new AssertionError("no expired token");
	}

	/** A 401 renews the anonymous token, stores it and asks the caller to re-send; else onFail. */
	@Test
	public void expiredTokenRenewedThenResent() throws Exception {
		String old = expiredToken();
		final Got h = new Got();
		final Resend cb = new Resend();
		HttpUtil.getInstance().HttpPost(post("/base/profile/v2/gProfile"), h, null, cb);
		// A single message arrives, carrying the reply to the re-sent request.
		waitFor(() -> h.msgs.size() == 1);
		assertEquals(1, cb.renewed);
		String now = LoginDao.getToken();
		// The new token must exist in the server's table with type anony, and the stored open id
		// must follow it.
		assertNotEquals(old, now);
		State.Token t = server.state().tokens.get(now);
		assertEquals("anony", t.type);
		assertEquals(t.oid, LoginDao.getOpenId());
		assertEquals(0, h.msgs.get(0).what);
		assertEquals(t.oid, new JSONObject((String) h.msgs.get(0).obj).getString("uoid"));

		// without a callBack the token is renewed and the handler gets the error
		expiredToken();
		HttpUtil.getInstance().HttpPost(post("/base/profile/v2/gProfile"), h, null);
		waitFor(() -> h.msgs.size() == 2);
		assertEquals(1, h.msgs.get(1).what);
		assertNotEquals(old, LoginDao.getToken());

		// renewal fails (the token server is down): onFail, and the handler hears nothing
		expiredToken();
		StubServer other = StubServer.start(null, 0);
		// The profile request goes to the second server, while the main server is stopped so
		// renewal cannot reach it.
		server.stop();
		try {
			HttpUtil.getInstance().HttpPost(new RequestParams(other.baseUrl() + "/base/profile/v2/gProfile"), h, null, cb);
			waitFor(() -> cb.failed == 1);
			// The settle gives any late handler message time to arrive. The count staying at 2 and
			// renewed staying at 1 show that a failed renewal neither re-sends nor messages the
			// handler.
			settle(200);
			assertEquals(2, h.msgs.size());
			assertEquals(1, cb.renewed);
		} finally {
			other.stop();
		}
	}

	/** Each message type GpChatAdapter draws gets the view type of its row, shared only with types of the same row. */
	@Test
	public void messageTypesMapToTheirRowViewTypes() throws Exception {
		// The project root is taken as the parent of the stubs directory, resolved from the
		// working directory.
		File root = new File("stubs").getCanonicalFile().getParentFile();
		String src = new String(Files.readAllBytes(new File(root, "src/main/java/com/dalvadex/bpo/act/chat/GpChatAdapter.java").toPath()), "UTF-8");
		src = src.substring(src.indexOf("public View getView"));
		Map<String, String> rowOf = new LinkedHashMap<String, String>();
		// For each tp literal compared with mimg.getTp(), the first "view = X." after it names the
		// row class, and the tp is mapped to X.
		Matcher tp = Pattern.compile("\"(\\d+)\"\\.equals\\(mimg\\.getTp\\(\\)\\)").matcher(src);
		Matcher row = Pattern.compile("view = (\\w+)\\.").matcher(src);
		while (tp.find()) {
			assertTrue(row.find(tp.end()));
			rowOf.put(tp.group(1), row.group(1));
		}
		// A tp not named in the source must fall to UnKonwMsgTypeView, which is checked below to
		// be view type 0.
		rowOf.put("unknown", "UnKonwMsgTypeView");
		assertTrue(rowOf.size() > 20);
		List<GMsg> msgs = new ArrayList<GMsg>();
		for (String t : rowOf.keySet()) {
			GMsg m = new GMsg();
			m.setTp(t);
			msgs.add(m);
		}
		// Only getItemViewType and getViewTypeCount are called, and they read the message list.
		GpChatAdapter adapter = new GpChatAdapter(null, null, msgs, null);
		Map<String, Integer> typeOfRow = new HashMap<String, Integer>();
		Map<Integer, String> rowOfType = new HashMap<Integer, String>();
		int i = 0;
		for (Map.Entry<String, String> e : rowOf.entrySet()) {
			// Position i matches the i-th entry, because both follow the LinkedHashMap's insertion
			// order.
			int vt = adapter.getItemViewType(i++);
			assertTrue(e.getKey(), vt >= 0 && vt < adapter.getViewTypeCount());
			// The two maps enforce a one-to-one link. The first view type seen for a row fixes it,
			// and the assertions below fail on a second type for a row or a second row for a type.
			typeOfRow.putIfAbsent(e.getValue(), vt);
			rowOfType.putIfAbsent(vt, e.getValue());
			assertEquals(e.getKey(), (Integer) vt, typeOfRow.get(e.getValue()));
			assertEquals(e.getKey(), e.getValue(), rowOfType.get(vt));
		}
		assertEquals((Integer) 0, typeOfRow.get("UnKonwMsgTypeView"));
	}

	/** A cached value lives for its time; without a time (or -1 for objects) it stays. */
	@Test
	public void cacheExpires() throws Exception {
		MyApp app = MyApp.getInstance();
		// The entry is gone after 1100 ms, so the time argument is in seconds.
		app.saveCache("t.short", "a", 1);
		app.saveCache("t.long", "b");
		app.saveCache("t.json", new JSONObject("{\"n\":1}"));
		app.saveCacheObject("t.obj", new ArrayList<String>(java.util.Arrays.asList("c")));
		assertEquals("a", app.getCacheString("t.short"));
		Thread.sleep(1100);
		assertNull(app.getCacheString("t.short"));
		assertEquals("b", app.getCacheString("t.long"));
		assertEquals(1, app.getCache("t.json").getInt("n"));
		assertEquals(java.util.Arrays.asList("c"), app.getCacheObject("t.obj"));
		app.removeCache("t.long");
		assertNull(app.getCacheString("t.long"));
	}

	/** One progress dialog per tag: shown once while showing, closed by its tag only. */
	@Test
	public void progressDialogsKeyedByTag() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Asking again with the same tag while its dialog shows returns the same dialog.
		MyProgressDialog a = DialogUtils.showProgress("GroupChatAct", act, "", false);
		assertSame(a, DialogUtils.showProgress("GroupChatAct", act, "", false));
		MyProgressDialog b = DialogUtils.showProgressWithContent("VideoListAct", act, "...", false);
		// This dialog has no tag, and only the untagged disProgress() closes it.
		MyProgressDialog c = DialogUtils.showProgress(act, "");
		assertNotSame(a, b);
		// Closing one tag leaves the dialogs of other tags, and the untagged one, showing.
		DialogUtils.disProgress("GroupChatAct");
		assertFalse(a.isShowing());
		assertTrue(b.isShowing() && c.isShowing());
		DialogUtils.disProgress();
		assertFalse(c.isShowing());
		assertTrue(b.isShowing());
		// Once its dialog is closed, the tag gets a new dialog.
		assertNotSame(a, DialogUtils.showProgress("GroupChatAct", act, "", false));
		// cleanProgress closes every dialog that remains.
		DialogUtils.cleanProgress();
		assertFalse(b.isShowing());
	}
}
