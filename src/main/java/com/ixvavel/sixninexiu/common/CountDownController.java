/*
 * Shows a numeric countdown in a layout inflated lazily from a ViewStub. showCountDown inflates
 * the layout once, starts the spin animation on the background and sets the ImageView's drawable
 * level to the starting number. tickCountDown then posts a runnable that lowers the level by one
 * per second until it reaches 0.
 */
package com.ixvavel.sixninexiu.common;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ViewAnimations;

public class CountDownController {

    private Context context;
    private ViewStub viewStub;

    private View countDownView;

    private Runnable pendingTick;

    public CountDownController(Context context, ViewStub viewStub) {
        this.context = context;
        this.viewStub = viewStub;
    }

    public void showCountDown(int countDownNumber) {
        if (null == countDownView) {
            viewStub.setLayoutResource(R.layout.mb_layout_palylive_countdown);
            // A ViewStub can be inflated only once, so the inflated view is cached and reused by
            // later calls.
            countDownView = viewStub.inflate();
        }
        updateCountDown(countDownNumber);
    }


    private void updateCountDown(final int countDownNumber) {
        if (null != countDownView) {
            View loadingBg = countDownView.findViewById(R.id.iv_playlive_countdown_bg);
            final ImageView counting = (ImageView) countDownView.findViewById(R.id.iv_playlive_countdown_time);
            ViewAnimations.spinLoading(loadingBg, countDownView, countDownNumber);
            if (null != pendingTick) {
                // Cancels the previous chain's pending tick so two chains never lower the same
                // level.
                counting.removeCallbacks(pendingTick);
            }
            counting.setImageLevel(countDownNumber);
            tickCountDown(counting);
        }
    }

    /**
     * Each call starts its own chain of posts; calling showCountDown again while a chain runs
     * removes the pending post of the previous chain first.
     */
    public void tickCountDown(final ImageView imageView) {
        // Waits 1000 ms before each step unless the level is already 0. For example, a start of 3
        // shows 2, 1 and 0 at one, two and three seconds. At 0 the next post runs at once,
        // computes -1 and stops the chain.
        long startDuration = imageView.getDrawable().getLevel() == 0 ? 0L : 1000L;
        // pendingTick is reassigned at every step, so removeCallbacks always targets the most
        // recently posted runnable.
        imageView.postDelayed(pendingTick = new Runnable() {
            @Override
            public void run() {
                int originCountDown = imageView.getDrawable().getLevel();
                int resetCountDownTimeNumber = originCountDown - 1;
                LogUtil2.d("resetCountDownTimeNumber = " + resetCountDownTimeNumber);
                if (resetCountDownTimeNumber >= 0) {
                    imageView.setImageLevel(resetCountDownTimeNumber);
                    tickCountDown(imageView);
                }
            }
        }, startDuration);
    }
}
