/*
 * Shows a web page in a WebView under a title bar. The bar's back button steps through page
 * history and its share button opens ShareForPullAct. onCreate reads the URL and an optional GMsg
 * from the intent, and appends the logged-in user's bno to URLs that contain a fixed marker. init
 * wires the title bar and configures the WebView, and onStart loads the URL only while the WebView
 * has none. MyWebViewClient keeps links inside this WebView, shows a progress dialog while a page
 * loads and copies the page title into the title bar.
 */
package com.dalvadex.bpo.act.tripshare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.utils.DialogUtils;

@SuppressLint("SetJavaScriptEnabled")
public class AdWebActivity extends BaseAct {

	private TextView tv_title;
	private ImageView iv_left;
	private ImageView iv_right;
	private String title;
	private String url;
	private WebView wv;
	private GMsg msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web);
		url = getIntent().getStringExtra("url");
		// The bno is appended as is, with no separator or encoding, so a URL ending in "id=" with
		// bno 42 becomes "...id=42". Nothing is added when no user is logged in.
		if (url != null && url.contains("ubive")) {
			LoginUser loginUser = UserProfileDao.getLoginUserInfo();
			if (loginUser != null) {
				url += new StringBuilder().append(loginUser.getBno()).toString();
			}
		}
		msg = (GMsg) getIntent().getSerializableExtra("msg");
		init();
	}

	public void init() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		// title is not assigned anywhere in this class, so initView receives null here, and the
		// bar text comes from the page titles set by MyWebViewClient.
		super.initView(title, tv_title, iv_left, null, this);
		iv_right.setImageResource(R.drawable.liveroom_share_orange);
		iv_right.setPadding(0, 0, 0, 0);
		wv = (WebView) findViewById(R.id.wv);
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back goes through page history first and closes the activity only when no
				// history is left, the same rule onKeyDown applies to the hardware key.
				if (wv.canGoBack()) {
					wv.goBack();
				} else {
					finish();
				}
			}
		});
		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareForPullAct.class);
				if (msg != null) {
					// The type is overwritten with "100" before sending, which also changes the
					// GMsg this activity holds.
					msg.setTp("100");// 特殊处理
					intent.putExtra("msg", msg);
				} else {
					// Without a message only the URL is shared, including any bno appended in
					// onCreate.
					intent.putExtra("url", url);
				}
				intent.putExtra("pType", "TYPE_CUT_PRICE");
				// The title is passed as the CharSequence currently shown, which is the last page
				// title the client set.
				if (tv_title.getText() != null) {
					intent.putExtra("web_title", tv_title.getText());
				}
				startActivity(intent);
			}
		});
		setWebView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// getUrl stays null only until the first load, so a stop/start cycle does not reload or
		// reset the page.
		if (wv.getUrl() == null) {
			wv.loadUrl(url);
		}
	}
	
	private void setWebView() {
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);// 设置支持Javascript
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The client takes over link loading so pages open in this WebView rather than in an
		// external browser.
		wv.setWebViewClient(new MyWebViewClient());// 重写shouldOverrideUrlLoading方法
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		 settings.setDisplayZoomControls(false);
		 settings.setSupportMultipleWindows(false);
		 settings.setUseWideViewPort(true);
		 settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		 settings.setAllowFileAccess(false);
		 settings.setAllowFileAccessFromFileURLs(false);
		 settings.setAllowUniversalAccessFromFileURLs(false);
		 settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		 settings.setLightTouchEnabled(true);
		 settings.setDefaultTextEncodingName("UTF-8");
		 settings.setRenderPriority(WebSettings.RenderPriority.HIGH);  
		 // Images are blocked at first and let through by the chrome client once progress passes
		 // 80, so page text can render before images download.
		 settings.setBlockNetworkImage(true);
		 // 进度条的增长
		 wv.setWebChromeClient(new WebChromeClient(){  
             @Override
             public void onProgressChanged(WebView view, int progress) {  
                 // Progress runs from 0 to 100 and is scaled to the window's 0 to 10000 progress
                 // range, so 50 becomes 5000.
                 AdWebActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress*100);  
                 if (progress > 80) {
						view.getSettings().setBlockNetworkImage(false);
					}
             }  
         });  	
	}
	
	// Web视图
		private class MyWebViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link navigation inside this
				// WebView.
				wv.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				// The progress dialog opened here is closed in onPageFinished or onReceivedError.
				DialogUtils.showProgress(mContext, "");
				// At page start the WebView may still report the previous page's title, so
				// onPageFinished sets the title again.
				tv_title.setText(view.getTitle());
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				DialogUtils.disProgress();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				tv_title.setText(view.getTitle());
				DialogUtils.disProgress();
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Logs each resource request and leaves loading to the default behaviour.
				Log.i("WEB", "shouldInterceptRequest=" + url);
				return super.shouldInterceptRequest(view, url);
			}
		}
		
		// 点击返回上一页面而不是退出浏览器
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key goes to the previous page when there is one and consumes the event.
			// Otherwise the activity finishes, and the event still reaches the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
				wv.goBack();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}

}
