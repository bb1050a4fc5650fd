/*
 * Stand-in for the app's backend servers (api.liveshow.example, api.showroom.example, ... and the
 * real hosts the code names), which cannot be reached here. One HTTP server on the JDK's
 * com.sun.net.httpserver that routes on the URL path alone (the hosts are placeholders), keeps its
 * state in memory (Store, seeded from seed.json) and answers in the envelope the app reads:
 * {"code":200,"msg":"...","message":"...","data":...}; 4101 = token refreshed (data.token),
 * 400 = logged out. It also serves the media files its data points at (/static/...), the Qiniu
 * upload stand-in (POST /qiniu/upload) and starts the room chat and game socket servers
 * (ChatServer, GameServer) whose address the enterRoom reply hands out.
 * Requests that carry the app's signature (ncode) are checked against it (4006 when it is wrong).
 *
 * The app is pointed here by the system property app.backend=http://127.0.0.1:PORT
 * (read in common.net.NSHttpClient.backendUrl).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

	/** what an endpoint group returns for a path it does not serve */
	public static final Object NOT_FOUND = new Object();

	/** a reply sent as it is, without the envelope */
	public static class Raw {
		final String contentType;
		final byte[] body;
		final int status;

		public Raw(String contentType, byte[] body) {
			this(200, contentType, body);
		}

		public Raw(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Raw text(String s) {
			return new Raw("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		public static Raw json(JsonElement e) {
			return new Raw("application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** one group of endpoints */
	public interface Api {
		Object handle(Req q);
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final ChatServer chat;
	private final GameServer game;
	private final List<Api> apis = new ArrayList<Api>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private String base;

	private BackendServer(int port) throws IOException {
		store = Store.load();
		chat = ChatServer.start(0, store);
		game = GameServer.start(0, store, chat);
		store.attach(chat, game);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		pool = Executors.newFixedThreadPool(8);
		http.setExecutor(pool);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		store.setBase(base);
		apis.add(new AccountApi(store));
		apis.add(new LiveApi(store));
		apis.add(new VideoApi(store));
		apis.add(new SocialApi(store));
		apis.add(new ShopApi(store));
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	/** starts the backend on 127.0.0.1:port (0 = a free port), with its chat and game sockets */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in failed to start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT", the value for the app.backend system property */
	public String url() {
		return base;
	}

	public Store state() {
		return store;
	}

	public ChatServer chatServer() {
		return chat;
	}

	public GameServer gameServer() {
		return game;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		chat.stop();
		game.stop();
	}

	private void serve(HttpExchange ex) throws IOException {
		Object result;
		try {
			byte[] body = Req.readAll(ex.getRequestBody());
			Req q = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), body, store);
			store.log(q);
			checkSignature(q);
			result = dispatch(q);
		} catch (ApiError e) {
			result = envelope(e.code, e.getMessage(), e.data);
		} catch (RuntimeException e) {
			e.printStackTrace();
			result = envelope(500, "server error: " + e, null);
		}
		Raw raw;
		if (result instanceof Raw) {
			raw = (Raw) result;
		} else {
			String text = gson.toJson(result).replace("{base}", base);
			raw = new Raw("application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", raw.contentType);
		ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(raw.body);
		os.close();
	}

	/** the app's signing key (common.util.CommonUtils.SIGN_KEY) */
	static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

	/**
	 * The request signature the app adds to its query strings (common.net.RequestHelper):
	 * ncode = md5(SIGN_KEY + token + imei + os + reqtime), token only when logged in. A request
	 * that carries ncode and reqtime must match it (4006 otherwise); one without them is let through.
	 */
	static void checkSignature(Req q) {
		java.util.Map<String, String> p = q.queryParams;
		String ncode = p.get("ncode");
		String reqtime = p.get("reqtime");
		if (ncode == null || reqtime == null) return;
		String rest = nz(p.get("imei")) + nz(p.get("os")) + reqtime;
		String token = nz(p.get("token"));
		if (ncode.equalsIgnoreCase(sign(token + rest)) || ncode.equalsIgnoreCase(sign(rest))) return;
		throw new ApiError(4006, "签名错误");
	}

	static String sign(String s) {
		return Store.md5Hex((SIGN_KEY + s).getBytes(StandardCharsets.UTF_8));
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private Object dispatch(Req q) {
		if (q.path.startsWith("static/")) {
			return store.staticFile(q.path.substring("static/".length()));
		}
		if (q.path.equals("qiniu/upload")) {
			return store.qiniuUpload(q);
		}
		synchronized (store) {
			for (Api api : apis) {
				Object r = api.handle(q);
				if (r == NOT_FOUND) continue;
				if (r instanceof Raw) return r;
				if (r instanceof Envelope) {
					Envelope e = (Envelope) r;
					return envelope(e.code, e.msg, e.data);
				}
				return envelope(200, "ok", r);
			}
		}
		// pictures, gift resources and H5 pages the code addresses by path on the static hosts
		if (q.path.startsWith("public/") || q.path.startsWith("resource/") || q.path.startsWith("mobilegame/")
				|| q.path.startsWith("activity/") || q.path.startsWith("mobileapp/") || q.path.startsWith("notice/")) {
			String name = q.path;
			if (name.indexOf('.', name.lastIndexOf('/') + 1) < 0) name = name + (name.contains("/img") || name.contains("image") ? ".png" : ".html");
			return store.staticFile(name);
		}
		return new Raw(404, "application/json; charset=utf-8",
				envelope(404, "no such path: " + q.path, null).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** an ok reply with another code or message, or extra top-level keys */
	public static class Envelope {
		final int code;
		final String msg;
		final Object data;

		public Envelope(int code, String msg, Object data) {
			this.code = code;
			this.msg = msg;
			this.data = data;
		}
	}

	private JsonObject envelope(int code, String msg, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		o.addProperty("message", msg);
		o.add("data", data == null ? JsonNull.INSTANCE : gson.toJsonTree(data));
		return o;
	}

	/** runs the stand-in alone: java server.BackendServer [port] */
	public static void main(String[] args) throws Exception {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend stand-in on " + s.url() + "  chat port " + s.chatServer().port()
				+ "  game port " + s.gameServer().port());
		Thread.currentThread().join();
	}
}
