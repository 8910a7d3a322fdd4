package com.dalvadex.bpo.act.reward;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * 打赏: sends a reward to a member. Plain form: shows the chat and the member; sending is not
 * written.
 */
public class SendRewardAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_send_reward);
		((TextView) findViewById(R.id.scr_tv_body)).setText("gno: " + getIntent().getStringExtra("gno")
				+ "\ntp: " + getIntent().getStringExtra("tp")
				+ "\ngoid: " + getIntent().getStringExtra("goid")
				+ "\noid: " + getIntent().getStringExtra("oid")
				+ "\nfOid: " + getIntent().getStringExtra("fOid")
				+ "\nfName: " + getIntent().getStringExtra("fName"));
	}
}
