package com.dalvadex.bpo.model.anthor;

import com.google.gson.Gson;

import java.io.Serializable;

/** The anchor status of the user (zb = "Y" when an anchor). */
public class AnthorModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String zb;

	/** Parses the JSON text with the given Gson; null when it is not valid. */
	public static AnthorModel fromJson(Gson gson, String json) {
		try {
			return gson.fromJson(json, AnthorModel.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getZb() {
		return zb;
	}
}
