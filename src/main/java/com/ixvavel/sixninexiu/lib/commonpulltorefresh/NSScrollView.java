/*
 * ScrollView that passes each change of its scroll position to one optional listener, after the
 * platform's own handling. Setting a new listener replaces the old one, and setting null stops the
 * reports.
 */
package com.ixvavel.sixninexiu.lib.commonpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its scroll position.
 */
public class NSScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener mOnScrollListener;

	public NSScrollView(Context context) {
		super(context);
	}

	public NSScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NSScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollChangedListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the view has already moved when the listener is told.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
