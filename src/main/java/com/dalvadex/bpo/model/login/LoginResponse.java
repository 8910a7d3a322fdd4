package com.dalvadex.bpo.model.login;

import com.dalvadex.bpo.model.DataGson;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** The sign-in / token reply of the server, stored as the current session (LoginDao). */
@Table(name = "login_response")
public class LoginResponse {
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "access_token")
	private String access_token;
	@Column(name = "token_type")
	private String token_type;
	@Column(name = "push_id")
	private String push_id;
	@Column(name = "open_id")
	private String open_id;
	private String error;

	/** Parses the JSON text; null when it is not valid. */
	public static LoginResponse toObject(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LoginResponse.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getToken_type() {
		return token_type;
	}

	public String getPush_id() {
		return push_id;
	}

	public String getOpen_id() {
		return open_id;
	}

	public String getError() {
		return error;
	}
}
