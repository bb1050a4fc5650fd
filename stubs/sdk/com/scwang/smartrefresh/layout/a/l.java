// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), with the obfuscated names the app uses.
// l = RefreshLayout: g = finishRefresh, h = finishLoadmore, j = isRefreshing, k = isLoading, l = autoRefresh.
package com.scwang.smartrefresh.layout.a;

public interface l {
	l g();

	l h();

	boolean j();

	boolean k();

	boolean l();
}
