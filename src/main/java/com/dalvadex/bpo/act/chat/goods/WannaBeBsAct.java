package com.dalvadex.bpo.act.chat.goods;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * 申请开店: the application to become a seller (BS). Plain form: the application is not written.
 */
public class WannaBeBsAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_wanna_be_bs);
	}
}
