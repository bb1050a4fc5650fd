/*
 * A PopupWindow whose dismissal also undoes the setup it was built with. It can hide a companion
 * view, answer a pending ValueCallback<Uri> exactly once, and set the host activity's window alpha
 * back to fully opaque. Each constructor fills a different subset of the three fields, and dismiss
 * acts only on the ones that are non-null.
 */
package com.ixvavel.sixninexiu.view;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.PopupWindow;

/**
 * A popup window that hides its companion view and restores the host window's alpha when dismissed.
 */
public class DimmedPopupWindow extends PopupWindow {
    private View anchorView = null;
    private ValueCallback<Uri> filePathCallback = null;

    /**
     * Set only by the constructor that takes an Activity; when it is null, dismiss leaves the
     * window alpha alone.
     */
    private Activity hostActivity = null;

    public DimmedPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public DimmedPopupWindow(View contentView, int width, int height, boolean focusable,Activity activity) {
        super(contentView, width, height, focusable);
        hostActivity  = activity;
    }


    public DimmedPopupWindow(View contentView, int width, int height, boolean focusable, View anchorView, ValueCallback<Uri> filePathCallback) {
        super(contentView, width, height, focusable);
        this.anchorView = anchorView;
        this.filePathCallback = filePathCallback;
    }

    public DimmedPopupWindow(View contentView, int width, int height, boolean focusable, View anchorView) {
        super(contentView, width, height, focusable);
        this.anchorView = anchorView;
        this.filePathCallback = null;
        // The companion view is shown as soon as the popup is built, so anchorView must be
        // non-null for this constructor.
        anchorView.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the companion view, answers a pending file callback and restores the window alpha.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (anchorView != null) {
            anchorView.setVisibility(View.GONE);
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(Uri.parse(""));
            // Clearing the field after answering means a second dismiss does not answer the
            // callback again.
            filePathCallback = null;
        }

        if (hostActivity  != null){
            WindowManager.LayoutParams lp = hostActivity.getWindow().getAttributes();
            lp.alpha = 1f;
            hostActivity.getWindow().setAttributes(lp);
        }

    }
    /**
     * Hides the companion view, then calls PopupWindow's own dismiss and skips the override, so a
     * pending file callback is not answered and the window alpha is not reset.
     */
    public void dismissAnchored() {

        if (anchorView != null) {
            anchorView.setVisibility(View.GONE);
        }
        super.dismiss();
    }

}
