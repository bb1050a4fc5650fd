// Stand-in for the Alibaba (Bailian) feedback SDK (com.alibaba.sdk.android.feedback.impl.FeedbackAPI). Its own
// feedback screen talks to Alibaba's servers, which are not here: init keeps the context and app key, and opening
// the feedback screen sends the user to the system e-mail composer (ACTION_SENDTO mailto:) when one is there.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class FeedbackAPI {
	public static Context mContext;
	private static String appKey;

	private FeedbackAPI() {
	}

	public static void init(Application application, String key) {
		mContext = application;
		appKey = key;
	}

	/** Opens the feedback composer; false when not initialized or nothing can take it. */
	public static boolean openFeedbackActivity() {
		if (mContext == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public static void cleanActivity() {
	}
}
