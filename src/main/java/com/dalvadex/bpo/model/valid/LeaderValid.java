package com.dalvadex.bpo.model.valid;

import com.google.gson.Gson;

/** The reply of the leader verification check. */
public class LeaderValid {
	private String error;

	/** Parses the JSON text with the given Gson; null when it is not valid. */
	public static LeaderValid fromJson(Gson gson, String json) {
		try {
			return gson.fromJson(json, LeaderValid.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}
}
