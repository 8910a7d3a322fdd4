package com.dalvadex.bpo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯标题: a one-line TextView whose text scrolls sideways without end when it is too long.
 */
public class AutoHorizontalScrollTextView extends TextView {

	public AutoHorizontalScrollTextView(Context context) {
		super(context);
		init();
	}

	public AutoHorizontalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoHorizontalScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * The marquee only runs on a focused view, so this view always counts as focused.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
