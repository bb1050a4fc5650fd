/*
 * Animates this layout's width from its current value toward the full screen width, and goes back
 * to zero after reaching it. start computes a per-tick step and runs ProgressTask on a Timer
 * thread. Each tick changes progressWidth there and posts the new width to the Handler, so the
 * layout change happens on the Handler's thread. Detaching from the window cancels the timer and
 * attaching again restarts it with the saved interval, while reset stops it and rewinds the width.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class BothLineProgress extends LinearLayout {
	/**
	 * 定时器
	 */
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler = new Handler();
	private ViewGroup.LayoutParams layoutParams = null;
	
	private float progressWidth = 0;
	private float screenWidth = 0;
	private float step = 1;
	private boolean running = true;
	private Context context;

	public BothLineProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initScreenWidth();
	}

	public BothLineProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initScreenWidth();
	}
	
	public BothLineProgress(Context context) {
		super(context);
		this.context = context;
		initScreenWidth();
	}
	
	private void initScreenWidth() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}

	public void start(long duration,int intervalltime) {
		if(intervalltime<1)
			intervalltime = 10;
		layoutParams = this.getLayoutParams();
		progressWidth = layoutParams.width;
		// The step spreads the remaining width over duration/interval ticks. For example, screen
		// 1080px, start width 0, and 1000ms at 10ms give 100 ticks of 10.8px.
		step = (screenWidth - progressWidth)  / ((float)duration/(float)intervalltime);
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
		interval = intervalltime;
		pausedByDetach = false;
		// A cancelled Timer cannot take new tasks, so each run needs a fresh Timer and task.
		timer = new Timer();
		timerTask = new ProgressTask();
		timer.schedule(timerTask, 0, intervalltime);
	}

	private int interval = 10;
	private boolean pausedByDetach = false;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(pausedByDetach){
			pausedByDetach = false;
			timer = new Timer();
			timerTask = new ProgressTask();
			timer.schedule(timerTask, 0, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// cancel returns true only if the task would still have run, so the restart flag is set
		// only for a live animation.
		if(timerTask!=null && timerTask.cancel()){
			timer.cancel();
			pausedByDetach = true;
		}
	}
	
	private class ProgressTask extends TimerTask {
		@Override
		public void run() {
			if(running){
				// The width wraps to 0 once it reaches the screen width, so the bar loops instead
				// of stopping.
				if(progressWidth >= screenWidth){
					progressWidth = 0;
				}else{
					progressWidth = progressWidth+step;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						layoutParams.width = (int) progressWidth;
						setLayoutParams(layoutParams);
					}
				});
			}else{
				//结束进程任务
				if(finishListener!=null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							finishListener.onFinish();
						}
					});
					timerTask.cancel();
					timer.cancel();
				}
			}
		}
	}
	
	public void reset(){
		if(timerTask!=null)
			timerTask.cancel();
		if(timer!=null)
			timer.cancel();
		pausedByDetach = false;
		progressWidth = 0;
		running = true;
	}
	
	public void setOnFinishLisenter(OnFinishListener listener){
		finishListener = listener;
	}
	
	private OnFinishListener finishListener;
	
	public interface OnFinishListener{
		public void onFinish();
	}

}
