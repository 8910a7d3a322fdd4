package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

/** An advert message in a list. */
public class AdMsg {
	private String cp;
	private String url;
	private String dp;
	private String dl;

	/** Parses the JSON text; null when it is not valid. */
	public static AdMsg fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, AdMsg.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getCp() {
		return cp;
	}

	public String getUrl() {
		return url;
	}

	public String getDp() {
		return dp;
	}

	public String getDl() {
		return dl;
	}
}
