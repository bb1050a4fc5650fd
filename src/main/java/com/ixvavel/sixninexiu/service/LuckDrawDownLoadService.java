/*
 * Fetches the egg-drop image configuration from the server, parses it on a separate thread,
 * publishes it to ZalvoTiaApplication.eggImageData and refreshes a local cache of its three
 * images. onStartCommand starts a request only when none is in flight, as tracked by isRunning.
 * The HTTP failure, empty body, bad JSON, non-200 and finished paths each clear isRunning and stop
 * the service. Before downloading, isNotHave checks the cache and delAll wipes it when any image
 * is missing.
 */
package com.ixvavel.sixninexiu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.EggImageResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

// 下载砸蛋页面所需加载的所有数据以及缓存[ 图片缓存 ]
public class LuckDrawDownLoadService extends Service {

    private final String TAG = LuckDrawDownLoadService.class.getName();

    private File cache;

    /**
     * True while a fetch or parse is in progress; start commands that arrive meanwhile are
     * ignored.
     */
    private boolean isRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        cache = CommonUtils.getLuckDrawDir(this);
        isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (isRunning) {
            return super.onStartCommand(intent, flags, startId);
        }
        isRunning = true;
        loadLuckDraw();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 加载 请求服务器数据
     */
    private void loadLuckDraw() {
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        client.get("http://api.liveshow.example/game/dropegg/eggImage", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (s != null) {//解析json
                    // JSON parsing and the image downloads run on their own thread rather than in
                    // the response callback.
                    new EggImageParseTask(s).start();
                } else {
                    isRunning = false;
                    stopSelf();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                isRunning = false;
                stopSelf();
            }
        });
    }

    /**
     * 删除缓存文件夹下所有的文件
     */
    private void delAll() {
        // listFiles returns null when the directory does not exist or cannot be listed, so there
        // is nothing to delete.
        File[] files = cache.listFiles();
        if (files == null) {
            return;
        }
        // Only direct children are deleted; File.delete fails on a non-empty subdirectory, so its
        // contents stay.
        for (File file : files) {
            if (file == null) {
                continue;
            }
            file.delete();
        }
    }

    /**
     * Returns true as soon as one image has no cache entry. Each entry is looked up by its file
     * name without extension, so a/b/egg1.png is checked as cache/egg1.
     */
    private boolean isNotHave(String[] list) {
        for (String path : list) {
            File profileDirectory = cache;
            String name = path.substring(path.lastIndexOf("/") + 1, path.length());
            File tmp = new File(profileDirectory, name.substring(0, name.lastIndexOf(".")));
            if (!tmp.exists()) {//如果不存在任意一个，证明图片全部更新过了
                return true;
            }
        }
        return false;
    }

    class EggImageParseTask extends Thread {
        private String responseJson;

        public EggImageParseTask(String responseJson) {
            this.responseJson = responseJson;
        }

        @Override
        public void run() {
            if (responseJson == null) {
                return;
            }
            Gson gson = new GsonBuilder().create();
            try {
                EggImageResultInfo resultInfo = gson.fromJson(responseJson, EggImageResultInfo.class);
                // Only a parsed result with code 200 and non-null data replaces eggImageData; any
                // other result just ends the service.
                if (resultInfo != null && (resultInfo.getCode() == 200) && resultInfo.getData() != null) {
                    ZalvoTiaApplication.eggImageData = resultInfo.getData();
                    String[] list = new String[3];
                    list[0] = resultInfo.getData().getEggpatha();
                    list[1] = resultInfo.getData().getEggpathb();
                    list[2] = resultInfo.getData().getEggpathc();
                    // Any missing image wipes the whole cache, so the three files are stored as
                    // one set; downloadImage is called for all three either way.
                    if (isNotHave(list)) {//如果有一个不存在
                        delAll();
                    }
                    // 下载 缓存图片
                    CommonUtils.downloadImage(cache, list[0]);
                    CommonUtils.downloadImage(cache, list[1]);
                    CommonUtils.downloadImage(cache, list[2]);
                    // Cleared only after all three downloadImage calls return, so a new start
                    // command cannot overlap this one.
                    isRunning = false;
                    stopSelf();
                } else {
                    isRunning = false;
                    stopSelf();
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                isRunning = false;
                stopSelf();
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
