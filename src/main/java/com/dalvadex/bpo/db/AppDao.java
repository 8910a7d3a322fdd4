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
	 * Mark stored under the key, or "0" when there is none: the chat's first load parses the
	 * mark of its group unchecked (GroupChatAct.saveData), and the other callers take "0" as
	 * no mark.
	 */
	public static String getTimeStamp(String url) {
		try {
			TimeStamp ts = x.getDb(MyApp.daoConfig).selector(TimeStamp.class)
					.where("url", "=", url).findFirst();
			return ts == null || ts.getLts() == null ? "0" : ts.getLts();
		} catch (DbException e) {
			return "0";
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
