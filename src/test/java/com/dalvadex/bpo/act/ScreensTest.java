/*
 * Robolectric tests of the main screen's tabs, the update prompt and the sign-out from the "Mine"
 * tab, run against the inherited stub server. Each test builds real activities with Robolectric
 * and clicks views by id. It then waits with waitFor for background work and with settle for
 * queued UI work, and asserts on the shown fragment, stored DAO data, started intents or files in
 * the cache. In the tab test the order matters: the "Mine" tab is first tapped with only an
 * anonymous session, and only after a stored sign-in does the same tap reach MineFmt.
 */
package com.dalvadex.bpo.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.liveroom.LiveRoomListFmt;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.mine.MineFmt;
import com.dalvadex.bpo.act.tripshare.TripShareFmt;
import com.dalvadex.bpo.act.xcb.XcbFmt;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.LoginDao;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's three tabs open, and screens with a job of their own do it. The
 * live-room tab's search screen (PurchasePlaceAct): LiveRoomTabTest.searchByAreaOrWordWithNoResultCardAndClear.
 */
public class ScreensTest extends ActTestBase {

	@Test
	public void mainTabsOpenAndMineNeedsSignIn() throws Exception {
		MainAct m = main(new Intent());
		// Opening the main screen with no stored session creates one; the check further on shows
		// it has token type "anony".
		waitFor(() -> LoginDao.getToken() != null);
		assertTrue(MainActTest.shown(m) instanceof TripShareFmt);
		m.findViewById(R.id.ll_xcb).performClick();
		settle(100);
		assertTrue(MainActTest.shown(m) instanceof XcbFmt);
		assertTrue(MainActTest.shown(m) instanceof LiveRoomListFmt);
		m.findViewById(R.id.ll_mine).performClick();
		// Tapping "Mine" while anonymous starts LoginSpeAct. Building that screen from the intent
		// the main screen started shows it finishes itself, and the main screen stays on the xcb
		// tab.
		Activity login = Robolectric.buildActivity(LoginSpeAct.class, opened(m, LoginSpeAct.class)).setup().get();
		assertTrue(login.isFinishing());
		assertEquals("anony", LoginDao.getLoginInfo().getToken_type());
		assertTrue(MainActTest.shown(m) instanceof XcbFmt);

		// A stored sign-in followed by a fresh main screen is what lets the same "Mine" tap show
		// MineFmt instead of the login screen.
		signIn("tk-lina");
		m = main(new Intent());
		m.findViewById(R.id.ll_mine).performClick();
		settle(100);
		assertTrue(MainActTest.shown(m) instanceof MineFmt);
		m.findViewById(R.id.ll_tripshare).performClick();
		settle(100);
		assertTrue(MainActTest.shown(m) instanceof TripShareFmt);
	}

	/**
	 * The update prompt downloads the package the server serves (progress in KB); one not signed like the app is dropped,
	 * one signed like it is kept in the app's own cache and handed to the installer through the app's provider.
	 */
	@Test
	public void updatePromptDownloadsTheUpdate() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The archive is 3 * 1024 + 100 = 3172 bytes. Progress is counted in KB, and the dialog's
		// max and progress both read 3, so the spare 100 bytes do not count as a fourth KB.
		server.state().apk.bytes = new byte[3 * 1024 + 100];
		Intent i = new Intent(app(), updateNoticeAct.class).putExtra("ver", "1.1.0").putExtra("desc", "new");
		Activity a = Robolectric.buildActivity(updateNoticeAct.class, i).setup().get();
		assertTrue(((TextView) a.findViewById(R.id.scr_tv_title)).getText().toString().endsWith(" 1.1.0"));
		assertEquals("new", ((TextView) a.findViewById(R.id.scr_tv_body)).getText().toString());
		a.findViewById(R.id.scr_btn_first).performClick();
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog closing marks the end of the download; settle then lets the screen handle the
		// result.
		waitFor(() -> !pd.isShowing());
		settle(100);
		assertEquals(3, pd.getMax());
		assertEquals(3, pd.getProgress());
		File apk = new File(app().getCacheDir(), "obtrip1.1.0.apk");
		// Before any signatures are set up, the downloaded file is not kept and no installer
		// screen is started.
		assertFalse(apk.exists());
		assertNull(shadowOf(a).getNextStartedActivity());
		Signature sig = new Signature("0102");
		// Gives the installed app and the archive at the cache path the same signature, so the
		// second download passes the signature comparison and is kept.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] {sig};
		PackageInfo archive = new PackageInfo();
		archive.signatures = new Signature[] {sig};
		shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		a.findViewById(R.id.scr_btn_first).performClick();
		ProgressDialog signed = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !signed.isShowing());
		settle(100);
		Intent install = shadowOf(a).getNextStartedActivity();
		// The installer gets a content URI under the app's file provider authority, with the path
		// segment "update", instead of a plain file path. The flag check below grants it read
		// access to that URI.
		assertEquals("content://com.dalvadex.bpo.fileprovider/update/obtrip1.1.0.apk", install.getData().toString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The kept file has the full served length, not the rounded KB count shown in the dialog.
		assertEquals(3 * 1024 + 100, apk.length());
		a.findViewById(R.id.scr_btn_second).performClick();
		// The second button closes the prompt.
		assertTrue(a.isFinishing());
	}

	/** "Mine" signs out: the session, settings and data are wiped, and the main screen starts afresh. */
	@Test
	public void mineSignOutWipesAndRestarts() throws Exception {
		signIn("tk-lina");
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		// Waiting for LIVE_TITLE to be stored ensures config data exists, so its absence after
		// sign-out proves the wipe removed it.
		waitFor(() -> AppConfigDao.getData("LIVE_TITLE") != null);
		c.get().findViewById(R.id.ll_mine).performClick();
		settle(100);
		MineFmt mine = (MineFmt) MainActTest.shown(c.get());
		// Push state is reset first, so the later isPushStopped check reflects only the sign-out
		// click.
		resetPush();
		mine.getView().findViewById(R.id.scr_btn_first).performClick();
		settle(100);
		assertNull(LoginDao.getLoginInfo());
		assertNull(AppConfigDao.getData("LIVE_TITLE"));
		assertTrue(isPushStopped());
		Intent again = opened(c.get(), MainAct.class);
		// Masks out the CLEAR_TASK bit: the restart intent drops the old task instead of stacking
		// a second main screen on it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		c.pause().stop().destroy();
		// MAIN_INDEX is checked only after the old screen is destroyed, so destroying it must not
		// have written the tab index back.
		assertNull(AppConfigDao.getData("MAIN_INDEX"));
		// Launching with the restart intent starts afresh: a new anonymous session replaces the
		// wiped one.
		main(again);
		waitFor(() -> LoginDao.getToken() != null);
		assertEquals("anony", LoginDao.getLoginInfo().getToken_type());
	}
}
