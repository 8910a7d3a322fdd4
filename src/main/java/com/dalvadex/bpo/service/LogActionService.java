package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.dalvadex.bpo.app.MyApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 动作记录服务: records one user action (extras act, and where given remark, gno, gmid, sta, lng,
 * lat) with its time in the cached log list (LOG_ACTIONS), then has LogActionSyncService upload it.
 */
public class LogActionService extends IntentService {

	private static final String[] FIELDS = { "act", "remark", "gno", "gmid", "sta", "lng", "lat" };

	public LogActionService() {
		super("LogActionService");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		HashMap<String, String> log = new HashMap<String, String>();
		for (String field : FIELDS) {
			if (extras != null && extras.get(field) != null) {
				log.put(field, String.valueOf(extras.get(field)));
			}
		}
		log.put("lts", String.valueOf(System.currentTimeMillis()));
		synchronized (LogActionSyncService.class) {
			ArrayList<HashMap<String, String>> logs = (ArrayList<HashMap<String, String>>) MyApp.getInstance().getCacheObject("LOG_ACTIONS");
			if (logs == null) {
				logs = new ArrayList<HashMap<String, String>>();
			}
			logs.add(log);
			MyApp.getInstance().saveCacheObject("LOG_ACTIONS", logs);
		}
		startService(new Intent(this, LogActionSyncService.class));
	}
}
