package com.dalvadex.bpo.model;

/** The common reply of the server: error code, message and status. */
public class EntityData {
	private String error;
	private String code;
	private String status;

	/** Parses the JSON text; null when it is not valid. */
	public static EntityData fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, EntityData.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public String getCode() {
		return code;
	}

	public String getStatus() {
		return status;
	}
}
