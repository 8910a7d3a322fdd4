package com.dalvadex.bpo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用信息: the app's version and a short description of the phone.
 */
public class AppInfoUtil {

	/**
	 * The app's version code, 0 when it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * System, phone model and app version, e.g. "Android 14;Google Pixel 8;2.3.1".
	 */
	public static String getMechineInfo(Context context) {
		PackageInfo info = getPackageInfo(context);
		return "Android " + Build.VERSION.RELEASE + ";" + Build.MANUFACTURER + " " + Build.MODEL + ";"
				+ (info == null ? "" : info.versionName);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
