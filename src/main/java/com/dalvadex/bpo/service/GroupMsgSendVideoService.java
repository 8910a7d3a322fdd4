package com.dalvadex.bpo.service;

import com.dalvadex.bpo.model.msg.GMsg;

/**
 * 发送群聊小视频: sends the group's small-video messages (tp 230) that are waiting,
 * with the upload progress (the same progress action as ShareCommitService).
 * Started with "gno" (and, from a sender, the new message as "msg"); queueing, upload and
 * posting are ShareCommitService's.
 */
public class GroupMsgSendVideoService extends ShareCommitService {

	public GroupMsgSendVideoService() {
		super("GroupMsgSendVideoService");
	}

	@Override
	protected String queuedAction() {
		return "com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENDING_VIDEO";
	}

	@Override
	protected void onSent(GMsg sent, String tmpid) {
		broadcast("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENT_VIDEO", sent, tmpid);
	}
}
