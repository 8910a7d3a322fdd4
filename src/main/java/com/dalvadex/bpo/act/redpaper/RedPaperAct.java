package com.dalvadex.bpo.act.redpaper;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * 发红包: sends a red packet to a chat. Plain form: shows the chat; sending is not written.
 */
public class RedPaperAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_red_paper);
		((TextView) findViewById(R.id.scr_tv_body)).setText("gno: " + getIntent().getStringExtra("gno")
				+ "\ntp: " + getIntent().getStringExtra("tp")
				+ "\ngp: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("gp")));
	}
}
