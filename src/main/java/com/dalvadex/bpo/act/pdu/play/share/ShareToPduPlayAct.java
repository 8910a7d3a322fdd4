/*
 * Fills the shared plain layout with a title and the intent's name, rc and tid extras, one per
 * line. An extra that is missing prints as "null".
 */
package com.dalvadex.bpo.act.pdu.play.share;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * Shares a travel line to its play page. Plain form: shows the line.
 */
public class ShareToPduPlayAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_share_to_pdu_play);
		((TextView) findViewById(R.id.scr_tv_body)).setText("name: " + getIntent().getStringExtra("name")
				+ "\nrc: " + getIntent().getStringExtra("rc")
				+ "\ntid: " + getIntent().getStringExtra("tid"));
	}
}
