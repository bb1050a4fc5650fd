package com.ixvavel.sixninexiu.common.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.SignInfoNew;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * The daily sign-in requests: the calendar state, signing today, making up a missed day and
 * claiming the full-attendance gift. Replies come back on the main thread.
 */
public class SignInfoLoader {

	private static final String HOST = "https://api.liveshow.example";
	public static final String SIGN_INFO_URL = HOST + "/sign/getSignInfo";
	public static final String SIGN_URL = HOST + "/sign/sign";
	public static final String REP_SIGN_URL = HOST + "/sign/repSign";
	public static final String QUANQIN_GIFT_URL = HOST + "/sign/getQuanQinGift";

	/** The parsed calendar state, or a failure (network error or unreadable reply). */
	public interface SignInfoCallback {
		void onSuccess(SignInfoNew result);

		void onFailure();
	}

	/** The raw reply, or a failure (network error). */
	public interface StringResponseListener {
		void onSuccess(String response);

		void onFailure();
	}

	private static SignInfoLoader instance;

	public static synchronized SignInfoLoader getInstance() {
		if (instance == null) {
			instance = new SignInfoLoader();
		}
		return instance;
	}

	private RequestParams baseParams() {
		RequestParams params = new RequestParams();
		if (ZalvoTiaApplication.mUserBase != null) {
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		return params;
	}

	/** Loads the sign-in calendar of the signed-in user. */
	public void getSignInfo(final SignInfoCallback callback) {
		NSHttpClient.getInstance().get(SIGN_INFO_URL, baseParams(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SignInfoNew result = null;
				try {
					result = new Gson().fromJson(responseString, SignInfoNew.class);
				} catch (JsonSyntaxException e) {
					result = null;
				}
				if (callback == null) {
					return;
				}
				if (result == null) {
					callback.onFailure();
				} else {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	public void loadSignInfo(SignInfoCallback callback) {
		getSignInfo(callback);
	}

	private void request(String url, RequestParams params, final StringResponseListener listener) {
		NSHttpClient.getInstance().get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (listener != null) {
					listener.onSuccess(responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (listener != null) {
					listener.onFailure();
				}
			}
		});
	}

	/** Signs in for today. */
	public void sign(StringResponseListener listener) {
		request(SIGN_URL, baseParams(), listener);
	}

	/** Makes up the missed day (day of the month). */
	public void repSign(int day, StringResponseListener listener) {
		RequestParams params = baseParams();
		params.put("day", String.valueOf(day));
		request(REP_SIGN_URL, params, listener);
	}

	/** Claims the full-attendance gift. */
	public void getQuanQinGift(Context context, StringResponseListener listener) {
		request(QUANQIN_GIFT_URL, baseParams(), listener);
	}
}
