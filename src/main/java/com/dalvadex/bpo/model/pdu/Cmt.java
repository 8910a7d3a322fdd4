package com.dalvadex.bpo.model.pdu;

import java.util.List;

/** A comment on a product, with pictures. */
public class Cmt {
	private String cc;
	private List<String> igs;

	public String getCc() {
		return cc;
	}

	public List<String> getIgs() {
		return igs;
	}
}
