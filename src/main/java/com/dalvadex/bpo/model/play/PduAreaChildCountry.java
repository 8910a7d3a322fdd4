package com.dalvadex.bpo.model.play;

import java.io.Serializable;

/** An area to search live rooms in. */
public class PduAreaChildCountry implements Serializable {
	private static final long serialVersionUID = 1L;

	private String area;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
