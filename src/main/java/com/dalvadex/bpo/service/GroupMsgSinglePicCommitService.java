package com.dalvadex.bpo.service;

import com.dalvadex.bpo.model.msg.GMsg;

/**
 * 单图提交服务: sends the group's single-picture messages (tp 110) that are waiting.
 * Started with "gno" (and, from a sender, the new message as "msg"); queueing, upload and
 * posting are ShareCommitService's.
 */
public class GroupMsgSinglePicCommitService extends ShareCommitService {

	public GroupMsgSinglePicCommitService() {
		super("GroupMsgSinglePicCommitService");
	}

	@Override
	protected String queuedAction() {
		return "com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG";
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
