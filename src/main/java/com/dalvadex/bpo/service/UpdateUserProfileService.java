package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.utils.StringUtils;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用户资料更新服务: downloads the profile of the user the session "token" belongs to and stores
 * it as the current user (UserProfileDao).
 */
public class UpdateUserProfileService extends IntentService {

	public UpdateUserProfileService() {
		super("UpdateUserProfileService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String token = intent.getStringExtra("token");
		if (StringUtils.isEmpty(token)) {
			return;
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/base/profile/v2/gProfile");
		params.addBodyParameter("access_token", token);
		try {
			String reply = x.http().postSync(params, String.class);
			if ("0".equals(new JSONObject(reply).optString("error"))) {
				UserProfileDao.saveLoginUserInfo(DataGson.getInstance().fromJson(reply, LoginUser.class));
			}
		} catch (Throwable e) {
			// The stored profile stays as it is
		}
	}
}
