package com.dalvadex.bpo.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具: the clock in milliseconds, today checks and GMT seconds.
 */
public class DateUtil {

	/**
	 * The current time in milliseconds since 1970 (callers compare it with message lts values,
	 * which are milliseconds too).
	 */
	public static long getSysTimeSecond() {
		return System.currentTimeMillis();
	}

	/**
	 * True when the time (milliseconds) falls on today's date in the phone's time zone.
	 */
	public static boolean isToday(long lts) {
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(lts);
		return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * The date as seconds since 1970 (the same in every time zone, i.e. GMT).
	 */
	public static long getDateTime_GMT(Date date) {
		return date.getTime() / 1000L;
	}
}
