package com.dalvadex.bpo.act.report;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * 举报: reports a message. Plain form: shows the message; reporting is not written.
 */
public class ReportWebAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_report);
		((TextView) findViewById(R.id.scr_tv_body)).setText("msg: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("msg")));
	}
}
