/*
 * Represents a live room both as parsed JSON and as a row of the l_room table, keyed by gno. The
 * server's lists (adminIds, igs, tags) have no @Column and are not stored. Instead the table has
 * String columns: admin, imgs and orgTags for the lists' JSON text, and tag for the joined tag
 * names. These columns are written through setters, while the lists only have getters, so an
 * object read back from the table has null lists until a caller rebuilds them from those columns.
 */
package com.dalvadex.bpo.model.liveroom;

import com.dalvadex.bpo.model.DataGson;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

/** A live room, stored in the local database (LRoomDao). */
@Table(name = "l_room")
public class LRoom implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * gno is the primary key and is not generated, so it must be set before saving. Saving another
	 * room with the same gno refers to the same row.
	 */
	@Column(name = "gno", isId = true, autoGen = false)
	private String gno;
	@Column(name = "oid")
	private String oid;
	@Column(name = "nm")
	private String nm;
	@Column(name = "usrNm")
	private String usrNm;
	@Column(name = "area")
	private String area;
	/**
	 * readCnt is a String while fansCnt and rewardCnt are ints, so only the latter can be used in
	 * arithmetic directly.
	 */
	@Column(name = "readCnt")
	private String readCnt;
	@Column(name = "readCntColor")
	private String readCntColor;
	@Column(name = "isService")
	private String isService;
	@Column(name = "isOffical")
	private String isOffical;
	@Column(name = "msg")
	private String msg;
	@Column(name = "img")
	private String img;
	@Column(name = "fansCnt")
	private int fansCnt;
	@Column(name = "rewardCnt")
	private int rewardCnt;
	/**
	 * red is a double; the class stores and returns it as read and derives nothing from it.
	 */
	@Column(name = "red")
	private double red;
	/** adminIds as JSON */
	@Column(name = "admin")
	private String admin;
	/** igs as JSON */
	@Column(name = "imgs")
	private String imgs;
	@Column(name = "icon")
	private String icon;
	/** tags as JSON */
	@Column(name = "orgTags")
	private String orgTags;
	/** the tag names joined */
	@Column(name = "tag")
	private String tag;
	private List<String> adminIds;
	private List<String> igs;
	private List<LRoomTag> tags;

	/** Parses the JSON text; null when it is not valid. */
	public static LRoom fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LRoom.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getOid() {
		return oid;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getUsrNm() {
		return usrNm;
	}

	public String getArea() {
		return area;
	}

	public String getReadCnt() {
		return readCnt;
	}

	public String getReadCntColor() {
		return readCntColor;
	}

	public String getIsService() {
		return isService;
	}

	public void setIsService(String isService) {
		this.isService = isService;
	}

	public String getIsOffical() {
		return isOffical;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getFansCnt() {
		return fansCnt;
	}

	public int getRewardCnt() {
		return rewardCnt;
	}

	public double getRed() {
		return red;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setOrgTags(String orgTags) {
		this.orgTags = orgTags;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public List<String> getAdminIds() {
		return adminIds;
	}

	public List<String> getIgs() {
		return igs;
	}

	public List<LRoomTag> getTags() {
		return tags;
	}
}
