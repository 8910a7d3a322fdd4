package com.dalvadex.bpo.utils.abs;

/**
 * Told when a {@link com.dalvadex.bpo.utils.LoadTimeCount} runs out.
 */
public interface CountDownCallBack {

	/**
	 * The countdown for the message with this temporary id has ended.
	 */
	void onCountFinish(String tmpid);
}
