package com.dalvadex.bpo.act.chat.goods;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * The goods page of a room (or of a keyword in a text message). Plain form: shows the room,
 * keyword and goods it is given.
 */
public class XcbGoodsChatAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_xcb_goods_chat);
		((TextView) findViewById(R.id.scr_tv_body)).setText("gno: " + getIntent().getStringExtra("gno")
				+ "\noid: " + getIntent().getStringExtra("oid")
				+ "\ntitle: " + getIntent().getStringExtra("title")
				+ "\nlRoom: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("lRoom"))
				+ "\nLatLng: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("LatLng"))
				+ "\nprodCata: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("prodCata"))
				+ "\nmapCata: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("mapCata"))
				+ "\nprod: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("prod")));
	}
}
