package com.dalvadex.bpo.model.liveroom;

import java.io.Serializable;

/** One advert cell: picture, title and where it goes. */
public class NewAdLrg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pic;
	private String title;
	/** what go opens */
	private String aType;
	private String go;
	/** the content to open */
	private String cont;

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getaType() {
		return aType;
	}

	public String getGo() {
		return go;
	}

	public String getCont() {
		return cont;
	}
}
