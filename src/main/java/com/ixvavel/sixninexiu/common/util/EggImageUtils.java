/*
 * Asks the server for the current egg-machine image set and, when any of the three images is
 * missing from the local lucky-draw folder, clears that folder and starts LuckDrawDownLoadService.
 * fetchEggImage sends an async GET. Its handler parses the body with Gson in parseEggImage.
 * handleSuccess then stores the parsed data in ZalvoTiaApplication.eggImageData and asks
 * needsEggImageDownload whether a download is needed. Parse errors and failed requests are only
 * logged through LogUtil2; no caller is notified.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.EggImageResult;
import com.ixvavel.sixninexiu.bean.EggImageResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.service.LuckDrawDownLoadService;

import java.io.File;

import org.apache.http.Header;

/**
 * Description : 获取扭蛋机图片更新通知帮助类
 */
public class EggImageUtils {
    /**
     * Tag passed to LogUtil2 for both the parse-error and the failure message.
     */
    public static final String LOG_TAG = "EggImageUtils";

    /**
     * 请求扭蛋图片信息，缺少图片时启动下载服务
     */
    public static void fetchEggImage(final Context context) {
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        client.get("http://api.liveshow.example/game/dropegg/eggImage", new BaseJsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                // Whatever this returns reaches onSuccess or onFailure as the response object, so
                // a null from a syntax error makes handleSuccess do nothing.
                return parseEggImage(rawJsonData, isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, Object response) {
                handleSuccess(statusCode, headers, rawJsonResponse, (EggImageResultInfo) response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String rawJsonData, Object errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData,
                        (EggImageResultInfo) errorResponse);
            }

            protected EggImageResultInfo parseEggImage(
                    String rawJsonData, boolean isFailure) throws Throwable {
                // 使用 Gson 进行解析
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, EggImageResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogUtil2.d(LOG_TAG, "数据解析异常，请重试");
                    return null;
                }
            }

            public void handleSuccess(int statusCode, Header[] headers,
                                      String rawJsonResponse, EggImageResultInfo response) {
                // Only code 200 with non-null data goes further; any other code, or a null parse
                // result, is dropped without a log line.
                if (response != null && response.getCode() == 200) {
                    if (response.getData() != null) {
                        // The shared static field is updated before the file check, so it holds
                        // the newest data even when every image is already on disk.
                        ZalvoTiaApplication.eggImageData = response.getData();
                        boolean isNote = needsEggImageDownload(response.getData(), context);
                        // 判断是否已经下载了图片,如果没有下载,则下载
                        if (isNote) {
                            // The service is started through the Context captured by
                            // fetchEggImage, which the anonymous handler keeps until the response
                            // arrives.
                            ComponentName c = new ComponentName(context, LuckDrawDownLoadService.class);
                            final Intent intent = new Intent();
                            intent.setComponent(c);
                            context.startService(intent);
                        }
                    }
                }
            }

            public void handleFailure(int statusCode, Header[] headers,
                                      Throwable error, String rawJsonData, EggImageResultInfo errorResponse) {
                LogUtil2.d(LOG_TAG, "网络连接超时，请重试");
            }
        });
    }

    /**
     * Returns true when any of the A, B or C images has no file in the lucky-draw folder. The
     * files are checked in that order, and at the first missing one CommonUtils.clearDirectory is
     * called on the folder before returning true. result and all three paths must be non-null.
     */
    public static boolean needsEggImageDownload(EggImageResult result, Context context) {
        boolean isNote;
        String aName = result.getEggpatha();
        String bName = result.getEggpathb();
        String cName = result.getEggpathc();
        //取名
        String a_name = aName.substring(aName.lastIndexOf("/") + 1, aName.lastIndexOf("."));
        String b_name = bName.substring(bName.lastIndexOf("/") + 1, bName.lastIndexOf("."));
        String c_name = cName.substring(cName.lastIndexOf("/") + 1, cName.lastIndexOf("."));
        File filePath = CommonUtils.getLuckDrawDir(context);
        File aUrl = new File(filePath, a_name);
        File bUrl = new File(filePath, b_name);
        File cUrl = new File(filePath, c_name);
        // The three checks share one outcome, so one missing image is enough to clear the folder,
        // even if the other two exist.
        if (!aUrl.exists()) {//下载A蛋
            isNote = true;
            CommonUtils.clearDirectory(filePath);
        } else {
            if (!bUrl.exists()) {//下载B蛋
                isNote = true;
                CommonUtils.clearDirectory(filePath);
            } else {
                if (!cUrl.exists()) {//下载C蛋
                    isNote = true;
                    CommonUtils.clearDirectory(filePath);
                } else {//图片都有,不用下载
                    isNote = false;
                }
            }
        }
        return isNote;
    }

}
