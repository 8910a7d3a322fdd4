package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.DataGson;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 动作记录同步服务: uploads the user actions recorded by LogActionService (cache LOG_ACTIONS) and
 * drops those the server has taken; what fails to go stays for the next run.
 */
public class LogActionSyncService extends IntentService {

	public LogActionSyncService() {
		super("LogActionSyncService");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		ArrayList<HashMap<String, String>> logs;
		synchronized (LogActionSyncService.class) {
			logs = (ArrayList<HashMap<String, String>>) MyApp.getInstance().getCacheObject("LOG_ACTIONS");
		}
		if (logs == null || logs.isEmpty()) {
			return;
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/log/v2/sync");
		params.addBodyParameter("access_token", LoginDao.getToken());
		params.addBodyParameter("logs", DataGson.getInstance().toJson(logs));
		try {
			if (!"0".equals(new JSONObject(x.http().postSync(params, String.class)).optString("error"))) {
				return;
			}
		} catch (Throwable e) {
			return;
		}
		// Records added while uploading stay in the list (the list is gone after a logout)
		synchronized (LogActionSyncService.class) {
			ArrayList<HashMap<String, String>> now = (ArrayList<HashMap<String, String>>) MyApp.getInstance().getCacheObject("LOG_ACTIONS");
			if (now != null && now.size() >= logs.size()) {
				now.subList(0, logs.size()).clear();
				MyApp.getInstance().saveCacheObject("LOG_ACTIONS", now);
			}
		}
	}
}
