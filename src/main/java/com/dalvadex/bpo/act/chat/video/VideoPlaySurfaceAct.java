package com.dalvadex.bpo.act.chat.video;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * The video player. Plain form: shows the video's address, type and message; playing is not
 * written.
 */
public class VideoPlaySurfaceAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_video_play);
		((TextView) findViewById(R.id.scr_tv_body)).setText("url: " + getIntent().getStringExtra("url")
				+ "\ntype: " + getIntent().getStringExtra("type")
				+ "\nmsg: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("msg")));
	}
}
