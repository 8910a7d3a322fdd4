package com.dalvadex.bpo.act.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.MainAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.login.LoginUser;

/**
 * 我的, tab 2 of the main screen (signed-in users): shows the user's nick name and the sign-out
 * button. Signing out wipes the local data (MyApp.loginOut), tells MainAct it is a sign-out (so
 * it forgets the saved tab) and opens MainAct afresh on tab 0, which asks for an anonymous token
 * again.
 */
public class MineFmt extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scr_plain, container, false);
		((TextView) view.findViewById(R.id.scr_tv_title)).setText(R.string.scr_mine);
		LoginUser user = UserProfileDao.getLoginUserInfo();
		((TextView) view.findViewById(R.id.scr_tv_body)).setText(user != null ? user.getNm() : "");
		Button logout = (Button) view.findViewById(R.id.scr_btn_first);
		logout.setText(R.string.scr_mine_logout);
		logout.setVisibility(View.VISIBLE);
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApp.loginOut();
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						new Intent("com.ourbull.obtrip.action.ACTION_DELETE_INDEX"));
				Intent intent = new Intent(getActivity(), MainAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		return view;
	}
}
