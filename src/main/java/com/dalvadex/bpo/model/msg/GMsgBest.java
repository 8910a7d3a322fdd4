/*
 * Maps one row of the g_msg_best table through xUtils annotations, where each @Column field is a
 * column and id is generated by the database on insert. Rows are filled through the setters. Only
 * gmid, msg and fvr can be read back from the object, because they are the only fields with
 * getters. The two list fields have no column, so they exist only on the object in memory.
 */
package com.dalvadex.bpo.model.msg;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/** A message marked as selected ("best"), stored in the local database (MsgBestDao). */
@Table(name = "g_msg_best")
public class GMsgBest {
	/**
	 * Primary key with autoGen: no setter exists, so the code never sets it and the database
	 * assigns it when the row is inserted.
	 */
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "gmid")
	private String gmid;
	@Column(name = "mid")
	private String mid;
	@Column(name = "gno")
	private String gno;
	@Column(name = "oid")
	private String oid;
	@Column(name = "nm")
	private String nm;
	@Column(name = "img")
	private String img;
	@Column(name = "ico")
	private String ico;
	@Column(name = "tp")
	private String tp;
	@Column(name = "msg")
	private String msg;
	@Column(name = "st")
	private String st;
	@Column(name = "bf")
	private String bf;
	@Column(name = "col")
	private String col;
	/**
	 * The primitive columns (glts, rank, rlts, lts, ults, fvr) hold 0 rather than null when never
	 * set, so a stored row cannot tell "unset" from zero.
	 */
	@Column(name = "glts")
	private long glts;
	@Column(name = "gpType")
	private String gpType;
	/**
	 * The is... columns are text, not boolean, so any test on them compares the stored strings.
	 */
	@Column(name = "isBs")
	private String isBs;
	@Column(name = "isReq")
	private String isReq;
	@Column(name = "isVl")
	private String isVl;
	@Column(name = "left")
	private String left;
	@Column(name = "rank")
	private int rank;
	@Column(name = "rlts")
	private long rlts;
	@Column(name = "sid")
	private String sid;
	@Column(name = "tags")
	private String tags;
	@Column(name = "title")
	private String title;
	@Column(name = "ver")
	private String ver;
	@Column(name = "isAdmin")
	private String isAdmin;
	@Column(name = "isSelected")
	private String isSelected;
	@Column(name = "lts")
	private long lts;
	@Column(name = "ults")
	private long ults;
	@Column(name = "fvr")
	private int fvr;
	private List<OrgTags> orgTags;
	private List<TsRp> rps;

	/**
	 * One of only three getters, with getMsg and getFvr; the other columns can be written here but
	 * read only through the database.
	 */
	public String getGmid() {
		return gmid;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public void setBf(String bf) {
		this.bf = bf;
	}

	public void setCol(String col) {
		this.col = col;
	}

	public void setGlts(long glts) {
		this.glts = glts;
	}

	public void setGpType(String gpType) {
		this.gpType = gpType;
	}

	public void setIsBs(String isBs) {
		this.isBs = isBs;
	}

	public void setIsReq(String isReq) {
		this.isReq = isReq;
	}

	public void setIsVl(String isVl) {
		this.isVl = isVl;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setRlts(long rlts) {
		this.rlts = rlts;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}

	public void setLts(long lts) {
		this.lts = lts;
	}

	public void setUlts(long ults) {
		this.ults = ults;
	}

	public int getFvr() {
		return fvr;
	}

	public void setFvr(int fvr) {
		this.fvr = fvr;
	}

	/**
	 * Attaches the tags in memory only; they are lost once the row is stored and loaded again.
	 */
	public void setOrgTags(List<OrgTags> orgTags) {
		this.orgTags = orgTags;
	}

	/**
	 * Like setOrgTags, this is kept only on the object and is not written to g_msg_best.
	 */
	public void setRps(List<TsRp> rps) {
		this.rps = rps;
	}
}
