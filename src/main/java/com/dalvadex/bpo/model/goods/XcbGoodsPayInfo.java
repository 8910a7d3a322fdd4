/*
 * Holds one goods order as parsed from JSON text: product and SKU, buyer and receiver ids,
 * address, amounts, shipping and payment state. fromJson is the only place the fields get values,
 * since the class has no setters. Instances are therefore read-only after parsing. Callers get
 * null instead of an exception for text the parser rejects.
 */
package com.dalvadex.bpo.model.goods;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** A goods order message (order, buyer, shipping and payment state). */
public class XcbGoodsPayInfo {
	private String orderId;
	private String orderCode;
	private String prodId;
	private String prodName;
	private String prodUnit;
	private String skuId;
	private String skuName;
	private List<String> imgs;
	private String vc;
	private String sec;
	private String payOpenId;
	private String recOpenId;
	private String uName;
	private String addr;
	private String mobile;
	/**
	 * The class derives nothing from amt, cutAmt, singleAmt and cnt. Each one is exactly what the
	 * text carried, and the amounts are doubles, so sums of them can carry binary rounding.
	 */
	private double amt;
	private double cutAmt;
	private double singleAmt;
	private int cnt;
	private String shipping;
	private String shippingNo;
	private String shippingConfirm;
	private String confirmUrl;
	private String payStatus;
	private String remark;

	/** Parses the JSON text; null when it is not valid. */
	public static XcbGoodsPayInfo fromJson(String json) {
		// Catching Exception turns every failure of the parse into the null return. Callers must
		// null-check the result and cannot tell why it failed.
		try {
			return DataGson.getInstance().fromJson(json, XcbGoodsPayInfo.class);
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

	public String getProdId() {
		return prodId;
	}

	public String getProdName() {
		return prodName;
	}

	public String getProdUnit() {
		return prodUnit;
	}

	public String getSkuId() {
		return skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public String getVc() {
		return vc;
	}

	public String getSec() {
		return sec;
	}

	public String getPayOpenId() {
		return payOpenId;
	}

	public String getRecOpenId() {
		return recOpenId;
	}

	public String getuName() {
		return uName;
	}

	public String getAddr() {
		return addr;
	}

	public String getMobile() {
		return mobile;
	}

	public double getAmt() {
		return amt;
	}

	public double getCutAmt() {
		return cutAmt;
	}

	public double getSingleAmt() {
		return singleAmt;
	}

	public int getCnt() {
		return cnt;
	}

	public String getShipping() {
		return shipping;
	}

	public String getShippingNo() {
		return shippingNo;
	}

	public String getShippingConfirm() {
		return shippingConfirm;
	}

	public String getConfirmUrl() {
		return confirmUrl;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getRemark() {
		return remark;
	}
}
