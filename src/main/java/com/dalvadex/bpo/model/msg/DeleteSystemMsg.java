package com.dalvadex.bpo.model.msg;

/** A rule to purge system messages of a group type up to a time. */
public class DeleteSystemMsg {
	/** group type */
	private String gt;
	/** message type */
	private String mt;
	private long lts;

	public String getGt() {
		return gt;
	}

	public String getMt() {
		return mt;
	}

	public long getLts() {
		return lts;
	}
}
