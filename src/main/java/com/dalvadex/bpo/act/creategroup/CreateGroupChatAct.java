package com.dalvadex.bpo.act.creategroup;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * 发起群聊: creates a group chat. Plain form: creating is not written.
 */
public class CreateGroupChatAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_create_group_chat);
	}
}
