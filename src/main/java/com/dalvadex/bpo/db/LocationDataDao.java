package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.location.LocationData;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Locations of the device as they were fixed: LocationData rows with their time lts.
 */
public class LocationDataDao {

	/**
	 * The most recent location, or null when none is stored.
	 */
	public static LocationData getLatestLocation() {
		try {
			return x.getDb(MyApp.daoConfig).selector(LocationData.class).orderBy("lts", true).findFirst();
		} catch (DbException e) {
			return null;
		}
	}
}
