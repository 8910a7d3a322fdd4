package com.dalvadex.bpo.model.liveroom;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** A grid advert (title and cells). */
public class LiveRoomNewAd {
	private String title;
	private List<NewAdLrg> lrg;

	/** Parses the JSON text; null when it is not valid. */
	public static LiveRoomNewAd fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LiveRoomNewAd.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getTitle() {
		return title;
	}

	public List<NewAdLrg> getLrg() {
		return lrg;
	}
}
