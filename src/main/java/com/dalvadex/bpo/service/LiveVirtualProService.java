package com.dalvadex.bpo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 直播间虚拟商品服务: while it runs (a live room is shown), sends the global
 * ACTION_LIVE_ANCHOR_SERVICE once a minute; the live room then decides whether to show its
 * product messages.
 */
public class LiveVirtualProService extends Service {

	private static final long INTERVAL = 60 * 1000;

	private final Handler handler = new Handler();

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent("com.ourbull.obtrip.action.ACTION_LIVE_ANCHOR_SERVICE"));
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, INTERVAL);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
