package com.dalvadex.bpo.act.chat.shareforward;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * Picks a contact to forward a message to. Plain form: shows what would be forwarded; picking is
 * not written.
 */
public class MyContactSelectAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_my_contact_select);
		((TextView) findViewById(R.id.scr_tv_body)).setText("msg: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("msg"))
				+ "\ntid: " + getIntent().getStringExtra("tid")
				+ "\noid: " + getIntent().getStringExtra("oid")
				+ "\nTYPE_SHARE: " + getIntent().getStringExtra(MyChatAct.TYPE_SHARE)
				+ "\nbcType: " + getIntent().getStringExtra("bcType")
				+ "\nfGno: " + getIntent().getStringExtra("fGno"));
	}
}
