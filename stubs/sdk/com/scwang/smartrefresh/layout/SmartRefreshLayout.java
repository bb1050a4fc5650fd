// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout).
// A working pull layout around one content view: pulling down past a threshold where the decider allows it
// refreshes, pulling up loads more; the app ends either with finishRefresh()/finishLoadmore().
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * No header or footer is drawn and the content never moves while dragging, while the library shows
 * a header or footer and pulls the content along with the finger.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
	private OnRefreshListener refreshListener;
	private OnLoadmoreListener loadmoreListener;
	private ScrollBoundaryDecider boundaryDecider;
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

	public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
		return this;
	}

	public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
		this.loadmoreListener = listener;
		return this;
	}

	public SmartRefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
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
		return boundaryDecider != null ? boundaryDecider.canRefresh(c) : c == null || !c.canScrollVertically(-1);
	}

	private boolean canLoadmore() {
		if (!enableLoadmore || refreshing || loading) {
			return false;
		}
		View c = content();
		return boundaryDecider != null ? boundaryDecider.canLoadmore(c) : c == null || !c.canScrollVertically(1);
	}

	private void startRefresh() {
		refreshing = true;
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	private void startLoadmore() {
		loading = true;
		if (loadmoreListener != null) {
			loadmoreListener.onLoadmore(this);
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
	public RefreshLayout finishRefresh() {
		// Only clears the flag, while the library also animates the header closed.
		refreshing = false;
		return this;
	}

	@Override
	public RefreshLayout finishLoadmore() {
		loading = false;
		return this;
	}

	@Override
	public boolean isRefreshing() {
		return refreshing;
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	/** Starts a refresh now unless one is running. */
	@Override
	public boolean autoRefresh() {
		if (refreshing || loading) {
			return false;
		}
		// Calls onRefresh at once, while the library first animates the header open.
		startRefresh();
		return true;
	}
}
