/*
 * Runs the sign-in screen for account and password sign-in and for three third-party providers,
 * and reports success to the caller with result code 20 before finishing. onCreate reads three
 * launch extras, then wires the views and listeners; onStart refills both fields from the
 * application's cached user and the stored password. Password sign-in is checked by LoginValidator
 * and then sent through LoginRequest.login. A third-party button starts ThirdPartyLogin.authorize,
 * which calls back into wxLoginCallBack, qqCallBack or sinaCallBack, and each of those forwards
 * the token to LoginRequest.loginThirdParty. Both flows share the one loading dialog held in
 * mDialog and the launch flags that decide navigation and statistics.
 */
package com.ixvavel.sixninexiu.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.RegisterActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.storage.LoginPrefs;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.im.IMAppContext;
import com.ixvavel.sixninexiu.im.IMUserInfoManager;
import com.ixvavel.sixninexiu.lib.view.widget.RippleImageButton;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Implements ThirdPartyLogin.LoginCallback so that the authorize calls in onClick can pass this
 * activity as the receiver of provider tokens and cancellations.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ThirdPartyLogin.LoginCallback {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private TextView mRegister_btn;
    private LinearLayout login_ll_official, login_ll_weibo,goMain;
    private ImageView mLoginSina_btn;
    private ImageView mLoginTencent_btn;
    private ImageView mLoginWX_btn;
    private ImageView mOfiicial_btn;
    private ImageView back;
    private ImageView psw_see;
    private EditText mAccount_et, mPassword_et;
    private TextView mLogin_btn;
    /**
     * The single loading dialog shared by the password and third-party flows; it is created on
     * first show and set back to null after a successful dismiss, so the next show builds a new
     * one.
     */
    private Dialog mDialog;
    private TextView mFindPassword;
    /**
     * Snapshot of ZalvoTiaApplication.mUserBase taken in onStart; the login button compares it
     * with the typed name to update the one-key registration flags.
     */
    private UserBase mUserBase;
    private ImageView account_reset, psw_reset;
    /**
     * Read from the "isfromliveroom" extra; it only changes which extras are passed to the
     * register screen.
     */
    private boolean isFromLiveRoom = false;
    private TextView title;
    private RippleImageButton left_backBtn;
    private ImageView right_backBtn;
    /**
     * Obtained at the end of onCreate; onActivityResult must keep forwarding results to it or
     * provider authorization never completes.
     */
    private UMShareAPI umShareAPI;
    /**
     * Read from the "from" extra, default 0; on success the values 1, 2 and 3 each pick a
     * statistics event, 3 also suppresses the login-success broadcast, and any other value records
     * nothing.
     */
    private int fromWhere = 0;

    private Bundle bundle;
    /**
     * Read from the "login" extra; when true the back button is hidden, the guest entry is shown,
     * and any successful sign-in opens MainTabActivity before finishing.
     */
    private boolean  isFromLogin = false;
    /**
     * Tracks whether the password is currently shown as plain text; the psw_see click flips it
     * together with the input type and icon.
     */
    private boolean showText = false;
    @Override
    protected void onCreate(Bundle arg0) {
        // The three extras are read before findViewById because that method branches on
        // isFromLogin.
        super.onCreate(arg0);
        final Intent intent = getIntent();
        isFromLiveRoom = intent.getBooleanExtra("isfromliveroom", false);
        fromWhere = intent.getIntExtra("from", 0);
        isFromLogin = intent.getBooleanExtra("login",false);
        findViewById();
        setListener();
        initData();
        // Taken after the views are wired; clicks cannot arrive before onCreate returns, so the
        // authorize calls always see a non-null instance.
        umShareAPI = UMShareAPI.get(this);
    }

    protected void findViewById() {
        // In guest-entry mode both back and left_backBtn point at the same left_btn view, which is
        // hidden here and again below, while the guest layout becomes visible and routes its
        // clicks to onClick.
        if(isFromLogin){
            back = (ImageView) findViewById(R.id.left_btn);
            back.setVisibility(View.GONE);
            goMain = (LinearLayout)findViewById(R.id.id_entry_guest_layout);
            goMain.setVisibility(View.VISIBLE);
            goMain.setOnClickListener(this);
        }
        findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText("账号登录");
        left_backBtn = (RippleImageButton) findViewById(R.id.left_btn);
        left_backBtn.setVisibility(isFromLogin ? View.GONE : View.VISIBLE);
        left_backBtn.setImageResource(R.drawable.login_back);
        right_backBtn = (ImageView) findViewById(R.id.right_btn);
        right_backBtn.setVisibility(View.GONE);
        right_backBtn.setEnabled(false);
        left_backBtn.setOnClickListener(this);
        mAccount_et = (EditText) findViewById(R.id.login_account);
        mPassword_et = (EditText) findViewById(R.id.login_password);
        mRegister_btn = (TextView) findViewById(R.id.quick_regist);
        mLogin_btn = (TextView) findViewById(R.id.login_login_btn);
        mLogin_btn.setClickable(true);
        mLoginSina_btn = (ImageView) findViewById(R.id.login_sina_btn);
        mLoginSina_btn.setVisibility(View.VISIBLE);
        mLoginTencent_btn = (ImageView) findViewById(R.id.login_tencent_btn);
        mFindPassword = (TextView) findViewById(R.id.find_password);
        mLoginWX_btn = (ImageView) findViewById(R.id.login_wx_btn);
        mOfiicial_btn = (ImageView) findViewById(R.id.login_zalvotia_btn);
        mOfiicial_btn.setVisibility(View.GONE);
        account_reset = (ImageView) findViewById(R.id.account_reset);
        account_reset.setVisibility(View.GONE);
        psw_reset = (ImageView) findViewById(R.id.psw_reset);
        psw_reset.setImageResource(R.drawable.login_input_del);
        psw_reset.setVisibility(View.GONE);
        psw_see = (ImageView) findViewById(R.id.psw_see);
        psw_see.setImageResource(R.drawable.login_psw_hide);
        psw_see.setVisibility(View.GONE);
        login_ll_official = (LinearLayout) findViewById(R.id.login_ll_official);
        // The official-account row stays hidden, leaving only the third-party row below visible.
        login_ll_official.setVisibility(View.GONE);// 九秀登陆不显示 屏蔽
        // 微信 新浪 腾讯大块map
        login_ll_weibo = (LinearLayout) findViewById(R.id.login_ll_weibo);
        login_ll_weibo.setVisibility(View.VISIBLE);
    }

    protected void setListener() {
        mRegister_btn.setOnClickListener(this);
        mLoginSina_btn.setOnClickListener(this);
        mLoginTencent_btn.setOnClickListener(this);
        mFindPassword.setOnClickListener(this);
        mLoginWX_btn.setOnClickListener(this);
        account_reset.setOnClickListener(this);
        psw_reset.setOnClickListener(this);
        psw_see.setOnClickListener(this);
        // The login button has its own listener instead of going through onClick, so it is not
        // covered by the fast-click guard.
        mLogin_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String userName = mAccount_et.getText().toString().trim();
                String userPwd = mPassword_et.getText().toString().trim();
                // Only when a cached user exists and one-key registration is in use: if the typed
                // name differs from that user's name, the one-key flag is cleared and the
                // change-password flag is set before login. For example, with cached name "a" and
                // typed "b", setuseOnkeyRegist(false) and setOnkeyRegisterChangePwd(true) both
                // run.
                if (mUserBase != null && ZalvoTiaApplication.isUseOnekeyReister()) {
                    if (!userName.equals(mUserBase.getUsername())) {
                        ZalvoTiaApplication.setuseOnkeyRegist(false);
                        ZalvoTiaApplication.setOnkeyRegisterChangePwd(true);
                    }
                }
                login(userName, userPwd);
            }
        });
        mAccount_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only styling changes here; the button stays clickable with an empty account, and
                // login then rejects the input through LoginValidator.
                if (!TextUtils.isEmpty(mAccount_et.getText())) {
                    account_reset.setVisibility(View.VISIBLE);
                    mLogin_btn.setBackgroundResource(R.drawable.button_shape);
                    mLogin_btn.setTextColor(getResources().getColor(R.color.white));
                } else {
                    account_reset.setVisibility(View.GONE);
                    mLogin_btn.setBackgroundResource(R.drawable.button_shape_grey);
                    mLogin_btn.setTextColor(getResources().getColor(R.color.my_text_color));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        mPassword_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye icon and the clear icon always appear and disappear together, following
                // whether the password field is empty.
                if (!TextUtils.isEmpty(mPassword_et.getText())) {
                    psw_see.setVisibility(View.VISIBLE);
                    psw_reset.setVisibility(View.VISIBLE);
                } else {
                    psw_see.setVisibility(View.GONE);
                    psw_reset.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    protected void initData() {

        // Sets the activity title through the base class; the visible title TextView was already
        // set separately in findViewById.
        setTitle(getString(R.string.login_welcome));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so returning from the register screen refills
        // both fields from the cached user and LoginPrefs, overwriting anything typed; the setText
        // calls also fire the watchers, updating the icons and button style.
        mUserBase = ZalvoTiaApplication.mUserBase;
        if (mUserBase != null) {
            mAccount_et.setText(mUserBase.getUsername());
            mPassword_et.setText(LoginPrefs.getInstance(this).getPassword());
        }
        // Blocks the calling main thread for 500 ms before onStart returns.
        SystemClock.sleep(500);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**注册按钮*/
            case R.id.quick_regist:
                // The three register branches differ only in extras and transition: live-room mode
                // adds "isfromliveroom", guest mode adds "isfromLogin", and the plain case adds an
                // animation; all use type 1 and request code 20 so onActivityResult can react to
                // result code 20.
                if (isFromLiveRoom) {
                    Intent intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("isfromliveroom", true);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 20);
                } else if (isFromLogin){
                    Intent intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("isfromLogin",true);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 20);
                } else {
                    Intent intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 20);
                    CommonUtils.overrideTransition(LoginActivity.this, false);
                }
                break;
            /**取消按钮*/
            case R.id.left_btn:
                CommonUtils.finishActivity(this);
                break;
            /**新浪登录按钮*/
            case R.id.login_sina_btn:
                // Repeated taps judged fast by CommonUtils.isFastClick are dropped before any
                // dialog or authorization starts.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // Passes true for the dialog flag, but if mDialog already holds a dialog from an
                // earlier show, that one is reused with its original settings.
                showThirdProgressDialog();
                ThirdPartyLogin.authorize(umShareAPI, this, SHARE_MEDIA.SINA, this);
                break;
            /**qq登录按钮*/
            case R.id.login_tencent_btn:
                if (CommonUtils.isFastClick()) {
                    return;
                }
                showThirdProgressDialog();
                ThirdPartyLogin.authorize(umShareAPI, this, SHARE_MEDIA.QQ, this);
                break;
            /**微信登录按钮*/
            case R.id.login_wx_btn:
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // WeChat starts authorization before showing the dialog; the other two providers
                // show the dialog first.
                ThirdPartyLogin.authorize(umShareAPI, this, SHARE_MEDIA.WEIXIN, this);
                showThirdProgressDialog();
                break;
            /**忘记密码按钮*/
            case R.id.find_password:
                // Forgot-password reuses RegisterActivity with type 2 and plain startActivity, so
                // no result comes back to onActivityResult.
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            /**账号重置*/
            case R.id.account_reset:
                mAccount_et.setText("");
                break;
            /**密码重置*/
            case R.id.psw_reset:
                mPassword_et.setText("");
                break;
            /**是否显示密码*/
            case R.id.psw_see:
                // Changing the input type moves the caret, so after each switch the selection is
                // put back at the end of the text.
                if (!showText) {
                    mPassword_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPassword_et.setSelection(mPassword_et.length());
                    psw_see.setImageResource(R.drawable.login_psw_show);
                    showText = true;
                }else{
                    showText = false;
                    mPassword_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPassword_et.setSelection(mPassword_et.length());
                    psw_see.setImageResource(R.drawable.login_psw_hide);
                }
                break;
            case R.id.id_entry_guest_layout:
                // Guest entry clears the cached user, opens the main tab and finishes without
                // setting a result.
                Intent goMainIntent = new Intent(this, MainTabActivity.class);
                if (ZalvoTiaApplication.mUserBase != null) {
                    ZalvoTiaApplication.mUserBase = null;
                }
                startActivity(goMainIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 20 from the register screen is passed up unchanged with an empty intent, and
        // this screen finishes.
        if (resultCode == 20) {
            Intent intent = new Intent();
            setResult(20, intent);
            finish();
        }
        // Every result, including those after finish above, is still forwarded to the share API so
        // provider authorization replies reach ThirdPartyLogin.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    private void login(final String username, final String userPwd) {
        int loginCode = LoginValidator.validateCredentials(username, userPwd);
        // LoginValidator returns 200 for acceptable input; any other code is turned into a toast
        // and no request is sent.
        if (loginCode != 200) {
            LoginErrorCode.showErrorToast(this, LoginValidator.validateCredentials(username, userPwd));
            return;
        }

        showProgressDialog();
        LoginRequest.login(username, userPwd, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object data) {
                // The account manager's loginFlag is set first, before statistics, the toast and
                // navigation.
                ZalvoTiaApplication.mAccountManager.loginFlag = true;
                if (!CommonUtils.isDebugMode()) {
                    // Statistics are recorded only outside debug mode, with one event per
                    // fromWhere value of 1, 2 or 3.
                    switch (fromWhere) {
                        case 1:
                            StatsTracker.recordEvent(getApplicationContext(), "94003");
                            break;
                        case 2:
                            StatsTracker.recordEvent(getApplicationContext(), "94013");
                            break;
                        case 3:
                            StatsTracker.recordEvent(getApplicationContext(), "94008");
                            break;
                    }
                }

                dismissProgressDialog();
                ToastUtils.showToast(LoginActivity.this, "登录成功");
                if(fromWhere!=3){
                    // Broadcasts action_login_success through EventBus with the bundle field as
                    // payload, except when fromWhere is 3.
                    EventBus.getInstance().post("action_login_success", EventBus.DEFAULT_CODE,bundle);
                }
                Intent intent = new Intent();
                // The result is set before finishActivity so the caller receives code 20.
                setResult(20, intent);
                if (isFromLogin) {
                    Intent loginResult = new Intent(LoginActivity.this, MainTabActivity.class);
                    LoginActivity.this.startActivity(loginResult);
                }
                CommonUtils.finishActivity(LoginActivity.this);
                // The IM token request and message setup run after finishing has been requested;
                // they rely on application singletons, not on this activity.
                IMUserInfoManager.getInstans().getRongyunToken();
                IMAppContext.getInstance().initMsg();
            }

            @Override
            public void error(int loginCode) {
                // On either failure the dialog is dismissed and the user stays on the screen to
                // retry.
                dismissProgressDialog();
                LoginErrorCode.showErrorToast(LoginActivity.this, loginCode);
            }

            @Override
            public void neterror(int error, String reason) {
                dismissProgressDialog();
                LoginErrorCode.showErrorToastWithMessage(LoginActivity.this, error, reason);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getActStatisticsTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login_new);
    }


    /**
     * 传统登录显示dialog
     */
    public void showProgressDialog() {
        // Creates the dialog with false for its flag (the third-party variant passes true); an
        // existing dialog is reused as is, whichever variant created it.
        if (mDialog == null) {
            mDialog = CommonUtils.createLoadingDialog(this, this.getResources().getString(R.string.login_logining), false);
        }
        mDialog.show();
    }

    /**
     * 第三方登录显示正在授权的dialog
     */
    public void showThirdProgressDialog() {
        if (mDialog == null) {
            mDialog = CommonUtils.createLoadingDialog(this, this.getResources().getString(R.string.login_logining), true);
        }
        mDialog.show();
    }

    /**
     * 登录dialog消失
     */
    public void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            // While the activity is finishing the dialog is left showing and mDialog is not
            // cleared.
            if (this.isFinishing()) {
                return;
            }

            // If dismiss throws IllegalArgumentException it is swallowed and mDialog keeps its
            // reference, so the next show reuses that dialog.
            try {
                mDialog.dismiss();
                mDialog = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }


    /**
     * 第三方登录按钮设置可点击
     */
    public void setThridBtnClickable() {
        // Makes the three provider buttons respond again; the third-party callbacks call this on
        // success and on every failure.
        mLoginSina_btn.setClickable(true);
        mLoginWX_btn.setClickable(true);
        mLoginTencent_btn.setClickable(true);
    }

    /**
     * 第三方登录按钮设置不可点击
     */
    public void setThridBtnEnabled() {
        // Despite its name, this makes all three provider buttons ignore clicks.
        mLoginSina_btn.setClickable(false);
        mLoginWX_btn.setClickable(false);
        mLoginTencent_btn.setClickable(false);
    }

    /**
     * 让登录dialog消失
     */
    public void dialogDismiss() {
        // Public wrapper so code holding this activity can dismiss the login dialog.
        dismissProgressDialog();
    }

    // 微信登录发送数据
    @Override
    public void wxLoginCallBack(final String openId, String token, String plat) {
        // Receives the WeChat openId, token and platform from ThirdPartyLogin and forwards them to
        // the server sign-in.
        LoginRequest.loginThirdParty(openId, token, plat, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object data) {
                // Same statistics rule as password sign-in: only outside debug mode, with one
                // event each for fromWhere 1, 2 and 3.
                if (!CommonUtils.isDebugMode()) {
                    switch (fromWhere) {
                        case 1:
                            StatsTracker.recordEvent(getApplicationContext(), "94001");
                            break;
                        case 2:
                            StatsTracker.recordEvent(getApplicationContext(), "94011");
                            break;
                        case 3:
                            StatsTracker.recordEvent(getApplicationContext(), "94006");
                            break;
                    }
                }

                dismissProgressDialog();

                ZalvoTiaApplication.mAccountManager.loginFlag = true;
                final UserBase user = (UserBase) data;
                ToastUtils.showToast(LoginActivity.this, "登录成功");
                // Unlike password sign-in, the third-party success paths post no
                // action_login_success broadcast; they only set result 20 and finish.
                if (isFromLogin) {
                    Intent loginResult = new Intent(LoginActivity.this, MainTabActivity.class);
                    LoginActivity.this.startActivity(loginResult);
                }
                IMUserInfoManager.getInstans().getRongyunToken();
                IMAppContext.getInstance().initMsg();
                Intent grabIntent = new Intent();
                LoginActivity.this.setResult(20, grabIntent);
                CommonUtils.finishActivity(LoginActivity.this);
                setThridBtnClickable();
            }

            @Override
            public void error(int errorCode) {
                // Buttons are made clickable before the dialog is dismissed and the error toast
                // shown.
                setThridBtnClickable();
                dismissProgressDialog();
                LoginErrorCode.showErrorToast(LoginActivity.this, errorCode);
            }

            @Override
            public void neterror(int errorCode, String error) {
                setThridBtnClickable();
                dismissProgressDialog();
                LoginErrorCode.showErrorToastWithMessage(LoginActivity.this, errorCode, error);
            }
        });
    }

    // QQ登录发送数据
    @Override
    public void qqCallBack(String openId, String token, String plat) {
        // Forwards the QQ authorization to the server; on success it also sets the one-key
        // change-password flag, which the WeChat path does not.
        LoginRequest.loginThirdParty(openId, token, plat, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object data) {
                if (!CommonUtils.isDebugMode()) {
                    switch (fromWhere) {
                        case 1:
                            StatsTracker.recordEvent(getApplicationContext(), "94000");
                            break;
                        case 2:
                            StatsTracker.recordEvent(getApplicationContext(), "94010");
                            break;
                        case 3:
                            StatsTracker.recordEvent(getApplicationContext(), "94005");
                            break;
                    }
                }
                dismissProgressDialog();
                ZalvoTiaApplication.mAccountManager.loginFlag = true;
                // Marks the one-key registration change-password flag on every QQ sign-in,
                // whatever fromWhere is.
                ZalvoTiaApplication.setOnkeyRegisterChangePwd(true);
                ToastUtils.showToast(LoginActivity.this, "登录成功");
                if (isFromLogin) {
                    Intent loginResult = new Intent(LoginActivity.this, MainTabActivity.class);
                    LoginActivity.this.startActivity(loginResult);
                }
                IMUserInfoManager.getInstans().getRongyunToken();
                IMAppContext.getInstance().initMsg();
                Intent grabIntent = new Intent();
                LoginActivity.this.setResult(20, grabIntent);
                CommonUtils.finishActivity(LoginActivity.this);
                setThridBtnClickable();
            }

            @Override
            public void error(int errorCode) {
                setThridBtnClickable();
                dismissProgressDialog();
                LoginErrorCode.showErrorToast(LoginActivity.this, errorCode);
            }

            @Override
            public void neterror(int errorCode, String error) {
                setThridBtnClickable();
                dismissProgressDialog();
                LoginErrorCode.showErrorToastWithMessage(LoginActivity.this, errorCode, error);
            }
        });
    }

    // 新浪登录发送数据
    @Override
    public void sinaCallBack(String openId, String token, String plat) {
        // Forwards the Sina authorization to the server; on success it follows the QQ path,
        // including the change-password flag.
        LoginRequest.loginThirdParty(openId, token, plat, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object data) {
                if (!CommonUtils.isDebugMode()) {
                    switch (fromWhere) {
                        case 1:
                            StatsTracker.recordEvent(getApplicationContext(), "94004");
                            break;
                        case 2:
                            StatsTracker.recordEvent(getApplicationContext(), "94014");
                            break;
                        case 3:
                            StatsTracker.recordEvent(getApplicationContext(), "94009");
                            break;
                    }
                }

                dismissProgressDialog();
                // Buttons are made clickable here, before the toast and navigation, as well as at
                // the end of this method.
                setThridBtnClickable();
                ZalvoTiaApplication.mAccountManager.loginFlag = true;
                ZalvoTiaApplication.setOnkeyRegisterChangePwd(true);
                ToastUtils.showToast(LoginActivity.this, "登录成功");
                if (isFromLogin) {
                    Intent loginResult = new Intent(LoginActivity.this, MainTabActivity.class);
                    LoginActivity.this.startActivity(loginResult);
                }
                IMUserInfoManager.getInstans().getRongyunToken();
                IMAppContext.getInstance().initMsg();
                Intent grabIntent = new Intent();
                LoginActivity.this.setResult(20, grabIntent);
                CommonUtils.finishActivity(LoginActivity.this);
                setThridBtnClickable();
            }

            @Override
            public void error(int errorCode) {
                setThridBtnClickable();
                dismissProgressDialog();
                LoginErrorCode.showErrorToast(LoginActivity.this, errorCode);
            }

            @Override
            public void neterror(int errorCode, String error) {
                setThridBtnClickable();
                dismissProgressDialog();
                LoginErrorCode.showErrorToastWithMessage(LoginActivity.this, errorCode, error);
            }
        });
    }

    /*
     * 取消授权 让dialog消失
     * */
    @Override
    public void onCancel(String type) {
        // Called when provider authorization is cancelled; the dialog is dismissed, and only a
        // non-empty message is shown, so null or empty input shows nothing.
        dismissProgressDialog();
        if (!TextUtils.isEmpty(type)) {
            ToastUtils.showMessage(this, type);
        }
    }
}
