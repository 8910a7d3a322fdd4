package com.dalvadex.bpo.constant;

import com.dalvadex.bpo.app.MyApp;

/**
 * 常量: the folders in the app's own storage where it keeps its media files (each path ends
 * with "/", so a file name can be added directly). Read only after the app has started.
 */
public class Const {

	/** the app's own files folder */
	private static final String APP_PATH = MyApp.getContext().getFilesDir().getAbsolutePath() + "/";

	/** recorded and received voice messages */
	public static final String AMR_SAVE_PATH = APP_PATH + "amr/";

	/** videos, compressed videos and their thumbnails */
	public static final String VCR_SAVE_PATH = APP_PATH + "vcr/";

	/** saved pictures */
	public static final String IMG_SAVE_PATH = APP_PATH + "img/";
}
