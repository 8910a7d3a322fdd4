package com.dalvadex.bpo.model.pay;

import com.dalvadex.bpo.model.DataGson;

import java.io.Serializable;

/** A payment order to be paid on the payment screen. */
public class Payment implements Serializable {
	private static final long serialVersionUID = 1L;

	private String error;
	private String orderId;
	private double amt;
	private String desc;

	/** Parses the JSON text; null when it is not valid. */
	public static Payment fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, Payment.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public String getOrderId() {
		return orderId;
	}

	public double getAmt() {
		return amt;
	}

	public String getDesc() {
		return desc;
	}
}
