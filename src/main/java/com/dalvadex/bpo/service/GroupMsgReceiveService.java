package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.db.AppDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.PushContent;
import com.dalvadex.bpo.model.TimeStamp;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.GMsgResp;
import com.dalvadex.bpo.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 群消息接收服务: pulls the new messages of group "gno" (those changed after the stored sync mark
 * /app/groupMsg/v2/gl_&lt;gno&gt;), stores them and moves the mark on the way the chat screen does,
 * then tells an open chat with the local MSG_&lt;gno&gt; broadcast. Unless "justLoading" is set,
 * the group's row in the group list is refreshed too (GroupReceiveService).
 */
public class GroupMsgReceiveService extends IntentService {

	public GroupMsgReceiveService() {
		super("GroupMsgReceiveService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String gno = intent.getStringExtra("gno");
		String key = "/app/groupMsg/v2/gl_" + gno;
		String lts = AppDao.getTimeStamp(key);
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/groupMsg/v2/gl");
		params.addBodyParameter("access_token", LoginDao.getToken());
		if (!StringUtils.isEmpty(lts)) {
			params.addBodyParameter("ults", lts);
		}
		params.addBodyParameter("f", "N");
		params.addBodyParameter("gno", gno);
		GMsgResp resp;
		try {
			resp = GMsgResp.fromJson(x.http().postSync(params, String.class));
		} catch (Throwable e) {
			return;
		}
		if (resp == null || !"0".equals(resp.getError()) || resp.getMsgs() == null || resp.getMsgs().size() == 0) {
			return;
		}
		String openId = LoginDao.getOpenId();
		long lt = StringUtils.isEmpty(lts) ? 0 : Long.parseLong(lts);
		// The oldest mark too, as the chat's own load keeps it: older pages are asked for below it
		String oldKey = "/app/groupMsg/v2/gl_old_" + gno;
		String old = AppDao.getTimeStamp(oldKey);
		long oldLt = StringUtils.isEmpty(old) || "0".equals(old) ? Long.MAX_VALUE : Long.parseLong(old);
		for (GMsg msg : resp.getMsgs()) {
			lt = Math.max(lt, msg.getUlts());
			oldLt = Math.min(oldLt, msg.getUlts());
			if (msg.getOrgTags() != null) {
				msg.setTags(DataGson.getInstance().toJson(msg.getOrgTags()));
			}
			// A notice (tp 80) naming another user is not kept, as in the chat's own load
			if ("80".equals(msg.getTp()) && msg.getOid() != null && !StringUtils.isEmpty(openId)) {
				PushContent content = PushContent.fromJson(msg.getMsg());
				if (content == null || (content.getAoid() != null && !content.getAoid().equals(openId) && !msg.getOid().equals(openId))) {
					continue;
				}
			}
			MsgDao.saveGmsg(msg);
		}
		TimeStamp ts = new TimeStamp();
		ts.seturl(key);
		ts.setLts(String.valueOf(lt));
		AppDao.saveTimeStamp(ts);
		TimeStamp oldTs = new TimeStamp();
		oldTs.seturl(oldKey);
		oldTs.setLts(String.valueOf(oldLt));
		AppDao.saveTimeStamp(oldTs);

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ourbull.obtrip.action.MSG_" + gno));
		if (!intent.getBooleanExtra("justLoading", false)) {
			Intent group = new Intent(this, GroupReceiveService.class);
			group.putExtra("gno", gno);
			startService(group);
		}
	}
}
