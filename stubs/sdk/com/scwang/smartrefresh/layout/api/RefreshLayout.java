// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): the RefreshLayout calls the app uses.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
	RefreshLayout finishRefresh();

	RefreshLayout finishLoadmore();

	boolean isRefreshing();

	boolean isLoading();

	boolean autoRefresh();
}
