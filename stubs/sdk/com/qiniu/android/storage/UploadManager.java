// Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage / http): uploads the file by HTTP POST
// (multipart: file, key, token, x: params) to the upload URL given by the system property "qiniu.upload.url"
// (the backend stand-in's /qiniu/upload) and hands its JSON answer to the completion handler on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UploadManager {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Configuration config;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UploadManager() {
		this(new Configuration.Builder().build());
	}

	public UploadManager(Configuration config) {
		this.config = config == null ? new Configuration.Builder().build() : config;
	}

	public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
		put(filePath == null ? null : new File(filePath), key, token, handler, options);
	}

	public void put(final File file, final String key, final String token, final UpCompletionHandler handler,
			final UploadOptions options) {
		if (file == null || !file.isFile()) {
			finish(handler, key, new ResponseInfo(ResponseInfo.InvalidFile, null, null, "no such file", 0), null);
			return;
		}
		upload(new Source() {
			@Override
			public InputStream open() throws IOException {
				return new FileInputStream(file);
			}

			@Override
			public long length() {
				return file.length();
			}

			@Override
			public String name() {
				return file.getName();
			}
		}, key, token, handler, options);
	}

	public void put(final byte[] data, final String key, final String token, final UpCompletionHandler handler,
			final UploadOptions options) {
		if (data == null) {
			finish(handler, key, new ResponseInfo(ResponseInfo.InvalidArgument, null, null, "no data", 0), null);
			return;
		}
		upload(new Source() {
			@Override
			public InputStream open() {
				return new ByteArrayInputStream(data);
			}

			@Override
			public long length() {
				return data.length;
			}

			@Override
			public String name() {
				return key == null ? "?" : key;
			}
		}, key, token, handler, options);
	}

	private interface Source {
		InputStream open() throws IOException;

		long length();

		String name();
	}

	private void upload(final Source source, final String key, final String token, final UpCompletionHandler handler,
			UploadOptions opts) {
		final UploadOptions options = opts == null ? UploadOptions.defaultOptions() : opts;
		if (token == null || token.length() == 0) {
			finish(handler, key, new ResponseInfo(ResponseInfo.InvalidArgument, null, null, "no token", 0), null);
			return;
		}
		final String url = config.resolveUploadUrl();
		if (url == null) {
			finish(handler, key, new ResponseInfo(ResponseInfo.NetworkError, null, null,
					"no upload host: set " + Configuration.UPLOAD_URL_PROPERTY, 0), null);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				String host = null;
				HttpURLConnection conn = null;
				try {
					URL u = new URL(url);
					host = u.getHost();
					if (options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
						finish(handler, key, new ResponseInfo(ResponseInfo.Cancelled, null, host, "cancelled by user", 0), null);
						return;
					}
					String boundary = "----qiniu" + UUID.randomUUID().toString().replace("-", "");
					conn = (HttpURLConnection) u.openConnection();
					conn.setConnectTimeout(config.connectTimeout * 1000);
					conn.setReadTimeout(config.responseTimeout * 1000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					writeField(out, boundary, "token", token);
					if (key != null) {
						writeField(out, boundary, "key", key);
					}
					for (Map.Entry<String, String> e : options.params.entrySet()) {
						writeField(out, boundary, e.getKey(), e.getValue());
					}
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ source.name() + "\"\r\nContent-Type: " + options.mimeType + "\r\n\r\n").getBytes("UTF-8"));
					InputStream in = source.open();
					try {
						byte[] buf = new byte[8192];
						long total = source.length();
						long sent = 0;
						int n;
						while ((n = in.read(buf)) > 0) {
							if (options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
								finish(handler, key, new ResponseInfo(ResponseInfo.Cancelled, null, host, "cancelled by user",
										(System.currentTimeMillis() - start) / 1000.0), null);
								return;
							}
							out.write(buf, 0, n);
							sent += n;
							progress(options.progressHandler, key, total > 0 ? (double) sent / total : 1.0);
						}
					} finally {
						in.close();
					}
					out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
					int code = conn.getResponseCode();
					InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					String text = body == null ? "" : readAll(body);
					String reqId = conn.getHeaderField("X-Reqid");
					double secs = (System.currentTimeMillis() - start) / 1000.0;
					JSONObject json = null;
					String error = null;
					try {
						json = text.length() == 0 ? null : new JSONObject(text);
					} catch (JSONException e) {
						error = "unexpected answer: " + text;
					}
					if (code != 200 && error == null) {
						error = json != null && json.has("error") ? json.optString("error") : "http status " + code;
					}
					finish(handler, key, new ResponseInfo(code, reqId, host, error, secs), code == 200 ? json : null);
				} catch (IOException e) {
					finish(handler, key, new ResponseInfo(ResponseInfo.NetworkError, null, host, e.toString(),
							(System.currentTimeMillis() - start) / 1000.0), null);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static void writeField(OutputStream out, String boundary, String name, String value) throws IOException {
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n")
				.getBytes("UTF-8"));
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private void progress(final UpProgressHandler ph, final String key, final double percent) {
		if (ph == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ph.progress(key, percent);
			}
		});
	}

	private void finish(final UpCompletionHandler handler, final String key, final ResponseInfo info, final JSONObject response) {
		if (handler == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.complete(key, info, response);
			}
		});
	}
}
