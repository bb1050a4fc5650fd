/*
 * Builds a row of title views and an indicator from a CommonNavigatorAdapter and keeps them in
 * step with page events. init throws away and rebuilds every view. It runs when an adapter is set,
 * when that adapter reports a change, and when the navigator is attached to a MagicIndicator.
 * After each layout the title bounds are collected into PositionData, which the indicator uses to
 * place itself. Titles receive selection changes plus continuous enter and leave fractions.
 */
package com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.lib.magicindicator.abs.IPagerNavigator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titles (scrolling sideways unless in adjust mode, where they share the width) with an
 * indicator under the current one; both follow the page events it is given.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

	private CommonNavigatorAdapter mAdapter;
	/**
	 * Read only in init, so a change shows after the next rebuild.
	 */
	private boolean mAdjustMode;
	private HorizontalScrollView mScrollView;
	private LinearLayout mTitleContainer;
	private FrameLayout mIndicatorContainer;
	private IPagerIndicator mIndicator;
	private final List<PositionData> mPositionDataList = new ArrayList<PositionData>();
	/**
	 * Kept across rebuilds and layouts so they restore the selected page; clamped when the count
	 * shrinks.
	 */
	private int mCurrentIndex;
	/**
	 * Last position plus fraction, compared with the next one to tell the scroll direction.
	 */
	private float mLastScroll;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			init();
		}
	};

	public CommonNavigator(Context context) {
		super(context);
	}

	public void setAdjustMode(boolean adjustMode) {
		mAdjustMode = adjustMode;
	}

	public boolean isAdjustMode() {
		return mAdjustMode;
	}

	public CommonNavigatorAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(CommonNavigatorAdapter adapter) {
		// Setting the same adapter again neither re-registers nor rebuilds; its
		// notifyDataSetChanged does the rebuild.
		if (mAdapter == adapter) {
			return;
		}
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		init();
	}

	public LinearLayout getTitleContainer() {
		return mTitleContainer;
	}

	public IPagerIndicator getPagerIndicator() {
		return mIndicator;
	}

	public IPagerTitleView getPagerTitleView(int index) {
		if (mTitleContainer == null || index < 0 || index >= mTitleContainer.getChildCount()) {
			return null;
		}
		return (IPagerTitleView) mTitleContainer.getChildAt(index);
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	private void init() {
		removeAllViews();
		FrameLayout content = new FrameLayout(getContext());
		mTitleContainer = new LinearLayout(getContext());
		mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
		mIndicatorContainer = new FrameLayout(getContext());
		// The indicator container is added first, so it is drawn under the titles.
		content.addView(mIndicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// In adjust mode the titles share the full width by weight and nothing scrolls; otherwise
		// the content can be wider than the navigator and scrolls sideways.
		if (mAdjustMode) {
			mScrollView = null;
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			mScrollView = new HorizontalScrollView(getContext());
			mScrollView.setHorizontalScrollBarEnabled(false);
			mScrollView.setFillViewport(true);
			mScrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// Cleared so that a missing adapter, or one returning no indicator, leaves no old
		// indicator receiving events.
		mIndicator = null;
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (mCurrentIndex >= count) {
			// For example, index 5 with 3 titles becomes 2; with no titles it becomes 0.
			mCurrentIndex = Math.max(0, count - 1);
		}
		for (int i = 0; i < count; i++) {
			IPagerTitleView title = mAdapter.getTitleView(getContext(), i);
			// Title objects that are not Views are skipped, so child indices match adapter indices
			// only when every title is a view.
			if (title instanceof View) {
				LinearLayout.LayoutParams lp;
				if (mAdjustMode) {
					lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
				} else {
					lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				mTitleContainer.addView((View) title, lp);
			}
		}
		mIndicator = mAdapter.getIndicator(getContext());
		if (mIndicator instanceof View) {
			mIndicatorContainer.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// Title styles and fractions are set now; the indicator waits for onLayout, when title
		// positions exist.
		updateTitles(mCurrentIndex);
		scrollTitles(mCurrentIndex, 0f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null || mTitleContainer == null) {
			return;
		}
		// Runs on every layout, recomputing bounds and putting the indicator back on the current
		// page with no fraction.
		preparePositionData();
		if (mIndicator != null) {
			// The same list instance is passed each time and refilled in place, so the indicator
			// always reads the latest bounds.
			mIndicator.onPositionDataProvide(mPositionDataList);
			mIndicator.onPageScrolled(mCurrentIndex, 0f, 0);
		}
		scrollToTitle(mCurrentIndex);
	}

	private void preparePositionData() {
		mPositionDataList.clear();
		for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
			View v = mTitleContainer.getChildAt(i);
			PositionData data = new PositionData();
			data.mLeft = v.getLeft();
			data.mTop = v.getTop();
			data.mRight = v.getRight();
			data.mBottom = v.getBottom();
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				// For text titles, the content bounds are the text width centred in the view: left
				// 100, width 200 and text width 80 give 160–240. Other views use their full
				// bounds.
				int textWidth = (int) tv.getPaint().measureText(tv.getText().toString());
				int center = data.mLeft + v.getWidth() / 2;
				data.mContentLeft = center - textWidth / 2;
				data.mContentRight = data.mContentLeft + textWidth;
			} else {
				data.mContentLeft = data.mLeft;
				data.mContentRight = data.mRight;
			}
			data.mContentTop = data.mTop;
			data.mContentBottom = data.mBottom;
			mPositionDataList.add(data);
		}
	}

	private void updateTitles(int selected) {
		int count = mTitleContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
			if (i == selected) {
				title.onSelected(i, count);
			} else {
				title.onDeselected(i, count);
			}
		}
	}

	private void scrollTitles(int position, float offset) {
		if (mTitleContainer == null) {
			return;
		}
		int count = mTitleContainer.getChildCount();
		// Each title gets a fraction from its distance to current. At 1.3, title 1 leaves at 0.3,
		// title 2 enters at 0.3, title 0 has fully left at 1, and title 3 enters at 0.
		float current = position + offset;
		boolean leftToRight = current >= mLastScroll;
		mLastScroll = current;
		for (int i = 0; i < count; i++) {
			IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
			float enter = Math.max(0f, Math.min(1f, 1f - Math.abs(i - current)));
			if (i <= current) {
				title.onLeave(i, count, 1f - enter, leftToRight);
			} else {
				title.onEnter(i, count, enter, leftToRight);
			}
		}
	}

	private void scrollToTitle(int index) {
		if (mScrollView == null || index < 0 || index >= mPositionDataList.size()) {
			return;
		}
		PositionData data = mPositionDataList.get(index);
		// Aims to put the title's horizontalCenter() in the middle: 600 − 400 / 2 = 400, and
		// targets below 0 become 0. Adjust mode has no scroll view and returns early above.
		int target = data.horizontalCenter() - getWidth() / 2;
		mScrollView.smoothScrollTo(Math.max(0, target), 0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scrollTitles(position, positionOffset);
		if (mIndicator != null) {
			mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Stored so later rebuilds and layouts restore this page.
		mCurrentIndex = position;
		if (mTitleContainer != null) {
			updateTitles(position);
		}
		if (mIndicator != null) {
			mIndicator.onPageSelected(position);
		}
		scrollToTitle(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mIndicator != null) {
			mIndicator.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onAttachToMagicIndicator() {
		init();
	}

	@Override
	public void onDetachFromMagicIndicator() {
	}
}
