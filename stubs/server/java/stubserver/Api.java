/*
 * Stands in for the app's backend, which can't be had: every path the app calls, each answered
 * from the server state and the posted form fields.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import stubserver.State.Comment;
import stubserver.State.Group;
import stubserver.State.Msg;
import stubserver.State.Order;
import stubserver.State.Payment;
import stubserver.State.Product;
import stubserver.State.Token;
import stubserver.State.Trip;
import stubserver.State.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * The request handler: dispatches on the path to one small method per call. Replies are JSON
 * objects with "error" "0" on success; "-1" is a failure, "-2" the particular case the app looks
 * for on that call (unknown or dissolved group on join, banned user in a live room, buyer on
 * ceppg, expired order on payment). An access_token that is unknown or expired, or missing
 * where a user is needed, gets HTTP 401 (the app then fetches a new anonymous token).
 */
class Api {

	/** Writes replies; leaves out nulls and the server-only (transient) fields. */
	static final Gson OUT = new Gson();
	/** The trip-share feed's pseudo group (TripShareFmt's gno). */
	static final String FEED_GNO = "S1000001";

	private final State state;

	Api(State state) {
		this.state = state;
	}

	/** Thrown where a valid access_token is needed and none came. */
	static class Unauthorized extends RuntimeException {
		Unauthorized(String why) {
			super(why);
		}
	}

	Reply handle(Req r) {
		String p = r.path;
		try {
			if (p.startsWith("/app/card/g/")) return card(p.substring("/app/card/g/".length()));
			if (p.startsWith("/file/")) return file(p);
			if (p.equals("/app/orderSuccess/v2/getProdOrder")) return prodOrder(r);
			if (state.apk.name != null && p.equals("/" + state.apk.name)) {
				return new Reply(200, "application/vnd.android.package-archive", state.apk.bytes);
			}
			JsonObject o = call(p, r);
			return o == null ? Reply.json(404, err("-1", "no such path: " + p)) : Reply.json(200, o);
		} catch (Unauthorized e) {
			JsonObject o = err("401", e.getMessage());
			o.addProperty("code", "401");
			return Reply.json(401, o);
		}
	}

	private JsonObject call(String p, Req r) {
		switch (p) {
			case "/passport/anony/token": return anonyToken();
			case "/base/profile/v2/gVer": return gVer();
			case "/base/profile/v2/gAnchor": return gAnchor(r);
			case "/app/group/v2/gTips": return gTips();
			case "/app/group/v2/aar": return aar(r);
			case "/app/friend/v2/apf": return apf(r);
			case "/app/friend/v2/gfs": return gfs(r);
			case "/app/group/v2/aftg": return aftg(r);
			case "/app/group/v2/eg": return eg(r);
			case "/app/group/v2/dg": return dg(r);
			case "/app/group/v2/chkp": return chkp(r);
			case "/app/group/v2/ceppg": return ceppg(r);
			case "/app/groupLiveRoom/v2/grms": return grms(r);
			case "/app/groupLiveRoom/v2/ghrms": return ghrms(r);
			case "/app/groupLiveRoom/v2/gbsm": return gbsm(r);
			case "/app/groupLiveRoom/v2/lrmLocate": return lrmLocate(r);
			case "/app/groupLiveRoom/v2/ugo": return ugo(r);
			case "/app/groupLiveRoom/v2/fav": return fav(r);
			case "/app/groupLiveRoom/v2/bu": return bu(r);
			case "/app/groupLiveRoom/v2/adc": return adc(r);
			case "/app/groupLiveRoom/v2/apr": return apr(r);
			case "/app/groupLiveRoom/v2/vrm": return vrm(r);
			case "/app/groupMsg/v2/gl": return gl(r, r.get("f"));
			// the app keeps its sync marks under these names; answered like gl (new / older page)
			case "/app/groupMsg/v2/gl_": return gl(r, "N");
			case "/app/groupMsg/v2/gl_old_":
			case "/app/groupMsg/v2/gl_updata_old_": return gl(r, "O");
			case "/app/groupMsg/v2/smsg": return smsg(r);
			case "/app/groupMsg/v2/snc": return snc(r);
			case "/app/groupMsg/v2/sc": return sc(r);
			case "/app/groupMsg/v2/sGrpCd": return sGrpCd(r);
			case "/app/groupMsg/v2/spm": return spm(r);
			case "/app/groupMsg/v2/slr": return slr(r);
			case "/app/groupMsg/v2/smtl": return smtl(r);
			case "/app/groupMsg/v2/dgm": return dgm(r);
			case "/app/groupMsg/v2/cSelected": return cSelected(r);
			case "/app/groupMsg/v2/gexp": return gexp(r);
			case "/app/groupMsg/v2/gnewdrop": return gnewdrop(r);
			case "/app/groupMsg/v2/cegt": return cegt(r);
			case "/app/groupMsg/v2/cl": return cl(r);
			case "/app/groupMsg/v2/gcl": return gcl(r);
			case "/app/groupMsg/v2/dcl": return dcl(r);
			case "/app/fvr/v2/sdfm": return sdfm(r);
			case "/app/bigdata/v2/tagsExp": return tagsExp();
			case "/app/prodNew/v2/gCataProd": return gCataProd(r);
			case "/app/prodNew/v2/gbid": return gbid(r);
			case "/app/prodNew/v2/gNearP": return gNearP(r);
			case "/app/prodNew/v2/gpbo": return gpbo(r);
			case "/app/order/v2/pspo": return payOrder(r, "poid", "goods", false);
			case "/app/order/v2/ppdo": return payOrder(r, "poid", "goods", true);
			case "/app/order/v2/pgcfo": return payOrder(r, "gcoid", "nx", false);
			case "/app/order/v2/pcpo": return payOrder(r, "cpoid", "pdu", false);
			case "/app/order/v2/pego": return pego(r);
			case "/app/custrip/v2/chkSt": return chkSt(r);
			// called by the app's background services
			case "/app/groupMsg/v2/sendMsg": return sendMsg(r);
			case "/app/file/v2/upload": return upload(r);
			case "/passport/token/refresh": return refresh(r);
			case "/base/profile/v2/gProfile": return gProfile(r);
			case "/app/friend/v2/gFriends": return gFriends(r);
			case "/app/group/v2/myGroups": return myGroups(r);
			case "/app/notice/v2/gNotice": return gNotice(r);
			case "/app/advert/v2/msgBtnState": return msgBtnState(r);
			case "/app/advert/v2/gAds": return gAds(r);
			case "/app/log/v2/sync": return logs(r, state.logs);
			case "/app/groupLiveRoom/v2/liveTrace": return logs(r, state.liveLogs);
			default: return null;
		}
	}

	// ---------------------------------------------------------------- users, tokens, profile

	/** A new anonymous user and its token (LoginResponse). */
	private JsonObject anonyToken() {
		User u = new User();
		u.oid = state.id("A");
		u.nm = "游客" + u.oid.substring(1);
		u.ut = "anony";
		state.users.put(u.oid, u);
		Token t = new Token();
		t.token = UUID.randomUUID().toString().replace("-", "");
		t.oid = u.oid;
		t.type = "anony";
		t.expiresAt = state.now() + state.config.tokenTtlSec * 1000;
		state.tokens.put(t.token, t);
		JsonObject o = ok();
		o.addProperty("access_token", t.token);
		o.addProperty("token_type", t.type);
		o.addProperty("push_id", "push_" + u.oid);
		o.addProperty("open_id", u.oid);
		o.addProperty("expires_in", state.config.tokenTtlSec);
		return o;
	}

	/** Renews the caller's token (a later expiry). LoginResponse. */
	private JsonObject refresh(Req r) {
		User u = user(r);
		Token t = state.tokens.get(r.get("access_token"));
		if (t.expiresAt > 0) t.expiresAt = state.now() + state.config.tokenTtlSec * 1000;
		JsonObject o = ok();
		o.addProperty("access_token", t.token);
		o.addProperty("token_type", t.type);
		o.addProperty("push_id", "push_" + u.oid);
		o.addProperty("open_id", u.oid);
		o.addProperty("expires_in", state.config.tokenTtlSec);
		return o;
	}

	/** LoginUser: the caller's profile. */
	private JsonObject gProfile(Req r) {
		User u = user(r);
		JsonObject o = ok();
		set(o, "uoid", u.oid);
		set(o, "nm", u.nm);
		set(o, "img", u.img);
		set(o, "bno", u.no);
		set(o, "bs", u.bs);
		set(o, "zb", u.zb);
		set(o, "ut", u.ut);
		set(o, "bv", u.bv);
		return o;
	}

	/** The caller's contacts (Contact: oid, gno, nm, img): the other side of each single chat, and the public accounts followed. */
	private JsonObject gFriends(Req r) {
		User u = user(r);
		JsonArray friends = new JsonArray();
		for (Group g : state.groups.values()) {
			if (!"Y".equals(g.st) || !g.members.contains(u.oid)) continue;
			JsonObject c = new JsonObject();
			set(c, "gno", g.gno);
			if ("10".equals(g.tp)) {
				for (String m : g.members) {
					User f = state.user(m);
					if (f != null && !m.equals(u.oid)) {
						set(c, "oid", f.oid);
						set(c, "nm", f.nm);
						set(c, "img", f.img);
					}
				}
			} else if ("Y".equals(g.isPublic)) {
				set(c, "oid", g.oid);
				set(c, "nm", g.nm);
				set(c, "img", g.ico);
			} else {
				continue;
			}
			friends.add(c);
		}
		JsonObject o = ok();
		o.add("friends", friends);
		return o;
	}

	/** XcbGpResp of the caller's groups (or only gno) with unread counts; read=Y marks gno read first. */
	private JsonObject myGroups(Req r) {
		User u = user(r);
		Group one = state.group(r.get("gno"));
		if (one != null && "Y".equals(r.get("read"))) one.readMarks.put(u.oid, state.now());
		JsonArray gs = new JsonArray();
		for (Group g : state.groups.values()) {
			if (!"Y".equals(g.st) || !g.members.contains(u.oid) || (r.get("gno") != null && g != one)) continue;
			gs.add(gp(g, u));
		}
		JsonObject o = ok();
		o.add("groups", gs);
		return o;
	}

	/**
	 * The "mine" badge: orderNum {payNum: unpaid, unexpired orders the caller pays; recNum: paid
	 * goods orders not yet received} and recommendFriends (people in the caller's groups who are
	 * not yet in a single chat with the caller).
	 */
	private JsonObject gNotice(Req r) {
		User u = user(r);
		int payNum = 0, recNum = 0;
		long now = System.currentTimeMillis();
		for (Order od : state.orders) {
			if (!u.oid.equals(od.payOpenId)) continue;
			if ("N".equals(od.payStatus) && (od.expiresAt == 0 || od.expiresAt > now)) payNum++;
			if ("goods".equals(od.kind) && "Y".equals(od.payStatus) && !"Y".equals(od.recStatus)) recNum++;
		}
		Set<String> known = new LinkedHashSet<>(), met = new LinkedHashSet<>();
		for (Group g : state.groups.values()) {
			if (!"Y".equals(g.st) || !g.members.contains(u.oid)) continue;
			("10".equals(g.tp) ? known : met).addAll(g.members);
		}
		JsonArray rec = new JsonArray();
		for (String oid : met) {
			User f = state.user(oid);
			if (f == null || oid.equals(u.oid) || known.contains(oid) || "anony".equals(f.ut)) continue;
			JsonObject c = new JsonObject();
			set(c, "oid", f.oid);
			set(c, "nm", f.nm);
			set(c, "img", f.img);
			set(c, "no", f.no);
			rec.add(c);
		}
		JsonObject num = new JsonObject();
		num.addProperty("payNum", payNum);
		num.addProperty("recNum", recNum);
		JsonObject o = ok();
		o.add("orderNum", num);
		o.add("recommendFriends", rec);
		return o;
	}

	/** MsgBtnStateResp: the main screen's adverts. */
	private JsonObject msgBtnState(Req r) {
		user(r);
		JsonObject o = ok();
		o.add("adverts", OUT.toJsonTree(state.mainAds));
		return o;
	}

	/** The splash adverts (AdData). */
	private JsonObject gAds(Req r) {
		user(r);
		JsonObject o = ok();
		o.add("ads", OUT.toJsonTree(state.splashAds));
		return o;
	}

	/** Keeps the posted logs (a JSON array in "logs"). */
	private JsonObject logs(Req r, List<JsonElement> into) {
		user(r);
		if (r.get("logs") == null) return err("-1", "logs missing");
		JsonArray a = JsonParser.parseString(r.get("logs")).getAsJsonArray();
		for (JsonElement e : a) into.add(e);
		JsonObject o = ok();
		o.addProperty("count", a.size());
		return o;
	}

	/** UpdateVersion. */
	private JsonObject gVer() {
		JsonObject o = ok();
		o.addProperty("code", state.version.code);
		set(o, "ver", state.version.ver);
		set(o, "desc", state.version.desc);
		return o;
	}

	/** LeaderValid + AnthorModel: whether the user is an anchor. */
	private JsonObject gAnchor(Req r) {
		User u = user(r);
		JsonObject o = ok();
		o.addProperty("zb", u.zb != null ? u.zb : "N");
		return o;
	}

	/** TitleBean. */
	private JsonObject gTips() {
		JsonObject o = ok();
		o.add("liveRmTips", OUT.toJsonTree(state.config.liveRmTips));
		o.add("shareTips", OUT.toJsonTree(state.config.shareTips));
		o.add("liveRmSearchTips", OUT.toJsonTree(state.config.liveRmSearchTips));
		return o;
	}

	/** App use report: keeps the user's location (the reply is not read). */
	private JsonObject aar(Req r) {
		User u = optUser(r);
		if (u != null) locate(u, r, "lng", "lng", "lat", "lat", "str", "str", "ct", "ct", "prov", "prov", "sta", "sta");
		return ok();
	}

	/** MyFriend found by friend code. */
	private JsonObject gfs(Req r) {
		user(r);
		for (User f : state.users.values()) {
			if (f.no != null && f.no.equals(r.get("no"))) {
				JsonObject o = ok();
				set(o, "oid", f.oid);
				set(o, "no", f.no);
				set(o, "nm", f.nm);
				set(o, "img", f.img);
				set(o, "tel", f.tel);
				return o;
			}
		}
		return err("-1", "no such user");
	}

	// ---------------------------------------------------------------- groups

	/** XcbGpResp: puts the user in the auto-join groups and lists all of the user's groups. */
	private JsonObject apf(Req r) {
		User u = user(r);
		JsonArray gs = new JsonArray();
		for (Group g : state.groups.values()) {
			if ("Y".equals(g.autoJoin) && "Y".equals(g.st) && !g.members.contains(u.oid)) g.members.add(u.oid);
			if ("Y".equals(g.st) && g.members.contains(u.oid)) gs.add(gp(g, u));
		}
		JsonObject o = ok();
		o.add("groups", gs);
		set(o, "liveBanTime", state.config.liveBanTime);
		o.add("msgsToDelete", state.config.msgsToDelete);
		o.add("liveRmTips", OUT.toJsonTree(state.config.liveRmTips));
		return o;
	}

	/** Join: adds oids (default the caller) to the members; fav "Y" also follows it. XcbGp. */
	private JsonObject aftg(Req r) {
		User u = user(r);
		if (r.get("gno") == null) return err("-1", "gno missing");
		Group g = state.group(r.get("gno"));
		if (g == null || !"Y".equals(g.st)) return err("-2", "no such group");
		String oids = r.get("oids") != null ? r.get("oids") : u.oid;
		for (String oid : oids.split(",")) {
			if (state.user(oid) != null && !g.members.contains(oid)) g.members.add(oid);
		}
		if ("Y".equals(r.get("fav"))) g.favs.add(u.oid);
		return ok(gp(g, u));
	}

	/** Leave (also the "don't pay" report); the owner dissolves instead. */
	private JsonObject eg(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		if (g == null) return err("-1", "no such group");
		if (u.oid.equals(g.oid)) return err("-1", "the owner cannot leave");
		g.members.remove(u.oid);
		g.favs.remove(u.oid);
		JsonObject o = ok();
		o.addProperty("gno", g.gno);
		return o;
	}

	/** Dissolve: owner only. */
	private JsonObject dg(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		if (g == null) return err("-1", "no such group");
		if (!u.oid.equals(g.oid)) return err("-1", "not the owner");
		g.st = "N";
		g.members.clear();
		JsonObject o = ok();
		o.addProperty("gno", g.gno);
		return o;
	}

	/** GroupPayment: the group's settings and whether the caller may enter without paying; counts the visit. */
	private JsonObject chkp(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		if (g == null) return err("-1", "no such group");
		g.readers.add(u.oid);
		JsonObject o = ok();
		set(o, "nm", g.nm);
		set(o, "bg", g.bg);
		o.add("adminIds", OUT.toJsonTree(g.admins));
		set(o, "isShare", g.isShare);
		set(o, "selectedOpen", g.selectedOpen);
		o.addProperty("pc", g.members.size());
		o.addProperty("readCnt", String.valueOf(g.readCnt + g.readers.size()));
		o.addProperty("ep", mayEnter(g, u) ? "Y" : "N");
		o.addProperty("ePrice", g.ePrice);
		set(o, "eTips", g.eTips);
		set(o, "tips", g.tips);
		set(o, "tipsUrl", g.tipsUrl);
		return o;
	}

	/** Product chat: "0" when the caller sells the product (gno = prodId, or any when none is sent), "-2" for a buyer. */
	private JsonObject ceppg(Req r) {
		User u = user(r);
		for (Product p : state.products) {
			if (u.oid.equals(p.oid) && (r.get("gno") == null || r.get("gno").equals(p.prodId))) return ok();
		}
		return err("-2", "buyer");
	}

	// ---------------------------------------------------------------- live rooms

	/** LRoomResp: live rooms, by gnos (comma list) or a search word, the caller's city first, paged by pn. */
	private JsonObject grms(Req r) {
		User u = optUser(r);
		String word = r.get("areaName"), city = r.get("fAreaName");
		List<String> gnos = r.get("gnos") == null ? null : Arrays.asList(r.get("gnos").split(","));
		List<Group> rooms = new ArrayList<>();
		for (Group g : state.groups.values()) {
			if (!"25".equals(g.tp) || !"Y".equals(g.st)) continue;
			if (gnos != null && !gnos.contains(g.gno)) continue;
			if (word != null && !matches(g, word)) continue;
			rooms.add(g);
		}
		if (city != null) rooms.sort(Comparator.comparing(g -> city.equals(g.area) ? 0 : 1));
		return page(rooms, r, u);
	}

	/** LRoomResp: the recommended rooms, paged by pn. */
	private JsonObject ghrms(Req r) {
		User u = optUser(r);
		List<Group> rooms = new ArrayList<>();
		for (Group g : state.groups.values()) {
			if ("25".equals(g.tp) && "Y".equals(g.st) && "Y".equals(g.rec)) rooms.add(g);
		}
		return page(rooms, r, u);
	}

	/** GroupForbidden: the room's state for the caller; "-2" with banLevel when the caller is banned there. */
	private JsonObject gbsm(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		if (g == null) return err("-1", "no such group");
		Integer ban = g.bans.get(u.oid);
		JsonObject o = ban == null ? ok() : err("-2", "banned");
		o.addProperty("banLevel", ban == null ? 0 : ban);
		set(o, "oid", g.oid);
		set(o, "creatorOnly", g.creatorOnly);
		o.addProperty("fav", g.favs.contains(u.oid) ? "Y" : "N");
		o.add("adminIds", OUT.toJsonTree(g.admins));
		o.add("banUserIds", OUT.toJsonTree(new ArrayList<>(g.bans.keySet())));
		set(o, "isShowRed", g.isShowRed);
		set(o, "changeSelected", g.changeSelected);
		set(o, "addUserStatus", g.addUserStatus);
		catalogue(o, g.gno);
		JsonObject center = new JsonObject();
		set(center, "nm", g.area);
		o.add("rmCenter", center);
		set(o, "isShowProdAd", g.isShowProdAd);
		o.addProperty("prodAdSec", g.prodAdSec);
		o.addProperty("prodAdStartSec", g.prodAdStartSec);
		if (!"N".equals(r.get("advert"))) o.add("ads", OUT.toJsonTree(g.ads));
		set(o, "isVote", g.isVote);
		o.addProperty("voteInterval", g.voteInterval);
		o.addProperty("voteMsgSec", g.voteMsgSec);
		o.addProperty("voteSec", g.voteSec);
		set(o, "voteTips", g.voteTips);
		return o;
	}

	/** Location report: kept on the user; the owner's report also sets the room's area (city). */
	private JsonObject lrmLocate(Req r) {
		User u = optUser(r);
		if (u != null) {
			locate(u, r, "lng", "lng", "lat", "lat", "street", "str", "city", "ct", "prov", "prov", "state", "sta");
			Group g = state.group(r.get("gno"));
			if (g != null && u.oid.equals(g.oid) && r.get("city") != null) g.area = r.get("city");
		}
		return ok();
	}

	/** "Only the creator speaks" on (st Y) or off: owner and admins only. */
	private JsonObject ugo(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		if (g == null || !state.isAdmin(g, u.oid)) return err("-1", "not allowed");
		g.creatorOnly = "Y".equals(r.get("st")) ? "Y" : "N";
		JsonObject o = ok();
		o.addProperty("creatorOnly", g.creatorOnly);
		return o;
	}

	/** Follow (fav Y) or unfollow a room. */
	private JsonObject fav(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		if (g == null) return err("-1", "no such group");
		if ("Y".equals(r.get("fav"))) g.favs.add(u.oid);
		else g.favs.remove(u.oid);
		JsonObject o = ok();
		o.addProperty("fav", g.favs.contains(u.oid) ? "Y" : "N");
		return o;
	}

	/** Mute a fan in a room (ban level 0): owner and admins only, not on each other. */
	private JsonObject bu(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		String oid = r.get("oid");
		if (g == null || oid == null || !state.isAdmin(g, u.oid) || state.isAdmin(g, oid)) return err("-1", "not allowed");
		g.bans.put(oid, 0);
		JsonObject o = ok();
		o.addProperty("gno", g.gno);
		o.addProperty("oid", oid);
		return o;
	}

	/** Counts an advert click. */
	private JsonObject adc(Req r) {
		user(r);
		Group g = state.group(r.get("gno"));
		if (g == null || r.get("adId") == null) return err("-1", "no such advert");
		g.adClicks.merge(r.get("adId"), 1, Integer::sum);
		return ok();
	}

	/** The trip-share group for the caller's city (or the first one): joins it. XcbGp. */
	private JsonObject apr(Req r) {
		User u = user(r);
		locate(u, r, "lng", "lng", "lat", "lat", "str", "str", "ct", "ct", "sta", "sta");
		Group pick = null;
		for (Group g : state.groups.values()) {
			if (!"Y".equals(g.tripShare) || !"Y".equals(g.st)) continue;
			if (pick == null || (r.get("ct") != null && r.get("ct").equals(g.area))) pick = g;
		}
		if (pick == null) return err("-1", "no trip-share group");
		if (!pick.members.contains(u.oid)) pick.members.add(u.oid);
		return ok(gp(pick, u));
	}

	/** A room vote (vt L or D), one per user; NxNewsMsg with the room's vote page when it has one. */
	private JsonObject vrm(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		if (g == null || r.get("vt") == null) return err("-1", "no such room");
		g.votes.put(u.oid, r.get("vt"));
		JsonObject o = ok();
		set(o, "title", g.voteTips);
		set(o, "url", g.voteUrl);
		return o;
	}

	// ---------------------------------------------------------------- messages

	/**
	 * GMsgResp: messages of a group by their ults (update time). f N: those changed after ults
	 * (oldest first), or the newest page without ults (or ults 0); f O: the page before ults. Deleted
	 * messages (st N) are sent too, so the app drops them.
	 */
	private JsonObject gl(Req r, String f) {
		User u = user(r);
		String gno = r.get("gno");
		Group g = state.group(gno);
		if (g == null && ("F_8888_" + u.oid).equals(gno)) g = channel(u);
		// a product chat (its gno is the product id): the messages about it
		if (g == null && state.product(gno) != null) return msgs(state.msgsOf(gno), u);
		if (g == null) return err("-1", "no such group");
		if (!g.members.contains(u.oid) && !"25".equals(g.tp)) return err("-1", "not a member");
		List<Msg> all = state.msgsOf(g.gno);
		int n = state.config.pageSize * 2;
		List<Msg> page = new ArrayList<>();
		if (r.get("ults") == null || "0".equals(r.get("ults"))) {
			// no sync mark yet (the app sends "0" for none): the newest page
			page = all.subList(Math.max(0, all.size() - n), all.size());
		} else {
			long t = Long.parseLong(r.get("ults"));
			for (Msg m : all) if ("O".equals(f) ? m.ults < t : m.ults > t) page.add(m);
			page = "O".equals(f) ? page.subList(Math.max(0, page.size() - n), page.size()) : page.subList(0, Math.min(page.size(), 5 * n));
		}
		return msgs(page, u);
	}

	/** Sends a message (tp, msg JSON text; the sender's tmpid is not kept). GMsg. */
	private JsonObject sendMsg(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		JsonObject no = mayPost(g, u);
		if (no != null) return no;
		if (r.get("tp") == null) return err("-1", "tp missing");
		Msg m = state.post(g.gno, u, r.get("tp"), r.form.get("msg"));
		return ok(msg(m, u));
	}

	/** Forwards the message with this mid into gno; without mid it sends a new one (as sendMsg). GMsg. */
	private JsonObject smsg(Req r) {
		if (r.get("mid") == null) return sendMsg(r);
		User u = user(r);
		Group g = state.group(r.get("gno"));
		JsonObject no = mayPost(g, u);
		if (no != null) return no;
		Msg src = state.msgByMid(r.get("mid"));
		if (src == null) return err("-1", "no such message");
		return ok(msg(state.post(g.gno, u, src.tp, src.msg), u));
	}

	/** Shares a travel product (tid) into gno as a tp 50 PduShare message; an unknown tid is shared as a link. GMsg. */
	private JsonObject snc(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		JsonObject no = mayPost(g, u);
		if (no != null) return no;
		if (r.get("tid") == null) return err("-1", "tid missing");
		Trip t = state.trip(r.get("tid"));
		JsonObject ps = new JsonObject();
		if (t != null) {
			ps = OUT.toJsonTree(t).getAsJsonObject();
		} else {
			ps.addProperty("tid", r.get("tid"));
			ps.addProperty("su", r.get("tid"));
		}
		return ok(msg(state.post(g.gno, u, "50", ps.toString()), u));
	}

	/** Shares a person's card (oid) into gno as a tp 40 PersonNameCard message. GMsg. */
	private JsonObject sc(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		JsonObject no = mayPost(g, u);
		if (no != null) return no;
		User c = state.user(r.get("oid"));
		if (c == null) return err("-1", "no such user");
		JsonObject card = new JsonObject();
		set(card, "oid", c.oid);
		set(card, "nm", c.nm);
		set(card, "img", c.img);
		set(card, "no", c.no);
		set(card, "tel", c.tel);
		return ok(msg(state.post(g.gno, u, "40", card.toString()), u));
	}

	/** Shares the card of group fGno into tGno as a tp 70 PersonNameCard message. GMsg. */
	private JsonObject sGrpCd(Req r) {
		User u = user(r);
		Group g = state.group(r.get("tGno"));
		JsonObject no = mayPost(g, u);
		if (no != null) return no;
		Group f = state.group(r.get("fGno"));
		if (f == null) return err("-1", "no such group");
		JsonObject card = new JsonObject();
		set(card, "gno", f.gno);
		set(card, "oid", f.oid);
		set(card, "nm", f.nm);
		set(card, "img", f.ico);
		set(card, "ico", f.ico);
		set(card, "isPublic", f.isPublic);
		return ok(msg(state.post(g.gno, u, "70", card.toString()), u));
	}

	/** Shares a product (by its sid) into gno as a tp 11 goods message. GMsg. */
	private JsonObject spm(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		JsonObject no = mayPost(g, u);
		if (no != null) return no;
		Product p = state.productBySid(r.get("sid"));
		if (p == null) return err("-1", "no such product");
		return ok(msg(state.post(g.gno, u, "11", OUT.toJson(p)), u));
	}

	/** Recommends live room fGno in group tGno as a tp 75 LRoom message. GMsg. */
	private JsonObject slr(Req r) {
		User u = user(r);
		Group g = state.group(r.get("tGno"));
		JsonObject no = mayPost(g, u);
		if (no != null) return no;
		Group f = state.group(r.get("fGno"));
		if (f == null || !"25".equals(f.tp)) return err("-1", "no such room");
		return ok(msg(state.post(g.gno, u, "75", room(f, null).toString()), u));
	}

	/** Puts the message with this mid into the trip-share feed, on top. GMsg. */
	private JsonObject smtl(Req r) {
		User u = user(r);
		Msg m = state.msgByMid(r.get("mid"));
		if (m == null) return err("-1", "no such message");
		if (!m.feed) {
			m.rank = state.nextRank();
			m.feed = true;
		}
		return ok(msg(m, u));
	}

	/** Deletes a message (st N): its sender, or the group's owner or an admin. */
	private JsonObject dgm(Req r) {
		User u = user(r);
		Msg m = state.msgByGmid(r.get("gmid"));
		if (m == null) return err("-1", "no such message");
		Group g = state.group(m.gno);
		if (!u.oid.equals(m.oid) && (g == null || !state.isAdmin(g, u.oid))) return err("-1", "not allowed");
		m.st = "N";
		m.ults = state.now();
		JsonObject o = ok();
		o.addProperty("gmid", m.gmid);
		return o;
	}

	/** Marks a message selected ("best", st Y) or not: the group's owner or an admin. */
	private JsonObject cSelected(Req r) {
		User u = user(r);
		Msg m = state.msgByGmid(r.get("gmid"));
		if (m == null) return err("-1", "no such message");
		Group g = state.group(m.gno);
		if (g == null || !state.isAdmin(g, u.oid)) return err("-1", "not allowed");
		m.isSelected = "N".equals(r.get("st")) ? "N" : "Y";
		m.ults = state.now();
		return ok(msg(m, u));
	}

	/** TripShareAndTipsResp: the next page of feed messages this user has not had yet, newest (highest rank) first. */
	private JsonObject gexp(Req r) {
		User u = user(r);
		Set<String> sent = state.feedSent.computeIfAbsent(u.oid, k -> new LinkedHashSet<>());
		List<Msg> page = new ArrayList<>();
		for (Msg m : feed()) {
			if (page.size() < state.config.pageSize && sent.add(m.gmid)) page.add(m);
		}
		JsonObject o = feedMsgs(page, u);
		o.add("tips", OUT.toJsonTree(state.config.shareTips));
		return o;
	}

	/** GMsgResp: the adverts of a pseudo group (gno). */
	private JsonObject gnewdrop(Req r) {
		optUser(r);
		JsonArray a = new JsonArray();
		for (State.Advert ad : state.adverts) if (ad.gno.equals(r.get("gno"))) a.add(OUT.toJsonTree(ad));
		JsonObject o = ok();
		o.add("msgs", a);
		return o;
	}

	/** GMsgResp: feed messages with this tag, newest first. */
	private JsonObject cegt(Req r) {
		User u = user(r);
		List<Msg> page = new ArrayList<>();
		for (Msg m : feed()) {
			if (m.tagIds.contains(r.get("tagId")) && page.size() < state.config.pageSize * 2) page.add(m);
		}
		return feedMsgs(page, u);
	}

	/** Adds a comment (txt) to the message with this mid. TsRp. */
	private JsonObject cl(Req r) {
		User u = user(r);
		Msg m = state.msgByMid(r.get("mid"));
		if (m == null || r.get("txt") == null) return err("-1", "no such message");
		Comment c = new Comment();
		c.cid = state.id("RP");
		c.mid = m.mid;
		c.oid = u.oid;
		c.nm = u.nm;
		c.txt = r.get("txt");
		c.lts = state.now();
		state.comments.add(c);
		m.rlts = c.lts;
		return ok(OUT.toJsonTree(c).getAsJsonObject());
	}

	/** TsRpResp: for q = "mid,rlts##mid,rlts...", the comments on each mid newer than its rlts. */
	private JsonObject gcl(Req r) {
		user(r);
		JsonArray coms = new JsonArray();
		if (r.get("q") != null) {
			for (String part : r.get("q").split("##")) {
				String[] mr = part.split(",");
				long after = mr.length > 1 ? Long.parseLong(mr[1]) : 0;
				for (Comment c : state.comments) if (c.mid.equals(mr[0]) && c.lts > after) coms.add(OUT.toJsonTree(c));
			}
		}
		JsonObject o = ok();
		o.add("coms", coms);
		return o;
	}

	/** Deletes a comment: its writer or the message's sender. */
	private JsonObject dcl(Req r) {
		User u = user(r);
		for (Comment c : state.comments) {
			if (c.cid.equals(r.get("cid"))) {
				Msg m = state.msgByMid(c.mid);
				if (!u.oid.equals(c.oid) && (m == null || !u.oid.equals(m.oid))) return err("-1", "not allowed");
				state.comments.remove(c);
				return ok();
			}
		}
		return err("-1", "no such comment");
	}

	/** Like: counts the caller once per message (fvr), and marks the message changed. EntityData. */
	private JsonObject sdfm(Req r) {
		User u = user(r);
		Msg m = state.msgByMid(r.get("mid"));
		if (m == null) return err("-1", "no such message");
		if (m.likers.add(u.oid)) {
			m.fvr++;
			m.ults = state.now();
		}
		JsonObject o = ok();
		o.addProperty("fvr", m.fvr);
		return o;
	}

	/** LRoomHeadTags. */
	private JsonObject tagsExp() {
		JsonObject o = ok();
		o.add("tags", OUT.toJsonTree(state.tags));
		return o;
	}

	// ---------------------------------------------------------------- goods, orders, trips

	/** GroupForbidden with the products of room gno and their sections. */
	private JsonObject gCataProd(Req r) {
		user(r);
		if (state.group(r.get("gno")) == null) return err("-1", "no such group");
		JsonObject o = ok();
		catalogue(o, r.get("gno"));
		return o;
	}

	/** XcbGoods by prodId. */
	private JsonObject gbid(Req r) {
		user(r);
		Product p = state.product(r.get("prodId"));
		return p == null ? err("-1", "no such product") : ok(OUT.toJsonTree(p).getAsJsonObject());
	}

	/** GroupForbidden with the products of room gno (or of the product's room). */
	private JsonObject gNearP(Req r) {
		user(r);
		Product p = state.product(r.get("prodId"));
		String gno = r.get("gno") != null ? r.get("gno") : p != null ? p.gno : null;
		if (state.group(gno) == null) return err("-1", "no such group");
		JsonObject o = ok();
		catalogue(o, gno);
		return o;
	}

	/** XcbGoods: the first product sold by oid. */
	private JsonObject gpbo(Req r) {
		user(r);
		for (Product p : state.products) if (p.oid.equals(r.get("oid"))) return ok(OUT.toJsonTree(p).getAsJsonObject());
		return err("-1", "no such product");
	}

	/**
	 * Creates a payment order for the order card with this id (field idField) and returns the
	 * Payment; "-2" when the order has expired. discount: the cut amount is taken off.
	 */
	private JsonObject payOrder(Req r, String idField, String kind, boolean discount) {
		User u = user(r);
		Order o = state.order(r.get(idField));
		if (o == null || !kind.equals(o.kind)) return err("-1", "no such order");
		if (o.expiresAt > 0 && o.expiresAt < System.currentTimeMillis()) return err("-2", "order expired");
		if ("Y".equals(o.payStatus)) return err("-1", "already paid");
		if (o.payOpenId != null && !o.payOpenId.equals(u.oid)) return err("-1", "not the payer");
		return payment(kind, o.orderId, u, discount ? o.amt - o.cutAmt : o.amt, o.desc);
	}

	/** Creates the entry-fee payment of a paid group. Payment. */
	private JsonObject pego(Req r) {
		User u = user(r);
		Group g = state.group(r.get("gno"));
		if (g == null) return err("-1", "no such group");
		if (mayEnter(g, u)) return err("-1", "nothing to pay");
		return payment("group", g.gno, u, g.ePrice, g.eTips != null ? g.eTips : g.nm);
	}

	/** PduStatusResult: code 200 and the trip's sale status (Y on sale); code 404 for an unknown tid. */
	private JsonObject chkSt(Req r) {
		user(r);
		Trip t = state.trip(r.get("tid"));
		JsonObject o = ok();
		o.addProperty("code", t != null ? "200" : "404");
		o.addProperty("status", t != null ? t.status : "N");
		return o;
	}

	/** Keeps an uploaded file (multipart field "file") and returns the url it is served at. */
	private JsonObject upload(Req r) {
		User u = user(r);
		State.Upload f = r.files.get("file");
		if (f == null) return err("-1", "file missing");
		f.id = state.id("F");
		f.oid = u.oid;
		state.uploads.put(f.id, f);
		JsonObject o = ok();
		o.addProperty("url", r.base + "/file/" + f.id + "/" + enc(f.name));
		return o;
	}

	// ---------------------------------------------------------------- pages and files (GET)

	/** The share page of a group: /app/card/g/<gno>. */
	private Reply card(String gno) {
		Group g = state.group(gno);
		if (g == null) return Reply.html(404, page("群不存在", ""));
		User owner = state.user(g.oid);
		return Reply.html(200, page(g.nm, "<p>" + esc(owner != null ? owner.nm : "") + "</p><p>" + esc(g.area)
				+ "</p><p>" + g.members.size() + " 人</p>" + (g.ico != null ? "<img src=\"" + esc(g.ico) + "\">" : "")));
	}

	/** The order page: ?ordid=...&access_token=... */
	private Reply prodOrder(Req r) {
		user(r);
		Order o = state.order(r.get("ordid"));
		if (o == null) return Reply.html(404, page("订单不存在", ""));
		return Reply.html(200, page("订单 " + (o.orderCode != null ? o.orderCode : o.orderId),
				"<p>" + esc(o.desc) + "</p><p>¥" + o.amt + "</p><p>" + ("Y".equals(o.payStatus) ? "已支付" : "未支付") + "</p>"));
	}

	private Reply file(String path) {
		String[] parts = path.split("/");
		State.Upload f = parts.length > 2 ? state.uploads.get(parts[2]) : null;
		return f == null ? Reply.html(404, page("404", "")) : new Reply(200, "application/octet-stream", f.bytes);
	}

	// ---------------------------------------------------------------- helpers

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("error", "0");
		return o;
	}

	static JsonObject ok(JsonObject o) {
		o.addProperty("error", "0");
		return o;
	}

	static JsonObject err(String code, String why) {
		JsonObject o = new JsonObject();
		o.addProperty("error", code);
		o.addProperty("error_description", why);
		return o;
	}

	private static void set(JsonObject o, String key, String value) {
		if (value != null) o.addProperty(key, value);
	}

	/** The caller, from access_token; 401 when it is missing, unknown or expired. */
	private User user(Req r) {
		User u = optUser(r);
		if (u == null) throw new Unauthorized("access_token missing");
		return u;
	}

	/** The caller, or null when no access_token came; 401 when it is unknown or expired. */
	private User optUser(Req r) {
		String tk = r.get("access_token");
		if (tk == null) return null;
		Token t = state.tokens.get(tk);
		if (t == null || (t.expiresAt > 0 && t.expiresAt < System.currentTimeMillis())) throw new Unauthorized("invalid_token");
		return state.user(t.oid);
	}

	/** Copies form fields into the user's location: pairs of (form name, location key). */
	private static void locate(User u, Req r, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			if (r.get(pairs[i]) != null) u.loc.put(pairs[i + 1], r.get(pairs[i]));
		}
	}

	private static boolean mayEnter(Group g, User u) {
		return g.ePrice <= 0 || u.oid.equals(g.oid) || g.paid.contains(u.oid);
	}

	/** Why u may not post in g (an error reply), or null. */
	private JsonObject mayPost(Group g, User u) {
		if (g == null || !"Y".equals(g.st)) return err("-1", "no such group");
		if (g.bans.containsKey(u.oid)) return err("-2", "banned");
		if (!g.members.contains(u.oid)) return err("-1", "not a member");
		if ("Y".equals(g.creatorOnly) && !state.isAdmin(g, u.oid)) return err("-1", "only the creator speaks");
		return null;
	}

	/** The user's own notice channel (tp 99), made on first use. */
	private Group channel(User u) {
		Group c = new Group();
		c.gno = "F_8888_" + u.oid;
		c.nm = "通知";
		c.tp = "99";
		c.members.add(u.oid);
		state.groups.put(c.gno, c);
		return c;
	}

	private List<Msg> feed() {
		List<Msg> l = new ArrayList<>();
		for (Msg m : state.msgs) if (m.feed && "Y".equals(m.st)) l.add(m);
		l.sort((a, b) -> b.rank - a.rank);
		return l;
	}

	private static boolean matches(Group g, String word) {
		if ((g.nm != null && g.nm.contains(word)) || (g.area != null && g.area.contains(word))) return true;
		for (String t : g.tags) if (t.contains(word)) return true;
		return false;
	}

	/** Adds prods, prodCata and prodMapCata (the distinct sections, in order) of room gno. */
	private void catalogue(JsonObject o, String gno) {
		List<Product> prods = state.productsOf(gno);
		Set<String> cata = new LinkedHashSet<>();
		for (Product p : prods) if (p.cata != null) cata.add(p.cata);
		o.add("prods", OUT.toJsonTree(prods));
		o.add("prodCata", OUT.toJsonTree(cata));
		o.add("prodMapCata", OUT.toJsonTree(cata));
	}

	private JsonObject payment(String kind, String ref, User u, double amt, String desc) {
		Payment p = new Payment();
		p.payId = state.id("PAY");
		p.kind = kind;
		p.ref = ref;
		p.oid = u.oid;
		p.amt = amt;
		p.desc = desc;
		p.lts = state.now();
		state.payments.add(p);
		JsonObject o = ok();
		o.addProperty("orderId", p.payId);
		o.addProperty("amt", p.amt);
		set(o, "desc", p.desc);
		return o;
	}

	/** LRoomResp page pn (from 1) of the rooms; pt is the page count. */
	private JsonObject page(List<Group> rooms, Req r, User u) {
		int size = state.config.pageSize;
		int pn = Math.max(1, r.get("pn") == null ? 1 : Integer.parseInt(r.get("pn")));
		JsonArray datas = new JsonArray();
		for (int i = (pn - 1) * size; i < Math.min(rooms.size(), pn * size); i++) datas.add(room(rooms.get(i), u));
		JsonObject o = ok();
		o.addProperty("pn", pn);
		o.addProperty("pt", Math.max(1, (rooms.size() + size - 1) / size));
		o.add("datas", datas);
		return o;
	}

	/** XcbGp of g as the user sees it, with its last message and the messages the user has not read. */
	private JsonObject gp(Group g, User u) {
		JsonObject o = new JsonObject();
		set(o, "gno", g.gno);
		set(o, "nm", g.nm);
		set(o, "tp", g.tp);
		set(o, "otp", g.otp);
		set(o, "st", g.st);
		set(o, "oid", g.oid);
		set(o, "ico", g.ico);
		set(o, "bg", g.bg);
		set(o, "eTips", g.eTips);
		set(o, "tips", g.tips);
		set(o, "tipsUrl", g.tipsUrl);
		set(o, "isPublic", g.isPublic);
		set(o, "isProduct", g.isProduct);
		set(o, "isService", g.isService);
		o.addProperty("ep", mayEnter(g, u) ? "Y" : "N");
		o.addProperty("pc", g.members.size());
		if ("10".equals(g.tp)) {
			// a single chat is named after the other side
			for (String m : g.members) {
				User t = state.user(m);
				if (t != null && !m.equals(u.oid)) {
					o.addProperty("targetOid", m);
					set(o, "nm", t.nm);
					set(o, "ico", t.img);
				}
			}
		}
		long mark = g.readMarks.containsKey(u.oid) ? g.readMarks.get(u.oid) : 0;
		int unRead = 0;
		for (Msg m : state.msgsOf(g.gno)) if ("Y".equals(m.st) && m.lts > mark && !u.oid.equals(m.oid)) unRead++;
		o.addProperty("unRead", unRead);
		Msg last = state.lastMsg(g.gno);
		o.addProperty("lt", last != null ? last.lts : g.lts);
		if (last != null) o.add("lastMsg", msg(last, u));
		return o;
	}

	/** LRoom of g; readCntColor ff8000 when the user has been in it. */
	private JsonObject room(Group g, User u) {
		JsonObject o = new JsonObject();
		User owner = state.user(g.oid);
		set(o, "gno", g.gno);
		set(o, "oid", g.oid);
		set(o, "nm", g.nm);
		set(o, "usrNm", owner != null ? owner.nm : null);
		set(o, "area", g.area);
		set(o, "img", g.ico);
		set(o, "isService", g.isService);
		set(o, "isOffical", g.isOffical);
		o.addProperty("readCnt", String.valueOf(g.readCnt + g.readers.size()));
		o.addProperty("readCntColor", u != null && g.readers.contains(u.oid) ? "ff8000" : "a1a1a1");
		o.addProperty("fansCnt", g.fansCnt + g.favs.size());
		o.addProperty("rewardCnt", g.rewardCnt);
		o.addProperty("red", g.red);
		o.add("adminIds", OUT.toJsonTree(g.admins));
		o.add("igs", OUT.toJsonTree(g.igs));
		JsonArray tags = new JsonArray();
		for (String t : g.tags) {
			JsonObject tag = new JsonObject();
			tag.addProperty("tag", t);
			tags.add(tag);
		}
		o.add("tags", tags);
		return o;
	}

	/** GMsg as the user sees it (bf: liked by the user; glts: its 5-minute time group, as the chat's date headers read it). */
	private JsonObject msg(Msg m, User u) {
		JsonObject o = OUT.toJsonTree(m).getAsJsonObject();
		o.addProperty("glts", m.lts / 300000L);
		o.addProperty("bf", u != null && m.likers.contains(u.oid) ? "Y" : "N");
		return o;
	}

	/**
	 * GMsgResp of feed messages, handed out under the feed's pseudo group (the app keeps the feed there),
	 * without rlts: the app keeps its own mark of the comments it has.
	 */
	private JsonObject feedMsgs(List<Msg> l, User u) {
		JsonObject o = msgs(l, u);
		for (JsonElement e : o.getAsJsonArray("msgs")) {
			e.getAsJsonObject().addProperty("gno", FEED_GNO);
			e.getAsJsonObject().remove("rlts");
		}
		return o;
	}

	/** GMsgResp of these messages. */
	private JsonObject msgs(List<Msg> l, User u) {
		JsonArray a = new JsonArray();
		for (Msg m : l) a.add(msg(m, u));
		JsonObject o = ok();
		o.add("msgs", a);
		return o;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
