package com.dalvadex.bpo.act.videocompress;

import android.app.Activity;

import ffmpegstub.FFmpeg;

/**
 * 视频压缩: runs ffmpeg commands (one at a time) to compress videos before they are sent.
 */
public class Compressor {

	/** the ffmpeg runner; callers use it to see whether a command runs and to stop it */
	public FFmpeg ffmpeg;

	public Compressor(Activity activity) {
		ffmpeg = new FFmpeg();
	}

	/**
	 * Checks that ffmpeg can run and tells the listener.
	 */
	public void loadBinary(InitListener listener) {
		if (ffmpeg.isSupported()) {
			listener.onLoadSuccess();
		} else {
			listener.onLoadFail("ffmpeg is not available");
		}
	}

	/**
	 * Runs one ffmpeg command line (its arguments separated by spaces, without the program name).
	 * A frame size given as W*H (after -s) is passed to ffmpeg as WxH, the form it reads.
	 */
	public void execCommand(String cmd, final CompressListener listener) {
		String[] args = cmd.trim().split("\\s+");
		for (int i = 1; i < args.length; i++) {
			if ("-s".equals(args[i - 1])) {
				args[i] = args[i].replace('*', 'x');
			}
		}
		ffmpeg.execute(args, new FFmpeg.ResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(String message) {
				listener.onExecProgress(message);
			}

			@Override
			public void onSuccess(String output) {
				listener.onExecSuccess(output);
			}

			@Override
			public void onFailure(String output) {
				listener.onExecFail(output);
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
