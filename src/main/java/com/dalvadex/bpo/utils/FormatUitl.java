package com.dalvadex.bpo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式: the date formats the chat rows and logs use.
 */
public class FormatUitl {

	/** hour and minute, for messages of today */
	public static final SimpleDateFormat sdf_HHMM = new SimpleDateFormat("HH:mm", Locale.getDefault());

	/** date with hour and minute, for older messages */
	public static final SimpleDateFormat sdf_YYYYMMDD_HHSS = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	/**
	 * The time (milliseconds) written with the given format.
	 */
	public static String getTimeToS_DateByLong(long lts, SimpleDateFormat sdf) {
		return sdf.format(new Date(lts));
	}

	/**
	 * Month, day and time in the phone's time zone, e.g. "05-20 14:30".
	 */
	public static String getDate_MM_DD_z(Date date) throws ParseException {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	/**
	 * The GMT day of the date as yyyyMMdd, e.g. "20240520".
	 */
	public static String getDate_yyyyMMdd_GMT(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(date);
	}

	/**
	 * A duration as mm:ss, or H:mm:ss from one hour up; e.g. 65000 gives "01:05".
	 */
	public static String getTimeFromMillisecond(long millis) {
		long sec = millis / 1000L;
		if (sec >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
		}
		return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
	}
}
