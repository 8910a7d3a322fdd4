package com.dalvadex.bpo.model.group;

/** The product an advert links to. */
public class LiveAdsPurl {
	private String oid;
	private String prodid;

	public String getOid() {
		return oid;
	}

	public String getProdid() {
		return prodid;
	}
}
