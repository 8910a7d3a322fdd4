/*
 * Holds a yearly-fee order body decoded from JSON by fromJson and read through getters only; a
 * parse exception yields null.
 */
package com.dalvadex.bpo.model.nx;

import com.dalvadex.bpo.model.DataGson;

/** A yearly-fee order message. */
public class NxYearFeeOrder {
	private String orderId;
	private String desc1;
	private String desc2;
	private String desc3;
	private String desc4;
	/**
	 * A primitive double, so an absent amt reads as 0.0, the same as a zero fee; a binary double
	 * may also not hold a decimal like 0.1 exactly.
	 */
	private double amt;
	private String payStatus;
	private String payOpenId;

	/** Parses the JSON text; null when it is not valid. */
	public static NxYearFeeOrder fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, NxYearFeeOrder.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDesc1() {
		return desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	public String getDesc3() {
		return desc3;
	}

	public String getDesc4() {
		return desc4;
	}

	public double getAmt() {
		return amt;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getPayOpenId() {
		return payOpenId;
	}
}
