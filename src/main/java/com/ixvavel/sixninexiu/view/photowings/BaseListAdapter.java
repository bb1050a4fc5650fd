package com.ixvavel.sixninexiu.view.photowings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items that all use one row layout. Rows are recycled through
 * {@link ViewHolder}; a subclass only fills a row in {@link #bindView(ViewHolder, int, Object)}.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public BaseListAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		bindView(holder, position, getItem(position));
		return holder.getConvertView();
	}

	/** Fills the row held by holder with item, the item at position. */
	public abstract void bindView(ViewHolder holder, int position, T item);
}
