package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.bpo.app.MyApp;

/**
 * 推送限制服务: started when the user leaves the app or the screen goes off. It marks message
 * pulling as stopped (cache STOP_PULL = "Y"), so the next screen resumed pulls the messages again.
 */
public class PushLimitService extends IntentService {

	public PushLimitService() {
		super("PushLimitService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MyApp.getInstance().saveCache("STOP_PULL", "Y");
	}
}
