package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.msg.GMsg;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The message table (GMsg): the messages of every chat, keyed by gno, ordered by lts (ms).
 * The trip-share feed is kept in the same table under its pseudo group "S1000001" (the gno of
 * TripShareFmt, which MainAct also clears with delAllMsgByGno), paged by rank instead of lts.
 * A message with st "N" is deleted locally and is not shown.
 */
public class MsgDao {

	/** Pseudo group number of the trip-share feed. */
	private static final String SHARE_LIVE_GNO = "S1000001";
	/** Rows of one feed page (TripShareFmt.PAGE_ITEM_CNT). */
	private static final int SHARE_LIVE_PAGE = 10;

	/**
	 * Stores the message. A stored copy in the same group with the same gmid (or, while the
	 * message has no gmid yet, the same tmpid of the sending placeholder) is replaced.
	 */
	public static void saveGmsg(GMsg msg) {
		try {
			DbManager db = x.getDb(MyApp.daoConfig);
			if (!isEmpty(msg.getGmid())) {
				db.delete(GMsg.class, WhereBuilder.b("gno", "=", msg.getGno()).and("gmid", "=", msg.getGmid()));
			}
			if (!isEmpty(msg.getTmpid())) {
				db.delete(GMsg.class, WhereBuilder.b("gno", "=", msg.getGno()).and("tmpid", "=", msg.getTmpid()));
			}
			db.save(msg);
		} catch (DbException e) {
		}
	}

	/**
	 * Deletes every message of the group.
	 */
	public static void delAllMsgByGno(String gno) {
		delete(WhereBuilder.b("gno", "=", gno));
	}

	/**
	 * Deletes every message one user sent in the group (a banned user).
	 */
	public static void delAllSelfMsg(String gno, String oid) {
		delete(WhereBuilder.b("gno", "=", gno).and("oid", "=", oid));
	}

	/**
	 * Deletes the group's messages of type mt up to and including lts.
	 */
	public static void delAllSysMsg(String gno, String mt, long lts) {
		delete(WhereBuilder.b("gno", "=", gno).and("tp", "=", mt).and("lts", "<=", lts));
	}

	/**
	 * Deletes the messages with this gmid (the local virtual product message).
	 */
	public static void delNewsMsg(String gmid) {
		delete(WhereBuilder.b("gmid", "=", gmid));
	}

	/**
	 * Marks the message: st "N" deletes it locally.
	 */
	public static void setGMsgSt(String gmid, String st) {
		try {
			x.getDb(MyApp.daoConfig).update(GMsg.class, WhereBuilder.b("gmid", "=", gmid), new KeyValue("st", st));
		} catch (DbException e) {
		}
	}

	/**
	 * lts of the group's newest message, null when the group has none.
	 */
	public static Long findLastestTimeStamp(String gno) {
		GMsg msg = getLastestMsg(gno);
		return msg == null ? null : msg.getLts();
	}

	/**
	 * The group's newest shown message, or null.
	 */
	public static GMsg getLastestMsg(String gno) {
		try {
			return x.getDb(MyApp.daoConfig).selector(GMsg.class).where("gno", "=", gno).and(shown())
					.orderBy("lts", true).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * The newest message one user sent in the group, leaving out the local virtual product
	 * message; null when there is none.
	 */
	public static GMsg getLastestMsgExceptVir(String gno, String oid) {
		try {
			return x.getDb(MyApp.daoConfig).selector(GMsg.class).where("gno", "=", gno).and("oid", "=", oid)
					.and(notEq("gmid", "virtual_id")).orderBy("lts", true).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * Number of the group's shown messages with lts up to lts. 0 or less means no bound (the
	 * chat screen's first count passes 0 for "all messages").
	 */
	public static int getGMsgCnt(String gno, long lts) {
		try {
			WhereBuilder w = WhereBuilder.b("gno", "=", gno).and(shown());
			if (lts > 0) {
				w.and("lts", "<=", lts);
			}
			return (int) x.getDb(MyApp.daoConfig).selector(GMsg.class).where(w).count();
		} catch (DbException e) {
			return 0;
		}
	}

	/**
	 * size of the group's shown messages with lts up to lts, skipping the first start, in lts
	 * order (newest first when desc).
	 */
	public static List<GMsg> getGMsgByPage(String gno, int start, int size, long lts, boolean desc) {
		try {
			return list(x.getDb(MyApp.daoConfig).selector(GMsg.class).where("gno", "=", gno).and(shown())
					.and("lts", "<=", lts).orderBy("lts", desc).offset(start).limit(size).findAll());
		} catch (DbException e) {
			return new ArrayList<GMsg>();
		}
	}

	/**
	 * All the group's shown messages newer than lts (the list from its top row down), in lts
	 * order (newest first when desc).
	 */
	public static List<GMsg> getLastestMsgByPage(String gno, long lts, boolean desc) {
		try {
			return list(x.getDb(MyApp.daoConfig).selector(GMsg.class).where("gno", "=", gno).and(shown())
					.and("lts", ">", lts).orderBy("lts", desc).findAll());
		} catch (DbException e) {
			return new ArrayList<GMsg>();
		}
	}

	/**
	 * Number of messages the given users sent in the group since limitLts. The vote check
	 * passes limitLts in seconds while lts is in ms, so it is scaled here.
	 */
	public static long findMsgByLts(String gno, ArrayList<String> oids, long limitLts) {
		try {
			return x.getDb(MyApp.daoConfig).selector(GMsg.class).where("gno", "=", gno).and("oid", "in", oids)
					.and(notEq("gmid", "virtual_id")).and("lts", ">=", limitLts * 1000).count();
		} catch (DbException e) {
			return 0;
		}
	}

	/**
	 * Sets rlts (time of the last reply) of the feed message mid.
	 */
	public static void updateMsgLastRpLst(String mid, long rlts) {
		try {
			x.getDb(MyApp.daoConfig).update(GMsg.class, WhereBuilder.b("mid", "=", mid), new KeyValue("rlts", rlts));
		} catch (DbException e) {
		}
	}

	/**
	 * Stores a feed message (its rank already set by the caller).
	 */
	public static void saveMsgShareLive(GMsg msg) {
		try {
			x.getDb(MyApp.daoConfig).save(msg);
		} catch (DbException e) {
		}
	}

	/**
	 * Number of stored copies of a feed message.
	 */
	public static long findMsgShareLive(String gno, String gmid) {
		try {
			return x.getDb(MyApp.daoConfig).selector(GMsg.class).where("gno", "=", gno).and("gmid", "=", gmid).count();
		} catch (DbException e) {
			return 0;
		}
	}

	/**
	 * Deletes the whole feed.
	 */
	public static void delAllMsgShareLive(String gno) {
		delAllMsgByGno(gno);
	}

	/**
	 * Highest feed rank (the newest row), 0 when the feed is empty.
	 */
	public static int getMsgShareLiveMaxRank() {
		return shareLiveRank(true);
	}

	/**
	 * Lowest feed rank (the oldest row), 0 when the feed is empty.
	 */
	public static int getMsgShareLiveMinRank() {
		return shareLiveRank(false);
	}

	/**
	 * Number of shown feed rows up to rank (rank &lt;= arg, as getMsgShareLive).
	 */
	public static long getMsgShareLiveCount(long rank) {
		try {
			return x.getDb(MyApp.daoConfig).selector(GMsg.class).where("gno", "=", SHARE_LIVE_GNO).and(shown())
					.and("rank", "<=", rank).count();
		} catch (DbException e) {
			return 0;
		}
	}

	/**
	 * One page of shown feed rows with rank &lt;= rank, newest first: TripShareFmt and MainAct
	 * pass the max rank for the top page, the saved rank to restore the list, and the last
	 * shown row's rank - 1 to load more.
	 */
	public static List<GMsg> getMsgShareLive(int rank) {
		try {
			return list(x.getDb(MyApp.daoConfig).selector(GMsg.class).where("gno", "=", SHARE_LIVE_GNO).and(shown())
					.and("rank", "<=", rank).orderBy("rank", true).limit(SHARE_LIVE_PAGE).findAll());
		} catch (DbException e) {
			return new ArrayList<GMsg>();
		}
	}

	private static int shareLiveRank(boolean max) {
		try {
			GMsg msg = x.getDb(MyApp.daoConfig).selector(GMsg.class).where("gno", "=", SHARE_LIVE_GNO)
					.orderBy("rank", max).findFirst();
			return msg == null ? 0 : msg.getRank();
		} catch (DbException e) {
			return 0;
		}
	}

	private static void delete(WhereBuilder where) {
		try {
			x.getDb(MyApp.daoConfig).delete(GMsg.class, where);
		} catch (DbException e) {
		}
	}

	private static List<GMsg> list(List<GMsg> msgs) {
		return msgs == null ? new ArrayList<GMsg>() : msgs;
	}

	/** st is not "N" (a null st, e.g. the virtual product message, is shown). */
	private static WhereBuilder shown() {
		return notEq("st", "N");
	}

	/** col is null or differs from value (SQL's != alone drops null rows). */
	private static WhereBuilder notEq(String col, String value) {
		return WhereBuilder.b(col, "=", null).or(col, "!=", value);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
