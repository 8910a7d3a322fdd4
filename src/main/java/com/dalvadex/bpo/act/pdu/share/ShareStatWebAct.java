package com.dalvadex.bpo.act.pdu.share;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * The page of a message's tag: loads the page passed as url.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShareStatWebAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_web);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_web);
		WebView wv = (WebView) findViewById(R.id.scr_wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// links open inside this page
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(getIntent().getStringExtra("url"));
	}
}
