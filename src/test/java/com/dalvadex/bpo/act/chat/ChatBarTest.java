/*
 * Robolectric tests of the group chat's bottom bar: hold-to-talk recording, the "+" panel's
 * entries, and the video picker that feeds the video send service. Each test signs in and opens a
 * chat through ChatTestBase, then drives the screen with touches and clicks. Robolectric records
 * service starts without running them, so each test finds the intent the screen started and runs
 * that service itself with Robolectric.buildService. Results are then checked on the stub server's
 * last message in the group and on the screen's msgs list. The Mic shadow is installed only by the
 * test that needs a recorded file.
 */
package com.dalvadex.bpo.act.chat;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.chat.guide.MsgPanelGuideAct;
import com.dalvadex.bpo.act.chat.video.VideoListAct;
import com.dalvadex.bpo.act.qrc.RichScanAct;
import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.service.AudioMsgRecorderService;
import com.dalvadex.bpo.service.GroupMsgSendAudioService;
import com.dalvadex.bpo.service.GroupMsgSendVideoService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat's bottom bar: hold-to-talk voice, the "+" panel and the video it hands to the send service. */
public class ChatBarTest extends ChatTestBase {

	/**
	 * The common prefix of the local broadcasts sent while recording; START, FINISH and CANCEL are
	 * appended to it. The receiver in the sliding test strips it back off to compare just the
	 * suffix.
	 */
	private static final String A = "com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_RECORD_";

	/** Stands in for the microphone: Robolectric's recorder writes no file; this one leaves a clip when stopped. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * After the normal shadow stop, writes three bytes to the path the recorder was given. The
		 * audio send path then finds a non-empty clip to upload.
		 */
		@Implementation
		protected void stop() {
			super.stop();
			try {
				Files.write(Paths.get(getOutputPath()), new byte[] {1, 2, 3});
			} catch (IOException e) {
				// stop() cannot declare IOException, so a write failure is rethrown unchecked and
				// fails the test.
				throw new UncheckedIOException(e);
			}
		}
	}

	/** The starts of that service so far that handed it a message. */
	private static List<Intent> sends(Class<? extends Service> cls) {
		// getAllStartedServices lists every start so far without consuming the queue. Filtering on
		// class name and on a "msg" extra counts only the starts that carry a message to send, not
		// plain starts of the same service.
		return shadowOf(app()).getAllStartedServices().stream()
				.filter(i -> cls.getName().equals(i.getComponent().getClassName()) && i.hasExtra("msg")).collect(Collectors.toList());
	}

	/** A finger on v at (x, 1). */
	private static void touch(View v, int action, float x) throws Exception {
		// Down time and event time are both now, with meta state 0. y stays at 1, so only x varies
		// between calls; a negative x puts the finger left of the view.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 1, 0));
		// Gives the screen time to react before the next touch.
		settle(100);
	}

	/**
	 * Swaps in the Mic shadow for this test only.
	 */
	@Test
	@Config(shadows = Mic.class)
	public void heldVoiceButtonSendsTheClipAndAShortPressIsDropped() throws Exception {
		signIn("tk-lina");
		GroupChatAct a = open("G2001");
		// Finds the recorder service start the chat screen made on opening; the loop keeps the
		// last match.
		Intent rec = null;
		for (Intent i : shadowOf(app()).getAllStartedServices()) {
			if (AudioMsgRecorderService.class.getName().equals(i.getComponent().getClassName())) rec = i;
		}
		// Runs the recorder service with the screen's own intent, so the voice button talks to a
		// live recorder.
		Robolectric.buildService(AudioMsgRecorderService.class, rec).create().startCommand(0, 1);
		View voice = a.findViewById(R.id.scr_btn_voice);
		touch(voice, MotionEvent.ACTION_DOWN, 1);
		// A press released at once sends nothing: no audio send start with a message is recorded.
		touch(voice, MotionEvent.ACTION_UP, 1);
		assertEquals(0, sends(GroupMsgSendAudioService.class).size());
		touch(voice, MotionEvent.ACTION_DOWN, 1);
		// Holding for 1100 ms passes one second, which is why the sent "sec" is asserted to be at
		// least 1.
		settle(1100);
		touch(voice, MotionEvent.ACTION_UP, 1);
		assertEquals(1, sends(GroupMsgSendAudioService.class).size());
		Robolectric.buildService(GroupMsgSendAudioService.class, sends(GroupMsgSendAudioService.class).get(0)).create().startCommand(0, 1);
		// Waits for both sides: the server's last message has type "190", and the screen's last
		// row carries that message's gmid. So the sending row has been replaced by the committed
		// one.
		waitFor(() -> "190".equals(server.state().lastMsg("G2001").tp)
				&& server.state().lastMsg("G2001").gmid.equals(a.msgs.get(a.msgs.size() - 1).getGmid()));
		State.Msg m = server.state().lastMsg("G2001");
		JsonObject body = JsonParser.parseString(m.msg).getAsJsonObject();
		// The clip was uploaded first; the message points at the server's /file/ URL, not a local
		// path.
		assertTrue(body.get("audio").getAsString().startsWith(server.baseUrl() + "/file/"));
		assertTrue(body.get("sec").getAsInt() >= 1);
		// The sender is the signed-in user, u1002.
		assertEquals("u1002", m.oid);
		assertFalse(a.msgs.get(a.msgs.size() - 1).isCommitting());
	}

	@Test
	public void slidingOffCancelsAndLosingFocusFinishes() throws Exception {
		signIn("tk-lina");
		GroupChatAct a = open("G2001");
		final List<String> got = new ArrayList<>();
		IntentFilter f = new IntentFilter(A + "START");
		f.addAction(A + "FINISH");
		f.addAction(A + "CANCEL");
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// Records each broadcast as "<suffix> <gno>", so the list below checks both order
				// and group.
				got.add(i.getAction().substring(A.length()) + " " + i.getStringExtra("gno"));
			}
		}, f);
		View voice = a.findViewById(R.id.scr_btn_voice);
		touch(voice, MotionEvent.ACTION_DOWN, 1);
		// Releasing at x = -50, off the button, cancels the recording instead of sending it.
		touch(voice, MotionEvent.ACTION_UP, -50);
		touch(voice, MotionEvent.ACTION_DOWN, 1);
		// Losing window focus while the button is held ends the recording as FINISH. The second
		// call adds nothing, since the expected list holds exactly one FINISH.
		a.onWindowFocusChanged(false);
		a.onWindowFocusChanged(false);
		settle(100);
		assertEquals(Arrays.asList("START G2001", "CANCEL G2001", "START G2001", "FINISH G2001"), got);
	}

	@Test
	public void pickedVideoIsUploadedAndSent() throws Exception {
		String oid = signIn("tk-lina");
		GroupChatAct a = open("G2001");
		// the app's folder outlives a test: this video is all it holds
		File video = new File(Const.VCR_SAVE_PATH, oid + "_trip.mp4");
		video.getParentFile().mkdirs();
		for (File old : video.getParentFile().listFiles()) old.delete();
		Files.write(video.toPath(), new byte[] {4, 5, 6});
		// Registers a frame at 1500 ms for this file, so the thumbnail step finds a bitmap. Its
		// output is the "<oid>_trip.jpg" picture asserted at the end.
		ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1500L, Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
		click(a, R.id.scr_btn_push);
		click(a, R.id.scr_btn_video);
		Intent pick = nextStarted();
		assertEquals(VideoListAct.class.getName(), pick.getComponent().getClassName());
		// The picker receives exactly one file, which holds only because the folder was emptied
		// above.
		assertEquals(Collections.singletonList(video), pick.getSerializableExtra("video_list"));
		assertEquals("G2001", ((XcbGp) pick.getSerializableExtra("gp")).getGno());
		assertEquals("justBc", pick.getStringExtra("bc"));
		VideoListAct p = Robolectric.buildActivity(VideoListAct.class, pick).setup().get();
		GridView grid = p.findViewById(R.id.gv_list);
		// The grid fills asynchronously; the extra settle lets its cells be laid out before they
		// are clicked.
		waitFor(() -> grid.getAdapter().getCount() > 0);
		settle(300);
		// Clicks the first cell twice; the wait below expects exactly one video send start with a
		// message from these clicks.
		for (int k = 0; k < 2; k++) {
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		}
		waitFor(() -> sends(GroupMsgSendVideoService.class).size() == 1);
		Robolectric.buildService(GroupMsgSendVideoService.class, sends(GroupMsgSendVideoService.class).get(0)).create().startCommand(0, 1);
		waitFor(() -> "230".equals(server.state().lastMsg("G2001").tp)
				&& server.state().lastMsg("G2001").gmid.equals(a.msgs.get(a.msgs.size() - 1).getGmid()));
		JsonObject body = JsonParser.parseString(server.state().lastMsg("G2001").msg).getAsJsonObject();
		assertTrue(body.get("video").getAsString().startsWith(server.baseUrl() + "/file/"));
		// The uploaded video URL keeps the local file name, and the thumbnail takes the same
		// "<oid>_trip" stem with a .jpg ending.
		assertTrue(body.get("video").getAsString().endsWith("/" + video.getName()));
		assertTrue(body.get("pic").getAsString().endsWith("/" + oid + "_trip.jpg"));
		// The sending row on screen has been committed by the service's reply.
		assertFalse(a.msgs.get(a.msgs.size() - 1).isCommitting());
	}

	@Test
	public void panelEntriesOpenTheirScreens() throws Exception {
		signIn("tk-lina");
		// Syncing first gives the chat stored history before it opens.
		synced("G2001");
		GroupChatAct a = open("G2001");
		// The group name must be loaded before "best" is clicked, because that intent carries it
		// as gpNm.
		waitFor(() -> a.gpNm != null);
		click(a, R.id.scr_btn_push);
		// The "+" click shows the panel holding the entries clicked below.
		assertTrue(shown(a.findViewById(R.id.scr_ll_push)));
		click(a, R.id.scr_btn_best);
		Intent best = nextStarted();
		assertEquals(BestGroupChatAct.class.getName(), best.getComponent().getClassName());
		assertEquals("G2001", ((XcbGp) best.getSerializableExtra("gp")).getGno());
		assertEquals(server.state().group("G2001").nm, best.getStringExtra("gpNm"));
		click(a, R.id.scr_btn_goods);
		Intent goods = nextStarted();
		assertEquals(XcbGoodsChatAct.class.getName(), goods.getComponent().getClassName());
		assertEquals("G2001", goods.getStringExtra("gno"));
		assertEquals("u1001", goods.getStringExtra("oid"));
		assertEquals("G2001", ((LRoom) goods.getSerializableExtra("lRoom")).getGno());
		click(a, R.id.scr_btn_scan);
		assertEquals(RichScanAct.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void firstChatOpensThePanelAndItsGuideOnce() throws Exception {
		signIn("tk-lina");
		synced("G2001");
		GroupChatAct a = open("G2001");
		// Advances the main looper by 300 ms, so the delayed opening of the panel and the guide
		// screen come due.
		later(300);
		assertTrue(shown(a.findViewById(R.id.scr_ll_push)));
		Intent guide = nextStarted();
		assertEquals(MsgPanelGuideAct.class.getName(), guide.getComponent().getClassName());
		assertEquals("G2001", ((XcbGp) guide.getSerializableExtra("gp")).getGno());
		// A second opening of the same group leaves the panel closed and starts no guide. The
		// "once" state therefore outlives the first screen instance.
		GroupChatAct again = open("G2001");
		later(300);
		assertFalse(shown(again.findViewById(R.id.scr_ll_push)));
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}
}
