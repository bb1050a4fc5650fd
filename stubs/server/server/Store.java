/*
 * Stand-in for the app's backend (part of stubs/server): the backend's state, in memory, seeded
 * from seed.json. Users with passwords and coins, tokens, anchors and their rooms, follows,
 * friends, gifts, short videos, dynamics, comments, praises, families, shop items, props, tasks,
 * sign-in days and payment orders. Every endpoint reads and changes it; tests read it through
 * BackendServer.state().
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {

	public final JsonObject seed;
	public final JsonObject config;
	public final Map<Long, JsonObject> users = new LinkedHashMap<Long, JsonObject>();
	public final Map<Integer, JsonObject> rooms = new LinkedHashMap<Integer, JsonObject>();
	/** the platform's game rooms (十二生肖 99001): entered like a room, never listed */
	public final Map<Integer, JsonObject> gameRooms = new LinkedHashMap<Integer, JsonObject>();
	/** the host "anchor" of the game rooms; found by uid, never listed and can't log in */
	public JsonObject gameHost;
	public final Map<Integer, JsonObject> gifts = new LinkedHashMap<Integer, JsonObject>();
	public final Map<Integer, JsonObject> videos = new LinkedHashMap<Integer, JsonObject>();
	public final Map<Integer, JsonObject> dynamics = new LinkedHashMap<Integer, JsonObject>();
	public final Map<Integer, JsonObject> families = new LinkedHashMap<Integer, JsonObject>();
	public final List<JsonObject> comments = new ArrayList<JsonObject>();
	/** uid -> uids it follows */
	public final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();
	/** uid -> friend uids */
	public final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
	/** uid -> uids that asked to be friends */
	public final Map<Long, Set<Long>> friendRequests = new HashMap<Long, Set<Long>>();
	/** uid -> blacklisted uids */
	public final Map<Long, Set<Long>> blacks = new HashMap<Long, Set<Long>>();
	/** "type:subid" -> uids that praised / liked it */
	public final Map<String, Set<Long>> praises = new HashMap<String, Set<Long>>();
	/** uid -> gid -> count of stored (backpack) gifts */
	public final Map<Long, Map<Integer, Integer>> stock = new HashMap<Long, Map<Integer, Integer>>();
	/** uid -> owned props / cars / vip / guards (JsonObjects with gid, kind, due) */
	public final Map<Long, List<JsonObject>> props = new HashMap<Long, List<JsonObject>>();
	/** uid -> sign-in dates (yyyy-MM-dd); key -uid holds the made-up (repSign) dates */
	public final Map<Long, Set<String>> signDays = new HashMap<Long, Set<String>>();
	/** uid -> finished task ids */
	/** captcha ids (t) issued by api/getverifyimg/getImg and not yet used */
	public final Set<String> captchas = Collections.synchronizedSet(new LinkedHashSet<String>());
	public final Map<Long, Set<Integer>> tasksDone = new HashMap<Long, Set<Integer>>();
	/** payment orders: orderid -> order (never marked paid by the stand-in) */
	public final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	/** phone -> last SMS code sent */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** uid -> rids visited, latest first */
	public final Map<Long, List<Integer>> history = new HashMap<Long, List<Integer>>();
	/** rid -> uids in the room (HTTP view; the chat server keeps its own) */
	public final Map<Integer, Set<Long>> roomUsers = new HashMap<Integer, Set<Long>>();
	/** rid -> uid -> seconds banned from speaking / kicked */
	public final Map<Integer, Set<Long>> kicked = new HashMap<Integer, Set<Long>>();
	public final Map<Integer, Set<Long>> banned = new HashMap<Integer, Set<Long>>();
	public final Map<Integer, Set<Long>> managers = new HashMap<Integer, Set<Long>>();
	/** uploaded files: key -> bytes (Qiniu stand-in and uploadImage.php) */
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	/** upload key -> a short video waiting for its file (dynamic/videoshort/getUploadToken) */
	public final Map<String, JsonObject> pendingVideos = new HashMap<String, JsonObject>();
	/** upload tokens handed out: token -> purpose */
	public final Map<String, String> uploadTokens = new HashMap<String, String>();
	/** gifts sent: {src, dst, gid, count, value, time} (ranks read it) */
	public final List<JsonObject> giftLog = new ArrayList<JsonObject>();
	/** red packet key -> {key, rid, left, parts, opens, grabbed[]} */
	public final Map<String, JsonObject> redPackets = new HashMap<String, JsonObject>();
	/** finished PKs {a, b (anchor uids), winner (uid, 0 on a draw), start (epoch seconds), length (minutes as set), time (end date)}, newest first */
	public final List<JsonObject> pkRecords = new ArrayList<JsonObject>();
	/** pending anchor PK invitations (pkid, src, srcrid, dst, type, duration, pktime, srcnickname), oldest first */
	public final List<JsonObject> pkInvites = new ArrayList<JsonObject>();
	/** anchors waiting for a random PK match (live/roompk/match), oldest first */
	public final List<Long> pkQueue = new ArrayList<Long>();
	/** uid -> real-name certification asked for (bizNo, realname, telephone, idcardno, status 0 pending / 1 passed / 2 failed) */
	public final Map<Long, JsonObject> certs = new HashMap<Long, JsonObject>();
	/** uid -> anchors whose go-live notice the user switched off (user/setPushSubscribe) */
	public final Map<Long, Set<Long>> pushOff = new HashMap<Long, Set<Long>>();
	/** uid -> hearts (love) the user holds; earned by watching (chat server), spent by send/sendLover */
	public final Map<Long, Integer> hearts = new HashMap<Long, Integer>();
	/** uid -> {day, earned}: hearts earned by watching today */
	public final Map<Long, JsonObject> heartsEarned = new HashMap<Long, JsonObject>();
	/** IM messages handed to the RongCloud stand-in: {to, type, targetId, sender, content, json} */
	public final List<JsonObject> imMessages = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** anchor uid -> true-love fans (v2/room_live/loveFans) */
	public final Map<Long, Set<Long>> loveFans = new HashMap<Long, Set<Long>>();
	/** "anchor/uid" -> when the user joined that anchor's true-love club (seconds) */
	public final Map<String, Long> loveSince = new HashMap<String, Long>();
	/** every request seen, "METHOD path?params" (for tests) */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, Long> tokenUid = new HashMap<String, Long>();
	private final Map<String, Long> tokenIssued = new HashMap<String, Long>();
	private final Map<String, String> tokenReplacedBy = new HashMap<String, String>();
	private long nextUid = 10000100;
	private int nextId = 1000;
	private String base = "";
	ChatServer chat;
	GameServer game;

	Store(JsonObject seed) {
		this.seed = seed;
		this.config = seed.getAsJsonObject("config");
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject().deepCopy();
			users.put(u.get("uid").getAsLong(), u);
		}
		for (JsonElement e : seed.getAsJsonArray("rooms")) {
			JsonObject r = e.getAsJsonObject().deepCopy();
			rooms.put(r.get("rid").getAsInt(), r);
		}
		if (seed.has("gameHost")) gameHost = seed.getAsJsonObject("gameHost").deepCopy();
		if (seed.has("gameRooms")) {
			for (JsonElement e : seed.getAsJsonArray("gameRooms")) {
				JsonObject r = e.getAsJsonObject().deepCopy();
				gameRooms.put(r.get("rid").getAsInt(), r);
			}
		}
		for (JsonElement e : seed.getAsJsonArray("gifts")) {
			JsonObject g = e.getAsJsonObject().deepCopy();
			gifts.put(g.get("gid").getAsInt(), g);
		}
		for (JsonElement e : seed.getAsJsonArray("videos")) {
			JsonObject v = e.getAsJsonObject().deepCopy();
			videos.put(v.get("videoid").getAsInt(), v);
		}
		for (JsonElement e : seed.getAsJsonArray("dynamics")) {
			JsonObject d = e.getAsJsonObject().deepCopy();
			dynamics.put(d.get("id").getAsInt(), d);
		}
		for (JsonElement e : seed.getAsJsonArray("families")) {
			JsonObject f = e.getAsJsonObject().deepCopy();
			if (!f.has("applicants")) f.add("applicants", new JsonArray());
			families.put(f.get("fid").getAsInt(), f);
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("id", nextId++);
			comments.add(c);
		}
		for (JsonElement e : seed.getAsJsonArray("follows")) {
			JsonArray p = e.getAsJsonArray();
			set(follows, p.get(0).getAsLong()).add(p.get(1).getAsLong());
		}
		for (JsonElement e : seed.getAsJsonArray("friends")) {
			JsonArray p = e.getAsJsonArray();
			set(friends, p.get(0).getAsLong()).add(p.get(1).getAsLong());
			set(friends, p.get(1).getAsLong()).add(p.get(0).getAsLong());
		}
		for (JsonElement e : seed.getAsJsonArray("stock")) {
			JsonArray p = e.getAsJsonArray();
			stockOf(p.get(0).getAsLong()).put(p.get(1).getAsInt(), p.get(2).getAsInt());
		}
	}

	// ---------------------------------------------------------------- loading

	/** reads seed.json: system property app.seed, else the classpath, else stubs/server/server/seed.json */
	public static Store load() {
		String text = null;
		try {
			String prop = System.getProperty("app.seed");
			InputStream in = null;
			if (prop != null && prop.length() > 0) {
				in = new FileInputStream(prop);
			}
			if (in == null) in = Store.class.getResourceAsStream("seed.json");
			if (in == null) {
				File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
				while (dir != null && in == null) {
					File f = new File(dir, "stubs/server/server/seed.json");
					if (f.isFile()) in = new FileInputStream(f);
					dir = dir.getParentFile();
				}
			}
			if (in == null) throw new IllegalStateException("seed.json of the backend stand-in not found");
			text = new String(Req.readAll(in), StandardCharsets.UTF_8);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Store(JsonParser.parseString(text).getAsJsonObject());
	}

	void setBase(String base) {
		this.base = base;
	}

	public String base() {
		return base;
	}

	void attach(ChatServer chat, GameServer game) {
		this.chat = chat;
		this.game = game;
	}

	void log(Req q) {
		requests.add(q.method + " " + q.path + " " + q.params);
	}

	// ---------------------------------------------------------------- small helpers

	static <K, V> Set<V> set(Map<K, Set<V>> m, K k) {
		Set<V> s = m.get(k);
		if (s == null) {
			s = new LinkedHashSet<V>();
			m.put(k, s);
		}
		return s;
	}

	public int newId() {
		return nextId++;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static long l(JsonObject o, String k) {
		JsonElement e = o.get(k);
		if (e == null || e.isJsonNull()) return 0;
		try {
			return e.getAsLong();
		} catch (RuntimeException ex) {
			try {
				return Long.parseLong(e.getAsString());
			} catch (RuntimeException ex2) {
				return 0;
			}
		}
	}

	public static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	public int pageSize() {
		return config.get("pageSize").getAsInt();
	}

	/** one page of a list; base is the number the caller gives its first page (0 or 1) */
	public static <T> List<T> page(List<T> all, int page, int size, int base) {
		int p = Math.max(0, page - base);
		int from = p * size;
		if (from >= all.size()) return new ArrayList<T>();
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	public static JsonArray arr(List<? extends JsonElement> list) {
		JsonArray a = new JsonArray();
		for (JsonElement e : list) a.add(e);
		return a;
	}

	/** url of a seed picture name ("u1") or of an uploaded key ("avatar/1_2.png") */
	public String img(String name) {
		if (name.contains("/") || name.contains(".")) return "{base}/static/" + name;
		return "{base}/static/img/" + name + ".png";
	}

	// ---------------------------------------------------------------- users and tokens

	public JsonObject user(long uid) {
		if (gameHost != null && !users.containsKey(uid) && l(gameHost, "uid") == uid) return gameHost;
		return users.get(uid);
	}

	public JsonObject needUser(long uid) {
		JsonObject u = user(uid);
		if (u == null) throw new ApiError(4004, "用户不存在");
		return u;
	}

	public JsonObject userByAccount(String name) {
		for (JsonObject u : users.values()) {
			if (name.equals(s(u, "accountname")) || name.equals(s(u, "phone")) && name.length() > 0
					|| name.equals(s(u, "accountid"))) {
				return u;
			}
		}
		return null;
	}

	public JsonObject newUser(String accountname, String password, String nickname) {
		long uid = nextUid++;
		JsonObject u = new JsonObject();
		u.addProperty("uid", uid);
		u.addProperty("accountname", accountname);
		u.addProperty("password", password);
		u.addProperty("accountid", "" + uid);
		u.addProperty("nickname", nickname);
		u.addProperty("sex", "1");
		u.addProperty("phone", "");
		u.addProperty("money", 0);
		u.addProperty("tokencoin", 0);
		u.addProperty("wealth", 0);
		u.addProperty("province", "");
		u.addProperty("city", "");
		u.addProperty("signature", "");
		u.addProperty("is_anchor", 0);
		u.addProperty("rid", 0);
		u.addProperty("head", "u" + (uid % 3 + 1));
		users.put(uid, u);
		return u;
	}

	public synchronized String issueToken(long uid) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokenUid.put(t, uid);
		tokenIssued.put(t, System.currentTimeMillis());
		return t;
	}

	public synchronized void revokeToken(String token) {
		tokenUid.remove(token);
		tokenIssued.remove(token);
	}

	/** makes a token look old, so that its next use is answered 4101 with a fresh token (tests) */
	public void expireToken(String token) {
		if (tokenIssued.containsKey(token)) tokenIssued.put(token, 0L);
	}

	public synchronized String tokenOf(long uid) {
		for (Map.Entry<String, Long> e : tokenUid.entrySet()) {
			if (e.getValue() == uid) return e.getKey();
		}
		return null;
	}

	/**
	 * The user a token belongs to. No or unknown token: 400 (logged out). An expired token: 4101
	 * with data.token = a new token (the old one keeps working until then only for checktoken).
	 */
	public synchronized JsonObject userForToken(String token, boolean refresh) {
		if (token == null || token.length() == 0) throw new ApiError(400, "请先登录");
		token = currentToken(token);
		Long uid = tokenUid.get(token);
		if (uid == null || users.get(uid) == null) throw new ApiError(400, "登录已失效，请重新登录");
		long age = System.currentTimeMillis() - tokenIssued.get(token);
		if (refresh && age > config.get("tokenTtlSeconds").getAsLong() * 1000) {
			String fresh = refreshToken(token);
			JsonObject d = new JsonObject();
			d.addProperty("token", fresh);
			throw new ApiError(4101, "token已更新", d);
		}
		return users.get(uid);
	}

	/** does this (possibly refreshed) token belong to uid */
	public boolean tokenMatches(String token, long uid) {
		Long owner = tokenUid.get(currentToken(token));
		return owner != null && owner == uid;
	}

	/** the token that stands for this one now (itself, or the one it was refreshed to) */
	public synchronized String currentToken(String token) {
		while (tokenReplacedBy.containsKey(token)) token = tokenReplacedBy.get(token);
		return token;
	}

	public synchronized String refreshToken(String token) {
		Long uid = tokenUid.get(token);
		String fresh = issueToken(uid);
		revokeToken(token);
		tokenReplacedBy.put(token, fresh);
		return fresh;
	}

	/** the user as the app's UserBase reads it: no password, avatar and level fields filled */
	public JsonObject userView(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("password");
		String head = img(s(u, "head"));
		o.remove("head");
		long uid = l(u, "uid");
		o.addProperty("headimage", head);
		o.addProperty("headimage120", head);
		o.addProperty("avatarUrl120", head);
		o.addProperty("avatar", head);
		o.addProperty("username", s(u, "accountname"));
		long wealth = l(u, "wealth");
		int level = wealthLevel(wealth);
		o.addProperty("wealthlevel", level);
		o.addProperty("nextlevelvalues", levelNeed(level + 1));
		if (!o.has("credit")) o.addProperty("credit", "0");
		if (!o.has("viplevel")) o.addProperty("viplevel", 0);
		if (!o.has("vipId")) o.addProperty("vipId", 0);
		if (!o.has("isCharge")) o.addProperty("isCharge", 0);
		if (!o.has("isCert")) o.addProperty("isCert", 0);
		o.addProperty("carId", activeCar(uid));
		o.addProperty("followCount", set(follows, uid).size());
		o.addProperty("follow_count", set(follows, uid).size());
		o.addProperty("fansCount", fansOf(uid).size());
		o.addProperty("fans_count", fansOf(uid).size());
		o.addProperty("stealthState", 0);
		o.addProperty("stealthDueTime", 0);
		o.addProperty("pictureState", 0);
		o.addProperty("pictureDueTime", 0);
		o.addProperty("dt_ticket", "0");
		// the RongCloud stand-in takes the user id from the part of the token before the first ':'
		o.addProperty("im_token", uid + ":im");
		o.addProperty("rid", ridOf(u));
		o.addProperty("description", s(u, "signature"));
		return o;
	}

	/** short public view of a user (lists, comments, cards) */
	public JsonObject userBrief(long uid) {
		JsonObject u = user(uid);
		JsonObject o = new JsonObject();
		if (u == null) return o;
		String head = img(s(u, "head"));
		o.addProperty("uid", uid);
		o.addProperty("nickname", s(u, "nickname"));
		o.addProperty("headimage", head);
		o.addProperty("headimage120", head);
		o.addProperty("avatar", head);
		o.addProperty("sex", s(u, "sex"));
		o.addProperty("accountid", s(u, "accountid"));
		o.addProperty("wealthlevel", wealthLevel(l(u, "wealth")));
		o.addProperty("signature", s(u, "signature"));
		o.addProperty("is_anchor", l(u, "is_anchor"));
		o.addProperty("rid", ridOf(u));
		o.addProperty("credit", s(u, "credit"));
		return o;
	}

	/** the user's room number, 0 when the user has none (always a JSON number) */
	public long ridOf(JsonObject u) {
		long rid = l(u, "rid");
		if (rid == 0 && u != null) {
			JsonObject r = roomOf(l(u, "uid"));
			if (r != null) rid = l(r, "rid");
		}
		return rid;
	}

	// ---------------------------------------------------------------- hearts

	/** the hearts a user holds (config heartsStart before any were spent or earned) */
	public int heartsOf(long uid) {
		Integer h = hearts.get(uid);
		return h == null ? config.get("heartsStart").getAsInt() : h;
	}

	private int earnedToday(long uid) {
		JsonObject e = heartsEarned.get(uid);
		return e == null || !today().equals(s(e, "day")) ? 0 : (int) l(e, "earned");
	}

	/** may watching still earn this user hearts today (config heartsPerDay) */
	public boolean canEarnHearts(long uid) {
		return earnedToday(uid) < config.get("heartsPerDay").getAsInt();
	}

	/** one heart earned by watching; false once today's share is earned */
	public boolean earnHeart(long uid) {
		if (!canEarnHearts(uid)) return false;
		JsonObject e = new JsonObject();
		e.addProperty("day", today());
		e.addProperty("earned", earnedToday(uid) + 1);
		heartsEarned.put(uid, e);
		hearts.put(uid, heartsOf(uid) + 1);
		return true;
	}

	// ---------------------------------------------------------------- IM (RongCloud stand-in)

	/**
	 * Hands an IM message to the in-process RongCloud stand-in (io.rong.imlib.RongIMClient.deliver)
	 * for user toUid: content is an app message class with a (byte[] json) constructor, built from
	 * json. Every message is also kept in imMessages. Run alone, without the app's classes, the
	 * message is only kept; the answer says whether the IM store got it.
	 */
	public boolean deliverIm(long toUid, String type, String targetId, String sender, String contentClass, JsonObject json) {
		JsonObject rec = new JsonObject();
		rec.addProperty("to", toUid);
		rec.addProperty("type", type);
		rec.addProperty("targetId", targetId);
		rec.addProperty("sender", sender);
		rec.addProperty("content", contentClass);
		rec.add("json", JsonParser.parseString(json.toString().replace("{base}", base)));
		imMessages.add(rec);
		ClassLoader cl = Store.class.getClassLoader();
		try {
			Class<?> client = Class.forName("io.rong.imlib.RongIMClient", true, cl);
			Class<?> typeClass = Class.forName("io.rong.imlib.model.Conversation$ConversationType", true, cl);
			Class<?> contentBase = Class.forName("io.rong.imlib.model.MessageContent", true, cl);
			Object convType = null;
			for (Object c : typeClass.getEnumConstants()) {
				if (((Enum<?>) c).name().equals(type)) convType = c;
			}
			Object content = Class.forName(contentClass, true, cl).getConstructor(byte[].class)
					.newInstance((Object) json.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8));
			client.getMethod("deliver", String.class, typeClass, String.class, String.class, contentBase)
					.invoke(null, "" + toUid, convType, targetId, sender, content);
			rec.addProperty("delivered", true);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (NoSuchMethodException e) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} catch (LinkageError e) {
			// the IM stand-in cannot start in this process (no Android main looper)
			return false;
		}
	}

	public static int wealthLevel(long wealth) {
		int level = 0;
		while (level < 30 && wealth >= levelNeed(level + 1)) level++;
		return level;
	}

	public static long levelNeed(int level) {
		return level <= 0 ? 0 : 100L * level * level;
	}

	/** takes coins from a user; 4710 (not enough coins, recharge guide) when short */
	public void spend(JsonObject u, long coins) {
		long money = l(u, "money");
		if (coins < 0) throw new ApiError(4001, "参数错误");
		if (money < coins) throw new ApiError(4710, "余额不足，请充值");
		u.addProperty("money", money - coins);
		u.addProperty("wealth", l(u, "wealth") + coins);
	}

	public void earn(JsonObject u, long coins) {
		u.addProperty("money", l(u, "money") + coins);
	}

	public Set<Long> fansOf(long uid) {
		Set<Long> s = new LinkedHashSet<Long>();
		for (Map.Entry<Long, Set<Long>> e : follows.entrySet()) {
			if (e.getValue().contains(uid)) s.add(e.getKey());
		}
		return s;
	}

	public boolean isFollowing(long uid, long target) {
		return set(follows, uid).contains(target);
	}

	public Map<Integer, Integer> stockOf(long uid) {
		Map<Integer, Integer> m = stock.get(uid);
		if (m == null) {
			m = new LinkedHashMap<Integer, Integer>();
			stock.put(uid, m);
		}
		return m;
	}

	public List<JsonObject> propsOf(long uid) {
		List<JsonObject> l = props.get(uid);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			props.put(uid, l);
		}
		return l;
	}

	/** an owned prop as MyProps reads it */
	public JsonObject propView(JsonObject p) {
		JsonObject o = p.deepCopy();
		String kind = s(p, "kind");
		long due = l(p, "due");
		o.addProperty("id", "" + l(p, "id"));
		o.addProperty("gid", "" + l(p, "gid"));
		o.addProperty("imgurl", "{base}/static/img/shop" + l(p, "gid") + ".png");
		o.addProperty("giftname", s(p, "name"));
		o.addProperty("carname", s(p, "name"));
		o.addProperty("isactive", l(p, "status"));
		o.addProperty("carStatus", l(p, "status"));
		o.addProperty("deadLine", due == 0 ? 0 : (int) Math.max(0, (due - now() + 86399) / 86400));
		// MyPropsAdapter's stock types: 6 car, 4 VIP, 10 lover card, 11 stealth card, 12 pretty number,
		// 15 picture card; typeTag 1 car, 2 prerogative (3 is a backpack gift)
		int type = kind.equals("car") ? 6 : kind.equals("vip") ? 4 : kind.equals("lover") ? 10 : kind.equals("stealth") ? 11
				: kind.equals("account") ? 12 : kind.equals("picture") ? 15 : 0;
		o.addProperty("stocktype", type);
		o.addProperty("typeTag", kind.equals("car") ? 1 : 2);
		o.addProperty("num", 1);
		o.addProperty("zscar", 0);
		o.addProperty("viplevel", kind.equals("vip") ? l(p, "gid") : 0);
		// the monthly price that MyPropsAdapter's renewal multiplies
		String group = kind.equals("car") ? "cars" : kind.equals("vip") ? "vip" : kind.equals("guard") ? "guards" : kind.equals("account") ? "accounts" : "props";
		for (JsonElement e : seed.getAsJsonObject("shop").getAsJsonArray(group)) {
			JsonObject it = e.getAsJsonObject();
			if (kind.equals("account") ? s(it, "accountid").equals(s(p, "accountid")) : l(it, "gid") == l(p, "gid")) o.addProperty("price", "" + l(it, "price"));
		}
		o.remove("due");
		return o;
	}

	int activeCar(long uid) {
		for (JsonObject p : propsOf(uid)) {
			if ("car".equals(s(p, "kind")) && l(p, "status") == 1) return (int) l(p, "gid");
		}
		return 0;
	}

	// ---------------------------------------------------------------- rooms

	public JsonObject room(int rid) {
		return rooms.containsKey(rid) ? rooms.get(rid) : gameRooms.get(rid);
	}

	public JsonObject needRoom(int rid) {
		JsonObject r = room(rid);
		if (r == null) throw new ApiError(190, "房间不存在");
		return r;
	}

	public JsonObject roomOf(long anchorUid) {
		for (JsonObject r : rooms.values()) {
			if (l(r, "uid") == anchorUid) return r;
		}
		return null;
	}

	public int roomCount(int rid) {
		int online = chat == null ? 0 : chat.count(rid);
		return (int) l(room(rid), "usercount") + online;
	}

	/** the room as a list card (AnchorInfo) */
	public JsonObject anchorCard(JsonObject r, long viewer) {
		long uid = l(r, "uid");
		JsonObject u = user(uid);
		JsonObject o = userBrief(uid);
		int rid = (int) l(r, "rid");
		o.addProperty("rid", rid);
		o.addProperty("roomid", rid);
		o.addProperty("roomType", l(r, "roomType"));
		o.addProperty("roomtype", l(r, "roomType"));
		o.addProperty("title", s(r, "title"));
		o.addProperty("mobilelivetitle", s(r, "title"));
		o.addProperty("usercount", roomCount(rid));
		o.addProperty("hotprice", l(r, "hotprice"));
		o.addProperty("isplay", l(r, "live"));
		o.addProperty("live", l(r, "live"));
		o.addProperty("status", l(r, "live"));
		o.addProperty("tag", l(r, "tag"));
		o.addProperty("city", u == null ? "" : s(u, "city"));
		o.addProperty("province", u == null ? "" : s(u, "province"));
		o.addProperty("poster", img("poster" + rid));
		o.addProperty("phonehallposter", img("poster" + rid));
		o.addProperty("mobileliveimg", img("poster" + rid));
		o.addProperty("haspass", s(r, "password").length() > 0 ? 1 : 0);
		o.addProperty("fans_count", fansOf(uid).size());
		o.addProperty("isfollow", viewer > 0 && isFollowing(viewer, uid) ? 1 : 0);
		return o;
	}

	// ---------------------------------------------------------------- media and uploads

	Object staticFile(String name) {
		if (uploads.containsKey(name)) {
			return new BackendServer.Raw("application/octet-stream", uploads.get(name));
		}
		if (name.startsWith("upload/") && uploads.containsKey(name.substring(7))) {
			return new BackendServer.Raw("application/octet-stream", uploads.get(name.substring(7)));
		}
		if (name.endsWith(".png") || name.endsWith(".jpg")) {
			return new BackendServer.Raw("image/png", png(name));
		}
		if (name.endsWith(".html")) {
			return new BackendServer.Raw("text/html; charset=utf-8",
					("<html><body><h3>" + name + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
		}
		if (name.endsWith(".zip")) {
			// a real zip holding one picture, for the gift resource downloads
			try {
				java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
				java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(bo);
				String base = name.substring(name.lastIndexOf('/') + 1, name.length() - 4);
				z.putNextEntry(new java.util.zip.ZipEntry(base + ".png"));
				z.write(png(base));
				z.closeEntry();
				z.close();
				return new BackendServer.Raw("application/zip", bo.toByteArray());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		if (name.endsWith(".mp4") || name.endsWith(".mp3") || name.endsWith(".apk")) {
			byte[] b = new byte[2048];
			for (int i = 0; i < b.length; i++) b[i] = (byte) (name.hashCode() + i);
			return new BackendServer.Raw("application/octet-stream", b);
		}
		return new BackendServer.Raw(404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
	}

	/** the upload stand-in's own key pair, which signs its upload tokens */
	static final String UPLOAD_ACCESS_KEY = "standin-ak", UPLOAD_SECRET_KEY = "standin-sk";

	/** POST /qiniu/upload (the upload SDK's form upload): multipart file + key + token + x: params -> {"key":..,"hash":..,"success":..,"imgUrl":..} */
	Object qiniuUpload(Req q) {
		String token = q.str("token");
		if (!uploadTokens.containsKey(token)) {
			JsonObject err = new JsonObject();
			err.addProperty("error", "invalid upload token");
			err.addProperty("success", false);
			err.addProperty("message", "invalid upload token");
			return new BackendServer.Raw(401, "application/json", err.toString().getBytes(StandardCharsets.UTF_8));
		}
		byte[] data = q.files.isEmpty() ? new byte[0] : q.files.values().iterator().next();
		String key = q.has("key") ? q.str("key") : "upload_" + newId();
		String purpose = uploadTokens.get(token);
		synchronized (this) {
			uploads.put(key, data);
			JsonObject video = pendingVideos.remove(key);
			if (video != null) videos.put(video.get("videoid").getAsInt(), video);
			// an avatar upload token (ucenter/my/getUploadToken) makes the file the user's avatar
			String[] p = purpose.split(":");
			if (p[0].equals("avatar") && p.length > 1) {
				JsonObject u = users.get(Long.parseLong(p[1]));
				if (u != null) u.addProperty("head", key);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.addProperty("hash", md5Hex(data));
		o.addProperty("success", true);
		o.addProperty("id", key);
		o.addProperty("message", "ok");
		o.addProperty("url", base + "/static/" + key);
		o.addProperty("imgUrl", base + "/static/" + key);
		return BackendServer.Raw.json(o);
	}

	/** a Qiniu upload token: accessKey:urlsafe-base64(HMAC-SHA1(secretKey, policy)):policy, policy = urlsafe-base64 of {scope, deadline};
	 * purpose is kind:uid:key */
	public String newUploadToken(String purpose) {
		JsonObject policy = new JsonObject();
		policy.addProperty("scope", "media:" + purpose.substring(purpose.lastIndexOf(':') + 1)); // bucket:key
		policy.addProperty("deadline", now() + 3600);
		java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder();
		String encoded = b64.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
		String t;
		try {
			javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
			mac.init(new javax.crypto.spec.SecretKeySpec(UPLOAD_SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			t = UPLOAD_ACCESS_KEY + ":" + b64.encodeToString(mac.doFinal(encoded.getBytes(StandardCharsets.UTF_8))) + ":" + encoded;
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		uploadTokens.put(t, purpose);
		return t;
	}

	public static String md5Hex(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** a small solid-colour PNG whose colour follows the name */
	static byte[] png(String name) {
		int w = 16, h = 16;
		int rgb = name.hashCode() & 0xffffff;
		byte[] raw = new byte[h * (1 + w * 3)];
		int p = 0;
		for (int y = 0; y < h; y++) {
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
				raw[p++] = (byte) (rgb >> 16);
				raw[p++] = (byte) (rgb >> 8);
				raw[p++] = (byte) rgb;
			}
		}
		Deflater def = new Deflater();
		def.setInput(raw);
		def.finish();
		byte[] buf = new byte[4096];
		int n = def.deflate(buf);
		def.end();
		byte[] idat = new byte[n];
		System.arraycopy(buf, 0, idat, 0, n);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
		byte[] ihdr = new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		int len = data.length;
		out.write(new byte[] {(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len}, 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
	}

	// ---------------------------------------------------------------- red packets

	/**
	 * Puts a red packet of some coins in parts into a room, grabbable after delaySeconds, and
	 * announces it to the room (chat msgid 71: redbag_key, redbag_count, redbag_downtime).
	 */
	public synchronized JsonObject newRedPacket(int rid, long coins, int parts, int delaySeconds) {
		needRoom(rid);
		String key = "rp" + newId();
		JsonObject p = new JsonObject();
		p.addProperty("key", key);
		p.addProperty("rid", rid);
		p.addProperty("left", coins);
		p.addProperty("parts", parts);
		p.addProperty("opens", now() + delaySeconds);
		p.add("grabbed", new JsonArray());
		redPackets.put(key, p);
		JsonObject body = new JsonObject();
		body.addProperty("redbag_key", key);
		body.addProperty("redbag_count", parts);
		body.addProperty("redbag_downtime", delaySeconds);
		body.addProperty("redbag_status", 1);
		if (chat != null) chat.broadcast(rid, ChatServer.frame(71, rid, 0, body));
		return p;
	}

	// ---------------------------------------------------------------- payment

	/** creates an unpaid order; nothing in the stand-in ever marks it paid */
	public JsonObject createOrder(long uid, long amount, int type) {
		JsonObject o = new JsonObject();
		String id = "O" + System.currentTimeMillis() + newId();
		o.addProperty("orderid", id);
		o.addProperty("uid", uid);
		o.addProperty("amount", amount);
		o.addProperty("type", type);
		o.addProperty("is_pay", false);
		o.addProperty("status", 5);
		o.addProperty("created", now());
		orders.put(id, o);
		return o;
	}
}
