package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.vote.VoteInterval;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * When the live-room vote prompt was last shown: VoteInterval rows per room (gno) with the time
 * vTime in seconds.
 */
public class VoteIntervalDao {

	/**
	 * Time (seconds) of the room's latest vote prompt, 0 when there was none.
	 */
	public static long findLastestVote(String gno) {
		try {
			VoteInterval vote = x.getDb(MyApp.daoConfig).selector(VoteInterval.class).where("gno", "=", gno)
					.orderBy("vTime", true).findFirst();
			return vote == null ? 0 : vote.getvTime();
		} catch (DbException e) {
			return 0;
		}
	}

	/**
	 * Records a vote prompt.
	 */
	public static void save(VoteInterval vote) {
		try {
			x.getDb(MyApp.daoConfig).save(vote);
		} catch (DbException e) {
		}
	}
}
