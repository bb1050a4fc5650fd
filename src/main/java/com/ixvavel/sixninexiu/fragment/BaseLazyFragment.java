/*
 * Base for fragments without a prepared view, offering the same page-visibility stats as
 * BaseFragment and, when registerReceiver() returns true, a broadcast receiver registered in
 * onCreate with the actions added in setBroadcastFilter and unregistered in onDestroy. Subclasses
 * create their own view and override getFragmentTag() to enable the StatsTracker reports.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.event.BroadcastManager;
import com.ixvavel.sixninexiu.event.EventBus;

public class BaseLazyFragment extends Fragment implements BroadcastManager.BroadcastListener {


    private BroadcastReceiver receiver;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity() != null){
            EventBus.init();
        }
        if (registerReceiver()) {
            receiver = getDataBroadcase().createReceiver(this);
            IntentFilter mIntentFilter = new IntentFilter();
            setBroadcastFilter(mIntentFilter);
            getDataBroadcase().registerReceiver(receiver, mIntentFilter);
        }
    }

    public void onResume() {
        super.onResume();
        // On resume, only a visible page starts a stats page, so hidden pager pages start when
        // setUserVisibleHint(true) arrives.
        if (getUserVisibleHint() && !TextUtils.isEmpty(getFragmentTag())) {
            StatsTracker.onPageStart(getFragmentTag());
        }
    }

    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !TextUtils.isEmpty(getFragmentTag())) {
            StatsTracker.onPageEnd(getFragmentTag());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Changes that arrive before the fragment is resumed are left to onResume and onPause.
        if (isResumed() && !TextUtils.isEmpty(getFragmentTag())) {
            if (isVisibleToUser) {
                StatsTracker.onPageStart(getFragmentTag());
            } else {
                StatsTracker.onPageEnd(getFragmentTag());
            }
        }
    }

    public String getFragmentTag() {
        return "";
    }

    @Override
    public void onReceive(String action, int event, Bundle bundle) {

    }

    public void setBroadcastFilter(IntentFilter mIntentFilter) {

    }

    private BroadcastManager getDataBroadcase() {
        return EventBus.getInstance().getBroadcastManager();
    }

    public boolean registerReceiver() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only under the same check used to register it in onCreate.
        if (registerReceiver()) {
            getDataBroadcase().unregisterReceiver(receiver);
        }
    }
}
