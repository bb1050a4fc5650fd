/*
 * Keeps an image header above a list by shrinking its top margin as the first rows scroll away,
 * and pauses or resumes the image loader with the scroll state. onScroll records the height and
 * top of the first visible child for positions 0 to 2 in childMetrics. computeScrolledHeight sums
 * those records into a scrolled distance, which is taken off a 130 dp starting margin. The header
 * moves only after setHeaderView is called; until then only the first visible position is kept.
 */
package com.ixvavel.sixninexiu.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import android.widget.AbsListView.OnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StickyHeaderListener implements OnScrollListener {

	private final boolean resumeOnTouch;
	private final boolean resumeOnFling;
	private ImageLoader loader;
	FrameLayout.LayoutParams headerParams;
	private ImageView headerView = null;
	/**
	 * Maps each adapter position to its last seen ChildMetrics, and only positions 0 to 2 are ever
	 * stored.
	 */
	private SparseArray childMetrics = new SparseArray(0);
	private int firstVisibleItem = 0;

	public StickyHeaderListener(ImageLoader loader,
                                boolean resumeOnTouch, boolean resumeOnFling) {
		this.loader = loader;
		this.resumeOnTouch = resumeOnTouch;
		this.resumeOnFling = resumeOnFling;
	}

	public void setHeaderView(ImageView header) {
		this.headerView = header;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Idle resumes loading, while touch scroll and fling pause it only when their flag
				// is true.
				loader.resume();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (resumeOnTouch) {
					loader.pause();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				if (resumeOnFling) {
					loader.pause();
				}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;

		if (headerView == null) {
			return;
		}
		View firstView = view.getChildAt(0);
		if (firstView != null) {
			// 第一个可见项的位置不大于2
			if (this.firstVisibleItem <= 2) {
				// 记录可见ListView第一项的信息
				ChildMetrics metrics = (ChildMetrics) childMetrics
						.get(firstVisibleItem);
				if (null == metrics) {
					metrics = new ChildMetrics();
				}
				metrics.height = firstView.getHeight();
				metrics.top = firstView.getTop();
				childMetrics.append(firstVisibleItem, metrics);

				// 计算偏移值
				int offset = computeScrolledHeight();
				headerParams = (FrameLayout.LayoutParams) headerView
						.getLayoutParams();
				int oldOffset = CommonUtils.dip2px(
						ZalvoTiaApplication.applicationContext, 130.0F);
				// Example: at 3x density 130 dp is 390 px, so 230 px scrolled leaves a margin of
				// 160. Anything past 390 px clamps to 0.
				int newOffset = oldOffset - offset;
				headerParams.topMargin = newOffset <= 0 ? 0 : newOffset;
				headerView.setLayoutParams(headerParams);
			} else {
				// 其实应该判断headerParams.topMargin是否需要动，每次都跑
				headerParams = (FrameLayout.LayoutParams) headerView
						.getLayoutParams();
				// Past position 2 the header sits fully at the top.
				headerParams.topMargin = 0;
				headerView.setLayoutParams(headerParams);
			}
		}
	}

	class ChildMetrics {
		int height;
		int top;

		public ChildMetrics() {
			this.height = 0;
			this.top = 0;
		}
	}

	// 计算出多少偏移值，当前页偏移，累计之前页的偏移值高度
	private int computeScrolledHeight() {
		int totalHeight = 0;
		ChildMetrics metrics = null;

		// 增加之前页的偏移量
		for (int i = 0; i < firstVisibleItem; i++) {
			metrics = (ChildMetrics) childMetrics.get(i);
			if (null != metrics) {
				totalHeight += metrics.height;
			}
		}

		// 计算当前页的偏移量
		metrics = (ChildMetrics) childMetrics.get(firstVisibleItem);
		if (null == metrics) {
			metrics = new ChildMetrics();
		}
		// top turns negative as the row slides up, so subtracting it adds the hidden part. For
		// example, row 0 recorded 200 high and row 1 at top -30 gives 230.
		totalHeight -= metrics.top;

		return totalHeight;
	}
}
