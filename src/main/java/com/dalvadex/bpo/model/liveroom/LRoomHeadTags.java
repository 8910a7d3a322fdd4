package com.dalvadex.bpo.model.liveroom;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** The reply with the live-room header tags. */
public class LRoomHeadTags {
	private String error;
	private List<LRoomHeadTag> tags;

	/** Parses the JSON text; null when it is not valid. */
	public static LRoomHeadTags fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LRoomHeadTags.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public List<LRoomHeadTag> getTags() {
		return tags;
	}
}
