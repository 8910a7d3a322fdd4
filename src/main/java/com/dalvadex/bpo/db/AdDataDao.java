package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.ad.AdData;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Splash adverts kept for the start screen: AdData rows per place (loc: a city, province or
 * country name, or "ALL" for everywhere).
 */
public class AdDataDao {

	/**
	 * The advert for the place, or null.
	 */
	public static AdData getAd(String loc) {
		try {
			return x.getDb(MyApp.daoConfig).selector(AdData.class).where("loc", "=", loc).findFirst();
		} catch (DbException e) {
			return null;
		}
	}
}
