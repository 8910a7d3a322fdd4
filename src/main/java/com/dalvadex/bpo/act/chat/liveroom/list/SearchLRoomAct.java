/*
 * Sets the shared plain layout and puts the live-room search title in it; no intent extras are
 * read.
 */
package com.dalvadex.bpo.act.chat.liveroom.list;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * Searches live rooms. Plain form: searching is not written.
 */
public class SearchLRoomAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the title lookup below, or findViewById returns null.
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_search_lroom);
	}
}
