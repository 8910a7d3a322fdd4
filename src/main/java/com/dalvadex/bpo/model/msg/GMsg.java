/*
 * Represents a chat message both as parsed from the server's JSON and as a row of the g_msg table.
 * The same parse also serves as a generic reply carrying error and error_description. Stored
 * fields carry @Column; isPlay, committing, orgTags, rps and the error fields have none, so they
 * live only in memory and come back null, 0 or false when a row is read. sending builds the local
 * copy of an outgoing message, and setters let callers update state such as rank, fvr, tags and
 * isSelected.
 */
package com.dalvadex.bpo.model.msg;

import com.dalvadex.bpo.model.DataGson;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

/** A chat message (also the generic message reply), stored in the local database (MsgDao). */
@Table(name = "g_msg")
public class GMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The primary key is the generated int id, not gmid or mid, so the table itself does not stop
	 * two rows from carrying the same gmid.
	 */
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "gmid")
	private String gmid;
	@Column(name = "mid")
	private String mid;
	@Column(name = "tmpid")
	private String tmpid;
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
	@Column(name = "glts")
	private long glts;
	@Column(name = "gpType")
	private String gpType;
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
	/**
	 * When set by sending, lts holds milliseconds since the epoch taken from the device clock.
	 */
	@Column(name = "lts")
	private long lts;
	@Column(name = "ults")
	private long ults;
	@Column(name = "fvr")
	private int fvr;
	/** 1 while the voice clip is playing */
	private int isPlay;
	/** true while it is being sent */
	private boolean committing;
	/** the tags as the server sends them; stored as JSON in tags */
	private List<OrgTags> orgTags;
	/** the comments of a trip share */
	private List<TsRp> rps;
	private String error;
	private String error_description;

	/** Parses the JSON text; null when it is not valid. */
	public static GMsg fromJson(String json) {
		// Any exception becomes a null return, so the caller cannot tell why the text failed. A
		// server error reply that parses arrives as a GMsg with error set.
		try {
			return DataGson.getInstance().fromJson(json, GMsg.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A message this device is sending, before the server has it: its tmpid also stands as its
	 * gmid until the send service replaces it with the server's copy.
	 */
	public static GMsg sending(String gno, String oid, String tp, String tmpid, String msg) {
		// Only tmpid, gmid, gno, tp, oid, lts and msg are set; name, images, status and every
		// other field keep their defaults. Example: sending("g1", "o1", "T", "t42", "hi") gives
		// gmid and tmpid both "t42", with rank 0 and committing false.
		GMsg m = new GMsg();
		m.setTmpid(tmpid);
		// Using tmpid as gmid gives the pending message a gmid to be found by before the server
		// assigns one.
		m.setGmid(tmpid);
		m.setGno(gno);
		m.setTp(tp);
		m.setOid(oid);
		// System.currentTimeMillis reads the device clock, so lts orders local sends by that clock
		// rather than by server time.
		m.setLts(System.currentTimeMillis());
		m.setMsg(msg);
		return m;
	}

	public String getGmid() {
		return gmid;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public String getMid() {
		return mid;
	}

	public String getTmpid() {
		return tmpid;
	}

	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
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

	public void setOid(String oid) {
		this.oid = oid;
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

	public String getIco() {
		return ico;
	}

	public String getTp() {
		return tp;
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

	public String getSt() {
		return st;
	}

	public String getBf() {
		return bf;
	}

	public void setBf(String bf) {
		this.bf = bf;
	}

	public String getCol() {
		return col;
	}

	public long getGlts() {
		return glts;
	}

	public String getGpType() {
		return gpType;
	}

	public String getIsBs() {
		return isBs;
	}

	public String getIsReq() {
		return isReq;
	}

	public String getIsVl() {
		return isVl;
	}

	public String getLeft() {
		return left;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public long getRlts() {
		return rlts;
	}

	public void setRlts(long rlts) {
		this.rlts = rlts;
	}

	public String getSid() {
		return sid;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTitle() {
		return title;
	}

	public String getVer() {
		return ver;
	}

	public String getIsAdmin() {
		return isAdmin;
	}

	public String getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}

	public long getLts() {
		return lts;
	}

	public void setLts(long lts) {
		this.lts = lts;
	}

	public long getUlts() {
		return ults;
	}

	public int getFvr() {
		return fvr;
	}

	public void setFvr(int fvr) {
		this.fvr = fvr;
	}

	public int getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}

	/**
	 * committing is not stored, so a message reloaded from the table reads false here whatever its
	 * state was when saved.
	 */
	public boolean isCommitting() {
		return committing;
	}

	public void setCommitting(boolean committing) {
		this.committing = committing;
	}

	/**
	 * getOrgTags returns the held list itself, not a copy.
	 */
	public List<OrgTags> getOrgTags() {
		return orgTags;
	}

	public List<TsRp> getRps() {
		return rps;
	}

	public void setRps(List<TsRp> rps) {
		this.rps = rps;
	}

	public String getError() {
		return error;
	}

	public String getError_description() {
		return error_description;
	}
}
