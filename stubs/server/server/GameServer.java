/*
 * Stand-in for the app's room game server (the host/port the enterRoom reply gives as
 * game12ip/game12port), driven by common.util.GameSocketManager. A plain TCP socket server:
 * frames are JSON lines {"msghead":{"msgid":N,"rid":"R","uid":U},"msgbody":{...}} ended by "\r\n".
 *
 * It runs betting rounds per room (zodiac / Cupid's arrow): a round has a betting phase
 * (status 1), a drawing phase (status 2) and a showing phase (status 3).
 * Client -> server: 110 login (msgbody.token = the enterRoom roomtoken or user token, uid),
 * 101 bet (msgbody.nid = item id 1..12, money = coins, type), 7 heartbeat.
 * Server -> client: 111 login result (result 0 ok / 2 refused, status, lessTime = seconds left
 * in the phase), 100 phase change (status, lessTime), 102 bet result (result 200 ok, 4203 not in
 * betting phase, 4202 not enough coins, 3 bad bet; nid, money = the coins of this bet, betmoney =
 * all on that item, balance = coins left, tokencoin), 104 round result
 * (time, winId, winName, outer_id/outer_name, inner_id/inner_name, users = winners: uid, nickname,
 * allPrice = coins won, money = balance after; winners' coins are credited to their accounts).
 * A room whose seed says "game": "cupid" plays Cupid's arrow instead (CupidView): bets on nid 2, 3, 5, 7
 * paying 10, 20, 50, 5 times; the result is 1..11, and 11 (雅典娜) pays every bet.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static server.Store.l;
import static server.Store.s;

public class GameServer {

	static final String[] ITEMS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	/** payout: a bet on the winning item returns this many times its coins */
	static final int ODDS = 11;
	/** Cupid's arrow: payout by bet nid (the app's gm_bet_item_nids), results 1..CUPID_RESULTS, the last one pays all bets */
	static final Map<Integer, Integer> CUPID_ODDS = new HashMap<Integer, Integer>();
	static final int CUPID_RESULTS = 11;
	static final String[] CUPID_NAMES = {"", "", "玫瑰", "钻戒", "", "城堡", "", "爱心", "", "", "", "雅典娜"};

	static {
		CUPID_ODDS.put(2, 10);
		CUPID_ODDS.put(3, 20);
		CUPID_ODDS.put(5, 50);
		CUPID_ODDS.put(7, 5);
	}

	private boolean cupid(int rid) {
		JsonObject room = store.room(rid);
		return room != null && "cupid".equals(s(room, "game"));
	}

	private String itemName(int rid, int item) {
		if (!cupid(rid)) return ITEMS[item - 1];
		return CUPID_NAMES[item].length() > 0 ? CUPID_NAMES[item] : item + "号";
	}

	class Client implements Runnable {
		final Socket socket;
		final OutputStream out;
		volatile int rid;
		volatile long uid;
		final List<String> received = new CopyOnWriteArrayList<String>();

		Client(Socket s) throws IOException {
			socket = s;
			out = s.getOutputStream();
		}

		synchronized void send(JsonObject f) {
			String line = f.toString();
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
				// closed
			}
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					JsonObject f = ChatServer.parse(line.trim());
					if (f == null) continue;
					synchronized (store) {
						onFrame(this, f);
					}
				}
			} catch (IOException e) {
				// gone
			} finally {
				clients.remove(this);
				close();
			}
		}
	}

	/** one room's round */
	public static class Round {
		public int status = 1;
		public long phaseEnds;
		public int number = 1;
		/** uid -> item -> coins */
		public final Map<Long, Map<Integer, Long>> bets = new HashMap<Long, Map<Integer, Long>>();
		public JsonObject lastResult;
	}

	private final ServerSocket server;
	private final Store store;
	private final ChatServer chat;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private final Map<Integer, Round> rounds = new HashMap<Integer, Round>();
	private final Random random = new Random(7);
	private volatile boolean running = true;
	/** seconds of the betting, drawing and showing phases */
	public volatile int betSeconds = 20, drawSeconds = 6, showSeconds = 6;
	/** when > 0, the next round's winning item (tests) */
	public volatile int forcedWinner;

	private GameServer(int port, Store store, ChatServer chat) throws IOException {
		this.store = store;
		this.chat = chat;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Socket s = server.accept();
						Client c = new Client(s);
						clients.add(c);
						Thread ct = new Thread(c, "game-client");
						ct.setDaemon(true);
						ct.start();
					} catch (IOException e) {
						if (!running) return;
					}
				}
			}
		}, "game-stand-in");
		t.setDaemon(true);
		t.start();
		Thread clock = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (GameServer.this.store) {
						tick();
					}
				}
			}
		}, "game-clock");
		clock.setDaemon(true);
		clock.start();
	}

	public static GameServer start(int port, Store store, ChatServer chat) {
		try {
			return new GameServer(port, store, chat);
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

	public Round round(int rid) {
		Round r = rounds.get(rid);
		if (r == null) {
			r = new Round();
			r.phaseEnds = System.currentTimeMillis() + betSeconds * 1000L;
			rounds.put(rid, r);
		}
		return r;
	}

	private int lessTime(Round r) {
		return (int) Math.max(0, (r.phaseEnds - System.currentTimeMillis() + 999) / 1000);
	}

	private void toRoom(int rid, JsonObject f) {
		for (Client c : clients) if (c.rid == rid) c.send(f);
	}

	private JsonObject phase(int rid, Round r) {
		JsonObject b = new JsonObject();
		b.addProperty("status", r.status);
		b.addProperty("lessTime", lessTime(r));
		b.addProperty("nid", r.number);
		return ChatServer.frame(100, rid, 0, b);
	}

	/** moves every round on when its phase is over */
	void tick() {
		long now = System.currentTimeMillis();
		for (Map.Entry<Integer, Round> e : rounds.entrySet()) {
			Round r = e.getValue();
			if (now < r.phaseEnds) continue;
			advance(e.getKey(), r);
		}
	}

	/** ends the current phase of a room's round now (tests may call it) */
	public void advance(int rid, Round r) {
		if (r.status == 1) {
			r.status = 2;
			r.phaseEnds = System.currentTimeMillis() + drawSeconds * 1000L;
			toRoom(rid, phase(rid, r));
		} else if (r.status == 2) {
			settle(rid, r);
			r.status = 3;
			r.phaseEnds = System.currentTimeMillis() + showSeconds * 1000L;
			toRoom(rid, phase(rid, r));
		} else {
			r.status = 1;
			r.number++;
			r.bets.clear();
			r.phaseEnds = System.currentTimeMillis() + betSeconds * 1000L;
			toRoom(rid, phase(rid, r));
		}
	}

	/** draws the winner, pays the winners, sends 104 */
	private void settle(int rid, Round r) {
		boolean cupid = cupid(rid);
		int win = forcedWinner > 0 ? forcedWinner : 1 + random.nextInt(cupid ? CUPID_RESULTS : ITEMS.length);
		forcedWinner = 0;
		JsonArray users = new JsonArray();
		for (Map.Entry<Long, Map<Integer, Long>> e : r.bets.entrySet()) {
			long won = 0;
			for (Map.Entry<Integer, Long> b : e.getValue().entrySet()) {
				if (!cupid && b.getKey() == win) won += b.getValue() * ODDS;
				if (cupid && (b.getKey() == win || win == CUPID_RESULTS)) won += b.getValue() * CUPID_ODDS.get(b.getKey());
			}
			if (won == 0) continue;
			JsonObject u = store.user(e.getKey());
			if (u == null) continue;
			store.earn(u, won);
			JsonObject w = new JsonObject();
			w.addProperty("uid", "" + e.getKey());
			w.addProperty("nickname", s(u, "nickname"));
			w.addProperty("allPrice", won);
			w.addProperty("money", l(u, "money"));
			w.addProperty("tokencoin", l(u, "tokencoin"));
			users.add(w);
		}
		JsonObject b = new JsonObject();
		b.addProperty("time", Store.date(Store.now()));
		b.addProperty("nid", r.number);
		b.addProperty("winId", "" + win);
		b.addProperty("winName", itemName(rid, win));
		b.addProperty("outer_id", win);
		b.addProperty("outer_name", itemName(rid, win));
		b.addProperty("inner_id", win);
		b.addProperty("inner_name", itemName(rid, win));
		b.addProperty("innerWinId", win);
		b.addProperty("outerWinId", win);
		b.add("users", users);
		b.addProperty("result", 0);
		b.addProperty("status", 2);
		r.lastResult = b;
		toRoom(rid, ChatServer.frame(104, rid, 0, b));
	}

	private void onFrame(Client c, JsonObject f) {
		JsonObject head = f.has("msghead") ? f.getAsJsonObject("msghead") : new JsonObject();
		JsonObject body = f.has("msgbody") && f.get("msgbody").isJsonObject() ? f.getAsJsonObject("msgbody") : new JsonObject();
		int msgid = (int) l(head, "msgid");
		if (msgid == 110) {
			login(c, head, body);
		} else if (msgid == 101) {
			bet(c, body);
		}
	}

	private void login(Client c, JsonObject head, JsonObject body) {
		String token = s(body, "token");
		int rid = (int) l(head, "rid");
		long uid = -1;
		if (token.startsWith("room_")) {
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
		JsonObject res = new JsonObject();
		if (uid <= 0 || store.room(rid) == null) {
			res.addProperty("result", 2);
			c.send(ChatServer.frame(111, rid, 0, res));
			return;
		}
		c.uid = uid;
		c.rid = rid;
		Round r = round(rid);
		res.addProperty("result", 0);
		res.addProperty("status", r.status);
		res.addProperty("lessTime", lessTime(r));
		res.addProperty("nid", r.number);
		res.addProperty("money", l(store.user(uid), "money"));
		c.send(ChatServer.frame(111, rid, uid, res));
	}

	private void bet(Client c, JsonObject body) {
		JsonObject res = new JsonObject();
		Round r = c.rid == 0 ? null : round(c.rid);
		JsonObject u = store.user(c.uid);
		int item = (int) l(body, "nid");
		long money = l(body, "money");
		res.addProperty("nid", item);
		res.addProperty("type", s(body, "type"));
		if (r == null || u == null || r.status != 1) {
			res.addProperty("result", 4203);
		} else if (money <= 0 || (cupid(c.rid) ? !CUPID_ODDS.containsKey(item) : item < 1 || item > ITEMS.length)) {
			res.addProperty("result", 3);
		} else if (l(u, "money") < money) {
			res.addProperty("result", 4202);
		} else {
			store.spend(u, money);
			Map<Integer, Long> mine = r.bets.get(c.uid);
			if (mine == null) {
				mine = new HashMap<Integer, Long>();
				r.bets.put(c.uid, mine);
			}
			mine.put(item, (mine.containsKey(item) ? mine.get(item) : 0) + money);
			res.addProperty("result", 200);
			res.addProperty("money", money);
			res.addProperty("betmoney", mine.get(item));
		}
		if (u != null) {
			if (!res.has("money")) res.addProperty("money", money);
			res.addProperty("balance", l(u, "money"));
			res.addProperty("tokencoin", l(u, "tokencoin"));
		}
		c.send(ChatServer.frame(102, c.rid, c.uid, res));
	}

	/** the bets of a room's current round (tests) */
	public List<String> betsOf(int rid) {
		List<String> l = new ArrayList<String>();
		Round r = rounds.get(rid);
		if (r != null) {
			for (Map.Entry<Long, Map<Integer, Long>> e : r.bets.entrySet()) l.add(e.getKey() + ":" + e.getValue());
		}
		return l;
	}
}
