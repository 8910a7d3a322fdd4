package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

/** The body of a voice message. */
public class AudioMsg {
	private String audio;
	private String sec;

	/** Parses the JSON text; null when it is not valid. */
	public static AudioMsg fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, AudioMsg.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getAudio() {
		return audio;
	}

	public String getSec() {
		return sec;
	}
}
