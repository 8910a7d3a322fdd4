package com.dalvadex.bpo.act.chat.rows;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.bpo.AppTestBase;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GpChatAdapter;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.AppDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.service.GroupReceiveService;
import com.dalvadex.bpo.service.UpdateUserProfileService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rows of the chat list as the program draws them: the user signs in (session and profile), the
 * groups are synced (GroupReceiveService), a push pulls the chat's messages
 * (GroupMsgReceiveService), the chat is opened with its gno and its GpChatAdapter draws each row.
 */
abstract class RowsBase extends AppTestBase {

	/** Message bodies as the server sends them, by name. */
	static final String TEXT = "{\"text\":\"去#春熙路#逛逛\"}", VIDEO = "{\"pic\":\"https://img.example.com/v/1.jpg\","
			+ "\"video\":\"https://img.example.com/v/1.mp4\",\"size\":\"2.5\",\"tm\":\"75\"}",
			SHARE = "{\"con\":\"新都桥的清晨\",\"imgs\":[\"https://img.example.com/a.jpg\",\"https://img.example.com/b.jpg\"],"
					+ "\"sta\":\"甘孜\",\"lng\":\"101.9\",\"lat\":\"30.0\",\"vc\":\"https://img.example.com/a.amr\",\"sec\":\"6\","
					+ "\"oid\":\"u1003\",\"oname\":\"王芳\",\"olts\":1714000000000}",
			GOODS = "{\"prodId\":\"P5001\",\"con\":\"大理手工扎染围巾\",\"imgs\":[\"https://img.example.com/prod/scarf.jpg\"],"
					+ "\"vc\":\"https://img.example.com/g.amr\",\"sec\":\"5\",\"prodUnit\":\"条\",\"suggestPrice\":128.0}",
			LIVE = "{\"gno\":\"L3001\",\"oid\":\"u1001\",\"nm\":\"川西自驾直播间\",\"usrNm\":\"张伟\",\"area\":\"成都\","
					+ "\"igs\":[\"https://img.example.com/room/cx1.jpg\"],\"fansCnt\":56,\"rewardCnt\":12,\"red\":66.5,\"isService\":\"N\"}";

	GroupChatAct act;
	ListView list;
	GpChatAdapter adapter;

	/** Stores the session of user oid (its token from the server) and its profile, as a sign-in does. */
	static void signIn(String oid) throws Exception {
		for (State.Token t : server.state().tokens.values()) {
			if (oid.equals(t.oid) && t.expiresAt == 0) {
				LoginDao.saveLoginInfo(LoginResponse.toObject("{\"access_token\":\"" + t.token
						+ "\",\"token_type\":\"" + t.type + "\",\"open_id\":\"" + oid + "\"}"));
				run(UpdateUserProfileService.class, new Intent().putExtra("token", t.token));
				waitFor(() -> UserProfileDao.getLoginUserInfo() != null);
				return;
			}
		}
	}

	static void run(Class<? extends android.app.IntentService> service, Intent intent) {
		Robolectric.buildService(service, intent).create().get().onStartCommand(intent, 0, 1);
	}

	/**
	 * Signs in oid, syncs its groups, pulls the messages of gno as a push does and opens the
	 * chat with the gno its callers pass.
	 */
	void open(String oid, final String gno) throws Exception {
		signIn(oid);
		enter(gno);
	}

	/** A new anonymous user, signed in (its session stored) and a member of room gno. */
	static String anonymous(String gno) throws Throwable {
		LoginResponse anon = LoginResponse.toObject(x.http().postSync(new RequestParams(RuntimeEnvironment.getApplication()
				.getString(R.string.http_service_url) + "/passport/anony/token"), String.class));
		LoginDao.saveLoginInfo(anon);
		server.state().group(gno).members.add(anon.getOpen_id());
		return anon.getOpen_id();
	}

	/** Syncs the signed-in user's groups, pulls the messages of gno and opens the chat. */
	void enter(final String gno) throws Exception {
		run(GroupReceiveService.class, new Intent());
		waitFor(() -> GpDao.getXcbGp(gno) != null);
		run(GroupMsgReceiveService.class, new Intent().putExtra("gno", gno).putExtra("justLoading", true));
		List<State.Msg> all = server.state().msgsOf(gno);
		final String mark = String.valueOf(all.get(all.size() - 1).ults);
		waitFor(() -> mark.equals(AppDao.getTimeStamp("/app/groupMsg/v2/gl_" + gno)));
		show(new Intent().putExtra("gno", gno));
	}

	/** Opens the chat with these extras and waits for its rows. */
	void show(Intent extras) throws Exception {
		final String gno = extras.getStringExtra("gno");
		// the one-time panel guide (ChatBarTest) was seen before: here a tap alone opens screens
		MyApp.getInstance().saveCache(GroupChatAct.POPUP_TAG, GroupChatAct.POPUP_TAG);
		act = Robolectric.buildActivity(GroupChatAct.class, extras).setup().get();
		list = ((PullToRefreshListView) act.findViewById(R.id.lv_group)).getRefreshableView();
		ListAdapter a = list.getAdapter();
		adapter = (GpChatAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
		waitFor(() -> adapter.getCount() >= Math.min(20, MsgDao.getGMsgCnt(gno, 0)));
		shadowOf(act).clearNextStartedActivities();
	}

	/** Posts a message as the server stores one sent by oid. */
	static State.Msg post(String gno, String oid, String tp, String msg) {
		return server.state().post(gno, server.state().user(oid), tp, msg);
	}

	/** The row the adapter draws for this message. */
	View row(State.Msg m) {
		return row(m, null);
	}

	/** The row the adapter draws for this message into convertView, a row the list reuses. */
	View row(State.Msg m, View convertView) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (m.gmid.equals(((GMsg) adapter.getItem(i)).getGmid())) {
				return adapter.getView(i, convertView, list);
			}
		}
		throw new AssertionError("no row " + m.tp + " " + m.msg);
	}

	/** The sample data's first message of type tp in gno. */
	static State.Msg sample(String gno, String tp) {
		for (State.Msg m : server.state().msgsOf(gno)) {
			if (tp.equals(m.tp)) {
				return m;
			}
		}
		throw new AssertionError("no sample " + tp);
	}

	static View tap(View row, int id) {
		View v = row.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The screen the tap started, checked to be the one of this class name. */
	Intent next(String cls) throws Exception {
		settle(100);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(cls, i.getComponent().getClassName().replaceAll(".*\\.", ""));
		return i;
	}

	/** Collects the local broadcasts of this action. */
	List<Intent> listen(String action) {
		final List<Intent> got = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}
}
