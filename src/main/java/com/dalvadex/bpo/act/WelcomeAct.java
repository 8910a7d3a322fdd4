package com.dalvadex.bpo.act;

import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页, the launcher: opens the main screen and closes. (BaseFragmentAct leaves the clipboard
 * alone while this screen is in front.)
 */
public class WelcomeAct extends BaseFragmentAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainAct.class));
		finish();
	}
}
