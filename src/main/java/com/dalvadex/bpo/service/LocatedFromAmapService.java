package com.dalvadex.bpo.service;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.location.LocationData;

import org.xutils.x;

import java.util.List;
import java.util.Locale;

/**
 * 定位服务: takes the device's last known location (GPS, else network), stores it with its
 * address as the latest LocationData and sends the local ACTION_LOCATED_CHINA with cn = "Y" when
 * it lies in China. Without a location, or without the location permission (then local
 * ACTION_NO_PERMISSION, pms 4), nothing is stored.
 */
public class LocatedFromAmapService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location loc;
		try {
			loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			Intent no = new Intent("com.ourbull.obtrip.action.ACTION_NO_PERMISSION");
			no.putExtra("pms", 4);
			LocalBroadcastManager.getInstance(this).sendBroadcast(no);
			loc = null;
		}
		if (loc == null) {
			stopSelf();
		} else {
			located(loc);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Looks the address up off the main thread, stores the location and reports it. */
	private void located(final Location loc) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				double lat = loc.getLatitude(), lng = loc.getLongitude();
				LocationData data = new LocationData();
				data.setLat(lat);
				data.setLng(lng);
				data.setLts(System.currentTimeMillis());
				// Without an address the country is judged by China's bounding box
				String cn = lat > 18 && lat < 54 && lng > 73 && lng < 135 ? "Y" : "N";
				try {
					List<Address> list = new Geocoder(LocatedFromAmapService.this, Locale.getDefault()).getFromLocation(lat, lng, 1);
					if (list != null && list.size() > 0) {
						Address a = list.get(0);
						data.setStreet(a.getThoroughfare());
						data.setCity(a.getLocality());
						data.setProv(a.getAdminArea());
						data.setCty(a.getCountryName());
						cn = "CN".equals(a.getCountryCode()) ? "Y" : "N";
					}
				} catch (Exception e) {
					// No geocoder or no network: the location is kept without its address
				}
				data.setBeCn(cn);
				try {
					x.getDb(MyApp.daoConfig).save(data);
				} catch (Exception e) {
					// Not stored; the screens keep the previous location
				}
				Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_LOCATED_CHINA");
				intent.putExtra("cn", cn);
				LocalBroadcastManager.getInstance(LocatedFromAmapService.this).sendBroadcast(intent);
				stopSelf();
			}
		}).start();
	}
}
