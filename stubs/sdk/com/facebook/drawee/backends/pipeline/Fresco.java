// Stand-in for Fresco (com.facebook.drawee / imagepipeline); the served Fresco 2.x needs its native image pipeline
// (SoLoader, imagepipeline-native), which does not load under Robolectric. A controller fetches its URI (http(s),
// file, res, content) on a background thread, decodes it with BitmapFactory, shows it and tells its listener
// (onFinalImageSet with the image size, or onFailure). Only still images: GIF/WebP show their first frame.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public final class Fresco {
	private static Context context;

	private Fresco() {
	}

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static boolean hasBeenInitialized() {
		return context != null;
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
