/*
 * Shows a loading dialog. onCreate inflates the loading layout and looks up its views, after which
 * callers set a message, a failure icon or a progress text, and each show restarts the spinning
 * animation on the image. The setters use views found in init, so they work only after the dialog
 * has been created, for example by a first show.
 */
package com.ixvavel.sixninexiu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

public class CustomerDialog extends Dialog {
    private Context context;
    private TextView tv;
    private FrameLayout fl_frame;
    private TextView tv_progress;
    private ImageView imageView;
    private ImageView upload_fail;

    public CustomerDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public CustomerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected CustomerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view=LayoutInflater.from(context).inflate(R.layout.recordvideo_loading,null);
        setContentView(view);
        tv=(TextView)view.findViewById(R.id.tipTextView);
        fl_frame = (FrameLayout) view.findViewById(R.id.fl_frame);
        imageView=(ImageView) view.findViewById(R.id.img);
        upload_fail = (ImageView) view.findViewById(R.id.upload_fail);
        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        // Progress text stays hidden until setProgress is called.
        tv_progress.setVisibility(View.GONE);
    }

    /**
     * 设置提示文字,fail 为 true 时显示失败图标
     */
    public void setContent(String text, boolean fail) {
        tv.setText(text);
        if (fail) {
            upload_fail.setVisibility(View.VISIBLE);
        } else {
            upload_fail.setVisibility(View.GONE);
        }
    }
    //显示百分比进度
    public void setProgress(String text) {
        // Shows both the frame and the progress text; goneProgress hides only the frame.
        fl_frame.setVisibility(View.VISIBLE);
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText(text);
    }
    public void goneProgress(){
        fl_frame.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // The animation is loaded and started on every show, so reopening the dialog restarts it.
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        imageView.startAnimation(operatingAnim);
    }
}
