/*
 * Keeps two lists of edge server IPs fetched at run time and uses them to build or rewrite stream
 * URLs. initChinaNetIps fills speedIps from a newline-separated text response. initQiniuIps fills
 * qiniuIps from the items array of a JSON response and sends the device's local IP with the
 * request. Both requests are asynchronous, so until their callbacks run, toHttpFlvUrl returns its
 * input unchanged and buildRtmpUrl returns an empty string for that line. The lists are static and
 * shared by all callers, and a failed or empty response leaves the previous contents in place.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.lib.http.AsyncHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtmpUrlHelper {

    public final static String SPEED_TEST_URL = "http://sdkoptedge.chinanetcenter.com";
    public final static String QINIU_IP_QUERY_URL = "http://pili-ipswitch.qiniuapi.com/v1/query/play?stream=rtmp://video-rtmp.qn.liveroom.example/live/";

    /**
     * Serves both as the substring that marks URLs for HTTP-FLV rewriting and as the host value
     * sent in the WS_URL header and the wsHost query parameter.
     */
    public static String wsHost = "videodownrtmpws.liveroom.example/live";

    public static String rtmpHost = "live-rtmp.qn.liveroom.example";

    /**
     * Null until the first non-empty speed-test response; toHttpFlvUrl uses only entry 0, while
     * buildRtmpUrl picks an entry by 1-based index.
     */
    public static String[] speedIps = null;

    public static List<String> qiniuIps = new ArrayList<>();


    public static String toHttpFlvUrl(String rtmpUrl) {
        if (isWsHostUrl(rtmpUrl)) {
            if (speedIps != null && speedIps.length > 0) {
                StringBuffer httpFlv = new StringBuffer();
                String ip = "http://" + speedIps[0];
                httpFlv.append(rtmpUrl.replace("rtmp://" + wsHost + ":1935", ip)).append(".flv").append("?wsHost=" + wsHost);
                return httpFlv.toString();
            }
        }
        return rtmpUrl;
    }

    public static boolean isWsHostUrl(String url) {
        // A null url throws NullPointerException here.
        return url.contains(wsHost);
    }


    public static void initChinaNetIps() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("WS_URL", wsHost);
        client.addHeader("WS_RETIP_NUM", "2");
        client.addHeader("WS_URL_TYPE", "1");
        client.get(com.ixvavel.sixninexiu.common.net.NSHttpClient.backendUrl(SPEED_TEST_URL), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String result, Throwable throwable) {
                Log.e("ZalvoTiaRtmp", "initSpeedWangSuIp onFailure  result " + result);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.e("ZalvoTiaRtmp", "initSpeedWangSuIp onSuccess " + result);
                    speedIps = result.split("\n");
                }
            }
        });
    }

    public static void initQiniuIps() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("video_flow", 666);
        // Sends an empty clientIP when no network is connected.
        params.put("clientIP", getLocalIpAddress(ZalvoTiaApplication.applicationContext));
        params.put("v", System.currentTimeMillis());
        client.get(com.ixvavel.sixninexiu.common.net.NSHttpClient.backendUrl(QINIU_IP_QUERY_URL), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String result, Throwable throwable) {
                Log.e("ZalvoTiaRtmp", "initSpeedQiniuIp onFailure  result " + result);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.e("ZalvoTiaRtmp", "initSpeedQiniuIp onSuccess " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray itemsJson = jsonObject.optJSONArray("items");
                        if(itemsJson != null && itemsJson.length() > 0){
                            // The list is cleared only once a non-empty items array is found, so a
                            // missing or empty array keeps the old IPs. An item without "ip" adds
                            // an empty string, because optString returns "" for absent keys.
                            qiniuIps.clear();
                            for(int j = 0; j < itemsJson.length(); j++){
                                JSONObject itemJson = (JSONObject) itemsJson.get(j);
                                String ip = itemJson.optString("ip");
                                qiniuIps.add(ip);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static String buildRtmpUrl(int type, int index, String streamName, String liveTypeId) {
        switch (type) {
            case 1: {//七牛直播线路
                        if (index - 1 < qiniuIps.size()) {
                            String ip = qiniuIps.get(index - 1);
                            if(TextUtils.isEmpty(liveTypeId)){
                                return "rtmp://" + ip + "/live/" + streamName + "&domain=" + "video-rtmp.qn.liveroom.example";
                            } else {
                                return "rtmp://" + ip + "/live/" + streamName + "&domain=" + liveTypeId;
                            }
                        }
                return "";
            }
            case 2: {//网宿直播线路
                if (speedIps != null && index - 1 < speedIps.length) {
                    String ip = speedIps[index - 1];
                    if(TextUtils.isEmpty(liveTypeId)){
                        return "rtmp://" + ip + "/live/" + streamName + "&wsHost=" + "videodownrtmpws.liveroom.example";

                    } else {
                        return "rtmp://" + ip + "/live/" + streamName + "&wsHost=" + liveTypeId;
                    }
                }
                return "";
            }
        }
        // Any type other than 1 or 2 yields an empty string.
        return "";
    }

    public static String getLocalIpAddress(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // On mobile data, returns the first non-loopback IPv4 address in interface enumeration
            // order, which need not belong to the mobile interface.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    while(en.hasMoreElements()) {
                        NetworkInterface intf = en.nextElement();
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress().toString();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager)
                        context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // WifiInfo packs the address into an int with the first octet in the lowest byte,
                // which intToIpString unpacks.
                return intToIpString(ipAddress);
            }
        }
        // Returned when there is no connected network, no IPv4 address was found on mobile, or the
        // connection is neither mobile nor Wi-Fi.
        return "";
    }
    public static String intToIpString(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }
}
