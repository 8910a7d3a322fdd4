package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.login.LoginUser;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Profile of the signed-in user: a single LoginUser row.
 */
public class UserProfileDao {

	/**
	 * The stored profile, or null when there is none.
	 */
	public static LoginUser getLoginUserInfo() {
		try {
			return x.getDb(MyApp.daoConfig).findFirst(LoginUser.class);
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * Replaces the stored profile with this one.
	 */
	public static void saveLoginUserInfo(LoginUser user) {
		try {
			DbManager db = x.getDb(MyApp.daoConfig);
			db.delete(LoginUser.class);
			db.save(user);
		} catch (DbException e) {
		}
	}
}
