/*
 * Represents a group both as parsed from the server's JSON and as a row of the xcb_gp table, keyed
 * by gno. Fields with @Column are stored; lastMsg and error exist only on parsed objects.
 * compareTo orders groups by the time of their last message, newest first, so sorting a list of
 * them puts the most recently active group at the top. Setters cover the fields the app updates
 * locally, such as lt, ltMsg, msgOpenId, pc and eTips.
 */
package com.dalvadex.bpo.model.group;

import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.msg.GMsg;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/** A group (chat, live room or single chat), stored in the local database (GpDao). */
@Table(name = "xcb_gp")
public class XcbGp implements Serializable, Comparable<XcbGp> {
	private static final long serialVersionUID = 1L;

	/**
	 * gno is the primary key and autoGen is false, so the code must set it before saving. Two
	 * objects with the same gno map to the same row.
	 */
	@Column(name = "gno", isId = true, autoGen = false)
	private String gno;
	@Column(name = "nm")
	private String nm;
	@Column(name = "tp")
	private String tp;
	@Column(name = "otp")
	private String otp;
	@Column(name = "st")
	private String st;
	@Column(name = "ep")
	private String ep;
	@Column(name = "oid")
	private String oid;
	@Column(name = "ico")
	private String ico;
	@Column(name = "bg")
	private String bg;
	/** time of the last message (ms) */
	@Column(name = "lt")
	private long lt;
	/** preview text of the last message */
	@Column(name = "ltMsg")
	private String ltMsg;
	@Column(name = "msgOpenId")
	private String msgOpenId;
	/** number of unread messages */
	@Column(name = "unRead")
	private int unRead;
	@Column(name = "pc")
	private int pc;
	@Column(name = "eTips")
	private String eTips;
	@Column(name = "tips")
	private String tips;
	@Column(name = "tipsUrl")
	private String tipsUrl;
	@Column(name = "isPublic")
	private String isPublic;
	@Column(name = "isProduct")
	private String isProduct;
	@Column(name = "isService")
	private String isService;
	@Column(name = "targetOid")
	private String targetOid;
	private GMsg lastMsg;
	private String error;

	/** Parses the JSON text; null when it is not valid. */
	public static XcbGp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, XcbGp.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** Newest group first (by lt). */
	@Override
	public int compareTo(XcbGp another) {
		// Explicit comparisons are used instead of subtracting the longs, which would need a cast
		// of the difference to int. Example: lt 2000 against 1000 gives -1, so the 2000 group
		// sorts first. Equal lt gives 0, and Collections.sort, being stable, keeps such groups in
		// their existing order. A null argument throws NullPointerException.
		return lt > another.lt ? -1 : (lt < another.lt ? 1 : 0);
	}

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getEp() {
		return ep;
	}

	public void setEp(String ep) {
		this.ep = ep;
	}

	public String getOid() {
		return oid;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public long getLt() {
		return lt;
	}

	public void setLt(long lt) {
		this.lt = lt;
	}

	public void setLtMsg(String ltMsg) {
		this.ltMsg = ltMsg;
	}

	public void setMsgOpenId(String msgOpenId) {
		this.msgOpenId = msgOpenId;
	}

	public int getUnRead() {
		return unRead;
	}

	public int getPc() {
		return pc;
	}

	public void setPc(int pc) {
		this.pc = pc;
	}

	public String geteTips() {
		return eTips;
	}

	public void seteTips(String eTips) {
		this.eTips = eTips;
	}

	public String getTips() {
		return tips;
	}

	public String getTipsUrl() {
		return tipsUrl;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public String getIsProduct() {
		return isProduct;
	}

	public String getIsService() {
		return isService;
	}

	public String getTargetOid() {
		return targetOid;
	}

	public GMsg getLastMsg() {
		return lastMsg;
	}

	public String getError() {
		return error;
	}
}
