package com.dalvadex.bpo.service;

import com.dalvadex.bpo.model.msg.GMsg;

/**
 * 同步并发送群聊的语音消息: sends the group's recorded voice messages (tp 190) that are waiting.
 * Started with "gno" (and, from a sender, the new message as "msg"); queueing, upload and
 * posting are ShareCommitService's.
 */
public class GroupMsgSendAudioService extends ShareCommitService {

	public GroupMsgSendAudioService() {
		super("GroupMsgSendAudioService");
	}

	@Override
	protected String queuedAction() {
		return "com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENDING_AUDIO";
	}

	@Override
	protected String progressAction() {
		return null;
	}

	@Override
	protected void onSent(GMsg sent, String tmpid) {
		broadcast("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENT_AUDIO", sent, tmpid);
	}
}
