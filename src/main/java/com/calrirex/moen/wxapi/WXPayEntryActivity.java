/*
 * Receives WeChat SDK callbacks for payment: onCreate and onNewIntent hand each launch intent to
 * an IWXAPI, which calls back onReq or onResp, and onResp reports the payment result code to the
 * shared WeChatPay instance. When no WeChatPay instance exists, onCreate finishes the activity
 * right after handling the intent.
 */
package com.calrirex.moen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixvavel.sixninexiu.pay.WeChatPay;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calrirex.moen.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Used only when no WeChatPay instance exists.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_call_back);

        // Each intent is passed to WeChatPay's api when it exists, otherwise to this api.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (WeChatPay.getInstance() != null) {
            WeChatPay.getInstance().getApi().handleIntent(getIntent(), this);
        } else {
            api.handleIntent(getIntent(), this);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent.
        setIntent(intent);
        if (WeChatPay.getInstance() != null) {
            WeChatPay.getInstance().getApi().handleIntent(intent, this);
        } else {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a type 5 response with a live WeChatPay instance is forwarded and finishes the
        // activity; any other response leaves it open.
        if (resp.getType() == 5) {
            if (WeChatPay.getInstance() != null) {
                if (resp.errStr != null) {
                    Log.e("wxpay", "errstr=" + resp.errStr);
                }
                WeChatPay.getInstance().onPayResult(resp.errCode);
                finish();
            }
        }
    }
}
