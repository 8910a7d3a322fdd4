package com.dalvadex.bpo.model.liveroom;

import com.dalvadex.bpo.model.DataGson;

/** An advert card in the live-room list. */
public class LiveRoomAd {
	private String cp;
	/** the page it shows on */
	private String dp;
	/** the row it shows at */
	private String dl;
	private String title;
	private String pic;
	private String url;
	private String pub;
	private String lm;
	private String ls;
	private String shareURL;

	/** Parses the JSON text; null when it is not valid. */
	public static LiveRoomAd fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LiveRoomAd.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** The JSON text of the given object. */
	public static String toJson(LiveRoomAd liveRoomAd) {
		return DataGson.getInstance().toJson(liveRoomAd);
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public String getDp() {
		return dp;
	}

	public void setDp(String dp) {
		this.dp = dp;
	}

	public String getDl() {
		return dl;
	}

	public void setDl(String dl) {
		this.dl = dl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPub() {
		return pub;
	}

	public void setPub(String pub) {
		this.pub = pub;
	}

	public void setLm(String lm) {
		this.lm = lm;
	}

	public void setLs(String ls) {
		this.ls = ls;
	}

	public String getShareURL() {
		return shareURL;
	}

	public void setShareURL(String shareURL) {
		this.shareURL = shareURL;
	}
}
