package com.dalvadex.bpo.act.publish.tripshare;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * Publishes a recorded video as a trip share. Plain form: shows the video, its thumbnail path and
 * group; publishing is not written.
 */
public class PublishTripVideoShareAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_publish_trip_video);
		((TextView) findViewById(R.id.scr_tv_body)).setText("video: " + getIntent().getStringExtra("video")
				+ "\nimg: " + getIntent().getStringExtra("img")
				+ "\ngp: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("gp"))
				+ "\nbcType: " + getIntent().getStringExtra("bcType"));
	}
}
