package com.dalvadex.bpo.model.logging;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** One live session of a room owner, stored in the local database (LogLivingDao). */
@Table(name = "log_living")
public class LogLiving {
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "gno")
	private String gno;
	/** the day as yyyyMMdd */
	@Column(name = "lvDate")
	private Long lvDate;
	/** start time */
	@Column(name = "sTime")
	private long sTime;
	/** end time */
	@Column(name = "eTime")
	private long eTime;

	public void setGno(String gno) {
		this.gno = gno;
	}

	public void setLvDate(Long lvDate) {
		this.lvDate = lvDate;
	}

	public long getsTime() {
		return sTime;
	}

	public void setsTime(long sTime) {
		this.sTime = sTime;
	}

	public void seteTime(long eTime) {
		this.eTime = eTime;
	}
}
