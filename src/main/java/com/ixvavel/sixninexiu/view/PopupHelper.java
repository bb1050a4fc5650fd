/*
 * Wraps one content view in a PopupWindow with a transparent background. It can place the popup as
 * a drop-down, above an anchor, at a window position, or full width sliding in from the top or
 * bottom edge. showBelow and showAboveView build the window once and reuse it. Every other show
 * method calls createPopup and replaces it, which also resets touch handling to dismissable.
 */
package com.ixvavel.sixninexiu.view;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixvavel.sixninexiu.R;

public class PopupHelper {
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_FULL_WIDTH = 1;
    private View contentView;
    private PopupWindow popupWindow;

    public PopupHelper(View contentView) {
        this.contentView = contentView;
    }

    public void showBelow(View anchor) {
        if (popupWindow == null) createPopup(0);
        popupWindow.showAsDropDown(anchor);
    }

    public void showAboveView(View anchor) {
        if (popupWindow == null) createPopup(0);
        anchor.measure(0, 0);

        // measure(0, 0) passes UNSPECIFIED specs, so the anchor reports its natural size. The
        // negative offsets move the popup's top-left corner from the anchor's bottom-left to one
        // anchor width further left, level with the anchor's top.
        int x_offset = -anchor.getMeasuredWidth();
        int y_offset = -anchor.getMeasuredHeight();

        popupWindow.showAsDropDown(anchor, x_offset, y_offset);
    }

    public void showAsDropDownAt(View anchor, int xOffset, int yOffset) {
        createPopup(0);
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        createPopup(0);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Needs an earlier show or createPopup call; before that, popupWindow is null.
     */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void showUpAnimated(View parent) {
        showAtOffset(parent, 0, 0);

    }

    public void showAtOffset(View parent, int xOffset, int yOffset) {
        createPopup(0);
        popupWindow.setAnimationStyle(R.style.AnimationUpPopup);
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = contentView.getMeasuredHeight();
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        // Subtracting the popup height places its bottom edge on the anchor's top. For example, an
        // anchor at window y 800 with a 200 px popup gives y 600.
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, location[0] + xOffset,
                location[1] + yOffset - height);
    }

    public void showFromBottom(View parentView) {
        createPopup(MODE_FULL_WIDTH);
        popupWindow.setAnimationStyle(R.style.AnimationFromButtom);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    public void showFromTop(View parentView) {
        createPopup(MODE_FULL_WIDTH);
        popupWindow.setAnimationStyle(R.style.AnimationFromTop);
        popupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, 0, getTopOffset());
    }

    /**
     * Converts 25 dp with the system density and rounds to the nearest pixel, for example 75 px at
     * density 3.0.
     */
    private int getTopOffset() {
        float dpMultiplier = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(25f * dpMultiplier);
    }




    /**
     * Also needs popupWindow to exist. createPopup passes true, so each new window starts
     * outside-touch dismissable and focusable.
     */
    public void setTouchDismissable(boolean dismissable) {
        if (dismissable) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        } else {
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(false);
        }
    }

    /**
     * Any mode other than the two constants leaves the previous window in place, or null if none
     * was built yet.
     */
    public void createPopup(int mode) {
        if (mode == MODE_DEFAULT) {
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (mode == MODE_FULL_WIDTH) {
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ColorDrawable drawable = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(drawable);
        setTouchDismissable(true);
    }
}
