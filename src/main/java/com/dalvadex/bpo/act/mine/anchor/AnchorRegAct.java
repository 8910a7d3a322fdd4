package com.dalvadex.bpo.act.mine.anchor;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * Anchor registration. Plain form: shows the anchor data it is given; registering is not written.
 */
public class AnchorRegAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_anchor_reg);
		((TextView) findViewById(R.id.scr_tv_body)).setText("anthor: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("anthor")));
	}
}
