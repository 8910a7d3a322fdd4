/*
 * Drives the main screen's feed tab against the stub server and compares the ids the adapter holds
 * with the ids the server's data says it should show. serverFeed builds the expected list from the
 * server state's feed posts, highest rank first, and gmids maps adapter rows to their ids. Each
 * test changes server data directly (addFeed, adverts, comment, a product setting), then uses the
 * base class's open, pull, scrollToEnd and close to make the feed reload. It checks the first-run
 * anonymous token, cached rows on restart, paging by ten with a product row, the rank saved on
 * leaving, where adverts go, and comments that last through pulls and restarts.
 */
package com.dalvadex.bpo.act.tripshare;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.AppConfig;
import com.dalvadex.bpo.model.msg.AdMsg;
import com.dalvadex.bpo.model.msg.GMsg;

import org.junit.Test;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The trip-share feed (tab 0 of the main screen): loading, paging, adverts. */
public class TripShareFeedTest extends TripShareTestBase {

	/** gmids of the server's feed, newest first. */
	static List<String> serverFeed() {
		List<State.Msg> l = new ArrayList<>();
		for (State.Msg m : st().msgs) {
			if (m.feed) {
				l.add(m);
			}
		}
		// b.rank - a.rank sorts higher ranks first, so index 0 is the post expected at the top of
		// the feed.
		l.sort((a, b) -> b.rank - a.rank);
		List<String> g = new ArrayList<>();
		for (State.Msg m : l) {
			g.add(m.gmid);
		}
		return g;
	}

	static List<String> gmids(List<GMsg> rows) {
		List<String> g = new ArrayList<>();
		for (GMsg m : rows) {
			g.add(m.getGmid());
		}
		return g;
	}

	@Test
	public void firstRunTakesAnonymousTokenAndShowsFeedWithAdvert() throws Exception {
		addFeed(2);
		open();
		// With no stored login, the first run must take an anonymous token, and the server must
		// hold that token too.
		assertEquals("anony", LoginDao.getLoginInfo().getToken_type());
		assertNotNull(st().tokens.get(LoginDao.getToken()));
		State.Advert ad = st().adverts.stream().filter(a -> a.gno.equals("S1000001")).findFirst().get();
		List<String> shown = gmids(rows());
		// dl is a 1-based row number, so the advert sits at index dl - 1. For example, dl "3"
		// means index 2. Removing it must return the advert's gmid and leave exactly the server
		// feed.
		assertEquals(ad.gmid, shown.remove(Integer.parseInt(AdMsg.fromJson(ad.msg).getDl()) - 1));
		assertEquals(serverFeed(), shown);
	}

	@Test
	public void restartShowsCachedRowsThenPullBringsNewPost() throws Exception {
		signIn("u1002");
		open();
		close();
		addFeed(1);
		open();
		// The restart shows only the cached page, which is the feed as it was before addFeed(1).
		// That is serverFeed minus its new head, so subList(1, 3) expects two earlier posts.
		assertEquals(serverFeed().subList(1, 3), gmids(rows()));
		pull();
		// The pull is asynchronous, so the test waits until the new post heads the list.
		waitFor(() -> rows().get(0).getGmid().equals(serverFeed().get(0)));
	}

	@Test
	public void pullAndLoadMorePageByRankWithProduct() throws Exception {
		// Without adverts the counts are exact: the 13 new posts plus the 2 already there make 10
		// rows on the first page and 15 after one load-more.
		st().adverts.clear();
		addFeed(13);
		signIn("u1002");
		open();
		assertEquals(serverFeed().subList(0, 10), gmids(rows()));
		scrollToEnd();
		waitFor(() -> rows().size() == 15);
		assertEquals(serverFeed(), gmids(rows()));
		addFeed(1);
		pull();
		// A pull shows only the newest page of 10 again and drops the rows that scrolling had
		// added.
		waitFor(() -> rows().size() == 10);
		assertEquals(serverFeed().subList(0, 10), gmids(rows()));
		State.Product p = st().products.get(0);
		AppConfig c = new AppConfig();
		// With a product oid stored under USER_OID_TRIPSHARE, the next load-more adds a product
		// row. The 16 posts plus that row give 17.
		c.setConfKey("USER_OID_TRIPSHARE");
		c.setConfVal(p.oid);
		AppConfigDao.save(c);
		scrollToEnd();
		waitFor(() -> rows().size() == 17);
		List<GMsg> all = rows();
		// Index 10 is the first row of the second page. Removing it checks where the product sits
		// and leaves only posts to compare.
		GMsg prod = all.remove(10);
		assertEquals("product", prod.getGmid());
		assertTrue(prod.getMsg().contains(p.prodId));
		assertEquals(serverFeed(), gmids(all));
	}

	@Test
	public void leavingTheTabSavesTheFirstShownRowsRank() throws Exception {
		addFeed(10);
		signIn("u1002");
		open();
		// Row 3 becomes the first row shown, so close must store its rank under TRIP_SHARE_GLOBAL.
		list().setSelection(3);
		settle(100);
		int rank = rows().get(3).getRank();
		close();
		assertEquals(String.valueOf(rank), AppConfigDao.getData("TRIP_SHARE_GLOBAL"));
	}

	/** Adverts go to their page (dp) and row (dl) as pages come in; a page with no advert leaves the next page's in place. */
	@Test
	public void advertsGoToTheirPageAndRow() throws Exception {
		st().adverts.clear();
		// Both adverts target page 2, at rows 3 and 1, and are stored before the screen opens.
		State.Advert a3 = advert("2", "3"), a1 = advert("2", "1");
		addFeed(18);
		signIn("u1002");
		open();
		assertEquals(serverFeed().subList(0, 10), gmids(rows()));
		scrollToEnd();
		// The 18 new posts plus 2 existing ones make 20 rows, and the two adverts raise that to
		// 22.
		waitFor(() -> rows().size() == 22);
		// Page 2 starts at index 10, so row 1 lands there. With that advert already in place, row
		// 3 lands at index 12.
		assertEquals(a1.gmid, rows().get(10).getGmid());
		assertEquals(a3.gmid, rows().get(12).getGmid());
	}

	@Test
	public void commentsWrittenBeforeTheFeedLoadsShow() throws Throwable {
		// The comment exists on the server before sign-in, so the first load must already carry
		// it.
		comment(serverFeed().get(0), "好美");
		signIn("u1002");
		open();
		// The comment list arrives asynchronously. The settle that follows lets the row view bind
		// it before it is counted.
		waitFor(() -> rows().get(0).getRps() != null && rows().get(0).getRps().size() == 1);
		settle(100);
		ViewGroup rps = ((TripShareAdapter.ViewHolder) row(0).getTag()).ll_rps;
		assertEquals(1, rps.getChildCount());
		// The shown line ends with ": " and the text; what comes before it is the commenter's
		// label.
		assertTrue(((TextView) rps.getChildAt(0)).getText().toString().endsWith(": 好美"));
	}

	/** An older post's comment still shows after a pull brings a new post, and on the cached page of the next start. */
	@Test
	public void olderPostsKeepTheirCommentsAfterAPullAndRestart() throws Throwable {
		String gmid = serverFeed().get(0);
		comment(gmid, "好美");
		signIn("u1002");
		open();
		waitFor(() -> rows().get(0).getRps() != null && rows().get(0).getRps().size() == 1);
		addFeed(1);
		pull();
		waitFor(() -> rows().get(0).getGmid().equals(serverFeed().get(0)));
		settle(100);
		// After the pull the commented post is no longer at the top, and its comment must still be
		// shown.
		assertEquals(1, commentsShown(gmid));
		close();
		// This reopen shows the cached page, which must keep the comment as well.
		open();
		assertEquals(1, commentsShown(gmid));
	}

	int commentsShown(String gmid) throws Exception {
		// Finds the post's position by gmid and counts the child views in that row's comment
		// container.
		return ((TripShareAdapter.ViewHolder) row(gmids(rows()).indexOf(gmid)).getTag()).ll_rps.getChildCount();
	}

	/** Zhang Wei comments on the post through the server. */
	static void comment(String gmid, String txt) throws Throwable {
		// Posts straight to the comment endpoint with a fixed token from the server's data.
		// postSync means the comment exists once this returns.
		RequestParams p = new RequestParams(server.baseUrl() + "/app/groupMsg/v2/cl");
		p.addBodyParameter("access_token", "tk-zhangwei");
		p.addBodyParameter("mid", st().msgByGmid(gmid).mid);
		p.addBodyParameter("txt", txt);
		x.http().postSync(p, String.class);
	}

	static State.Advert advert(String page, String row) {
		State.Advert a = new State.Advert();
		// A fresh id from the server state keeps each advert distinct.
		a.gmid = st().id("AD");
		a.gno = "S1000001";
		// dp is the target page and dl the row in it, both as strings in the JSON that AdMsg
		// parses.
		a.msg = "{\"dp\":\"" + page + "\",\"dl\":\"" + row + "\",\"title\":\"ad\"}";
		st().adverts.add(a);
		return a;
	}
}
