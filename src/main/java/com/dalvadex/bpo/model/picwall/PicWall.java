/*
 * Mutable picture-wall entry that, unlike the JSON models, has no parser and is filled only
 * through setters. It is Serializable, so a whole entry can be written with Java serialization.
 */
package com.dalvadex.bpo.model.picwall;

import java.io.Serializable;

/** A picture in the picture wall, with its text. */
public class PicWall implements Serializable {
	/**
	 * Fixed serialVersionUID keeps previously serialized entries readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String url;
	/**
	 * path and url are independent; neither setter checks or links them.
	 */
	private String path;
	private String title;
	private String content;
	private String conTitel;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getConTitel() {
		return conTitel;
	}

	public void setConTitel(String conTitel) {
		this.conTitel = conTitel;
	}
}
