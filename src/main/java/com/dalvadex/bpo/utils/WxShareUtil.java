package com.dalvadex.bpo.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalvadex.bpo.app.MyApp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享: sends a web page or a text to a WeChat chat or to the WeChat timeline through the
 * app's WeChat handle (MyApp.api).
 */
public class WxShareUtil {

	/** WeChat takes thumbnails of at most this many pixels a side */
	private static final int THUMB_SIZE = 150;

	/**
	 * Shares a link with title, description and thumbnail; to the timeline when isTimeline.
	 */
	public static void sendWebPageToWx(MyApp app, Context context, String title, String desc, String url,
			Bitmap thumb, boolean isTimeline) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = desc;
		if (thumb != null) {
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		}
		send(app, msg, "webpage", isTimeline);
	}

	/**
	 * Shares a plain text; to the timeline when isTimeline.
	 */
	public static void sendTextToWx(MyApp app, Context context, String text, boolean isTimeline) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = text;
		send(app, msg, "text", isTimeline);
	}

	private static void send(MyApp app, WXMediaMessage msg, String type, boolean isTimeline) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		app.api.sendReq(req);
	}
}
