/*
 * ViewPager meant to sit inside an outer pager that is passed to setmPager. On touch-down it stops
 * the outer pager from intercepting, and once a swipe would go past its own first or last page it
 * hands the gesture back. IllegalArgumentException thrown by the base touch handling is logged and
 * swallowed.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private float downX;
    /**
     * 1 while this pager holds the gesture and 0 once it has been handed to the outer pager; reset
     * on each ACTION_DOWN.
     */
    private int interceptMode = 1;
    private ViewPager pager;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager getmPager() {
        return pager;
    }

    public void setmPager(ViewPager mPager) {
        this.pager = mPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 当前点击事件
        try {
            float currentX = ev.getX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // pager must be set before the first touch, because it is dereferenced here
                    // with no null check and only IllegalArgumentException is caught.
                    pager.requestDisallowInterceptTouchEvent(true);
                    interceptMode = 1;
                    downX = currentX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 当前的模式如果是允许滚动
                    if (interceptMode == 1) {
                        // 已在第一页,并且手指向右滑动
                        if (currentX - downX > 5) {
                            // A move of more than 5 px from the down point counts as a swipe. Down
                            // at 100 and now at 106 on page 0 hands the gesture to the outer
                            // pager.
                            if (getCurrentItem() == 0) {
                                interceptMode = 0;
                                pager.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        // 已在最后一页,并且手指向左滑动
                        if (currentX - downX < -5) {
                            if (getCurrentItem() == getAdapter().getCount() - 1) {
                                interceptMode = 0;
                                pager.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The gesture has ended, so the outer pager may intercept again; falling
                    // through to default adds nothing.
                    pager.requestDisallowInterceptTouchEvent(false);
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, in which case the event is reported as not
        // intercepted.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }
}
