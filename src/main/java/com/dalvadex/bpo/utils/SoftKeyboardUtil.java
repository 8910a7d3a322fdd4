package com.dalvadex.bpo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘监听: tells a listener when the soft keyboard opens or closes, and how tall it is.
 */
public class SoftKeyboardUtil {

	/**
	 * Called when the keyboard shows or hides.
	 */
	public interface OnSoftKeyboardChangeListener {
		void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
	}

	/**
	 * Watches the activity's window: whenever its visible part shrinks by more than a quarter of
	 * the screen the keyboard counts as shown, and the listener hears each change.
	 */
	public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int lastHeight = -1;

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int rootHeight = decorView.getRootView().getHeight();
				int height = rootHeight - rect.bottom;
				if (height != lastHeight) {
					lastHeight = height;
					listener.onSoftKeyBoardChange(height, height > rootHeight / 4);
				}
			}
		});
	}
}
