/*
 * Shows a grid of emotion images, each loaded from its URL into an NSGifView that is 60 dp square.
 * The list can be replaced with setEmotions or appended to with addEmotions, and both notify the
 * view so the grid redraws.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.doutu.sdk.net.module.Emotion;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ViewImageHelper;
import com.ixvavel.sixninexiu.view.NSGifView;

import java.util.ArrayList;
import java.util.List;

/**
 * 斗图列表适配器
 *
 */
public class EmotionAdapter extends BaseAdapter {

	private List<Emotion> emotions;
	public Context context;

	public EmotionAdapter(Context context) {
		this(context, null);
	}

	/**
	 * A null list becomes an empty ArrayList, so getCount and addEmotions work before any data
	 * arrives.
	 */
	public EmotionAdapter(Context context, List<Emotion> emotions) {
		if (emotions != null) {
			this.emotions = emotions;
		} else {
			this.emotions = new ArrayList<Emotion>();
		}
		this.context = context;
	}

	/**
	 * @param emotions
	 *            the emotions to set
	 */
	public void setEmotions(List<Emotion> emotions) {
		// Keeps the caller's list itself. It must not be null, since getCount reads its size.
		this.emotions = emotions;
		notifyDataSetChanged();
	}

	public void addEmotions(List<Emotion> emotions) {
		if (this.emotions != null) {
			// Appends into the current list object, so when that is the caller's list, the
			// caller's list grows too.
			this.emotions.addAll(emotions);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return emotions.size();
	}

	@Override
	public Object getItem(int position) {
		return emotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Emotion emotion = emotions.get(position);
		EmotionViewHolder holder;
		if (convertView == null) {
			holder = new EmotionViewHolder();
			convertView = View.inflate(context, R.layout.item_gv_doutu, null);
			holder.gifView = (NSGifView) convertView.findViewById(R.id.iv_liveroom_doutu_face);
			// 60 dp is converted to pixels for the screen density. It is set only when the row is
			// first inflated, because recycled rows keep their layout params.
			final int size = CommonUtils.dip2px(context, 60);
			holder.gifView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			convertView.setTag(holder);
		} else {
			holder = (EmotionViewHolder) convertView.getTag();
		}
		// Runs on every bind, so a recycled view is reloaded with this position's URL.
		ViewImageHelper.loadImageWithSizeTag(holder.gifView, emotion.getUrl());
		return convertView;
	}

	public class EmotionViewHolder {
		NSGifView gifView;
	}

}
