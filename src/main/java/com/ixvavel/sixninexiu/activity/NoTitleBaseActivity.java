/*
 * Base for title-less activities. onCreate removes the title, initializes EventBus, optionally
 * registers a broadcast receiver, and only then calls the subclass's setContentView(). Subclasses
 * opt in by returning true from registerReceiver() and adding actions in setBroadcastFilter();
 * events then arrive at onReceive. Resume and pause always report activity stats, and they report
 * object stats too when getActStatisticsTag() is not empty.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.event.BroadcastManager;
import com.ixvavel.sixninexiu.event.EventBus;

public abstract class NoTitleBaseActivity extends FragmentActivity implements BroadcastManager.BroadcastListener {
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set, which is why the subclass layout comes last in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        EventBus.init();
        // registerReceiver() must give the same answer in onDestroy, where it decides whether to
        // unregister this receiver.
        if (registerReceiver()) {
            receiver = getDataBroadcase().createReceiver(this);
            IntentFilter intent_filter = new IntentFilter();
            setBroadcastFilter(intent_filter);
            getDataBroadcase().register(receiver, intent_filter);
        }
        setContentView();
    }

    private BroadcastManager getDataBroadcase() {
        return EventBus.getInstance().getBroadcastManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getActStatisticsTag()))
            StatsTracker.onObjectResume(this);
        StatsTracker.onActivityResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getActStatisticsTag()))
            StatsTracker.onObjectPause(this);
        StatsTracker.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registerReceiver()) {
            getDataBroadcase().unregister(receiver);
        }
    }

    protected abstract void setContentView();

    /**
     * The default empty tag means that only activity-level stats are reported.
     */
    protected String getActStatisticsTag() {
        return "";
    }

    @Override
    public void onReceive(String type, int intType, Bundle obj) {

    }

    public boolean registerReceiver() {
        return false;
    }

    public void setBroadcastFilter(IntentFilter intent_filter) {
    }
}
