/*
 * Stand-in for the app's room chat server (the host/port the enterRoom reply gives as
 * g_ip/g_port). A plain TCP socket server speaking the app's protocol: every frame is one JSON
 * text {"msghead":{"msgid":N,"rid":"R","uid":U,"transmode":T},"msgbody":{...}} ended by "\r\n"
 * (a frame may also come gzip+base64 compressed, as lib.codec.CompressUtil.compressString makes
 * it). Frames sent to clients are plain JSON lines.
 *
 * Client -> server (common.util.ChatConnection): msgid 1 or 110 login/join (msghead.rid = room,
 * msgbody.token = the enterRoom roomtoken or the user token, uid, nickname, os; no token = guest;
 * a repeated join only answers 1001 again), 3 public / 4 private chat (msgbody content, dstuid,
 * dstnickname, os, srcuid, srcnickname, srcheadimage, srclevel, and url, cutpath, w, h for a
 * picture; the sender's fields are taken from the server's state), 7 heartbeat; any other msgid
 * is relayed to the room with the sender's uid/nickname filled in (PK and game events of an
 * anchor's client).
 * Server -> client: 1001 on join (msgbody.userinfo.user, roomcount): the joiner's own info to the
 * joiner, the public part to the rest of the room (someone entered), 2 someone left (roomcount),
 * 3/4 chat, 8 gift, 12 hearts sent, 55 a heart earned by watching (loverCount, isGetLover), 14/15
 * ban/unban speaking,
 * 16 kicked, 17/18 manager set/unset, 23 seat bought, 31 followed, 41 fly-word, 79 loudspeaker,
 * 94 PK start (is_pk 1, user[]) and result (is_pk 2, pkresult[]), 95 PK time, 96 PK score,
 * 3001 error result for the sender (result 1 = muted, 2 = kicked/not in room, 3 = not logged in).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import static server.Store.l;
import static server.Store.s;

public class ChatServer {

	/** one connected client */
	public class Client implements Runnable {
		final Socket socket;
		final OutputStream out;
		public volatile int rid;
		public volatile long uid;
		public volatile String nickname = "";
		/** when this client last started earning a heart (ms) */
		volatile long heartAt;
		/** frames this client received (for tests) */
		public final List<String> received = new CopyOnWriteArrayList<String>();

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		public synchronized void send(JsonObject frame) {
			String line = frame.toString().replace("{base}", store.base());
			received.add(line);
			try {
				out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0) continue;
					JsonObject frame = parse(line);
					if (frame == null) continue;
					synchronized (store) {
						onFrame(this, frame);
					}
				}
			} catch (IOException e) {
				// connection gone
			} finally {
				clients.remove(this);
				if (rid != 0) {
					synchronized (store) {
						left(this);
					}
				}
				close();
			}
		}
	}

	private final ServerSocket server;
	private final Store store;
	final List<Client> clients = new CopyOnWriteArrayList<Client>();
	/** rid -> PK state (both rooms of a PK share one object) */
	private final Map<Integer, JsonObject> pks = new HashMap<Integer, JsonObject>();
	/** PK state -> {start time, length in seconds} (kept apart from the frames) */
	private final Map<JsonObject, long[]> pkSpans = new java.util.IdentityHashMap<JsonObject, long[]>();
	/** rid -> statuses of the three mics of a multi-anchor room (1 open, 0 closed) */
	private final Map<Integer, String[]> mics = new HashMap<Integer, String[]>();
	private volatile boolean running = true;
	private long nextGuest = 1;

	private ChatServer(int port, Store store) throws IOException {
		this.store = store;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "chat-stand-in");
		t.setDaemon(true);
		t.start();
		Thread clock = new Thread(new Runnable() {
			@Override
			public void run() {
				clock();
			}
		}, "chat-clock");
		clock.setDaemon(true);
		clock.start();
	}

	public static ChatServer start(int port, Store store) {
		try {
			return new ChatServer(port, store);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
			// closing
		}
		for (Client c : clients) c.close();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = server.accept();
				s.setTcpNoDelay(true);
				Client c = new Client(s);
				clients.add(c);
				Thread t = new Thread(c, "chat-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!running) return;
			}
		}
	}

	/** a plain JSON frame, or a CompressUtil.compressString one (gzip + base64) */
	static JsonObject parse(String line) {
		String text = line;
		if (!line.startsWith("{")) {
			try {
				byte[] z = Base64.getMimeDecoder().decode(line);
				GZIPInputStream gin = new GZIPInputStream(new ByteArrayInputStream(z));
				text = new String(Req.readAll(gin), StandardCharsets.UTF_8);
			} catch (IOException e) {
				return null;
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		try {
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** builds a frame: {"msghead":{msgid,rid,uid,transmode},"msgbody":body} */
	public static JsonObject frame(int msgid, int rid, long uid, Object body) {
		JsonObject head = new JsonObject();
		head.addProperty("msgid", msgid);
		head.addProperty("rid", "" + rid);
		head.addProperty("uid", uid);
		head.addProperty("transmode", msgid == 3 ? 1 : 0);
		JsonObject f = new JsonObject();
		f.add("msghead", head);
		if (body instanceof JsonArray) f.add("msgbody", (JsonArray) body);
		else f.add("msgbody", body == null ? new JsonObject() : (JsonObject) body);
		return f;
	}

	// ---------------------------------------------------------------- room views

	/** people in the room: each logged-in user once (however many links), each guest link */
	public int count(int rid) {
		Set<Long> users = new LinkedHashSet<Long>();
		int guests = 0;
		for (Client c : clients) {
			if (c.rid != rid) continue;
			if (c.uid > 0) users.add(c.uid);
			else guests++;
		}
		return users.size() + guests;
	}

	/** another link of the same user in the room */
	private boolean hasOtherLink(Client c, int rid, long uid) {
		if (uid <= 0) return false;
		for (Client o : clients) if (o != c && o.rid == rid && o.uid == uid) return true;
		return false;
	}

	/** the mic statuses of a room: the owner's mic 0 open until a msgid 48 says otherwise */
	public String[] micStatus(int rid) {
		if (!mics.containsKey(rid)) mics.put(rid, new String[] {"1", "0", "0"});
		return mics.get(rid);
	}

	public Set<Long> usersIn(int rid) {
		Set<Long> s = new LinkedHashSet<Long>();
		for (Client c : clients) if (c.rid == rid && c.uid > 0) s.add(c.uid);
		return s;
	}

	public List<Client> clientsIn(int rid) {
		List<Client> l = new ArrayList<Client>();
		for (Client c : clients) if (c.rid == rid) l.add(c);
		return l;
	}

	public void broadcast(int rid, JsonObject frame) {
		for (Client c : clients) if (c.rid == rid) c.send(frame);
		if (pks.containsKey(rid)) onRoomEvent(rid, frame);
	}

	public void sendTo(long uid, JsonObject frame) {
		for (Client c : clients) if (c.uid == uid) c.send(frame);
	}

	/** kicked users are sent msgid 16 (by the caller) and dropped from the room */
	public void kick(int rid, long uid) {
		for (Client c : clients) {
			if (c.rid == rid && c.uid == uid) {
				c.rid = 0;
				c.close();
			}
		}
	}

	public JsonObject pkOf(int rid) {
		return pks.get(rid);
	}

	// ---------------------------------------------------------------- frames

	private void onFrame(Client c, JsonObject f) {
		JsonObject head = f.has("msghead") && f.get("msghead").isJsonObject() ? f.getAsJsonObject("msghead") : new JsonObject();
		JsonObject body = f.has("msgbody") && f.get("msgbody").isJsonObject() ? f.getAsJsonObject("msgbody") : new JsonObject();
		int msgid = (int) l(head, "msgid");
		// msgid 1 / 110 join; so does any first frame of a client that carries a token
		if (msgid == 1 || msgid == 110 || c.rid == 0 && body.has("token")) {
			join(c, head, body);
			return;
		}
		switch (msgid) {
			case 7:
				return;
			default:
				break;
		}
		if (c.rid == 0) {
			JsonObject err = new JsonObject();
			err.addProperty("result", 2);
			c.send(frame(3001, 0, c.uid, err));
			return;
		}
		if (msgid == 3 || msgid == 4) {
			chat(c, msgid, body);
			return;
		}
		// a multi-anchor room's mic opened / closed (msgid 48): kept for room/user_activity_mic/get_audio_mute
		long mic = l(body, "micIndex");
		if (msgid == 48 && mic >= 0 && mic < 3) micStatus(c.rid)[(int) mic] = "" + l(body, "micStatus");
		// anything else (PK, game and room events of an anchor client): relayed to the room
		JsonObject out = body.deepCopy();
		out.addProperty("srcuid", c.uid);
		out.addProperty("srcnickname", c.nickname);
		broadcast(c.rid, frame(msgid, c.rid, c.uid, out));
	}

	private void join(Client c, JsonObject head, JsonObject body) {
		String token = s(body, "token");
		int rid = (int) l(head, "rid");
		long uid = 0;
		if (token.startsWith("room_")) {
			// room_<rid>_<uid>_<user token>, as enterRoom hands it out
			String[] p = token.split("_", 4);
			rid = Integer.parseInt(p[1]);
			uid = Long.parseLong(p[2]);
			if (uid > 0 && (p.length < 4 || !store.tokenMatches(p[3], uid))) uid = -1;
		} else if (token.length() > 0) {
			try {
				uid = l(store.userForToken(token, false), "uid");
			} catch (ApiError e) {
				uid = -1;
			}
		}
		JsonObject room = store.room(rid);
		if (room == null || uid < 0) {
			JsonObject err = new JsonObject();
			err.addProperty("result", room == null ? 2 : 3);
			c.send(frame(3001, rid, 0, err));
			return;
		}
		if (uid > 0 && Store.set(store.kicked, rid).contains(uid)) {
			JsonObject err = new JsonObject();
			err.addProperty("result", 2);
			c.send(frame(3001, rid, uid, err));
			return;
		}
		// a repeated join of the same user to the same room only answers the own info again
		boolean again = c.rid == rid && c.uid == uid;
		if (c.rid != 0 && !again) left(c);
		c.rid = rid;
		c.uid = uid;
		if (!again) c.heartAt = System.currentTimeMillis();
		JsonObject u = uid > 0 ? store.user(uid) : null;
		c.nickname = u != null ? s(u, "nickname") : "游客" + (nextGuest++);
		int count = store.roomCount(rid);
		// own info
		JsonObject info = new JsonObject();
		JsonObject user = u != null ? store.userView(u) : new JsonObject();
		user.remove("password");
		if (u == null) {
			user.addProperty("uid", 0);
			user.addProperty("nickname", c.nickname);
		}
		user.addProperty("managerlevel", Store.set(store.managers, rid).contains(uid) ? 1 : 0);
		info.add("user", user);
		info.addProperty("roomcount", count);
		info.addProperty("weight", 0);
		JsonObject mine = new JsonObject();
		mine.add("userinfo", info);
		mine.addProperty("identity", uid == l(room, "uid") ? "2" : "1");
		c.send(frame(1001, rid, uid, mine));
		// the others hear of it as 1001 too, with the public part of the user (their viewer strip
		// adds the user); not of a repeated join, nor of a second link of someone already in
		if (u != null && !again && !hasOtherLink(c, rid, uid)) {
			JsonObject pub = store.userBrief(uid);
			pub.addProperty("wealth", l(u, "wealth"));
			pub.addProperty("carId", store.activeCar(uid));
			pub.addProperty("carName", "");
			pub.addProperty("os", 1);
			pub.addProperty("managerlevel", l(user, "managerlevel"));
			JsonObject pubInfo = new JsonObject();
			pubInfo.add("user", pub);
			pubInfo.addProperty("roomcount", count);
			pubInfo.addProperty("weight", 0);
			JsonObject enter = new JsonObject();
			enter.add("userinfo", pubInfo);
			enter.add("identity", mine.get("identity"));
			for (Client o : clients) if (o != c && o.rid == rid) o.send(frame(1001, rid, uid, enter));
		}
		JsonObject pk = pks.get(rid);
		if (pk != null) {
			pk.addProperty("remaintime", Math.max(0, l(pk, "endtime") - Store.now()));
			c.send(frame(94, rid, 0, pk));
		}
	}

	private void left(Client c) {
		int rid = c.rid;
		c.rid = 0;
		if (hasOtherLink(c, rid, c.uid)) return;
		// off the audience list (enterRoom put the viewer there)
		Store.set(store.roomUsers, rid).remove(c.uid);
		JsonObject body = new JsonObject();
		body.addProperty("uid", c.uid);
		body.addProperty("nickname", c.nickname);
		body.addProperty("roomcount", store.room(rid) == null ? 0 : store.roomCount(rid));
		broadcast(rid, frame(2, rid, c.uid, body));
	}

	private void chat(Client c, int msgid, JsonObject body) {
		if (c.uid <= 0) {
			JsonObject err = new JsonObject();
			err.addProperty("result", 3);
			c.send(frame(3001, c.rid, 0, err));
			return;
		}
		if (Store.set(store.banned, c.rid).contains(c.uid)) {
			JsonObject err = new JsonObject();
			err.addProperty("result", 1);
			c.send(frame(3001, c.rid, c.uid, err));
			return;
		}
		String content = s(body, "content");
		if (content.trim().length() == 0) return;
		JsonObject u = store.user(c.uid);
		long dst = l(body, "dstuid");
		JsonObject d = dst > 0 ? store.user(dst) : null;
		JsonObject out = body.deepCopy();
		out.addProperty("content", content);
		out.addProperty("srcuid", c.uid);
		out.addProperty("srcnickname", s(u, "nickname"));
		out.addProperty("srclevel", Store.wealthLevel(l(u, "wealth")));
		out.addProperty("dstuid", dst);
		out.addProperty("dstnickname", d == null ? "" : s(d, "nickname"));
		out.addProperty("dstlevel", d == null ? -1 : Store.wealthLevel(l(d, "wealth")));
		if (!out.has("os")) out.addProperty("os", 1);
		if (!out.has("srcheadimage")) out.addProperty("srcheadimage", store.img(s(u, "head")));
		JsonObject f = frame(msgid, c.rid, c.uid, out);
		if (msgid == 4) {
			// private: the sender's links and the receiver's links in this room
			for (Client o : clients) if (o.rid == c.rid && (o.uid == c.uid || dst > 0 && o.uid == dst)) o.send(f);
		} else {
			broadcast(c.rid, f);
		}
	}

	// ---------------------------------------------------------------- PK

	/** starts a PK between two rooms for some seconds: both rooms get msgid 94 (is_pk 1) */
	public JsonObject startPk(int ridA, int ridB, int seconds) {
		JsonObject pk = new JsonObject();
		pk.addProperty("is_pk", 1);
		pk.addProperty("type", 1);
		pk.addProperty("isMic", 0);
		pk.addProperty("remaintime", seconds);
		pk.addProperty("endtime", Store.now() + seconds);
		JsonArray users = new JsonArray();
		for (int rid : new int[] {ridA, ridB}) {
			JsonObject r = store.needRoom(rid);
			JsonObject a = store.userBrief(l(r, "uid"));
			a.addProperty("rid", rid);
			a.addProperty("totalprice", 0);
			a.addProperty("price", 0);
			users.add(a);
		}
		pk.add("user", users);
		pks.put(ridA, pk);
		pks.put(ridB, pk);
		pkSpans.put(pk, new long[] {Store.now(), seconds});
		for (int rid : new int[] {ridA, ridB}) {
			for (Client c : clientsIn(rid)) c.send(frame(94, rid, 0, pk));
		}
		return pk;
	}

	/** gifts in a PK room add to that anchor's score (msgid 96 to both rooms) */
	private void onRoomEvent(int rid, JsonObject frame) {
		JsonObject head = frame.getAsJsonObject("msghead");
		if (l(head, "msgid") != 8) return;
		JsonObject body = frame.getAsJsonObject("msgbody");
		JsonObject pk = pks.get(rid);
		long value = l(body, "giftprice") * l(body, "giftcount");
		for (com.google.gson.JsonElement e : pk.getAsJsonArray("user")) {
			JsonObject a = e.getAsJsonObject();
			if (l(a, "rid") == rid) {
				a.addProperty("totalprice", l(a, "totalprice") + value);
				a.addProperty("price", l(a, "totalprice"));
				JsonObject score = new JsonObject();
				score.addProperty("uid", l(a, "uid"));
				score.addProperty("totalprice", "" + l(a, "totalprice"));
				for (com.google.gson.JsonElement e2 : pk.getAsJsonArray("user")) {
					int r2 = (int) l(e2.getAsJsonObject(), "rid");
					for (Client c : clientsIn(r2)) c.send(frame(96, r2, 0, score));
				}
			}
		}
	}

	/** ends the PK of a room: both rooms get msgid 94 with is_pk 2 and the result */
	public JsonObject endPk(int rid) {
		JsonObject pk = pks.get(rid);
		if (pk == null) return null;
		JsonArray users = pk.getAsJsonArray("user");
		long a = l(users.get(0).getAsJsonObject(), "totalprice");
		long b = l(users.get(1).getAsJsonObject(), "totalprice");
		JsonObject res = new JsonObject();
		res.addProperty("is_pk", 2);
		res.addProperty("isMic", 0);
		JsonArray results = new JsonArray();
		for (int i = 0; i < 2; i++) {
			JsonObject u = users.get(i).getAsJsonObject().deepCopy();
			long mine = i == 0 ? a : b, other = i == 0 ? b : a;
			u.addProperty("result", mine > other ? 1 : mine == other ? 0 : 2);
			results.add(u);
		}
		res.add("pkresult", results);
		for (com.google.gson.JsonElement e : users) {
			int r = (int) l(e.getAsJsonObject(), "rid");
			pks.remove(r);
			for (Client c : clientsIn(r)) c.send(frame(94, r, 0, res));
		}
		long[] span = pkSpans.remove(pk);
		JsonObject rec = new JsonObject();
		rec.addProperty("a", l(users.get(0).getAsJsonObject(), "uid"));
		rec.addProperty("b", l(users.get(1).getAsJsonObject(), "uid"));
		long winner = 0;
		for (com.google.gson.JsonElement e : results) if (l(e.getAsJsonObject(), "result") == 1) winner = l(e.getAsJsonObject(), "uid");
		rec.addProperty("winner", winner);
		rec.addProperty("start", span == null ? Store.now() : span[0]);
		rec.addProperty("length", span == null ? 0 : span[1] / 60);
		rec.addProperty("time", Store.date(Store.now()));
		store.pkRecords.add(0, rec);
		return res;
	}

	/**
	 * Every second: ends the PKs whose time is up, and gives each logged-in viewer a heart for
	 * every config heartSeconds in a room (msgid 55 {loverCount, isGetLover}) until today's share
	 * is earned.
	 */
	private void clock() {
		while (running) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (store) {
				for (Integer rid : new ArrayList<Integer>(pks.keySet())) {
					JsonObject pk = pks.get(rid);
					if (pk != null && l(pk, "endtime") <= Store.now()) endPk(rid);
				}
				long now = System.currentTimeMillis();
				long period = store.config.get("heartSeconds").getAsLong() * 1000;
				Set<Long> served = new LinkedHashSet<Long>();
				for (Client c : clients) {
					if (c.rid == 0 || c.uid <= 0 || now - c.heartAt < period) continue;
					c.heartAt = now;
					if (!served.add(c.uid) || !store.earnHeart(c.uid)) continue;
					JsonObject body = new JsonObject();
					body.addProperty("loverCount", store.heartsOf(c.uid));
					body.addProperty("isGetLover", store.canEarnHearts(c.uid) ? 1 : 0);
					sendTo(c.uid, frame(55, c.rid, c.uid, body));
				}
			}
		}
	}
}
