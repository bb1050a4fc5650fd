/*
 * Animates its own scale down on touch down and back on up or cancel, then lets LinearLayout's
 * normal touch handling decide whether a click happened. That click arrives in performClick, which
 * runs any plain click listener first and the layout listener after it.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A grid cell that shrinks a little while pressed and, when tapped, reports itself to its
 * OnLayoutClickListener (the listener reads the action from the cell's tag).
 */
public class ScaleLinearLayout extends LinearLayout {

	public interface OnLayoutClickListener {
		void onLayoutClick(View view);
	}

	private static final float PRESSED_SCALE = 0.9f;

	private OnLayoutClickListener onLayoutClickListener;

	public ScaleLinearLayout(Context context) {
		super(context);
		init();
	}

	public ScaleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Being clickable makes the base onTouchEvent consume the gesture and call performClick on
		// a tap; otherwise the later events of the touch would not arrive.
		setClickable(true);
	}

	public void setOnLayoutClickListener(OnLayoutClickListener listener) {
		this.onLayoutClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100).start();
			break;
		case MotionEvent.ACTION_UP:
		// Cancel also restores the scale, so a touch taken over by a scrolling parent does not
		// leave the cell shrunk.
		case MotionEvent.ACTION_CANCEL:
			animate().scaleX(1f).scaleY(1f).setDuration(100).start();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (onLayoutClickListener != null) {
			onLayoutClickListener.onLayoutClick(this);
			// Returning true reports the click as handled even when no plain click listener is
			// set.
			return true;
		}
		return handled;
	}
}
