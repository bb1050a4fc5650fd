/*
 * Draws the wooden ball image and moves it down the rod by scrolling the view's content: a scrollY
 * of -n shows the ball n pixels lower. Dragging places the ball at the finger's y, limited to [0,
 * maxDragOffset]. On release, autoReturn either animates the ball back to the top or drops it to
 * the bottom; after a drop, a delayed handler message bounces it back and calls onScrollEnd.
 * startDrop runs the same drop without a touch. Each scrollTo tells the MoveListener which
 * thresholds the offset has passed, so a listener must be set before any scroll happens.
 */
package com.zalvotia.luckdraw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Scroller;

import com.ixvavel.sixninexiu.R;

/**
 *
 * 礼物抽奖动画木杆视图
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class LuckDrawRodView extends ImageView {
    /**
     * One Scroller drives every animation, and its isFinished state decides whether a press, drop
     * or new animation may start.
     */
    public Scroller scroller;
    /**
     * Field initializers run after the ImageView constructor and before each constructor body, so
     * these drawables and the offsets derived from their intrinsic heights are ready before the
     * scroller exists.
     */
    Drawable barInverseDrawable = getResources().getDrawable(R.drawable.ld_wood_bar_inverse);
    Drawable barDrawable = getResources().getDrawable(R.drawable.ld_wood_bar);
    Drawable ballDrawable = getResources().getDrawable(R.drawable.ld_wood_ball);
    //木杆的总体长度
    float rodHeight = getContext().getResources().getDimensionPixelSize(R.dimen.ld_height);
    //用来控制最大的可拖动的值：木杆的高度减去小球的高度
    float maxDragOffset = rodHeight - ballDrawable.getIntrinsicHeight();
    /**
     * Half of the rod height left after both paddings and both bar heights are removed; used as
     * the upper threshold.
     */
    float halfwayOffset = (rodHeight - getContext().getResources().getDimensionPixelSize(R.dimen.ld_bar_padding_top) -
            getContext().getResources().getDimensionPixelSize(R.dimen.ld_rocker_padding_top) -
            barInverseDrawable.getIntrinsicHeight() - barDrawable.getIntrinsicHeight()) / 2;
    float upperThreshold = halfwayOffset;
    /**
     * Example: rodHeight 400, paddings 20 and 10, bars 40 and 50 give halfway (400-80-40-50)/2 =
     * 140 and lower = 140+20+10+50 = 220, so an offset of 100 shows only the top handle, 180 shows
     * neither and 300 shows only the bottom one.
     */
    float lowerThreshold = halfwayOffset
            + getContext().getResources().getDimensionPixelSize(R.dimen.ld_bar_padding_top)
            + getContext().getResources().getDimensionPixelSize(R.dimen.ld_rocker_padding_top)
            + barDrawable.getIntrinsicHeight();
    /**
     * 自己动的监听器
     */
    private MoveListener moveListener;
    /**
     * Created during construction, so it uses the constructing thread's looper; message 291
     * arrives when a drop's duration has passed.
     */
    private android.os.Handler scrollHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            LuckDrawRodView.this.post(new Runnable() {
                @Override
                public void run() {
                    // If the drop is still running when the message arrives, it jumps to the
                    // drop's end so the bounce-back starts from the bottom.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                        scrollTo(getScrollX(), scroller.getCurrY());
                    }
                    // A delta of -scrollY brings the offset back to 0 over 1500 ms; onScrollEnd
                    // fires right after this bounce starts, not after it ends.
                    animateScrollTo(-getScrollY());
                    moveListener.onScrollEnd();
                }
            });
        }
    };


    public LuckDrawRodView(Context context) {
        super(context);
        // Each constructor creates the scroller and sets the ball image; the drawables are already
        // loaded by the field initializers.
        scroller = new Scroller(context);
        setImageResource(R.drawable.ld_wood_ball);
    }

    public LuckDrawRodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        setImageResource(R.drawable.ld_wood_ball);
    }

    public LuckDrawRodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        setImageResource(R.drawable.ld_wood_ball);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Compares the downward offset -y with both thresholds; an offset exactly equal to a
        // threshold leaves that handle unchanged.
        if (-y > upperThreshold)
            moveListener.hideTopHandle();
        if (-y < upperThreshold)
            moveListener.showTopHandle();
        if (-y < lowerThreshold)
            moveListener.hideBottomHandle();
        if (-y > lowerThreshold)
            moveListener.showBottomHandle();
    }

    @Override
    public void computeScroll() {

        // Called by the framework while drawing; invalidate asks for another frame, so each frame
        // advances the animation until the scroller finishes.
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                int oldX = getScrollX();
                int oldY = getScrollY();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                if (oldX != x || oldY != y) {
                    scrollTo(x, y);
                }

                invalidate();
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scrolling moves the content, not the view, so the finger's y inside the view maps
        // directly to the ball's offset.
        float y = event.getY();
        int action = event.getAction();

        switch (action) {
        // An allowed press falls through into the MOVE case, so the ball jumps to the finger at
        // once; returning false refuses the rest of this gesture.
        case MotionEvent.ACTION_DOWN:
            //当前的滚动是不是结束了
            if (scroller.isFinished()) {
                //判断是否可以可抽奖了
                boolean canStartDrag= moveListener.canStartDrag();
                if(!canStartDrag){
                    //还不能抽奖
                    return false;
                }
            } else {
                //如果在滚动过程中什么都不做了
                return false;
            }
            //按下时同样按触点位置移动小球
        case MotionEvent.ACTION_MOVE:
            //如果当前的滚动的距离，是在小球移动的最大距离内我们可以继续移动
            if (y > 0 && y < maxDragOffset)
                scrollTo(getScrollX(), -(int) y);
            else if (y <= 0)
                scrollTo(getScrollX(), 0);
            else if (y >= maxDragOffset)
                scrollTo(getScrollX(), -(int) maxDragOffset);
            // MOVE ends here and returns true below, so later events in the gesture keep arriving.
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            //松手后回弹或触发下落
            autoReturn(y);
            super.onTouchEvent(event);
        }
        return true;
        default:
            break;
        }

        super.onTouchEvent(event);
        return true;
    }

    private void autoReturn(float y) {
        // Example: rodHeight 400 and ball 60 give maxDragOffset 340; a release at y 150 gives
        // 150+30 = 180 <= 200, so the ball returns, while a release at y 200 gives 230, so it
        // drops.
        if (y + ballDrawable.getIntrinsicHeight() / 2f <= rodHeight / 2f)  //未过木杆一半，直接恢复
            animateScrollTo(-getScrollY());
        else {
            // The delta takes scrollY to -maxDragOffset, e.g. from -200 it is -(340-200) = -140;
            // the message is sent after the same 300 ms so the bounce follows the landing.
            animateScrollTo(-(int) (maxDragOffset + getScrollY()), 300);  //否则触发，
            scrollHandler.sendEmptyMessageDelayed(291, 300);
        }
    }

    void animateScrollTo(int targetY) {
        animateScrollTo(targetY, 1500);
    }

    //自动滑落的过程
    void animateScrollTo(int targetY, int time) {
        // The request is ignored while another animation runs; targetY is a distance added to the
        // current scrollY, not an absolute position.
        if (scroller.isFinished()) {
            int startY = getScrollY();
            scroller.startScroll(getScrollX(), startY, getScrollX(), targetY, time);
            postInvalidate();
        }
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * 自动触发小球下落，滚动未结束时不触发
     */
    public boolean startDrop() {
        // Drops from wherever the ball currently rests, taking 1500 ms, and then bounces back and
        // signals like a released drag.
        boolean isFinished=scroller.isFinished();
        if (isFinished) {
            animateScrollTo(-(int) (maxDragOffset + getScrollY()), 1500);
            scrollHandler.sendEmptyMessageDelayed(291, 1500);
            return  true;
        }
        return false;
    }

    /**
     * Threshold callbacks come from scrollTo, onScrollEnd from the delayed drop message, and
     * canStartDrag from each press while idle.
     */
    public interface MoveListener {
        void showTopHandle();

        void hideTopHandle();

        void onScrollEnd();

        void showBottomHandle();

        void hideBottomHandle();
        //是否可以开始拖动
        boolean canStartDrag();
    }
}
