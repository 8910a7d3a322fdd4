/*
 * Holds the groups reply: the list of groups, a live ban time kept as a String, rules for system
 * messages to delete, and live-room tip texts. fromJson builds it and callers only read it.
 */
package com.dalvadex.bpo.model.group;

import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.msg.DeleteSystemMsg;

import java.util.List;

/** The reply with the user's groups. */
public class XcbGpResp {
	private String error;
	private List<XcbGp> groups;
	private String liveBanTime;
	private List<DeleteSystemMsg> msgsToDelete;
	private List<String> liveRmTips;

	/** Parses the JSON text; null when it is not valid. */
	public static XcbGpResp fromJson(String json) {
		// Every exception becomes a null result.
		try {
			return DataGson.getInstance().fromJson(json, XcbGpResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public List<XcbGp> getGroups() {
		return groups;
	}

	public String getLiveBanTime() {
		return liveBanTime;
	}

	public List<DeleteSystemMsg> getMsgsToDelete() {
		return msgsToDelete;
	}

	public List<String> getLiveRmTips() {
		return liveRmTips;
	}
}
