package com.dalvadex.bpo.act.chat.shareforward;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * Shares a message to the user's own line page. Plain form: shows the message; sharing is not
 * written.
 */
public class MyProAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_my_pro);
		((TextView) findViewById(R.id.scr_tv_body)).setText("msg: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("msg")));
	}
}
