package com.dalvadex.bpo.act.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * A plain web page: loads the page passed as url under the title passed as title (or a default
 * one when it is empty).
 */
@SuppressLint("SetJavaScriptEnabled")
public class CommonWebAct extends BaseAct {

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
