// Stand-in for the UMeng share SDK (com.umeng.socialize). Nothing can be shared from this device: a share reports
// onStart then onError ("cannot share from this device") to the app's listener. Sign-in (getPlatformInfo) hands
// back the profile the system property "umeng.auth.profile.<platform>" or "umeng.auth.profile" gives (a JSON map);
// with none set it reports cancel.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Builds a share. share() cannot leave the device: it reports onStart and then onError. open() shows the platform
 * list; a choice shares to it, backing out reports onCancel.
 */
public class ShareAction {
	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SHARE_MEDIA platform;
	private SHARE_MEDIA[] displayList;
	private UMShareListener callback;
	private String text;
	private UMWeb web;
	private UMImage image;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.displayList = list;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		this.image = image;
		return this;
	}

	public void share() {
		final SHARE_MEDIA p = platform;
		final UMShareListener l = callback;
		if (l == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onStart(p);
				if (p == null) {
					l.onError(null, new IllegalStateException("no platform chosen"));
				} else {
					l.onError(p, new UnsupportedOperationException("cannot share to " + p + " from this device: no "
							+ p.getName() + " client"));
				}
			}
		});
	}

	public void open() {
		final SHARE_MEDIA[] list = displayList == null || displayList.length == 0
				? new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE}
				: displayList;
		String[] names = new String[list.length];
		for (int k = 0; k < list.length; k++) {
			names[k] = list[k].toString();
		}
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setPlatform(list[which]).share();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
					callback.onCancel(platform);
				}
			}
		}).show();
	}
}
