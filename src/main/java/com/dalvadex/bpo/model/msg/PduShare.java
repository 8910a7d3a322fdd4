/*
 * Decodes a shared-product body from JSON through fromJson and exposes it read-only through
 * getters; any exception while parsing becomes a null result.
 */
package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

import java.io.Serializable;

/** A shared product (line). */
public class PduShare implements Serializable {
	/**
	 * Fixed serialVersionUID, so Java-serialized instances (for example in a Bundle) stay readable
	 * while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String tid;
	private String tp;
	private String uid;
	private String name;
	private String desc;
	private String bg;
	private String su;

	/** Parses the JSON text; null when it is not valid. */
	public static PduShare fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, PduShare.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getTid() {
		return tid;
	}

	public String getTp() {
		return tp;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getBg() {
		return bg;
	}

	public String getSu() {
		return su;
	}
}
