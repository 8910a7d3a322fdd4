package com.dalvadex.bpo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.model.AppConfig;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.TripShare;
import com.dalvadex.bpo.model.msg.VideoMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频下载服务: runs while a chat or the trip-share feed is shown and downloads the videos the rows
 * ask for (local ACTION_GROUP_VIDEO_DOWN with type "SMALL_VIDEO" or "TYPE_SHARE_VIDEO" and msg)
 * into Const.VCR_SAVE_PATH under the URL's last segment; ACTION_GROUP_VIDEO_DOWN_PAUSE (msg)
 * stops one. Progress goes out as the global ACTION_GROUP_VIDEO_DOWNING (msg with rank). When done,
 * AppConfig DOWN_VIDEO_PROGRESS&lt;gmid&gt; is "Y" and the local finish action (filePath, type, msg)
 * is the trip-share feed's when the service was last started with type "10", else the chat's.
 */
public class GroupDownVideoService extends Service {

	private static final String DOWN = "com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN";
	private static final String PAUSE = "com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN_PAUSE";

	// "10" when the trip-share feed started the service last
	private String from;
	// gmid -> stop flag of its running download
	private final ConcurrentHashMap<String, AtomicBoolean> downs = new ConcurrentHashMap<String, AtomicBoolean>();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			GMsg msg = (GMsg) intent.getSerializableExtra("msg");
			if (DOWN.equals(intent.getAction())) {
				download(msg, intent.getStringExtra("type"));
			} else {
				AtomicBoolean s = downs.get(msg.getGmid());
				if (s != null) {
					s.set(true);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DOWN);
		filter.addAction(PAUSE);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			from = intent.getStringExtra("type");
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		for (AtomicBoolean stop : downs.values()) {
			stop.set(true);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void download(final GMsg msg, final String type) {
		final String url = "SMALL_VIDEO".equals(type) ? VideoMsg.fromJson(msg.getMsg()).getVideo() : TripShare.fromJson(msg.getMsg()).getVideo();
		final File file = new File(Const.VCR_SAVE_PATH, url.substring(url.lastIndexOf("/") + 1));
		final String gmid = msg.getGmid();
		final String finish = "10".equals(from) ? "com.ourbull.obtrip.action.ACTION_TRIP_VIDEO_DOWN_FINISH"
				: "com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN_FINISH";
		final AtomicBoolean stop = new AtomicBoolean();
		// A new request for the same video replaces the running one
		AtomicBoolean old = downs.put(gmid, stop);
		if (old != null) {
			old.set(true);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					long len = con.getContentLength();
					file.getParentFile().mkdirs();
					InputStream in = con.getInputStream();
					OutputStream out = null;
					byte[] buf = new byte[8192];
					long done = 0;
					int n, last = -1;
					try {
						out = new FileOutputStream(file);
						while ((n = in.read(buf)) != -1) {
							if (stop.get()) {
								return;
							}
							out.write(buf, 0, n);
							done += n;
							int rank = len > 0 ? (int) Math.min(99, done * 100 / len) : 0;
							if (rank != last) {
								last = rank;
								progress(msg, rank);
							}
						}
					} finally {
						if (out != null) {
							out.close();
						}
						in.close();
						con.disconnect();
					}
					AppConfig conf = new AppConfig();
					conf.setConfKey("DOWN_VIDEO_PROGRESS" + gmid);
					conf.setConfVal("Y");
					AppConfigDao.save(conf);
					progress(msg, 100);
					Intent intent = new Intent(finish);
					intent.putExtra("msg", msg);
					intent.putExtra("filePath", file.getAbsolutePath());
					intent.putExtra("type", type);
					LocalBroadcastManager.getInstance(GroupDownVideoService.this).sendBroadcast(intent);
				} catch (Exception e) {
					// The row's pause button and the next tap start the download again
				} finally {
					downs.remove(gmid, stop);
				}
			}
		}).start();
	}

	private void progress(GMsg msg, int rank) {
		msg.setRank(rank);
		Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWNING");
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}
}
