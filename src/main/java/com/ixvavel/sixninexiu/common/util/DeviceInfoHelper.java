/*
 * Gathers device and app details once into a DeviceInfo held by a lazily created singleton: model,
 * OS release, network type code, device id, SIM operator name, version name and code, and channel.
 * The first getInstance call runs init, which reads everything through the application context.
 * Later calls return the same snapshot, so changes after that, such as a new network type, are not
 * reflected.
 */
package com.ixvavel.sixninexiu.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.security.DeviceIdentityProvider;

/**
 * 描述：获取设备信息
 */
public class DeviceInfoHelper {

    /**
     * A non-static inner class with public fields as well as accessors. The strings start empty
     * and versionCode starts at 0, so any value a lookup fails to fill keeps that default.
     */
    public class DeviceInfo {
        public String model = "";//机型
        public String osVersion = "";//系统
        public String networkType = "";//网络情况
        public String imei = "";//imei号
        public String operator = "";//运营商

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public String getNetworkType() {
            return networkType;
        }

        public void setNetworkType(String networkType) {
            this.networkType = networkType;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        private int versionCode;
        public String versionName = "";//版本名称
        public String channel = "";//渠道
    }

    /**
     * Built once by init.
     */
    public DeviceInfo info;
    private static DeviceInfoHelper instance;

    private DeviceInfoHelper() {
        init();
    }

    public static DeviceInfoHelper getInstance() {
        if (instance == null) {
            instance = new DeviceInfoHelper();
        }
        return instance;
    }

    /**
     * Needs ZalvoTiaApplication.applicationContext to be set before the first getInstance call.
     */
    private void init() {
        info = new DeviceInfo();
        TelephonyManager tm = (TelephonyManager) ZalvoTiaApplication.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        info.model = getDeviceModel(ZalvoTiaApplication.applicationContext);
        info.osVersion = "Android " + Build.VERSION.RELEASE;
        // This is TelephonyManager's numeric type constant as text; for example, LTE gives "13".
        info.networkType = "" + tm.getNetworkType();
        // An id already cached by the application is preferred; DeviceIdentityProvider is asked
        // only when it is empty.
        if(TextUtils.isEmpty(ZalvoTiaApplication.IMEIcode)) {
            info.imei = new DeviceIdentityProvider().getDeviceId(ZalvoTiaApplication.applicationContext);
        }else {
            info.imei = ZalvoTiaApplication.IMEIcode;
        }
        info.operator = tm.getSimOperatorName();
        fillVersionInfo(info);
    }

    /**
     * The channel is looked up in order: the application field, then ChannelUtil, then the
     * manifest meta-data key. Version name, code and channel are only assigned after every lookup
     * succeeds, so any exception, including missing meta-data, is logged and leaves all three at
     * their defaults.
     */
    private void fillVersionInfo(DeviceInfo info) {
        String UMENG_CHANNEL = ZalvoTiaApplication.UMENG_CHANNEL;
        if (TextUtils.isEmpty(ZalvoTiaApplication.UMENG_CHANNEL)) {
            UMENG_CHANNEL = ChannelUtil.getChannel(ZalvoTiaApplication.applicationContext);
        }
        PackageManager packageManager = ZalvoTiaApplication.applicationContext.getPackageManager();
        try {
            ApplicationInfo appInfo = null;
            appInfo = packageManager.getApplicationInfo(ZalvoTiaApplication.applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            if (TextUtils.isEmpty(UMENG_CHANNEL)) {
                UMENG_CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(ZalvoTiaApplication.applicationContext.getPackageName(), 0);
            info.versionName = packageInfo.versionName;
            info.versionCode = packageInfo.versionCode;
            info.channel = UMENG_CHANNEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取设备型号
    private String getDeviceModel(Context cxt) {
        // The model is returned whatever the permission check reports.
        CommonUtils.checkPermission(cxt, Manifest.permission.READ_PHONE_STATE);
        return android.os.Build.MODEL;
    }
}
