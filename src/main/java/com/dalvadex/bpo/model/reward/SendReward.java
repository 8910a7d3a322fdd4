package com.dalvadex.bpo.model.reward;

import com.dalvadex.bpo.model.DataGson;

/** A reward message. */
public class SendReward {
	private String mid;
	private String toNm;
	private String toImg;
	private Double rwd;

	/** Parses the JSON text; null when it is not valid. */
	public static SendReward fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, SendReward.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getMid() {
		return mid;
	}

	public String getToNm() {
		return toNm;
	}

	public String getToImg() {
		return toImg;
	}

	public Double getRwd() {
		return rwd;
	}
}
