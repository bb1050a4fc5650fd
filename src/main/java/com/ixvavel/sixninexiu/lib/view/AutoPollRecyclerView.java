/*
 * Scrolls a horizontal RecyclerView on its own by a fixed number of pixels every 16 ms. The
 * constructor derives per-tick speeds from the screen width. startPolling queues a PollTask, which
 * scrolls and then re-posts itself for as long as isPolling stays true. stopPolling clears the
 * flag and removes the pending callback. A touch that starts on the view is not taken by it.
 */
package com.ixvavel.sixninexiu.lib.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AutoPollRecyclerView extends RecyclerView {

    /**
     * 轮询的间隔(ms)
     */
    private static final long pollDelay = 16;

    /**
     * 速度-整屏滚动时间(定时器间隔*速度)
     */
    private static final float speedBase = 200;

    /**
     * Static, so every new instance overwrites the values seen by all the others.
     */
    public static float defaultSpeed;
    public static float slowSpeed = 0f;

    /**
     * Pixels moved per tick; scrollBy truncates it to int, so a value below 1 moves nothing.
     */
    public float currentSpeed = 0;



    /**
     * 轮询的具体实现
     */
    PollTask pollTask = new PollTask(this);

    /**
     * 默认是停止状态
     */
    private static final int STATE_STOPPED = 0;
    /** 正常滚动的状态 */
    private static final int STATE_RUNNING = 1;

    /**
     * 是否正在轮询
     */
    private boolean isPolling;

    /**
     * 是否已经开始
     */
    private boolean hasStarted;

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        int screenWidth = getScreenWidth(context);

        // With a screen 1080 px wide, 1080*16/200 = 86.4 px per tick, so a full screen passes in
        // 12.5 ticks, or about 200 ms.
        defaultSpeed = (screenWidth*pollDelay)/speedBase;
        // Same width gives 17280/2200 ≈ 7.85, which scrollBy truncates to 7 px per tick.
        slowSpeed = (screenWidth*pollDelay)/(speedBase+2000);
        currentSpeed = defaultSpeed;
    }

    /**
     * 开启轮询
     */
    public void startPolling() {
        // Removing any pending task first keeps two self-posting chains from running at once,
        // which would double the speed.
        if (isPolling) {
            stopPolling();
        }
        hasStarted = true;
        isPolling = true;
        postDelayed(pollTask, pollDelay);
    }

    /**
     * 停止轮询
     */
    public void stopPolling() {
        isPolling = false;
        removeCallbacks(pollTask);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {

        //禁止用户滑动
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false on ACTION_DOWN leaves the gesture unclaimed, so the later move
            // events of that gesture do not reach this view and it cannot be dragged.
            return false;
        }
        return super.onTouchEvent(e);
    }



    /**
     * 获取到屏幕的宽度
     */
    public int getScreenWidth(Context context){
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    //自定义滚动速度
    public void setScrollSpeed(Context context, float speed){
        // speed is a divisor here, so a larger value gives a slower scroll.
        currentSpeed = (getScreenWidth(context)*pollDelay)/speed;
    }
    static class PollTask implements Runnable {

        /**
         * 弱引用的集合
         */
        private final List<WeakReference<AutoPollRecyclerView>> views;

        public PollTask(AutoPollRecyclerView view) {
            views = new ArrayList<>();
            views.add(new WeakReference<>(view));
        }

        @Override
        public void run() {
            // The list only ever holds the one view added in the constructor.
            for (WeakReference<AutoPollRecyclerView> item : views) {
                AutoPollRecyclerView view = item.get();
                // Once stopPolling clears isPolling, the task does not re-post itself, so the loop
                // ends.
                if (view != null && view.isPolling && view.hasStarted) {
                    view.scrollBy((int) view.currentSpeed, 0);
                    view.postDelayed(view.pollTask, pollDelay);
                }
            }
        }
    }
}
