package com.dalvadex.bpo.act.chat;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * A red packet of a single chat. Plain form: shows the packet; its page is not written.
 */
public class RedPacketWebActivity extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_red_packet_detail);
		((TextView) findViewById(R.id.scr_tv_body)).setText("mid: " + getIntent().getStringExtra("mid")
				+ "\nlts: " + getIntent().getStringExtra("lts")
				+ "\nsign: " + getIntent().getStringExtra("sign"));
	}
}
