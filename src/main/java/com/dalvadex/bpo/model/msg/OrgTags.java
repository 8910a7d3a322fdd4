package com.dalvadex.bpo.model.msg;

import java.io.Serializable;

/** A tag (icon and link) shown under a message. */
public class OrgTags implements Serializable {
	private static final long serialVersionUID = 1L;

	private String img;
	private String url;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}
}
