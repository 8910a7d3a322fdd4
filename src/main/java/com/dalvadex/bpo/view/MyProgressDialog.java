package com.dalvadex.bpo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalvadex.bpo.R;

/**
 * The app's loading dialog: a spinner with an optional line of text on a dark rounded panel.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_dialog_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView tv = (TextView) findViewById(R.id.view_tv_progress_text);
		// An empty text leaves only the spinner.
		if (TextUtils.isEmpty(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
		}
	}
}
