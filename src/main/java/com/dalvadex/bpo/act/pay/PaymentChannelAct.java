package com.dalvadex.bpo.act.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * BILLING STAND-IN. The payment screen the chat opens with an order's Payment (payData) and, for
 * a group fee, the group (gno). No payment channel is part of this build, so it only shows the
 * order and answers unpaid: the result is RESULT_CANCELED, nothing is marked paid and nothing
 * tells the chat a payment was made.
 */
public class PaymentChannelAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_pay);
		((TextView) findViewById(R.id.scr_tv_body)).setText(getString(R.string.scr_pay_unpaid)
				+ "\n\ngno: " + getIntent().getStringExtra("gno")
				+ "\npayData: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("payData")));
		Button close = (Button) findViewById(R.id.scr_btn_first);
		close.setText(R.string.scr_close);
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
