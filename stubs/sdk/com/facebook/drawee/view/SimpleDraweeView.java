// Stand-in for Fresco (com.facebook.drawee / imagepipeline); the served Fresco 2.x needs its native image pipeline
// (SoLoader, imagepipeline-native), which does not load under Robolectric. A controller fetches its URI (http(s),
// file, res, content) on a background thread, decodes it with BitmapFactory, shows it and tells its listener
// (onFinalImageSet with the image size, or onFailure). Only still images: GIF/WebP show their first frame.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;

/** An ImageView that shows what its controller loads; loading starts when both are attached. */
public class SimpleDraweeView extends ImageView {
	private DraweeController controller;
	private boolean attached;

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setController(DraweeController newController) {
		if (controller != null && controller != newController) {
			controller.onDetach();
		}
		controller = newController;
		if (controller instanceof PipelineDraweeController) {
			((PipelineDraweeController) controller).setView(this);
		}
		if (controller != null && (attached || getWindowToken() != null)) {
			controller.onAttach();
		}
	}

	public DraweeController getController() {
		return controller;
	}

	public void setImageURI(Uri uri) {
		setController(Fresco.newDraweeControllerBuilder().setUri(uri).build());
	}

	public void setImageURI(String uri) {
		setImageURI(uri == null ? null : Uri.parse(uri));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		if (controller != null) {
			controller.onAttach();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		if (controller != null) {
			controller.onDetach();
		}
		super.onDetachedFromWindow();
	}
}
