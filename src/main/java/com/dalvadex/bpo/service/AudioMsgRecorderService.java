package com.dalvadex.bpo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.msg.GMsg;

import org.json.JSONObject;

import java.io.File;

/**
 * 后台录音语音服务: runs while a chat is shown and records voice messages for its input panel.
 * Local ACTION_GROUP_AUDIO_RECORD_START (extra gno) starts recording into Const.AMR_SAVE_PATH,
 * ACTION_GROUP_AUDIO_RECORD_FINISH ends it and hands the clip (a GMsg of tp 190 whose msg is
 * {"audio": path, "sec": seconds}) to GroupMsgSendAudioService, ACTION_GROUP_AUDIO_RECORD_CANCEL
 * drops it. Clips under one second are dropped. When the microphone cannot be opened, local
 * ACTION_NO_PERMISSION (pms 1) is sent.
 */
public class AudioMsgRecorderService extends Service {

	private static final String START = "com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_RECORD_START";
	private static final String FINISH = "com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_RECORD_FINISH";
	private static final String CANCEL = "com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_RECORD_CANCEL";

	private MediaRecorder recorder;
	private File file;
	private String gno;
	private long startTime;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (START.equals(intent.getAction())) {
				start(intent.getStringExtra("gno"));
			} else {
				finish(FINISH.equals(intent.getAction()));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(START);
		filter.addAction(FINISH);
		filter.addAction(CANCEL);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		finish(false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void start(String gno) {
		finish(false);
		this.gno = gno;
		file = new File(Const.AMR_SAVE_PATH, "tmp" + System.currentTimeMillis() + ".amr");
		file.getParentFile().mkdirs();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_NO_PERMISSION");
			intent.putExtra("pms", 1);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	/** Ends a recording; with send, a clip of a second or more goes to the group. */
	private void finish(boolean send) {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when nothing was recorded
			send = false;
		}
		recorder.release();
		recorder = null;
		long sec = (System.currentTimeMillis() - startTime) / 1000;
		if (!send || sec < 1) {
			file.delete();
			return;
		}
		String tmpid = file.getName().replace(".amr", "");
		GMsg msg = GMsg.sending(gno, LoginDao.getOpenId(), "190", tmpid,
				"{\"audio\":" + JSONObject.quote(file.getPath()) + ",\"sec\":" + sec + "}");
		Intent intent = new Intent(this, GroupMsgSendAudioService.class);
		intent.putExtra("gno", gno);
		intent.putExtra("msg", msg);
		startService(intent);
	}
}
