// Stand-in for the UMeng share SDK (com.umeng.socialize). A share goes to the chosen platform's client app on this
// device: when it is installed (by package name) the share content (title, text, URL, image) is handed to it with an
// ACTION_SEND intent and the app's listener hears onStart then onResult; without the client it hears onStart then
// onError. Sign-in (getPlatformInfo) hands back the profile the system property "umeng.auth.profile.<platform>" or
// "umeng.auth.profile" gives (a JSON map); with none set it reports cancel.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Builds a share. share() hands it to the platform's client app when that is installed (onStart, onResult), else
 * reports onStart and onError. open() shows the platform list; a choice shares to it, backing out reports onCancel.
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
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onStart(p);
				}
				if (!isClientInstalled(activity, p)) {
					if (l != null) {
						l.onError(p, new UnsupportedOperationException("cannot share to " + p + ": no client installed"));
					}
					return;
				}
				try {
					activity.startActivity(sendIntent(clientPackage(p)));
				} catch (ActivityNotFoundException e) {
					if (l != null) {
						l.onError(p, e);
					}
					return;
				}
				if (l != null) {
					l.onResult(p);
				}
			}
		});
	}

	/** The package name of the platform's client app, or null for a platform without one. */
	static String clientPackage(SHARE_MEDIA p) {
		if (p == SHARE_MEDIA.WEIXIN || p == SHARE_MEDIA.WEIXIN_CIRCLE || p == SHARE_MEDIA.WEIXIN_FAVORITE) {
			return "com.tencent.mm";
		}
		if (p == SHARE_MEDIA.QQ || p == SHARE_MEDIA.QZONE) {
			return "com.tencent.mobileqq";
		}
		return p == SHARE_MEDIA.SINA ? "com.sina.weibo" : null;
	}

	static boolean isClientInstalled(Context context, SHARE_MEDIA p) {
		String pkg = clientPackage(p);
		if (pkg == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** ACTION_SEND to the client: title as subject, the text (or the card's description) and the card's URL as text, the image as stream. */
	private Intent sendIntent(String pkg) {
		String title = web != null ? web.getTitle() : image != null ? image.getTitle() : null;
		String body = text != null ? text : web != null ? web.getDescription() : null;
		if (web != null && web.toUrl() != null) {
			body = body == null || body.length() == 0 ? web.toUrl() : body + "\n" + web.toUrl();
		}
		UMImage picture = image != null ? image : web != null ? web.getThumbImage() : null;
		Uri stream = picture == null ? null : picture.asUri(activity);
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg);
		intent.setType(web == null && text == null && stream != null ? "image/*" : "text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (stream != null) {
			intent.putExtra(Intent.EXTRA_STREAM, stream);
		}
		return intent;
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
