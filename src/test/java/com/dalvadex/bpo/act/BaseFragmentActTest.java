/*
 * Puts a code on the clipboard, starts MainAct and checks what the main screen does with it,
 * against the stub server's State. A user number sits between "^$" and "$^", a group number
 * between "#$" and "$#", and either one counts only when the app's copy-message text is also
 * present. After a code is acted on, the clipboard holds no text. When a code is ignored, the
 * copied text stays. The tests change server state, such as group members or the isService flag,
 * to steer which path the main screen takes.
 */
package com.dalvadex.bpo.act;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.contacts.friend.FriendInfoAct;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.contacts.MyFriend;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.liveroom.LRoom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * BaseFragmentAct's jobs on the main screen: codes copied to the clipboard, entering
 * or joining a group or a service room. (Resume re-pull and the leave-app push limit:
 * ServicesTest.leavingSetsStopPullAndResumeRepulls; screen off: MainActTest.)
 */
public class BaseFragmentActTest extends ActTestBase {

	static String text(int res) {
		return app().getString(res);
	}

	/**
	 * Reads the text of the first item of the primary clip. It gives null when that item has no
	 * text, which is how the tests see that the app used up the code.
	 */
	static String clip() {
		CharSequence t = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
				.getItemAt(0).getText();
		return t == null ? null : t.toString();
	}

	/** Copied room code of a returning user (every tab's advert seen twice): the room dialog. */
	static AlertDialog roomDialog(String gno) throws Exception {
		set("FIR_COUNT", "2");
		set("SEC_COUNT", "2");
		set("THI_COUNT", "2");
		// The group code follows the app's copy-message text. A clip without that text is left
		// alone, as clipboardCodesThatDoNothing shows.
		copy(text(R.string.lb_copy_this_message) + " #$" + gno + "$#");
		main(new Intent());
		// The dialog appears only after the main screen has read the clipboard and looked up the
		// room, so the helper polls for it instead of checking right after main().
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title view must show the room name held by the server's group record, which
		// proves it was filled from the server's reply.
		assertEquals(server.state().group(gno).nm, ((TextView) d.findViewById(R.id.tv_comment_all)).getText().toString());
		assertNull(clip());
		return d;
	}

	/**
	 * On each poll, takes every started-activity intent off the queue and keeps the last one of
	 * class cls. The other intents are thrown away, so later checks in the same test cannot see
	 * them.
	 */
	static Intent next(Class<?> cls) throws Exception {
		// A one-element array lets the polling lambda store its result, since a captured local
		// must be effectively final.
		Intent[] got = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
				if (i.getComponent().getClassName().equals(cls.getName())) got[0] = i;
			}
			return got[0] != null;
		});
		return got[0];
	}

	@Test
	public void copiedFriendCodeOpensTheFriend() throws Exception {
		signIn("tk-lina");
		State.User f = server.state().user("u1001");
		// Text before the copy-message words does not stop the friend code between the markers
		// from being found.
		copy("张伟" + text(R.string.lb_copy_this_message) + "^$" + f.no + "$^");
		main(new Intent());
		// The friend screen gets the MyFriend in its "myFriend" extra. Its open id must match the
		// server user whose number was copied.
		MyFriend mf = (MyFriend) next(FriendInfoAct.class).getSerializableExtra("myFriend");
		assertEquals(f.oid, mf.getOid());
		assertNull(clip());
	}

	@Test
	public void copiedRoomCodeShowsTheRoomThenJoins() throws Exception {
		State.User me = signIn("tk-wangfang");
		State.Group g = server.state().group("L3001");
		// Removing the membership first means the click has to join the room, not just open it.
		g.members.remove(me.oid);
		AlertDialog d = roomDialog("L3001");
		assertEquals(text(R.string.lb_enter_live_room),
				((TextView) d.findViewById(R.id.tv_enter_live_room_dialog)).getText().toString());
		// Entering the room does three things: it joins the room on the server, makes it a
		// favourite there, and stores the group locally before the chat opens.
		d.findViewById(R.id.ll_enter_live_room).performClick();
		assertEquals("L3001", next(GroupChatAct.class).getStringExtra("gno"));
		assertTrue(g.members.contains(me.oid));
		assertTrue(g.favs.contains(me.oid));
		assertTrue(GpDao.isExistGp("L3001"));
	}

	/** A service room opens its goods page with its catalogue; one without goods is joined and opened. */
	@Test
	public void serviceRoomOpensItsGoodsOrTheRoom() throws Exception {
		signIn("tk-lina");
		roomDialog("L3002").findViewById(R.id.ll_enter_live_room).performClick();
		// L3002 carries goods, so the click opens the goods chat instead of GroupChatAct.
		Intent goods = next(XcbGoodsChatAct.class);
		assertEquals("L3002", goods.getStringExtra("gno"));
		assertEquals("u1001", goods.getStringExtra("oid"));
		assertEquals("L3002", ((LRoom) goods.getSerializableExtra("lRoom")).getGno());
		List<String> want = new ArrayList<>(), got = new ArrayList<>();
		// The products must arrive in the order the server lists them, not just as the same set.
		for (State.Product p : server.state().productsOf("L3002")) want.add(p.prodId);
		for (Object p : (List<?>) goods.getSerializableExtra("prod")) got.add(((XcbGoods) p).getProdId());
		assertEquals(want, got);
		assertNotNull(goods.getSerializableExtra("prodCata"));

		// L3001 is turned into a service room here. It is then joined and opened as a chat but,
		// unlike the ordinary room, not made a favourite.
		server.state().group("L3001").isService = "Y";
		server.state().group("L3001").members.remove("u1002");
		roomDialog("L3001").findViewById(R.id.ll_enter_live_room).performClick();
		assertEquals("L3001", next(GroupChatAct.class).getStringExtra("gno"));
		assertTrue(server.state().group("L3001").members.contains("u1002"));
		assertFalse(server.state().group("L3001").favs.contains("u1002"));
	}

	/** A new user's copied room code joins the room at once (no dialog, no chat opened). */
	@Test
	public void newUserRoomCodeJoins() throws Exception {
		State.User me = signIn("tk-wangfang");
		server.state().group("L3002").members.remove(me.oid);
		set("NEW_USER", "Y");
		// The "#$" marker works with no space after the copy-message text.
		copy(text(R.string.lb_copy_this_message) + "#$L3002$#");
		main(new Intent());
		// The join leaves no visible trace on screen, so the test polls for the locally stored
		// group.
		waitFor(() -> GpDao.isExistGp("L3002"));
		assertTrue(server.state().group("L3002").members.contains(me.oid));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** Codes are left alone: for an anonymous user, without the app's words, with an unknown code, with adverts unseen. */
	@Test
	public void clipboardCodesThatDoNothing() throws Exception {
		// The app first fetches an anonymous token. Waiting for it means the next main screen runs
		// with an anonymous session.
		main(new Intent());
		waitFor(() -> LoginDao.getToken() != null);
		String friend = text(R.string.lb_copy_this_message) + "^$100001$^";
		copy(friend);
		Robolectric.buildActivity(MainAct.class).setup();
		settle(300);
		// For an anonymous user, the friend code stays on the clipboard untouched.
		assertEquals(friend, clip());

		signIn("tk-lina");
		// Without the copy-message words, the code is not treated as a code.
		copy("^$100001$^");
		main(new Intent());
		// An unknown user number makes the server fail the lookup, which shows the server-error
		// toast.
		copy(text(R.string.lb_copy_this_message) + "^$999999$^");
		main(new Intent());
		waitFor(() -> text(R.string.msg_err_server).equals(ShadowToast.getTextOfLatestToast()));
		// With SEC_COUNT at 1, not every tab's advert has been seen twice, so the room code is
		// neither shown nor joined and it stays copied.
		copy(text(R.string.lb_copy_this_message) + "#$L3001$#");
		set("FIR_COUNT", "2");
		set("SEC_COUNT", "1");
		main(new Intent());
		settle(300);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(clip());
	}
}
