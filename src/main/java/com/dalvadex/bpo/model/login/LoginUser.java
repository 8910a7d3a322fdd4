/*
 * Holds the signed-in user's profile as parsed from JSON and as a row of login_user. fromJson
 * builds it, and zb is the only field callers can change afterwards.
 */
package com.dalvadex.bpo.model.login;

import com.dalvadex.bpo.model.DataGson;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** The profile of the signed-in user, stored in the local database (UserProfileDao). */
@Table(name = "login_user")
public class LoginUser {
	/**
	 * id is generated on insert and has no accessor; uoid is an ordinary column, not the key, so
	 * the table does not key rows by it.
	 */
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "uoid")
	private String uoid;
	@Column(name = "nm")
	private String nm;
	@Column(name = "img")
	private String img;
	@Column(name = "bno")
	private String bno;
	@Column(name = "bs")
	private String bs;
	@Column(name = "zb")
	private String zb;
	@Column(name = "ut")
	private String ut;
	@Column(name = "bv")
	private String bv;

	/** Parses the JSON text; null when it is not valid. */
	public static LoginUser fromJson(String json) {
		// Every exception becomes a null result, so callers must null-check.
		try {
			return DataGson.getInstance().fromJson(json, LoginUser.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getUoid() {
		return uoid;
	}

	public String getNm() {
		return nm;
	}

	public String getImg() {
		return img;
	}

	public String getBno() {
		return bno;
	}

	public String getBs() {
		return bs;
	}

	public String getZb() {
		return zb;
	}

	public void setZb(String zb) {
		this.zb = zb;
	}

	public String getUt() {
		return ut;
	}

	public String getBv() {
		return bv;
	}
}
