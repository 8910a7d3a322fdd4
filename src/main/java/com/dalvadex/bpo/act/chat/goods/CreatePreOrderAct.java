package com.dalvadex.bpo.act.chat.goods;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * 提交订单: the pre-order form for a product. Plain form: shows the product and who suggested it; the
 * order itself is not written.
 */
public class CreatePreOrderAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_create_pre_order);
		((TextView) findViewById(R.id.scr_tv_body)).setText("prod: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("prod"))
				+ "\ngno: " + getIntent().getStringExtra("gno")
				+ "\nsuggestOid: " + getIntent().getStringExtra("suggestOid"));
	}
}
