/*
 * Holds an order message body decoded from JSON by fromJson and read through getters only, since
 * there are no setters. fromJson returns null on any parse failure, so callers must check for null
 * before use.
 */
package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

/** A product order message. */
public class PduOrder {
	private String orderId;
	private String orderCode;
	private String custripId;
	private String ln;
	private String img;
	private String orderDesc;
	private String payStatus;
	private String payOpenId;
	private String url;
	/**
	 * A primitive double, so a missing amount reads as 0.0, not null.
	 */
	private double suggestAmt;

	/** Parses the JSON text; null when it is not valid. */
	public static PduOrder fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, PduOrder.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getCustripId() {
		return custripId;
	}

	public String getLn() {
		return ln;
	}

	public String getImg() {
		return img;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getPayOpenId() {
		return payOpenId;
	}

	public String getUrl() {
		return url;
	}

	public double getSuggestAmt() {
		return suggestAmt;
	}
}
