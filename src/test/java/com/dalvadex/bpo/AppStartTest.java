/*
 * Checks that the application under Robolectric is MyApp and that starting WelcomeAct launches
 * MainAct.
 */
package com.dalvadex.bpo;

import android.content.Intent;

import com.dalvadex.bpo.act.MainAct;
import com.dalvadex.bpo.act.WelcomeAct;
import com.dalvadex.bpo.app.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts: MyApp runs and the launcher opens the main screen. */
public class AppStartTest extends AppTestBase {

	@Test
	public void launcherOpensMainScreen() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
		WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		// setup runs create, start and resume, so the shadow has recorded an activity that the
		// welcome screen launched in any of them.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
	}
}
