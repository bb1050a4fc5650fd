/*
 * Shows a list of image URLs as full-width picture items in a RecyclerView that can be scrolled
 * without end. The constructor reads the screen width and sets up a shared image loader with
 * RGB_565, in-memory caching and integer subsampling. onCreateViewHolder inflates each item, and
 * onBindViewHolder wraps the adapter position back into the list. It then loads that URL and sizes
 * the image view to the screen width with a 4:3 height.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.holder.CupidBgViewHolder;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CupidBgAdapter extends RecyclerView.Adapter {
    private final List<String> items;
    private final Context context;
    private int screenWidth = 1080;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CupidBgViewHolder h = (CupidBgViewHolder) holder;
        bindHolder(h,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * The list is kept by reference, not copied. It must be non-empty, because binding takes each
     * position modulo its size.
     */
    public CupidBgAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
        imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT) .build();
    }

    public CupidBgViewHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.gm_cupid_bg_item, parent, false);
        return new CupidBgViewHolder(convertView);
    }

    public void bindHolder(CupidBgViewHolder holder, int position) {
        // Wrapping turns the huge item count into list indices. With 3 URLs, position 7 shows
        // items.get(1).
        String item = items.get(position % items.size());
        imageLoader.displayImage(item, holder.image, displayOptions);
        ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
        layoutParams.width = getItemWidth();
        layoutParams.height = getItemHeight();
        holder.image.setLayoutParams(layoutParams);
    }

    /**
     * Computed lazily on first use, and fills both size fields at once, so whichever getter runs
     * first also sets up the other. For a screen 1080 px wide, the width is 1080 and the height is
     * 1080 * 3 / 4 = 810.
     */
    private int getItemWidth() {
        if (itemWidth == 0) {
            screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getWidth();
            itemWidth = screenWidth;
            itemHeight =  itemWidth * 3 / 4;
        }
        return itemWidth;
    }

    private int getItemHeight() {
        // Uses the same lazy rule as getItemWidth. A zero height here means neither getter has run
        // yet.
        if (itemHeight == 0) {
            screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getWidth();
            itemWidth = screenWidth;
            itemHeight =  itemWidth * 3 / 4;
        }
        return itemHeight;
    }

    // Endless scrolling: positions wrap around the item list
    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

}
