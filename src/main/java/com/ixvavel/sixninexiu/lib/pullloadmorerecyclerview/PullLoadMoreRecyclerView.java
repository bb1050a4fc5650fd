/*
 * Puts a RecyclerView inside a SwipeRefreshLayout, with a footer text that shows while a page
 * loads. Two flags, mIsRefresh and mIsLoadMore, keep a refresh and a page load from running
 * together or twice. Each flag is set when the listener is asked and is cleared by
 * setPullLoadMoreCompleted (setIsLoadMore(false) clears the load flag alone). The scroll listener
 * asks for the next page whenever the last adapter item is visible, subject to mHasMore and
 * mPushRefreshEnable.
 */
package com.ixvavel.sixninexiu.lib.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A RecyclerView with pull-down refresh (SwipeRefreshLayout) and load-more at its end. The
 * listener is told to refresh when pulled (or on {@link #refresh()}) and to load the next page
 * when the last item comes into view; {@link #setPullLoadMoreCompleted()} ends either.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

	public interface PullLoadMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	private final SwipeRefreshLayout mSwipeRefreshLayout;
	private final RecyclerView mRecyclerView;
	private final TextView mFooterView;
	private PullLoadMoreListener mListener;
	/**
	 * True from a refresh request until completion; it blocks a second refresh and any page load.
	 */
	private boolean mIsRefresh;
	private boolean mIsLoadMore;
	/**
	 * The caller clears this when there are no more pages; while it is false, reaching the end
	 * never calls onLoadMore.
	 */
	private boolean mHasMore = true;
	private boolean mPushRefreshEnable = true;

	public PullLoadMoreRecyclerView(Context context) {
		this(context, null);
	}

	public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSwipeRefreshLayout = new SwipeRefreshLayout(context);
		mRecyclerView = new RecyclerView(context);
		mRecyclerView.setVerticalScrollBarEnabled(true);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		mSwipeRefreshLayout.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 lets the list take whatever space the footer below it leaves.
		addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mFooterView = new TextView(context);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mFooterView.setPadding(pad, pad, pad, pad);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText("正在加载...");
		mFooterView.setVisibility(GONE);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe while a refresh is running is ignored; SwipeRefreshLayout shows its own
				// indicator on a swipe, unlike in refresh().
				if (mIsRefresh) {
					return;
				}
				mIsRefresh = true;
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The check runs on downward scrolls and whenever the list is away from the top,
				// which includes the dy == 0 calls after a layout pass.
				if (dy > 0 || recyclerView.canScrollVertically(-1)) {
					checkLoadMore();
				}
			}
		});
	}

	/**
	 * GridLayoutManager extends LinearLayoutManager, so the first branch covers it; for a
	 * staggered grid the largest last position over all spans counts. Any other manager yields -1,
	 * so no page is ever loaded.
	 */
	private int lastVisiblePosition() {
		RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
		int last = -1;
		if (manager instanceof LinearLayoutManager) {
			last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		} else if (manager instanceof StaggeredGridLayoutManager) {
			int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
			for (int p : positions) {
				last = Math.max(last, p);
			}
		}
		return last;
	}

	private void checkLoadMore() {
		RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
		if (adapter == null || adapter.getItemCount() == 0) {
			return;
		}
		// With 20 items the load starts once position 19 is visible.
		if (lastVisiblePosition() >= adapter.getItemCount() - 1) {
			loadMore();
		}
	}

	/** Asks the listener for the next page, unless a refresh or a page load is running. */
	public void loadMore() {
		if (!mPushRefreshEnable || !mHasMore || mIsRefresh || mIsLoadMore || mListener == null) {
			return;
		}
		mIsLoadMore = true;
		// The footer stays visible until setPullLoadMoreCompleted or setIsLoadMore(false) hides
		// it.
		mFooterView.setVisibility(VISIBLE);
		mListener.onLoadMore();
	}

	public RecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	public RecyclerView.LayoutManager getLayoutManager() {
		return mRecyclerView.getLayoutManager();
	}

	public void setLinearLayout() {
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	public void setGridLayout(int spanCount) {
		mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
	}

	public void setStaggeredGridLayout(int spanCount) {
		mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
	}

	public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
		mRecyclerView.addItemDecoration(decoration);
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		mRecyclerView.setAdapter(adapter);
	}

	public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
		mListener = listener;
	}

	public void scrollToTop() {
		mRecyclerView.scrollToPosition(0);
	}

	/** Shows the refresh indicator and asks the listener to refresh. */
	public void refresh() {
		if (mIsRefresh) {
			return;
		}
		mIsRefresh = true;
		// A refresh started in code has to show the indicator itself, since no swipe did.
		mSwipeRefreshLayout.setRefreshing(true);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	/** Ends the running refresh or page load. */
	public void setPullLoadMoreCompleted() {
		mIsRefresh = false;
		mIsLoadMore = false;
		mSwipeRefreshLayout.setRefreshing(false);
		mFooterView.setVisibility(GONE);
	}

	/** Shows or hides the refresh indicator only. */
	public void setRefreshing(final boolean refreshing) {
		mSwipeRefreshLayout.setRefreshing(refreshing);
	}

	public boolean isRefresh() {
		return mIsRefresh;
	}

	public boolean isLoadMore() {
		return mIsLoadMore;
	}

	/**
	 * Clearing this flag hides the footer but leaves mIsRefresh and the refresh indicator as they
	 * are.
	 */
	public void setIsLoadMore(boolean isLoadMore) {
		mIsLoadMore = isLoadMore;
		if (!isLoadMore) {
			mFooterView.setVisibility(GONE);
		}
	}

	public boolean isHasMore() {
		return mHasMore;
	}

	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}

	/**
	 * This only turns the pull gesture on or off; loading pages at the end is governed by
	 * mPushRefreshEnable, set through setPushRefreshEnable.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mSwipeRefreshLayout.setEnabled(enable);
	}

	public boolean isPushRefreshEnable() {
		return mPushRefreshEnable;
	}

	/** Whether reaching the end loads the next page. */
	public void setPushRefreshEnable(boolean enable) {
		mPushRefreshEnable = enable;
	}

	public void setFooterViewText(CharSequence text) {
		mFooterView.setText(text);
	}
}
