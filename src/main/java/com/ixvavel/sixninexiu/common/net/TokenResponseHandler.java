/*
 * Looks for a token in JSON text responses: onSuccess parses the body and, when the top-level code
 * is 4101 and data.token is non-empty, calls onTokenReceived, an empty hook for subclasses. Other
 * codes, empty bodies and failures produce no call.
 */
package com.ixvavel.sixninexiu.common.net;

import android.text.TextUtils;

import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponseHandler extends TextHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        parseResponse(responseString);
    }

    private void parseResponse(String response) {
        try {
            long s1 = System.currentTimeMillis();
            if (!TextUtils.isEmpty(response)) {
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                if (code == 4101) {
                    // getJSONObject throws when data is missing or not an object; the catch below
                    // swallows that, as it does for a non-JSON body.
                    JSONObject data = object.getJSONObject("data");
                    if (data != null) {
                        String token = data.optString("token");
                        if (!TextUtils.isEmpty(token)) {
                            onTokenReceived(token);
                        }
                    }
                }
            }
            long s2 = System.currentTimeMillis();
            LogUtil2.d("preSuccessRepStr cause  time  = " + (s2 - s1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onTokenReceived(String token) {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

    }
}
