/*
 * Wraps the pay server's HTTP calls and a Handler-driven poll loop for recharge orders. The static
 * methods post through the shared NSHttpClient and report through small callback interfaces.
 * createOrder and fetchUserInfo hand back raw response text, while checkOrder and queryStatus
 * parse the JSON and hand back a single int. The instance side schedules ticks that ask a
 * PollCallback to check the order until a tick limit is reached or stopPolling removes the pending
 * tick. Its callbacks run on the looper of the Handler the caller passes in.
 */
package com.ixvavel.sixninexiu.pay;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 支付订单管理助手
 *
 */
public class PayOrderHelper {

    public static final int TYPE_WECHAT = 1;       // 微信支付
    public static final int TYPE_UNIONPAY = 2;      // 银联
    public static final int TYPE_QQPAY = 3;      // QQ
    public static final int TYPE_ALIPAY = 10;  // 支付宝
    public static final int TYPE_OTHER = 23;      // 其它

    public static final String SUCCESS_CODE = "00";

    /**
     * Order status values. queryStatus passes the server's data.status through unchanged, so
     * callers compare it against these.
     */
    public static final int STATUS_PAID =4;//充值成功
    public static final int STATUS_PENDING =5;//充值等待
    public static final int STATUS_FAILED =6;//充值失败
    public static final int STATUS_CLOSED =7;//充值关闭

    /**
     * startPolling takes its interval, first delay and tick limit as arguments rather than reading
     * these fields.
     */
    public static final int REQUEST_TIMEOUT_MS = 5000;
    public static final int POLL_INTERVAL_MS = 1000;
    public static final int RETRY_DELAY_MS = 1000;
    public static final int MAX_POLL_COUNT = 20;

    public static final String PAY_BASE_URL = "https://pay.showroom.example";

    public static final String CREATE_ORDER_URL = PAY_BASE_URL + "/mobile/pay/createorder";

    public static final String CHECK_ORDER_URL = PAY_BASE_URL + "/mobile/pay/checkorder";

    public static final String EBANK_DEBUG_URL = "https://api.showroom.example/common/ebankdebug";

    /**
     * Incremented before the limit check on each tick. With maxPollCount 20, ticks 1 to 19 call
     * checkOrder and tick 20 reports failure.
     */
    private int pollCount = 0;
    /**
     * handler, pollRunnable and pollIntervalMs are set by startPolling; onPollTick and stopPolling
     * read them.
     */
    private Handler handler;
    private Runnable pollRunnable;
    private long pollIntervalMs;


    /**
     * Posts amount and type to the create-order endpoint and hands the raw body to onSuccess, or
     * reports an HTTP failure via onFailure. With a null token it returns at once and neither
     * callback fires.
     */
    public static void createOrder(String money, String paytype,UserBase ub,
                                   Context context,final CreateOrderCallback callback) {
        if(ub.getToken()==null){//未登录
            return;
        }
        NSHttpClient nsHttpClient=NSHttpClient.getInstance();
        RequestParams rp=new RequestParams();
        rp.put("amount",money);
        rp.put("type",paytype);
        nsHttpClient.post(CREATE_ORDER_URL, rp, new TextHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onSuccess(responseString);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onFailure();
            }

        });

    }

    public interface CreateOrderCallback {
        void onSuccess(String res);
        void onFailure();
    }

    /**
     * success(firstcharge) fires only when code is "200" and data.is_pay is true. A null body, or
     * a body that is not JSON or lacks data, reaches failure(), as does an HTTP error.
     */
    public static void checkOrder(String orderNo, UserBase ub, final CheckOrderCallback callback)  {

        NSHttpClient nsHttpClient=NSHttpClient.getInstance();
        RequestParams rp = new RequestParams();
        rp.put("orderid",orderNo);
        nsHttpClient.post(CHECK_ORDER_URL, rp, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.failure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(responseString != null){
                    try {
                        // 获取json中的值
                        JSONObject jsonObject = new JSONObject(responseString);
                        String code = jsonObject.optString("code");
                        //判断接口返回值
                        if(!"200".equals(code)){
                            return;
                        }else if(jsonObject.getJSONObject("data").optBoolean("is_pay")){
                            // optInt yields 0 when firstcharge is missing or not numeric.
                            int firstcharge = jsonObject.getJSONObject("data").optInt("firstcharge");
                            callback.success(firstcharge);
                            return;
                        }else{ //充值是否成功标志(true是已充值 false是未充值)
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.failure();
            }

        });

    }
    /**
     * Posts an empty parameter set to a caller-supplied URL. On code "200" it passes data.status
     * to success(), or 0 if that field is absent. Non-200 codes return without a callback, and a
     * null or unparsable body falls through to failure().
     */
    public static void queryStatus( String checkstatus_url,final CheckOrderCallback callback) {
        NSHttpClient nsHttpClient=NSHttpClient.getInstance();
        RequestParams rp = new RequestParams();
        nsHttpClient.post(checkstatus_url, rp, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.failure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(responseString != null){
                    try {
                        // 获取json中的值
                        JSONObject jsonObject = new JSONObject(responseString);
                        String code = jsonObject.optString("code");
                        //判断接口返回值
                        if(!"200".equals(code)){
                            return;
                        }else {
                            int status = jsonObject.getJSONObject("data").optInt("status");
                            callback.success(status);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.failure();
            }

        });

    }
    public interface CheckOrderCallback {
        void success(int status);
        void failure();
    }

    /**
     * Saves handler and interval before building the Runnable, because each tick reads them to
     * reschedule. The same Runnable instance is reposted every time, so one removeCallbacks in
     * stopPolling cancels whichever tick is pending.
     */
    public void startPolling(final PollCallback callback,final int pollIntervalMs,int delay,final int maxPollCount,Handler handler) {
        this.handler=handler;
        this.pollIntervalMs=pollIntervalMs;

        pollRunnable=new Runnable() {
            @Override
            public void run() {
                onPollTick( callback,maxPollCount);
            }
        };
        this.handler.postDelayed(pollRunnable, delay);
    }

    private void onPollTick(final PollCallback callback,int maxPollCount) {
        pollCount++;
        Log.e("checkCount:  ",pollCount+"");
        // Each tick under the limit asks for a check and queues exactly one further tick
        // pollIntervalMs later.
        if (pollCount < maxPollCount) {

            callback.checkOrder();
            handler.postDelayed(pollRunnable, pollIntervalMs);

        } else {
            // Removes any pending repost first, so failure() is reported once and no later tick
            // runs.
            stopPolling();
            callback.failure();
        }
    }

    /**
     * Does nothing before startPolling, since handler is still null then.
     */
    public void stopPolling(){
        if(handler!=null){
            handler.removeCallbacks(pollRunnable);
        }
    }

    public interface PollCallback {
        void checkOrder();
        void failure();
    }


    /**
     * Posts an empty parameter set to the user-info endpoint and returns the raw response text, or
     * onFailure on an HTTP error.
     */
    public static void fetchUserInfo(UserBase ub, final UserInfoCallback callback) {
        NSHttpClient nsHttpClient=NSHttpClient.getInstance();
        RequestParams rp = new RequestParams();

        nsHttpClient.post( "https://api.showroom.example/user/getuserinfo", rp, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onFailure();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onSuccess(responseString);
            }

        });

    }
    public interface UserInfoCallback {
        void onSuccess(String res);
        void onFailure();
    }
}
