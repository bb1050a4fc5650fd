/*
 * Routes a back press through fragments. The top-most visible fragment that implements
 * BackPressable and consumes the press wins; otherwise the manager's back stack is popped. A true
 * result means the press was handled, so callers use default behavior only on false.
 */
package com.ixvavel.sixninexiu.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ixvavel.sixninexiu.common.callback.BackPressable;

import java.util.List;

/**
 * 处理Fragment的back事件
 */
public class FragmentBackHelper {


	/**
	 * Walks the fragments from last added to first, so the top fragment gets the first chance.
	 * When nothing consumes the press and the back stack is empty, it returns false.
	 */
	public static boolean popTopFragment(FragmentManager manager) {
		List<Fragment> fragments = manager.getFragments();
		if (fragments != null) {
			for (int index = fragments.size() - 1; index >= 0; index--) {
				Fragment fragment = fragments.get(index);
				if (canHandleBack(fragment)) {
					return true;
				}
			}
			if (manager.getBackStackEntryCount() > 0) {
				manager.popBackStack();
				return true;
			}
		}

		return false;
	}

	public static boolean handleChildBack(Fragment fragment) {
		return popTopFragment(fragment.getChildFragmentManager());
	}

	public static boolean handleActivityBack(FragmentActivity activity) {
		return popTopFragment(activity.getSupportFragmentManager());
	}
	
	public static boolean canHandleBack(Fragment fragment) {
		if (fragment != null && fragment.isVisible() && fragment.getUserVisibleHint() && fragment instanceof BackPressable) {
			if (((BackPressable) fragment).onBackPressed()) {
				return true;
			}
		}
		
		return false;
		
	}




}
