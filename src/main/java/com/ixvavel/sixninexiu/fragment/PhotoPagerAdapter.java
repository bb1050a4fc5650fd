/*
 * Pages through a fixed list of prebuilt views, adding each view to the container when the pager
 * shows it and removing it when the page is dropped.
 */
package com.ixvavel.sixninexiu.fragment;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter{

	private List<View> items;

	public PhotoPagerAdapter(List<View> items) {
		super();
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(items.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(items.get(position));
		return items.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity comparison matches
		// a page to its view.
		return view == object;
	}
}
