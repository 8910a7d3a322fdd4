package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** The body of a picture message. */
public class SinglePic {
	private String img;
	private String isEmoji;
	private String con;
	private List<String> imgs;
	private List<String> paths;

	/** Parses the JSON text; null when it is not valid. */
	public static SinglePic fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, SinglePic.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getImg() {
		return img;
	}

	public String getIsEmoji() {
		return isEmoji;
	}

	public String getCon() {
		return con;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public List<String> getPaths() {
		return paths;
	}
}
