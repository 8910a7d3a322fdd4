package com.dalvadex.bpo.act.chat.tripshare;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * The place of a trip share. Plain form: shows the share and its group; the map is not written.
 */
public class TripShareLocationDetailAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_trip_share_location);
		((TextView) findViewById(R.id.scr_tv_body)).setText("ts: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("ts"))
				+ "\nname: " + getIntent().getStringExtra("name")
				+ "\ngpType: " + getIntent().getStringExtra("gpType"));
	}
}
