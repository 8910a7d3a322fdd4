package com.dalvadex.bpo.model.title;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** The titles and search hints of the tabs. */
public class TitleBean {
	private String error;
	private List<String> liveRmTips;
	private List<String> shareTips;
	private List<String> liveRmSearchTips;

	/** Parses the JSON text; null when it is not valid. */
	public static TitleBean fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, TitleBean.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public List<String> getLiveRmTips() {
		return liveRmTips;
	}

	public List<String> getShareTips() {
		return shareTips;
	}

	public List<String> getLiveRmSearchTips() {
		return liveRmSearchTips;
	}
}
