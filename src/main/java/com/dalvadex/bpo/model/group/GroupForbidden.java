/*
 * Holds the group settings reply for the current user: bans and admins, goods with their
 * categories and map centre, adverts, and voting timings. fromJson builds it. Four setters
 * (creatorOnly, fav, addUserStatus, isVote) let callers change those values on the parsed object,
 * while the other fields are read-only. Flags are Strings rather than booleans, so callers compare
 * their text.
 */
package com.dalvadex.bpo.model.group;

import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.goods.XcbGoodsMap;

import java.util.List;

/** The settings of a group for the current user (bans, goods, adverts, votes). */
public class GroupForbidden {
	/**
	 * error is filled from the reply like any other field and nothing here acts on it, so a caller
	 * should read it before trusting the rest.
	 */
	private String error;
	private String oid;
	private String changeSelected;
	private String creatorOnly;
	private String fav;
	private int banLevel;
	/**
	 * The list getters return the held list itself, not a copy, so a caller that edits a returned
	 * list edits this object's state.
	 */
	private List<String> banUserIds;
	private List<String> adminIds;
	private String isShowRed;
	private String addUserStatus;
	private List<XcbGoods> prods;
	private List<String> prodCata;
	private List<String> prodMapCata;
	private XcbGoodsMap rmCenter;
	private List<LiveAds> ads;
	private String isShowProdAd;
	private int prodAdSec;
	private int prodAdStartSec;
	private String isVote;
	private long voteInterval;
	private long voteMsgSec;
	private long voteSec;
	private String voteTips;

	/** Parses the JSON text; null when it is not valid. */
	public static GroupForbidden fromJson(String json) {
		// Any exception from the parse becomes a null return, so a caller must null-check before
		// reading the settings.
		try {
			return DataGson.getInstance().fromJson(json, GroupForbidden.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public String getOid() {
		return oid;
	}

	public String getChangeSelected() {
		return changeSelected;
	}

	public String getCreatorOnly() {
		return creatorOnly;
	}

	public void setCreatorOnly(String creatorOnly) {
		this.creatorOnly = creatorOnly;
	}

	public String getFav() {
		return fav;
	}

	public void setFav(String fav) {
		this.fav = fav;
	}

	public int getBanLevel() {
		return banLevel;
	}

	public List<String> getBanUserIds() {
		return banUserIds;
	}

	public List<String> getAdminIds() {
		return adminIds;
	}

	public String getIsShowRed() {
		return isShowRed;
	}

	public void setAddUserStatus(String addUserStatus) {
		this.addUserStatus = addUserStatus;
	}

	public List<XcbGoods> getProds() {
		return prods;
	}

	public List<String> getProdCata() {
		return prodCata;
	}

	public List<String> getProdMapCata() {
		return prodMapCata;
	}

	public XcbGoodsMap getRmCenter() {
		return rmCenter;
	}

	public List<LiveAds> getAds() {
		return ads;
	}

	public String getIsShowProdAd() {
		return isShowProdAd;
	}

	public int getProdAdSec() {
		return prodAdSec;
	}

	public int getProdAdStartSec() {
		return prodAdStartSec;
	}

	public String getIsVote() {
		return isVote;
	}

	public void setIsVote(String isVote) {
		this.isVote = isVote;
	}

	public long getVoteInterval() {
		return voteInterval;
	}

	public long getVoteMsgSec() {
		return voteMsgSec;
	}

	public long getVoteSec() {
		return voteSec;
	}

	public String getVoteTips() {
		return voteTips;
	}
}
