/*
 * Base for fragments that build their own view through inflate(), optionally wire a title-bar back
 * button, and report page start and end to StatsTracker. Stats are sent only when a subclass
 * returns a non-empty getFragmentTag(), and they count a page only while it is both resumed and
 * visible, either on resume or pause or when visibility changes while resumed. A subclass that
 * returns true from registerReceiver() gets a receiver registered in onCreate with the actions it
 * adds in setBroadcastFilter, delivered to onReceive and unregistered in onDestroy.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.event.BroadcastManager;
import com.ixvavel.sixninexiu.event.EventBus;

public abstract class BaseFragment extends Fragment implements BroadcastManager.BroadcastListener {

    protected View view;
    private BroadcastReceiver receiver;
    private String Tag = "BaseFragment";

    protected abstract View inflate(LayoutInflater inflater);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus.init() is called only while attached to an activity.
        if(getActivity() != null){
            EventBus.init();
        }
        // registerReceiver() must give the same answer here and in onDestroy, since onDestroy
        // unregisters only the receiver created here.
        if (registerReceiver()) {
            receiver = getDataBroadcase().createReceiver(this);
            IntentFilter mIntentFilter = new IntentFilter();
            setBroadcastFilter(mIntentFilter);
            getDataBroadcase().registerReceiver(receiver, mIntentFilter);
        }
    }

    public void onResume() {
        super.onResume();
        // Only a visible page is counted on resume; hidden pager pages are started later through
        // setUserVisibleHint.
        if (!TextUtils.isEmpty(getFragmentTag()) && getUserVisibleHint()) {
            StatsTracker.onPageStart(getFragmentTag());
        }
    }

    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getFragmentTag()) && getUserVisibleHint()) {
            StatsTracker.onPageEnd(getFragmentTag());
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes before resume are not reported, because onResume reports them.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses build the whole view; the back button is wired afterwards, so inflate() must
        // not depend on it.
        view = inflate(inflater);
        if (containTitleBar()) {
            setBackListener();
        }
        return view;
    }

    protected boolean containTitleBar() {
        return true;
    }

    private void setBackListener() {
        // Layouts without the left_btn view are skipped, so containTitleBar() may stay true for
        // them.
        if (view.findViewById(R.id.left_btn) == null) {
            return;
        }
        view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.goBack(getActivity());
            }
        });
    }

    @Override
    public void onReceive(String action, int event, Bundle bundle) {

    }

    public void setBroadcastFilter(IntentFilter mIntentFilter) {

    }

    private BroadcastManager getDataBroadcase() {
        return EventBus.getInstance().getBroadcastManager();
    }

    /**
     * Default false means no receiver; override to return true.
     */
    public boolean registerReceiver() {
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registerReceiver()) {
            getDataBroadcase().unregisterReceiver(receiver);
        }
    }
}
