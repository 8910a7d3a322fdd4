package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 安全上下文服务: at app start, renews the saved session's token with the server and keeps the
 * renewed login. Without a saved token it does nothing (it signs no one in).
 */
public class SecurityContextService extends IntentService {

	public SecurityContextService() {
		super("SecurityContextService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String token = LoginDao.getToken();
		if (StringUtils.isEmpty(token)) {
			return;
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/passport/token/refresh");
		params.addBodyParameter("access_token", token);
		try {
			LoginResponse resp = LoginResponse.toObject(x.http().postSync(params, String.class));
			if (resp != null && "0".equals(resp.getError())) {
				LoginDao.saveLoginInfo(resp);
			}
		} catch (Throwable e) {
			// The saved login stays as it is
		}
	}
}
