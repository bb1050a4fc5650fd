/*
 * Shows adapter items in a sideways-scrolling row. reset() builds a view for every item at once,
 * with no recycling. onMeasure sizes those views, and onLayout places them left to right, shifted
 * by mScrollX, and computes mMaxScrollX. Drags move the children directly through scrollByPx, and
 * flings drive the Scroller, which computeScroll turns into the same scrollByPx steps.
 * dispatchTouchEvent feeds every event to the GestureDetector and passes events to children only
 * until a drag starts. mScrolling links the gesture callbacks to that dispatch logic. mMaxScrollX
 * is known only after a layout, so scrolling before then is clamped to 0.
 */
package com.ixvavel.sixninexiu.lib.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls sideways (drag and fling). Taps on an item go to the
 * OnItemClickListener, taps elsewhere to the OnClickListener. When given the ViewPager around it,
 * it keeps the pager from taking its horizontal drags while it can scroll.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * How far the content is moved left, in pixels; kept within 0..mMaxScrollX.
	 */
	private int mScrollX;
	private int mMaxScrollX;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private OnClickListener mOnClickListener;
	private ViewPager mOutViewPager;
	private boolean mCanScroll = true;
	/**
	 * Set by the first drag of a gesture and cleared on the next down. While it is true, children
	 * get no touch events.
	 */
	private boolean mScrolling;
	/**
	 * Reused for every hit test in handleTap.
	 */
	private final Rect mRect = new Rect();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any data change rebuilds all children. The scroll position is kept, and onLayout
			// clamps it to the new range.
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling.
				mScroller.forceFinished(true);
				mScrolling = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mCanScroll) {
					return false;
				}
				mScrolling = true;
				// distanceX is positive when the finger moves left, which raises mScrollX and
				// brings items on the right into view.
				scrollByPx((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!mCanScroll) {
					return false;
				}
				// The velocity is negated because a leftward fling (negative velocityX) must raise
				// the scroll. The fling is bounded to 0..mMaxScrollX.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return handleTap(e);
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// A child index equals the adapter position, since every item is a child. The new
			// scroll places the child's left edge at the left padding: left 110, scroll 50,
			// padding 10 gives 150, capped at mMaxScrollX.
			mScrollX = Math.min(mMaxScrollX, getChildAt(position).getLeft() + mScrollX - getPaddingLeft());
			requestLayout();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	/** The ViewPager around this list; it must not take drags this list can scroll. */
	public void setOutViewPager(ViewPager viewPager) {
		mOutViewPager = viewPager;
	}

	/** When false the list does not scroll; drags are left to its parents. */
	public void setCanScroll(boolean canScroll) {
		mCanScroll = canScroll;
	}

	private void reset() {
		// The in-layout calls skip a layout request per child; one requestLayout follows at the
		// end.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// A null convertView means a new view per item every time, so all item views exist
				// together.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Items without layout params take the full height.
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// Index -1 appends. The true flag keeps this call from requesting a layout.
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int maxChildHeight = 0;
		// Children may use up to the height inside the padding, or any height when the parent sets
		// no bound.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A positive width is used exactly. MATCH_PARENT and WRAP_CONTENT both become
			// UNSPECIFIED, so the child takes its natural width.
			int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec;
			child.measure(widthSpec, heightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// An exact height is taken as given. Otherwise the height is the tallest child plus
		// padding, limited by the spec. The width is always the spec size.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: resolveSize(maxChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		int visible = right - left - getPaddingLeft() - getPaddingRight();
		// Content 900 px wide in a 300 px visible area gives a maximum of 600. Content narrower
		// than the view gives 0, which disables scrolling.
		mMaxScrollX = Math.max(0, total - visible);
		// Clamps the scroll, since a data or size change can shrink the range.
		mScrollX = Math.max(0, Math.min(mScrollX, mMaxScrollX));
		int x = getPaddingLeft() - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			// Children sit side by side, top-aligned at the top padding.
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w;
		}
	}

	private void scrollByPx(int dx) {
		// The step is clamped at the ends, e.g. scroll 590, max 600, dx 30 gives target 600 and
		// delta 10.
		int target = Math.max(0, Math.min(mMaxScrollX, mScrollX + dx));
		int delta = target - mScrollX;
		if (delta == 0) {
			return;
		}
		mScrollX = target;
		for (int i = 0; i < getChildCount(); i++) {
			// Moves the children without a relayout. A later layout gives the same positions from
			// mScrollX.
			getChildAt(i).offsetLeftAndRight(-delta);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// The Scroller reports an absolute position, which is turned into a step so flings
			// share the drag path and its clamping.
			scrollByPx(mScroller.getCurrX() - mScrollX);
			postInvalidateOnAnimation();
		}
	}

	private boolean handleTap(MotionEvent e) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.getHitRect(mRect);
			// Hit rects are in this view's coordinates, like the event, and already include the
			// scroll because the children were moved.
			if (mRect.contains((int) e.getX(), (int) e.getY())) {
				if (getOnItemClickListener() != null) {
					playSoundEffect(android.view.SoundEffectConstants.CLICK);
					performItemClick(child, i, mAdapter == null ? i : mAdapter.getItemId(i));
					return true;
				}
				// A tap on an item with no item listener falls through to the plain click
				// listener.
				break;
			}
		}
		if (mOnClickListener != null) {
			mOnClickListener.onClick(this);
			return true;
		}
		return false;
	}

	private void disallowOuter(boolean disallow) {
		if (mOutViewPager != null) {
			mOutViewPager.requestDisallowInterceptTouchEvent(disallow);
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallow);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Only while the list can scroll are the pager and parent stopped from taking the
				// gesture; up or cancel lets them intercept again.
				if (mCanScroll && mMaxScrollX > 0) {
					disallowOuter(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mCanScroll && mMaxScrollX > 0) {
					disallowOuter(false);
				}
				break;
			default:
				break;
		}
		// item views get the touch (for their own buttons) until a drag starts; the list still sees taps and drags
		boolean wasScrolling = mScrolling;
		// The detector sees every event, even those a child consumes.
		boolean handled = mGesture.onTouchEvent(ev);
		if (!mScrolling) {
			handled |= super.dispatchTouchEvent(ev);
		} else if (!wasScrolling) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		return handled;
	}
}
