package com.dalvadex.bpo.model.group;

import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.liveroom.NewAdLrg;

import java.io.Serializable;
import java.util.List;

/** The reply with the main screen's adverts. */
public class MsgBtnStateResp implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<NewAdLrg> adverts;

	/** Parses the JSON text; null when it is not valid. */
	public static MsgBtnStateResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, MsgBtnStateResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public List<NewAdLrg> getAdverts() {
		return adverts;
	}
}
