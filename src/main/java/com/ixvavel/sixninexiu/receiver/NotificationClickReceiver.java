/*
 * Turns a tap on a live-room notification into navigation. Unless a game is running, it unpacks
 * the serialized AnchorNotification and the sn value from the broadcast. It copies the room data
 * into one Bundle, including an AnchorInfo built from the same fields. It then opens either the
 * main tab screen or the live room directly, depending on the pushAppstatus extra. Both targets
 * receive the bundle under the key "bundle" and tell the two paths apart by its notificationtype
 * value.
 */
package com.ixvavel.sixninexiu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.MbLiveRoomFragment;

public class NotificationClickReceiver extends  BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("NotificationIconService","通知栏消息被点击");
        // While a game is running, the tap only shows a toast and no screen is opened.
        if(CommonUtils.isGameRunning()){
            ToastUtils.showToast(context, "当前游戏正在运行，请先关闭游戏");
            return;
        }
        String pushAppstatus = intent.getStringExtra("pushAppstatus");
        String sn = intent.getStringExtra("sn");
        AnchorNotification anchorNotification;

        // A failing cast of the notification extra is caught and ends the method without opening
        // any screen.
        try {
            anchorNotification = (AnchorNotification) intent.getSerializableExtra("notification");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.e("notification error", "anchorNotification get error");
            return;
        }

        Bundle bd = new Bundle();
        bd.putString("roomId",anchorNotification.getRoomid());
        bd.putString("isPlay", anchorNotification.getStatus());
        bd.putString("nickname", anchorNotification.getName());
        bd.putInt("roomType", anchorNotification.getRoom_type());
        bd.putSerializable("notification", anchorNotification);
        bd.putString("sn", sn);
        AnchorInfo anchorInfo = new AnchorInfo();
        anchorInfo.setRid(anchorNotification.getRoomid());
        // An empty status is skipped rather than parsed, so the AnchorInfo keeps its default
        // status; a status of "1" becomes the integer 1.
        if(!TextUtils.isEmpty(anchorNotification.getStatus())){
            anchorInfo.setStatus(Integer.parseInt(anchorNotification.getStatus()));
        }
        // The same host image fills both the poster field and the 120 head image field.
        anchorInfo.setPhonehallposter(anchorNotification.getHostimage());
        anchorInfo.setHeadimage120(anchorNotification.getHostimage());
        bd.putSerializable("mb_anchor",anchorInfo);
        // 如果app的状态是离线则先跳转到主页面

        if(TextUtils.equals(pushAppstatus,"offline")){
            Log.e("NotificationIconService","应用外跳转直播间");
            Intent intent1 = new Intent(context, MainTabActivity.class);
            // -1 marks the offline path, and only this path also passes pushAppstatus on to the
            // opened screen.
            bd.putInt("notificationtype",-1);
            bd.putString("pushAppstatus", pushAppstatus);
            intent1.putExtra("bundle",bd);
            // A receiver's context is not an Activity, so the new-task flag is required to start
            // an activity from it; the other branch sets it for the same reason.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }else{
            Log.e("NotificationIconService","应用内直播间跳转直播间");
            Intent intent1 = new Intent(context, MBLiveRoomActivity.class);
            // The live room activity is told which fragment class to host, and notificationtype 0
            // marks the in-app path.
            intent1.putExtra("CLASSFRAMENT", MbLiveRoomFragment.class);
            bd.putInt("notificationtype",0);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("bundle",bd);
            context.startActivity(intent1);
        }
    }
}
