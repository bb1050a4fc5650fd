/*
 * Holds the request-signing rules, a blocking fetch path and connectivity checks used with
 * NSHttpClient. buildSignedUrl writes os, IMEI, request time and an ncode signature into a URL
 * query for posts, while addCommonParams puts the same fields, plus the token, into RequestParams
 * for gets and fetchSync. Both read static state on ZalvoTiaApplication (IMEIcode, mUserBase,
 * verifyId), and addCommonParams may fill IMEIcode in as a side effect. fetchSync signs params,
 * applies the backend rewrite and sends NSHttpClient's headers over HttpURLConnection, returning
 * the body or null.
 */
package com.ixvavel.sixninexiu.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.security.DeviceIdentityProvider;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.DeviceInfoHelper;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RequestHelper {

    public static RequestHelper instance;

    private NSHttpClient httpClient;

    private RequestHelper() {
        // NSHttpClient.getInstance builds a new client here, so its headers reflect device and
        // user state at the moment this helper is first created.
        this.httpClient = NSHttpClient.getInstance();
    }

    /**
     * Created lazily under the class lock; later calls return the same helper.
     */
    public static synchronized RequestHelper getInstance() {
        if (instance == null) {
            instance = new RequestHelper();
        }
        return instance;
    }

    public void get(String url, RequestParams params, ResponseHandlerInterface restHandler) {
        httpClient.get(url, params, restHandler);
    }

    public static String buildSignedUrl(String url) {
        // url must have no query yet, since a '?' is always appended; reqtime is read once so the
        // query and the signature use the same value.
        StringBuffer buffer = new StringBuffer(url);
        String reqtime = CommonUtils.getReqTime();
        buffer.append("?os=" + 1);
        buffer.append("&imei=" + ZalvoTiaApplication.IMEIcode);
        buffer.append("&reqtime=" + reqtime);

        if (ZalvoTiaApplication.mUserBase != null && !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getToken())) {
            // The signature input is plain concatenation with os written as 1: token abc, IMEI 123
            // and reqtime 99 sign the string abc123199; without a token it is 123199.
            buffer.append("&token=" + ZalvoTiaApplication.mUserBase.getToken() + "&ncode=" + CommonUtils.sign(ZalvoTiaApplication.mUserBase.getToken() + ZalvoTiaApplication.IMEIcode + 1 + reqtime));
        } else {
            buffer.append("&ncode=" + CommonUtils.sign(ZalvoTiaApplication.IMEIcode + 1 + reqtime));
        }

        if (!TextUtils.isEmpty(ZalvoTiaApplication.verifyId)) {
            buffer.append("&shuMeiDeviceId=" + ZalvoTiaApplication.verifyId);
        }
        return buffer.toString();
    }

    /**
     * Fills params in place and returns that same object, or a new one when params is null, so
     * callers see the added keys on their own instance.
     */
    public static RequestParams addCommonParams(RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }
        params.put("os", 1);
        // IMEI is fetched lazily into the shared static field; if it stays empty a caught
        // exception is reported, but the request still goes out without a usable imei.
        if (TextUtils.isEmpty(ZalvoTiaApplication.IMEIcode)) {
            DeviceIdentityProvider deviceIdentityProvider = new DeviceIdentityProvider();
            ZalvoTiaApplication.IMEIcode = deviceIdentityProvider.getImei(ZalvoTiaApplication.applicationContext);
            if (TextUtils.isEmpty(ZalvoTiaApplication.IMEIcode)) {
                CrashReport.postCatchedException(new Throwable("make parame imei null"));
            }
        }
        params.put("imei", ZalvoTiaApplication.IMEIcode);
        params.put("reqtime", CommonUtils.getReqTime());
        if (!TextUtils.isEmpty(ZalvoTiaApplication.verifyId)) {
            params.put("shuMeiDeviceId", ZalvoTiaApplication.verifyId);
        }
        String[] enCodeFields;
        if (ZalvoTiaApplication.mUserBase != null && !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getToken())) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
            // These names feed getRelevantParams, with the token listed first when present; every
            // value was put above, so the signature covers what is sent.
            enCodeFields = new String[]{"token", "imei", "os", "reqtime"};
        } else {
            enCodeFields = new String[]{"imei", "os", "reqtime"};
        }

        params.put("ncode", CommonUtils.sign(params.getRelevantParams(enCodeFields)));
        return params;
    }

    public static void initNetType() {
        ZalvoTiaApplication.currentNetType = getCurrentNetType(ZalvoTiaApplication.applicationContext);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    public static ZalvoTiaApplication.NetType getCurrentNetType(Context context) {

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            LogUtil2.d("getCurrentNetType");
            if (cm != null) {
                LogUtil2.d("getCurrentNetType cm != null ");
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    LogUtil2.d("getCurrentNetType activeNetworkInfo != null type = " + activeNetworkInfo.getType());
                    // Only Wi-Fi and mobile are mapped; any other active type, no active network,
                    // a null manager or an exception all yield NONET.
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return ZalvoTiaApplication.NetType.WIFI;
                    } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return ZalvoTiaApplication.NetType.MOBILE;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.d("getCurrentNetType = " + e.toString());
        }
        return ZalvoTiaApplication.NetType.NONET;
    }

    /**
     * Blocks the calling thread while connecting and reading, so it must run off the Android main
     * thread; it returns null for a malformed URL, a failed connection, a non-2xx status or a read
     * error.
     */
    public static String fetchSync(String url, RequestParams params, final String channel) {
        String resultStr = null;
        // The signed params become the query string before backendUrl swaps scheme, host and port.
        String urlWithQueryString = NSHttpClient.getUrlWithQueryString(false, url, RequestHelper.addCommonParams(params));
        HttpURLConnection urlConnection = null;
        URL targetUrl = null;
        try {
            targetUrl = new URL(NSHttpClient.backendUrl(urlWithQueryString));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            if (targetUrl != null) {
                urlConnection = (HttpURLConnection) targetUrl.openConnection();
            }
        } catch (IOException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        if (urlConnection != null) {
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("deviceName", DeviceInfoHelper.getInstance().info.getModel());
            urlConnection.setRequestProperty("deviceOsVer", DeviceInfoHelper.getInstance().info.getOsVersion());
            urlConnection.setRequestProperty("deviceNetType", DeviceInfoHelper.getInstance().info.getNetworkType());
            urlConnection.setRequestProperty("deviceId", DeviceInfoHelper.getInstance().info.getImei());
            urlConnection.setRequestProperty("carrierType", DeviceInfoHelper.getInstance().info.getOperator());  //运营商类型
            urlConnection.setRequestProperty("networkingType", CommonUtils.getNetworkingType());
            urlConnection.setRequestProperty("versionName", DeviceInfoHelper.getInstance().info.getVersionName());
            // Headers match NSHttpClient except that channel comes from the argument and
            // shuMeiDeviceId from the application's verifyId rather than the fingerprint store.
            urlConnection.setRequestProperty("channel", channel);

            urlConnection.setRequestProperty("shuMeiDeviceId", ZalvoTiaApplication.verifyId); //数美指纹

            urlConnection.setRequestProperty("versionCode", "152");
            urlConnection.setRequestProperty("appid", ZalvoTiaApplication.applicationContext.getPackageName());
            urlConnection.setRequestProperty("uid", ZalvoTiaApplication.mUserBase == null ? "0" : "" + ZalvoTiaApplication.mUserBase.getUid());
            String userAgent = "NSandroid"
                    + "_" + DeviceInfoHelper.getInstance().info.getModel()
                    + "_AndroidOS" + ":"
                    + DeviceInfoHelper.getInstance().info.getOsVersion()
                    + "_APPOS" + ":"
                    + DeviceInfoHelper.getInstance().info.getVersionName();
            urlConnection.setRequestProperty("User-Agent", userAgent);

            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            try {
                // A connect failure is only logged; getResponseCode below connects again on its
                // own, and its IOException ends the attempt.
                urlConnection.connect();
            } catch (IOException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                LogUtil2.d("connect -----");
            }
            try {
                int responseCode = urlConnection.getResponseCode();
                // Example: 200 or 204 read the body, while 304 or 404 leave resultStr null.
                boolean success = (responseCode >= 200 && responseCode < 300);

                if (success) {
                    InputStream input = urlConnection.getInputStream();
                    resultStr = readStream(input);
                }
            } catch (IOException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                LogUtil2.d("dealResponseResult -----");
            }
            urlConnection.disconnect();
        }
        return resultStr;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; any IOException discards the bytes already
     * read and returns null, and the text is decoded with the platform default charset.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = 0;
        byte[] buffer = new byte[1024];
        try {
            while ((i = is.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new String(bo.toByteArray());
    }
}
