package com.dalvadex.bpo.act.gpsetting;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * Settings of a single chat. Plain form: shows the chat; the settings are not written.
 */
public class GpSingleSettingAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_gp_single_setting);
		((TextView) findViewById(R.id.scr_tv_body)).setText("gp: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("gp")));
	}
}
