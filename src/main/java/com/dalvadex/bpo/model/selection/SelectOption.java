package com.dalvadex.bpo.model.selection;

/** An option of the selection dialog. */
public class SelectOption {
	private String val;

	public String getVal() {
		return val;
	}
}
