/*
 * Fetches the user's groups from myGroups, limited to one group when gno is given, and walks the
 * reply once. Each group is looked up by gno. A new group is saved as the server sent it, while a
 * stored one keeps its own fields and takes only the last message's time, list line and sender,
 * plus the server's unread count. After each group, a local ACTION_GROUP_UPDATE and a badge add or
 * remove broadcast carry its gno. didConvertTip builds the list line and is public and static, so
 * it can be called without this service.
 */
package com.dalvadex.bpo.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.PushContent;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.group.XcbGpResp;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.SinglePic;
import com.dalvadex.bpo.model.msg.SysMsg;
import com.dalvadex.bpo.model.reward.SendReward;
import com.dalvadex.bpo.utils.StringUtils;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * 群组同步服务: syncs the user's groups with the server, all of them or only "gno". Unknown
 * groups are stored; known ones get their last message, time and unread count. With
 * read="read" the group is marked read, here and on the server. Each group synced is announced
 * with the local ACTION_GROUP_UPDATE, and its unread state with ACTION_MAIN_GP_NEW_MSG_RP_ADD or
 * _RP_REMOVE (the main screen's badge).
 */
public class GroupReceiveService extends IntentService {

	/** Message types whose list line takes only the sender's name. */
	private static final Map<String, Integer> NAMED = new HashMap<String, Integer>();

	static {
		// Keyed by the string tp, and each resource takes the sender's name as its one format
		// argument (see the NAMED branch of didConvertTip).
		NAMED.put("10", R.string.lb_msg_type_rectip_10);
		NAMED.put("11", R.string.lb_msg_type_rectip_11);
		NAMED.put("20", R.string.lb_msg_type_rectip_20);
		NAMED.put("30", R.string.lb_msg_type_rectip_30);
		NAMED.put("40", R.string.lb_msg_type_rectip_40);
		NAMED.put("50", R.string.lb_msg_type_rectip_50);
		NAMED.put("70", R.string.lb_msg_type_rectip_70);
		NAMED.put("75", R.string.lb_msg_type_rectip_75);
		NAMED.put("90", R.string.lb_msg_type_rectip_90);
		NAMED.put("91", R.string.lb_msg_type_rectip_91);
		NAMED.put("100", R.string.lb_msg_type_rectip_100);
		NAMED.put("120", R.string.lb_msg_type_rectip_120);
		NAMED.put("121", R.string.lb_msg_type_rectip_121);
		NAMED.put("151", R.string.lb_msg_type_rectip_151);
		NAMED.put("180", R.string.lb_msg_type_rectip_180);
		NAMED.put("190", R.string.lb_msg_type_rectip_190);
		NAMED.put("200", R.string.lb_msg_type_rectip_200);
		NAMED.put("201", R.string.lb_msg_type_rectip_201);
		NAMED.put("230", R.string.lb_msg_type_rectip_230);
	}

	public GroupReceiveService() {
		super("GroupReceiveService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String gno = intent.getStringExtra("gno");
		// Only the exact string "read" counts, so any other value or none leaves the unread count
		// to the server reply.
		boolean read = "read".equals(intent.getStringExtra("read"));
		// The local count and badge are cleared before the request, so they stay cleared even when
		// the request below fails.
		if (read) {
			setUnRead(gno, 0);
			send("com.ourbull.obtrip.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE", gno);
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/group/v2/myGroups");
		params.addBodyParameter("access_token", LoginDao.getToken());
		// Without gno no filter is sent, and every group in the reply goes through the same loop.
		if (gno != null) {
			params.addBodyParameter("gno", gno);
		}
		if (read) {
			params.addBodyParameter("read", "Y");
		}
		XcbGpResp resp;
		try {
			resp = XcbGpResp.fromJson(x.http().postSync(params, String.class));
		} catch (Throwable e) {
			return;
		}
		// A null group list or an error other than "0" ends the run with nothing stored or
		// announced.
		if (resp == null || !"0".equals(resp.getError()) || resp.getGroups() == null) {
			return;
		}
		for (XcbGp g : resp.getGroups()) {
			// Groups of tp "99" are neither stored nor announced.
			if ("99".equals(g.getTp())) {
				continue;
			}
			XcbGp old = GpDao.getXcbGp(g.getGno());
			// A stored row is updated in place so its local fields are kept, and the server copy
			// is used only for a new group.
			XcbGp row = old != null ? old : g;
			GMsg last = g.getLastMsg();
			if (last != null) {
				// A last message with lts 0 keeps the group's own lt: for lts 0 and lt 1500 the
				// row gets 1500.
				row.setLt(last.getLts() == 0L ? g.getLt() : last.getLts());
				row.setLtMsg(didConvertTip(this, last));
				row.setMsgOpenId(last.getOid());
			}
			if (old == null) {
				GpDao.saveXcbGp(row);
			} else {
				GpDao.updateActiveGroup(row);
				// Only stored groups get the unread count written here, since a new group is saved
				// as g with its own fields.
				setUnRead(g.getGno(), g.getUnRead());
			}
			send("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE", g.getGno());
			// The badge follows the server's count: a count above 0 adds it, and 0 or less removes
			// it.
			send(g.getUnRead() > 0 ? "com.ourbull.obtrip.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD"
					: "com.ourbull.obtrip.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE", g.getGno());
		}
	}

	/**
	 * Updates the unRead column of the rows with this gno, and with no such row nothing changes.
	 */
	private void setUnRead(String gno, int unRead) {
		try {
			x.getDb(MyApp.daoConfig).update(XcbGp.class, WhereBuilder.b("gno", "=", gno), new KeyValue("unRead", unRead));
		} catch (DbException e) {
			// The badge count stays as it was
		}
	}

	private void send(String action, String gno) {
		Intent intent = new Intent(action);
		intent.putExtra("gno", gno);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/** The group list's one-line text for a message (null for none), as the main screen words it. */
	public static String didConvertTip(Context ctx, GMsg msg) {
		if (msg == null || msg.getTp() == null) {
			return null;
		}
		String tp = msg.getTp();
		// Types that need their content or a fixed text are checked before the NAMED lookup: "110"
		// is handled here, "190" falls through to NAMED, and "999" gets the unknown text.
		if ("80".equals(tp)) {
			PushContent pc = PushContent.fromJson(msg.getMsg());
			// Content that cannot be parsed gives an empty text after the sender's name.
			return ctx.getString(R.string.lb_msg_type_rectip_80, msg.getNm(), pc != null ? pc.getText() : "");
		} else if ("110".equals(tp)) {
			SinglePic sp = SinglePic.fromJson(msg.getMsg());
			return ctx.getString(sp != null && "Y".equals(sp.getIsEmoji()) ? R.string.lb_msg_type_rectip_110_e : R.string.lb_msg_type_rectip_110, msg.getNm());
		} else if ("160".equals(tp)) {
			SendReward sr = SendReward.fromJson(msg.getMsg());
			return ctx.getString(R.string.lb_msg_type_rectip_160, msg.getNm(), sr != null && !StringUtils.isEmpty(sr.getToNm()) ? sr.getToNm() : "");
		} else if ("9999".equals(tp)) {
			// A null body skips parsing and gives the plain system-notice text.
			SysMsg sys = msg.getMsg() != null ? SysMsg.fromJson(msg.getMsg()) : null;
			// A recall notice is shown as it is, any other one as "system notice"
			if (sys != null && sys.getNotify() != null && sys.getNotify().contains(ctx.getString(R.string.lb_recall))) {
				return sys.getNotify();
			}
			return ctx.getString(R.string.lb_receive_sys_notice);
		} else if ("210".equals(tp)) {
			return ctx.getString(R.string.lb_msg_type_rectip_210_new);
		} else if ("205".equals(tp)) {
			return ctx.getString(R.string.lb_msg_type_rectip_205);
		} else if ("211".equals(tp)) {
			return ctx.getString(R.string.lb_msg_type_rectip_211);
		} else if ("152".equals(tp) || "202".equals(tp)) {
			return ctx.getString(R.string.lb_msg_type_rectip_pay_ok);
		} else if (NAMED.containsKey(tp)) {
			return ctx.getString(NAMED.get(tp), msg.getNm());
		}
		return ctx.getString(R.string.lb_msg_type_unknow);
	}
}
