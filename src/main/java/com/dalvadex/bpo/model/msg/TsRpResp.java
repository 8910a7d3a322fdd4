package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** A list of trip-share comments. */
public class TsRpResp {
	private String error;
	private List<TsRp> coms;

	/** Parses the JSON text; null when it is not valid. */
	public static TsRpResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, TsRpResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public List<TsRp> getComs() {
		return coms;
	}

	public void setComs(List<TsRp> coms) {
		this.coms = coms;
	}
}
