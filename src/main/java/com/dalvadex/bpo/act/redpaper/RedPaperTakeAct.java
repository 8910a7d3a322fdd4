package com.dalvadex.bpo.act.redpaper;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * 领红包: opens a red packet of a group chat. Plain form: shows the packet; taking it is not
 * written.
 */
public class RedPaperTakeAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_red_paper_take);
		((TextView) findViewById(R.id.scr_tv_body)).setText("mid: " + getIntent().getStringExtra("mid")
				+ "\nsts: " + getIntent().getStringExtra("sts")
				+ "\nsign: " + getIntent().getStringExtra("sign"));
	}
}
