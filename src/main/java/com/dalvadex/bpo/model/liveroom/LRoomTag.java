package com.dalvadex.bpo.model.liveroom;

import java.io.Serializable;

/** A tag of a live room. */
public class LRoomTag implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tag;

	public String getTag() {
		return tag;
	}
}
