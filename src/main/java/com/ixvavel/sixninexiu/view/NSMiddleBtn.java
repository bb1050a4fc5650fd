/*
 * A tab-bar button that inflates its own layout into itself and shows selection by swapping a
 * normal child view for a pressed one. Every constructor runs init, which looks up the child
 * views. setContent can therefore be called only after construction: it fills in the icon and
 * title and applies the selected state. If either state view is missing from the layout, a toast
 * is shown instead of changing visibility.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;

public class NSMiddleBtn extends FrameLayout {

    private View rootView;
    TextView titleView;
    View normalView;
    View pressedView;
    ImageView iconView;
    ImageView tagView;

    public NSMiddleBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NSMiddleBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NSMiddleBtn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's views directly under the
        // FrameLayout, so the lookups below search this view's own children.
        rootView = LayoutInflater.from(context).inflate(R.layout.ns_maintab_middle_btn, this);
        normalView = rootView.findViewById(R.id.il_middle_nomal);
        pressedView = rootView.findViewById(R.id.iv_middle_press);
        iconView = (ImageView) rootView.findViewById(R.id.imageview);
        tagView = (ImageView) rootView.findViewById(R.id.imageview_tag);
        titleView = (TextView) rootView.findViewById(R.id.textview);
        // The title gets a color state list, so its color is resolved from the view's drawable
        // state rather than fixed once.
        titleView.setTextColor(getResources().getColorStateList(R.color.ns_maintab_text_color));
    }

    public void setContent(int icon, String title, boolean selected) {
        iconView.setImageResource(icon);
        titleView.setText(title);
        setSelectedState(selected);
    }

    /**
     * After a successful call exactly one of the two views is visible: selected shows pressedView,
     * unselected shows normalView.
     */
    public void setSelectedState(boolean isSelected) {
        if (normalView != null && pressedView != null) {
            if (isSelected) {
                normalView.setVisibility(GONE);
                pressedView.setVisibility(VISIBLE);
            } else {
                normalView.setVisibility(VISIBLE);
                pressedView.setVisibility(GONE);
            }
        } else {
            ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "布局初始化异常！请重新打开");
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        LogUtil2.d("--dispatchSetPressed----" + pressed);
    }

}
