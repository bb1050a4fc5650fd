/*
 * Shows a row of video frame thumbnails from FrameCache items, one bitmap per cell. It also
 * implements ItemViewCallback, handing out the most recently inflated item view through getView.
 */
package com.ixvavel.sixninexiu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.view.ItemViewCallback;
import com.ixvavel.sixninexiu.view.txugc.FrameCache;

import java.util.List;

public class FrameThumbnailAdapter extends RecyclerView.Adapter implements ItemViewCallback {

    private List<FrameCache.FrameItem> items;
    /**
     * Holds the last view inflated by createHolder, not the view at any given position; it stays
     * null until the first holder is created.
     */
    private View itemView;

    public FrameThumbnailAdapter(List<FrameCache.FrameItem> items){
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;

    }

    public ThumbnailViewHolder createHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_item, parent, false);
        return new ThumbnailViewHolder(itemView);
    }

    public void bindHolder(final ThumbnailViewHolder holder, int position) {
        FrameCache.FrameItem frameItem = items.get(position);
        // The bitmap is set directly from the cached FrameItem, so the cell shows whatever bitmap
        // that item holds at bind time.
        holder.thumbnail.setImageBitmap(frameItem.bitmap);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ThumbnailViewHolder) holder, position);
    }

    @Override
    public void onItemBound(boolean isNeedScroll, int targetPos, RecyclerView.ViewHolder holder, int nextPosDelta) {
    }

    @Override
    public View getView() {
        return itemView;
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public ThumbnailViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }
}
