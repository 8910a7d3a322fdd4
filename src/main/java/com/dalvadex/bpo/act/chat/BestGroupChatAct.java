/*
 * Displays the plain layout titled for a chat's selected messages and writes the extras it was
 * opened with into the body: gp and adminIds are serialised to JSON, and the other three are read
 * as strings.
 */
package com.dalvadex.bpo.act.chat;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;

/**
 * The chat's selected (best) messages. Plain form: shows the chat and its settings; the list is
 * not written.
 */
public class BestGroupChatAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the title and body views are looked up, or findViewById
		// returns null.
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_best_group_chat);
		((TextView) findViewById(R.id.scr_tv_body)).setText("gp: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("gp"))
				+ "\ngpNm: " + getIntent().getStringExtra("gpNm")
				+ "\nchangeSelected: " + getIntent().getStringExtra("changeSelected")
				+ "\nisShare: " + getIntent().getStringExtra("isShare")
				+ "\nadminIds: " + DataGson.getInstance().toJson(getIntent().getSerializableExtra("adminIds")));
	}
}
