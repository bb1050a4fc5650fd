// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), with the obfuscated names the app uses.
// b_2 = OnLoadmoreListener: a = onLoadmore.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.l;

public interface b_2 {
	void a(l refreshLayout);
}
