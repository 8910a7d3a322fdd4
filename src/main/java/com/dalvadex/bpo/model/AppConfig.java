/*
 * Maps one app_config row through xUtils annotations: a caller-set string key with its string
 * value.
 */
package com.dalvadex.bpo.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** A key/value setting stored in the local database (AppConfigDao). */
@Table(name = "app_config")
public class AppConfig {
	/**
	 * autoGen is false, so the key must be set before saving; NewInviteDAO counts the keys that
	 * start with NEW_INVITE_.
	 */
	@Column(name = "confKey", isId = true, autoGen = false)
	private String confKey;
	@Column(name = "confVal")
	private String confVal;

	public void setConfKey(String confKey) {
		this.confKey = confKey;
	}

	public String getConfVal() {
		return confVal;
	}

	public void setConfVal(String confVal) {
		this.confVal = confVal;
	}
}
