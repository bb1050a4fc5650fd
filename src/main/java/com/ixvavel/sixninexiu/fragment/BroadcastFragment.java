package com.ixvavel.sixninexiu.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.event.BroadcastManager;
import com.ixvavel.sixninexiu.event.EventBus;

/**
 * Base of the pages that listen to the app's local events. A subclass builds its own view in
 * onCreateView (this class returns none); to get events it returns true from registerReceiver(),
 * adds its actions in setBroadcastFilter() and handles them in onReceive(). The receiver lives from
 * onCreate to onDestroy. Page stats are recorded while the page is resumed and visible, when
 * getFragmentTag() is non-empty.
 */
public abstract class BroadcastFragment extends Fragment implements BroadcastManager.BroadcastListener {

	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.init();
		// registerReceiver() must answer the same here and in onDestroy so the two calls pair up.
		if (registerReceiver()) {
			receiver = getBroadcastManager().createReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcastFilter(filter);
			getBroadcastManager().registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(getFragmentTag()) && getUserVisibleHint()) {
			StatsTracker.onPageStart(getFragmentTag());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!TextUtils.isEmpty(getFragmentTag()) && getUserVisibleHint()) {
			StatsTracker.onPageEnd(getFragmentTag());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isResumed() && !TextUtils.isEmpty(getFragmentTag())) {
			if (isVisibleToUser) {
				StatsTracker.onPageStart(getFragmentTag());
			} else {
				StatsTracker.onPageEnd(getFragmentTag());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (registerReceiver() && receiver != null) {
			getBroadcastManager().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/** The name page stats are recorded under; "" records none. */
	public String getFragmentTag() {
		return "";
	}

	/** Whether this page listens to local events. */
	public boolean registerReceiver() {
		return false;
	}

	/** Adds the actions this page listens to. */
	public void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	public void onReceive(String action, int code, Bundle bundle) {
	}

	private BroadcastManager getBroadcastManager() {
		return EventBus.getInstance().getBroadcastManager();
	}
}
