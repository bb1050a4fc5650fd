package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down. Touches are handed to ViewPager with x and y swapped, and
 * every page is moved back under the pager and shifted vertically by its page offset. A page
 * transformer set by the caller runs after that shift, with the same positions ViewPager gives it.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
		init();
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setPageTransformer(true, new VerticalTransformer(null));
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		super.setPageTransformer(reverseDrawingOrder, new VerticalTransformer(transformer));
	}

	/** Turns a vertical gesture into the horizontal one ViewPager understands. */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		if (width <= 0 || height <= 0) {
			return ev;
		}
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;
		ev.setLocation(newX, newY);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// The children get the event with their own coordinates back.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

	private static class VerticalTransformer implements PageTransformer {
		private final PageTransformer inner;

		VerticalTransformer(PageTransformer inner) {
			this.inner = inner;
		}

		@Override
		public void transformPage(View view, float position) {
			if (position < -1 || position > 1) {
				// Off screen.
				view.setAlpha(0);
			} else {
				view.setAlpha(1);
				// Cancels the horizontal slide and moves the page vertically instead.
				view.setTranslationX(view.getWidth() * -position);
				view.setTranslationY(position * view.getHeight());
			}
			if (inner != null) {
				inner.transformPage(view, position);
			}
		}
	}
}
