/*
 * Reacts to error replies from the server for a logged-in session. Both handleErrorJson and
 * parseResultJson read a numeric code from a JSON reply and act on it. Code 4101 calls checkToken,
 * which asks the server for a token when the account manager reports a login and stores any
 * non-empty token it gets back. Code 400 clears stored user info, shows a toast and opens the
 * login screen. Any exception while handling falls back to checkToken, and any other code does
 * nothing.
 */
package com.ixvavel.sixninexiu.login;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.CheckTokenResult;
import com.ixvavel.sixninexiu.bean.ErrorResponse;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.im.IMUserInfoManager;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginErrorHandler {

    public void handleErrorJson(final Context context,final String responseInfo) {
        try {
            Gson mGson = new Gson();
            // Gson returns null for null or empty input, so getCode then throws a
            // NullPointerException. That exception, like a JSON syntax error, is caught below and
            // turned into a token check.
            ErrorResponse mErrorResponse = mGson.fromJson(responseInfo, ErrorResponse.class);

            if(mErrorResponse.getCode() == 4101){
                checkToken();
                return;
            }
            // Local user info is cleared before the login screen opens. Only this path also quits
            // the IM session, which handleResultInfo does not do.
            if( mErrorResponse.getCode() == 400){
                CommonUtils.clearUserInfo();
                ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "用户信息异常，请重新登录");
                IMUserInfoManager.getInstans().quit();
                goToLogin(context);
            }

        } catch (Exception e2) {
            // A reply that cannot be parsed is treated like an expired token, so it leads to a
            // refresh rather than a logout.
            checkToken();
            LogUtil2.d("e2  go 2 cT");
        }
    }

    public void parseResultJson(final Context context,String jsonStr) {
        try {
            BaseResultInfo mResultInfo = new BaseResultInfo();
            // optInt yields 0 when "code" is missing or not numeric, and 0 matches no branch.
            // getString throws when "message" is missing, so handleResultInfo is then skipped and
            // only a stack trace is printed.
            JSONObject obj = new JSONObject(jsonStr);
            mResultInfo.setCode(obj.optInt("code"));
            mResultInfo.setMessage(obj.getString("message"));
            handleResultInfo(context,mResultInfo);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Applies the same code rules as handleErrorJson, but starts from an already parsed result.
     */
    public void handleResultInfo(final Context context,BaseResultInfo mResultInfo) {
        LogUtil2.d("-----mResultInfo----"+mResultInfo.getCode()) ;
        try {
            if(mResultInfo.getCode() == 4101){
                checkToken();
                return;
            }
            if( mResultInfo.getCode() == 400){
                CommonUtils.clearUserInfo();
                ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "账号异常，请重新登录");
                goToLogin(context);
            }

        } catch (Exception e2) {
            checkToken();
            LogUtil2.d("e2  go 2 cT");
        }

    }

    /**
     * Returns at once for a guest, so a 4101 reply without a login sends no request. The request
     * is asynchronous, so the token is updated later in onSuccess and not before this method
     * returns.
     */
    public void checkToken() {
        if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
            return;
        }
        NSHttpClient.getInstance().get("https://api.videoapp.example/index.php/auth/checktoken", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    LogUtil2.d("ck  responseString  received");
                    CheckTokenResult result = new Gson().fromJson(responseString, CheckTokenResult.class);
                    // A null result, null data or empty token leaves the stored token unchanged.
                    if (result == null || result.getData() == null || TextUtils.isEmpty(result.getData().getToken()))
                        return;
                    LogUtil2.d("Tk");
                    ZalvoTiaApplication.mAccountManager.updateToken(result.getData().getToken());
                } catch (Exception e) {
                    LogUtil2.d("checkToken = "+ e.toString());
                }
            }

            // Failures are ignored, so the old token stays in place and there is no retry.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
            }
        });
    }

    public void goToLogin(final Context context){
        CommonUtils.gotoLogin(context);
    }
}
