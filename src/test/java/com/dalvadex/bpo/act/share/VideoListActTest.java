/*
 * Tests the local video picker, VideoListAct, on real one-second clips made by an external ffmpeg
 * process. Each test writes its clips under a fresh temporary directory and passes the files in
 * the video_list extra. It then waits until the grid adapter lists them, with thumbnails written
 * as .jpg under Const.VCR_SAVE_PATH. Taps go through the adapter's own cell views, so a test can
 * inspect the views it tapped. Outcomes are read from the next started activity, a local broadcast
 * or the file system.
 */
package com.dalvadex.bpo.act.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.video.VideoListAct;
import com.dalvadex.bpo.act.publish.tripshare.PublishTripVideoShareAct;
import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.model.group.XcbGp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local video picker: thumbnails, preview, delete, compress through Debian's ffmpeg, and the hand-over. */
public class VideoListActTest extends ShareBase {

	/** A one-second real video made by ffmpeg at dir/name; Robolectric's retriever is given a frame of it. */
	private static File video(File dir, String name) throws Exception {
		// Parent folders are made here; the external process is given only the file path.
		dir.mkdirs();
		File f = new File(dir, name);
		// Generates a 160x120 test pattern at 5 frames per second from the lavfi source; -y
		// overwrites any earlier file, and stderr is merged into stdout.
		Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=5",
				f.getPath()).redirectErrorStream(true).start();
		// Drains the merged output to end of stream so the process cannot stall on a full pipe,
		// then requires exit code 0.
		while (p.getInputStream().read() >= 0) {
		}
		assertEquals(0, p.waitFor());
		// Robolectric's retriever returns no frame unless one is registered, so a 16x12 bitmap is
		// stored for this path at time 1500 to let the picker build a thumbnail.
		ShadowMediaMetadataRetriever.addFrame(f.getAbsolutePath(), 1500L, Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
		return f;
	}

	private static File camera() throws Exception {
		// A new temp directory on each call keeps clips of one test out of another; the
		// DCIM/Camera folder itself is not created here.
		return new File(Files.createTempDirectory("vl").toFile(), "DCIM/Camera");
	}

	private static VideoListAct open(Intent in, File... files) throws Exception {
		// The files go in an ArrayList so the list can be put into the Intent as a Serializable
		// extra.
		VideoListAct a = open(VideoListAct.class, in.putExtra("video_list", new ArrayList<>(Arrays.asList(files))));
		// Loading is not immediate, so it waits for the first grid item and then lets remaining
		// work settle.
		waitFor(() -> grid(a).getAdapter().getCount() > 0);
		settle(300);
		return a;
	}

	private static GridView grid(VideoListAct a) {
		return a.findViewById(R.id.gv_list);
	}

	/** Taps cell i as the grid draws it; returns the cell. */
	private static View tap(VideoListAct a, int i) {
		// getView with a null convertView inflates a new cell bound to item i; the click is then
		// sent through the grid with that cell, position i and id i.
		View cell = grid(a).getAdapter().getView(i, null, grid(a));
		grid(a).performItemClick(cell, i, i);
		return cell;
	}

	@Test
	public void cameraVideoIsPreviewedCompressedAndHandedToPublish() throws Exception {
		signInAndSync("u1001");
		XcbGp gp = GpDao.getXcbGp("G2001");
		VideoListAct a = open(new Intent().putExtra("gp", gp).putExtra("bcType", "BC"), video(camera(), "VID_1.mp4"));
		// The thumbnail takes the clip's name with .jpg, in the save folder, and must not be
		// empty.
		assertTrue(new File(Const.VCR_SAVE_PATH, "VID_1.jpg").length() > 0);
		// The first tap selects the cell and shows its play and send overlays; the second tap
		// opens a dialog whose tv_normal choice starts compression.
		View cell = tap(a, 0);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.view_sfv_video_play).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.view_tv_video_send).getVisibility());
		tap(a, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_normal).performClick();
		waitFor(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PublishTripVideoShareAct.class.getName(), next.getComponent().getClassName());
		// The compressed copy gets the Compress_n_ prefix; the video extra holds just its name,
		// while img holds the thumbnail's absolute path.
		assertEquals("Compress_n_VID_1.mp4", next.getStringExtra("video"));
		assertTrue(new File(Const.VCR_SAVE_PATH, "Compress_n_VID_1.mp4").length() > 0);
		assertEquals(new File(Const.VCR_SAVE_PATH, "VID_1.jpg").getAbsolutePath(), next.getStringExtra("img"));
		assertEquals("G2001", ((XcbGp) next.getSerializableExtra("gp")).getGno());
		assertEquals("BC", next.getStringExtra("bcType"));
	}

	@Test
	public void ownVideoGoesBackByBroadcastUncompressed() throws Exception {
		signIn("u1001");
		final List<String> got = new ArrayList<>();
		// A clip named after the signed-in oid sits outside DCIM/Camera; with bc set to justBc it
		// goes back by local broadcast and no screen is started.
		VideoListAct a = open(new Intent().putExtra("bc", "justBc"), video(camera().getParentFile(), "u1001_trip.mp4"));
		LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(i.getStringExtra("video") + " " + i.getStringExtra("img"));
			}
		}, new IntentFilter("com.ourbull.obtrip.action.ACTION_MSG_VIDEO_RECORD_END"));
		// Two taps send at once with no compression dialog; the picker finishes immediately and
		// the broadcast comes later.
		tap(a, 0);
		tap(a, 0);
		assertTrue(a.isFinishing());
		waitFor(() -> got.size() == 1);
		assertEquals("u1001_trip.mp4 " + new File(Const.VCR_SAVE_PATH, "u1001_trip.jpg").getAbsolutePath(), got.get(0));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesTheVideoOfTheTappedCell() throws Exception {
		File dir = camera();
		// A file with the Compress_n_ prefix beside the camera folder, holding one byte, so it is
		// no playable clip.
		File old = new File(dir.getParentFile(), "Compress_n_VID_0.mp4");
		dir.mkdirs();
		Files.write(old.toPath(), new byte[] {1});
		File vid = video(dir, "VID_2.mp4");
		VideoListAct a = open(new Intent(), old, vid);
		a.findViewById(R.id.tv_edit).performClick();
		// After one delete the grid is empty while the one-byte file stays, so cell 0 was VID_2;
		// its path is also handed to the media scanner.
		grid(a).getAdapter().getView(0, null, grid(a)).findViewById(R.id.view_iv_video_del).performClick();
		assertFalse(vid.exists());
		assertTrue(old.exists());
		assertEquals(0, grid(a).getAdapter().getCount());
		assertEquals(Collections.singleton(vid.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
	}
}
