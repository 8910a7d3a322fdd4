package com.dalvadex.bpo.act.chat;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * 转给自己: takes over a shared travel line. Plain form: shows the line; taking it over is not
 * written.
 */
public class PduTurnToMeAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_pdu_turn_to_me);
		((TextView) findViewById(R.id.scr_tv_body)).setText("ps: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("ps")));
	}
}
