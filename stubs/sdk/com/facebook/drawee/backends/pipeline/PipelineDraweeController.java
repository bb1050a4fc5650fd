// Stand-in for Fresco (com.facebook.drawee / imagepipeline); the served Fresco 2.x needs its native image pipeline
// (SoLoader, imagepipeline-native), which does not load under Robolectric. A controller fetches its URI (http(s),
// file, res, content) on a background thread, decodes it with BitmapFactory, shows it and tells its listener
// (onFinalImageSet with the image size, or onFailure). Only still images: GIF/WebP show their first frame.
package com.facebook.drawee.backends.pipeline;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Loads one URI into the view it is attached to. */
public class PipelineDraweeController implements DraweeController {
	/**
	 * There is no memory or disk cache: each controller fetches and decodes its URI again, where
	 * Fresco serves repeated URIs from its caches.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final AtomicInteger IDS = new AtomicInteger();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String id = "controller-" + IDS.incrementAndGet();
	private final Uri uri;
	private final ControllerListener listener;
	private final boolean autoPlay;
	private ImageView view;
	private volatile boolean attached;
	private boolean submitted;

	PipelineDraweeController(Uri uri, ControllerListener listener, boolean autoPlay) {
		this.uri = uri;
		this.listener = listener;
		this.autoPlay = autoPlay;
	}

	public Uri getUri() {
		return uri;
	}

	/** The view this controller draws into; set by SimpleDraweeView.setController. */
	public void setView(ImageView view) {
		this.view = view;
	}

	@Override
	public void onAttach() {
		attached = true;
		if (submitted) {
			return;
		}
		// Once submitted, a later attach loads nothing again, so an image that finished while
		// detached is never shown; Fresco's controller submits the request again after a detach
		// has released it.
		submitted = true;
		if (listener != null) {
			listener.onSubmit(id, null);
		}
		if (uri == null) {
			fail(new IllegalArgumentException("no uri"));
			return;
		}
		final Context context = view == null ? null : view.getContext();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = fetch(context, uri);
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap == null) {
						throw new IOException("not an image: " + uri);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!attached) {
								return;
							}
							if (view != null) {
								view.setImageBitmap(bitmap);
							}
							if (listener != null) {
								listener.onFinalImageSet(id, new Info(bitmap.getWidth(), bitmap.getHeight()), null);
							}
						}
					});
				} catch (IOException e) {
					fail(e);
				} catch (RuntimeException e) {
					fail(e);
				}
			}
		});
	}

	private void fail(final Throwable t) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (attached && listener != null) {
					listener.onFailure(id, t);
				}
			}
		});
	}

	@Override
	public void onDetach() {
		attached = false;
		if (listener != null) {
			listener.onRelease(id);
		}
	}

	private static byte[] fetch(Context context, Uri uri) throws IOException {
		String scheme = uri.getScheme();
		InputStream in;
		if ("http".equals(scheme) || "https".equals(scheme)) {
			HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(20000);
			if (c.getResponseCode() / 100 != 2) {
				throw new IOException("http status " + c.getResponseCode() + " for " + uri);
			}
			in = c.getInputStream();
		} else if ("res".equals(scheme) && context != null) {
			in = context.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()));
		} else if ((ContentResolver.SCHEME_CONTENT.equals(scheme) || "android.resource".equals(scheme)) && context != null) {
			in = context.getContentResolver().openInputStream(uri);
		} else if (scheme == null || "file".equals(scheme)) {
			in = new FileInputStream(uri.getPath());
		} else {
			throw new IOException("unsupported uri: " + uri);
		}
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static final class Info implements ImageInfo {
		private final int width;
		private final int height;

		Info(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}
	}
}
