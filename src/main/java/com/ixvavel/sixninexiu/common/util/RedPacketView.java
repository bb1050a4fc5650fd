/*
 * Drives a live-room red-packet widget made of a countdown badge, a count badge and a grab button,
 * backed by a current packet and a first-in-first-out queue of pending ones. A Handler ticks the
 * countdown once per second, and refreshView sets the button state from the seconds left: above 90
 * it waits, from 1 to 90 it plays an opening animation and resyncs with the server at 90 and at
 * 10, and at zero or below it can be grabbed. Tapping the button sends a grab request, and the
 * reply shows a result dialog and moves on to the next queued packet. receiveRedPacket claims a
 * verified win and adds the won amount to the cached user balance. A room-closing broadcast stops
 * all timers and unregisters the receiver.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.RedPacket;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Extends BroadcastReceiverBase so it can hear the room-closing action, and acts as the click
 * listener for its own grab button.
 */
public class RedPacketView extends BroadcastReceiverBase implements View.OnClickListener {
    private View rootView;
    private Context context;
    private RoomInfo roomInfo;
    private TextView downtimeView;
    private TextView countView;
    private ImageView redpacketButton;
    /**
     * Milliseconds that a grabbable packet stays on screen, through message 3, before the view
     * retires it and moves to the next queued packet.
     */
    private static int checkDelay = 10000;
    /**
     * Scratch copy of the current packet's countdown that the tick uses; the packet itself holds
     * the value that counts.
     */
    private int downtime;
    private RedPacket currentPacket;
    /**
     * True while a grab request is in flight. onClick ignores taps while it is set, and it is
     * cleared by refreshView, by a failed request and by a 402 reply.
     */
    private boolean robbing = false;
    /**
     * Packets waiting behind currentPacket, oldest first, with at most one entry for each redbag
     * key.
     */
    private List<RedPacket> pendingPackets = new ArrayList<RedPacket>();
    /**
     * Key of the last packet that was grabbed successfully, which receiveRedPacket sends to claim
     * it. It is cleared when a grab is refused.
     */
    private String lastRedKey = "";

    /**
     * Adopts the room's active packet, if there is one, as the current packet. refreshView then
     * either hides the widget or starts the countdown.
     */
    public RedPacketView(Context context, View rootView, RoomInfo roomInfo) {
        this.context = context;
        this.rootView = rootView;
        this.roomInfo = roomInfo;
        if (this.roomInfo != null && this.roomInfo.getRedbag() != null) {
            currentPacket = this.roomInfo.getRedbag();
        }
        initViews();
        refreshView();
    }

    private void initViews() {
        downtimeView = (TextView) rootView.findViewById(R.id.tv_redpacket_downtime);
        redpacketButton = (ImageView) rootView.findViewById(R.id.iv_redpacket);
        countView = (TextView) rootView.findViewById(R.id.tv_redpacket_count);
        redpacketButton.setOnClickListener(this);
    }

    /**
     * A packet becomes current and is redrawn at once if there is no current packet or if its key
     * matches the current one. A packet with any other key is queued: an existing pending entry
     * with the same key is removed first, so the newer copy takes the tail. For example, pending
     * [A, B] plus a fresh A gives [B, A].
     */
    public void updatePacket(RedPacket redpacket) {
        if (currentPacket == null) {
            currentPacket = redpacket;
            refreshView();
            return;
        } else if (currentPacket.getRedbag_key().equals(redpacket.getRedbag_key())) {
            currentPacket = redpacket;
            refreshView();
            return;
        }
        for (int i = 0; i < pendingPackets.size(); i++) {
            if (pendingPackets.get(i).getRedbag_key().equals(redpacket.getRedbag_key())) {
                pendingPackets.remove(i);
                break;
            }
        }
        pendingPackets.add(redpacket);

    }

    /**
     * Message 1 is the one-second countdown tick, message 2 retires the current packet and
     * promotes the next queued one, and message 3 is a delayed request for message 2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (currentPacket == null) {
                        return;
                    }
                    // Example: a downtime of 5 becomes 4 and is written back, and refreshView then
                    // shows 4 and schedules the next tick. A packet already at 0 would go to -1,
                    // so the handler stops here without writing it back.
                    downtime = currentPacket.getRedbag_downtime();
                    downtime--;
                    if (downtime < 0) {
                        return;
                    }
                    currentPacket.setRedbag_downtime(downtime);
                    if (context == null) {
                        return;
                    }
                    refreshView();
                    break;
                case 2:
                    // Clearing currentPacket first makes updatePacket take its no-current branch,
                    // so the dequeued packet becomes current at once.
                    currentPacket = null;
                    if (pendingPackets.size() > 0) {
                        RedPacket redpacket = pendingPackets.get(0);
                        pendingPackets.remove(0);
                        updatePacket(redpacket);
                    } else {
                        rootView.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    // Fires checkDelay ms after a packet became grabbable, retiring it unless a
                    // grab reply has already removed this message.
                    handler.sendEmptyMessage(2);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Frame animation taken from the opening drawable, kept so that later refreshes can tell
     * whether it is already running.
     */
    private AnimationDrawable animation;

    private void refreshView() {
        // Every redraw, each one-second tick included, clears robbing, so a later tap can start
        // another grab.
        robbing = false;
        if (currentPacket != null) {
            rootView.setVisibility(View.VISIBLE);
            // The count badge appears only when there is more than one packet. INVISIBLE rather
            // than GONE keeps the badge's space in the layout.
            if (currentPacket.getRedbag_count() > 1) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(context.getString(R.string.live_redpacket_count,currentPacket.getRedbag_count()+""));
            } else {
                countView.setVisibility(View.INVISIBLE);
            }
            if (currentPacket.getRedbag_downtime() > 0) {
                downtimeView.setVisibility(View.VISIBLE);
                downtimeView.setText(context.getString(R.string.live_redpacket_downtime,currentPacket.getRedbag_downtime()+""));
            } else {
                downtimeView.setVisibility(View.INVISIBLE);
            }
            // When the countdown is done, the tick stops, the grab image is shown and taps are
            // allowed. The retire timer is armed only once, so repeated refreshes don't push it
            // back.
            if (currentPacket.getRedbag_downtime() <= 0) {  //领取倒计时结束
                handler.removeMessages(1);
                if(animation != null && animation.isRunning()){
                    animation.stop();
                }
                redpacketButton.setImageResource(R.drawable.rob_redpacket_buttom);
                redpacketButton.setClickable(true);
                if (!handler.hasMessages(3)) {
                    handler.sendEmptyMessageDelayed(3, checkDelay);
                }
            } else if (currentPacket.getRedbag_downtime() <= 90 && currentPacket.getRedbag_downtime() > 0) { //领取中
                // Both branches load the opening drawable and start it. The step is skipped only
                // while an animation is already running, so the per-second ticks don't restart it.
                if(animation == null){
                    redpacketButton.setClickable(false);
                    redpacketButton.setImageResource(R.drawable.redpacket_opening_anim);
                    animation = (AnimationDrawable) redpacketButton.getDrawable();
                    animation.start();
                }else if(animation != null && !animation.isRunning()){
                    redpacketButton.setClickable(false);
                    redpacketButton.setImageResource(R.drawable.redpacket_opening_anim);
                    animation = (AnimationDrawable) redpacketButton.getDrawable();
                    animation.start();
                }

                // Resyncs with the server at 90 and again at 10 seconds left; checkDownTime
                // replaces the local count and redraws.
                if(currentPacket.getRedbag_downtime()==90||currentPacket.getRedbag_downtime()==10) {
                    checkDownTime();
                }
                // Removing before posting keeps a single pending tick, even when refreshView is
                // called from several places.
                handler.removeMessages(1);
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessageDelayed(message, 1000);
            } else if (currentPacket.getRedbag_downtime() > 90) { //即将开始领取
                if(animation != null && animation.isRunning()){
                    animation.stop();
                }
                redpacketButton.setClickable(false);
                redpacketButton.setImageResource(R.drawable.redpacket_icon_01);
                handler.removeMessages(1);
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessageDelayed(message, 1000);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_redpacket:
                // Drops a tap that comes too soon after another, then ignores taps while a grab
                // request is pending.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                if (!robbing) {
                    robRedPacket();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the room id, the packet key and a device id to the grab endpoint. The key is captured
     * here, so the reply is tied to the packet that was tapped even if currentPacket changes
     * before the reply arrives.
     */
    private void robRedPacket() {
        LogUtil2.d("----robRedPacket---start---");
        if (currentPacket == null) {
            return;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomInfo.getRid());
        final String redKey = currentPacket.getRedbag_key();
        params.put("key", redKey);
        params.put("shuMeiDeviceId",ZalvoTiaApplication.verifyId);
        client.get("http://api.example/api/redbag/grab", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                // Set when the request actually starts, so taps made during the request are
                // ignored.
                robbing = true;
                super.onStart();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    if (arg2 != null) {
                        JSONObject obj = new JSONObject(arg2);
                        int code = obj.optInt("code");
                        String message = obj.optString("message");
                        // A 200 reply is a win: the retire timer is cancelled, the widget is
                        // hidden, and the dialog asks for verification only when redVerify is 1.
                        // Message 2 then moves straight on to the next packet.
                        if (code == 200) {
                            handler.removeMessages(3);
                            rootView.setVisibility(View.GONE);
                            JSONObject data = obj.optJSONObject("data");
                            long count = data.optLong("count");
                            long redVerify = data.optInt("redVerify");
                            lastRedKey = redKey;
                            if(redVerify == 1){
                                showResultDialog(context, true, count);
                            }else{
                                showResultDialog(context, false, count);
                            }
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                            LogUtil2.d("----robRedPacket---end   onSuccess---  抢到了  count = " + count);
                        } else if (code == 201 || code == 401 || code == 403) {
                            rootView.setVisibility(View.GONE);
                            handler.removeMessages(3);
                            showResultDialog(context, false, 0);
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                            lastRedKey = "";
                        } else if (code == 402) {
                            robbing = false;
                        }
                        LogUtil2.d("----robRedPacket---end   onSuccess---" + message.toString() + " code = " + code);
                    } else {
                        CommonUtils.showToast("服务端异常！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast("数据解析出错！");
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                LogUtil2.d("----robRedPacket---end   onFailure---");
                // A network failure unlocks the button for another attempt.
                robbing = false;
                CommonUtils.showToast("网络连接超时");
            }
        });
    }

    /**
     * 请求红包领取倒计时
     */
    private void checkDownTime() {
        // Sends the room id and the current packet's key to the server.
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomInfo.getRid());
        params.put("key", currentPacket.getRedbag_key());
        client.get("http://api.example/api/redbag/checkTime", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    if (arg2 != null) {
                        JSONObject obj = new JSONObject(arg2);
                        String code = obj.optString("code");
                        String message = obj.optString("message");
                        // Example: a returned time of 85 is stored as 84, and refreshView redraws
                        // 84 and schedules the one-second tick again.
                        if ("200".equals(code)) {
                            JSONObject data = obj.optJSONObject("data");
                            int time = data.optInt("time");
                            currentPacket.setRedbag_downtime(time-1);
                            refreshView();
                        } else {
                            CommonUtils.showToast(message.toString());
                        }
                    } else {
                        CommonUtils.showToast("服务端异常！");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast("数据解析出错！");

                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                CommonUtils.showToast("网络连接超时");
            }
        });
    }

    /**
     * Amount from the last result dialog, added to the cached balance once a claim succeeds.
     */
    private long winCount = 0;

    @Override
    public void onReceive(String action, int resultCode, Bundle data) {
        super.onReceive(action, resultCode, data);
        // On the room-closing action, drops every pending tick and retire message, closes any
        // result dialog and unregisters through onReady.
        if("action_closeing_liveroom".equals(action)){
            handler.removeCallbacksAndMessages(null);
            if(resultDialog != null && resultDialog.isShowing()){
                resultDialog.dismiss();
            }
            onReady();
        }
    }

    @Override
    public void configureFilter(IntentFilter filter) {
        super.configureFilter(filter);
        filter.addAction("action_closeing_liveroom");
    }

    @Override
    public void onReady() {
        if(shouldRegister()) {
            EventBus.getInstance().getBroadcastManager().unregister(receiver);
        }
    }

    @Override
    public boolean shouldRegister() {
        return true;
    }

    /**
     * Both are set by showResultDialog. btnContainer holds the claim buttons, which
     * receiveRedPacket locks during its request.
     */
    private AlertDialog resultDialog;
    private View btnContainer;
    /**
     * Claims a verified win by sending the room, the user id, lastRedKey and the verification
     * token. It does nothing when there is no room or no logged-in user.
     */
    private void receiveRedPacket(String redpacketVerify){
        if(roomInfo == null){
            return;
        }
        if(ZalvoTiaApplication.mUserBase == null){
            return;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomInfo.getRid());
        params.put("uid", ZalvoTiaApplication.mUserBase.getUid());
        params.put("redkey", lastRedKey);
        params.put("validate", redpacketVerify);
        client.get("http://api.example/api/redbag/reveiveRedPack", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Locks the claim buttons so the claim is not sent twice while the request runs;
                // both reply paths unlock them.
                btnContainer.setClickable(false);
            }


            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    if (arg2 != null) {
                        JSONObject obj = new JSONObject(arg2);
                        String code = obj.optString("code");
                        String message = obj.optString("message");
                        if("200".equals(code)){
                            CommonUtils.showToast("领取红包奖励成功");
                            if(resultDialog != null && resultDialog.isShowing()){
                                resultDialog.dismiss();
                            }
                            if(winCount > 0){
                                // Credits the win locally; for example, a balance of 500 and a
                                // winCount of 30 give 530.
                                long token = ZalvoTiaApplication.mUserBase.getTokencoin() + winCount;
                                ZalvoTiaApplication.mUserBase.setTokencoin(token);
                            }
                        }else if("400".equals(code)){
                            CommonUtils.showToast("领取红包超时，下次请及时领取");
                            if(resultDialog != null && resultDialog.isShowing()){
                                resultDialog.dismiss();
                            }
                        }else if("4004".equals(code)){
                            CommonUtils.showToast(message.toString());
                        }else{
                            CommonUtils.showToast(message.toString());
                        }
                    } else {
                        CommonUtils.showToast("服务端异常！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast("数据解析出错！");
                }
                // Runs after the try block, so parsing errors also unlock the buttons.
                btnContainer.setClickable(true);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                CommonUtils.showToast("网络连接超时");
                btnContainer.setClickable(true);
            }
        });
    }

    /**
     * Builds a result dialog that can't be cancelled. A count of 0 shows the sorry layout without
     * buttons, a positive count with isSuccess shows the claim buttons, and a positive count
     * without it just states the amount.
     */
    public void showResultDialog(Context mContext, boolean isSuccess, long count) {
        if (mContext == null) {
            return;
        }
        // Stored so that a later successful claim can add this amount to the balance.
        winCount = count;
        resultDialog = new AlertDialog.Builder(mContext, R.style.CustomBgTransparentDialog).create();
        // The dialog is shown before its content is set, and the window content is then replaced
        // with the custom layout.
        resultDialog.show();
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);
        Window window = resultDialog.getWindow();
        View mainView = LayoutInflater.from(mContext).inflate(R.layout.rob_redpacket_pop, null);
        window.setContentView(mainView);
        // Clearing this flag restores the default interaction between the dialog window and the
        // soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ImageView iv_rob_no = (ImageView) mainView.findViewById(R.id.iv_rob_no);
        ImageView iv_rob_ok = (ImageView) mainView.findViewById(R.id.iv_rob_ok);
        ImageView iv_rob_okbg = (ImageView) mainView.findViewById(R.id.iv_rob_okbg);
        TextView tv_rob_redPacket_title = (TextView) mainView.findViewById(R.id.tv_rob_redPacket_title);
        TextView tv_rob_redPacket_content = (TextView) mainView.findViewById(R.id.tv_rob_redPacket_content);
        TextView tv_rob_redPacket_des = (TextView) mainView.findViewById(R.id.tv_rob_redPacket_des);
        btnContainer = mainView.findViewById(R.id.ll_btn_type);
        if (count == 0) {
            iv_rob_no.setVisibility(View.VISIBLE);
            iv_rob_ok.setVisibility(View.GONE);
            iv_rob_okbg.setVisibility(View.GONE);
            btnContainer.setVisibility(View.GONE);
            tv_rob_redPacket_des.setVisibility(View.GONE);
            tv_rob_redPacket_title.setText("很遗憾");
            tv_rob_redPacket_content.setText("红包被抢空了");
        } else {
            iv_rob_no.setVisibility(View.GONE);
            iv_rob_ok.setVisibility(View.VISIBLE);
            iv_rob_okbg.setVisibility(View.VISIBLE);
            tv_rob_redPacket_title.setText("恭喜您");
            if(isSuccess){
                btnContainer.setVisibility(View.VISIBLE);
                tv_rob_redPacket_des.setVisibility(View.VISIBLE);
                tv_rob_redPacket_content.setText("抢到"+count+"九点的红包，请点击按钮验证领取");
            }else{
                btnContainer.setVisibility(View.GONE);
                tv_rob_redPacket_des.setVisibility(View.GONE);
                tv_rob_redPacket_content.setText("抢到了"+count+"九点的红包");
            }

        }
        resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back dismisses the dialog only on its first press, not on key repeats. Returning
                // false leaves the event unconsumed.
                if (keyCode == event.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }
                }
                return false;
            }
        });
        // The dialog closes itself after 60000 ms when the user still has to verify and claim, and
        // after 3000 ms for a loss or an unverified win.
        int delay = 0;
        if(count > 0 && isSuccess){
            delay = 60000;
        }else{
            delay = 3000;
        }

        // Posted on the dialog's view so it runs on that view's thread. It checks isShowing
        // because the back key or a claim may already have closed the dialog.
        mainView.postDelayed(new Runnable() {
            public void run() {
                if (resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
            }
        }, delay);
    }
}
