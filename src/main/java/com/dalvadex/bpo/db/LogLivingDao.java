package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.logging.LogLiving;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Log of a room owner's live sessions: LogLiving rows per day (lvDate, yyyyMMdd GMT) and room
 * (gno) with start (sTime) and end (eTime, 0 while the session is open).
 */
public class LogLivingDao {

	/**
	 * Stores a session record.
	 */
	public static void save(LogLiving log) {
		try {
			x.getDb(MyApp.daoConfig).save(log);
		} catch (DbException e) {
		}
	}

	/**
	 * The newest still open session (eTime 0) of the room on that day, or null.
	 */
	public static LogLiving findCurrent(Long lvDate, String gno) {
		try {
			return x.getDb(MyApp.daoConfig).selector(LogLiving.class).where("lvDate", "=", lvDate)
					.and("gno", "=", gno).and("eTime", "=", 0).orderBy("sTime", true).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * Stores the end time of a record read with findCurrent.
	 */
	public static void updateEndTime(LogLiving log) {
		try {
			x.getDb(MyApp.daoConfig).update(log, "eTime");
		} catch (DbException e) {
		}
	}
}
