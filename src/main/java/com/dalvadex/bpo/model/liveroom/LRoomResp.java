package com.dalvadex.bpo.model.liveroom;

import com.dalvadex.bpo.model.DataGson;

import java.util.List;

/** A page of live rooms. */
public class LRoomResp {
	private String error;
	private List<LRoom> datas;
	/** page number */
	private int pn;
	/** page count */
	private int pt;

	/** Parses the JSON text; null when it is not valid. */
	public static LRoomResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LRoomResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public List<LRoom> getDatas() {
		return datas;
	}

	public int getPn() {
		return pn;
	}

	public int getPt() {
		return pt;
	}
}
