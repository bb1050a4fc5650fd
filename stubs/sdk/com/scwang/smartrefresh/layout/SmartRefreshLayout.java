// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), with the obfuscated names the app uses.
// A working pull layout around one content view: pulling down past a threshold where the decider allows it
// refreshes, pulling up loads more; the app ends either with g()/h(). l() = autoRefresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.a.m;
import com.scwang.smartrefresh.layout.c.b_2;
import com.scwang.smartrefresh.layout.c.d;

public class SmartRefreshLayout extends FrameLayout implements l {
	private d refreshListener;
	private b_2 loadmoreListener;
	private m boundaryDecider;
	private boolean refreshing;
	private boolean loading;
	private boolean enableRefresh = true;
	private boolean enableLoadmore = true;
	private float downY;
	private boolean dragging;
	private final int touchSlop;

	public SmartRefreshLayout(Context context) {
		this(context, null);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** setOnRefreshListener */
	public SmartRefreshLayout a(d listener) {
		this.refreshListener = listener;
		return this;
	}

	/** setOnLoadmoreListener */
	public SmartRefreshLayout a(b_2 listener) {
		this.loadmoreListener = listener;
		return this;
	}

	/** setScrollBoundaryDecider */
	public SmartRefreshLayout a(m decider) {
		this.boundaryDecider = decider;
		return this;
	}

	public SmartRefreshLayout setEnableRefresh(boolean enable) {
		this.enableRefresh = enable;
		return this;
	}

	public SmartRefreshLayout setEnableLoadmore(boolean enable) {
		this.enableLoadmore = enable;
		return this;
	}

	private View content() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private boolean canRefresh() {
		if (!enableRefresh || refreshing || loading) {
			return false;
		}
		View c = content();
		return boundaryDecider != null ? boundaryDecider.a(c) : c == null || !c.canScrollVertically(-1);
	}

	private boolean canLoadmore() {
		if (!enableLoadmore || refreshing || loading) {
			return false;
		}
		View c = content();
		return boundaryDecider != null ? boundaryDecider.b(c) : c == null || !c.canScrollVertically(1);
	}

	private void startRefresh() {
		refreshing = true;
		if (refreshListener != null) {
			refreshListener.b(this);
		}
	}

	private void startLoadmore() {
		loading = true;
		if (loadmoreListener != null) {
			loadmoreListener.a(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				if (dy > touchSlop && canRefresh() || -dy > touchSlop && canLoadmore()) {
					dragging = true;
					return true;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			dragging = false;
			float dy = ev.getY() - downY;
			float threshold = getHeight() > 0 ? getHeight() / 6f : 100f;
			if (dy > threshold && canRefresh()) {
				startRefresh();
			} else if (-dy > threshold && canLoadmore()) {
				startLoadmore();
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return true;
	}

	@Override
	public l g() {
		refreshing = false;
		return this;
	}

	@Override
	public l h() {
		loading = false;
		return this;
	}

	@Override
	public boolean j() {
		return refreshing;
	}

	@Override
	public boolean k() {
		return loading;
	}

	/** autoRefresh: starts a refresh now unless one is running. */
	@Override
	public boolean l() {
		if (refreshing || loading) {
			return false;
		}
		startRefresh();
		return true;
	}
}
