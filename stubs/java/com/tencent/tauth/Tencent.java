/*
 * Stand-in for the QQ SDK's Tencent, which no registry serves: the QQ app is not installed here,
 * so no share is done and the listener hears an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The app's handle on QQ, made by {@link #createInstance(String, Context)}.
 */
public class Tencent {

	/**
	 * The error code the listener gets: QQ is not installed.
	 */
	private static final int ERROR_QQ_NOT_INSTALLED = -1;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Shares the link described by params (QQShare keys) to a QQ chat. QQ is not installed, so
	 * the listener's onError is called at once.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(notInstalled());
	}

	/**
	 * Shares the link described by params (QzoneShare keys) to Qzone. QQ is not installed, so
	 * the listener's onError is called at once.
	 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(notInstalled());
	}

	private UiError notInstalled() {
		return new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "app id " + appId + ": nothing was shared");
	}
}
