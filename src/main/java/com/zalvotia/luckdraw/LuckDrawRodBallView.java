/*
 * Wraps the lottery rod layout: it inflates it, sets the rod view's height, and passes the rod's
 * drag and drop events on to the caller. LuckDrawRodView reports position changes through its
 * MoveListener. This view turns those reports into visibility changes on the top and bottom handle
 * views, and turns the end of a drop into SuccessListener.onSuccess. A SuccessListener must be set
 * before the user touches the rod, because each allowed press asks isReady on it. Background calls
 * are sent to the inner container, which is sized from the screen width on the first bitmap
 * background.
 */
package com.zalvotia.luckdraw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvavel.sixninexiu.R;

/**
 * 礼物抽奖，抽奖的奖品界面的开启
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class LuckDrawRodBallView extends LinearLayout {
    /**
     * Handle views that the rod's MoveListener callbacks show or make invisible as the ball's
     * offset crosses the rod's two thresholds.
     */
    private View bottomHandle, topHandle;
    private LuckDrawRodView rockerBall;
    /**
     * Five sevenths of the screen width in pixels, computed in initViews and used as the
     * container's size when the first bitmap background is set.
     */
    private int ballMaxWidth;
    private LinearLayout container;
    private SuccessListener successListener;
    /**
     * Holds the container's layout width from the first setBackgroundDrawable after inflation; the
     * resize block runs only while this is still zero.
     */
    private int baseWidth = 0;
    public LuckDrawRodBallView(Context context) {
        super(context);
        initViews();
    }

    public LuckDrawRodBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        // Views are looked up after this addView, so the ids below must belong to the inflated
        // ld_rod layout.
        addView(inflate(getContext(), R.layout.ld_rod, null));
        topHandle = findViewById(R.id.rocker_top_handle);
        bottomHandle = findViewById(R.id.rocker_bottom_handle);
        container = (LinearLayout) findViewById(R.id.linearlayout);
        rockerBall = (LuckDrawRodView) findViewById(R.id.rocker_ball);
        // The params object is changed in place before the first layout pass, so the rod is
        // measured with the ld_height dimension; the cast requires the rod's parent in the layout
        // to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rockerBall.getLayoutParams();
        //设置木杆显示的高度
        params.height = getContext().getResources().getDimensionPixelSize(R.dimen.ld_height);

        rockerBall.setMoveListener(new LuckDrawRodView.MoveListener() {
            @Override
            public void showTopHandle() {
                topHandle.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideTopHandle() {
                topHandle.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollEnd() {
                if (successListener != null)
                    successListener.onSuccess();
            }

            @Override
            public void showBottomHandle() {
                bottomHandle.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideBottomHandle() {
                bottomHandle.setVisibility(View.INVISIBLE);

            }

            // Asked on each press while no rod animation runs, so successListener must be non-null
            // by then.
            @Override
            public boolean canStartDrag() {
                return successListener.isReady();
            }
        });

        // Integer math, e.g. a 1080 px wide screen gives 1080 * 5 / 7 = 771.
        ballMaxWidth = getResources().getDisplayMetrics().widthPixels * 5 / 7;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    /**
     * 自动触发小球下落，滚动未结束时不触发
     * @return 是否触发
     */
    public boolean dropBall(){

      // Returns false and does nothing while a drag-release or drop animation is still running.
      return  rockerBall.startDrop();
    }

    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest, e.g. 30 dp at density 2.75 gives 82.5 + 0.5 = 83 px.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so the rod view receives the whole gesture and decides itself whether
        // to take it.
        return false;
    }

    public interface SuccessListener {
        void onSuccess();
        boolean isReady();
    }


    @Override
    public void setBackgroundResource(int resid) {
        // Applies the resource to the inner container instead of this view, matching
        // setBackgroundDrawable.
        container.setBackgroundResource(resid);
    }

    @Override
    public void setBackgroundDrawable(Drawable bg) {
        // container is still null for any call made before initViews finishes, such as a
        // background set while the superclass constructor runs, so that call goes to this view
        // itself.
        if (container == null) {
            super.setBackgroundDrawable(bg);
            return;
        }
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        // baseWidth is taken from the container's current layout width, so the resize runs once
        // unless that width is zero.
        if (baseWidth == 0) {
            baseWidth = containerParams.width;

            // Any drawable that is not a BitmapDrawable, and null, skips the resizing.
            BitmapDrawable bitmapDrawable = bg instanceof BitmapDrawable ? (BitmapDrawable) bg : null;
            if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
                //如果有背景图片
                int bgWidth = bitmapDrawable.getBitmap().getWidth();
                int bgHeight = bitmapDrawable.getBitmap().getHeight();
                int tempHeight = bgWidth / bgHeight;
                //配置，高宽值
                containerParams.height = ballMaxWidth - dpToPx(30);

                containerParams.width = ballMaxWidth;

                container.setLayoutParams(containerParams);
            }
        }
        // Reached on every call, so later backgrounds replace the drawable without changing the
        // container's size.
        container.setBackgroundDrawable(bg);
    }
}
