package com.dalvadex.bpo.utils;

import java.text.DecimalFormat;

/**
 * 字符串工具: empty checks, image thumbnail links and money formatting.
 */
public class StringUtils {

	/**
	 * True for null or a text of only blanks.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True when the text is a web link (http or https).
	 */
	public static boolean isHttp(String url) {
		return url != null && url.toLowerCase().startsWith("http");
	}

	/**
	 * The thumbnail link of a stored image: the image service scales it to 200 px wide when
	 * asked by the x-oss-process parameter. Local paths and empty texts are returned as they are.
	 */
	public static String getThumbBmpUrl(String url) {
		if (!isHttp(url)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize,m_lfit,w_200";
	}

	/**
	 * An amount in yuan with two decimals, e.g. 5.0 gives "5.00".
	 */
	public static String getRMBNumber(Double amount) {
		return new DecimalFormat("0.00").format(amount);
	}

	/**
	 * A price with two decimals, e.g. 128.5 gives "128.50".
	 */
	public static String getDoublePrice(double price) {
		return new DecimalFormat("0.00").format(price);
	}
}
