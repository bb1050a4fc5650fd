package com.ixvavel.sixninexiu.common.net;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.DeviceFingerprintStore;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.DeviceInfoHelper;
import com.ixvavel.sixninexiu.lib.http.AsyncHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestHandle;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.ResponseHandlerInterface;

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
        addHeader("deviceName", DeviceInfoHelper.getInstance().info.getDeviceName());
        addHeader("deviceOsVer", DeviceInfoHelper.getInstance().info.getOsVersion());
        addHeader("deviceNetType", DeviceInfoHelper.getInstance().info.getNetType());
        addHeader("deviceId", DeviceInfoHelper.getInstance().info.getDeviceId());
        addHeader("carrierType", DeviceInfoHelper.getInstance().info.getCarrierType());  //运营商类型
        addHeader("networkingType", CommonUtils.getNetworkingType());
        addHeader("versionName", DeviceInfoHelper.getInstance().info.getVersionName());
        addHeader("versionCode", "152");
        addHeader("channel", DeviceInfoHelper.getInstance().info.getChannel());
        addHeader("appid", ZalvoTiaApplication.applicationContext.getPackageName());
        addHeader("shuMeiDeviceId", DeviceFingerprintStore.getInstance().getSmDeviceId()); //数美指纹
        addHeader("uid", ZalvoTiaApplication.mUserBase == null ? "0" : "" + ZalvoTiaApplication.mUserBase.getUid());
        String userAgent = "NSandroid"
                + "_" + DeviceInfoHelper.getInstance().info.getDeviceName()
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
        return super.get(null, url, RequestHelper.addCommonParams(params), responseHandler);
    }

    @Override
    public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return super.post(null, RequestHelper.buildSignedUrl(url), params, responseHandler);
    }

}
