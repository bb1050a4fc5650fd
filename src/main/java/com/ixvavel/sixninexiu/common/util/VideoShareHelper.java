/*
 * Fetches short-video share data from the server and then hands it to ShareHelper.shareVideo with
 * the caller's platform code. A toast shows first, then an unparameterised GET is sent. The JSON
 * body is parsed with Gson in parseResponse, and only a parsed result with code 200 starts the
 * share.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.bean.ShareVideoResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class VideoShareHelper {

    public void shareVideoFromServer(final int type,final Activity activity) {
        ToastUtils.showMiddleToast(activity,"正在后台拉起分享");
        NSHttpClient mClient = NSHttpClient.getInstance();
        String url = "http://api.streamhub.example/dynamic/videoshort/shareUrl";
        // A response that cannot be parsed comes back as null, and any code other than 200 is
        // dropped without a message. Only a network-level failure shows an error toast.
        mClient.get(url, null, new BaseJsonHttpResponseHandler<ShareVideoResult>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ShareVideoResult response) {
                if (response != null) {
                    if (response.getCode() == 200) {
                        ShareHelper.shareVideo(activity, type, response.getData());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ShareVideoResult errorResponse) {
                CommonUtils.showToast("网络异常，获取分享数据失败");
            }

            @Override
            protected ShareVideoResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // JsonSyntaxException is caught and null is returned, so onSuccess receives null
                // and shares nothing.
                Gson mGson = new GsonBuilder().create();
                try {
                    return mGson.fromJson(rawJsonData, ShareVideoResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }
}
