package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row that slides left to uncover a menu (e.g. a delete button) behind its right end.
 * The first child is the row content, the second the menu; the menu is laid out right of the
 * content and is as wide as it measures. A drag past half the menu's width, or a fling to the
 * left, opens the row; otherwise it closes again. The listener hears when a drag starts to open,
 * when the row is fully open and when it is closed.
 */
public class SwipeView extends FrameLayout {

	public interface SwipeStatusListener {
		void onClose(SwipeView swipeView);

		void onOpen(SwipeView swipeView);

		void onStartOpen(SwipeView swipeView);
	}

	private static final int STATUS_CLOSE = 0;
	private static final int STATUS_OPEN = 1;
	private static final int STATUS_DRAGGING = 2;

	private final ViewDragHelper dragHelper;
	private View contentView;
	private View menuView;
	private int menuWidth;
	private int status = STATUS_CLOSE;
	private boolean canSwipe = true;
	private SwipeStatusListener listener;

	public SwipeView(Context context) {
		this(context, null);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
	}

	public void setOnSwipeStatusChangeListener(SwipeStatusListener listener) {
		this.listener = listener;
	}

	/** With false the row does not move at all. */
	public void setCanSwipe(boolean canSwipe) {
		this.canSwipe = canSwipe;
		if (!canSwipe) {
			closeImmediately();
		}
	}

	public boolean isOpen() {
		return status == STATUS_OPEN;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findChildren();
	}

	private void findChildren() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
		if (getChildCount() > 1) {
			menuView = getChildAt(1);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (contentView == null) {
			findChildren();
		}
		if (contentView == null) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		int width = right - left;
		int height = bottom - top;
		menuWidth = menuView != null ? menuView.getMeasuredWidth() : 0;
		int contentLeft = status == STATUS_OPEN ? -menuWidth : 0;
		contentView.layout(contentLeft, 0, contentLeft + width, height);
		if (menuView != null) {
			menuView.layout(contentLeft + width, 0, contentLeft + width + menuWidth, height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canSwipe || menuView == null) {
			return super.onInterceptTouchEvent(ev);
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canSwipe || menuView == null) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/** Slides the row open. */
	public void open() {
		if (contentView == null || menuView == null) {
			return;
		}
		if (dragHelper.smoothSlideViewTo(contentView, -menuWidth, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			updateStatus();
		}
	}

	/** Slides the row shut. */
	public void close() {
		if (contentView == null) {
			return;
		}
		if (dragHelper.smoothSlideViewTo(contentView, 0, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			updateStatus();
		}
	}

	/** Puts the row shut at once, without animation (e.g. when a recycled row is bound). */
	public void closeImmediately() {
		dragHelper.abort();
		if (contentView != null) {
			int width = getWidth();
			contentView.layout(0, 0, width, getHeight());
			if (menuView != null) {
				menuView.layout(width, 0, width + menuWidth, getHeight());
			}
		}
		int old = status;
		status = STATUS_CLOSE;
		if (old != STATUS_CLOSE && listener != null) {
			listener.onClose(this);
		}
	}

	private void updateStatus() {
		int old = status;
		int left = contentView.getLeft();
		if (left == 0) {
			status = STATUS_CLOSE;
		} else if (left == -menuWidth) {
			status = STATUS_OPEN;
		} else {
			status = STATUS_DRAGGING;
		}
		if (listener == null || old == status) {
			return;
		}
		if (status == STATUS_CLOSE) {
			listener.onClose(this);
		} else if (status == STATUS_OPEN) {
			listener.onOpen(this);
		} else if (old == STATUS_CLOSE) {
			listener.onStartOpen(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return canSwipe && (child == contentView || child == menuView);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return menuWidth;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if (child == contentView) {
				return Math.max(-menuWidth, Math.min(0, left));
			}
			int width = getWidth();
			return Math.max(width - menuWidth, Math.min(width, left));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// The two children move together.
			if (changedView == contentView && menuView != null) {
				menuView.offsetLeftAndRight(dx);
			} else if (changedView == menuView && contentView != null) {
				contentView.offsetLeftAndRight(dx);
			}
			updateStatus();
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			if (xvel < -200 || (xvel <= 200 && contentView.getLeft() < -menuWidth / 2)) {
				open();
			} else {
				close();
			}
		}
	}
}
