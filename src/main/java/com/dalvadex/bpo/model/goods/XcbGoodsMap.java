package com.dalvadex.bpo.model.goods;

import java.io.Serializable;

/** A map point (centre of a service room's goods map). */
public class XcbGoodsMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private String nm;

	public String getNm() {
		return nm;
	}
}
