package com.dalvadex.bpo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.constant.Const;

import java.io.File;

/**
 * 语音播放服务: runs while a chat or the trip-share feed is shown and plays the voice clips the
 * rows ask for (local ACTION_SHARE_AUDIO_PLAY / ACTION_GROUP_AUDIO_PLAY with amrUri and gmid).
 * One clip plays at a time; asking again for the playing clip stops it. Start and end are
 * reported with the matching local ..._AUDIO_UI_START / ..._AUDIO_UI_FINISH and the gmid.
 */
public class AudioMsgPlayerService extends Service {

	private static final String SHARE_PLAY = "com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY";
	private static final String GROUP_PLAY = "com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_PLAY";

	private MediaPlayer player;
	private String gmid;
	// Action prefix of the clip playing: the share or the group UI actions
	private String ui;
	// The chat answers every finish with a request for the next clip; after a clip was cut
	// short that request is not what the user asked for, so it is ignored.
	private long muteUntil;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SystemClock.uptimeMillis() < muteUntil) {
				return;
			}
			String id = intent.getStringExtra("gmid");
			boolean same = player != null && id != null && id.equals(gmid);
			stop(true);
			if (!same) {
				String prefix = SHARE_PLAY.equals(intent.getAction()) ? "com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_UI_"
						: "com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_UI_";
				play(intent.getStringExtra("amrUri"), id, prefix);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SHARE_PLAY);
		filter.addAction(GROUP_PLAY);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		stop(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** amrUri is a URL, a full path or a file name in the voice folder. */
	private void play(String amrUri, String id, String prefix) {
		gmid = id;
		ui = prefix;
		player = new MediaPlayer();
		try {
			player.setDataSource(amrUri.startsWith("http") || amrUri.startsWith("/") ? amrUri : new File(Const.AMR_SAVE_PATH, amrUri).getPath());
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					send(ui + "START");
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop(false);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stop(false);
					return true;
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			stop(false);
		}
	}

	/** Ends the clip and reports it finished; cut marks a clip stopped before its end. */
	private void stop(boolean cut) {
		if (player == null) {
			return;
		}
		player.release();
		player = null;
		if (cut) {
			muteUntil = SystemClock.uptimeMillis() + 500;
		}
		send(ui + "FINISH");
	}

	private void send(String action) {
		Intent intent = new Intent(action);
		intent.putExtra("gmid", gmid);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
