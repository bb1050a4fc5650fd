package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ixvavel.sixninexiu.BuildConfig;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest app version. When it is newer than this build, a dialog offers
 * the download (opened in the browser; a forced update can't be dismissed). A check started by the
 * user also says when the app is up to date or the check failed.
 */
public class UpdateChecker {

	public static final String CHECK_URL = "https://api.liveshow.example/common/checkVersion";

	/** Told when the check has finished, whatever its outcome. */
	public interface UpdateCallback {
		void onReqFinish();
	}

	private static UpdateChecker instance;

	private boolean checking;

	public static synchronized UpdateChecker getInstance() {
		if (instance == null) {
			instance = new UpdateChecker();
		}
		return instance;
	}

	/**
	 * @param activity the screen the dialog shows on
	 * @param manual   true when the user asked (reports "up to date" and failures)
	 * @param callback may be null
	 */
	public void checkUpdate(final Activity activity, final boolean manual, final UpdateCallback callback) {
		if (activity == null || checking) {
			finish(callback);
			return;
		}
		checking = true;
		RequestParams params = new RequestParams();
		params.put("os", "android");
		params.put("versionCode", String.valueOf(BuildConfig.VERSION_CODE));
		params.put("versionName", BuildConfig.VERSION_NAME);
		NSHttpClient.getInstance().get(CHECK_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				checking = false;
				handleResponse(activity, manual, responseString);
				finish(callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				checking = false;
				if (manual) {
					ToastUtils.showToast(activity, "检查更新失败，请稍后再试");
				}
				finish(callback);
			}
		});
	}

	private static void finish(UpdateCallback callback) {
		if (callback != null) {
			callback.onReqFinish();
		}
	}

	void handleResponse(Activity activity, boolean manual, String response) {
		JSONObject data = null;
		try {
			JSONObject json = new JSONObject(response == null ? "" : response);
			if (json.optInt("code") == 200) {
				data = json.optJSONObject("data");
			}
		} catch (JSONException e) {
			data = null;
		}
		if (data == null) {
			if (manual) {
				ToastUtils.showToast(activity, "检查更新失败，请稍后再试");
			}
			return;
		}
		int versionCode = data.optInt("version_code");
		String url = data.optString("app_download_url");
		if (versionCode > BuildConfig.VERSION_CODE && !TextUtils.isEmpty(url)) {
			showUpdateDialog(activity, data.optString("version_info"), url, data.optInt("is_force_update") == 1);
		} else if (manual) {
			ToastUtils.showToast(activity, "当前已是最新版本");
		}
	}

	private void showUpdateDialog(final Activity activity, String info, final String url, final boolean force) {
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("发现新版本")
				.setMessage(TextUtils.isEmpty(info) ? "有新版本可以更新" : info)
				.setCancelable(!force)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							ToastUtils.showToast(activity, "无法打开下载地址");
						}
					}
				});
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		AlertDialog dialog = builder.show();
		if (force) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						ToastUtils.showToast(activity, "无法打开下载地址");
					}
				}
			});
		}
	}
}
