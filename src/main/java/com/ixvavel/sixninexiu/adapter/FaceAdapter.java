/*
 * Supplies one page of a face picker grid: up to 20 icons from either the first or the tail set,
 * followed by a delete key. Each icon carries an index into liveFaceIconsFull and a text code of
 * the form [#imgfaceN#], which getItem returns.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.ApiConstants;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.util.ArrayList;

public class FaceAdapter extends BaseAdapter {

	private ArrayList<Integer> faceIndexes;
	public Context context;
	private ArrayList<String> faceNames;

	/**
	 * layout is the page number. Example: page 1 of the first set takes i = 20..39, giving indexes
	 * 20..39 and codes [#imgface21#] to [#imgface40#]. For the tail set, indexes are shifted by
	 * the first set's length and codes by 87. The loop stops at the set's length, so the last page
	 * can hold fewer than 20 icons.
	 */
	public FaceAdapter(Context context, int layout, boolean isSecond) {
		this.context = context;
		faceIndexes = new ArrayList<Integer>();
		faceNames = new ArrayList<String>();
		int l = ApiConstants.liveFaceIconsFirst.length;
		if (isSecond) {
			l = ApiConstants.liveFaceIconsTail.length;
		}
		for (int i = layout * 20; i < (layout + 1) * 20 && i < l; i++) {
			faceIndexes.add((isSecond ? ApiConstants.liveFaceIconsFirst.length
					: 0) + i);
			faceNames.add("[#imgface" + ((isSecond ? 87 : 0) + i + 1) + "#]");
		}
	}

	// The extra last item is the delete key
	@Override
	public int getCount() {
		return faceIndexes.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The delete key maps to an empty string.
		return position == faceIndexes.size() ? "" : faceNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the icon's index into liveFaceIconsFull, or 0 for the delete key and for
		// position -1.
		return position == faceIndexes.size() ? 0 : (position == -1 ? 0
				: faceIndexes.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new ImageView(context);
			int size = CommonUtils
					.dip2px(context, 30);
			// Views are plain 30 dp square ImageViews, created once and reused; only the image
			// resource changes from one position to the next.
			convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
		}
		((ImageView) convertView)
				.setImageResource(position == faceIndexes.size() ? R.drawable.live_face_del
						: ApiConstants.liveFaceIconsFull[faceIndexes
								.get(position)]);
		return convertView;
	}
}
