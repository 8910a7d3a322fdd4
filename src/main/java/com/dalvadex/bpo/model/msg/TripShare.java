package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

import java.io.Serializable;
import java.util.List;

/** The body of a trip share (text, pictures, video or voice, place). */
public class TripShare implements Serializable {
	private static final long serialVersionUID = 1L;

	private String con;
	private String st;
	private String img;
	private List<String> imgs;
	private List<String> paths;
	private String video;
	/** video size (MB) */
	private String size;
	/** video length (s) */
	private String tm;
	/** voice clip */
	private String vc;
	/** voice clip length */
	private String sec;
	/** place */
	private String sta;
	private String lng;
	private String lat;
	private String oid;
	private String oname;
	private long olts;

	/** Parses the JSON text; null when it is not valid. */
	public static TripShare fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, TripShare.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getCon() {
		return con;
	}

	public String getSt() {
		return st;
	}

	public String getImg() {
		return img;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public List<String> getPaths() {
		return paths;
	}

	public String getVideo() {
		return video;
	}

	public String getSize() {
		return size;
	}

	public String getTm() {
		return tm;
	}

	public String getVc() {
		return vc;
	}

	public String getSec() {
		return sec;
	}

	public String getSta() {
		return sta;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getOid() {
		return oid;
	}

	public String getOname() {
		return oname;
	}

	public long getOlts() {
		return olts;
	}
}
