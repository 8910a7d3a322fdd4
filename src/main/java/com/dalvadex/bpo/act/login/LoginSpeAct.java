package com.dalvadex.bpo.act.login;

import android.os.Bundle;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.utils.DialogUtils;

/**
 * SIGN-IN STAND-IN. The sign-in screen the app opens for anonymous users. Signing in is not
 * available in this build, so it says so and closes; it signs nobody in.
 */
public class LoginSpeAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogUtils.showMessage(this, getString(R.string.scr_login_na));
		finish();
	}
}
