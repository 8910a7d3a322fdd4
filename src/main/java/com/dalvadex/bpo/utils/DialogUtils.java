package com.dalvadex.bpo.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.dalvadex.bpo.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 提示与进度框: short messages (toasts) and progress dialogs. Progress dialogs are kept by a tag
 * (usually the screen's TAG), so the code that closes one needs only the tag.
 */
public class DialogUtils {

	/** the tag of the progress dialog opened without one */
	private static final String NO_TAG = "";

	private static final Map<String, MyProgressDialog> progressMap = new HashMap<String, MyProgressDialog>();

	/**
	 * A short message at the bottom of the screen.
	 */
	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A short message in the middle of the screen.
	 */
	public static void showMessageCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Shows the progress dialog of this tag with the text (none when empty). While the tag's
	 * dialog is still showing, that one is returned and no second one opens.
	 */
	public static synchronized MyProgressDialog showProgress(String tag, Context context, String text, boolean cancelable) {
		MyProgressDialog dialog = progressMap.get(tag);
		if (dialog != null && dialog.isShowing()) {
			return dialog;
		}
		dialog = new MyProgressDialog(context, text);
		dialog.setCancelable(cancelable);
		dialog.show();
		progressMap.put(tag, dialog);
		return dialog;
	}

	/**
	 * The progress dialog without a tag (closed by {@link #disProgress()}); it can be cancelled.
	 */
	public static MyProgressDialog showProgress(Context context, String text) {
		return showProgress(NO_TAG, context, text, true);
	}

	/**
	 * The progress dialog of this tag showing the text.
	 */
	public static MyProgressDialog showProgressWithContent(String tag, Context context, String text, boolean cancelable) {
		return showProgress(tag, context, text, cancelable);
	}

	/**
	 * Closes the progress dialog of this tag, if any.
	 */
	public static synchronized void disProgress(String tag) {
		MyProgressDialog dialog = progressMap.remove(tag);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Closes the progress dialog opened without a tag.
	 */
	public static void disProgress() {
		disProgress(NO_TAG);
	}

	/**
	 * Closes every progress dialog.
	 */
	public static synchronized void cleanProgress() {
		for (MyProgressDialog dialog : progressMap.values()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		progressMap.clear();
	}
}
