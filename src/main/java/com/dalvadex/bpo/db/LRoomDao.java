package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.liveroom.LRoom;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Local cache of live rooms seen in the room lists: LRoom rows keyed by gno.
 */
public class LRoomDao {

	/**
	 * The cached room, or null.
	 */
	public static LRoom getLRoom(String gno) {
		try {
			return x.getDb(MyApp.daoConfig).selector(LRoom.class).where("gno", "=", gno).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * Caches the room (callers save only rooms not cached yet).
	 */
	public static void saveLRoom(LRoom room) {
		try {
			x.getDb(MyApp.daoConfig).saveOrUpdate(room);
		} catch (DbException e) {
		}
	}
}
