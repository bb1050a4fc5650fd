/*
 * Asks for a deluxe room's password and checks it with the server before opening the room.
 * setContentView reads the launching intent's "bundle" extra, which must carry "roomId".
 * verifyRoomPwd shows a loading dialog and posts the room id, password and, when a user is cached,
 * the token. On code 200 the same bundle is forwarded to LiveRoomActivity with
 * DeluxeRoomLiveFragment named as its fragment class; both response paths dismiss the dialog.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

/**
 * 进入豪<br>
 * 华房输入密码
 */
public class EnterRoomInputPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private EditText et_input_pwd;
    private TextView enter_room_button;
    private Dialog mDialog;
    /**
     * Holds the intent's "bundle" extra; stays null when the intent or that extra is missing.
     */
    Bundle extras;

    @Override
    protected void setContentView() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            extras = mIntent.getBundleExtra("bundle");
        }
        setContentView(R.layout.enterroom_inputpwd_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = (TextView) this.findViewById(R.id.title);
        title.setText("进房密码");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_input_pwd = (EditText) this.findViewById(R.id.et_input_pwd);
        enter_room_button = (TextView) this.findViewById(R.id.enter_room_button);
        enter_room_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_room_button:
                // Blank or whitespace-only input is ignored without a message; the trimmed text is
                // what gets sent.
                if (!TextUtils.isEmpty(et_input_pwd.getText().toString().trim())) {
                    verifyRoomPwd();
                }
                break;
        }
    }

    /**
     * post请求：验证房间密码
     */
    private void verifyRoomPwd() {
        // The dialog stays up until a response arrives, because both the success and failure
        // callbacks dismiss it.
        mDialog = CommonUtils.createLoadingDialog(this, "校验豪华房密码……", false);
        mDialog.show();
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", extras.getString("roomId"));
        params.put("pass", et_input_pwd.getText().toString().trim());
        // The token is added only when a user is cached; otherwise the request carries just the
        // room id and password.
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        client.post("https://api.showapp.example/room/userInitRoomPassword", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson mGson = new GsonBuilder().create();
                BaseResultInfo mBaseResultInfo = null;
                try {
                    mBaseResultInfo = mGson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    throw e;
                }
                return mBaseResultInfo;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // A null response or a code not listed below closes the dialog and leaves the
                // screen open with no message.
                if (response != null)
                    switch (response.getCode()) {
                        // The room opens with the same launch bundle, and this screen finishes so
                        // back does not return to the password prompt.
                        case 200:
                            Intent mIntent = new Intent(EnterRoomInputPwdActivity.this, LiveRoomActivity.class);
                            mIntent.putExtra("CLASSFRAMENT", DeluxeRoomLiveFragment.class);// 区分业务的Fragment
                            mIntent.putExtra("bundle", extras);
                            startActivity(mIntent);
                            EnterRoomInputPwdActivity.this.finish();
                            break;
                        // 5000 (wrong password) and 419 (bad format) keep the screen open for
                        // another try, while 412 (no such room) closes it after the toast.
                        case 5000:
                            ToastUtils.showToast(EnterRoomInputPwdActivity.this, "密码错误");
                            break;
                        case 419:
                            ToastUtils.showToast(EnterRoomInputPwdActivity.this, "密码格式有误");
                            break;
                        case 412:
                            ToastUtils.showToast(EnterRoomInputPwdActivity.this, "房间不存在");
                            EnterRoomInputPwdActivity.this.finish();
                            break;
                    }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Any failure shows the timeout toast and closes the screen, so a retry has to
                // start from the room list.
                ToastUtils.showToast(EnterRoomInputPwdActivity.this, "网络连接超时，请重试");
                EnterRoomInputPwdActivity.this.finish();
            }
        });
    }

}
