package com.dalvadex.bpo.service;

import com.dalvadex.bpo.model.msg.GMsg;

/**
 * 分享动态提交服务: sends the news items shared into the group (tp 90) that are waiting.
 * Started with "gno" (and, from a sender, the new message as "msg"); queueing, upload and
 * posting are ShareCommitService's.
 */
public class ShareNewsCommitService extends ShareCommitService {

	public ShareNewsCommitService() {
		super("ShareNewsCommitService");
	}

	@Override
	protected String queuedAction() {
		return "com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_NEWS";
	}

	@Override
	protected String progressAction() {
		return null;
	}

	@Override
	protected void onSent(GMsg sent, String tmpid) {
		broadcast("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG", sent, tmpid);
	}
}
