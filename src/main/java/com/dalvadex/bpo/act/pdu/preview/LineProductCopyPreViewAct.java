package com.dalvadex.bpo.act.pdu.preview;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * Preview of a copied travel line. Plain form: shows the line id and type.
 */
public class LineProductCopyPreViewAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_line_product_preview);
		((TextView) findViewById(R.id.scr_tv_body)).setText("tid: " + getIntent().getStringExtra("tid")
				+ "\ntp: " + getIntent().getStringExtra("tp"));
	}
}
