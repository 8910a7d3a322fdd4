package com.dalvadex.bpo.model.goods;

import com.dalvadex.bpo.model.DataGson;

/** A "payment done" message of an order. */
public class XcbGoodsPaySuccessful {
	private String ordId;
	private String ordCode;
	private double amt;
	private String tips;
	private String recName;
	private String url;

	/** Parses the JSON text; null when it is not valid. */
	public static XcbGoodsPaySuccessful fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, XcbGoodsPaySuccessful.class);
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

	public String getTips() {
		return tips;
	}

	public String getRecName() {
		return recName;
	}

	public String getUrl() {
		return url;
	}
}
