/*
 * Checks that AdWebActivity loads the URL from its url extra. It also checks that the right
 * title-bar button starts ShareForPullAct with that URL, pType TYPE_CUT_PRICE and the page title
 * shown on screen.
 */
package com.dalvadex.bpo.act.tripshare;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvadex.bpo.AppTestBase;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.shareforward.ShareForPullAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page: opened with "url" (as the chat and the feed's grid advert do), shared to ShareForPullAct. */
public class AdWebActivityTest extends AppTestBase {

	@Test
	public void loadsUrlAndSharesIt() {
		// The URL is the cont field of the stub server's first main advert.
		String url = server.state().mainAds.get(0).get("cont").getAsString();
		AdWebActivity a = Robolectric.buildActivity(AdWebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdWebActivity.class).putExtra("url", url)).setup().get();
		WebView wv = a.findViewById(R.id.wv);
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		// Robolectric's WebView does not run client callbacks by itself, so the page-finished
		// callback is fired by hand before sharing.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		a.findViewById(R.id.iv_right).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareForPullAct.class.getName(), i.getComponent().getClassName());
		assertEquals(url, i.getStringExtra("url"));
		assertEquals("TYPE_CUT_PRICE", i.getStringExtra("pType"));
		assertEquals(((TextView) a.findViewById(R.id.tv_title)).getText().toString(), i.getStringExtra("web_title"));
	}
}
