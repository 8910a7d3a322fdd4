package com.dalvadex.bpo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvadex.bpo.R;

/**
 * 权限工具: storage permission check and the "permission missing" message.
 */
public class PermissionUtils {

	/**
	 * True when the app may write to the shared storage.
	 */
	public static boolean hasCanWrite(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Tells the user which permission to turn on. pms: 1 microphone, 2 camera, 3 storage,
	 * 4 location; any other value gives the general message.
	 */
	public static void showPermissionMsg(Context context, int pms) {
		int name;
		switch (pms) {
			case 1:
				name = R.string.util_permission_audio;
				break;
			case 2:
				name = R.string.util_permission_camera;
				break;
			case 3:
				name = R.string.util_permission_storage;
				break;
			case 4:
				name = R.string.util_permission_location;
				break;
			default:
				DialogUtils.showMessage(context, context.getString(R.string.util_permission_general));
				return;
		}
		DialogUtils.showMessage(context, context.getString(R.string.util_permission_msg, context.getString(name)));
	}
}
