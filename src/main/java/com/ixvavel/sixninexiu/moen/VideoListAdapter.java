/*
 * RecyclerView adapter that shows each video as a cover image with its view count. Each cover is
 * sized to half the screen width. Videos can be appended or cleared, and both operations refresh
 * the whole list. Tapping an item's root view calls listener.onVideoClick with its position and
 * video. Covers load through the shared image loader, with one placeholder for loading, empty and
 * failed states.
 */
package com.ixvavel.sixninexiu.moen;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Videos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The constructor stores the caller's list without copying it, so addVideos and clearVideos
	 * change that same list.
	 */
	List<Videos> videos = new ArrayList<Videos>();
	private OnVideoItemListener listener;
	private int itemWidth;
	public DisplayImageOptions displayOptions;
	public ImageLoader imageLoader = null;
	public VideoListAdapter(List<Videos> videos, OnVideoItemListener listener) {
		this.videos = videos;
		this.listener = listener;
		// Computed once at construction. Example: a screen 1080 px wide gives covers 540 px wide.
		itemWidth = ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext) / 2;
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		
		// RGB_565 uses 2 bytes per pixel instead of 4, and IN_SAMPLE_INT decodes images
		// downsampled by an integer factor, which lowers memory use. Decoded bitmaps are also kept
		// in the memory cache.
		displayOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.mb_phonelive_bg)
		.showImageForEmptyUri(R.drawable.mb_phonelive_bg)
		.showImageOnFail(R.drawable.mb_phonelive_bg)
		.showStubImage(R.drawable.mb_phonelive_bg)
		.cacheInMemory(true)  
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)                 
        .build();
	}

	public void addVideos(List<Videos> videos) {
		// Guards against the constructor having been given a null list.
		if (this.videos == null) {
			this.videos = new ArrayList<Videos>();
		}
		this.videos.addAll(videos);
		// A full refresh rebinds every visible row, which also refreshes the positions captured by
		// the click listeners.
		notifyDataSetChanged();
	}

	/**
	 * Empties the list and refreshes the view.
	 */
	public void clearVideos() {
		if (videos == null) {
			videos = new ArrayList<Videos>();
		}
		videos.clear();
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.moen_video_hall_item, viewGroup, false);
		return new VideoViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		if (viewHolder instanceof VideoViewHolder) {
			final Videos video = videos.get(position);
			int pw = itemWidth;
			video.getW();
			final VideoViewHolder holder = (VideoViewHolder) viewHolder;
			ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
			// Only the width is forced here; the height comes from the item layout.
			params.width = itemWidth;
			holder.coverView.setLayoutParams(params);
			holder.likeCountView.setText(video.getViewnum() + "");
			// The tag holds the URL last requested for this ImageView. A recycled holder already
			// showing the same URL skips the reload, which avoids a flash of the placeholder.
			if (holder.coverView.getTag() == null || !holder.coverView.getTag().equals(video.getImageurl())) {// 封面图
				this.imageLoader.displayImage(video.getImageurl(), holder.coverView,this.displayOptions, null);
				holder.coverView.setTag(video.getImageurl());
			}
			holder.getContainer().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the position and video captured at bind time.
					listener.onVideoClick(position, video);
				}
			});
		}
	}
	@Override
	public long getItemId(int position) {
		// The id is derived from Videos.hashCode for the item at this position.
		return videos.get(position).hashCode();
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return videos != null ? videos.size() : 0;
	}

	/**
	 * Caches the item's root view, cover and count views so findViewById runs once per holder.
	 */
	class VideoViewHolder extends RecyclerView.ViewHolder {
		private View container;
		// 封面图
		public ImageView coverView;
		// 点赞数
		private TextView likeCountView;

		public VideoViewHolder(View view) {
			super(view);
			container = view;
			likeCountView = (TextView) view.findViewById(R.id.tv_likenum);
			coverView = (ImageView) view.findViewById(R.id.anchor_cover);
		}

		public View getContainer() {
			return container;
		}
	}

	/**
	 * Only onVideoClick is called by this adapter.
	 */
	public interface OnVideoItemListener {
		void onItemClick(int position);

		void onVideoClick(int position, Videos anchor);
	}
}
