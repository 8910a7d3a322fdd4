package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

/** The body of a system message. */
public class SysMsg {
	private String notify;

	/** Parses the JSON text; null when it is not valid. */
	public static SysMsg fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, SysMsg.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getNotify() {
		return notify;
	}
}
