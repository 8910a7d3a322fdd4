/*
 * Stand-in for the old WeChat SDK's SendMessageToWX, which no registry serves: the request that
 * shares a message to a WeChat chat or to the timeline.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Holds the share request.
 */
public class SendMessageToWX {

	/**
	 * Shares message to a chat (WXSceneSession) or to the timeline (WXSceneTimeline).
	 */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
