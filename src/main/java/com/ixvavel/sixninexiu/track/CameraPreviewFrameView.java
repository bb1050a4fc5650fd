package com.ixvavel.sixninexiu.track;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The camera preview surface of the anchor's live screen. A single tap is handed to the listener
 * (which focuses the camera at that point).
 */
public class CameraPreviewFrameView extends GLSurfaceView {

	/** Gets the single taps on the preview. */
	public interface TouchListener {
		boolean onTouch(MotionEvent event);
	}

	private TouchListener listener;
	private GestureDetector gestureDetector;

	public CameraPreviewFrameView(Context context) {
		super(context);
		init(context);
	}

	public CameraPreviewFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return listener != null && listener.onTouch(e);
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
		});
	}

	public void setListener(TouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
