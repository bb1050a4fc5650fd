// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.recorder;

import android.content.Context;

import java.io.File;

/** The SDK's hold on the application context. */
public final class AppContext {
	private static Context context;

	private AppContext() {
	}

	public static synchronized void init(Context ctx) {
		if (context == null && ctx != null) {
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		}
	}

	public static Context get() {
		return context;
	}

	/** An absolute path stays; a relative one is put under the app's files folder. */
	public static String resolveOutputPath(Context ctx, String path) {
		if (path == null) {
			return null;
		}
		File f = new File(path);
		if (f.isAbsolute() || ctx == null) {
			return path;
		}
		return new File(ctx.getFilesDir(), path).getAbsolutePath();
	}
}
