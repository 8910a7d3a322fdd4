package com.dalvadex.bpo.db;

import com.dalvadex.bpo.model.AppConfig;

/**
 * Marks of the voice messages the user has heard. There is no table of their own: each mark
 * is a settings row "DONE_AUDIO_" + gmid = "Y" in the AppConfig store.
 */
public class DoneAudioDao {

	/**
	 * Marks the voice message as heard.
	 */
	public static void saveRecorder(String gmid) {
		AppConfig conf = new AppConfig();
		conf.setConfKey("DONE_AUDIO_" + gmid);
		conf.setConfVal("Y");
		AppConfigDao.save(conf);
	}
}
