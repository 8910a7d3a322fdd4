package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;

/** A name card message (person or public account). */
public class PersonNameCard {
	private String oid;
	private String gno;
	private String nm;
	private String img;
	private String ico;
	private String tel;
	private String no;
	private String isPublic;

	/** Parses the JSON text; null when it is not valid. */
	public static PersonNameCard fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, PersonNameCard.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getOid() {
		return oid;
	}

	public String getGno() {
		return gno;
	}

	public String getNm() {
		return nm;
	}

	public String getImg() {
		return img;
	}

	public String getIco() {
		return ico;
	}

	public String getTel() {
		return tel;
	}

	public String getNo() {
		return no;
	}

	public String getIsPublic() {
		return isPublic;
	}
}
