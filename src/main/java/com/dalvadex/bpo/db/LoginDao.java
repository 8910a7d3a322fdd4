package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.login.LoginResponse;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The stored session: a single LoginResponse row (access token, token type, open id, push id).
 */
public class LoginDao {

	/**
	 * The stored session, or null when there is none.
	 */
	public static LoginResponse getLoginInfo() {
		try {
			return x.getDb(MyApp.daoConfig).findFirst(LoginResponse.class);
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * Replaces the stored session with this one.
	 */
	public static void saveLoginInfo(LoginResponse res) {
		try {
			DbManager db = x.getDb(MyApp.daoConfig);
			db.delete(LoginResponse.class);
			db.save(res);
		} catch (DbException e) {
		}
	}

	/**
	 * Access token of the stored session, null when there is no session.
	 */
	public static String getToken() {
		LoginResponse res = getLoginInfo();
		return res == null ? null : res.getAccess_token();
	}

	/**
	 * Open id of the user of the stored session, null when there is no session.
	 */
	public static String getOpenId() {
		LoginResponse res = getLoginInfo();
		return res == null ? null : res.getOpen_id();
	}

	/**
	 * True when a session with a token is stored. An anonymous session counts too: anonymous
	 * users join rooms as well (aftg with their open id).
	 */
	public static boolean isLogin() {
		String token = getToken();
		return token != null && token.length() > 0;
	}
}
