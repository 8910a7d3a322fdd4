package com.dalvadex.bpo.act;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.JsClickChatAction;
import com.dalvadex.bpo.act.chat.MsgConViewAct;
import com.dalvadex.bpo.db.GpDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static org.junit.Assert.*;

/** The link into a chat and the full-text viewer. */
public class ChatLinkTest extends ActTestBase {

	/** Opens the link as the system would: the screen its intent-filter names, with the link as data. */
	static Activity link(String uri) throws Exception {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Resolving through the package manager shows that the manifest's intent-filter matches
		// the link, before the screen is built directly.
		ResolveInfo r = app().getPackageManager().resolveActivity(i, 0);
		assertEquals(JsClickChatAction.class.getName(), r.activityInfo.name);
		Activity a = Robolectric.buildActivity(JsClickChatAction.class, i).setup().get();
		settle(100);
		return a;
	}

	@Test
	public void linkOpensTheChatJoiningFirstWhenNeeded() throws Exception {
		State.User me = signIn("tk-wangfang");
		State.Group g = server.state().group("L3002");
		// Not yet a member of L3002: the link joins the room without making it a favourite, and
		// stores the group locally.
		Activity a = link("bpo://chat?x=L3002");
		assertEquals("L3002", opened(a, GroupChatAct.class).getStringExtra("gno"));
		assertTrue(g.members.contains(me.oid));
		assertFalse(g.favs.contains(me.oid));
		assertTrue(GpDao.isExistGp("L3002"));

		// Opening the link again, now as a member, still opens the chat, and the link screen
		// finishes.
		a = link("bpo://chat?x=L3002");
		assertEquals("L3002", opened(a, GroupChatAct.class).getStringExtra("gno"));
		assertTrue(a.isFinishing());

		// A group the server does not know gives the msg_err_600 toast.
		link("bpo://chat?x=NOSUCH");
		assertEquals(app().getString(R.string.msg_err_600), ShadowToast.getTextOfLatestToast());
	}

	/** Not signed in, or a link without exactly one non-empty value: the app's start screen instead. */
	@Test
	public void otherLinksOpenTheStartScreen() throws Exception {
		String[] links = {"bpo://chat?x=L3001", "bpo://chat", "bpo://chat?x=", "bpo://chat?x=L3001&y=1"};
		for (String l : links) {
			Activity a = link(l);
			assertNotNull(l, opened(a, WelcomeAct.class));
			assertTrue(a.isFinishing());
			// Only the first link runs with no sign-in. The later ones go to the start screen
			// because of their query's shape alone.
			signIn("tk-lina");
		}
	}

	@Test
	public void textViewerShowsTextAndClosesOnDoubleTap() throws Exception {
		Intent i = new Intent(app(), MsgConViewAct.class).putExtra("txt", "宽窄巷子");
		Activity a = Robolectric.buildActivity(MsgConViewAct.class, i).setup().get();
		TextView tv = (TextView) a.findViewById(R.id.tv_con);
		assertEquals("宽窄巷子", tv.getText().toString());
		// Two taps 1.2 s apart do not close the viewer, but two taps in a row do.
		tv.performClick();
		Thread.sleep(1200);
		tv.performClick();
		assertFalse(a.isFinishing());
		tv.performClick();
		tv.performClick();
		assertTrue(a.isFinishing());
	}
}
