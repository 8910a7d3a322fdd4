package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** A page of messages. */
public class GMsgResp {
	private String error;
	private List<GMsg> msgs;

	/** Parses the JSON text; null when it is not valid. */
	public static GMsgResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, GMsgResp.class);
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
}
