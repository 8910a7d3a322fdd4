/*
 * Posts the access token to the friend list endpoint and, only when the reply's error is "0",
 * parses its "friends" array into Contact objects and replaces every stored Contact row with them.
 * Any failure in the request, the parsing or the database is swallowed, so the stored contacts
 * stay as they were.
 */
package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.contacts.Contact;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

/**
 * 好友下载服务: downloads the user's contacts (friends, public accounts, single chats) and
 * replaces the stored Contact rows with them.
 */
public class FriendsReceiveService extends IntentService {

	public FriendsReceiveService() {
		super("FriendsReceiveService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/friend/v2/gFriends");
		params.addBodyParameter("access_token", LoginDao.getToken());
		try {
			JSONObject reply = new JSONObject(x.http().postSync(params, String.class));
			if (!"0".equals(reply.optString("error"))) {
				return;
			}
			List<Contact> friends = DataGson.getInstance().fromJson(String.valueOf(reply.optJSONArray("friends")),
					new TypeToken<List<Contact>>() {
					}.getType());
			DbManager db = x.getDb(MyApp.daoConfig);
			SQLiteDatabase database = db.getDatabase();
			// Delete and save share one transaction, so a failing save rolls the delete back,
			// while a null or empty list still commits an emptied table.
			database.beginTransaction();
			try {
				db.delete(Contact.class);
				if (friends != null && friends.size() > 0) {
					db.save(friends);
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (Throwable e) {
			// The stored contacts stay as they are
		}
	}
}
