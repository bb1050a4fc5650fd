package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A horizontal strip of video frames, seven to the width. The frame under the middle of the strip
 * is the selected one: the strip is padded by three frames on each side so that the first and the
 * last frame can reach the middle, and when a scroll ends it settles so that one frame sits
 * exactly there. The listener is told whenever another frame becomes the selected one.
 * <p>
 * Subclasses may switch the centring off ({@link #setCenterSelected(boolean)}); the strip then
 * starts at its left edge and the "selected" position is the number of frames scrolled out on the
 * left.
 */
public class AutoLocateHorizontalView extends RecyclerView {

	public interface SelectedPositionListener {
		void selectedPositionChanged(int pos);
	}

	/** Frames that fill the width. */
	protected static final int ITEMS_PER_SCREEN = 7;

	private SelectedPositionListener listener;
	private boolean centerSelected = true;
	private int itemWidth;
	/** Pixels scrolled from the start of the strip. */
	private int scrolledX;
	private int selectedPosition = -1;

	public AutoLocateHorizontalView(Context context) {
		super(context);
		init(context);
	}

	public AutoLocateHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		setClipToPadding(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				// Runs before the child is measured, so every frame gets its share of the width.
				if (itemWidth > 0) {
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					if (lp != null) {
						lp.width = itemWidth;
					}
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
			}
		});
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				scrolledX += dx;
				updateSelected();
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == SCROLL_STATE_IDLE && centerSelected && itemWidth > 0) {
					int target = getSelectedPosition() * itemWidth;
					if (target != scrolledX) {
						smoothScrollBy(target - scrolledX, 0);
					}
				}
			}
		});
	}

	protected void setCenterSelected(boolean centerSelected) {
		this.centerSelected = centerSelected;
		requestLayout();
	}

	public void setOnSelectedPositionChangedListener(SelectedPositionListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw && w > 0) {
			itemWidth = w / ITEMS_PER_SCREEN;
			int side = centerSelected ? itemWidth * (ITEMS_PER_SCREEN / 2) + (w - itemWidth * ITEMS_PER_SCREEN) / 2 : 0;
			setPadding(side, getPaddingTop(), side, getPaddingBottom());
			if (getAdapter() != null) {
				getAdapter().notifyDataSetChanged();
			}
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter);
		scrolledX = 0;
		selectedPosition = -1;
		if (adapter != null) {
			post(new Runnable() {
				@Override
				public void run() {
					updateSelected();
				}
			});
		}
	}

	public int getItemWidth() {
		return itemWidth;
	}

	/** The frame now selected: under the middle, or (without centring) the first fully shown. */
	public int getSelectedPosition() {
		int count = getAdapter() != null ? getAdapter().getItemCount() : 0;
		if (count == 0 || itemWidth <= 0) {
			return 0;
		}
		int pos = Math.round(scrolledX / (float) itemWidth);
		return Math.max(0, Math.min(count - 1, pos));
	}

	/** Scrolls so that this frame is the selected one. */
	public void moveToPosition(int position) {
		if (itemWidth > 0) {
			smoothScrollBy(position * itemWidth - scrolledX, 0);
		}
	}

	private void updateSelected() {
		if (getAdapter() == null || getAdapter().getItemCount() == 0) {
			return;
		}
		int pos = getSelectedPosition();
		if (pos != selectedPosition) {
			selectedPosition = pos;
			if (listener != null) {
				listener.selectedPositionChanged(pos);
			}
		}
	}
}
