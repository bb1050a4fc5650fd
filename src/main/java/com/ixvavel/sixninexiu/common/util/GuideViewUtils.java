package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Shows a guide picture over the whole screen; a tap anywhere removes it.
 */
public class GuideViewUtils {

	/** Lays guideView over the activity's content; false when it can't be shown. */
	public static boolean show(Activity activity, final View guideView) {
		if (activity == null || activity.isFinishing() || guideView == null) {
			return false;
		}
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		if (root == null) {
			root = (ViewGroup) activity.getWindow().getDecorView();
		}
		ViewParent oldParent = guideView.getParent();
		if (oldParent instanceof ViewGroup) {
			((ViewGroup) oldParent).removeView(guideView);
		}
		guideView.setClickable(true);
		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(guideView);
			}
		});
		root.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		guideView.bringToFront();
		return true;
	}

	/** Removes a guide shown by {@link #show}. */
	public static void dismiss(View guideView) {
		if (guideView != null && guideView.getParent() instanceof ViewGroup) {
			((ViewGroup) guideView.getParent()).removeView(guideView);
		}
	}
}
