/*
 * A horizontal scroller that reports, on every scroll change, whether it sits at the left edge,
 * the right edge or in between. At either edge it lets the parent intercept touches again; in
 * between it blocks the parent, so swipes stay inside the scroller. An optional ScrollListener
 * receives the matching callback.
 */
package com.ixvavel.sixninexiu.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class FullScreenGiftScroller extends HorizontalScrollView {

    private ScrollListener listener;

    public FullScreenGiftScroller(Context context) {
        super(context);
    }

    public FullScreenGiftScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenGiftScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        dispatchScrollState();
    }

    private void dispatchScrollState() {
        View targetView=getChildAt(0);
        // The right edge is tested first, so content narrower than the view reports onScrollEnd,
        // not onScrollStart. Example: a child 2000 px wide, a view 1080 px wide and scrollX 920
        // give 920+1080 = 2000, which counts as the end.
        if (targetView!=null&&targetView.getMeasuredWidth()<=getScrollX()+ getWidth()) {//滑动到最右边了
            getParent().requestDisallowInterceptTouchEvent(false);
            if (listener!=null){
                listener.onScrollEnd();
            }
        } else if (getScrollX()==0) {//滑动到最左边了
            getParent().requestDisallowInterceptTouchEvent(false);
            if (listener!=null){
                listener.onScrollStart();
            }
        }else{
            // This stops the parent from taking over a swipe while there is still content to
            // scroll in both directions.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (listener!=null){
                listener.onScrollMiddle();

            }
        }
    }

    public ScrollListener getListenner() {
        return listener;
    }

    public void setListenner(ScrollListener listenner) {
        this.listener = listenner;
    }

    public interface ScrollListener{
        void onScrollStart();
        void onScrollEnd();
        void onScrollMiddle();
    }
}
