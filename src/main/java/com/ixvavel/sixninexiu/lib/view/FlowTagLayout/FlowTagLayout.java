/*
 * Rebuilds every child view from the ListAdapter when the adapter, its data or the check mode
 * changes, then measures and lays the children out in wrapped lines. onMeasure and onLayout use
 * the same wrap rule, so the measured height matches the lines that are laid out. Each child's
 * click updates the selection for the check mode and then reports the adapter position.
 */
package com.ixvavel.sixninexiu.lib.view.FlowTagLayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Lays out the views of its adapter (tags) left to right, wrapping to a new line when a line is
 * full, and reports taps on them. With a check mode set, taps also select tags (one or several);
 * an adapter that is a {@link TagAdapter} chooses which tags start selected.
 */
public class FlowTagLayout extends ViewGroup {

	/** Lets the adapter say which tags start selected in a check mode. */
	public interface TagAdapter {
		/**
		 * Its result becomes the starting selected state of the tag at that position when a check
		 * mode is set.
		 */
		boolean isSelectable(int position);
	}

	public static final int FLOW_TAG_CHECKED_NONE = 0;
	public static final int FLOW_TAG_CHECKED_SINGLE = 1;
	public static final int FLOW_TAG_CHECKED_MULTI = 2;

	private ListAdapter mAdapter;
	private OnTagClickListener mOnTagClickListener;
	private int mTagCheckMode = FLOW_TAG_CHECKED_NONE;

	/**
	 * Any data change or invalidation rebuilds every tag, which also resets the selection to what
	 * the adapter reports.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadData();
		}

		@Override
		public void onInvalidated() {
			reloadData();
		}
	};

	public FlowTagLayout(Context context) {
		super(context);
	}

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int available = widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int maxWidth = 0;
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child is measured against the full width spec; its margins are added afterwards
			// to decide wrapping.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A new line starts only when the current line holds something and the child would
			// overflow it, so an over-wide child sits alone on its own line. With 300 available
			// and widths of 120, 120 and 100, the lines are 240 and 100 wide. Under UNSPECIFIED
			// nothing wraps.
			if (widthMode != MeasureSpec.UNSPECIFIED && lineWidth > 0 && lineWidth + w > available) {
				maxWidth = Math.max(maxWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = w;
				lineHeight = h;
			} else {
				lineWidth += w;
				lineHeight = Math.max(lineHeight, h);
			}
		}
		maxWidth = Math.max(maxWidth, lineWidth);
		totalHeight += lineHeight;
		// EXACTLY takes the given width; AT_MOST takes the widest line plus padding, capped at the
		// given width; UNSPECIFIED takes the widest line plus padding.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: Math.min(maxWidth + getPaddingLeft() + getPaddingRight(),
						widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// An x past the left padding means the line is not empty, the same test as lineWidth >
			// 0 in onMeasure.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
	}

	/**
	 * onMeasure and onLayout cast every child's params to MarginLayoutParams, so any other params
	 * are converted when the child is added.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		// The observer moves to the new adapter, so the old one stops triggering rebuilds.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reloadData();
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public int getTagCheckMode() {
		return mTagCheckMode;
	}

	public void setTagCheckedMode(int mode) {
		mTagCheckMode = mode;
		reloadData();
	}

	private void reloadData() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// No view is passed for reuse. Null views are skipped, but positions still count
			// adapter items.
			final View child = mAdapter.getView(i, null, this);
			if (child == null) {
				continue;
			}
			if (mTagCheckMode != FLOW_TAG_CHECKED_NONE && mAdapter instanceof TagAdapter) {
				child.setSelected(((TagAdapter) mAdapter).isSelectable(i));
			}
			addView(child, child.getLayoutParams() == null ? generateDefaultLayoutParams()
					: generateLayoutParams(child.getLayoutParams()));
			// This listener is set after the adapter made the view, so it replaces any click
			// listener the adapter put on it.
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTagClicked(child, position);
				}
			});
		}
	}

	private void onTagClicked(View child, int position) {
		if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE) {
			// The new state is read before every tag is cleared: tapping the selected tag leaves
			// none selected, and tapping another selects only that one.
			boolean select = !child.isSelected();
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(false);
			}
			child.setSelected(select);
		} else if (mTagCheckMode == FLOW_TAG_CHECKED_MULTI) {
			child.setSelected(!child.isSelected());
		}
		// The listener is called in every mode, after the selection has changed.
		if (mOnTagClickListener != null) {
			mOnTagClickListener.onItemClick(this, child, position);
		}
	}
}
