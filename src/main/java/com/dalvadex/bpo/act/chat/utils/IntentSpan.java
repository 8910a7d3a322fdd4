package com.dalvadex.bpo.act.chat.utils;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击文字: a piece of text (e.g. a #topic#) that opens a screen when tapped.
 */
public class IntentSpan extends ClickableSpan {

	private Intent intent;

	/**
	 * intent: the screen to open, with its extras.
	 */
	public IntentSpan(Intent intent) {
		this.intent = intent;
	}

	@Override
	public void onClick(View widget) {
		widget.getContext().startActivity(intent);
	}
}
