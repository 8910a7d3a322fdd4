package com.dalvadex.bpo.act.videocompress;

/**
 * Told whether the video compressor is ready ({@link Compressor#loadBinary}).
 */
public interface InitListener {
	void onLoadSuccess();

	void onLoadFail(String reason);
}
