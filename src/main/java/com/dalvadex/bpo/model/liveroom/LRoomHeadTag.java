package com.dalvadex.bpo.model.liveroom;

import java.io.Serializable;

/** A tag in the live-room list header. */
public class LRoomHeadTag implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tagName;
	private int recommend;

	public String getTagName() {
		return tagName;
	}

	public int getRecommend() {
		return recommend;
	}
}
