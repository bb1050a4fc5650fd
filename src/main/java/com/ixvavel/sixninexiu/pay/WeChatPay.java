/*
 * Holds one WeChat SDK API object registered under an app id and uses it to launch a payment from
 * a server-issued JSON order. pay stores the caller's callback and first checks that WeChat is
 * installed and recent enough. It then checks that all seven signing fields are present before
 * sending a PayReq. The outcome arrives later through onPayResult, which reports to the stored
 * callback and then clears it. getInstance returns null until init has been called.
 */
package com.ixvavel.sixninexiu.pay;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付管理类
 *
 */

public class WeChatPay {

    /**
     * Only the first init creates the instance; later calls, even with another appId, leave it
     * unchanged.
     */
    private static WeChatPay instance;
    private IWXAPI api;
    private PayCallback callback;

    public static final int ERROR_NOT_INSTALLED = 1;
    public static final int ERROR_INVALID_PARAMS = 2;
    public static final int ERROR_FAILURE = 3;

    public static void init(Context context, String appId) {
        if (instance == null) instance = new WeChatPay(context, appId);
    }

    public static WeChatPay getInstance() {
        return instance;
    }

    public WeChatPay(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * 微信支付
     *
     *
     * @param jsonObject
     * @param callback
     */
    public void pay(JSONObject jsonObject,PayCallback callback) {

        // Stored before any check, and replaced by each new call, so only the most recent pay()
        // receives a result.
        this.callback = callback;

        if (!isWeChatSupported()) {
            if (this.callback == null) return;
            this.callback.onError(ERROR_NOT_INSTALLED);
            return;
        }

        // optString returns an empty string for a missing key, so an absent field and an empty one
        // are both rejected as ERROR_INVALID_PARAMS.
        if (TextUtils.isEmpty(jsonObject.optString("appid"))
                || TextUtils.isEmpty(jsonObject.optString("partnerid"))
                || TextUtils.isEmpty(jsonObject.optString("prepayid"))
                || TextUtils.isEmpty(jsonObject.optString("package"))
                || TextUtils.isEmpty(jsonObject.optString("noncestr"))
                || TextUtils.isEmpty(jsonObject.optString("timestamp"))
                || TextUtils.isEmpty(jsonObject.optString("sign"))) {
            if (this.callback == null) return;
            this.callback.onError(ERROR_INVALID_PARAMS);
            return;
        }


        PayReq request = new PayReq();
        request.appId = jsonObject.optString("appid");
        request.partnerId = jsonObject.optString("partnerid");                     //微信商户号
        request.prepayId = jsonObject.optString("prepayid");                        //微信订单预支付id
        request.packageValue = jsonObject.optString("package");
        request.nonceStr = jsonObject.optString("noncestr");                            //随机字符串
        request.timeStamp = jsonObject.optString("timestamp");                         //时间戳
        request.sign = jsonObject.optString("sign");                                //签名

        api.sendReq(request);
    }

    /**
     * Maps 0 to onSuccess, -1 to onError(ERROR_FAILURE) and -2 to onCancel. Any other code only
     * clears the callback without notifying it, and a second result for the same payment is
     * ignored because the callback is gone.
     */
    public void onPayResult(int wxCode) {

        if (callback == null) return;

        if (wxCode == 0) {//成功
            callback.onSuccess();
        } else if (wxCode == -1) {//异常
            callback.onError(ERROR_FAILURE);
        } else if (wxCode == -2) {//取消支付
            callback.onCancel();
        }
        callback = null;
    }

    private boolean isWeChatSupported() {
        // Both must hold: a client that is installed but below the required API level is also
        // reported as ERROR_NOT_INSTALLED.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345;  //微信app 已安装 且 支持支付
    }

    public interface PayCallback {
        void onSuccess();

        void onError(int errorCode);

        void onCancel();
    }
}
