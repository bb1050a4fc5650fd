package com.ixvavel.sixninexiu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of ready-made views (grids of faces, gifts or stickers), one view per page. The list is
 * held, not copied: after changing it call notifyDataSetChanged.
 */
public class FacePagerAdapter extends PagerAdapter {

	private final List<View> views;

	public FacePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A page view can be handed out again after the list changed; it must leave its old parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** A page that is no longer in the list is dropped; the others keep their place. */
	@Override
	public int getItemPosition(Object object) {
		int index = views != null ? views.indexOf(object) : -1;
		return index >= 0 ? index : POSITION_NONE;
	}
}
