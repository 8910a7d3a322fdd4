package com.dalvadex.bpo.act.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.bpo.AppTestBase;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupReceiveService;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the share/forward tests: a signed-in sample user, the app's synced chats, taps on sheet buttons and rows. */
abstract class ShareBase extends AppTestBase {

	/** Stores the session of sample user oid (the sign-in stand-in signs nobody in, so the test does). */
	static void signIn(String oid) {
		synchronized (server.state()) {
			for (State.Token t : server.state().tokens.values()) {
				if (t.oid.equals(oid) && t.expiresAt == 0) {
					LoginDao.saveLoginInfo(LoginResponse.toObject("{\"access_token\":\"" + t.token
							+ "\",\"token_type\":\"" + t.type + "\",\"open_id\":\"" + oid + "\"}"));
				}
			}
		}
	}

	/** Signs oid in and runs the app's group sync (GroupReceiveService) until all its chats are stored. */
	static void signInAndSync(final String oid) throws Exception {
		signIn(oid);
		int n = 0;
		for (State.Group g : server.state().groups.values()) {
			n += g.members.contains(oid) ? 1 : 0;
		}
		final int all = n;
		Robolectric.buildService(GroupReceiveService.class, new Intent()).create().startCommand(0, 1);
		waitFor(() -> GpDao.findMyChat().size() == all);
	}

	static <T extends Activity> T open(Class<T> cls, Intent in) {
		return Robolectric.buildActivity(cls, in).setup().get();
	}

	/** Opens the screen that from started last, checking it is cls. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return open(cls, next);
	}

	/** The next service from started that is svc. */
	static Intent service(Activity from, Class<?> svc) {
		Intent i;
		while ((i = shadowOf(from).getNextStartedService()) != null && !svc.getName().equals(i.getComponent().getClassName())) {
		}
		return i;
	}

	/** The message as the app holds it (GMsg JSON, as the server sends it). */
	static GMsg gmsg(Object serverMsg) {
		return GMsg.fromJson(new Gson().toJson(serverMsg));
	}

	static State.Msg msgOf(String gno, String tp) {
		for (State.Msg m : server.state().msgsOf(gno)) {
			if (m.tp.equals(tp)) {
				return m;
			}
		}
		return null;
	}

	static State.Msg last(String gno) {
		List<State.Msg> l = server.state().msgsOf(gno);
		return l.get(l.size() - 1);
	}

	/** The share sheet's button with this label, or null. */
	static View button(Activity sheet, int label) {
		for (int id : new int[] {R.id.ll_nml_btns, R.id.ll_biz_btns}) {
			ViewGroup row = sheet.findViewById(id);
			for (int i = 0; i < row.getChildCount(); i++) {
				View b = row.getChildAt(i);
				if (sheet.getString(label).equals(((TextView) b.findViewById(R.id.tv_ic_text)).getText().toString())) {
					return b;
				}
			}
		}
		return null;
	}

	static String gnos(ListView lv) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			s.append(((XcbGp) lv.getAdapter().getItem(i)).getGno()).append(' ');
		}
		return s.toString().trim();
	}

	/** Taps the chat row of gno as the list draws it. */
	static void tapChat(ListView lv, String gno) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (gno.equals(((XcbGp) lv.getAdapter().getItem(i)).getGno())) {
				lv.getAdapter().getView(i, null, lv).performClick();
				return;
			}
		}
		throw new AssertionError(gno + " not listed");
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String str(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}
}
