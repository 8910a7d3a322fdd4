package com.dalvadex.bpo.act.add.friend;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * 添加好友: opened from the tabs' add menu. Plain form: finding and adding friends is not written.
 */
public class AddFriendsAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_add_friends);
	}
}
