/*
 * Lets a layout be dragged by the finger once setIsDrag enables it. While dragging it moves with
 * setX and setY, following the raw touch point minus the offset where the finger first touched. On
 * release it animates to the left edge or, near the right, to a margin-adjusted right edge, and
 * reports the side to DragListener. onInterceptTouchEvent takes over the gesture from children
 * once the finger passes the touch slop, so dragging works over clickable content. setMoveType
 * limits motion to one axis, and setTouchLimit restricts drags to those that start in a corner
 * area.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.lang.reflect.Field;

/**
 * 拖动
 */
public class DragLayout extends RelativeLayout {

    public static final String TAG = "DragLayout";

    public static final int MOVE_BOTH = 0;
    public static final int MOVE_HORIZONTAL = 1;//只横向移动
    public static final int MOVE_VERTICAL = 2;//只竖向移动

    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;
    private int downRawX;
    private int downRawY;
    private DragListener dragListener;
    /**
     * Half of the screen the finger was last in. It starts on the left and drives onSideChanged.
     */
    private boolean onLeftSide = true;
    private int rightMargin = 0;//右侧边距
    private int bottomMargin = 0;//底部边距
    private int moveType = MOVE_BOTH;//移动类型
    private boolean draggable = false;//是否可拖动
    /**
     * When set, a drag counts only if it began in the area tested by isWithinBounds.
     */
    boolean touchLimited = false;
    int touchSlop;

    public DragLayout(Context context) {
        super(context);
        initScreenMetrics();
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenMetrics();
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScreenMetrics();
    }

    public void initScreenMetrics() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Cached once. It is 0 when the reflective lookup fails, and positions then ignore the
        // status bar.
        statusBarHeight = getStatusBarHeight(getContext());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMargins(int rightMargin, int bottomMargin) {
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
    }

    public void setIsDrag(boolean isDrag) {
        this.draggable = isDrag;
    }

    public void reset() {

    }

    public void animateTo(int status, int top) {
        // Animates to absolute x = status and y = top within the parent; used for the snap on
        // release.
        animate().x(status).y(top).start();
    }

    public int calculateTop(int rawY, int downRawY) {
        // Raw y minus the finger's offset inside the view minus the status bar. rawY 500, downY 40
        // and a 60 px status bar put the top at 400.
        return rawY - downRawY - statusBarHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Down coordinates are recorded here because a child that consumes ACTION_DOWN keeps it
        // from onTouchEvent. Once either axis passes touchSlop, the gesture is taken over and
        // later moves reach onTouchEvent.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = (int) event.getX();
                downRawY = (int) event.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(downRawX - event.getX()) > touchSlop) {
                    return true;
                }
                if (Math.abs(downRawY - event.getY()) > touchSlop) {
                    return true;
                }
            }

        }
        return super.onInterceptTouchEvent(event);
    }

    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        try {
            // Reads the platform's internal status bar dimension id by reflection; any failure
            // leaves the result 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    public void setMoveType(int type) {
        moveType = type;
    }

    public void setFloatViewCallBack(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface DragListener {
        void onSnapped(boolean left);

        void onSideChanged(boolean left);
    }

    public boolean isWithinBounds(int x, int y) {

        // Uses the down point recorded in onInterceptTouchEvent or onTouchEvent, tested against
        // fixed limits of 255 and 250 px from the view's top-left corner.
        if (downRawX < 255 && downRawY < 250) {
            return true;
        }

        return false;

    }

    // 手指触碰屏幕事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while not draggable lets the event go to the parent.
        if (!draggable) {
            return draggable;
        }
        // With touchLimited set, a gesture that began outside isWithinBounds is ignored for its
        // whole length.
        if (touchLimited) {
            if (!isWithinBounds(downRawX, downRawY)) {
                return false;
            }
        }


        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = (int) event.getX();
                downRawY = (int) event.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Reports a side change only when the finger crosses the screen midline;
                // dragListener is called here only when one is set.
                if (rawX >= screenWidth / 2 && onLeftSide) {
                    onLeftSide = false;
                    if (dragListener != null) {
                        dragListener.onSideChanged(onLeftSide);
                    }
                } else if (rawX < screenWidth / 2 && !onLeftSide) {
                    onLeftSide = true;
                    if (dragListener != null) {
                        dragListener.onSideChanged(onLeftSide);
                    }
                }
                // setX and setY move the view without a layout pass, and the axis not covered by
                // moveType keeps its position.
                if (moveType == MOVE_BOTH) {
                    setX(calculateLeft(rawX, downRawX));
                    setY(calculateTop(rawY, downRawY));
                } else if (moveType == MOVE_VERTICAL) {
                    setY(calculateTop(rawY, downRawY));
                } else if (moveType == MOVE_HORIZONTAL) {
                    setX(calculateLeft(rawX, downRawX));
                }

                postInvalidate();
            }
            break;
            case MotionEvent.ACTION_UP: {
                // The release top is clamped to 0, so the view never snaps above the parent's top.
                int top = calculateTop(rawY, downRawY);
                if (top <= 0) {
                    top = 0;
                }

                //多加了右方距离
                if (moveType == MOVE_BOTH) {
                    // Snaps to the side of the midline where the finger is lifted. The right
                    // position leaves rightMargin plus dip2px(10) free, so a 1080 px screen with
                    // rightMargin 200 gives x 850 when dip2px returns 30; the left position is x
                    // 0.
                    if (rawX >= screenWidth / 2) {
                        animateTo(screenWidth - rightMargin - CommonUtils.dip2px(getContext(), 10.0F), top);
                        if (dragListener != null) {
                            dragListener.onSnapped(false);
                        }
                    } else {
                        animateTo(0, top);
                        if (dragListener != null) {
                            dragListener.onSnapped(true);
                        }

                    }
                } else {
                    // Other move types always snap to x 0 at the clamped top and do not notify the
                    // listener.
                    animateTo(0, top);
                }
            }
            break;
        }
        return true;
    }

    public int calculateLeft(int rawX, int downRawX) {
        // Raw x minus the finger's offset inside the view, so the touched point stays under the
        // finger.
        return rawX - downRawX;
    }

    public void setTouchLimit(boolean limit) {
        touchLimited = limit;
    }


}
