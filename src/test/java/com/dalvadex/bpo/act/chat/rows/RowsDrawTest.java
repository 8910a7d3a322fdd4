/*
 * Posts every message type in TYPES to the stub server's state, opens the chat through RowsBase,
 * and checks the rows the adapter draws. For each row it checks that the expected text or view is
 * visible, that it sits on the left, the right or in the centre, that the row's view is reused,
 * and that each view type is tied to one message type. find walks a drawn row down to the shown
 * view and side walks back up to the side container holding it. The other two tests check the
 * sides in a live room by sender role, and the date header over 5-minute time groups.
 */
package com.dalvadex.bpo.act.chat.rows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;

import org.junit.Test;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Each message type drawn by its row on the sender's side and the other; the row kinds; date headers. */
public class RowsDrawTest extends RowsBase {

	/** type, body as the server sends it, a text (or #view id) its row shows; C: a centred notice. */
	static final String[][] TYPES = {
		{"80", TEXT, "去#春熙路#逛逛"},
		{"9999", "{\"notify\":\"张伟 加入了群\"}", "张伟 加入了群", "C"},
		{"230", VIDEO, "2.5M"},
		{"10", SHARE, "新都桥的清晨"},
		{"10", "{\"con\":\"求购普洱茶\",\"st\":\"云南\"}", "采购地：云南", "REQ"},
		{"90", "{\"title\":\"川西新路线开通\",\"url\":\"https://www.example.com/news/1\",\"pubNm\":\"旅行报\",\"pubOid\":\"u1003\"}", "川西新路线开通"},
		{"91", "{\"title\":\"年费会员权益\",\"desc\":\"全年免费行前培训\",\"url\":\"https://www.example.com/nx/1\"}", "全年免费行前培训"},
		{"75", LIVE, "主播：张伟"},
		{"180", "{\"title\":\"下次去哪儿\",\"url\":\"https://www.example.com/vote?id=1\",\"ops\":[\"稻城\",\"色达\"]}", "色达"},
		{"180", "{\"title\":\"去稻城吗\",\"ops\":[\"去\"]}", "去稻城吗"},
		{"120", "{\"nt\":\"恭喜发财\",\"sts\":\"1714000000\",\"sign\":\"s1\"}", "恭喜发财"},
		{"121", "{\"pType\":\"1\",\"gOid\":\"u1001\",\"gNm\":\"张伟\"}", "领取了普通", "C"},
		{"160", "{\"mid\":\"C9\",\"toNm\":\"王芳\",\"rwd\":5.0}", "¥5.00"},
		// the visible side's buy button is labelled (its label was set on the hidden side)
		{"11", GOODS, "立即购买"},
		{"200", "{\"orderId\":\"O8001\",\"orderCode\":\"20240501001\",\"prodName\":\"扎染围巾\",\"skuName\":\"蓝色\","
				+ "\"payOpenId\":\"u1003\",\"amt\":128.0,\"cnt\":1,\"payStatus\":\"N\"}", "订单号：20240501001"},
		{"210", "{\"ordId\":\"O8001\",\"ordCode\":\"20240501001\",\"amt\":128.0,\"tips\":\"付款成功\",\"recName\":\"张伟\"}", "付款成功 张伟", "C"},
		{"205", "{\"orderId\":\"O8001\",\"orderCode\":\"20240501001\",\"prodName\":\"扎染围巾\",\"payOpenId\":\"u1003\","
				+ "\"amt\":128.0,\"cnt\":1,\"payStatus\":\"Y\",\"shippingConfirm\":\"N\"}", "扎染围巾"},
		{"151", "{\"orderId\":\"O8002\",\"desc1\":\"李娜\",\"desc2\":\"西藏年费服务\",\"amt\":199.0,\"payOpenId\":\"u1002\"}", "西藏年费服务"},
		{"152", "{\"ordId\":\"O8002\",\"ordCode\":\"20240501002\",\"amt\":199.0,\"url\":\"https://www.example.com/o?id=2\"}", "¥199", "C"},
		{"201", "{\"orderId\":\"O8003\",\"orderCode\":\"20240502007\",\"custripId\":\"T7001\",\"ln\":\"稻城亚丁6日游\",\"payOpenId\":\"u1002\"}", "稻城亚丁6日游"},
		{"202", "{\"ordId\":\"O8003\",\"ordCode\":\"20240502007\",\"amt\":3680.0,\"url\":\"https://www.example.com/o?id=3\"}", "¥3680", "C"},
		{"40", "{\"oid\":\"u1003\",\"nm\":\"王芳\",\"isPublic\":\"N\"}", "个人名片"},
		{"40", "{\"oid\":\"u1001\",\"nm\":\"成都旅游局\",\"isPublic\":\"Y\"}", "企业名片"},
		{"70", "{\"gno\":\"L3001\",\"nm\":\"川西自驾直播间\"}", "群名片"},
		{"50", "{\"tid\":\"T7001\",\"name\":\"川西6日游\",\"desc\":\"318国道\"}", "川西6日游"},
		{"30", "{\"sta\":\"宽窄巷子\",\"con\":\"成都市青羊区\",\"lng\":\"104.05\",\"lat\":\"30.66\"}", "宽窄巷子"},
		{"110", "{\"img\":\"https://img.example.com/msg/hotpot.jpg\",\"isEmoji\":\"N\"}", "#view_iv_pic"},
		{"190", "{\"audio\":\"https://img.example.com/a.amr\",\"sec\":\"7\"}", "7''"},
		{"211", "{\"ordId\":\"O8001\",\"ordCode\":\"20240501001\",\"amt\":128.0,\"tips\":\"已确认收货\"}", "已确认收货", "C"},
		{"999", "{}", "[当前版本暂不支持该消息，请升级]"},
	};

	@Test
	public void eachTypeIsDrawnByItsRowOnTheSendersSide() throws Exception {
		Map<Integer, String> kinds = new HashMap<Integer, String>();
		// Types go in chunks of 10, so a chunk posts at most 20 new messages, which is the most
		// rows show waits for; TYPES has 30 rows, so there are three chunks.
		for (int c = 0; c < TYPES.length; c += 10) {
			Map<String, String[]> sent = new HashMap<String, String[]>();
			for (int i = c; i < Math.min(TYPES.length, c + 10); i++) {
				String[] t = TYPES[i];
				// Centred notices are posted only by u1001. Every other type is posted by u1001
				// and by u1002, the signed-in reader, so it is drawn once on each side.
				for (String oid : "C".equals(t.length > 3 ? t[3] : "") ? new String[] {"u1001"} : new String[] {"u1001", "u1002"}) {
					State.Msg m = post("G2001", oid, t[0], t[1]);
					// The flag is set on the server's stored message after posting but before the
					// client pulls it, so only the REQ row arrives marked as a request.
					m.isReq = t.length > 3 && "REQ".equals(t[3]) ? "Y" : null;
					sent.put(m.gmid, t);
				}
			}
			// Each chunk signs in and enters again, so the sync services pull that chunk's new
			// messages into a freshly built activity.
			open("u1002", "G2001");
			for (int p = 0; p < adapter.getCount(); p++) {
				GMsg m = (GMsg) adapter.getItem(p);
				String[] t = sent.get(m.getGmid());
				// Rows with no entry here are sample messages or earlier chunks' messages, and
				// they are not checked.
				if (t == null) {
					continue;
				}
				sent.remove(m.getGmid());
				View r = adapter.getView(p, null, list);
				View shown = find(r, t[2]);
				assertNotNull(t[2] + " not shown", shown);
				// Expected side: C for a notice, R when u1002 sent the message (the reader's own),
				// otherwise L.
				String side = t.length > 3 && "C".equals(t[3]) ? "C" : "u1002".equals(m.getOid()) ? "R" : "L";
				assertEquals(t[2], side, side(shown));
				View tags = r.findViewById(R.id.ll_tags);
				// A left-side row that has a tag strip must show exactly one tag in it.
				if ("L".equals(side) && tags != null) {
					assertEquals("org tag of " + t[0], 1, ((ViewGroup) tags).getChildCount());
				}
				// Passing the drawn row back as convertView must return that same view, showing
				// the row's view kind is reused and not inflated again.
				assertSame("recycled " + t[0], r, adapter.getView(p, r, list));
				int kind = adapter.getItemViewType(p);
				assertTrue(kind < adapter.getViewTypeCount());
				// A group card (70) may share the name card's (40) view type, and the unsupported
				// type 999 is keyed "?".
				String key = t[0].equals("70") ? "40" : t[0].equals("999") ? "?" : t[0];
				// The first sighting of a view type compares the key with itself; later sightings
				// fail if another message type already holds that view type.
				assertEquals(key, kinds.containsKey(kind) ? kinds.get(kind) : key);
				kinds.put(kind, key);
			}
			assertTrue("rows not drawn: " + sent.keySet(), sent.isEmpty());
		}
		// View type 0 must be the one used for the unsupported message.
		assertEquals("?", kinds.get(0));
	}

	/**
	 * In a live room (tp 25) a plain member sees the owner's and the admins' messages on the
	 * left, and their own and other plain members' on the right, in every row that takes the
	 * room's side rule; in a room with an empty admin list, every sender but the owner is a
	 * plain member.
	 */
	@Test
	public void liveRoomSidesFollowRoles() throws Throwable {
		String[] tps = {"80", "230", "10", "90", "91", "75", "180", "11", "120", "160", "201", "40", "30"};
		// anonymous stores each new user's session, so me, created last, is the signed-in reader
		// when enter runs.
		String other = anonymous("L3001"), me = anonymous("L3001");
		// In the first pass u1002 is expected on the left as an admin. After the admin list is
		// cleared, u1002 is a plain member and is expected on the right.
		for (String admin : new String[] {"L", "R"}) {
			if ("R".equals(admin)) {
				server.state().group("L3001").admins.clear();
			}
			// 5 types times 4 senders gives 20 messages per chunk.
			for (int c = 0; c < tps.length; c += 5) {
				Map<String, String> want = new HashMap<String, String>();
				for (int i = c; i < Math.min(tps.length, c + 5); i++) {
					for (String[] s : new String[][] {{"u1001", "L"}, {"u1002", admin}, {other, "R"}, {me, "R"}}) {
						want.put(post("L3001", s[0], tps[i], body(tps[i])).gmid, tps[i] + " of " + s[0] + ": " + s[1]);
					}
				}
				enter("L3001");
				// The side rule needs the room's admin list, so rows are drawn only after the
				// activity holds it.
				waitFor(() -> act.adminIds != null);
				for (int p = 0; p < adapter.getCount(); p++) {
					// remove returns null for messages not posted in this chunk, so those rows are
					// drawn but not checked.
					String w = want.remove(((GMsg) adapter.getItem(p)).getGmid());
					View r = adapter.getView(p, null, list);
					// Row layouts use one of two ids for the right-side container.
					View right = r.findViewById(R.id.ll_msg_right) != null ? r.findViewById(R.id.ll_msg_right) : r.findViewById(R.id.ll_right_msg);
					if (w != null) {
						// The expected label is rebuilt with its last letter taken from what is
						// shown. For example, "80 of u1001: L" still matches only if the right
						// container is hidden.
						assertEquals(w, w.substring(0, w.length() - 1) + (right.getVisibility() == View.VISIBLE ? "R" : "L"));
					}
				}
				assertTrue("not drawn: " + want.values(), want.isEmpty());
			}
		}
	}

	static String body(String tp) {
		for (String[] t : TYPES) {
			if (t[0].equals(tp)) {
				return t[1];
			}
		}
		// Every type in tps has a TYPES row; for a repeated type such as 10, 40 or 180, the first
		// body is used.
		return null;
	}

	/**
	 * The date header: shown over a chat's first row and where a new 5-minute time group starts
	 * (today as HH:mm, other days with the date); hidden within a group.
	 */
	@Test
	public void dateHeaderStartsEachTimeGroup() throws Exception {
		// Two days ago, rounded down to a 5-minute boundary, plus 1 s. If the boundary is
		// 12:00:00, the posts fall at 12:00:01, 12:01:01 (same slot, header hidden) and 12:10:01
		// (new slot). Being two days old, they show the full date.
		long y = (System.currentTimeMillis() - 2 * 86400000L) / 300000 * 300000 + 1000;
		String[][] rows = {{"80", TEXT}, {"120", "{\"nt\":\"恭喜发财\"}"}, {"230", VIDEO}};
		long[] at = {y, y + 60000, y + 600000};
		for (int i = 0; i < 3; i++) {
			// lts is overwritten on the stored message so that the client pulls these back-dated
			// times.
			post("G2001", "u1001", rows[i][0], rows[i][1]).lts = at[i];
		}
		open("u1002", "G2001");
		// Row 3 is the message after the three back-dated ones; its header uses HH:mm only if it
		// falls today.
		long now = ((GMsg) adapter.getItem(3)).getLts();
		String[] want = {FormatUitl.sdf_YYYYMMDD_HHSS.format(new Date(y)), null,
				FormatUitl.sdf_YYYYMMDD_HHSS.format(new Date(at[2])),
				(DateUtil.isToday(now) ? FormatUitl.sdf_HHMM : FormatUitl.sdf_YYYYMMDD_HHSS).format(new Date(now))};
		for (int p = 0; p < 4; p++) {
			View date = adapter.getView(p, null, list).findViewById(R.id.tv_date);
			// A hidden header is compared as null.
			assertEquals("row " + p, want[p], date.getVisibility() == View.VISIBLE ? ((TextView) date).getText().toString() : null);
		}
	}

	/** The first visible view showing this text (or with id #name). */
	static View find(View v, String want) {
		// An invisible view hides its whole subtree, so text inside a hidden side is never
		// matched.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// "#name" matches by resource entry name, skipping views without an id; any other value
		// matches a TextView whose text contains it.
		if (want.startsWith("#") ? v.getId() > 0 && want.equals("#" + v.getResources().getResourceEntryName(v.getId()))
				: v instanceof TextView && ((TextView) v).getText().toString().contains(want)) {
			return v;
		}
		// Children are searched depth-first, so the first match in drawing order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), want);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** R, L or C: the side of the row v is drawn in. */
	static String side(View v) {
		// Walks from v up through its View parents, stopping at the root, whose parent is not a
		// View.
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			// Row layouts spell the side containers two ways; the nearest enclosing container
			// decides the side.
			if (id.matches("ll_(right_msg|msg_right)")) {
				return "R";
			}
			if (id.matches("ll_(left_msg|msg_left)")) {
				return "L";
			}
		}
		// No side container up to the root means a centred row.
		return "C";
	}
}
