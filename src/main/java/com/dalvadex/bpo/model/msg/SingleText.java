package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** The body of a text message. */
public class SingleText {
	private String text;
	private List<String> keywords;

	/** Parses the JSON text; null when it is not valid. */
	public static SingleText fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, SingleText.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getText() {
		return text;
	}

	public List<String> getKeywords() {
		return keywords;
	}
}
