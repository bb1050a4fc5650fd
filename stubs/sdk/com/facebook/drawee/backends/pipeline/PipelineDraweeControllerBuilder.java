// Stand-in for Fresco (com.facebook.drawee / imagepipeline); the served Fresco 2.x needs its native image pipeline
// (SoLoader, imagepipeline-native), which does not load under Robolectric. A controller fetches its URI (http(s),
// file, res, content) on a background thread, decodes it with BitmapFactory, shows it and tells its listener
// (onFinalImageSet with the image size, or onFailure). Only still images: GIF/WebP show their first frame.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;

public class PipelineDraweeControllerBuilder {
	private Uri uri;
	private ControllerListener listener;
	private boolean autoPlay;

	public PipelineDraweeControllerBuilder setUri(Uri uri) {
		this.uri = uri;
		return this;
	}

	public PipelineDraweeControllerBuilder setUri(String uri) {
		this.uri = uri == null ? null : Uri.parse(uri);
		return this;
	}

	public PipelineDraweeControllerBuilder setControllerListener(ControllerListener listener) {
		this.listener = listener;
		return this;
	}

	public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
		this.autoPlay = autoPlay;
		return this;
	}

	public PipelineDraweeControllerBuilder setOldController(DraweeController old) {
		return this;
	}

	public PipelineDraweeController build() {
		return new PipelineDraweeController(uri, listener, autoPlay);
	}
}
