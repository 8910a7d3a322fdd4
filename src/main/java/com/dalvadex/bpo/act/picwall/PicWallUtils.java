/*
 * Turns several kinds of source data into PicWall entries: chat messages holding trip shares,
 * goods or single pictures, plain image lists, comment records, goods lists and live rooms. Each
 * method adds entries to the caller's list and records, for each picture string, the list index
 * its entry took, so a viewer can find a picture's position by its url or path. Entry titles are
 * "n/total" counters. Some methods clear both collections before filling them and others only
 * append, so a caller combining sources must run the clearing methods first.
 */
package com.dalvadex.bpo.act.picwall;

import com.google.gson.reflect.TypeToken;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.GMsgBest;
import com.dalvadex.bpo.model.msg.SinglePic;
import com.dalvadex.bpo.model.msg.TripShare;
import com.dalvadex.bpo.model.pdu.Cmt;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 生成图片墙对象
 */
public class PicWallUtils {

	/**
	 * Appends to piclist and picIdexMap without clearing them. Titles restart for each message: a
	 * message with three pictures yields 1/3, 2/3, 3/3, and the next message starts again at 1.
	 */
	public static void setPicWallFromMsgTripShare(List<GMsg> msgs, List<PicWall> piclist,
			Map<String, Integer> picIdexMap) {
		TripShare ts;
		XcbGoods goods;
		if (msgs == null || msgs.size() == 0) {
			return;
		}
		for (GMsg gm : msgs) {
			String msg = gm.getMsg();
			if (StringUtils.isEmpty(msg)) {
				continue;
			}
			// The same text is parsed as both types, and the branches below decide which result's
			// pictures are used.
			ts = TripShare.fromJson(msg);
			goods = XcbGoods.fromJson(msg);
			// A message that parses as neither a TripShare nor an XcbGoods is skipped, and later
			// messages are still read.
			if (ts == null && goods == null) {
				continue;
			}
			// Remote images take precedence, so paths are read only when the image list is null or
			// empty; image strings go to the url field and paths to the path field.
			if (ts != null && ts.getImgs() != null && ts.getImgs().size() > 0) {
				int size = ts.getImgs().size();
				List<String> urls = ts.getImgs();
				for (int i = 0; i < size; i++) {
					PicWall pw = new PicWall();
					pw.setUrl(urls.get(i));
					if (!StringUtils.isEmpty(ts.getCon())) {
						pw.setContent(ts.getCon());
					}
					pw.setTitle(String.valueOf(i + 1) + "/" + String.valueOf(size));
					// The stored index is taken before the add, so it equals the new entry's
					// position: with 4 entries already present, this picture maps to 4. A picture
					// string seen twice keeps only the later index.
					picIdexMap.put(urls.get(i), piclist.size());
					piclist.add(pw);
				}
			} else if (ts != null && ts.getPaths() != null && ts.getPaths().size() > 0) {
				int size = ts.getPaths().size();
				List<String> urls = ts.getPaths();
				for (int i = 0; i < size; i++) {
					PicWall pw = new PicWall();
					pw.setPath(urls.get(i));
					if (!StringUtils.isEmpty(ts.getCon())) {
						pw.setContent(ts.getCon());
					}
					pw.setTitle(String.valueOf(i + 1) + "/" + String.valueOf(size));
					picIdexMap.put(urls.get(i), piclist.size());
					piclist.add(pw);
				}
			} else if (goods != null && goods.getImgs() != null && goods.getImgs().size() > 0) {
				// Only when no trip-share pictures were found: a message parses as both types.
				int size = goods.getImgs().size();
				List<String> urls = goods.getImgs();
				for (int i = 0; i < size; i++) {
					PicWall pw = new PicWall();
					pw.setUrl(urls.get(i));
					if (!StringUtils.isEmpty(goods.getCon())) {
						pw.setContent(goods.getCon());
					}
					pw.setTitle(String.valueOf(i + 1) + "/" + String.valueOf(size));
					picIdexMap.put(urls.get(i), piclist.size());
					piclist.add(pw);
				}
			}
		}
	}

	/**
	 * Same as the GMsg version, but goods are not read.
	 */
	public static void setBestPicWallFromMsgTripShare(List<GMsgBest> msgs, List<PicWall> piclist,
			Map<String, Integer> picIdexMap) {
		TripShare ts;
		if (msgs == null || msgs.size() == 0) {
			return;
		}
		for (GMsgBest gm : msgs) {
			String msg = gm.getMsg();
			if (StringUtils.isEmpty(msg)) {
				continue;
			}
			// Goods are not parsed here, so a message that is not a trip share adds nothing.
			ts = TripShare.fromJson(msg);
			if (ts == null) {
				continue;
			}
			// Image strings are preferred over paths, as in the GMsg list version.
			if (ts != null && ts.getImgs() != null && ts.getImgs().size() > 0) {
				int size = ts.getImgs().size();
				List<String> urls = ts.getImgs();
				for (int i = 0; i < size; i++) {
					PicWall pw = new PicWall();
					pw.setUrl(urls.get(i));
					if (!StringUtils.isEmpty(ts.getCon())) {
						pw.setContent(ts.getCon());
					}
					pw.setTitle(String.valueOf(i + 1) + "/" + String.valueOf(size));
					picIdexMap.put(urls.get(i), piclist.size());
					piclist.add(pw);
				}
			} else if (ts != null && ts.getPaths() != null && ts.getPaths().size() > 0) {
				int size = ts.getPaths().size();
				List<String> urls = ts.getPaths();
				for (int i = 0; i < size; i++) {
					PicWall pw = new PicWall();
					pw.setPath(urls.get(i));
					if (!StringUtils.isEmpty(ts.getCon())) {
						pw.setContent(ts.getCon());
					}
					pw.setTitle(String.valueOf(i + 1) + "/" + String.valueOf(size));
					picIdexMap.put(urls.get(i), piclist.size());
					piclist.add(pw);
				}
			}
		}
	}

	/**
	 * Handles one message and appends to the existing collections, so it can be called repeatedly
	 * to build a wall across messages.
	 */
	public static void setPicWallFromMsgTripShare(GMsg msg, List<PicWall> piclist, Map<String, Integer> picIdexMap) {
		TripShare ts;
		if (msg == null) {
			return;
		}
		ts = TripShare.fromJson(msg.getMsg());
		if (ts == null) {
			return;
		}

		if (ts != null && ts.getImgs() != null && ts.getImgs().size() > 0) {
			int size = ts.getImgs().size();
			List<String> urls = ts.getImgs();
			for (int i = 0; i < size; i++) {
				PicWall pw = new PicWall();
				pw.setUrl(urls.get(i));
				if (!StringUtils.isEmpty(ts.getCon())) {
					pw.setContent(ts.getCon());
				}
				pw.setTitle(String.valueOf(i + 1) + "/" + String.valueOf(size));
				picIdexMap.put(urls.get(i), piclist.size());
				piclist.add(pw);
			}
		} else if (ts != null && ts.getPaths() != null && ts.getPaths().size() > 0) {
			int size = ts.getPaths().size();
			List<String> urls = ts.getPaths();
			for (int i = 0; i < size; i++) {
				PicWall pw = new PicWall();
				pw.setPath(urls.get(i));
				if (!StringUtils.isEmpty(ts.getCon())) {
					pw.setContent(ts.getCon());
				}
				pw.setTitle(String.valueOf(i + 1) + "/" + String.valueOf(size));
				picIdexMap.put(urls.get(i), piclist.size());
				piclist.add(pw);
			}
		}
	}

	/**
	 * If any argument is null, it returns with nothing changed; otherwise both collections are
	 * reset before filling.
	 */
	public static void setPicWallFromPublishTripShare(List<String> imgs, List<PicWall> piclist,
			Map<String, Integer> picIdexMap) {
		if (imgs == null || piclist == null || picIdexMap == null)
			return;
		piclist.clear();
		picIdexMap.clear();
		int imgSize = imgs.size();
		if (imgSize > 0) {
			for (int i = 0; i < imgSize; i++) {
				// Empty strings are skipped but still count in the total and keep their index:
				// ["a", "", "b"] gives titles 1/3 and 3/3, with a mapped to 0 and b mapped to 1.
				if (!StringUtils.isEmpty(imgs.get(i))) {
					PicWall pw =new PicWall();
					// These images are stored as paths, never as urls.
					pw.setPath(imgs.get(i));
					pw.setTitle(String.valueOf(i+1)+"/"+String.valueOf(imgSize));
					picIdexMap.put(imgs.get(i), piclist.size());
					piclist.add(pw);
				}
			}
		}else {
			return;
		}
	}

	/**
	 * Appends without clearing. The tss list is iterated directly, so it must not be null.
	 */
	public static void setPicWallFromPublicPduTripShare(List<Cmt> tss, List<PicWall> piclist,
			Map<String, Integer> picIdexMap) {
		for (Cmt com : tss) {
			if (com.getIgs() != null && com.getIgs().size() > 0) {
				int size = com.getIgs().size();
				List<String> urls = com.getIgs();
				for (int i = 0; i < size; i++) {
					PicWall pw = new PicWall();
					pw.setUrl(urls.get(i));
					// The comment text becomes the content of every picture in that comment.
					if (!StringUtils.isEmpty(com.getCc())) {
						pw.setContent(com.getCc());
					}
					pw.setTitle(String.valueOf(i + 1) + "/" + String.valueOf(size));
					picIdexMap.put(urls.get(i), piclist.size());
					piclist.add(pw);
				}
			}
		}

	}

	public static void setPicWallFromMsgSinglePic(List<GMsg> msgs, List<PicWall> piclist,
			Map<String, Integer> picIdexMap) {
		// Clearing happens before the null check, so a null or empty msgs still leaves both
		// collections empty.
		piclist.clear();
		picIdexMap.clear();
		SinglePic ts;
		if (msgs == null || msgs.size() == 0) {
			return;
		}
		for (GMsg gm : msgs) {
			String msg = gm.getMsg();
			if (StringUtils.isEmpty(msg)) {
				continue;
			}
			ts = SinglePic.fromJson(msg);
			if (ts != null && !StringUtils.isEmpty(ts.getImg())) {
				PicWall pw = new PicWall();
				// Strings that StringUtils.isHttp accepts are stored as urls and anything else as
				// paths.
				if (StringUtils.isHttp(ts.getImg())) {
					pw.setUrl(ts.getImg());
				} else {
					pw.setPath(ts.getImg());
				}
				// The numerator counts pictures added so far, while the total counts every
				// message, including skipped ones: for three messages where the second has no
				// picture, the titles are 1/3 and 2/3.
				pw.setTitle(String.valueOf(piclist.size() + 1) + "/" + String.valueOf(msgs.size()));
				picIdexMap.put(ts.getImg(), piclist.size());
				piclist.add(pw);
			}
		}
	}

	public static void setBestPicWallFromMsgSinglePic(List<GMsgBest> msgs, List<PicWall> piclist,
			Map<String, Integer> picIdexMap) {
		// Same as the GMsg single-picture version, with the same clearing and title counting.
		piclist.clear();
		picIdexMap.clear();
		SinglePic ts;
		if (msgs == null || msgs.size() == 0) {
			return;
		}
		for (GMsgBest gm : msgs) {
			String msg = gm.getMsg();
			if (StringUtils.isEmpty(msg)) {
				continue;
			}
			ts = SinglePic.fromJson(msg);
			if (ts != null && !StringUtils.isEmpty(ts.getImg())) {
				PicWall pw = new PicWall();
				if (StringUtils.isHttp(ts.getImg())) {
					pw.setUrl(ts.getImg());
				} else {
					pw.setPath(ts.getImg());
				}
				pw.setTitle(String.valueOf(piclist.size() + 1) + "/" + String.valueOf(msgs.size()));
				picIdexMap.put(ts.getImg(), piclist.size());
				piclist.add(pw);
			}
		}
	}

	public static void setPicWallFromPersonImg(List<String> imgs, List<PicWall> piclist,
			Map<String, Integer> picIdexMap) {
		// Null handling, skipping and title numbering are the same as in
		// setPicWallFromPublishTripShare.
		if (imgs == null || piclist == null || picIdexMap == null)
			return;
		piclist.clear();
		picIdexMap.clear();
		int imgSize = imgs.size();
		if (imgSize > 0) {
			for (int i = 0; i < imgSize; i++) {
				if (!StringUtils.isEmpty(imgs.get(i))) {
					PicWall pw =new PicWall();
					// A string naming a file that exists on this device is stored as a path;
					// anything else is stored as a url.
					File f =new File(imgs.get(i));
					if (f.exists()) {
						pw.setPath(imgs.get(i));
					}else {
						pw.setUrl(imgs.get(i));
					}
					pw.setTitle(String.valueOf(i+1)+"/"+String.valueOf(imgSize));
					picIdexMap.put(imgs.get(i), piclist.size());
					piclist.add(pw);
				}
			}
		}else {
			return;
		}
	}

	// 商品
	public static void setPicWallFromXcbGoods(List<XcbGoods> goods, List<PicWall> piclist,
			Map<String, Integer> picIdexMap) {
		// Both collections are reset even when goods is null or empty.
		piclist.clear();
		picIdexMap.clear();
		XcbGoods gd;
		if (goods == null || goods.size() <= 0) {
			return;
		}
		int gsize = goods.size();
		for (int i = 0; i < gsize; i++) {
			gd = goods.get(i);
			// Titles count within one goods item, and the imgs list is preferred over the pics
			// field.
			if (gd.getImgs() != null && gd.getImgs().size() > 0) {
				int size = gd.getImgs().size();
				List<String> urls = gd.getImgs();
				for (int j = 0; j < size; j++) {
					PicWall pw = new PicWall();
					pw.setUrl(urls.get(j));
					if (!StringUtils.isEmpty(gd.getCon())) {
						pw.setContent(gd.getCon());
					}
					pw.setTitle(String.valueOf(j + 1) + "/" + String.valueOf(size));
					picIdexMap.put(urls.get(j), piclist.size());
					piclist.add(pw);
				}
			} else if (gd != null && !StringUtils.isEmpty(gd.getPics())) {
				List<String> urls = new ArrayList<String>();
				Type t = new TypeToken<ArrayList<String>>() {
				}.getType();
				// Here pics is a JSON array of strings decoded with Gson; if it decodes to null or
				// an empty list, this item adds nothing.
				urls = (List<String>) DataGson.getInstance().fromJson(gd.getPics(), t);
				if (urls != null && urls.size() > 0) {
					int size = urls.size();
					for (int j = 0; j < size; j++) {
						PicWall pw = new PicWall();
						pw.setUrl(urls.get(j));
						if (!StringUtils.isEmpty(gd.getCon())) {
							pw.setContent(gd.getCon());
						}
						pw.setTitle(String.valueOf(j + 1) + "/" + String.valueOf(size));
						picIdexMap.put(urls.get(j), piclist.size());
						piclist.add(pw);
					}
				}
			}
		}
	}

	// 直播房间
	public static void setPicWallFromLiveRoom(List<LRoom> rooms, List<PicWall> piclist, Map<String, Integer> picIdexMap) {
		// Clears both collections before the null check, so a null or empty rooms leaves them
		// empty.
		piclist.clear();
		picIdexMap.clear();
		LRoom gd;
		if (rooms == null || rooms.size() <= 0) {
			return;
		}
		int gsize = rooms.size();
		for (int i = 0; i < gsize; i++) {
			gd = rooms.get(i);
			if (gd.getIgs() != null && gd.getIgs().size() > 0) {
				int size = gd.getIgs().size();
				List<String> urls = gd.getIgs();
				for (int j = 0; j < size; j++) {
					PicWall pw = new PicWall();
					pw.setUrl(urls.get(j));
					// The room name goes into conTitel and content is set to null, whereas the
					// single-message version puts the name into content.
					pw.setConTitel(gd.getNm());
					pw.setContent(null);
					pw.setTitle(String.valueOf(j + 1) + "/" + String.valueOf(size));
					picIdexMap.put(urls.get(j), piclist.size());
					piclist.add(pw);
				}
			}
		}
	}

	/**
	 * Appends one room's pictures without clearing, giving titles numbered within that room.
	 */
	public static void setPicWallFromMsgLiveRoom(GMsg msg, List<PicWall> piclist, Map<String, Integer> picIdexMap) {
		if (msg == null) {
			return;
		}
		LRoom rm = LRoom.fromJson(msg.getMsg());
		if (rm == null) {
			return;
		}

		rm.getIgs();
		if (rm.getIgs() != null && rm.getIgs().size() > 0) {
			int size = rm.getIgs().size();
			List<String> urls = rm.getIgs();
			for (int i = 0; i < size; i++) {
				PicWall pw = new PicWall();
				pw.setUrl(urls.get(i));
				// An empty room name leaves content unset.
				if (!StringUtils.isEmpty(rm.getNm())) {
					pw.setContent(rm.getNm());
				}
				pw.setTitle(String.valueOf(i + 1) + "/" + String.valueOf(size));
				picIdexMap.put(urls.get(i), piclist.size());
				piclist.add(pw);
			}
		}
	}
}
