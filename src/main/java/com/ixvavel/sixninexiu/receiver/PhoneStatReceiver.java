/*
 * Relays phone call state to the rest of the app through EventBus. Outgoing calls are only logged.
 * For other broadcasts, the current TelephonyManager call state decides whether to post
 * "action_phone_comein" or "action_phone_cacel". The static MbLiveRoomFragment.sLiveVisible flag
 * is shared with that fragment; here it records that a ringing call was seen, so the answer and
 * idle states post only after a ring.
 */
package com.ixvavel.sixninexiu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.fragment.MbLiveRoomFragment;

public class PhoneStatReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneStatReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        //如果是去电
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            LogUtil2.d(TAG, "call OUT:" + intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        } else {
            //非去电即来电，根据当前通话状态处理
            TelephonyManager telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (telMgr.getCallState()) {

                case TelephonyManager.CALL_STATE_RINGING://来电,响铃状态
                    // A missed call (ring, then idle) posts comein once and cancel once; ring,
                    // answer, idle posts comein twice and then cancel once.
                    MbLiveRoomFragment.sLiveVisible = true;
                    LogUtil2.d(TAG, "RINGING :");
                    EventBus.getInstance().post("action_phone_comein", EventBus.DEFAULT_CODE, null);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://摘机状态,接起电话
                    if(MbLiveRoomFragment.sLiveVisible){
                        LogUtil2.d(TAG, "incoming ACCEPT :");
                        EventBus.getInstance().post("action_phone_comein", EventBus.DEFAULT_CODE, null);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE://待机状态,就是没有通话
                    if(MbLiveRoomFragment.sLiveVisible){
                        // Clearing the flag stops a later idle broadcast from posting cancel a
                        // second time.
                        MbLiveRoomFragment.sLiveVisible = false;
                        LogUtil2.d(TAG, "incoming IDLE");
                        EventBus.getInstance().post("action_phone_cacel", EventBus.DEFAULT_CODE, null);
                    }

                    break;
                default:
                    break;
            }

        }
    }

}
