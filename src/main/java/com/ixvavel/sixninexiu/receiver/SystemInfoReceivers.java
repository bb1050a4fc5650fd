/*
 * Forwards system and app broadcasts to EventBus. A connectivity change stores the new network
 * type, posts "action_switch_network" and reloads the stream IP lists in RtmpUrlHelper. The two
 * app-defined actions are re-posted as events under their own names, and any other action is
 * ignored.
 */
package com.ixvavel.sixninexiu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.RequestHelper;
import com.ixvavel.sixninexiu.common.util.RtmpUrlHelper;
import com.ixvavel.sixninexiu.event.EventBus;

/**
 * 类的作用：监听系统信息，包括网络变化等
 */
public class SystemInfoReceivers extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 网络变化
            ZalvoTiaApplication.currentNetType = RequestHelper.getCurrentNetType(context);
            EventBus.init();
            // The network type is stored before this post, so listeners of action_switch_network
            // can read the new value from ZalvoTiaApplication.currentNetType.
            EventBus.getInstance().post("action_switch_network", EventBus.DEFAULT_CODE, null);
            // Both IP lists are reloaded on each connectivity change, after the event has been
            // posted.
            RtmpUrlHelper.initChinaNetIps();
            RtmpUrlHelper.initQiniuIps();
            Log.i("sys", "SystemInfoReceivers  onReceive");
        }else if(action.equals("zalvotia_voice_off")){
            EventBus.init();
            EventBus.getInstance().post("zalvotia_voice_off", EventBus.DEFAULT_CODE, null);
        }else if(action.equals("zalvotia_coin_updata")){
            EventBus.init();
            EventBus.getInstance().post("zalvotia_coin_updata", EventBus.DEFAULT_CODE, null);
        }
    }

}
