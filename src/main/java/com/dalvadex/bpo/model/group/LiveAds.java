package com.dalvadex.bpo.model.group;

/** An advert shown in a live room. */
public class LiveAds {
	/** An advert that opens a web page (url). */
	public static final String LIVEAD_TYPE_U = "U";
	/** An advert that opens a product (purl). */
	public static final String LIVEAD_TYPE_P = "P";

	private String adId;
	private String tp;
	private String img;
	private String url;
	private LiveAdsPurl purl;

	public String getAdId() {
		return adId;
	}

	public String getTp() {
		return tp;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public LiveAdsPurl getPurl() {
		return purl;
	}
}
