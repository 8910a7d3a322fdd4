package com.dalvadex.bpo.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** The last sync mark (lts) of a server URL, stored in the local database (AppDao). */
@Table(name = "time_stamp")
public class TimeStamp {
	@Column(name = "url", isId = true, autoGen = false)
	private String url;
	@Column(name = "lts")
	private String lts;

	public void seturl(String url) {
		this.url = url;
	}

	public String getLts() {
		return lts;
	}

	public void setLts(String lts) {
		this.lts = lts;
	}
}
