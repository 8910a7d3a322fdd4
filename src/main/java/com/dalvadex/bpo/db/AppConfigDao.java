package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.AppConfig;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Key/value store of app settings on the AppConfig table (column confKey holds the key,
 * confVal the value). One row per key.
 */
public class AppConfigDao {

	/**
	 * Value stored under the key, or null when the key is not stored.
	 */
	public static String getData(String key) {
		try {
			AppConfig conf = x.getDb(MyApp.daoConfig).selector(AppConfig.class)
					.where("confKey", "=", key).findFirst();
			return conf == null ? null : conf.getConfVal();
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * Stores the pair, overwriting an earlier value of the same key.
	 */
	public static void save(AppConfig config) {
		try {
			x.getDb(MyApp.daoConfig).saveOrUpdate(config);
		} catch (DbException e) {
		}
	}

	/**
	 * Deletes every setting (logout).
	 */
	public static void delete() {
		try {
			x.getDb(MyApp.daoConfig).delete(AppConfig.class);
		} catch (DbException e) {
		}
	}

	/**
	 * Deletes the setting stored under the key.
	 */
	public static void delete(String key) {
		try {
			x.getDb(MyApp.daoConfig).delete(AppConfig.class, WhereBuilder.b("confKey", "=", key));
		} catch (DbException e) {
		}
	}
}
