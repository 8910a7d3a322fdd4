package com.dalvadex.bpo.db;

import com.dalvadex.bpo.model.TimeStamp;
import com.dalvadex.bpo.model.ad.AdData;
import com.dalvadex.bpo.model.contacts.Contact;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.location.LocationData;
import com.dalvadex.bpo.model.logging.LogLiving;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.GMsgBest;
import com.dalvadex.bpo.model.msg.TsRp;
import com.dalvadex.bpo.model.vote.VoteInterval;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Wipes the local data on logout and on a database version change.
 */
public class DaoMaster {

	/** The data tables. Not the session (LoginUser, LoginResponse) nor the settings (AppConfig):
	 *  logout drops and clears those itself, an upgrade keeps them. */
	private static final Class<?>[] DATA_TABLES = { GMsg.class, GMsgBest.class, TsRp.class, XcbGp.class,
			Contact.class, LRoom.class, TimeStamp.class, LocationData.class, LogLiving.class,
			VoteInterval.class, AdData.class };

	/**
	 * Drops every data table; xUtils creates each again, with its current columns, on the next
	 * save.
	 */
	public static void deleteDataTable(DbManager db) {
		for (Class<?> table : DATA_TABLES) {
			try {
				db.dropTable(table);
			} catch (DbException e) {
			}
		}
	}
}
