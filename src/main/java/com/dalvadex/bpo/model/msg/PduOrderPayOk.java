package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

/** A "product order paid" message. */
public class PduOrderPayOk {
	private String ordId;
	private String ordCode;
	private double amt;
	private String url;

	/** Parses the JSON text; null when it is not valid. */
	public static PduOrderPayOk fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, PduOrderPayOk.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getOrdId() {
		return ordId;
	}

	public String getOrdCode() {
		return ordCode;
	}

	public double getAmt() {
		return amt;
	}

	public String getUrl() {
		return url;
	}
}
