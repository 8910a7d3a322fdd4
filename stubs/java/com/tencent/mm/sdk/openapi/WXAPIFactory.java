/*
 * Stand-in for the old WeChat SDK's WXAPIFactory, which no registry serves: the WeChat app is not
 * installed here, so the handle it makes reports that and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the {@link IWXAPI} handle.
 */
public class WXAPIFactory {

	/**
	 * Returns a handle for the app id. WeChat is not installed, so the handle registers the id,
	 * reports no WeChat app (API level 0) and hands on no request.
	 */
	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
