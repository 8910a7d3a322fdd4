/*
 * Stands in for the app's backend, which can't be had: the server's whole state, held in memory
 * and loaded from a JSON data file (see sample-data.json for its shape).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's state: users and their tokens, groups (chat groups, single chats and live rooms)
 * with members, messages, products, trips, orders and payments, comments, adverts, tags, the
 * app version and uploaded files. Fields are public so tests can look at them. Times are epoch
 * milliseconds, as the app uses them.
 */
public class State {

	/** Reads every field, transient ones too (those are server-only and never sent). */
	static final Gson LOAD = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();

	public static class Config {
		public int pageSize = 10;
		public long tokenTtlSec = 30L * 24 * 3600;
		public String liveBanTime;
		public List<String> liveRmTips = new ArrayList<>();
		public List<String> shareTips = new ArrayList<>();
		public List<String> liveRmSearchTips = new ArrayList<>();
		public JsonArray msgsToDelete = new JsonArray();
	}

	public static class Version {
		public int code;
		public String ver;
		public String desc;
	}

	/** The update package served at "/" + name, from base64 text or a file beside the data file. */
	public static class Apk {
		public String name;
		public String base64;
		public String file;
		public transient byte[] bytes;
	}

	public static class User {
		public String oid, nm, img, no, tel, bs, zb, bv, ut;
		public List<JsonObject> orgTags;
		/** last reported location: lng, lat, str, ct, prov, sta */
		public Map<String, String> loc = new HashMap<>();
	}

	public static class Token {
		public String token, oid, type = "bearer";
		/** 0 = never */
		public long expiresAt;
	}

	/** A chat group (tp 20/21/22), single chat (tp 10), live room (tp 25) or a user's own notice channel (tp 99). */
	public static class Group {
		public String gno, nm, tp = "20", otp, oid, ico, bg, st = "Y";
		public String isPublic, isService, isOffical, isProduct, isShare, selectedOpen;
		public String area, isShowRed, creatorOnly = "N", changeSelected, addUserStatus;
		public String eTips, tips, tipsUrl, isShowProdAd, isVote, voteTips, voteUrl;
		/** "Y": apf puts every user in it; "Y": apr hands it out for the user's city (area) */
		public String autoJoin, tripShare, rec;
		public double ePrice, red;
		public int readCnt, fansCnt, rewardCnt, prodAdSec, prodAdStartSec;
		public long voteInterval, voteMsgSec, voteSec, lts;
		public List<String> members = new ArrayList<>(), admins = new ArrayList<>();
		public List<String> igs = new ArrayList<>(), tags = new ArrayList<>();
		/** banned oid -> ban level (0 muted, 1 restricted, 2 sealed) */
		public Map<String, Integer> bans = new LinkedHashMap<>();
		/** live-room adverts (LiveAds: adId, tp U/P, img, url, purl{oid, prodid}) */
		public List<JsonObject> ads = new ArrayList<>();
		public Set<String> favs = new LinkedHashSet<>(), paid = new LinkedHashSet<>(), readers = new LinkedHashSet<>();
		public Map<String, String> votes = new LinkedHashMap<>();
		public Map<String, Integer> adClicks = new LinkedHashMap<>();
		/** oid -> time the user last read the group (unread counts start after it) */
		public Map<String, Long> readMarks = new LinkedHashMap<>();
	}

	public static class Msg {
		public String gmid, mid, gno, oid, nm, img, tp, msg, st = "Y", isAdmin, isSelected = "N", sid, isReq;
		public long lts, ults, rlts;
		public int fvr, rank;
		public List<JsonObject> orgTags;
		/** in the trip-share feed (gexp) */
		public transient boolean feed;
		public transient List<String> tagIds = new ArrayList<>();
		public transient Set<String> likers = new LinkedHashSet<>();
	}

	public static class Product {
		public String prodId, sid, oid, nm, con, img, pics, rateImg, ext, vc, sec, prodUnit, shipping, isEdit;
		public List<String> imgs = new ArrayList<>();
		public double suggestPrice, costPrice;
		public int saleCnt, storeCnt;
		/** the live room that sells it, and its catalogue section */
		public transient String gno, cata;
	}

	/** A travel product (PduShare fields) with its sale status (chkSt). */
	public static class Trip {
		public String tid, tp, uid, name, desc, bg, su, status = "Y";
	}

	/** An order shown as a card in a chat: kind "goods" (pspo/ppdo), "nx" (pgcfo) or "pdu" (pcpo). */
	public static class Order {
		public String orderId, orderCode, kind, desc, payOpenId, prodId, gno, payStatus = "N", recStatus = "N";
		public double amt, cutAmt;
		/** 0 = never */
		public long expiresAt;
	}

	/** A payment order handed to the app's payment screen; nothing here ever pays it. */
	public static class Payment {
		public String payId, kind, ref, oid, desc, st = "N";
		public double amt;
		public long lts;
	}

	public static class Comment {
		public String cid, mid, oid, nm, txt;
		public long lts;
	}

	/** An advert message of a pseudo group (gnewdrop), msg holding LiveRoomAd/AdMsg JSON. */
	public static class Advert {
		public String gmid, gno, tp = "100", img, msg;
		public long lts;
	}

	public static class Tag {
		public String id, tagName;
		public int recommend;
	}

	public static class Upload {
		public String id, name, oid;
		public byte[] bytes;
	}

	public Config config = new Config();
	public Version version = new Version();
	public Apk apk = new Apk();
	public Map<String, User> users = new LinkedHashMap<>();
	public Map<String, Token> tokens = new LinkedHashMap<>();
	public Map<String, Group> groups = new LinkedHashMap<>();
	public List<Msg> msgs = new ArrayList<>();
	public List<Product> products = new ArrayList<>();
	public List<Trip> trips = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Payment> payments = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	public List<Advert> adverts = new ArrayList<>();
	public List<Tag> tags = new ArrayList<>();
	/** main-screen adverts per tab (NewAdLrg: pic, title, aType, go, cont) */
	public List<JsonObject> mainAds = new ArrayList<>();
	/** splash adverts (AdData: loc = city, province, country or ALL; img) */
	public List<JsonObject> splashAds = new ArrayList<>();
	/** uploaded user-action logs and live-session logs, as posted */
	public List<JsonElement> logs = new ArrayList<>(), liveLogs = new ArrayList<>();
	public Map<String, Upload> uploads = new LinkedHashMap<>();
	/** oid -> gmids of feed messages already handed to that user by gexp */
	public Map<String, Set<String>> feedSent = new HashMap<>();

	private long seq = 10000;
	private long lastTime;

	/** Loads the data file's text; baseDir is where a relative apk.file is looked for. */
	public static State load(String json, java.io.File baseDir) throws java.io.IOException {
		JsonObject root = JsonParser.parseString(json).getAsJsonObject();
		State s = new State();
		if (root.has("config")) s.config = LOAD.fromJson(root.get("config"), Config.class);
		if (root.has("version")) s.version = LOAD.fromJson(root.get("version"), Version.class);
		if (root.has("apk")) s.apk = LOAD.fromJson(root.get("apk"), Apk.class);
		if (s.apk.base64 != null) s.apk.bytes = java.util.Base64.getDecoder().decode(s.apk.base64);
		else if (s.apk.file != null) s.apk.bytes = java.nio.file.Files.readAllBytes(new java.io.File(baseDir, s.apk.file).toPath());
		for (User u : s.<User>list(root, "users", new TypeToken<List<User>>() {}.getType())) s.users.put(u.oid, u);
		for (Token t : s.<Token>list(root, "tokens", new TypeToken<List<Token>>() {}.getType())) s.tokens.put(t.token, t);
		for (Group g : s.<Group>list(root, "groups", new TypeToken<List<Group>>() {}.getType())) {
			if (g.oid != null && !g.members.contains(g.oid)) g.members.add(0, g.oid);
			s.groups.put(g.gno, g);
		}
		s.products = s.list(root, "products", new TypeToken<List<Product>>() {}.getType());
		s.trips = s.list(root, "trips", new TypeToken<List<Trip>>() {}.getType());
		s.orders = s.list(root, "orders", new TypeToken<List<Order>>() {}.getType());
		s.tags = s.list(root, "tags", new TypeToken<List<Tag>>() {}.getType());
		s.mainAds = s.list(root, "mainAds", new TypeToken<List<JsonObject>>() {}.getType());
		s.splashAds = s.list(root, "splashAds", new TypeToken<List<JsonObject>>() {}.getType());
		s.adverts = s.list(stringifyMsg(root, "adverts"), "adverts", new TypeToken<List<Advert>>() {}.getType());
		for (Advert a : s.adverts) {
			if (a.gmid == null) a.gmid = s.id("AD");
			if (a.lts == 0) a.lts = s.now();
		}
		// Messages without times get one a minute apart, ending now, in file order
		List<Msg> ms = s.list(stringifyMsg(root, "messages"), "messages", new TypeToken<List<Msg>>() {}.getType());
		long t = System.currentTimeMillis() - ms.size() * 60000L;
		int rank = 0;
		for (Msg m : ms) {
			if (m.lts == 0) m.lts = t += 60000;
			if (m.ults == 0) m.ults = m.lts;
			if (m.gmid == null) m.gmid = s.id("M");
			if (m.mid == null) m.mid = s.id("C");
			if (m.feed) m.rank = ++rank;
			s.fillSender(m);
			s.msgs.add(m);
		}
		s.lastTime = Math.max(t, System.currentTimeMillis());
		return s;
	}

	private <T> List<T> list(JsonObject root, String key, Type type) {
		List<T> l = root.has(key) ? LOAD.<List<T>>fromJson(root.get(key), type) : null;
		return l == null ? new ArrayList<T>() : l;
	}

	/** A message's "msg" may be written as an object in the data file; the app gets it as text. */
	private static JsonObject stringifyMsg(JsonObject root, String key) {
		if (root.has(key)) {
			for (JsonElement e : root.getAsJsonArray(key)) {
				JsonObject o = e.getAsJsonObject();
				if (o.has("msg") && !o.get("msg").isJsonPrimitive()) o.addProperty("msg", o.get("msg").toString());
			}
		}
		return root;
	}

	/** Strictly increasing clock, so every ults is a distinct sync mark. */
	public synchronized long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	public synchronized String id(String prefix) {
		return prefix + (++seq);
	}

	public User user(String oid) {
		return oid == null ? null : users.get(oid);
	}

	public Group group(String gno) {
		return gno == null ? null : groups.get(gno);
	}

	public boolean isAdmin(Group g, String oid) {
		return oid != null && (oid.equals(g.oid) || g.admins.contains(oid));
	}

	public Msg msgByGmid(String gmid) {
		for (Msg m : msgs) if (m.gmid.equals(gmid)) return m;
		return null;
	}

	public Msg msgByMid(String mid) {
		for (Msg m : msgs) if (m.mid.equals(mid)) return m;
		return null;
	}

	/** Messages of a group in ults order. */
	public List<Msg> msgsOf(String gno) {
		List<Msg> l = new ArrayList<>();
		for (Msg m : msgs) if (gno.equals(m.gno)) l.add(m);
		l.sort((a, b) -> Long.compare(a.ults, b.ults));
		return l;
	}

	/** The newest message still shown in a group, or null. */
	public Msg lastMsg(String gno) {
		Msg last = null;
		for (Msg m : msgs) if (gno.equals(m.gno) && "Y".equals(m.st) && (last == null || m.lts > last.lts)) last = m;
		return last;
	}

	public Product product(String prodId) {
		for (Product p : products) if (p.prodId.equals(prodId)) return p;
		return null;
	}

	public Product productBySid(String sid) {
		for (Product p : products) if (sid != null && sid.equals(p.sid)) return p;
		return null;
	}

	public List<Product> productsOf(String gno) {
		List<Product> l = new ArrayList<>();
		for (Product p : products) if (gno != null && gno.equals(p.gno)) l.add(p);
		return l;
	}

	public Trip trip(String tid) {
		for (Trip t : trips) if (t.tid.equals(tid)) return t;
		return null;
	}

	public Order order(String orderId) {
		for (Order o : orders) if (o.orderId.equals(orderId)) return o;
		return null;
	}

	/** Stores a new message of user u in group gno and returns it. */
	public Msg post(String gno, User u, String tp, String msg) {
		Msg m = new Msg();
		m.gno = gno;
		m.oid = u.oid;
		m.tp = tp;
		m.msg = msg;
		m.gmid = id("M");
		m.mid = id("C");
		m.lts = m.ults = now();
		fillSender(m);
		msgs.add(m);
		return m;
	}

	/** Sender name, avatar, badges and admin flag from the user and the group. */
	private void fillSender(Msg m) {
		User u = user(m.oid);
		if (u != null) {
			if (m.nm == null) m.nm = u.nm;
			if (m.img == null) m.img = u.img;
			if (m.orgTags == null) m.orgTags = u.orgTags;
		}
		Group g = group(m.gno);
		if (m.isAdmin == null) m.isAdmin = g != null && isAdmin(g, m.oid) ? "Y" : "N";
	}

	/** The next feed rank (new feed messages go on top). */
	public int nextRank() {
		int r = 0;
		for (Msg m : msgs) if (m.feed) r = Math.max(r, m.rank);
		return r + 1;
	}
}
