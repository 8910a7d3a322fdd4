package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

/** The body of a video message. */
public class VideoMsg {
	private String pic;
	private String video;
	/** size (MB) */
	private String size;
	/** length (s) */
	private String tm;

	/** Parses the JSON text; null when it is not valid. */
	public static VideoMsg fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, VideoMsg.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getPic() {
		return pic;
	}

	public String getVideo() {
		return video;
	}

	public String getSize() {
		return size;
	}

	public String getTm() {
		return tm;
	}
}
