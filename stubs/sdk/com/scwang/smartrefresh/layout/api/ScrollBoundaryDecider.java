// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): the ScrollBoundaryDecider the app
// implements.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface ScrollBoundaryDecider {
	boolean canRefresh(View content);

	boolean canLoadmore(View content);
}
