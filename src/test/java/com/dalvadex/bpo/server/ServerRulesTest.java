/*
 * Posts forms to the stub server with HttpURLConnection and parses the replies with the app's own
 * model classes. The tests check gl paging by update mark, joining and the group lists, counting
 * likes, and 401 replies for bad tokens. post stores the HTTP status of the latest call in status,
 * so a test reads it right after each call. tokenOf and chatGroup pick fixtures from the server's
 * state and throw AssertionError when none fit.
 */
package com.dalvadex.bpo.server;

import com.dalvadex.bpo.AppTestBase;
import com.dalvadex.bpo.model.EntityData;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.group.XcbGpResp;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.GMsgResp;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server's own rules that the jobs rest on, posted over HTTP and parsed with the app's models. */
public class ServerRulesTest extends AppTestBase {

	/**
	 * Overwritten by every post, so it always holds the status of the most recent request.
	 */
	private int status;

	/** Posts the form (name, value, ...) to the server; returns the reply text, status in {@link #status}. */
	private String post(String path, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			// The arguments come in name and value pairs. Only values are URL-encoded; for
			// example, ("a", "1", "b", "x y") gives a=1&b=x+y.
			b.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
		status = c.getResponseCode();
		// getInputStream throws IOException for error statuses, so for 4xx and 5xx replies the
		// body is read from getErrorStream.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		// The \A delimiter makes the whole body one token, so next() returns the full reply text.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** A token of the user that never expires. */
	private static String tokenOf(String oid) {
		for (State.Token t : server.state().tokens.values()) {
			if (oid.equals(t.oid) && t.expiresAt == 0) return t.token;
		}
		throw new AssertionError("no token for " + oid);
	}

	/** A plain group (tp 20) with at least two members who have tokens. */
	private static State.Group chatGroup() {
		for (State.Group g : server.state().groups.values()) {
			// It needs an active plain group with a second member, whose token the gl tests use.
			if ("20".equals(g.tp) && "Y".equals(g.st) && g.members.size() > 1) return g;
		}
		throw new AssertionError("no group");
	}

	private static List<String> gmids(List<GMsg> l) {
		List<String> r = new ArrayList<String>();
		for (GMsg m : l) r.add(m.getGmid());
		return r;
	}

	private static List<String> gmidsOf(List<State.Msg> l) {
		List<String> r = new ArrayList<String>();
		for (State.Msg m : l) r.add(m.gmid);
		return r;
	}

	/** gl: f=N without a mark (or "0") gives the newest page, with a mark what changed after it; f=O the page before. */
	@Test
	public void glPagesByUpdateTime() throws Exception {
		State.Group g = chatGroup();
		String oid = g.members.get(1), tk = tokenOf(oid);
		State st = server.state();
		// The state is locked while posting, so that the 30 posts are added without interference
		// from the server's own threads.
		synchronized (st) {
			for (int i = 0; i < 30; i++) st.post(g.gno, st.user(oid), "80", "{\"text\":\"n" + i + "\"}");
		}
		List<State.Msg> all = st.msgsOf(g.gno);
		// A first f=N page holds twice the configured page size. For example, a pageSize of 10
		// gives the 20 newest messages.
		int n = st.config.pageSize * 2, size = all.size();

		GMsgResp first = GMsgResp.fromJson(post("/app/groupMsg/v2/gl", "access_token", tk, "gno", g.gno, "f", "N"));
		assertEquals("0", first.getError());
		assertEquals(gmidsOf(all.subList(size - n, size)), gmids(first.getMsgs()));
		GMsg last = first.getMsgs().get(n - 1);
		// The last row of the page carries the newest message's update mark and time.
		assertEquals(all.get(size - 1).ults, last.getUlts());
		assertEquals(all.get(size - 1).lts, last.getLts());
		assertEquals(g.gno, last.getGno());
		// An ults of "0" must give the same page as sending no mark.
		GMsgResp zero = GMsgResp.fromJson(post("/app/groupMsg/v2/gl", "access_token", tk, "gno", g.gno, "f", "N", "ults", "0"));
		assertEquals(gmids(first.getMsgs()), gmids(zero.getMsgs()));

		// With the mark at index size - 4, only the 3 messages after it come back.
		int k = size - 4;
		GMsgResp after = GMsgResp.fromJson(post("/app/groupMsg/v2/gl", "access_token", tk, "gno", g.gno, "f", "N",
				"ults", String.valueOf(all.get(k).ults)));
		assertEquals(gmidsOf(all.subList(k + 1, size)), gmids(after.getMsgs()));

		long oldest = first.getMsgs().get(0).getUlts();
		// f=O with the oldest mark of the first page returns up to n messages before it. Math.max
		// clamps the start when fewer exist.
		GMsgResp before = GMsgResp.fromJson(post("/app/groupMsg/v2/gl", "access_token", tk, "gno", g.gno, "f", "O",
				"ults", String.valueOf(oldest)));
		int top = size - n;
		assertEquals(gmidsOf(all.subList(Math.max(0, top - n), top)), gmids(before.getMsgs()));
	}

	/** A new user joins a group with aftg and then finds it in myGroups; apf puts it in the auto-join groups. */
	@Test
	public void joinThenGroupLists() throws Exception {
		// An anonymous token needs no form fields; status shows the call succeeded.
		LoginResponse anon = LoginResponse.toObject(post("/passport/anony/token"));
		assertEquals(200, status);
		String tk = anon.getAccess_token();
		State.Group room = null;
		List<String> auto = new ArrayList<String>();
		for (State.Group g : server.state().groups.values()) {
			// Groups with autoJoin "Y" are exactly what apf must list, in server order. The room
			// is an active group with an entry price, and the last match wins.
			if ("Y".equals(g.autoJoin)) auto.add(g.gno);
			else if ("Y".equals(g.st) && g.ePrice > 0) room = g;
		}
		XcbGpResp apf = XcbGpResp.fromJson(post("/app/friend/v2/apf", "access_token", tk));
		List<String> listed = new ArrayList<String>();
		for (XcbGp gp : apf.getGroups()) listed.add(gp.getGno());
		assertEquals(auto, listed);

		XcbGp joined = XcbGp.fromJson(post("/app/group/v2/aftg", "access_token", tk, "gno", room.gno,
				"oids", anon.getOpen_id(), "fav", "N"));
		assertEquals("0", joined.getError());
		assertEquals(room.gno, joined.getGno());
		// After joining the room, ep comes back "N".
		assertEquals("N", joined.getEp());
		assertTrue(room.members.contains(anon.getOpen_id()));
		XcbGpResp mine = XcbGpResp.fromJson(post("/app/group/v2/myGroups", "access_token", tk));
		listed.clear();
		for (XcbGp gp : mine.getGroups()) listed.add(gp.getGno());
		assertTrue(listed.containsAll(auto));
		assertTrue(listed.contains(room.gno));
		// Passing gno narrows myGroups to that one group.
		XcbGpResp one = XcbGpResp.fromJson(post("/app/group/v2/myGroups", "access_token", tk, "gno", room.gno));
		assertEquals(1, one.getGroups().size());
		assertEquals(room.gno, one.getGroups().get(0).getGno());

		// An unknown gno gives error "-2" instead of an HTTP error.
		assertEquals("-2", XcbGp.fromJson(post("/app/group/v2/aftg", "access_token", tk, "gno", "NO-SUCH")).getError());
	}

	/** sdfm counts one like per user and marks the message changed, so the next f=N pull brings the count. */
	@Test
	public void likeCountsOncePerUser() throws Exception {
		State.Group g = chatGroup();
		State.Msg m = server.state().lastMsg(g.gno);
		String a = tokenOf(g.members.get(0)), b = tokenOf(g.members.get(1));
		int fvr = m.fvr;
		long mark = m.ults;
		post("/app/fvr/v2/sdfm", "access_token", a, "mid", m.mid);
		// A second like by the same user still replies error "0" but leaves the count at fvr + 1.
		String again = post("/app/fvr/v2/sdfm", "access_token", a, "mid", m.mid);
		assertEquals("0", EntityData.fromJson(again).getError());
		assertTrue(again.contains("\"fvr\":" + (fvr + 1)));
		post("/app/fvr/v2/sdfm", "access_token", b, "mid", m.mid);
		assertEquals(fvr + 2, server.state().msgByMid(m.mid).fvr);

		// Pulling from mark - 1 includes the liked message, whose mark changed. As the latest
		// change, it comes last.
		GMsgResp pulled = GMsgResp.fromJson(post("/app/groupMsg/v2/gl", "access_token", a, "gno", g.gno, "f", "N",
				"ults", String.valueOf(mark - 1)));
		GMsg liked = pulled.getMsgs().get(pulled.getMsgs().size() - 1);
		assertEquals(m.gmid, liked.getGmid());
		assertEquals(fvr + 2, liked.getFvr());
		// bf is "Y" for the user who liked it.
		assertEquals("Y", liked.getBf());
	}

	/** An unknown, expired or missing token gets HTTP 401 (the app then fetches an anonymous token). */
	@Test
	public void unknownTokenGets401() throws Exception {
		String gno = chatGroup().gno;
		post("/app/groupMsg/v2/gl", "access_token", "no-such-token", "gno", gno, "f", "N");
		assertEquals(401, status);
		for (State.Token t : server.state().tokens.values()) {
			// Only tokens whose expiry time has passed are tried; tokens with expiresAt 0 never
			// expire.
			if (t.expiresAt > 0 && t.expiresAt < System.currentTimeMillis()) {
				post("/app/group/v2/myGroups", "access_token", t.token);
				assertEquals(401, status);
			}
		}
		// A request with no token at all must also get 401.
		post("/app/group/v2/myGroups");
		assertEquals(401, status);
		post("/app/group/v2/myGroups", "access_token", tokenOf(chatGroup().members.get(0)));
		assertEquals(200, status);
	}
}
