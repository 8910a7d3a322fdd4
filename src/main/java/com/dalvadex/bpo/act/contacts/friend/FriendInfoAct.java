package com.dalvadex.bpo.act.contacts.friend;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.contacts.MyFriend;

/**
 * A friend's profile. Callers pass either the friend (myFriend) or only the friend's id (oid).
 * Plain form: shows the one it got.
 */
public class FriendInfoAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_friend_info);
		MyFriend myFriend = (MyFriend) getIntent().getSerializableExtra("myFriend");
		((TextView) findViewById(R.id.scr_tv_body)).setText(myFriend != null
				? "myFriend: " + DataGson.getInstance().toJson(myFriend)
				: "oid: " + getIntent().getStringExtra("oid"));
	}
}
