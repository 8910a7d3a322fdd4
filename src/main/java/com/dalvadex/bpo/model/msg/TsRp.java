/*
 * Represents one trip-share comment that is used both as a JSON reply through fromJson and as a
 * row of the ts_rp table through xUtils. The annotated fields become columns. error has no
 * @Column, so it is filled from JSON only and is never stored.
 */
package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/** A comment on a trip share, stored in the local database (MsgRpDao). */
@Table(name = "ts_rp")
public class TsRp implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database on insert and kept separate from cid and mid; there is no getter
	 * for it.
	 */
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "cid")
	private String cid;
	@Column(name = "mid")
	private String mid;
	@Column(name = "oid")
	private String oid;
	@Column(name = "nm")
	private String nm;
	@Column(name = "txt")
	private String txt;
	@Column(name = "lts")
	private long lts;
	private String error;

	/** Parses the JSON text; null when it is not valid. */
	public static TsRp fromJson(String json) {
		// Any exception while parsing, malformed text included, gives null, so callers check for
		// null before reading getError.
		try {
			return DataGson.getInstance().fromJson(json, TsRp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getCid() {
		return cid;
	}

	public String getMid() {
		return mid;
	}

	public String getOid() {
		return oid;
	}

	public String getNm() {
		return nm;
	}

	public String getTxt() {
		return txt;
	}

	public long getLts() {
		return lts;
	}

	public String getError() {
		return error;
	}
}
