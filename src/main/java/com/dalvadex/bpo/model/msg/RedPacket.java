package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

/** A red packet message. */
public class RedPacket {
	/** note */
	private String nt;
	private String sts;
	private String sign;

	/** Parses the JSON text; null when it is not valid. */
	public static RedPacket fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, RedPacket.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getNt() {
		return nt;
	}

	public String getSts() {
		return sts;
	}

	public String getSign() {
		return sign;
	}
}
