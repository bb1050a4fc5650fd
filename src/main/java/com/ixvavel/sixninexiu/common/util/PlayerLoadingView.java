/*
 * Shows the player's loading overlay from a ViewStub. The constructor inflates it, picks the
 * status image from the state string and prepares a sliding-bar animator. startAnimation and
 * stopAnimation then run and discard that animator.
 */
package com.ixvavel.sixninexiu.common.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;

public class PlayerLoadingView {
    private Context context;
    private ViewStub stub;
    private View loadingView;
    private String loadingState = "";
    private ImageView loadingPaint;
    private ImageView statusView;
    private ObjectAnimator translateAnimator;

    public PlayerLoadingView(Fragment fragment, ViewStub viewstub, String lState) {
        this.context = fragment.getContext();
        this.stub = viewstub;
        this.loadingState = lState;
        // Always true for a new object, so construction always inflates the stub; a ViewStub can
        // be inflated only once, so each stub needs its own instance.
        if (loadingView == null) {
            stub.setLayoutResource(R.layout.live_room_playerloading);
            loadingView = stub.inflate();
            updateStatusView();
        }
    }

    private void updateStatusView() {
        loadingPaint = (ImageView) loadingView.findViewById(R.id.playloading_paint);
        statusView = (ImageView) loadingView.findViewById(R.id.play_status);
        // State "1" shows the moving bar and the loading image. Any other value, including empty,
        // hides the bar and shows the no-play image.
        if("1".equals(loadingState)) {
            loadingPaint.setVisibility(View.VISIBLE);
            statusView.setImageResource(R.drawable.play_status_loading);
        }else {
            loadingPaint.setVisibility(View.INVISIBLE);
            statusView.setImageResource(R.drawable.play_status_no);
        }
        createAnimator();
    }

    private void createAnimator() {
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // Slides the bar from 0 to 165 dp in 3 seconds at constant speed, repeating
        // Integer.MAX_VALUE times, in effect until cancelled.
        translateAnimator = ObjectAnimator.ofFloat(loadingPaint, "translationX", 0f, CommonUtils.dip2px(context,165f));
        translateAnimator.setDuration(3000);
        translateAnimator.setInterpolator(linearInterpolator);
        translateAnimator.setRepeatCount(Integer.MAX_VALUE);
    }

    /**
     * Does nothing while running; after stopAnimation, a fresh animator is built.
     */
    public void startAnimation(){
        if(translateAnimator!=null){
            if(translateAnimator.isRunning()){
                return;
            }else {
                translateAnimator.start();
            }
        }else {
            createAnimator();
            translateAnimator.start();
        }
    }

    public void stopAnimation(){
        if(translateAnimator!=null) {
            // Cancel leaves translationX where it stopped; nulling the field makes the next start
            // rebuild the animator.
            translateAnimator.cancel();
            translateAnimator=null;
        }

    }
}
