package com.dalvadex.bpo.act.chat.guide;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * The one-time guide to the chat's message panel. Plain form: shows the group it was opened for.
 */
public class MsgPanelGuideAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_msg_panel_guide);
		((TextView) findViewById(R.id.scr_tv_body)).setText("gp: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("gp")));
	}
}
