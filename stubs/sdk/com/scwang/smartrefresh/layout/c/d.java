// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), with the obfuscated names the app uses.
// d = OnRefreshListener: b = onRefresh. (a is the load-more call of the b_2 listener, kept here so one class can
// be both.)
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.l;

public interface d {
	void b(l refreshLayout);
}
