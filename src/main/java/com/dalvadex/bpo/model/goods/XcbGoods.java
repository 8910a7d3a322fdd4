package com.dalvadex.bpo.model.goods;

import com.dalvadex.bpo.model.DataGson;

import java.io.Serializable;
import java.util.List;

/** A product (goods) of a service room. */
public class XcbGoods implements Serializable {
	private static final long serialVersionUID = 1L;

	private String prodId;
	private String sid;
	private String oid;
	private String nm;
	private String con;
	private String img;
	private List<String> imgs;
	/** the picture URLs as a JSON array */
	private String pics;
	private String rateImg;
	private String ext;
	/** voice clip */
	private String vc;
	/** voice clip length */
	private String sec;
	private String prodUnit;
	private String shipping;
	private String isEdit;
	private double suggestPrice;
	private double costPrice;
	private int saleCnt;
	private int storeCnt;
	private String error;

	/** Parses the JSON text; null when it is not valid. */
	public static XcbGoods fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, XcbGoods.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** The JSON text of the given object. */
	public static String toJson(XcbGoods xcbGoods) {
		return DataGson.getInstance().toJson(xcbGoods);
	}

	/** True when there is no product behind it (no product id), so it cannot be bought or shared. */
	public static boolean goodsIsEmpty(XcbGoods goods) {
		return goods == null || goods.prodId == null || goods.prodId.length() == 0;
	}

	public String getProdId() {
		return prodId;
	}

	public String getSid() {
		return sid;
	}

	public String getOid() {
		return oid;
	}

	public String getNm() {
		return nm;
	}

	public String getCon() {
		return con;
	}

	public String getImg() {
		return img;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public String getPics() {
		return pics;
	}

	public String getRateImg() {
		return rateImg;
	}

	public String getExt() {
		return ext;
	}

	public String getVc() {
		return vc;
	}

	public String getSec() {
		return sec;
	}

	public String getProdUnit() {
		return prodUnit;
	}

	public String getShipping() {
		return shipping;
	}

	public String getIsEdit() {
		return isEdit;
	}

	public double getSuggestPrice() {
		return suggestPrice;
	}

	public double getCostPrice() {
		return costPrice;
	}

	public int getSaleCnt() {
		return saleCnt;
	}

	public int getStoreCnt() {
		return storeCnt;
	}

	public String getError() {
		return error;
	}
}
