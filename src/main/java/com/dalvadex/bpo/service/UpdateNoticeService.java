package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 提醒更新服务: fetches what the "mine" tab's badge shows: the goods orders waiting to be paid or
 * received (AppConfig GOODS_ORDER_UNHANDLER, {"payNum","recNum"}) and the recommended friends
 * (AppConfig RECOMMEND_FRIENDS, removed when there are none), then tells the main screen with the
 * local ACTION_GOODS_ORDER_UNHANDLER.
 */
public class UpdateNoticeService extends IntentService {

	public UpdateNoticeService() {
		super("UpdateNoticeService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/notice/v2/gNotice");
		params.addBodyParameter("access_token", LoginDao.getToken());
		try {
			JSONObject reply = new JSONObject(x.http().postSync(params, String.class));
			if (!"0".equals(reply.optString("error"))) {
				return;
			}
			if (reply.optJSONObject("orderNum") != null) {
				save("GOODS_ORDER_UNHANDLER", reply.optJSONObject("orderNum").toString());
			}
			JSONArray friends = reply.optJSONArray("recommendFriends");
			if (friends != null && friends.length() > 0) {
				save("RECOMMEND_FRIENDS", friends.toString());
			} else {
				AppConfigDao.delete("RECOMMEND_FRIENDS");
			}
		} catch (Throwable e) {
			return;
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_GOODS_ORDER_UNHANDLER"));
	}

	private void save(String key, String value) {
		AppConfig conf = new AppConfig();
		conf.setConfKey(key);
		conf.setConfVal(value);
		AppConfigDao.save(conf);
	}
}
