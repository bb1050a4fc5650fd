/*
 * Draws one dot per adapter page from mStartIndex on, all in the page colour, then a filled dot at
 * mCurrentPage - mStartIndex + mPageOffset, so during a swipe the filled dot slides between
 * positions. As the pager's OnPageChangeListener, it updates these two fields from onPageScrolled
 * and onPageSelected and forwards every callback to the optional listener. A tap within the touch
 * slop maps its x to the nearest dot, using the same spacing as the drawing, and calls
 * setCurrentItem, which throws if no pager is bound.
 */
package com.ixvavel.sixninexiu.lib.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A row of dots, one per page of a ViewPager from the start index on; the dot of the current page
 * is filled. It follows the pager, and tapping a dot switches the pager to that page.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius and the gap between dots, in pixels; the defaults are 3dp and 8dp.
	 */
	private float mRadius;
	private float mGap;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Fraction, from 0 to 1, of the way toward the next page during a swipe.
	 */
	private float mPageOffset;
	private int mStartIndex;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mGap = 8 * density;
		mPaintPageFill.setStyle(Paint.Style.FILL);
		// Semi-transparent white for dots of pages not shown.
		mPaintPageFill.setColor(0x88FFFFFF);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Colour of the dots of the pages not shown. */
	public void setPageColor(int pageColor) {
		mPaintPageFill.setColor(pageColor);
		invalidate();
	}

	public int getPageColor() {
		return mPaintPageFill.getColor();
	}

	/** Colour of the dot of the page shown. */
	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
	}

	/** Pages before this index have no dot (the first dot stands for this page). */
	public void setIndicatorStartIndex(int startIndex) {
		// Negative values are clamped to 0.
		mStartIndex = Math.max(0, startIndex);
		requestLayout();
		invalidate();
	}

	public int getIndicatorStartIndex() {
		return mStartIndex;
	}

	public void setViewPager(ViewPager viewPager) {
		// Binding the same pager again does nothing, so the listener is not added twice.
		if (mViewPager == viewPager) {
			return;
		}
		if (mViewPager != null) {
			// Unregisters from the old pager so it no longer drives this view.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(this);
			mCurrentPage = viewPager.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager viewPager, int initialPosition) {
		setViewPager(viewPager);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// Set here as well as by the pager callback, so the dot moves even if no callback follows.
		mCurrentPage = item;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentPage;
	}

	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int dotCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		// Example: 5 pages with start 2 give 3 dots; a start past the page count gives 0.
		return adapter == null ? 0 : Math.max(0, adapter.getCount() - mStartIndex);
	}

	private float firstDotX(int count) {
		// Example: 3 dots, radius 3 and gap 8 give a total of 34; in a content width of 100 with
		// no padding, the first centre is at 33 + 3 = 36.
		float total = count * 2 * mRadius + (count - 1) * mGap;
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		return getPaddingLeft() + (contentWidth - total) / 2 + mRadius;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = dotCount();
		// max keeps zero dots from adding a negative gap; the +1 makes up for the int truncation.
		int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mGap + 1);
		int wantedH = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedH, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = dotCount();
		if (count == 0) {
			return;
		}
		float x0 = firstDotX(count);
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x0 + i * (2 * mRadius + mGap), cy, mRadius, mPaintPageFill);
		}
		// Example: start 1, page 2 and offset 0.5 give 1.5, so the filled dot is drawn halfway
		// between dots 1 and 2. A page before the start index gives a value outside the range, and
		// no filled dot is drawn.
		float current = mCurrentPage - mStartIndex + mPageOffset;
		if (current >= 0 && current <= count - 1) {
			canvas.drawCircle(x0 + current * (2 * mRadius + mGap), cy, mRadius, mPaintFill);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mViewPager == null || dotCount() == 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// DOWN is consumed so that the UP reaches this view.
				return true;
			case MotionEvent.ACTION_UP:
				if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
					int count = dotCount();
					float step = 2 * mRadius + mGap;
					// With the example above (step 14, first centre 36), a tap at x 50 gives
					// round(1.0) = 1, which is dot 1; clamping maps taps beside the row to the end
					// dots.
					int dot = Math.round((ev.getX() - firstDotX(count)) / step);
					dot = Math.max(0, Math.min(count - 1, dot));
					setCurrentItem(mStartIndex + dot);
					performClick();
				}
				return true;
			default:
				// Moves and cancels are consumed without action.
				return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page on the left of the swipe, and the offset is the fraction toward the
		// next page.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
