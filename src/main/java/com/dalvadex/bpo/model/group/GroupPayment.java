/*
 * Holds the paid-entry reply of a group: name, background, admins, share and open flags, entry
 * price and tip texts. fromJson fills it, and callers only read it, since there are no setters.
 */
package com.dalvadex.bpo.model.group;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** The paid-entry state of a group. */
public class GroupPayment {
	private String error;
	private String nm;
	private String bg;
	private List<String> adminIds;
	private String isShare;
	private String selectedOpen;
	private int pc;
	private String readCnt;
	private String ep;
	/**
	 * ePrice is a double, while pc is an int and readCnt a String, so each needs its own handling
	 * when shown or compared.
	 */
	private double ePrice;
	private String eTips;
	private String tips;
	private String tipsUrl;

	/** Parses the JSON text; null when it is not valid. */
	public static GroupPayment fromJson(String json) {
		// Every exception becomes a null result.
		try {
			return DataGson.getInstance().fromJson(json, GroupPayment.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public String getNm() {
		return nm;
	}

	public String getBg() {
		return bg;
	}

	public List<String> getAdminIds() {
		return adminIds;
	}

	public String getIsShare() {
		return isShare;
	}

	public String getSelectedOpen() {
		return selectedOpen;
	}

	public int getPc() {
		return pc;
	}

	public String getReadCnt() {
		return readCnt;
	}

	public String getEp() {
		return ep;
	}

	public double getePrice() {
		return ePrice;
	}

	public String geteTips() {
		return eTips;
	}

	public String getTips() {
		return tips;
	}

	public String getTipsUrl() {
		return tipsUrl;
	}
}
