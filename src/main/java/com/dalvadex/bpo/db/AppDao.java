package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.TimeStamp;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Sync marks of the server calls: one TimeStamp row per key (usually the call's path plus a
 * group number), column url for the key and lts for the mark as text.
 */
public class AppDao {

	/**
	 * Mark stored under the key, or null when there is none.
	 */
	public static String getTimeStamp(String url) {
		try {
			TimeStamp ts = x.getDb(MyApp.daoConfig).selector(TimeStamp.class)
					.where("url", "=", url).findFirst();
			return ts == null ? null : ts.getLts();
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * Stores the mark, replacing an earlier one of the same key.
	 */
	public static void saveTimeStamp(TimeStamp ts) {
		try {
			x.getDb(MyApp.daoConfig).saveOrUpdate(ts);
		} catch (DbException e) {
		}
	}

	/**
	 * Deletes the mark stored under the key.
	 */
	public static void delTimeStamp(String url) {
		try {
			x.getDb(MyApp.daoConfig).delete(TimeStamp.class, WhereBuilder.b("url", "=", url));
		} catch (DbException e) {
		}
	}
}
