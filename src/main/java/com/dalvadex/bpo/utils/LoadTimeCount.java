package com.dalvadex.bpo.utils;

import android.os.CountDownTimer;

import com.dalvadex.bpo.utils.abs.CountDownCallBack;

/**
 * 发送超时计时: a countdown for one message being sent (by its temporary id); when it runs out
 * the callback is told, so the sending spinner can be taken away.
 */
public class LoadTimeCount extends CountDownTimer {

	private String tmpid;
	private CountDownCallBack callBack;

	public LoadTimeCount(long millisInFuture, long countDownInterval, String tmpid, CountDownCallBack callBack) {
		super(millisInFuture, countDownInterval);
		this.tmpid = tmpid;
		this.callBack = callBack;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		callBack.onCountFinish(tmpid);
	}
}
