package com.ixvavel.sixninexiu.view.txugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects timeline: a horizontally scrollable strip of video thumbnails with a fixed line in
 * the middle that marks the current time. The strip is padded by half the view's width on both
 * sides, so time 0 and the end both reach the line. Marks of effects ({@link ColorfulProgress})
 * are laid over the strip and scroll with it. {@link VideoProgressController} turns scrolling into
 * times and times into scrolling.
 */
public class VideoProgressView extends FrameLayout {

	/** Thumbnails shown across the view's width. */
	static final int THUMBS_PER_SCREEN = 8;

	private final RecyclerView recyclerView;
	private final FrameLayout overlay;
	private final View centerLine;
	private final ThumbAdapter adapter = new ThumbAdapter();
	private int viewWidth;

	public VideoProgressView(Context context) {
		this(context, null);
	}

	public VideoProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setClipToPadding(false);
		recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
		recyclerView.setAdapter(adapter);
		addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		overlay = new FrameLayout(context);
		addView(overlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		centerLine = new View(context);
		centerLine.setBackgroundColor(Color.WHITE);
		int lineWidth = Math.max(2, (int) (2 * getResources().getDisplayMetrics().density));
		addView(centerLine, new LayoutParams(lineWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
	}

	/** The width the view will have; the thumbnail size and the padding follow from it. */
	public void setViewWidth(int width) {
		this.viewWidth = width;
		int half = width / 2;
		recyclerView.setPadding(half, 0, half, 0);
		adapter.notifyDataSetChanged();
	}

	public int getViewWidth() {
		return viewWidth > 0 ? viewWidth : getWidth();
	}

	public void setThumbnailData(List<Bitmap> thumbnails) {
		adapter.setData(thumbnails);
	}

	/** Width of one thumbnail. */
	public int getThumbnailWidth() {
		return Math.max(1, getViewWidth() / THUMBS_PER_SCREEN);
	}

	/** The length of the whole strip of thumbnails in pixels. */
	public int getThumbnailDisplayWidth() {
		return adapter.getItemCount() * getThumbnailWidth();
	}

	RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/** Lays a mark view over the strip; it scrolls with the strip (see VideoProgressController). */
	void addOverlay(View view, int width, int height) {
		LayoutParams lp = new LayoutParams(width, height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL);
		overlay.addView(view, lp);
	}

	private class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final List<Bitmap> data = new ArrayList<Bitmap>();

		void setData(List<Bitmap> thumbnails) {
			data.clear();
			if (thumbnails != null) {
				data.addAll(thumbnails);
			}
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ImageView image = new ImageView(parent.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new RecyclerView.LayoutParams(getThumbnailWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			return new RecyclerView.ViewHolder(image) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ImageView image = (ImageView) holder.itemView;
			image.getLayoutParams().width = getThumbnailWidth();
			image.setImageBitmap(data.get(position));
		}

		@Override
		public int getItemCount() {
			return data.size();
		}
	}
}
