/*
 * Stand-in for the JPush client's JPushInterface, which no registry serves: there is no push
 * service here, so it only keeps the push on/off state in memory.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Static entry points of the push client, as the app calls them.
 */
public class JPushInterface {

	private static volatile boolean pushStopped = false;

	/**
	 * Stops receiving pushes.
	 */
	public static void stopPush(Context context) {
		pushStopped = true;
	}

	/**
	 * Sets the daily period in which pushes arrive silently. There is no push service here to
	 * tell, so nothing is done.
	 */
	public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
	}

	/**
	 * Registers the alias and tags the push server addresses this device by. There is no push
	 * server here, so nothing is sent.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}
