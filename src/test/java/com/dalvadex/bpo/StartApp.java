package com.dalvadex.bpo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvadex.bpo.act.WelcomeAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app under Robolectric against stubs/server with its sample
 * data: MyApp starts, the launcher opens, then the screen it opens, whose visible texts are printed.
 * Not part of `mvn test` (its name has no Test suffix); run it with -Dtest=StartApp.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		settle(3000);
		System.out.println("== " + main.getClass().getSimpleName());
		print(main.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
