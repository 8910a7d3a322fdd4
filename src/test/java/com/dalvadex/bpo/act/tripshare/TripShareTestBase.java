package com.dalvadex.bpo.act.tripshare;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvadex.bpo.AppTestBase;
import com.dalvadex.bpo.act.MainAct;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.google.gson.Gson;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import static org.robolectric.Shadows.shadowOf;

/** Opens the main screen, whose tab 0 is the trip-share feed, against stubs/server. */
public abstract class TripShareTestBase extends AppTestBase {

	ActivityController<MainAct> ctl;
	MainAct main;
	TripShareFmt fmt;

	/** Closes the screen: its fragment unregisters from the (process-wide) LocalBroadcastManager. */
	@After
	public void close() {
		if (ctl != null) {
			ctl.pause().stop().destroy();
			ctl = null;
		}
	}

	static State st() {
		return server.state();
	}

	/** Signs in as a user of the server's data (its token and profile), as a sign-in would store them. */
	static void signIn(String oid) {
		for (State.Token t : st().tokens.values()) {
			if (t.oid.equals(oid) && t.expiresAt == 0) {
				LoginDao.saveLoginInfo(LoginResponse.toObject("{error:'0',access_token:'" + t.token + "',token_type:'"
						+ t.type + "',open_id:'" + oid + "'}"));
			}
		}
		UserProfileDao.saveLoginUserInfo(LoginUser.fromJson(new Gson().toJson(st().user(oid))));
	}

	/** Adds n posts by u1001 on top of the server's feed. */
	static void addFeed(int n) {
		for (int i = 0; i < n; i++) {
			State.Msg m = st().post("G2001", st().user("u1001"), "10", "{\"con\":\"post " + i + "\"}");
			m.rank = st().nextRank();
			m.feed = true;
		}
	}

	/** Starts the main screen; its feed tab has shown rows (or the wait times out). */
	void open() throws Exception {
		start();
		waitFor(() -> rows().size() > 0);
		settle(300);
	}

	/** Starts the main screen (tab 0, the feed). */
	void start() {
		ctl = Robolectric.buildActivity(MainAct.class).setup();
		main = ctl.get();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TripShareFmt) {
				fmt = (TripShareFmt) f;
			}
		}
	}

	ListView list() {
		return fmt.nslv_comment.getRefreshableView();
	}

	/** The feed's rows, as its adapter holds them. */
	List<GMsg> rows() {
		ListAdapter a = list().getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<GMsg> l = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			l.add((GMsg) a.getItem(i));
		}
		return l;
	}

	/** The row view the list shows for rows().get(i). */
	View row(int i) throws Exception {
		list().setSelection(i);
		settle(100);
		return list().getChildAt(i + list().getHeaderViewsCount() - list().getFirstVisiblePosition());
	}

	/** A pull down from the top of the list and release. */
	void pull() throws Exception {
		list().setSelection(0);
		settle(100);
		long t = SystemClock.uptimeMillis();
		fmt.nslv_comment.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 450; y += 100) {
			fmt.nslv_comment.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		fmt.nslv_comment.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	/** Scrolls to the last row and lets go (the list's scroll listener hears it). */
	void scrollToEnd() throws Exception {
		list().setSelection(list().getCount() - 1);
		settle(100);
		shadowOf(list()).getOnScrollListener().onScrollStateChanged(list(), 0);
	}

	Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}
}
