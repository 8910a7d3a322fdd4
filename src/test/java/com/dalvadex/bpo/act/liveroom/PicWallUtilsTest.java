package com.dalvadex.bpo.act.liveroom;

import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.GMsgBest;
import com.dalvadex.bpo.model.pdu.Cmt;
import com.dalvadex.bpo.model.picwall.PicWall;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * PicWallUtils: each builder gives the pictures the viewer pages through ("where title
 * text") and the map from a picture to its place in them, from which the viewer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PicWallUtilsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	List<PicWall> wall = new ArrayList<>();
	Map<String, Integer> at = new HashMap<>();

	static GMsg msg(String json) {
		GMsg m = new GMsg();
		m.setMsg(json);
		return m;
	}

	static <T> List<T> parse(String json, Class<T[]> c) {
		return Arrays.asList(DataGson.getInstance().fromJson(json, c));
	}

	/** Checks the wall, one "where title text" per picture, and that each picture maps to its place. */
	void check(String... want) {
		List<String> got = new ArrayList<>();
		for (PicWall p : wall) {
			String text = p.getContent() != null ? p.getContent() : p.getConTitel();
			got.add((p.getUrl() != null ? p.getUrl() : "file:" + p.getPath()) + " " + p.getTitle() + " " + text);
			assertEquals(Integer.valueOf(got.size() - 1), at.get(p.getUrl() != null ? p.getUrl() : p.getPath()));
		}
		assertEquals(Arrays.asList(want), got);
		assertEquals(want.length, at.size());
	}

	@Test
	public void tripShareAndGoodsMessagesAppendToTheWall() {
		// a list of feed messages: pictures by URL, or by local path before upload, and goods; a
		// message of neither kind is passed over
		PicWallUtils.setPicWallFromMsgTripShare(Arrays.asList(
				msg("{\"con\":\"c1\",\"imgs\":[\"http://a\",\"http://b\"]}"),
				msg("{\"paths\":[\"/p1\"]}"),
				msg(""),
				msg("x"),
				msg("{\"prodId\":\"P1\",\"con\":\"g\",\"imgs\":[\"http://g\"]}")), wall, at);
		// one message (a chat row) goes on after what the wall holds
		PicWallUtils.setPicWallFromMsgTripShare(msg("{\"con\":\"c2\",\"imgs\":[\"http://c\"]}"), wall, at);
		// a room shared in a chat: the room name is the text
		PicWallUtils.setPicWallFromMsgLiveRoom(msg("{\"nm\":\"room\",\"igs\":[\"http://r1\",\"http://r2\"]}"), wall, at);
		check("http://a 1/2 c1", "http://b 2/2 c1", "file:/p1 1/1 null", "http://g 1/1 g", "http://c 1/1 c2",
				"http://r1 1/2 room", "http://r2 2/2 room");
		// best messages: the same, from GMsgBest
		wall.clear();
		at.clear();
		PicWallUtils.setBestPicWallFromMsgTripShare(parse("[{\"msg\":\"{\\\"imgs\\\":[\\\"http://a\\\"]}\"},{\"msg\":\"x\"}]",
				GMsgBest[].class), wall, at);
		// product comments
		PicWallUtils.setPicWallFromPublicPduTripShare(parse("[{\"cc\":\"nice\",\"igs\":[\"http://m\"]}]", Cmt[].class), wall, at);
		check("http://a 1/1 null", "http://m 1/1 nice");
	}

	@Test
	public void singlePicturesAndListsReplaceTheWall() throws Exception {
		wall.add(new PicWall());
		at.put("old", 0);
		// chat pictures: a sent one by URL, one still on the phone by path
		PicWallUtils.setPicWallFromMsgSinglePic(Arrays.asList(msg("{\"img\":\"http://s1\"}"), msg("{\"img\":\"/s2\"}")),
				wall, at);
		check("http://s1 1/2 null", "file:/s2 2/2 null");
		PicWallUtils.setBestPicWallFromMsgSinglePic(parse("[{\"msg\":\"{\\\"img\\\":\\\"http://s1\\\"}\"}]",
				GMsgBest[].class), wall, at);
		check("http://s1 1/1 null");
		// pictures being published (empty places keep their number)
		PicWallUtils.setPicWallFromPublishTripShare(Arrays.asList("/x", "", "/z"), wall, at);
		check("file:/x 1/3 null", "file:/z 3/3 null");
		// a person's pictures: a file on the phone by path, else by URL
		File f = dir.newFile("me.jpg");
		PicWallUtils.setPicWallFromPersonImg(Arrays.asList(f.getPath(), "http://me"), wall, at);
		check("file:" + f.getPath() + " 1/2 null", "http://me 2/2 null");
		// goods: their imgs, or else their pics (JSON text)
		PicWallUtils.setPicWallFromXcbGoods(parse("[{\"con\":\"g1\",\"imgs\":[\"http://g1\"]},{\"con\":\"g2\",\"pics\":"
				+ "\"[\\\"http://g2\\\",\\\"http://g3\\\"]\"}]", XcbGoods[].class), wall, at);
		check("http://g1 1/1 g1", "http://g2 1/2 g2", "http://g3 2/2 g2");
	}
}
