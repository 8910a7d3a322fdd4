package com.dalvadex.bpo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络工具: the connection type and the phone's own address.
 */
public class NetUtils {

	/**
	 * 0 no connection, 1 wifi, 2 another connection (mobile data ...); above 0 means connected.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return 0;
		}
		return ni.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * The phone's first IPv4 address that is not the loopback one, "" when it has none.
	 */
	public static String getPhoneIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return "";
	}
}
