package com.dalvadex.bpo.model.nx;

import com.dalvadex.bpo.model.DataGson;

/** A news card message. */
public class NxNewsMsg {
	private String title;
	private String img;
	private String desc;
	private String url;

	/** Parses the JSON text; null when it is not valid. */
	public static NxNewsMsg fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, NxNewsMsg.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}
}
