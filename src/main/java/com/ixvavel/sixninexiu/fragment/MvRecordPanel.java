/*
 * Runs a timed recording panel for a room through a chain of GET requests. checkRecordTimes asks
 * whether recording is allowed, a dialog collects a title, and checkTitle vets it; on approval it
 * stores the title and shows the panel. The action button waits one second, shows a four-second
 * countdown and then calls setVideoTime(1). When that succeeds, recording turns on and a
 * once-per-second handler tick advances startTime, the progress bar and the time text. Stopping,
 * by the button or by reaching maxDuration, calls setVideoTime(2), whose success offers a dialog
 * that submits the video under the stored title.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.CountDownController;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.MyRoundCornerProgressBar;

import org.apache.http.Header;

public class MvRecordPanel implements View.OnClickListener {

    /**
     * Handler message codes: START sends the begin request after the countdown, and TICK drives
     * the per-second progress.
     */
    private static final int MSG_RECORD_START = 5004;
    private static final int MSG_RECORD_TICK = 5005;

    private FrameLayout container;
    private TextView actionButton;
    private TextView timeText;

    private MyRoundCornerProgressBar progressBar;

    private Activity activity;
    private CountDownController listener;
    private RoomInfo roomInfo;

    /**
     * Cap and full scale of the progress bar, in seconds (600 seconds is ten minutes); reaching it
     * ends the recording.
     */
    private int maxDuration = 600; // 录制时常，单位s

    /**
     * Set true only after a begin request succeeds and false only after an end request succeeds;
     * the tick loop stops once it is false.
     */
    public boolean recording = false;// 正在录制状态

    /**
     * Title approved by checkTitle; checkRecordTimes resets it to empty and submitVideo sends it.
     */
    private String mvTitle;

    /**
     * Elapsed seconds of the current recording; each tick advances it, and show, hide and a new
     * start reset it.
     */
    private int startTime = 0;

    /**
     * The frame must contain the time text, the progress bar and the action button; bindViews
     * hides the panel until show is called.
     */
    public MvRecordPanel(Activity act, FrameLayout frame, RoomInfo roomInfo, CountDownController listener) {
        this.container = frame;
        this.activity = act;
        this.roomInfo = roomInfo;
        this.listener = listener;

        bindViews(container);
    }

    private void bindViews(View panel) {
        timeText = (TextView) panel.findViewById(R.id.tv_mv_endTime);

        progressBar = (MyRoundCornerProgressBar) panel.findViewById(R.id.pb_anchor_uplevel_progress);

        actionButton = (TextView) panel.findViewById(R.id.tv_mv_button);
        container.setVisibility(View.GONE);

        actionButton.setOnClickListener(this);

    }

    public boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mv_button:
                // The button stays unclickable until a setVideoTime response, success or failure,
                // re-enables it, so taps are ignored while a start or stop is pending.
                actionButton.setClickable(false);
                // 开始录制
                if (!recording) {

                    startTime = 0;

                    actionButton.setText("停止");

                    // The countdown of 4 appears one second after the tap, and the begin message
                    // is queued 4000 ms after that, so setVideoTime(1) goes out about five seconds
                    // after the tap.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.showCountDown(4);

                            Message msg = handler.obtainMessage();
                            msg.what = MSG_RECORD_START;
                            handler.sendMessageDelayed(msg, 4000);
                        }
                    }, 1000);



                } else {
                    // 结束录制
                    handler.removeMessages(MSG_RECORD_TICK);
                    // Pending ticks are cancelled first, and the panel hides at once; if the end
                    // request fails, its handler shows the panel again with the stop label.
                    actionButton.setText("开始");
                    container.setVisibility(View.GONE);

                    setVideoTime(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the timer display and elapsed count without changing recording; hide does the same
     * but leaves the panel hidden.
     */
    public void show() {
        this.startTime = 0;
        container.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        timeText.setText("00:00");
        actionButton.setText("开始");
    }

    public void hide() {
        startTime = 0;
        container.setVisibility(View.GONE);
        progressBar.setProgress(0);
        timeText.setText("00:00");
        actionButton.setText("开始");
    }

    private void updateProgress(int time) {
        // Progress is an integer percentage, for example 300 elapsed seconds of 600 gives 300 *
        // 100 / 600 = 50.
        progressBar.setProgress(startTime * 100 / maxDuration);

        timeText.setText(CommonUtils.formatTime(time));

        // At the cap the panel hides and the end request is sent from here, without a button tap.
        if (time >= maxDuration) {
            container.setVisibility(View.GONE);
            setVideoTime(2);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_START:
                    // 开始录制mv接口
                    setVideoTime(1);

                    break;
                case MSG_RECORD_TICK:
                    // Each tick shows the current second, increments it and queues the next tick
                    // 1000 ms later. At startTime 600 the cap check in updateProgress sends the
                    // end request and one more tick is still queued. That tick then stops because
                    // 601 exceeds maxDuration.
                    if(recording && startTime <= maxDuration){
                        updateProgress(startTime);
                        startTime++;
                        Message message = handler.obtainMessage();
                        message.what = MSG_RECORD_TICK;
                        handler.sendMessageDelayed(message, 1000);
                    }
                default:
                    break;
            }
        }
    };

    /**
     *  录制视频判断参数是否可用
        提交参数：
        rid 房间号
        uid 用户id
        返回：
        code 200 200成功   其他不成功
        msg 获取信息
     */

    public void checkRecordTimes() {
        // The title is cleared before any check, so an abandoned flow leaves no old title for
        // submitVideo.
        mvTitle = "";

        // Without a logged-in user nothing is requested; setVideoTime and submitVideo use the same
        // guard.
        if(ZalvoTiaApplication.mUserBase == null){
            return;
        }

        NSHttpClient client = NSHttpClient.getInstance();
        // URL encoding is turned off on the client from getInstance before each of this panel's
        // requests.
        client.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("rid", roomInfo.getRid());
        params.put("uid", ZalvoTiaApplication.mUserBase.getUid());

        client.get("http://api.liveshow.example/live/recordvideo/checkTimes", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseResultInfo baseResultInfo) {
                handleCheckTimesFailure(statusCode, headers, throwable, s, baseResultInfo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo baseResultInfo) {
                handleCheckTimesSuccess(statusCode, headers, rawJsonResponse, baseResultInfo);
            }

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseInfo(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected BaseResultInfo parseInfo(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            // With code 200 and an activity, it shows a toast and opens the title dialog, whose
            // confirm passes the entered title to checkTitle; cancel does nothing. Other codes
            // show the server message, and a null result from unparseable JSON shows a generic
            // error.
            public void handleCheckTimesSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo baseResultInfo) {
                if (baseResultInfo != null) {
                    if (baseResultInfo.getCode() == 200 && activity != null) {

                        ToastUtils.showToast(activity, "可以进行录制MV");

                        CommonUtils.showConfirmDialog(activity, new CommonUtils.ConfirmCallback() {
                            @Override
                            public void confirm(String mvTitle) {

                                checkTitle(mvTitle);
                            }

                            @Override
                            public void cancle() {

                            }
                        });

                    } else {
                        ToastUtils.showToast(activity, baseResultInfo.getMessage());
                    }
                } else {
                    ToastUtils.showToast(activity, "服务器获取数据失败");
                }
            }

            public void handleCheckTimesFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseResultInfo baseResultInfo) {
                ToastUtils.showToast(activity, "网络连接超时，请重试");
            }
        });
    }

    /**
        审核录制mv标题
        提交参数：
        title 录制标题
        返回：
        code 200 200成功   其他不成功
        msg 获取信息

     */

    public void checkTitle(final String mvTitle) {

        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("title", mvTitle);

        client.get("http://api.liveshow.example/live/recordvideo/checkTitle", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseResultInfo baseResultInfo) {
                handleCheckTitleFailure(statusCode, headers, throwable, s, baseResultInfo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo baseResultInfo) {
                handleCheckTitleSuccess(statusCode, headers, rawJsonResponse, baseResultInfo);
            }

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseInfo(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected BaseResultInfo parseInfo(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public void handleCheckTitleSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo baseResultInfo) {
                // On approval the title is stored and show runs through the container's message
                // queue. Otherwise the title dialog opens again, so the user is asked repeatedly
                // until a title passes or they cancel.
                if (baseResultInfo != null && baseResultInfo.getCode() == 200 && activity != null) {

                    // The parameter shadows the field, so the outer-class qualifier is needed to
                    // store it.
                    MvRecordPanel.this.mvTitle = mvTitle;

                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            show();
                        }
                    });

                } else {
                    CommonUtils.showConfirmDialog(activity, new CommonUtils.ConfirmCallback() {
                        @Override
                        public void confirm(String mvTitle) {
                            checkTitle(mvTitle);
                        }

                        @Override
                        public void cancle() {

                        }
                    });
                }
            }

            public void handleCheckTitleFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseResultInfo baseResultInfo) {
                ToastUtils.showToast(activity, "网络连接超时，请重试");
            }
        });
    }


    /**
     *  录制视频
        提交参数：
        rid  房间id
        type 1 表示开始  2表示结束
        uid 用户id
     */

    private void setVideoTime(final int type) {
        if(ZalvoTiaApplication.mUserBase == null){
            return;
        }

        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("rid", roomInfo.getRid());
        // The success and failure handlers below branch on this same captured type.
        params.put("type", type);
        params.put("uid", ZalvoTiaApplication.mUserBase.getUid());


        client.get("http://api.liveshow.example/live/recordvideo/setVideoTime", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseResultInfo baseResultInfo) {
                handleSetVideoTimeFailure(statusCode, headers, throwable, s, baseResultInfo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo baseResultInfo) {
                handleSetVideoTimeSuccess(statusCode, headers, rawJsonResponse, baseResultInfo);
            }

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseInfo(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected BaseResultInfo parseInfo(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public void handleSetVideoTimeSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo baseResultInfo) {
                // Both outcomes re-enable the button, which onClick disabled.
                actionButton.setClickable(true);

                if (baseResultInfo != null) {
                    if (baseResultInfo.getCode() == 200 && activity != null) {


                        // A confirmed begin sets recording and queues the first tick one second
                        // later.
                        if(type == 1){
                            recording = true;
                            actionButton.setText("停止");

                            Message msg = handler.obtainMessage();
                            msg.what = MSG_RECORD_TICK;
                            handler.sendMessageDelayed(msg, 1000);

                            StatsTracker.recordEventAndSend("96000");

                            ToastUtils.showToast(activity,"录制mv开始");
                        }else{
                            // A confirmed end clears recording and offers to publish. The dialog's
                            // confirm ignores its argument, and submitVideo sends the title stored
                            // by checkTitle.
                            recording = false;

                            ToastUtils.showToast(activity, "录制mv结束");

                            CommonUtils.showConfirmDialog(activity,
                                    "录制MV", "录制完成，您是否保存并发布MV视频", new CommonUtils.ConfirmCallback() {
                                        @Override
                                        public void confirm(String mvTitle) {
                                            submitVideo();
                                        }

                                        @Override
                                        public void cancle() {

                                        }
                                    });
                        }



                    } else {
                        // A rejected begin restores the start label; a rejected end keeps the
                        // panel hidden and leaves recording unchanged.
                        if (type == 1) {
                            actionButton.setText("开始");
                        }
                        ToastUtils.showToast(activity, baseResultInfo.getMessage());
                    }
                } else {
                    ToastUtils.showToast(activity, "服务器获取数据失败");
                }
            }

            public void handleSetVideoTimeFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseResultInfo baseResultInfo) {
                actionButton.setClickable(true);

                // A failed begin goes back to the start label. A failed end restores the stop
                // label and shows the panel again, while recording stays true and no tick is
                // running.
                actionButton.setText(type == 1 ? "开始" : "停止");
                if (type == 2) {
                    container.setVisibility(View.VISIBLE);
                }

                ToastUtils.showToast(activity, "网络连接超时，请重试");
            }
        });
    }

    /**
     *  提交录制的视频
        rid     房间号
        title   标题
     */
    private void submitVideo() {
        if(ZalvoTiaApplication.mUserBase == null){
            return;
        }

        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("rid", roomInfo.getRid());
        // This is the field set by checkTitle, not any text from the publish dialog.
        params.put("title", mvTitle);


        client.get("http://api.liveshow.example/live/recordvideo/sendVideo", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseResultInfo baseResultInfo) {
                handleSubmitFailure(statusCode, headers, throwable, s, baseResultInfo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo baseResultInfo) {
                handleSubmitSuccess(statusCode, headers, rawJsonResponse, baseResultInfo);
            }

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseInfo(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected BaseResultInfo parseInfo(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public void handleSubmitSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo baseResultInfo) {

                if (baseResultInfo != null) {
                    // Success shows a colored toast; other codes show the server message, and
                    // unparseable JSON gives a generic error.
                    if (baseResultInfo.getCode() == 200 && activity != null) {

                        ToastUtils.showColoredToast(activity,"保存成功 \r\n 您的录制MV作品已保存至待处理视频栏");

                    } else {
                        ToastUtils.showToast(activity, baseResultInfo.getMessage());
                    }
                } else {
                    ToastUtils.showToast(activity, "服务器获取数据失败");
                }
            }

            public void handleSubmitFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseResultInfo baseResultInfo) {
                ToastUtils.showColoredToast(activity, "网络连接超时，请重试");
            }
        });
    }

}
