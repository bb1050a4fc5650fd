/*
 * Wraps the async HTTP client so each request carries device and app headers and can be sent to
 * another backend. Headers and the User-Agent are set once in the constructor, so device, user and
 * fingerprint values are fixed per client, and getInstance builds a new client on every call. The
 * four-argument get adds signed common params via RequestHelper.addCommonParams, the four-argument
 * post signs its URL via RequestHelper.buildSignedUrl, and every override passes the URL through
 * backendUrl.
 */
package com.ixvavel.sixninexiu.common.net;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.DeviceFingerprintStore;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.DeviceInfoHelper;
import com.ixvavel.sixninexiu.lib.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * http method implement
 */
public class NSHttpClient extends AsyncHttpClient {

    public static NSHttpClient instance;

    public NSHttpClient() {
        super();
        initHeaders();
    }


    private void initHeaders() {
        addHeader("deviceName", DeviceInfoHelper.getInstance().info.getModel());
        addHeader("deviceOsVer", DeviceInfoHelper.getInstance().info.getOsVersion());
        addHeader("deviceNetType", DeviceInfoHelper.getInstance().info.getNetworkType());
        addHeader("deviceId", DeviceInfoHelper.getInstance().info.getImei());
        addHeader("carrierType", DeviceInfoHelper.getInstance().info.getOperator());  //运营商类型
        addHeader("networkingType", CommonUtils.getNetworkingType());
        addHeader("versionName", DeviceInfoHelper.getInstance().info.getVersionName());
        addHeader("versionCode", "152");
        addHeader("channel", DeviceInfoHelper.getInstance().info.getChannel());
        addHeader("appid", ZalvoTiaApplication.applicationContext.getPackageName());
        addHeader("shuMeiDeviceId", DeviceFingerprintStore.getInstance().getSmDeviceId()); //数美指纹
        // uid is "0" when no user is loaded and is read only here, so after a login only a newly
        // built client sends the real uid.
        addHeader("uid", ZalvoTiaApplication.mUserBase == null ? "0" : "" + ZalvoTiaApplication.mUserBase.getUid());
        // With model M1, OS 13 and version 2.1 this yields NSandroid_M1_AndroidOS:13_APPOS:2.1.
        String userAgent = "NSandroid"
                + "_" + DeviceInfoHelper.getInstance().info.getModel()
                + "_AndroidOS" + ":"
                + DeviceInfoHelper.getInstance().info.getOsVersion()
                + "_APPOS" + ":"
                + DeviceInfoHelper.getInstance().info.getVersionName();
        setUserAgent(userAgent);
    }

    public static synchronized NSHttpClient getInstance() {
        return new NSHttpClient();
    }

    @Override
    public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // params may be null, since addCommonParams then creates one; otherwise the caller's own
        // object is filled in place.
        return super.get(null, backendUrl(url), RequestHelper.addCommonParams(params), responseHandler);
    }

    @Override
    public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // The signature travels in the URL query while the body params go out unchanged; url must
        // not already contain '?', because buildSignedUrl always appends one.
        return super.post(null, backendUrl(RequestHelper.buildSignedUrl(url)), params, responseHandler);
    }

    @Override
    public RequestHandle get(String url, ResponseHandlerInterface responseHandler) {
        // The two-argument forms add no common params or signature; only the backend rewrite
        // applies.
        return super.get(backendUrl(url), responseHandler);
    }

    @Override
    public RequestHandle post(String url, ResponseHandlerInterface responseHandler) {
        return super.post(backendUrl(url), responseHandler);
    }

    /** With the system property app.backend (e.g. http://127.0.0.1:8080) set, a request URL keeps its path and query but goes to that scheme, host and port; unset, the URL as written. */
    public static String backendUrl(String url) {
        String backend = System.getProperty("app.backend");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^https?://[^/?#]*").matcher(url == null ? "" : url);
        return backend == null || backend.isEmpty() || !m.find() ? url : backend + url.substring(m.end());
    }

}
