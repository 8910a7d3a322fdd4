package com.dalvadex.bpo.model.pdu;

import com.dalvadex.bpo.model.DataGson;

/** A product of the user. */
public class MyPdu {
	private String tid;
	private String name;
	private String rc;

	/** Parses the JSON text; null when it is not valid. */
	public static MyPdu fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, MyPdu.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getTid() {
		return tid;
	}

	public String getName() {
		return name;
	}

	public String getRc() {
		return rc;
	}
}
