package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.ad.AdData;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

/**
 * 广告更新服务: once per app run, downloads the splash adverts (for the session "token") and
 * replaces the stored AdData rows the main screen picks its splash advert from.
 */
public class UpdateAdOnceService extends IntentService {

	private static boolean updated;

	public UpdateAdOnceService() {
		super("UpdateAdOnceService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (updated) {
			return;
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/advert/v2/gAds");
		params.addBodyParameter("access_token", intent.getStringExtra("token"));
		try {
			JSONObject reply = new JSONObject(x.http().postSync(params, String.class));
			if (!"0".equals(reply.optString("error"))) {
				return;
			}
			List<AdData> ads = DataGson.getInstance().fromJson(String.valueOf(reply.optJSONArray("ads")),
					new TypeToken<List<AdData>>() {
					}.getType());
			DbManager db = x.getDb(MyApp.daoConfig);
			db.delete(AdData.class);
			if (ads != null && ads.size() > 0) {
				db.save(ads);
			}
			updated = true;
		} catch (Throwable e) {
			// Tried again on the next start
		}
	}
}
