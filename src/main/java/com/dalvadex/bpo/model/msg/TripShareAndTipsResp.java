package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** A page of trip shares with the tips to show. */
public class TripShareAndTipsResp {
	private String error;
	private List<GMsg> msgs;
	private List<String> tips;

	/** Parses the JSON text; null when it is not valid. */
	public static TripShareAndTipsResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, TripShareAndTipsResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public List<GMsg> getMsgs() {
		return msgs;
	}

	public List<String> getTips() {
		return tips;
	}
}
