package com.dalvadex.bpo.act.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * Order details and other pages of the user's own: loads the page passed as url under the title
 * passed as title.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyWebAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_web);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.scr_tv_title)).setText(TextUtils.isEmpty(title) ? getString(R.string.scr_web) : title);
		WebView wv = (WebView) findViewById(R.id.scr_wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// links open inside this page
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(getIntent().getStringExtra("url"));
	}
}
