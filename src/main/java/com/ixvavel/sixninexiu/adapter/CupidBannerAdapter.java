/*
 * Supplies a horizontal banner of image URLs that appears endless by reporting a huge item count
 * and mapping each position back into the list with modulo. Item size comes from the screen width:
 * two thirds of it wide, with height in a 272:459 ratio. The size is computed in the constructor
 * and recomputed whenever a stored value is zero.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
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

/**
 * A RecyclerView adapter whose items are CupidBgViewHolder rows showing one banner image each.
 */
public class CupidBannerAdapter extends RecyclerView.Adapter {
    private final List<String> images;
    private final Context context;
    private boolean initialized;
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * 1080 is only an initial value; initSize replaces it with the real display width while the
     * constructor runs.
     */
    int screenWidth = 1080;
    private ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    public CupidBannerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
        this.imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
        this.displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // The sizes are computed up front so that every bind can apply them without querying the
        // display again.
        initSize(this.context);
    }

    @Override
    public int getItemCount() {
        // Endless list; positions wrap around the images
        return images.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CupidBgViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CupidBgViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gm_cupid_item, parent, false);
        return new CupidBgViewHolder(view);
    }

    /**
     * Position 7 in a list of 3 images gives index 1, so the images repeat in order. The list must
     * not become empty while items are shown, because modulo by zero throws.
     */
    public void bindHolder(CupidBgViewHolder holder, int position) {
        int index = position % images.size();
        String url = images.get(index);
        this.imageLoader.displayImage(url, holder.imageView, displayOptions);
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        // Setting the size on every bind keeps recycled views at the same dimensions whatever
        // layout params they came with.
        params.width = getItemWidth();
        params.height = getItemHeight();
        holder.imageView.setLayoutParams(params);
    }

    private void initSize(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth() ;
        // For a 1080 px wide screen: width 1080*2/3 = 720, and height 720*272/459 = 426 after
        // integer division.
        itemWidth = screenWidth * 2 / 3;
        itemHeight = itemWidth * 272 / 459;
    }

    /**
     * A zero width means the display gave no usable size before, so the size is computed again on
     * demand.
     */
    private int getItemWidth() {

        if (itemWidth == 0)
            initSize(context);

        return itemWidth;
    }
    private int getItemHeight() {

        if (itemHeight == 0)
            initSize(context);

        return itemHeight;
    }
}
