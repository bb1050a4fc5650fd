/*
 * Runs the inherited Umeng WeChat callback onCreate, catching and logging any exception it throws
 * so it cannot escape, then writes a debug log line.
 */
package com.calrirex.moen.wxapi;

import android.os.Bundle;
import android.util.Log;

import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Log.e("WX", "微信exception" + e.toString());
        }

        LogUtil2.d("WXEntryActivity is clicked");
    }
}
