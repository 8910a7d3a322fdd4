/*
 * Read-only news message body filled only by fromJson; each of its seven string fields stays null
 * when it is absent from the JSON.
 */
package com.dalvadex.bpo.model.news;

import com.dalvadex.bpo.model.DataGson;

/** A news message. */
public class NewsMsg {
	private String title;
	private String lm;
	private String pic;
	private String url;
	private String gno;
	private String pubNm;
	private String pubOid;

	/** Parses the JSON text; null when it is not valid. */
	public static NewsMsg fromJson(String json) {
		// Parse failures are swallowed and return null, so the caller must null-check the result
		// before calling any getter.
		try {
			return DataGson.getInstance().fromJson(json, NewsMsg.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getLm() {
		return lm;
	}

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}

	public String getGno() {
		return gno;
	}

	public String getPubNm() {
		return pubNm;
	}

	public String getPubOid() {
		return pubOid;
	}
}
