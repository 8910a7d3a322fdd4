package com.dalvadex.bpo.model.vote;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** The time of the last vote in a group, stored in the local database (VoteIntervalDao). */
@Table(name = "vote_interval")
public class VoteInterval {
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "gno")
	private String gno;
	@Column(name = "vTime")
	private long vTime;

	public void setGno(String gno) {
		this.gno = gno;
	}

	public long getvTime() {
		return vTime;
	}

	public void setvTime(long vTime) {
		this.vTime = vTime;
	}
}
