package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.group.XcbGp;

import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The local group table (XcbGp, one row per gno): single chats (tp "10"), groups (tp 20/21/22),
 * live rooms (tp "25") and product chats (otp "BS"). A group with st "N" is inactive (left
 * unpaid, or a product chat nobody wrote in yet) and is left out of the chat lists.
 */
public class GpDao {

	/** Live-room group type. */
	private static final String TP_LIVE_ROOM = "25";

	/**
	 * True when the group is stored.
	 */
	public static boolean isExistGp(String gno) {
		try {
			return x.getDb(MyApp.daoConfig).selector(XcbGp.class).where("gno", "=", gno).count() > 0;
		} catch (DbException e) {
			return false;
		}
	}

	/**
	 * The stored group, or null.
	 */
	public static XcbGp getXcbGp(String gno) {
		try {
			return x.getDb(MyApp.daoConfig).selector(XcbGp.class).where("gno", "=", gno).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * Stores the group, replacing an earlier row of the same gno.
	 */
	public static void saveXcbGp(XcbGp gp) {
		try {
			x.getDb(MyApp.daoConfig).saveOrUpdate(gp);
		} catch (DbException e) {
		}
	}

	/**
	 * Stores the group's last message (lt, ltMsg, msgOpenId) and marks it active (st "Y").
	 * The group must have been read from this table.
	 */
	public static void updateActiveGroup(XcbGp gp) {
		try {
			gp.setSt("Y");
			x.getDb(MyApp.daoConfig).update(gp, "lt", "ltMsg", "msgOpenId", "st");
		} catch (DbException e) {
		}
	}

	/**
	 * Marks the group inactive (st "N"): it no longer shows in the chat lists.
	 */
	public static void updateInactiveGroup(String gno) {
		update(gno, new KeyValue("st", "N"));
	}

	/**
	 * Deletes the group.
	 */
	public static void deleteGroup(String gno) {
		try {
			x.getDb(MyApp.daoConfig).delete(XcbGp.class, WhereBuilder.b("gno", "=", gno));
		} catch (DbException e) {
		}
	}

	/**
	 * Records that the user may enter the group without paying (ep "Y").
	 */
	public static void updatePayment(String gno) {
		update(gno, new KeyValue("ep", "Y"));
	}

	/**
	 * Stores the payment texts shown in the payment prompt.
	 */
	public static void updatePaymentTips(String gno, String eTips, String tips, String tipsUrl) {
		update(gno, new KeyValue("eTips", eTips), new KeyValue("tips", tips), new KeyValue("tipsUrl", tipsUrl));
	}

	/**
	 * Stores a new background image of the group.
	 */
	public static void updateGpBg(String gno, String bg) {
		update(gno, new KeyValue("bg", bg));
	}

	/**
	 * Stores a new name of the group.
	 */
	public static void updateGpNm(String gno, String nm) {
		update(gno, new KeyValue("nm", nm));
	}

	/**
	 * Active live rooms the user belongs to.
	 */
	public static List<XcbGp> findLiveRoom() {
		try {
			return list(x.getDb(MyApp.daoConfig).selector(XcbGp.class)
					.where("tp", "=", TP_LIVE_ROOM).and(active()));
		} catch (DbException e) {
			return new ArrayList<XcbGp>();
		}
	}

	/**
	 * All active chats, latest activity first.
	 */
	public static List<XcbGp> findMyChat() {
		try {
			return list(x.getDb(MyApp.daoConfig).selector(XcbGp.class).where(WhereBuilder.b().and(active())));
		} catch (DbException e) {
			return new ArrayList<XcbGp>();
		}
	}

	/**
	 * Active chats without the live rooms of other owners (the user's own rooms stay), latest
	 * activity first.
	 */
	public static List<XcbGp> findMyChatNoOtherLR() {
		try {
			return list(x.getDb(MyApp.daoConfig).selector(XcbGp.class)
					.where(WhereBuilder.b().and(active()).and(notOtherLiveRoom())));
		} catch (DbException e) {
			return new ArrayList<XcbGp>();
		}
	}

	/**
	 * Active single chats and groups, no live rooms, latest activity first.
	 */
	public static List<XcbGp> findSingleGroupForSearch() {
		try {
			return list(x.getDb(MyApp.daoConfig).selector(XcbGp.class)
					.where(WhereBuilder.b().and(active()).and(notEq("tp", TP_LIVE_ROOM))));
		} catch (DbException e) {
			return new ArrayList<XcbGp>();
		}
	}

	/**
	 * Active chats whose name contains q, without the live rooms of other owners.
	 */
	public static List<XcbGp> findMyChatNoOtherLRForSearch(String q) {
		try {
			return list(x.getDb(MyApp.daoConfig).selector(XcbGp.class)
					.where("nm", "like", "%" + q + "%").and(active()).and(notOtherLiveRoom()));
		} catch (DbException e) {
			return new ArrayList<XcbGp>();
		}
	}

	/**
	 * Active chats whose name contains q, no live rooms.
	 */
	public static List<XcbGp> findMyChatNoLRForSearch(String q) {
		try {
			return list(x.getDb(MyApp.daoConfig).selector(XcbGp.class)
					.where("nm", "like", "%" + q + "%").and(active()).and(notEq("tp", TP_LIVE_ROOM)));
		} catch (DbException e) {
			return new ArrayList<XcbGp>();
		}
	}

	/**
	 * Active single chats and groups whose name contains q, no live rooms.
	 */
	public static List<XcbGp> findGroupNoLiveRoomForSearch(String q) {
		return findMyChatNoLRForSearch(q);
	}

	private static void update(String gno, KeyValue... values) {
		try {
			x.getDb(MyApp.daoConfig).update(XcbGp.class, WhereBuilder.b("gno", "=", gno), values);
		} catch (DbException e) {
		}
	}

	private static List<XcbGp> list(Selector<XcbGp> selector) throws DbException {
		List<XcbGp> gps = selector.orderBy("lt", true).findAll();
		return gps == null ? new ArrayList<XcbGp>() : gps;
	}

	/** st is not "N" (a null st counts as active). */
	private static WhereBuilder active() {
		return notEq("st", "N");
	}

	/** Not a live room, or a live room the user owns. */
	private static WhereBuilder notOtherLiveRoom() {
		return notEq("tp", TP_LIVE_ROOM).or("oid", "=", LoginDao.getOpenId());
	}

	/** col is null or differs from value (SQL's != alone drops null rows). */
	private static WhereBuilder notEq(String col, String value) {
		return WhereBuilder.b(col, "=", null).or(col, "!=", value);
	}
}
