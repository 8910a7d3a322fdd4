package com.dalvadex.bpo.model;

/** The content of a push message. */
public class PushContent {
	private String text;
	private String content;
	private String aoid;

	/** Parses the JSON text; null when it is not valid. */
	public static PushContent fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, PushContent.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getText() {
		return text;
	}

	public String getContent() {
		return content;
	}

	public String getAoid() {
		return aoid;
	}
}
