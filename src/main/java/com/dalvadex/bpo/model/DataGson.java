package com.dalvadex.bpo.model;

import com.google.gson.Gson;

/** The one Gson the app parses and writes its JSON with. */
public class DataGson {
	private static final Gson GSON = new Gson();

	public static Gson getInstance() {
		return GSON;
	}
}
