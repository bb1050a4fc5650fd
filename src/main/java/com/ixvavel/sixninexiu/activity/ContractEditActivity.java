/*
 * Collects a name, phone number and ID number, asks the server for a verification URL and hands it
 * to the Alipay app, then polls the server for the outcome once the user comes back. Submitting
 * sets isCheckTemp and onPause sets isCheck, so the first resume after the external app opens
 * starts checkStatus. The poll callbacks post message 4 or 5 to the handler, which updates the
 * cached user, sets result 200 or 400 for ContractActivity and finishes. onDestroy stops polling
 * and drops queued messages.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.pay.PayOrderHelper;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractEditActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private Button checkStatus;//检查认证结果
    private EditText et_realName;//真实姓名
    private EditText et_phoneNumber;//电话
    private EditText et_IDNumber;// 身份证
    private Button btnCommit;// 提交
    /**
     * False from onCreate until the first onPause, so it marks that the screen has been left at
     * least once.
     */
    private Boolean isCheck;
    /**
     * Set when the form is submitted; it stops a resume that did not follow a submit from starting
     * a poll.
     */
    private Boolean isCheckTemp = false;
    //验证状态会话
    private PayOrderHelper payUtil;
    //提示对话框.
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isCheck = false;
        findViewsById();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags must be true: the form was submitted and the screen was paused, as happens
        // when the external app opens. Neither flag is cleared here, so each later resume also
        // calls checkStatus, which first stops the running poll.
        if (isCheck && isCheckTemp) {
            checkStatus();
        }
    }

    private void findViewsById() {

        title = (TextView) this.findViewById(R.id.title);
        title.setText("实名认证");
        btnCommit = (Button) this.findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        CommonUtils.setClickEffect(btnCommit);
        et_phoneNumber = (EditText) this.findViewById(R.id.et_phoneNumber);
        et_IDNumber = (EditText) findViewById(R.id.et_id_number);
        et_realName = (EditText) findViewById(R.id.et_real_name);
        checkStatus = (Button) this.findViewById(R.id.btn_check);
        checkStatus.setOnClickListener(this);
        // The check button stays hidden, and its clicks would fall to the default branch of
        // onClick.
        checkStatus.setVisibility(View.GONE);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_contract_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Set before the request is sent, so a later pause and resume starts polling even
                // when getVerifyUrl fails.
                isCheckTemp = true;
                CommonUtils.hideSoftInput((Context) this);
                getVerifyUrl();
                break;
            default:
                break;
        }
    }

    // 处理认证结果
    private Handler handler = new Handler() {

        // The handler was created with the activity on the main thread, so setResult and finish
        // run there whatever thread the poll callback used.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 4 follows server code 1: the cached user is marked certified so
                // ContractActivity's later checks agree, and result 200 selects its success
                // layout.
                case 4:
                    ToastUtils.showShortToast(getApplicationContext(), "验证成功!");
                    ZalvoTiaApplication.mUserBase.setIsCert(1);
                    payUtil.stopPolling();
                    setResult(200);
                    finish();
                    break;
                // Message 5 covers code 2 and every query or poll failure; result 400 makes
                // ContractActivity show the retry layout.
                case 5:
                    ToastUtils.showShortToast(getApplicationContext(), "验证失败，请重试！");
                    if (payUtil != null) {
                        payUtil.stopPolling();
                    }
                    setResult(400);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void checkStatus() {
        // An earlier poll and dialog are stopped first, so a repeated call replaces them instead
        // of stacking a second poller or dialog.
        if (payUtil != null) {
            payUtil.stopPolling();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = CommonUtils.createLoadingDialog(this, "正在验证……", true);
        mDialog.show();
        payUtil = new PayOrderHelper();

        // 轮询认证状态
        payUtil.startPolling(new PayOrderHelper.PollCallback() {

            @Override
            public void checkOrder() {

                PayOrderHelper.queryStatus("http://api.showapp.example/oAuth/certification/verifyStatus", new PayOrderHelper.CheckOrderCallback() {

                    @Override
                    public void success(int code) {

                        // Code 1 ends in success and code 2 in failure; any other code sends no
                        // message and leaves the dialog showing.
                        if (1 == code) {// 认证成功
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            // The callback only dismisses the dialog and posts the message;
                            // setting the result and finishing are left to the handler.
                            final Message msg = handler.obtainMessage();
                            msg.what = 4;
                            handler.sendMessage(msg);

                        } else {
                            if (2 == code) {
                                if (mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                handler.sendEmptyMessage(5);
                                return;
                            }
                        }
                    }

                    @Override
                    public void failure() {
                        // A failed status query is treated the same as a rejected verification.
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        handler.sendEmptyMessage(5);
                    }
                });
            }

            @Override
            public void failure() {
                // A failure reported by the poll itself also ends as a rejected verification.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                handler.sendEmptyMessage(5);
            }

        }, 1000, 0, 20, handler);

    }

    //接口参数：idcardno、realname、telephone
    private void getVerifyUrl() {
        // All three fields must be non-empty; no other format check is made before sending.
        if (TextUtils.isEmpty(et_IDNumber.getText().toString()) || TextUtils.isEmpty(et_phoneNumber.getText().toString()) || TextUtils.isEmpty(et_realName.getText().toString())) {
            ToastUtils.showShortToast(this, "请完善资料!");
        } else {
            NSHttpClient nsHttpClient = NSHttpClient.getInstance();
            RequestParams params = new RequestParams();
            params.put("realname", et_realName.getText().toString());
            params.put("telephone", et_phoneNumber.getText().toString());
            params.put("idcardno", et_IDNumber.getText().toString());
            String url = "https://api.showapp.example/oAuth/certification/getUrl";
            nsHttpClient.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    ToastUtils.showShortToast(ContractEditActivity.this, "连接超时");
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // An empty body is ignored without a toast.
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(s);
                            // optInt returns 0 when code is missing, so such a reply goes to the
                            // error toast branch, for example "code:0".
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            if (200 == code) {
                                // On 200 the url field of the nested data object is passed to
                                // doVerify.
                                JSONObject data = jsonObject.optJSONObject("data");
                                String verifyUrl = data.optString("url");
                                doVerify(verifyUrl);
                            } else {
                                ToastUtils.showShortToast(ContractEditActivity.this, "code:" + code + " 错误原因:" + message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast(ContractEditActivity.this, "请求失败,请重试");
                        }
                    }

                }
            });
        }
    }

    private void doVerify(String url) {
        if (hasApplication()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The server URL is URL-encoded and attached as the url parameter of an alipays scheme
            // link, so the installed app opens it; the appId value is passed as given.
            intent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url)));
            startActivity(intent);
        } else {
            // Without the app, a dialog offers to open its mobile site in a browser; declining
            // only dismisses the dialog.
            new AlertDialog.Builder(this, R.style.CustomBgTransparentDialog)
                    .setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://m.alipay.com"));
                            startActivity(intent);
                        }
                    }).setNegativeButton("算了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    private boolean hasApplication() {
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        // Any activity that can handle a bare alipays scheme counts as the app being installed;
        // the flag only adds filter details to each match.
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payUtil != null) {
            payUtil.stopPolling();
        }
        // Clearing all callbacks and messages with null keeps a late 4 or 5 from calling setResult
        // or finish on a destroyed activity.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
