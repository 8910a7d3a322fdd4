package com.dalvadex.bpo.model.ad;

import com.dalvadex.bpo.model.DataGson;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/** A splash advert for a location, stored in the local database (AdDataDao). */
@Table(name = "ad_data")
public class AdData implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	/** city, province, country or "ALL" */
	@Column(name = "loc")
	private String loc;
	@Column(name = "img")
	private String img;

	/** Parses the JSON text; null when it is not valid. */
	public static AdData fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, AdData.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getImg() {
		return img;
	}
}
