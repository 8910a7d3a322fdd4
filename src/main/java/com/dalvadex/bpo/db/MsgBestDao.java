package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.msg.GMsgBest;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Copies of the messages picked as "best" (selected) in live rooms, one GMsgBest row per gmid.
 */
public class MsgBestDao {

	/**
	 * The stored copy of the message, or null.
	 */
	public static GMsgBest getGMsgBest(String gmid) {
		try {
			return x.getDb(MyApp.daoConfig).selector(GMsgBest.class).where("gmid", "=", gmid).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * Stores the copy, replacing an earlier one of the same gmid.
	 */
	public static void saveGmsg(GMsgBest msg) {
		try {
			DbManager db = x.getDb(MyApp.daoConfig);
			db.delete(GMsgBest.class, WhereBuilder.b("gmid", "=", msg.getGmid()));
			db.save(msg);
		} catch (DbException e) {
		}
	}

	/**
	 * Number of stored copies of the message (0 when it is not a best message).
	 */
	public static long getGMsgBestCount(String gmid) {
		try {
			return x.getDb(MyApp.daoConfig).selector(GMsgBest.class).where("gmid", "=", gmid).count();
		} catch (DbException e) {
			return 0;
		}
	}

	/**
	 * Deletes the copy of the message.
	 */
	public static void delGMsgBest(String gmid) {
		try {
			x.getDb(MyApp.daoConfig).delete(GMsgBest.class, WhereBuilder.b("gmid", "=", gmid));
		} catch (DbException e) {
		}
	}
}
