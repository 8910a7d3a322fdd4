package com.dalvadex.bpo.model.update;

import com.dalvadex.bpo.model.DataGson;

/** The newest app version. */
public class UpdateVersion {
	private int code;
	private String ver;
	private String desc;

	/** Parses the JSON text; null when it is not valid. */
	public static UpdateVersion fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, UpdateVersion.class);
		} catch (Exception e) {
			return null;
		}
	}

	public int getCode() {
		return code;
	}

	public String getVer() {
		return ver;
	}

	public String getDesc() {
		return desc;
	}
}
