package com.dalvadex.bpo.model.contacts;

import com.dalvadex.bpo.model.DataGson;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** A contact (friend or public account), stored in the local database (ContactDao). */
@Table(name = "contact")
public class Contact {
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "oid")
	private String oid;
	@Column(name = "gno")
	private String gno;
	@Column(name = "nm")
	private String nm;
	@Column(name = "img")
	private String img;

	/** Parses the JSON text; null when it is not valid. */
	public static Contact fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, Contact.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getOid() {
		return oid;
	}

	public String getNm() {
		return nm;
	}

	public String getImg() {
		return img;
	}
}
