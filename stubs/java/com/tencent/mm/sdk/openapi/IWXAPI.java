/*
 * Stand-in for the old WeChat SDK's IWXAPI, which no registry serves: the WeChat app is not
 * installed here, so nothing can be sent to it.
 */
package com.tencent.mm.sdk.openapi;

/**
 * The app's handle on WeChat, made by {@link WXAPIFactory#createWXAPI}.
 */
public interface IWXAPI {

	/**
	 * Registers the app id with WeChat. Returns true when registered.
	 */
	boolean registerApp(String appId);

	/**
	 * True when the WeChat app is installed.
	 */
	boolean isWXAppInstalled();

	/**
	 * The API level of the installed WeChat app, 0 when there is none.
	 */
	int getWXAppSupportAPI();

	/**
	 * Hands a request (e.g. a {@link SendMessageToWX.Req}) to WeChat. Returns true when it was handed on.
	 */
	boolean sendReq(BaseReq req);
}
