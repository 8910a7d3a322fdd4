package com.dalvadex.bpo.act.chat;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dalvadex.bpo.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.dalvadex.bpo.AppTestBase;
import com.dalvadex.bpo.db.AppDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.service.GroupReceiveService;
import com.dalvadex.bpo.service.UpdateUserProfileService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;

import stubserver.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen as the app reaches it: a stored session (what sign-in leaves; the sign-in
 * stand-in signs nobody in, so the tests store it), the profile and the groups synced by the
 * app's own services, then GroupChatAct started with the extras its callers pass.
 */
abstract class ChatTestBase extends AppTestBase {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores the session of the token's user and lets the app sync its profile and groups; returns the oid. */
	static String signIn(String token) throws Exception {
		String oid = server.state().tokens.get(token).oid;
		LoginDao.saveLoginInfo(LoginResponse.toObject("{\"access_token\":\"" + token
				+ "\",\"token_type\":\"bearer\",\"open_id\":\"" + oid + "\"}"));
		Robolectric.buildService(UpdateUserProfileService.class,
				new Intent(app(), UpdateUserProfileService.class).putExtra("token", token)).create().startCommand(0, 1);
		Robolectric.buildService(GroupReceiveService.class, new Intent()).create().startCommand(0, 1);
		String mine = null;
		for (State.Group g : server.state().groups.values()) {
			if (g.members.contains(oid)) mine = g.gno;
		}
		final String gno = mine;
		waitFor(() -> UserProfileDao.getLoginUserInfo() != null && GpDao.isExistGp(gno));
		settle(300);
		return oid;
	}

	/** Lets the app's background receive service pull the group's messages, as on a push. */
	static void synced(final String gno) throws Exception {
		Robolectric.buildService(GroupMsgReceiveService.class, new Intent().putExtra("gno", gno)).create().startCommand(0, 1);
		waitFor(() -> !"0".equals(AppDao.getTimeStamp("/app/groupMsg/v2/gl_" + gno)));
	}

	/** Opens the chat of gno with the extras (name, value pairs) and waits for its first load. */
	static ActivityController<GroupChatAct> start(String gno, Serializable... extras) throws Exception {
		Intent i = new Intent(app(), GroupChatAct.class).putExtra("gno", gno);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra((String) extras[k], extras[k + 1]);
		}
		return start(i);
	}

	static ActivityController<GroupChatAct> start(Intent i) throws Exception {
		ActivityController<GroupChatAct> c = Robolectric.buildActivity(GroupChatAct.class, i).setup();
		final GroupChatAct a = c.get();
		final boolean any = !server.state().msgsOf(i.getStringExtra("gno")).isEmpty();
		waitFor(() -> a.isFinishing() || a.msgs == null || !any || a.msgs.size() > 0);
		settle(1500);
		return c;
	}

	static GroupChatAct open(String gno, Serializable... extras) throws Exception {
		return start(gno, extras).get();
	}

	/** Lets the screen's clock run on by ms, so delayed work comes due. */
	static void later(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle(300);
	}

	/** Pulls the list down at its top and lets go, as a finger does. */
	static void pullDown(GroupChatAct a) throws Exception {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.lv_group);
		p.getRefreshableView().setSelection(0);
		settle(100);
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 300, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 600, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 600, 0));
		settle(300);
	}

	/** The first row of this message type. */
	static GMsg row(GroupChatAct a, String tp) {
		for (GMsg m : a.msgs) {
			if (tp.equals(m.getTp())) return m;
		}
		return null;
	}

	static void back(GroupChatAct a) throws Exception {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(300);
	}

	static void click(GroupChatAct a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle(300);
	}

	static void click(AlertDialog d, int id) throws Exception {
		d.findViewById(id).performClick();
		settle(300);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The next screen started, waiting for it if it is yet to come. */
	static Intent nextStarted() throws Exception {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
