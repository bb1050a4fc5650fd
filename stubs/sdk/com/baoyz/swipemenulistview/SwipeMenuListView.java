// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): a ListView whose rows, swiped left, show the
// buttons the SwipeMenuCreator made; tapping one reports it.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private Row openRow;
	private Row touchRow;
	private float downX;
	private float downY;
	private boolean swiping;
	private final int touchSlop;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** Closes the open menu, if any. */
	public void smoothCloseMenu() {
		if (openRow != null) {
			openRow.close();
			openRow = null;
		}
	}

	/** Opens the menu of the row at this adapter position, if it is on screen. */
	public void smoothOpenMenu(int position) {
		View v = getChildAt(position - getFirstVisiblePosition());
		if (v instanceof Row) {
			smoothCloseMenu();
			((Row) v).open();
			openRow = (Row) v;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int pos = pointToPosition((int) downX, (int) downY);
			View v = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
			touchRow = v instanceof Row ? (Row) v : null;
			if (openRow != null && openRow != touchRow) {
				smoothCloseMenu();
				return true;
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchRow != null) {
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		// The row does not follow the finger during a drag; only on lift does it snap open, when
		// dragged left past half the menu width, or snap shut. The library moves the row with the
		// finger.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			float dx = ev.getX() - downX;
			swiping = false;
			if (touchRow != null) {
				if (dx < -touchRow.menuWidth() / 2f) {
					smoothCloseMenu();
					touchRow.open();
					openRow = touchRow;
				} else {
					touchRow.close();
					if (openRow == touchRow) {
						openRow = null;
					}
				}
			}
		}
		return true;
	}

	/** A row: the adapter's view with the menu buttons behind its right edge. */
	private final class Row extends FrameLayout {
		final LinearLayout menuView;
		View content;
		SwipeMenu menu;
		int position;
		boolean open;

		Row(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		}

		void setContent(View v) {
			if (content != v) {
				if (content != null) {
					removeView(content);
				}
				content = v;
				addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		void setMenu(final SwipeMenu m, int position) {
			this.menu = m;
			this.position = position;
			menuView.removeAllViews();
			if (m == null) {
				return;
			}
			for (int i = 0; i < m.getMenuItems().size(); i++) {
				SwipeMenuItem item = m.getMenuItem(i);
				// Each button shows only its title and background; an item's icon is never drawn
				// here, while the library shows the icon as well.
				TextView b = new TextView(getContext());
				b.setGravity(Gravity.CENTER);
				b.setText(item.getTitle());
				b.setTextColor(item.getTitleColor());
				b.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				if (item.getBackground() != null) {
					b.setBackgroundDrawable(item.getBackground());
				}
				final int index = i;
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = menuItemClickListener != null
								&& menuItemClickListener.onMenuItemClick(Row.this.position, menu, index);
						if (!keepOpen) {
							smoothCloseMenu();
						}
					}
				});
				menuView.addView(b, new LinearLayout.LayoutParams(item.getWidth() > 0 ? item.getWidth()
						: ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			close();
		}

		int menuWidth() {
			int w = 0;
			if (menu != null) {
				for (SwipeMenuItem item : menu.getMenuItems()) {
					w += item.getWidth();
				}
			}
			return w > 0 ? w : menuView.getWidth();
		}

		/**
		 * The menu appears at once by shifting the content; neither smoothOpenMenu nor
		 * smoothCloseMenu animates here, unlike the library's rows, which scroll open and closed.
		 */
		void open() {
			open = true;
			menuView.setVisibility(VISIBLE);
			if (content != null) {
				content.setTranslationX(-menuWidth());
			}
		}

		void close() {
			open = false;
			menuView.setVisibility(INVISIBLE);
			if (content != null) {
				content.setTranslationX(0);
			}
		}
	}

	private final class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return inner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			row.setContent(inner.getView(position, row.content, row));
			SwipeMenu menu = new SwipeMenu(getContext());
			menu.setViewType(inner.getItemViewType(position));
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			row.setMenu(menu, position);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return inner.isEmpty();
		}
	}
}
