/*
 * Shows a tab row for a ViewPager. setViewPager hooks an internal page listener into the pager and
 * builds one TextView per page title inside a horizontal LinearLayout, and the strip scrolls
 * itself so the current tab stays in view. The listener records the current page and scroll
 * fraction. onDraw reads these to draw an indicator line between two tabs, plus a thin full-width
 * underline. Each pager event is handled here first and then passed to the listener given to
 * setOnPageChangeListener. setViewPager must be called before notifyDataSetChanged, which reads
 * the pager's adapter.
 */
package com.ixvavel.sixninexiu.lib.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs, one per page title of a ViewPager, with a line under the current tab. It
 * follows the pager (the line slides along while paging) and a tap on a tab switches the pager.
 * Colours given to {@link #setTabTextColors(int, int)} and {@link #setUnderlineColor(int)} are
 * colour resource ids.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegateListener;
	private int mTabCount;
	/**
	 * Page at the left of the indicator while paging; together with mCurrentPositionOffset it
	 * places the line, e.g. 2 and 0.4 mean 40% of the way from tab 2 to tab 3.
	 */
	private int mCurrentPosition;
	/**
	 * Page last reported as selected; only this one drives the text style, so styles change at
	 * selection while the line moves continuously.
	 */
	private int mSelectedPosition;
	private float mCurrentPositionOffset;
	private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mIndicatorColor = 0xFFFF4081;
	private int mUnderlineColor = 0x1A000000;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mIndicatorPadding;
	private int mTabPadding;
	private boolean mShouldExpand;
	private int mTextSize;
	private int mTextSelectSize;
	private int mSelectedTextColor = Color.BLACK;
	private int mTextColor = Color.GRAY;
	/**
	 * Last scroll x this strip asked for, not the view's actual scroll position; scrollToChild
	 * skips any request equal to it.
	 */
	private int mLastScrollX;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			if (mTabCount > 0 && position < mTabCount) {
				View tab = mTabsContainer.getChildAt(position);
				// The scroll follows the line: half-way to the next page moves by half this tab's
				// width, e.g. 0.5 × 200 px = 100 px.
				scrollToChild(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (mDelegateListener != null) {
				mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			updateTabStyles();
			if (mDelegateListener != null) {
				mDelegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once paging stops, snap to the pager's current item with no fraction so the line
			// rests fully on one tab.
			if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
				mCurrentPosition = mPager.getCurrentItem();
				mCurrentPositionOffset = 0;
				scrollToChild(mCurrentPosition, 0);
				invalidate();
			}
			if (mDelegateListener != null) {
				mDelegateListener.onPageScrollStateChanged(state);
			}
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport lets the container stretch to the strip's width, which weighted tabs need
		// when they would otherwise be narrower than the strip.
		setFillViewport(true);
		// Without this the view group skips onDraw, and neither line would be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorHeight = dp(2);
		mUnderlineHeight = dp(1);
		mTabPadding = dp(12);
		// Sizes are kept in pixels; the default is 14sp converted for this screen. The selected
		// size starts equal, so setTextSize keeps the two in step.
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		mTextSelectSize = mTextSize;
		mRectPaint.setStyle(Paint.Style.FILL);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Tries the value as a colour resource id; when no such resource exists, the value itself is
	 * returned and used as the colour.
	 */
	private int resolveColor(int colorOrRes) {
		try {
			return getResources().getColor(colorOrRes);
		} catch (Resources.NotFoundException e) {
			return colorOrRes;
		}
	}

	public void setViewPager(ViewPager pager) {
		if (mPager != null) {
			mPager.removeOnPageChangeListener(mPageListener);
		}
		mPager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(mPageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegateListener = listener;
	}

	/** Rebuilds the tabs from the pager's page titles. */
	public void notifyDataSetChanged() {
		// Builds every tab again from scratch; null titles become empty tabs, and both the
		// indicator and the selection restart at the pager's current item.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		mTabCount = adapter.getCount();
		for (int i = 0; i < mTabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		mCurrentPosition = mPager.getCurrentItem();
		mSelectedPosition = mCurrentPosition;
		mCurrentPositionOffset = 0;
		updateTabStyles();
		// Deferred with post because the new tabs have no layout yet, and their getLeft would
		// still be 0 here.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(mCurrentPosition, 0);
			}
		});
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		// Each tab captures its own index, so tabs must be rebuilt with notifyDataSetChanged when
		// pages are added or moved.
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPager != null) {
					mPager.setCurrentItem(position);
				}
			}
		});
		// The choice is made when the tab is built; updateTabStyles reapplies it so
		// setShouldExpand also changes existing tabs.
		LinearLayout.LayoutParams lp = mShouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mTabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabCount; i++) {
			View v = mTabsContainer.getChildAt(i);
			if (!(v instanceof TextView)) {
				continue;
			}
			TextView tab = (TextView) v;
			boolean selected = i == mSelectedPosition;
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mTextSelectSize : mTextSize);
			tab.setTextColor(selected ? mSelectedTextColor : mTextColor);
			tab.setSelected(selected);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
			if (mShouldExpand) {
				lp.width = 0;
				lp.weight = 1.0f;
			} else {
				lp.width = LayoutParams.WRAP_CONTENT;
				lp.weight = 0;
			}
			tab.setLayoutParams(lp);
		}
	}

	/**
	 * Scrolls so the tab at position, plus offset pixels, sits a third of the strip's width from
	 * its left edge. For example, left 600, offset 0 and width 900 give 300. The first tab at rest
	 * goes to 0 with no third taken off.
	 */
	private void scrollToChild(int position, int offset) {
		if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= getWidth() / 3;
		}
		if (newScrollX != mLastScrollX) {
			mLastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before tabs exist, or when the recorded page lies past the tabs, e.g.
		// after the adapter shrank.
		if (isInEditMode() || mTabCount == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
			return;
		}
		int height = getHeight();
		View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Both edges move toward the next tab. Offset 0.25, with the current tab at 100–300 and
		// the next at 300–420, gives 150–330. The last tab has no next tab.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
			lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
		}
		mRectPaint.setColor(mIndicatorColor);
		canvas.drawRect(lineLeft + mIndicatorPadding, height - mIndicatorHeight, lineRight - mIndicatorPadding, height, mRectPaint);
		mRectPaint.setColor(mUnderlineColor);
		// The underline spans the whole tab container, which can be wider than the visible strip.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/** Text colours of the selected tab and of the others, as colour resource ids. */
	public void setTabTextColors(int selectedColorRes, int colorRes) {
		mSelectedTextColor = resolveColor(selectedColorRes);
		mTextColor = resolveColor(colorRes);
		// The indicator takes the selected text colour; call setIndicatorColor afterwards to
		// choose another.
		mIndicatorColor = mSelectedTextColor;
		updateTabStyles();
	}

	/**
	 * Unlike the other colour setters, this value is used as given and is not looked up as a
	 * resource.
	 */
	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	/** Colour of the full-width line under the tabs (a colour resource id). */
	public void setUnderlineColor(int colorRes) {
		mUnderlineColor = resolveColor(colorRes);
		invalidate();
	}

	/** Insets the indicator line from both sides of its tab, in pixels. */
	public void setIndicatorPadding(int padding) {
		mIndicatorPadding = padding;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		updateTabStyles();
		requestLayout();
	}

	/** Text size of the tabs, in pixels. */
	public void setTextSize(int textSizePx) {
		// The selected size follows the normal size until the two differ. With both at 42,
		// setTextSize(48) sets both; after setTextSelectSize(56), a later setTextSize(40) leaves
		// 56.
		if (mTextSelectSize == mTextSize) {
			mTextSelectSize = textSizePx;
		}
		mTextSize = textSizePx;
		updateTabStyles();
	}

	/** Text size of the selected tab, in pixels. */
	public void setTextSelectSize(int textSizePx) {
		mTextSelectSize = textSizePx;
		updateTabStyles();
	}
}
