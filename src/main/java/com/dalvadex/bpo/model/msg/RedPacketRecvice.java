package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

/** A "red packet received" message. */
public class RedPacketRecvice {
	private String pType;
	private String gOid;
	private String gNm;

	/** Parses the JSON text; null when it is not valid. */
	public static RedPacketRecvice fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, RedPacketRecvice.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getpType() {
		return pType;
	}

	public String getgOid() {
		return gOid;
	}

	public String getgNm() {
		return gNm;
	}
}
