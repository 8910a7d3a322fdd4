package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.msg.TsRp;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies (comments) to the trip-share feed messages: TsRp rows, keyed by cid, linked to
 * their message by mid.
 */
public class MsgRpDao {

	/**
	 * Replies to the message mid, oldest first (the last one is the newest).
	 */
	public static List<TsRp> getTsRpsByGmid(String mid) {
		try {
			List<TsRp> rps = x.getDb(MyApp.daoConfig).selector(TsRp.class).where("mid", "=", mid)
					.orderBy("lts", false).findAll();
			return rps == null ? new ArrayList<TsRp>() : rps;
		} catch (DbException e) {
			return new ArrayList<TsRp>();
		}
	}

	/**
	 * True when the reply (same cid) is stored.
	 */
	public static boolean isExitsRp(TsRp rp) {
		try {
			return x.getDb(MyApp.daoConfig).selector(TsRp.class).where("cid", "=", rp.getCid()).count() > 0;
		} catch (DbException e) {
			return false;
		}
	}

	/**
	 * Stores the reply.
	 */
	public static void saveRp(TsRp rp) {
		try {
			x.getDb(MyApp.daoConfig).save(rp);
		} catch (DbException e) {
		}
	}

	/**
	 * Deletes the reply (same cid).
	 */
	public static void delRp(TsRp rp) {
		try {
			x.getDb(MyApp.daoConfig).delete(TsRp.class, WhereBuilder.b("cid", "=", rp.getCid()));
		} catch (DbException e) {
		}
	}
}
