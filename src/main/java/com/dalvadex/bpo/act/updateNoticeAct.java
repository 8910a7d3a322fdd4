package com.dalvadex.bpo.act;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.app.DownloadAppService;

/**
 * 版本更新提示, the update prompt MainAct opens: shows the new version (ver) and what is new
 * (desc). Confirming downloads and installs it through DownloadAppService, with a progress
 * dialog in KB; later closes the prompt.
 */
public class updateNoticeAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		final String ver = getIntent().getStringExtra("ver");
		((TextView) findViewById(R.id.scr_tv_title)).setText(getString(R.string.scr_update_title) + " " + ver);
		((TextView) findViewById(R.id.scr_tv_body)).setText(getIntent().getStringExtra("desc"));
		Button ok = (Button) findViewById(R.id.scr_btn_first);
		ok.setText(R.string.scr_update_ok);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// DownloadAppService sets the maximum and the progress, and dismisses the dialog when done
				ProgressDialog progressDialog = new ProgressDialog(updateNoticeAct.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage(getString(R.string.scr_update_downloading));
				progressDialog.setCancelable(false);
				progressDialog.show();
				new DownloadAppService(ver, updateNoticeAct.this, progressDialog).execute();
			}
		});
		Button later = (Button) findViewById(R.id.scr_btn_second);
		later.setText(R.string.scr_update_later);
		later.setVisibility(View.VISIBLE);
		later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
