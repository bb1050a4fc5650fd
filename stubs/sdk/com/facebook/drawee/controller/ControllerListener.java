// Stand-in for Fresco (com.facebook.drawee / imagepipeline); the served Fresco 2.x needs its native image pipeline
// (SoLoader, imagepipeline-native), which does not load under Robolectric. A controller fetches its URI (http(s),
// file, res, content) on a background thread, decodes it with BitmapFactory, shows it and tells its listener
// (onFinalImageSet with the image size, or onFailure). Only still images: GIF/WebP show their first frame.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
	void onSubmit(String id, Object callerContext);

	void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

	void onIntermediateImageSet(String id, INFO imageInfo);

	void onIntermediateImageFailed(String id, Throwable throwable);

	void onFailure(String id, Throwable throwable);

	void onRelease(String id);
}
