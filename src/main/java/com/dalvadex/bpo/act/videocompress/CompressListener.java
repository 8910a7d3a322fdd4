package com.dalvadex.bpo.act.videocompress;

/**
 * Told how a compress command runs ({@link Compressor#execCommand}); every call comes on the main
 * thread.
 */
public interface CompressListener {
	/** the command finished; message is what ffmpeg printed */
	void onExecSuccess(String message);

	/** the command failed or was stopped */
	void onExecFail(String reason);

	/** one line of ffmpeg's progress output */
	void onExecProgress(String message);
}
