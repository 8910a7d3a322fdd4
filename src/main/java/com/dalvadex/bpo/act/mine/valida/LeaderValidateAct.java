/*
 * Opens the shared plain layout with only its title set, so nothing is read from the intent.
 */
package com.dalvadex.bpo.act.mine.valida;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * Leader verification. Plain form: verifying is not written.
 */
public class LeaderValidateAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_leader_validate);
	}
}
