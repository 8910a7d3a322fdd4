/*
 * Checks voice playback, video download and the local broadcasts the feed reacts to, using the
 * main screen the base class opens. post puts one post on top of the server's feed. runService
 * takes the service start the screen recorded and runs it, because Robolectric only records the
 * start, and the clicks below depend on the running service. Media is stubbed: ShadowMediaPlayer
 * is given a 1000 ms clip, and the server is given an upload of 50000 bytes.
 */
package com.dalvadex.bpo.act.tripshare;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.video.VideoPlaySurfaceAct;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.AudioMsgPlayerService;
import com.dalvadex.bpo.service.GroupDownVideoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice clips and videos of feed posts, and the broadcasts other screens send the feed. */
public class TripShareMediaTest extends TripShareTestBase {

	/** Puts a post on top of the server's feed. */
	static void post(String msg) {
		// Works like addFeed in the base class but with a body the caller chooses. nextRank makes
		// it the newest post in the feed.
		State.Msg m = st().post("G2001", st().user("u1001"), "10", msg);
		m.feed = true;
		m.rank = st().nextRank();
	}

	/** Runs the service the feed started (Robolectric records a start but runs nothing). */
	void runService(Class<? extends Service> c) {
		Intent i;
		do {
			// Takes recorded starts in order until one is for the wanted class; starts of other
			// services before it are used up.
			i = shadowOf(main).getNextStartedService();
		} while (!i.getComponent().getClassName().equals(c.getName()));
		// create and startCommand run onCreate and onStartCommand with the intent the screen sent.
		Robolectric.buildService(c, i).create().startCommand(0, 1);
	}

	@Test
	public void voiceClipPlaysAndFinishes() throws Exception {
		String vc = "https://img.example.com/a.amr";
		// A known 1000 ms duration lets playback finish when the looper is moved on by 1100 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(vc), new ShadowMediaPlayer.MediaInfo(1000, 0));
		post("{\"con\":\"v\",\"vc\":\"" + vc + "\",\"sec\":\"1\"}");
		signIn("u1002");
		open();
		runService(AudioMsgPlayerService.class);
		GMsg g = rows().get(0);
		row(0).findViewById(R.id.view_ll_ts_audio).performClick();
		// isPlay is 1 while the clip plays. It goes back to 0 once the shadow player passes the
		// clip's end.
		waitFor(() -> g.getIsPlay() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor(() -> g.getIsPlay() == 0);
	}

	@Test
	public void videoDownloadsWithProgressThenPlays() throws Exception {
		State.Upload u = new State.Upload();
		// The server serves these 50000 bytes at /file/V1/, so the downloaded file's length can be
		// checked exactly.
		u.bytes = new byte[50000];
		st().uploads.put("V1", u);
		post("{\"con\":\"v\",\"video\":\"" + server.baseUrl() + "/file/V1/clip.mp4\"}");
		signIn("u1002");
		open();
		runService(GroupDownVideoService.class);
		row(0).findViewById(R.id.view_iv_ts_play).performClick();
		// The player screen starts only after the download finishes, so the test waits for it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent i = started();
		assertEquals(VideoPlaySurfaceAct.class.getName(), i.getComponent().getClassName());
		// The url extra is a local file path, and its size must match the upload.
		assertEquals(50000, new File(i.getStringExtra("url")).length());
		assertEquals("TYPE_SHARE_VIDEO", i.getStringExtra("type"));
		// the row carries the download percent in rank, as the chat's rows do
		assertEquals(100, rows().get(0).getRank());
		// that percent comes by a global broadcast, which the feed takes from this app alone
		int feedReceivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWNING")) {
				// The flags recorded at registration must include RECEIVER_NOT_EXPORTED.
				assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
				feedReceivers++;
			}
		}
		// Exactly one receiver must be registered for the download-progress action.
		assertEquals(1, feedReceivers);
	}

	@Test
	public void deleteAndPullNewDataBroadcasts() throws Exception {
		signIn("u1002");
		open();
		GMsg g = rows().get(0);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		// The delete broadcast carries the GMsg itself. The feed must drop the row and the local
		// database row.
		lbm.sendBroadcast(new Intent("com.ourbull.obtrip.action.ACTION_MINE_TRIPSHARE_DELETE").putExtra("GMsg", g));
		settle(100);
		assertFalse(TripShareFeedTest.gmids(rows()).contains(g.getGmid()));
		// One feed row stays in the local database, so the feed opened with two posts.
		assertEquals(1, MsgDao.getMsgShareLiveCount(Integer.MAX_VALUE));
		post("{\"con\":\"new\"}");
		lbm.sendBroadcast(new Intent("com.dalvadex.bpo.action.ACTION_TRIP_SHARE_PULL_NEW_DATA"));
		waitFor(() -> rows().get(0).getGmid().equals(TripShareFeedTest.serverFeed().get(0)));
		// After the pull-new-data broadcast, the new post plus the one left give two rows.
		assertTrue(rows().size() == 2);
	}
}
