package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.AppConfig;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * New friend invitations not handled yet. There is no table of their own: each open invitation
 * is a settings row keyed "NEW_INVITE_" + the inviter's open id in the AppConfig store.
 */
public class NewInviteDAO {

	/**
	 * Number of open invitations.
	 */
	public static long getNewInviteCount() {
		try {
			return x.getDb(MyApp.daoConfig).selector(AppConfig.class).where("confKey", "like", "NEW_INVITE_%").count();
		} catch (DbException e) {
			return 0;
		}
	}
}
