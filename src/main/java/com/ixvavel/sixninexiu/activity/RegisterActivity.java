/*
 * Runs one phone-number screen for three flows, chosen by the "type" intent extra: registration
 * (1), password reset (2), and binding or unbinding a phone (3). onCreate reads the extras and
 * whether the account already has a phone. findViewById then sets the title, button text and
 * visible fields for the flow, setListener adds watchers that enable the submit button, and
 * initData sets hints. The code button sends an SMS code and starts a 60-second countdown. Submit
 * checks the 6-character code and calls register, sure2FindPSW or sureOrCancleBindingMobile, each
 * reading the shared phoneNum field that is refreshed just before the request.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginRequest;
import com.ixvavel.sixninexiu.login.LoginValidator;
import com.ixvavel.sixninexiu.login.LoginErrorCode;
import com.umeng.socialize.UMShareAPI;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements OnClickListener {
    private EditText mRegAccount_et;
    private EditText mRegPassword_et;
    private TextView mRegSubmit_btn,mGet_code;
    private EditText mVerifyCode_et;
    private ImageButton left_backBtn, right_backBtn;
    private TextView title, service_center, regist_pro_tv;
    private Dialog mDialog;

    private boolean isFromLiveRoom = false;
    /**
     * When true, the back button is hidden and a successful registration also opens
     * MainTabActivity before this screen closes.
     */
    private boolean isFromLogin = false;// 是否从登入界面来
    private ImageView back, psw_del, psw_see, mobile_num_del;
    private RelativeLayout rl_protocol;
    private FrameLayout pswLayout;
    /**
     * Whether the password is currently shown as plain text; flipped by each tap on psw_see.
     */
    private boolean showText = false;
    // 1注册 2找回密码, 3:绑定或者解绑手机号
    private int type;
    /**
     * Phone number used by the next request; overwritten before every send, either from the
     * account field or from the stored user phone.
     */
    private String phoneNum;
    private UMShareAPI umSharedAPI;
    /**
     * Captured once in onCreate and not refreshed. True means flow 3 becomes unbinding, the
     * account field shows a masked number, and the verify-code watcher controls the submit button.
     * The watcher checks this flag in every flow, not just flow 3.
     */
    private boolean isBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before findViewById runs, because the view setup branches on
        // type and on the binding state.
        isFromLogin = getIntent().getBooleanExtra("isfromLogin", false);
        type = getIntent().getIntExtra("type", 0);
        isBinding = ZalvoTiaApplication.mAccountManager.isPhoneBound();

        // Order matters: views must be found before setListener attaches to them, and initData
        // later overrides the hints.
        findViewById();
        setListener();
        initData();
    }

    protected void findViewById() {
        if (isFromLogin) {
            back = (ImageView) findViewById(R.id.left_btn);
            back.setVisibility(View.GONE);
        }
        title = (TextView) findViewById(R.id.title);
        findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        left_backBtn = (ImageButton) findViewById(R.id.left_btn);
        // Hidden when opened from login, so that screen offers no back arrow.
        left_backBtn.setVisibility(isFromLogin ? View.GONE : View.VISIBLE);
        left_backBtn.setImageResource(R.drawable.login_back);
        regist_pro_tv = (TextView) findViewById(R.id.regist_protocol_tv);
        rl_protocol = (RelativeLayout) findViewById(R.id.relativeLayout1);
        right_backBtn = (ImageButton) findViewById(R.id.right_btn);
        right_backBtn.setVisibility(View.VISIBLE);
        right_backBtn.setImageResource(R.drawable.login_exit);
        // The close button is given an image and then hidden and disabled, so it takes no taps on
        // this screen.
        right_backBtn.setVisibility(View.GONE);// 注册界面不展示关闭弹出窗口
        right_backBtn.setEnabled(false);
        regist_pro_tv.setOnClickListener(this);

        mRegAccount_et = (EditText) findViewById(R.id.regist_account);
        mRegPassword_et = (EditText) findViewById(R.id.regist_password);
        mRegSubmit_btn = (TextView) findViewById(R.id.register_regist_btn);
        pswLayout = (FrameLayout) findViewById(R.id.fl_psw);
        pswLayout.setVisibility(View.VISIBLE);
        mVerifyCode_et = (EditText) findViewById(R.id.regist_verifyCode);
        psw_del = (ImageView) findViewById(R.id.psw_reset);
        psw_del.setVisibility(View.GONE);
        psw_see = (ImageView) findViewById(R.id.psw_see);
        mobile_num_del = (ImageView) findViewById(R.id.mobile_num_reset);

        psw_see = (ImageView) findViewById(R.id.psw_see);
        psw_see.setImageResource(R.drawable.login_psw_hide);
        psw_see.setVisibility(View.GONE);

        mobile_num_del.setVisibility(View.GONE);

        mGet_code = (TextView) findViewById(R.id.get_vercation_code);


        // Any type other than 1, 2 or 3 only sets the title; the submit button keeps the layout's
        // default text.
        switch (type) {
            case 1:
                title.setText("注册账号");
                mRegSubmit_btn.setText("注册");
                rl_protocol.setVisibility(View.VISIBLE);
                break;
            case 2:
                title.setText("找回密码");
                mRegSubmit_btn.setText("提交");
                service_center = (TextView) findViewById(R.id.to_service_tv);
                service_center.setVisibility(View.VISIBLE);
                SpannableString spanStr = new SpannableString(getResources().getString(R.string.find_tips));
                // The span covers indexes 22 and 23 of find_tips, so that string must have at
                // least 24 characters or setSpan throws.
                spanStr.setSpan(new UnderlineSpan(), 22, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_selece_textcolor)), 22, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                service_center.setText(spanStr);
                service_center.setOnClickListener(this);
                break;
            case 3:
                // Hiding the password block also makes sureOrCancleBindingMobile skip its password
                // check, since that check requires this layout to be visible.
                pswLayout.setVisibility(View.GONE);
                regist_pro_tv.setVisibility(View.GONE);
                if (isBinding) {
                    title.setText("解绑手机号");
                    mRegSubmit_btn.setText("确认解绑");
                    // Shows the masked number and locks the field; requests use the stored phone
                    // instead of this text.
                    mRegAccount_et.setText(getPrivacyPhoneNum());
                    mRegAccount_et.setEnabled(false);
                } else {
                    title.setText("绑定手机号");
                    mRegSubmit_btn.setText("确认绑定");
                }
                break;
            default:
                title.setText("注册账号");
                break;
        }

    }

    protected void setListener() {
        mRegSubmit_btn.setOnClickListener(this);
        // Starts disabled; the account watcher enables it once the phone field has text.
        mRegSubmit_btn.setEnabled(false);
        mGet_code.setOnClickListener(this);
        psw_see.setOnClickListener(this);
        mobile_num_del.setOnClickListener(this);
        psw_del.setOnClickListener(this);
        // Besides switching the button between active and grey styles, this watcher installs a new
        // click listener on submit each time the field is non-empty. That listener replaces the
        // activity's own onClick for this button and repeats its register_regist_btn branch.
        mRegAccount_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!TextUtils.isEmpty(mRegAccount_et.getText())) {
                    mobile_num_del.setVisibility(View.VISIBLE);
                    mRegSubmit_btn.setBackgroundResource(R.drawable.button_shape);
                    mRegSubmit_btn.setTextColor(getResources().getColor(R.color.white));
                    mRegSubmit_btn.setEnabled(true);
                    mRegSubmit_btn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String vercationCode = mVerifyCode_et.getText().toString().trim();

                            // In flow 3, unbinding reads the stored account phone because the
                            // field holds only the masked text.
                            if (type == 3) {

                                if (isBinding) {
                                    phoneNum = ZalvoTiaApplication.mUserBase.getPhone();
                                    mRegSubmit_btn.setEnabled(true);
                                } else {
                                    phoneNum = mRegAccount_et.getText().toString().trim();
                                }

                                sureOrCancleBindingMobile(isBinding, vercationCode);
                                return;
                            }

                            String password = mRegPassword_et.getText().toString().trim();
                            phoneNum = mRegAccount_et.getText().toString().trim();
                            // The code must be exactly 6 characters after trimming; for example
                            // "12345" gets the length toast and no request is sent.
                            if (!TextUtils.isEmpty(vercationCode) && vercationCode.length() == 6) {

                                if (type == 1) {
                                    register(phoneNum, password, vercationCode);
                                } else if (type == 2) {
                                    sure2FindPSW(phoneNum, vercationCode, password, password);
                                }
                            } else {
                                CommonUtils.showToast("您输入的验证码长度不正确");
                            }

                        }
                    });
                } else {
                    mobile_num_del.setVisibility(View.GONE);
                    mRegSubmit_btn.setBackgroundResource(R.drawable.button_shape_grey);
                    mRegSubmit_btn.setTextColor(getResources().getColor(R.color.my_text_color));
                    mRegSubmit_btn.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The show/hide and clear icons appear only while the password field has text.
        mRegPassword_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if (!TextUtils.isEmpty(mRegPassword_et.getText())) {
                    psw_see.setVisibility(View.VISIBLE);
                } else {
                    psw_see.setVisibility(View.GONE);
                }
                psw_del.setVisibility(!TextUtils.isEmpty(mRegPassword_et.getText()) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // In unbind mode the account text is set in findViewById before the account watcher
        // exists, so it never fires for that text. This watcher is what enables submit once a code
        // is typed.
        mVerifyCode_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (isBinding) {
                    if (!TextUtils.isEmpty(mVerifyCode_et.getText())) {
                        mRegSubmit_btn.setBackgroundResource(R.drawable.button_shape);
                        mRegSubmit_btn.setTextColor(getResources().getColor(R.color.white));
                        mRegSubmit_btn.setEnabled(true);
                    } else {
                        mRegSubmit_btn.setBackgroundResource(R.drawable.button_shape_grey);
                        mRegSubmit_btn.setTextColor(getResources().getColor(R.color.my_text_color));
                        mRegSubmit_btn.setEnabled(false);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                }

        });
    }

    protected void initData() {
        // The title resource is set here, after findViewById has already set the visible title
        // text per flow.
        setTitle(getString(R.string.reg_title));
        isFromLiveRoom = getIntent().getBooleanExtra("isfromliveroom", false);

        mRegAccount_et.setHint(R.string.mobile_num);

        mRegPassword_et.setHint(R.string.login_password_hint);
        // Kept so onActivityResult can forward results to the share SDK.
        umSharedAPI = UMShareAPI.get(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_vercation_code:
                // Repeated taps in quick succession are ignored, so only one code request goes
                // out.
                if (CommonUtils.isFastDoubleClick()) return;
                // Unbinding sends the stored phone instead of the masked text; every other case
                // reads what the user typed.
                phoneNum = (type != 3 || !isBinding) ? mRegAccount_et.getText().toString().trim() : ZalvoTiaApplication.mUserBase.getPhone();
                // A number must be non-empty, exactly 11 characters and pass isMobileNumber before
                // a code is requested.
                if (CommonUtils.isNotEmpty(phoneNum) && phoneNum.trim().length() == 11 && CommonUtils.isMobileNumber(phoneNum)){
                    getVercation(phoneNum);
                }else {
                    CommonUtils.showToast("手机号码输入错误,请核对后从新输入");
                }
                break;
            case R.id.regist_protocol_tv:
                if (CommonUtils.isFastDoubleClick()) return;
                // Opens the user agreement page in AdvertiseActivity, passing its address and
                // display titles as extras.
                Intent intent = new Intent(this, AdvertiseActivity.class);
                intent.putExtra("url", "http://www.showsite.example/activity/activity_useragreement");
                intent.putExtra("title", "示例用户协议");
                intent.putExtra("advertiseMentTitle", "示例用户协议");
                startActivity(intent);
                break;
            case R.id.to_service_tv:
                Intent intent1 = new Intent(this, ServiceCenterActivity.class);
                startActivity(intent1);
                // This screen finishes after handing off to the service center.
                this.finish();
                break;
            case R.id.right_btn:
                CommonUtils.finishActivity(this);
                break;
            // This branch handles submit only until the account watcher installs its own click
            // listener.
            case R.id.register_regist_btn:

                String vercationCode = mVerifyCode_et.getText().toString().trim();

                if (type == 3) {

                    // Same phone choice as the code button: the stored number when unbinding, the
                    // typed number when binding.
                    phoneNum = !isBinding ? mRegAccount_et.getText().toString().trim() : ZalvoTiaApplication.mUserBase.getPhone();

                    sureOrCancleBindingMobile(isBinding, vercationCode);
                    return;
                }

                String password = mRegPassword_et.getText().toString().trim();
                phoneNum = mRegAccount_et.getText().toString().trim();
                if (!TextUtils.isEmpty(vercationCode) && vercationCode.length() == 6) {

                    if (type == 1) {
                        register(phoneNum, password, vercationCode);
                    } else if (type == 2) {
                        sure2FindPSW(phoneNum, vercationCode, password, password);
                    }
                } else {
                    CommonUtils.showToast("您输入的验证码长度不正确");
                }


                break;
            case R.id.psw_see:
                // Switches between visible-password and password input types. Moving the selection
                // to the end keeps the cursor after the text once the type changes.
                if (!showText) {
                    mRegPassword_et.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mRegPassword_et.setSelection(mRegPassword_et.length());
                    psw_see.setImageResource(R.drawable.login_psw_show);
                    showText = true;
                } else {
                    showText = false;
                    mRegPassword_et.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mRegPassword_et.setSelection(mRegPassword_et.length());
                    psw_see.setImageResource(R.drawable.login_psw_hide);
                }
                break;
            case R.id.psw_reset:
                mRegPassword_et.setText("");
                break;
            case R.id.mobile_num_reset:
                mRegAccount_et.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Runs 60 seconds with 1-second ticks; for example, with 42,999 ms left the label reads (42).
     * Taps are blocked only by setClickable(false) in getVercation, and onFinish undoes it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGet_code.setText("重新发送("+millisUntilFinished/1000+")");
            mGet_code.setBackgroundResource(R.drawable.button_shape_grey);//设置按钮为灰色，这时是不能点击的
        }

        @Override
        public void onFinish() {
            mGet_code.setClickable(true);//重新获得点击
            mGet_code.setBackgroundResource(R.drawable.button_shape);  //还原背景色
            mGet_code.setText(R.string.get_vercation);
        }
    };

    // 获取验证码
    private void getVercation( String mobile) {
        // Maps the flow to the code type the server expects: 1 is REGISTER, 2 is FIND, and 3 is
        // UNBINDING or BINDING depending on isBinding.
        showProgressDialog(R.string.reg_get_captcha);
        LoginRequest.AuthCodeType authCodeType = null;
        if (type == 1) {
            authCodeType = LoginRequest.AuthCodeType.REGISTER;
        } else if (type == 2) {
            authCodeType = LoginRequest.AuthCodeType.FIND;
        } else if (type == 3) {
            authCodeType = isBinding ? LoginRequest.AuthCodeType.UNBINDING : LoginRequest.AuthCodeType.BINDING;
        }
        LoginRequest.sendAuthCode(authCodeType, mobile, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object data) {
                dismissProgressDialog();
                String sendR = (String) data;
                // Success counts only when the payload string equals "200"; any other payload just
                // closes the dialog without starting the countdown.
                if (CommonUtils.isNotEmpty(sendR) && "200".equals(sendR)) {
                    CommonUtils.showToast("获取手机验证码成功！");
                    countDownTimer.start();
                    mGet_code.setClickable(false);
                }
            }

            @Override
            public void error(int errorCode) {
                dismissProgressDialog();
                LoginErrorCode.showErrorToast(RegisterActivity.this, errorCode);
            }

            @Override
            public void neterror(int errorCode, String exception) {
                dismissProgressDialog();
                if (!TextUtils.isEmpty(exception)) {
                    CommonUtils.showToast(exception);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20 is the result this screen sets after registering, so a child screen that succeeds
        // passes the same result on to our caller.
        if (resultCode == 20) {
            setResult(20, new Intent());
            finish();
        }
        // Every result is also forwarded to UMShareAPI so third-party login or share callbacks
        // complete.
        umSharedAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 注册
     *
     * @param username
     * @param password
     */
    private void register(String username, String password, String icode) {
        String resultPass = password;
        // On failure the check runs again only to get its error code for the toast; it has no side
        // effects.
        if (checkRegister(username, password, icode) == 200) {
            LogUtil.info("MobileRegisterActivity", "username" + username + "icode::"+icode);
            showProgressDialog(R.string.reg_registoring);
            LoginRequest.register(username, resultPass,icode, new LoginRequest.LoginCallback() {
                @Override
                public void success(Object data) {
                    dismissProgressDialog();
                    // Success marks the new account in the application state, records a stats
                    // event (skipped in debug builds), and returns result 20 so callers can close
                    // as well.
                    ZalvoTiaApplication.setOnkeyRegisterChangePwd(true);

                    UserBase base = (UserBase) data;
                    ToastUtils.showToast(RegisterActivity.this, "手机注册成功");
                    if (!CommonUtils.isDebugMode()) {
                        StatsTracker.recordEvent(RegisterActivity.this.getApplicationContext(), "94016");
                    }
                    if (isFromLogin) {
                        Intent intent = new Intent(RegisterActivity.this, MainTabActivity.class);
                        startActivity(intent);
                    }
                    Intent intent = new Intent();
                    setResult(20, intent);
                    CommonUtils.finishActivity(RegisterActivity.this);
                }

                @Override
                public void error(int errorCode) {
                    dismissProgressDialog();
                    LoginErrorCode.showErrorToast(RegisterActivity.this, errorCode);
                }

                @Override
                public void neterror(int errorCode, String exception) {
                    dismissProgressDialog();
                    if (!TextUtils.isEmpty(exception)) {
                        CommonUtils.showToast(exception);
                    }
                }
            });
        } else {
            LoginErrorCode.showErrorToast(this, checkRegister(username, password,icode));
        }
    }



    /**
     * Same flow as register but without a verify code: it uses the two-argument check, sends an
     * empty code, and calls finish directly.
     */
    private void registerFromLiveRoom(String username, String password) {

        String resultPass = password;
        if (checkRegister(username, password) == 200) {

            showProgressDialog(R.string.reg_registoring);
            LoginRequest.register(username, resultPass,"", new LoginRequest.LoginCallback() {
                @Override
                public void success(Object data) {
                    dismissProgressDialog();
                    ZalvoTiaApplication.setOnkeyRegisterChangePwd(true);

                    UserBase base = (UserBase) data;
                    ToastUtils.showToast(RegisterActivity.this, "注册成功");
                    Intent intent = new Intent();
                    setResult(20, intent);
                    finish();
                }

                @Override
                public void error(int errorCode) {
                    dismissProgressDialog();
                    LoginErrorCode.showErrorToast(RegisterActivity.this, errorCode);
                }

                @Override
                public void neterror(int errorCode, String exception) {
                    dismissProgressDialog();
                    // Unlike register, network errors here go through LoginErrorCode together with
                    // the exception text.
                    LoginErrorCode.showErrorToastWithMessage(RegisterActivity.this, errorCode, exception);
                }
            });

        } else {
            LoginErrorCode.showErrorToast(this, checkRegister(username, password));
        }
    }


    @Override
    protected String getActStatisticsTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.register_new);
    }

    public void showProgressDialog(int tipResId) {
        // A new dialog is built only when none exists or the current one is hidden; repeated calls
        // while it shows reuse it.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = CommonUtils.createLoadingDialog(RegisterActivity.this,
                    getResources().getString(tipResId), false);
        }
        mDialog.show();
    }

    public void dismissProgressDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Returns 200 when valid, otherwise an error code for LoginErrorCode. The first character of
     * the username must not parse as a digit: "abc1" gives 200 through the caught parse error,
     * while "1abc" parses and falls through to 4126.
     */
    public int checkRegister(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return 4110;// 帐号和密码不能为空
        }
        if (username.length() < 4 || username.length() > 16) {
            return 4126;// 用户名必须位4到16位
        }
        if (password.length() < 4 || password.length() > 16) {
            return 4127;// 密码位4到16位
        }

        // 首位为数字时视为不合法
        try {
            Integer.parseInt(username.substring(0, 1));
        } catch (Exception e) {
            return 200;
        }
        return 4126;
    }

    /**
     * 找回密码
     *
     * @param phone
     * @param vertifyCode
     * @param newPass
     * @param affirmNewPass
     */
    private void sure2FindPSW(String phone, String vertifyCode, String newPass,
                              String affirmNewPass) {
        // Sends the new password as both pwd and pwd2, because this screen has a single password
        // field.
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("code", vertifyCode);
        params.put("pwd", newPass);
        params.put("pwd2", affirmNewPass);

        client.post("https://api.showsite.example/message/resetPWD", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissProgressDialog();
                JSONObject resultJSON;
                int code;
                try {
                    resultJSON = new JSONObject(responseString);
                    // A response without "code" is ignored. A missing "message" throws, which is
                    // caught and only printed. On 200 the server message is shown and the screen
                    // closes; any other code only shows the message.
                    if (resultJSON.has("code")) {
                        code = resultJSON.optInt("code");
                        String msg = resultJSON.getString("message");

                        if (code == 200) {
                            ToastUtils.showShortToast(RegisterActivity.this, msg);
                            CommonUtils.finishActivity(RegisterActivity.this);
                        } else {
                            CommonUtils.showToast(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                dismissProgressDialog();
                CommonUtils.showToast("网络连接超时");
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 确认绑定或者解绑手机号
     *
     * @param binding
     * @param vCode
     */
    private void sureOrCancleBindingMobile(boolean binding, String vCode) {

        // With no logged-in user the tap does nothing, because the request needs the user's uid.
        if (ZalvoTiaApplication.mUserBase == null) {
            return;
        }

        if (TextUtils.isEmpty(vCode) || vCode.length() != 6) {
            CommonUtils.showToast("短信验证码长度不正确");
            return;
        }

        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNum);
        params.put("code", vCode);
        params.put("uid", ZalvoTiaApplication.mUserBase.getUid());

        // Here binding means the phone is already bound, so true posts to the unbinding endpoint.
        // On success the stored phone is cleared before the screen closes.
        if (binding) {
            client.post("https://api.showsite.example/message/unBinding", params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, String content) {
                    try {
                        JSONObject resultJSON = new JSONObject(content);
                        if (resultJSON.has("code")) {
                            int code = resultJSON.optInt("code");
                            String msg = resultJSON.getString("message");
                            if (code == 200) {
                                CommonUtils.showToast(msg);
                                ZalvoTiaApplication.mUserBase.setPhone("");
                                CommonUtils.finishActivity(RegisterActivity.this);
                            } else {
                                CommonUtils.showToast(msg);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                    CommonUtils.showToast("网络连接超时");
                }
            });
        } else {

            // The password is checked only when required and the password block is visible. A
            // valid password is saved on the user so it can be sent as pwd; otherwise the stored
            // password is sent.
            if (CommonUtils.isPasswordRequired() && pswLayout.getVisibility() == View.VISIBLE) {
                String password = mRegPassword_et.getText().toString().trim();
                int result = LoginValidator.validateCredentials(phoneNum, password);
                if (result != 200) {
                    LoginErrorCode.showErrorToast(this, result);
                    return;
                } else {
                    ZalvoTiaApplication.mUserBase.setPassword(password);
                }
            }

            params.put("pwd", ZalvoTiaApplication.mUserBase.getPassword());

            client.post("https://api.showsite.example/user/bindingMobile", params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, String content) {
                    try {
                        JSONObject resultJSON = new JSONObject(content);
                        if (resultJSON.has("code")) {
                            int code = resultJSON.optInt("code");
                            String msg = resultJSON.getString("message");
                            if (code == 200) {
                                CommonUtils.showToast(msg);
                                CommonUtils.finishActivity(RegisterActivity.this);
                                // The stored phone is updated only after the server returns 200
                                // for the bind.
                                ZalvoTiaApplication.mUserBase.setPhone(phoneNum);
                            } else {
                                CommonUtils.showToast(msg);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                    CommonUtils.showToast("网络连接超时");
                }
            });
        }
    }

    /**
     * Checks in order: any empty value gives 4110, a username outside 4 to 16 characters gives
     * 4126, a password outside 4 to 16 gives 4127, and a code that is not 6 characters gives 4131.
     * By then icode is known to be non-empty, so a 6-character code returns 200 directly; for
     * example "user1", "pass", "123456" gives 200.
     */
    public int checkRegister(String username, String password, String icode) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(icode) ) {
            return 4110;// 手机号,密码或验证码不能未空
        } else if (username.length() < 4 || username.length() >16) {
            return 4126;// 用户名必须位4到16位,不能为空
        } else if (password.length() < 4 || password.length() > 16) {
            return 4127;// 用户密码必须为4到16位,不能为空
        } else {
            if (icode.length() != 6) {
                return 4131;
            }
            try {
                if (CommonUtils.isNotEmpty(icode)) {
                    return 200;
                }
                // 首位为数字时视为不合法
                Integer.parseInt(username.substring(0, 1));
            } catch (Exception e) {
                return 200;
            }
        }
        return 4126;
    }

    /**
     * Keeps the first three digits and everything from index 7 onward, with four asterisks in
     * between; for example "12345678901" becomes "123****8901". Any exception while reading the
     * stored phone yields an empty string.
     */
    public String getPrivacyPhoneNum() {
        String needPhone = "";
        try {
            needPhone = ZalvoTiaApplication.mUserBase.getPhone();
        } catch (Exception e) {
            return needPhone;
        }

        try {
            if (!TextUtils.isEmpty(needPhone)) {
                needPhone = needPhone.substring(0, 3) + "****" + needPhone.substring(7, needPhone.length());
            }
        } catch (Exception e) {
        }

        return needPhone;
    }
}
