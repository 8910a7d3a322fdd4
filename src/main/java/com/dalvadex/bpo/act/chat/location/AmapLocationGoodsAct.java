package com.dalvadex.bpo.act.chat.location;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * The map of a room's goods. Plain form: shows the goods and catalogues it is given; the map is
 * not written.
 */
public class AmapLocationGoodsAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_amap_location_goods);
		((TextView) findViewById(R.id.scr_tv_body)).setText("prod: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("prod"))
				+ "\nprodCata: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("prodCata"))
				+ "\nmapCata: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("mapCata")));
	}
}
