/*
 * Base for the app's screens. onCreate hides the title bar, starts the event bus, can register a
 * broadcast receiver, lets the subclass set its layout and then wires a back button. A subclass
 * opts into broadcasts by returning true from registerReceiver() and adding actions in
 * setBroadcastFilter, and the same receiver is unregistered in onDestroy. Resume and pause are
 * reported to StatsTracker, with per-object tracking only when getActStatisticsTag() is non-empty.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.event.BroadcastManager;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

public abstract class BaseActivity extends FragmentActivity implements
		BroadcastManager.BroadcastListener {
	
	private BroadcastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView below, because window features cannot be requested
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		EventBus.init();
		if(registerReceiver()){
			receiver = this.getDataBroadcase().createReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcastFilter(filter);
			this.getDataBroadcase().registerReceiver(receiver, filter);
		}
		setContentView();
		// The back listener is wired after the layout exists because it looks up left_btn in the
		// inflated view, so a layout without that id gets no listener.
		setBackListener();
	}
	public void setBackListener(){
		if(this.findViewById(R.id.left_btn)==null)return;
		this.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.finishActivity(BaseActivity.this);				
			}
		});
	}
	private BroadcastManager getDataBroadcase(){
		return EventBus.getInstance().getBroadcastManager();
	}
	public void setBroadcastFilter(IntentFilter filter) {	
	}

	@Override
	public void onReceive(String action, int type, Bundle data) {
		
	}

	/**
	 * Both onCreate and onDestroy read this, so an override must return the same value each time
	 * for registration and unregistration to pair up.
	 */
	public boolean registerReceiver() {

		return false;
	}
	protected abstract void setContentView();
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getActStatisticsTag())) {
            StatsTracker.onObjectResume(this);
        }
        StatsTracker.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getActStatisticsTag())) {
            StatsTracker.onObjectPause(this);
        }
        StatsTracker.onActivityPause(this);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(registerReceiver()){
    		this.getDataBroadcase().unregisterReceiver(receiver);
		}
    }
    /**
     * 设置统计 key
     */
    protected String getActStatisticsTag() {
        return "";
    }
}
