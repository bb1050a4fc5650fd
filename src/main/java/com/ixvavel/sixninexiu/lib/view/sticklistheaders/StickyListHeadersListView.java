/*
 * Shows a ListView whose rows are grouped by header id, with the current section's header pinned
 * on top. WrapperAdapter puts each adapter item in a WrapperView, and adds the header above the
 * item only on a section's first row. The list's scroll callbacks feed updateStickyHeader, which
 * rebuilds the pinned header in mStickyContainer when the top section changes. When the next
 * section's header reaches the pinned one, the pinned header is shifted up. The pinned view, its
 * id and the current adapter are shared between the scroll path, setAdapter and the wrapper's data
 * observer.
 */
package com.ixvavel.sixninexiu.lib.view.sticklistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A ListView whose items are grouped in sections: each section starts with its header, and the
 * header of the section at the top stays pinned above the list while its items scroll under it.
 * Item positions, clicks and scroll events are those of the adapter's items.
 */
public class StickyListHeadersListView extends FrameLayout {

	private final ListView mList;
	private final FrameLayout mStickyContainer;
	private StickyListHeadersAdapter mAdapter;
	private WrapperAdapter mWrapper;
	private AbsListView.OnScrollListener mOnScrollListener;
	private View mStickyHeader;
	/**
	 * Long.MIN_VALUE means no header is pinned. mStickyHeader == null is also checked, so an
	 * adapter that really uses this id still gets a header.
	 */
	private long mStickyHeaderId = Long.MIN_VALUE;

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new ListView(context);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mStickyContainer = new FrameLayout(context);
		// Added after the list, so it is drawn over the list's top rows. Its height follows the
		// header it holds.
		addView(mStickyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The list's own scroll listener is taken here, so a caller's listener is kept in
				// mOnScrollListener and called after the pinned header is updated.
				updateStickyHeader(firstVisibleItem);
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	public ListView getWrappedList() {
		return mList;
	}

	public StickyListHeadersAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		if (mWrapper != null) {
			// Unregisters the old wrapper from its adapter, so later changes in that adapter no
			// longer reach this view.
			mWrapper.release();
		}
		mAdapter = adapter;
		// Clearing the id and view forces the next update to build a header from the new adapter.
		// An old adapter's view is then never handed over as convertView.
		mStickyHeaderId = Long.MIN_VALUE;
		mStickyHeader = null;
		mStickyContainer.removeAllViews();
		if (adapter == null) {
			mWrapper = null;
			mList.setAdapter(null);
			return;
		}
		mWrapper = new WrapperAdapter(adapter);
		mList.setAdapter(mWrapper);
		// Pins the first header at once instead of waiting for the first scroll callback.
		updateStickyHeader(mList.getFirstVisiblePosition());
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mList.setOnItemLongClickListener(listener);
	}

	public void setSelection(int position) {
		mList.setSelection(position);
	}

	public int getFirstVisiblePosition() {
		return mList.getFirstVisiblePosition();
	}

	public int getCount() {
		return mList.getCount();
	}

	private boolean startsSection(int position) {
		// A row starts a section when its header id differs from the row before it; row 0 always
		// does. For ids 1,1,2, rows 0 and 2 start sections.
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	private void updateStickyHeader(int first) {
		// The pinned header is hidden when there is no adapter, the adapter is empty, or the first
		// visible position is out of range.
		if (mAdapter == null || mAdapter.getCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
			mStickyContainer.setVisibility(GONE);
			return;
		}
		long id = mAdapter.getHeaderId(first);
		// The header is rebuilt only when the section changes, and the old pinned view is passed
		// as convertView for reuse.
		if (id != mStickyHeaderId || mStickyHeader == null) {
			View header = mAdapter.getHeaderView(first, mStickyHeader, mStickyContainer);
			// When the adapter returns the same view, it is already in the container and has just
			// been rebound.
			if (header != mStickyHeader) {
				mStickyContainer.removeAllViews();
				if (header != null) {
					// A View can have only one parent, and addView throws otherwise, so the header
					// is detached from any row that held it.
					if (header.getParent() instanceof ViewGroup) {
						((ViewGroup) header.getParent()).removeView(header);
					}
					mStickyContainer.addView(header);
				}
				mStickyHeader = header;
			}
			mStickyHeaderId = id;
		}
		mStickyContainer.setVisibility(VISIBLE);
		// the next section's header pushes the pinned one up
		int offset = 0;
		// The row after the first visible one is child 1. If it starts a section and its top is
		// above the pinned header's bottom, the header moves up by the overlap. With height 40 and
		// next top 25, offset = -15. Otherwise the offset goes back to 0.
		if (first + 1 < mAdapter.getCount() && startsSection(first + 1) && mList.getChildCount() > 1) {
			View next = mList.getChildAt(1);
			int stickyHeight = mStickyContainer.getHeight();
			if (next != null && next.getTop() < stickyHeight) {
				offset = next.getTop() - stickyHeight;
			}
		}
		mStickyContainer.setTranslationY(offset);
	}

	/** One list row: the section header (on a section's first item) above the item view. */
	private static class WrapperView extends LinearLayout {
		/**
		 * Kept so that, when the row is recycled, they can be passed back to the adapter as
		 * convert views.
		 */
		View header;
		View item;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void update(View newHeader, View newItem) {
			// Everything is removed first, so re-adding the same header or item view does not
			// fail.
			removeAllViews();
			header = newHeader;
			item = newItem;
			if (newHeader != null) {
				if (newHeader.getParent() instanceof ViewGroup) {
					((ViewGroup) newHeader.getParent()).removeView(newHeader);
				}
				addView(newHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			if (newItem != null) {
				if (newItem.getParent() instanceof ViewGroup) {
					((ViewGroup) newItem.getParent()).removeView(newItem);
				}
				ViewGroup.LayoutParams lp = newItem.getLayoutParams();
				// The item keeps its own fixed height. Its width is always stretched to the row.
				int height = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
				addView(newItem, new LayoutParams(LayoutParams.MATCH_PARENT, height));
			}
		}
	}

	private class WrapperAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter delegate;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Forwards the change to the ListView, then re-pins, because header ids at the top
				// may have changed.
				notifyDataSetChanged();
				updateStickyHeader(mList.getFirstVisiblePosition());
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		WrapperAdapter(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
			delegate.registerDataSetObserver(observer);
		}

		void release() {
			delegate.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			// ListView needs at least one view type.
			return Math.max(1, delegate.getViewTypeCount());
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row. Its former item and header go to the delegate as convertView,
			// so the delegate binds into them.
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(parent.getContext());
			View item = delegate.getView(position, wrapper.item, wrapper);
			View header = null;
			// Only a section's first row carries a header inline; other rows rely on the pinned
			// one.
			if (startsSection(position)) {
				header = delegate.getHeaderView(position, wrapper.header, wrapper);
			}
			wrapper.update(header, item);
			return wrapper;
		}
	}
}
