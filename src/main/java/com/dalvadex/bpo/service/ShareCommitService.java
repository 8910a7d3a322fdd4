package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.msg.GMsg;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 分享提交服务: sends the trip shares of a group (extra "gno") that are waiting to go out.
 * A sender hands a new message over as the extra "msg" (a GMsg with tmpid, gno, tp and the msg
 * JSON naming local files); it stays queued in the cache until the server has it, so a start
 * with only "gno" sends again what is still waiting. Local files named in the msg JSON are
 * uploaded first and replaced by their URLs. The other send services of the chat extend this
 * one and differ only in the broadcasts.
 */
public class ShareCommitService extends IntentService {

	public ShareCommitService() {
		super("ShareCommitService");
	}

	protected ShareCommitService(String name) {
		super(name);
	}

	/** Global action sent when a message is queued: the chat shows a placeholder row. */
	protected String queuedAction() {
		return "com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG";
	}

	/** Global action carrying the upload progress (msg with rank), or null for none. */
	protected String progressAction() {
		return "com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS";
	}

	/** Tells the chat that the message is sent, and the trip-share feed that it has new data. */
	protected void onSent(GMsg sent, String tmpid) {
		broadcast("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG", sent, tmpid);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dalvadex.bpo.action.ACTION_TRIP_SHARE_PULL_NEW_DATA"));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		String gno = intent.getStringExtra("gno");
		GMsg msg = (GMsg) intent.getSerializableExtra("msg");
		String key = getClass().getSimpleName() + "_" + gno;
		ArrayList<GMsg> pending = (ArrayList<GMsg>) MyApp.getInstance().getCacheObject(key);
		if (pending == null) {
			pending = new ArrayList<GMsg>();
		}
		if (msg != null) {
			pending.add(msg);
			MyApp.getInstance().saveCacheObject(key, pending);
			broadcast(queuedAction(), msg, msg.getTmpid());
		}
		for (GMsg m : new ArrayList<GMsg>(pending)) {
			GMsg sent = commit(m);
			if (sent == null) {
				// Stays queued; a row showing progress switches to "retry"
				if (progressAction() != null) {
					m.setCommitting(false);
					broadcast(progressAction(), m, m.getTmpid());
				}
				continue;
			}
			pending.remove(m);
			MyApp.getInstance().saveCacheObject(key, pending);
			MsgDao.saveGmsg(sent);
			onSent(sent, m.getTmpid());
		}
	}

	protected void broadcast(String action, GMsg msg, String tmpid) {
		Intent intent = new Intent(action);
		intent.putExtra("msg", msg);
		intent.putExtra("tmpid", tmpid);
		sendBroadcast(intent);
	}

	/** Uploads the message's files and posts it; returns the server's copy, or null on failure. */
	private GMsg commit(GMsg m) {
		try {
			Object body = upload(new JSONObject(m.getMsg()), new HashMap<String, String>(), m);
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/groupMsg/v2/smsg");
			params.addBodyParameter("access_token", LoginDao.getToken());
			params.addBodyParameter("gno", m.getGno());
			params.addBodyParameter("tp", m.getTp());
			params.addBodyParameter("msg", body.toString());
			params.addBodyParameter("tmpid", m.getTmpid());
			GMsg sent = GMsg.fromJson(x.http().postSync(params, String.class));
			return sent != null && "0".equals(sent.getError()) ? sent : null;
		} catch (Throwable e) {
			return null;
		}
	}

	/** Replaces every string naming a local file (in objects and arrays) by its uploaded URL. */
	private Object upload(Object value, Map<String, String> urls, GMsg m) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			JSONArray names = o.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				o.put(names.getString(i), upload(o.get(names.getString(i)), urls, m));
			}
			return o;
		}
		if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, upload(a.get(i), urls, m));
			}
			return a;
		}
		File file = value instanceof String ? localFile((String) value) : null;
		if (file == null) {
			return value;
		}
		if (!urls.containsKey(file.getPath())) {
			urls.put(file.getPath(), uploadFile(file, m));
		}
		return urls.get(file.getPath());
	}

	/** A full path, or a bare file name in the video or voice folder; null when it is no file. */
	private File localFile(String v) {
		if (v.startsWith("/")) {
			return new File(v).isFile() ? new File(v) : null;
		}
		if (v.length() == 0 || v.contains("/")) {
			return null;
		}
		File f = new File(Const.VCR_SAVE_PATH, v);
		if (!f.isFile()) {
			f = new File(Const.AMR_SAVE_PATH, v);
		}
		return f.isFile() ? f : null;
	}

	/** Posts the file as multipart field "file"; the reply's "url" is where it now lives. */
	private String uploadFile(final File file, final GMsg m) throws Exception {
		final long len = file.length();
		RequestBody part = new RequestBody() {
			@Override
			public MediaType contentType() {
				return MediaType.parse("application/octet-stream");
			}

			@Override
			public long contentLength() {
				return len;
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				Source src = Okio.source(file);
				long done = 0, n;
				int last = -1;
				try {
					while ((n = src.read(sink.buffer(), 8192)) != -1) {
						sink.flush();
						done += n;
						int rank = (int) Math.min(99, done * 100 / Math.max(len, 1));
						if (rank != last && progressAction() != null) {
							last = rank;
							m.setRank(rank);
							m.setCommitting(true);
							broadcast(progressAction(), m, m.getTmpid());
						}
					}
				} finally {
					src.close();
				}
			}
		};
		MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("access_token", String.valueOf(LoginDao.getToken()))
				.addFormDataPart("file", file.getName(), part).build();
		Request request = new Request.Builder().url(getString(R.string.http_service_url) + "/app/file/v2/upload").post(body).build();
		JSONObject reply = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
		if (!"0".equals(reply.optString("error"))) {
			throw new IOException("upload failed: " + reply.optString("error"));
		}
		return reply.getString("url");
	}
}
