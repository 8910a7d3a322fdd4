package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.group.MsgBtnStateResp;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 消息按钮状态服务: fetches the main screen's button state and adverts, keeps the reply in the
 * cache (MsgBtnState_TAG, read when the main screen opens) and hands the adverts to a main screen
 * already open with the local ACTION_UPDATE_MAIN_AD (extra adverts).
 */
public class MsgBtnStateService extends IntentService {

	public MsgBtnStateService() {
		super("MsgBtnStateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/advert/v2/msgBtnState");
		params.addBodyParameter("access_token", LoginDao.getToken());
		String reply;
		try {
			reply = x.http().postSync(params, String.class);
			if (!"0".equals(new JSONObject(reply).optString("error"))) {
				return;
			}
		} catch (Throwable e) {
			return;
		}
		MsgBtnStateResp resp = MsgBtnStateResp.fromJson(reply);
		if (resp == null) {
			return;
		}
		MyApp.getInstance().saveCache("MsgBtnState_TAG", reply);
		Intent ad = new Intent("com.ourbull.obtrip.action.ACTION_UPDATE_MAIN_AD");
		ad.putExtra("adverts", resp);
		LocalBroadcastManager.getInstance(this).sendBroadcast(ad);
	}
}
