package com.dalvadex.bpo.act.tripshare.theme;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * The trip shares of a #topic# in a chat. Plain form: shows the chat and the topic.
 */
public class TripShareThemeAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_trip_share_theme);
		((TextView) findViewById(R.id.scr_tv_body)).setText("gno: " + getIntent().getStringExtra("gno")
				+ "\ntitle: " + getIntent().getStringExtra("title"));
	}
}
