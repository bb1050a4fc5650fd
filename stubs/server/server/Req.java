/*
 * Stand-in for the app's backend (part of stubs/server): one HTTP request as the endpoints see it.
 * Params come from the query string and from the body (urlencoded or multipart, as loopj's
 * RequestParams sends them); uploaded files are kept as bytes.
 */
package server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {

	public final String method;
	/** normalized path: no leading or trailing slash, no "index.php/" prefix */
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** the params of the query string alone (the signed ones: os, imei, reqtime, token, ncode) */
	public final Map<String, String> queryParams = new LinkedHashMap<String, String>();
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
	final Store store;

	Req(String method, String rawPath, String query, String contentType, byte[] body, Store store) {
		this.method = method;
		this.path = normalize(rawPath);
		this.store = store;
		// a POST URL that already had a query gets the signing params after a second '?'
		// (RequestHelper.buildSignedUrl): both parts are params
		if (query != null) query = query.replace('?', '&');
		parseUrlEncoded(query);
		queryParams.putAll(params);
		if (body != null && body.length > 0) {
			if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
				parseMultipart(contentType, body);
			} else {
				parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
			}
		}
	}

	static String normalize(String p) {
		if (p == null) return "";
		while (p.contains("//")) p = p.replace("//", "/");
		while (p.startsWith("/")) p = p.substring(1);
		while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		if (p.startsWith("index.php/")) p = p.substring("index.php/".length());
		if (p.equals("index.php")) p = "";
		return p;
	}

	private void parseUrlEncoded(String s) {
		if (s == null || s.length() == 0) return;
		for (String pair : s.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private void parseMultipart(String contentType, byte[] body) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring("boundary=".length());
				if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
			}
		}
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0) break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int next = indexOf(body, delim, dataStart);
			if (next < 0) break;
			int dataEnd = next - 2; // CRLF before the delimiter
			if (dataEnd < dataStart) dataEnd = dataStart;
			byte[] data = new byte[dataEnd - dataStart];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerValue(headers, "name");
			String filename = headerValue(headers, "filename");
			if (name != null) {
				if (filename != null) {
					files.put(name, data);
					fileNames.put(name, filename);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		String lower = headers;
		int i = 0;
		while ((i = lower.indexOf(key + "=\"", i)) >= 0) {
			// make sure "name" does not match inside "filename"
			if (i > 0 && Character.isLetter(lower.charAt(i - 1))) {
				i++;
				continue;
			}
			int s = i + key.length() + 2;
			int e = lower.indexOf('"', s);
			return e < 0 ? null : lower.substring(s, e);
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	// ---- param helpers ----

	public boolean has(String name) {
		String v = params.get(name);
		return v != null && v.length() > 0;
	}

	public String str(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** the first non-empty of several param names */
	public String str(String... names) {
		for (String n : names) {
			if (has(n)) return params.get(n);
		}
		return "";
	}

	public String need(String name, String what) {
		if (!has(name)) throw new ApiError(4001, what);
		return params.get(name);
	}

	public long num(String name, long def) {
		String v = params.get(name);
		if (v == null || v.trim().length() == 0) return def;
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(v.trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public int i(String name, int def) {
		return (int) num(name, def);
	}

	/** the logged-in user of this request's token; 400 when there is none, 4101 when it expired */
	public JsonObject user() {
		return store.userForToken(str("token"), true);
	}

	/** the logged-in user or null when the request carries no (valid) token */
	public JsonObject userOrNull() {
		if (!has("token")) return null;
		try {
			return store.userForToken(str("token"), false);
		} catch (ApiError e) {
			return null;
		}
	}
}
