package com.dalvadex.bpo.act.reward;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * The rewards of a chat (gno) or of one reward message (mid). Plain form: shows which.
 */
public class RewardDetailAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_reward_detail);
		((TextView) findViewById(R.id.scr_tv_body)).setText("gno: " + getIntent().getStringExtra("gno")
				+ "\nmid: " + getIntent().getStringExtra("mid"));
	}
}
