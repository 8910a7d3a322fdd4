package com.dalvadex.bpo.utils;

import android.content.Context;

/**
 * 尺寸换算: dp to pixels.
 */
public class DisplayUtil {

	/**
	 * Pixels for a size in dp on this screen, rounded.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
