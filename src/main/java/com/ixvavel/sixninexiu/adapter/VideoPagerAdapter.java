/*
 * Supplies full-page images for a ViewPager, one page per Videos entry, each page showing that
 * entry's cover image. instantiateItem inflates a page, adds it to the container and returns that
 * same view as the page key. isViewFromObject therefore compares by identity, and destroyItem
 * removes the view it is given.
 */
package com.ixvavel.sixninexiu.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Videos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class VideoPagerAdapter extends PagerAdapter {
    private ArrayList<Videos> videos;
    private DisplayImageOptions displayOptions;

    public VideoPagerAdapter( ArrayList<Videos> videos) {
        this.videos = videos;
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

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_vertical_pager, null);
        ImageView mImageView = (ImageView) pageView.findViewById(R.id.iv_bg);

        // For entries whose source is not 1, the image is stretched to the full screen height;
        // source 1 keeps the height from the layout.
        if (videos.get(position).getSource() != 1) {
            ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
            lp.height = ZalvoTiaApplication.getScreenHeight(ZalvoTiaApplication.applicationContext);
            mImageView.setLayoutParams(lp);
        }
        ZalvoTiaApplication.displayImage(mImageView, videos.get(position).getImageurl(), displayOptions);
        // The page view's id is set to its position, so the page for a position can be found by id
        // inside the container.
        pageView.setId(position);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and recreate every page whenever the
        // data set changes, so the pages always match the current list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
