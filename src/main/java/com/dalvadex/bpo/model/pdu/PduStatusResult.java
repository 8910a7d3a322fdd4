package com.dalvadex.bpo.model.pdu;

import com.dalvadex.bpo.model.DataGson;

/** The sale state of a product. */
public class PduStatusResult {
	private String error;
	private String code;
	private String status;

	/** Parses the JSON text; null when it is not valid. */
	public static PduStatusResult fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, PduStatusResult.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public String getCode() {
		return code;
	}

	public String getStatus() {
		return status;
	}
}
