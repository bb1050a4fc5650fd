package com.ixvavel.sixninexiu.lib.http;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The app's HTTP client: android-async-http's AsyncHttpClient (served library) taking the app's
 * {@link RequestParams}. Subclasses (NSHttpClient) override these two to add the common params.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		super();
	}

	public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		return super.get((Context) null, url, params, responseHandler);
	}

	public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		return super.post((Context) null, url, params, responseHandler);
	}
}
