package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;

/**
 * A ViewPager whose pages change only through setCurrentItem while "no scroll" is on: swipes are
 * neither intercepted nor handled, so they reach the page content instead. No scroll is on by
 * default (the pager's name); {@link #setNoScroll(boolean)} with false makes it swipe like a plain
 * ViewPager.
 */
public class NoScrollViewPager extends ViewPager {

	private boolean noScroll = true;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	public boolean isNoScroll() {
		return noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (noScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	/** Without swiping, a jump to another page is shown at once instead of sliding over the pages between. */
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, !noScroll);
	}
}
