/*
 * Shows the shared plain layout with the public-account title and the oid extra as its body; a
 * missing oid prints as "null", since string concatenation writes a null reference that way.
 */
package com.dalvadex.bpo.act.contacts.publics;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;

/**
 * A public account's profile. Plain form: shows the account id.
 */
public class PublicInfoAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_public_info);
		((TextView) findViewById(R.id.scr_tv_body)).setText("oid: " + getIntent().getStringExtra("oid"));
	}
}
