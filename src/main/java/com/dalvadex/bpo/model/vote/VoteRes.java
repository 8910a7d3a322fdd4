package com.dalvadex.bpo.model.vote;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** A vote message. */
public class VoteRes {
	private String title;
	private String img;
	private String url;
	private List<String> ops;

	/** Parses the JSON text; null when it is not valid. */
	public static VoteRes fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, VoteRes.class);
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

	public String getUrl() {
		return url;
	}

	public List<String> getOps() {
		return ops;
	}
}
