/*
 * Serves both as the Gson target of a JSON reply and as an xUtils-mapped my_friend row, so a card
 * parsed from the server can be saved as it is.
 */
package com.dalvadex.bpo.model.contacts;

import com.dalvadex.bpo.model.DataGson;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/** A friend card (friend lookup reply), stored in the local database. */
@Table(name = "my_friend")
public class MyFriend implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns this key on save (autoGen true); the table is keyed by this id, not by
	 * oid.
	 */
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "oid")
	private String oid;
	@Column(name = "no")
	private String no;
	@Column(name = "nm")
	private String nm;
	@Column(name = "img")
	private String img;
	@Column(name = "tel")
	private String tel;
	@Column(name = "shareType")
	private String shareType;
	private String error;

	/** Parses the JSON text; null when it is not valid. */
	public static MyFriend fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, MyFriend.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getShareType() {
		return shareType;
	}

	public String getError() {
		return error;
	}
}
