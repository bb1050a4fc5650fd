package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Full-screen guide pictures: a single picture that a tap removes, or two pages where the first tap
 * turns to the second page and the second tap removes the guide.
 */
public class GuidePageHelper {

	/** Told when the last page of the guide has been tapped away. */
	public interface GuidePageCallback {
		void onGuideFinished();
	}

	public static void showGuide(Activity activity, View guideView) {
		GuideViewUtils.show(activity, guideView);
	}

	public static void showGuidePages(Activity activity, final View guideView, final RelativeLayout page1,
			final RelativeLayout page2, final GuidePageCallback callback) {
		if (!GuideViewUtils.show(activity, guideView)) {
			return;
		}
		if (page1 != null) {
			page1.setVisibility(View.VISIBLE);
		}
		if (page2 != null) {
			page2.setVisibility(page1 != null ? View.GONE : View.VISIBLE);
		}
		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page1 != null && page2 != null && page1.getVisibility() == View.VISIBLE) {
					page1.setVisibility(View.GONE);
					page2.setVisibility(View.VISIBLE);
					return;
				}
				GuideViewUtils.dismiss(guideView);
				if (callback != null) {
					callback.onGuideFinished();
				}
			}
		});
	}
}
