package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.logging.LogLiving;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

/**
 * 直播动作记录服务: uploads the finished live sessions of room owners (LogLiving rows with an end
 * time, written by the live room) and deletes the rows the server has taken.
 */
public class LivingActionTraceService extends IntentService {

	public LivingActionTraceService() {
		super("LivingActionTraceService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			DbManager db = x.getDb(MyApp.daoConfig);
			// An end time of 0 marks a session still open
			List<LogLiving> done = db.selector(LogLiving.class).where("eTime", ">", 0).findAll();
			if (done == null || done.isEmpty()) {
				return;
			}
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/groupLiveRoom/v2/liveTrace");
			params.addBodyParameter("access_token", LoginDao.getToken());
			params.addBodyParameter("logs", DataGson.getInstance().toJson(done));
			if ("0".equals(new JSONObject(x.http().postSync(params, String.class)).optString("error"))) {
				db.delete(done);
			}
		} catch (Throwable e) {
			// Kept for the next run
		}
	}
}
