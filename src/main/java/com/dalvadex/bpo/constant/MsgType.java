package com.dalvadex.bpo.constant;

import com.dalvadex.bpo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息类型: the chat list's row kind for each message type (tp), and the name of each red packet
 * kind (pType).
 */
public class MsgType {

	/**
	 * Message type → row kind of the chat list (1..size; 0 is the row for an unknown type).
	 * Types drawn by the same row view share a kind.
	 */
	public static final Map<String, Integer> msgTypeMap = new HashMap<String, Integer>();

	/**
	 * Red packet kind → the string resource naming it: "1" ordinary, "2" lucky (random amounts).
	 */
	public static final Map<String, Integer> paperTypeMap = new HashMap<String, Integer>();

	static {
		String[] types = { "120", "10", "11", "50", "40", "30", "110", "80", "121", "9999", "160", "190", "90",
				"200", "210", "91", "151", "180", "205", "201", "152", "202", "211", "230", "75" };
		for (int i = 0; i < types.length; i++) {
			msgTypeMap.put(types[i], i + 1);
		}
		// a name card of a group (70) is drawn by the same view as that of a person (40)
		msgTypeMap.put("70", msgTypeMap.get("40"));

		paperTypeMap.put("1", R.string.util_paper_type_normal);
		paperTypeMap.put("2", R.string.util_paper_type_luck);
	}
}
