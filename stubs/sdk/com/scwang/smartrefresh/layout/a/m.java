// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), with the obfuscated names the app uses.
// m = ScrollBoundaryDecider: a = canRefresh(content), b = canLoadmore(content).
package com.scwang.smartrefresh.layout.a;

import android.view.View;

public interface m {
	boolean a(View content);

	boolean b(View content);
}
