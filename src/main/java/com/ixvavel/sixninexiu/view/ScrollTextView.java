package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A one-line text that flies across from the right edge of a given width to past the left edge,
 * at a constant speed (used for the flying screen texts).
 */
public class ScrollTextView extends TextView {

	/** Pixels per second. */
	private static final int SPEED = 100;

	private Scroller scroller;
	private int scrollWidth;

	public ScrollTextView(Context context) {
		super(context);
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Makes the view a single unwrapped line moved by a linear scroller. */
	public void initScroll() {
		setSingleLine(true);
		setHorizontallyScrolling(true);
		scroller = new Scroller(getContext(), new LinearInterpolator());
		setScroller(scroller);
	}

	/** The width the text enters from, normally the container's width. */
	public void setScrollWidth(int width) {
		this.scrollWidth = width;
	}

	/** Starts the text at the right edge and moves it until its end has left on the left. */
	public void startScroll() {
		if (scroller == null) {
			initScroll();
		}
		int width = scrollWidth > 0 ? scrollWidth : getResources().getDisplayMetrics().widthPixels;
		int textWidth = (int) getPaint().measureText(getText().toString());
		int distance = width + textWidth;
		int duration = distance * 1000 / SPEED;
		scroller.startScroll(-width, 0, distance, 0, duration);
		invalidate();
	}

	public boolean isScrolling() {
		return scroller != null && !scroller.isFinished();
	}
}
