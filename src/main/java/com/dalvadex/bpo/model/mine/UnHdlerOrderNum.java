package com.dalvadex.bpo.model.mine;

import com.dalvadex.bpo.model.DataGson;

/** The numbers of orders waiting for payment and for receipt. */
public class UnHdlerOrderNum {
	private int payNum;
	private int recNum;

	/** Parses the JSON text; null when it is not valid. */
	public static UnHdlerOrderNum fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, UnHdlerOrderNum.class);
		} catch (Exception e) {
			return null;
		}
	}

	public int getPayNum() {
		return payNum;
	}

	public int getRecNum() {
		return recNum;
	}
}
