package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView that asks for the next page when it is scrolled to its last row. While a page is
 * loading a footer with a spinner shows and no second request is made; the owner ends the load
 * with onLoadComplete/loadComplete/stopLoading. After setNoData(true) the footer says that there
 * is nothing more and no further page is asked for.
 */
public class NSListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Asked for the next page. Implementors name the method either way, so both have an empty
	 * default and both are called.
	 */
	public interface OnLoadMoreListener {
		default void onLoadMore() {
		}

		default void loadMore() {
		}
	}

	private OnLoadMoreListener loadMoreListener;
	private LinearLayout footer;
	private ProgressBar footerProgress;
	private TextView footerText;
	private boolean footerAdded;
	private boolean loading;
	private boolean noData;
	private int lastVisible;
	private int totalCount;

	public NSListView(Context context) {
		super(context);
		init(context);
	}

	public NSListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		footer.setPadding(pad, pad, pad, pad);
		footerProgress = new ProgressBar(context);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		footer.addView(footerProgress, new LinearLayout.LayoutParams(size, size));
		footerText = new TextView(context);
		footerText.setPadding(pad / 2, 0, 0, 0);
		footer.addView(footerText);
		footer.setVisibility(View.GONE);
		super.setOnScrollListener(this);
	}

	public void setInterface(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer must be in place before the adapter so ListView wraps it.
		if (!footerAdded) {
			addFooterView(footer, null, false);
			footerAdded = true;
		}
		super.setAdapter(adapter);
		loading = false;
		noData = false;
		showFooter();
	}

	/** Marks whether the last page has been reached. */
	public void setNoData(boolean noData) {
		this.noData = noData;
		loading = false;
		showFooter();
	}

	public boolean isLoading() {
		return loading;
	}

	/** Ends the running page load. */
	public void onLoadComplete() {
		loading = false;
		showFooter();
	}

	/** Same as {@link #onLoadComplete()}. */
	public void loadComplete() {
		onLoadComplete();
	}

	/** Same as {@link #onLoadComplete()}. */
	public void stopLoading() {
		onLoadComplete();
	}

	private void showFooter() {
		if (loading) {
			footer.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText("正在加载...");
		} else if (noData) {
			footer.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
		} else {
			footer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && totalCount > 0 && lastVisible >= totalCount - 1) {
			requestNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisible = firstVisibleItem + visibleItemCount - 1;
		totalCount = totalItemCount;
	}

	/** Asks the listener for the next page unless one is loading or the last page was reached. */
	public void requestNextPage() {
		if (loading || noData || loadMoreListener == null || getAdapter() == null) {
			return;
		}
		loading = true;
		showFooter();
		loadMoreListener.onLoadMore();
		loadMoreListener.loadMore();
	}
}
