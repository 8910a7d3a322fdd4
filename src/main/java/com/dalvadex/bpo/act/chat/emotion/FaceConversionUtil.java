package com.dalvadex.bpo.act.chat.emotion;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情: the emoji table of the chat input, read from the app's assets file "emoji" (one entry a
 * line). The app ships no emoji table, so the table stays empty and texts show as typed.
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance;

	/** the lines of the emoji table */
	private List<String> emojiLines = new ArrayList<String>();

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * Reads the emoji table once; nothing is read when the assets have none.
	 */
	public synchronized void getFileText(Context context) {
		if (!emojiLines.isEmpty()) {
			return;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				emojiLines.add(line);
			}
			in.close();
		} catch (IOException e) {
		}
	}
}
