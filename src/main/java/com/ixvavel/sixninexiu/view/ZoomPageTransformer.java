package com.ixvavel.sixninexiu.view;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {
    //最小缩放
    private static final float MIN_SCALE = 0.85f;
    //最小透明度
    private static final float MIN_ALPHA = 0.5f;

    /**
     *
     * @param page 缩放的view
     * @param position 当前view的位置，-1为左边相邻，1为右边相邻
     */
    @SuppressLint("NewApi")
	@Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        Log.e("TAG",page+" , "+position);
        // Pages outside [-1,1] are only hidden. Their scale and translation stay as last set.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0f);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            //获取缩放值
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Scale drops from 1 to 0.85 and clamps once abs(position) reaches 0.15. Example:
            // position 0.1 gives 0.9, so a 1080x1920 page has horzMargin 54 and vertMargin 96.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                // This pulls the shrunk page back toward the centre, and the sign flips for the
                // right-hand page. Example: 54 - 48 = 6.
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            //对根据position缩放
            page.setScaleX(scaleFactor);
            // Alpha then runs linearly from 0.5 at scale 0.85 to 1 at scale 1.
            page.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            page.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0f);
        }
    }
}
