/*
 * Drives the room-list screen that a type "S" main-screen advert opens, against the stub server.
 * The first test reaches it as a user does: the mine tab, one run of the message-button service so
 * the advert image shows, then a tap. It checks that the rooms named in the advert's
 * comma-separated cont are listed and cached in the local LRoom table, and that entering a room
 * first joins it, then later opens it at once. The other tests open the screen directly through
 * openList to cover a service room's catalogue, the unfiltered list and a room that has closed.
 */
package com.dalvadex.bpo.act.share;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.MainAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.chat.liveroom.list.LiveRoomListMAct;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LRoomDao;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.service.MsgBtnStateService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.x;

import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room list a main-screen advert of type "S" opens: rooms from grms, cached; entering, joining, a service room's catalogue. */
public class LiveRoomListMActTest extends ShareBase {

	private static ListView rooms(LiveRoomListMAct a) {
		return a.findViewById(R.id.nslv_comment);
	}

	/** Taps "enter" on the room card of gno. */
	private static void enter(LiveRoomListMAct a, String gno) {
		// Every position is scanned without stopping; each gno is listed once, so one card is
		// clicked, and an unknown gno clicks nothing.
		ListView lv = rooms(a);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (gno.equals(((LRoom) lv.getAdapter().getItem(i)).getGno())) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.view_tv_room_enter).performClick();
			}
		}
	}

	private static LiveRoomListMAct openList(String cont) throws Exception {
		LiveRoomListMAct a = open(LiveRoomListMAct.class, new Intent().putExtra("title", "T").putExtra("cont", cont));
		// cont null asks for the unfiltered list; the wait means callers always get a filled
		// adapter.
		waitFor(() -> rooms(a).getAdapter().getCount() > 0);
		return a;
	}

	@Test
	public void advertOpensRoomListThatCachesRoomsAndEntersThem() throws Exception {
		signIn("u1002");
		JsonObject ad = null;
		// The last advert with aType "S" wins; ad stays null if there is none.
		for (JsonObject o : server.state().mainAds) {
			ad = "S".equals(o.get("aType").getAsString()) ? o : ad;
		}
		MainAct main = open(MainAct.class, new Intent());
		main.findViewById(R.id.ll_mine).performClick();
		// The service is created and given one start command by hand; the wait below depends on
		// ll_img turning visible afterwards.
		Robolectric.buildService(MsgBtnStateService.class, new Intent()).create().startCommand(0, 1);
		waitFor(() -> main.findViewById(R.id.ll_img).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.rv_img).performClick();
		LiveRoomListMAct list = follow(main, LiveRoomListMAct.class);
		assertEquals(ad.get("title").getAsString(), ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		waitFor(() -> rooms(list).getAdapter().getCount() > 0);
		String[] gnos = ad.get("cont").getAsString().split(",");
		assertEquals(gnos.length, rooms(list).getAdapter().getCount());
		for (String gno : gnos) {
			assertEquals(server.state().groups.get(gno).nm, LRoomDao.getLRoom(gno).getNm());
			// tag is read from its database column and must equal the server's tags joined by
			// commas, e.g. tags a and b give "a,b".
			assertEquals(String.join(",", server.state().groups.get(gno).tags), x.getDb(MyApp.daoConfig)
					.selector(LRoom.class).select("tag").where("gno", "=", gno).findFirst().getString("tag"));
		}
		enter(list, "L3001");
		// The first enter joins L3001 on the server; waiting for the local group record keeps the
		// started activity from being read too early.
		waitFor(() -> GpDao.isExistGp("L3001"));
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(GroupChatAct.class.getName(), chat.getComponent().getClassName());
		assertEquals("L3001", chat.getStringExtra("gno"));
		assertEquals("isLive", chat.getStringExtra("isLive"));
		// now stored: opened at once, without joining
		enter(list, "L3001");
		chat = shadowOf(list).getNextStartedActivity();
		assertEquals("L3001", chat.getStringExtra("gno"));
		// No isLive extra on this second open tells the direct open of a stored room apart from
		// the open after joining.
		assertNull(chat.getStringExtra("isLive"));
	}

	@Test
	public void serviceRoomOpensItsCatalogueOrElseTheRoom() throws Exception {
		signIn("u1003");
		// u1003 starts outside L3002, so the membership check at the end proves the join happened.
		assertFalse(server.state().groups.get("L3002").members.contains("u1003"));
		LiveRoomListMAct list = openList("L3002");
		enter(list, "L3002");
		// peek waits without consuming, so the intent is still there for the get below.
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent goods = shadowOf(list).getNextStartedActivity();
		assertEquals(XcbGoodsChatAct.class.getName(), goods.getComponent().getClassName());
		assertEquals("L3002", goods.getStringExtra("gno"));
		assertEquals(server.state().productsOf("L3002").size(), ((List<?>) goods.getSerializableExtra("prod")).size());
		assertEquals("L3002", ((LRoom) goods.getSerializableExtra("lRoom")).getGno());
		// without products the service room is joined and opened
		server.state().products.clear();
		enter(list, "L3002");
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(GroupChatAct.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.state().groups.get("L3002").members.contains("u1003"));
	}

	@Test
	public void noFilterListsAllRoomsAndFailedJoinStaysPut() throws Exception {
		signIn("u1003");
		LiveRoomListMAct list = openList(null);
		int live = 0;
		for (State.Group g : server.state().groups.values()) {
			// Only type "25" is counted, whatever the room's st, and that must match the
			// unfiltered list's size.
			live += "25".equals(g.tp) ? 1 : 0;
		}
		assertEquals(live, rooms(list).getAdapter().getCount());
		// a tap on a card shows the room in the preview card, whose "enter" enters it
		rooms(list).getAdapter().getView(0, null, rooms(list)).performClick();
		State.Group g = server.state().groups.get(((LRoom) rooms(list).getAdapter().getItem(0)).getGno());
		assertEquals(g.nm, ((TextView) list.findViewById(R.id.tv_comment_all)).getText().toString());
		// Closing the room after it is listed makes the enter request fail: the error toast
		// appears and no activity starts.
		g.st = "N";
		list.findViewById(R.id.ll_enter_live_room).performClick();
		waitFor(() -> str(R.string.msg_err_600).equals(toast()));
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
