package com.ixvavel.sixninexiu.lib.commonpulltorefresh;

import android.view.View;

/**
 * A {@link PtrHandler} that lets a pull start whenever the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler extends PtrHandler {

	/** True when the view (or the list inside it) can still scroll up, so a pull must not start. */
	public static boolean canChildScrollUp(View view) {
		View target = PtrFrameLayout.findScrollTarget(view);
		return target != null && target.canScrollVertically(-1);
	}

	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return !canChildScrollUp(content);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return checkContentCanBePulledDown(frame, content, header);
	}
}
