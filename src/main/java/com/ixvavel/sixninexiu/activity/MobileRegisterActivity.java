/*
 * Runs a phone-number registration screen: the user enters an 11-character mobile number, requests
 * an SMS code, types the 6-character code and a password, then submits to LoginRequest.register.
 * Two text watchers share the isMobileFormatRight and isVercationCodeFormatRight flags, so the
 * submit button is enabled only while both lengths are right, whichever field was typed last. A
 * successful code request stores the number in phoneNum and starts a Times thread, which posts one
 * message per second to the handler; the handler shows a 60-second countdown on the code button.
 * Registration sends that stored phoneNum rather than the field's current text, so a code must be
 * requested before submitting.
 */
package com.ixvavel.sixninexiu.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.login.LoginErrorCode;
import com.ixvavel.sixninexiu.login.LoginRequest;

import java.util.Map;

@SuppressLint("NewApi")
public class MobileRegisterActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Compared with the string sendAuthCode's callback delivers; only exactly "200" starts the
	 * countdown, and any other reply just closes the dialog with no toast.
	 */
	public static final String SUCCESS_CODE = "200";
	private TextView title;
	private TextView get_vercation;
	private EditText mRegAccount_et;//账号
	private EditText mReVercation_et;//验证码
	private EditText mRegPassword_et;//密码
	private TextView mRegSubmit_btn;//注册按钮
	private Map<String, String> userNameAndUrl;
	private boolean isFromLogin=false;
	private Dialog mDialog;
	/**
	 * Set only when the code button is tapped with a valid number; if no code was ever requested
	 * this stays null and checkRegister returns 4110.
	 */
	private String phoneNum;
	
	private boolean isMobileFormatRight=false;
	private boolean isVercationCodeFormatRight=false;
	
	private ImageButton left_backBtn;
	private ImageButton right_backBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		setListener();
		initData();
	}
	@SuppressWarnings("deprecation")
	protected void findViewById() {
		
		// Read from the launching intent; false when the extra is absent, and then no
		// MainTabActivity is started after registering.
		isFromLogin =getIntent().getBooleanExtra("isfromLogin",false);
		title =(TextView)findViewById(R.id.title);
		title.setText("注册");
		findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		((CircularImageView)findViewById(R.id.imageButton_personal_icon)).setImageResource(R.drawable.icon_default_avatar);
		userNameAndUrl = ZalvoTiaApplication.getUserNameAndUrl();
		
		
		left_backBtn =(ImageButton)findViewById(R.id.left_btn);
		// The left header button is hidden and disabled; the right button, with the exit icon, is
		// the only way out and finishes the activity through onClick.
		left_backBtn.setVisibility(View.GONE);
		left_backBtn.setEnabled(false);
		right_backBtn =(ImageButton)findViewById(R.id.right_btn);
		right_backBtn.setVisibility(View.VISIBLE);
		right_backBtn.setImageResource(R.drawable.login_exit);
		right_backBtn.setOnClickListener(this);
		
		
		mRegAccount_et =(EditText)findViewById(R.id.login_account);
		mReVercation_et = (EditText)findViewById(R.id.ed_anthcode);
		mRegPassword_et =(EditText)findViewById(R.id.login_password);
		
		get_vercation =(TextView)findViewById(R.id.get_vercation_code);
		mRegSubmit_btn =(TextView)findViewById(R.id.register_regist_btn);
		
		// Starts disabled; only the two text watchers enable it, once both length flags are true.
		mRegSubmit_btn.setEnabled(false);
	}
	protected void setListener() {
		CommonUtils.setClickEffect(mRegSubmit_btn);
		mRegSubmit_btn.setOnClickListener(this);
		get_vercation.setOnClickListener(this);
		mRegAccount_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count){
				// Checks trimmed length only, so "abcdefghijk" also counts as well-formed here;
				// digits and mobile format are checked only when the code is requested.
				if(mRegAccount_et.getText().toString().trim().length()==11) {
					isMobileFormatRight=true;
					if(isVercationCodeFormatRight){
						mRegSubmit_btn.setEnabled(true);
						mRegSubmit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_login_btn_selector));
					}
				}else{
					mRegSubmit_btn.setEnabled(false);
					isMobileFormatRight=false;
					mRegSubmit_btn.setBackgroundResource(R.drawable.mobile_btn_enabled);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mReVercation_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count){
				// A trimmed length of exactly 6 marks the code as well-formed; any other length,
				// including 7, clears the flag and disables submit.
				if(mReVercation_et.getText().toString().trim().length()==6) {
					LogUtil.info("MobileRegisterActivity", "444444444444");
					isVercationCodeFormatRight=true;
					if(isMobileFormatRight){
						mRegSubmit_btn.setEnabled(true);
						mRegSubmit_btn.setBackgroundResource(R.drawable.login_login_btn_selector);
					}
				}else{
					mRegSubmit_btn.setEnabled(false);
					isVercationCodeFormatRight=false;
					mRegSubmit_btn.setBackgroundResource(R.drawable.mobile_btn_enabled);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	@Override
	protected String getActStatisticsTag() {
		// Returns "MobileRegisterActivity", the class's simple name.
		return this.getClass().getSimpleName();
	}
	protected void initData() {
		setTitle(getString(R.string.reg_title));
		
	}
	@Override
	public void onClick(View v) {
		String string = null;
		switch (v.getId()) {
			case R.id.right_btn:
				CommonUtils.finishActivity(this);
				break;
			case R.id.register_regist_btn:
				String pwString = mRegPassword_et.getText().toString().trim();
				String iCodeString = mReVercation_et.getText().toString().trim();
				// Repeats the 6-character rule at submit time and stops with a toast before any
				// request is sent.
				if (TextUtils.isEmpty(iCodeString) || iCodeString.length() !=6) {
					string = "您输入的验证码长度不正确";
					CommonUtils.showToast(string);
					break;
				}
				// Sends phoneNum captured at code-request time, so editing the number field
				// afterwards does not change what is registered.
				register(phoneNum, pwString, iCodeString);
				break;
			case R.id.get_vercation_code:
				phoneNum = mRegAccount_et.getText().toString().trim();
				// All three checks must pass; for example "1380000000" (10 digits) fails the
				// length check and only shows the toast.
				if(CommonUtils.isNumeric(phoneNum) && (phoneNum.trim().length() == 11) && CommonUtils.isMobileNumber(phoneNum)){
					getVercation(phoneNum);
				}else{
					string="手机号码输入错误,请核对后从新输入";
					CommonUtils.showToast(string);
				}
				
				break;
			default:
				break;
		}
	}
	private void getVercation(String mobile){
		showProgressDialog();
		LoginRequest.sendAuthCode(LoginRequest.AuthCodeType.REGISTER, mobile, new LoginRequest.LoginCallback() {
			@Override
			public void success(Object object) {
				dismissProgressDialog();
				String msg = (String)object;
				// The reply must be numeric and equal to SUCCESS_CODE; a non-numeric message such
				// as an error text is ignored.
				if(CommonUtils.isNumeric(msg) && SUCCESS_CODE.equals(msg)){
					CommonUtils.showToast("获取手机验证码成功！");
					// Each success starts another thread; the button is only disabled when the
					// first tick arrives one second later.
					new Thread(new Times()).start();
				}
			}
			
			@Override
			public void error(int code) {
				dismissProgressDialog();
				LoginErrorCode.showErrorToast(MobileRegisterActivity.this, code);
			}
			
			@Override
			public void neterror(int netCode, String errorInfo) {
				dismissProgressDialog();
				if(!TextUtils.isEmpty(errorInfo)){
					CommonUtils.showToast(errorInfo);
				}
			}
		});
	}
	/**
	 * Posts countdown values 60, 59, …, 1 to the handler, one per second, then ends after sending
	 * 1.
	 */
	class Times implements Runnable {

		@Override
		public void run() {
			int i = 60;
			while (true) {
				try {
					// Sleeps before sending, so "(60)" appears one second after the request
					// succeeds and the last tick, 1, comes about 60 seconds in.
					Thread.sleep(1000);
					Message message = new Message();
					// arg2 = 0 is the only value the handler acts on; messages with any other arg2
					// change nothing.
					message.arg2 = 0;
					message.arg1 = i;
					handler.sendMessage(message);
					// Stops right after sending 1, the value the handler treats as the end of the
					// countdown.
					if (i == 1)
						break;
					i--;
				} catch (InterruptedException e) {
					// An interrupted sleep skips that tick without decrementing i, so the loop
					// simply retries the same value.
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Built when the activity is constructed, so it runs handleMessage on that thread's looper;
	 * the worker thread cannot touch views directly, which is why it goes through this handler.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {

			// Every tick re-applies the disabled gray style and shows "重新发送(n)", e.g. arg1 = 42
			// shows "重新发送(42)".
			if (msg.arg2 == 0) {
				get_vercation.setEnabled(false);
				get_vercation.setTextColor(getResources().getColor(R.color.TextColorGray));
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
					get_vercation.setBackgroundDrawable(getResources().getDrawable(R.drawable.count_down_vercation_shape));
				}else{
					get_vercation.setBackground(getResources().getDrawable(R.drawable.count_down_vercation_shape));
				}
				get_vercation.setText("重新发送(" + msg.arg1 + ")");
				
				// At the final tick the gray countdown state set just above is replaced by the
				// normal enabled text, colors and background.
				if (msg.arg1 == 1) {
					get_vercation.setEnabled(true);
					get_vercation.setText(getResources().getString(R.string.get_vercation));//获取验证码
					get_vercation.setTextColor(getResources().getColorStateList(R.color.get_vercation_code_font_selector));
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
						get_vercation.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_vercation_selector));
					}else{
						get_vercation.setBackground(getResources().getDrawable(R.drawable.send_vercation_selector));
					}
				}
			}
			super.handleMessage(msg);
		};
	};
	
	
	
	private void register(String userName, String password, String iCode){
		int checkRegisterResult = checkRegister(userName, password, iCode);
		// 200 means the local checks passed; any other value is an error code shown by
		// LoginErrorCode before any request is made.
		if(checkRegisterResult != 200){
			LoginErrorCode.showErrorToast(MobileRegisterActivity.this, checkRegisterResult);
			return;
		}
		LogUtil.info("MobileRegisterActivity", "username"+userName);
		showProgressDialog();
		LoginRequest.register(userName, password, iCode, new LoginRequest.LoginCallback() {
			
			@Override
			public void success(Object object) {
				dismissProgressDialog();
				// Sets a flag on ZalvoTiaApplication before the saved username and avatar are
				// updated.
				ZalvoTiaApplication.setOnkeyRegisterChangePwd(true);
				UserBase userBase = (UserBase)object;
				ToastUtils.showToast(MobileRegisterActivity.this, "手机注册成功");
				saveUsernameAndHeadUrl(userBase);
				// Opens the main tabs only when launched with isfromLogin; in either case result
				// code 20 is set and the activity finishes.
				if(isFromLogin){
					Intent intent=new Intent(MobileRegisterActivity.this,MainTabActivity.class);
					startActivity(intent);
				}
				Intent intent = new Intent();
				MobileRegisterActivity.this.setResult(20, intent);
				CommonUtils.finishActivity(MobileRegisterActivity.this);
			}
			
			@Override
			public void error(int code) {
				dismissProgressDialog();
				LoginErrorCode.showErrorToast(MobileRegisterActivity.this, code);
			}
			
			@Override
			public void neterror(int netCode, String errorInfo) {
				dismissProgressDialog();
				if(!TextUtils.isEmpty(errorInfo)){
					CommonUtils.showToast(errorInfo);
				}
			}
		});
	}
	
	/**
	 * 注册成功后重载用户头像/昵称
	 * @param userBase
	 */
	private void saveUsernameAndHeadUrl(UserBase userBase){
		// With a non-empty stored map, writes once for each key that differs from the new
		// username; if that username is the only key, nothing is written. With a null or empty map
		// it writes directly.
		if (null != userNameAndUrl && !userNameAndUrl.isEmpty()) {
			for(String key:userNameAndUrl.keySet()){
				if(userBase.getUsername()!=null&&!userBase.getUsername().equals(key))
					ZalvoTiaApplication.setUserNameAndUrl(userBase.getUsername(), userBase.getAvatarUrl120());
			}
		} else {
			ZalvoTiaApplication.setUserNameAndUrl(userBase.getUsername(), userBase.getAvatarUrl120());
		}
	}


	/** 校验注册输入，返回200或错误码 */
	public int checkRegister(String username, String password,
	                         String iCode) {
		// Checks run in order and the first failure wins: any empty field → 4110, username length
		// outside 4–16 → 4126, password outside 4–16 → 4127, code length not 6 → 4131. An 11-digit
		// phone number passes the username length check.
		int register = 200;
		try {
			// 判断是否为空

			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
			    || TextUtils.isEmpty(iCode)) {
				return register = 4110;
			}
			if (username.length() < 4 || username.length() > 16) { // 判断长度
				return register = 4126;
			}
			if (password.length() < 4 || password.length() > 16) { // 判断长度
				return register = 4127;
			}
			if (iCode.length() != 6) { // 验证码的长度
				return register = 4131;
			}
			
			// 判断是否全为数字
			try {
				// An all-numeric code returns 200 at once; the username check below runs only for
				// codes such as "12ab56".
				if (CommonUtils.isNumeric(iCode))
					return register;
				// Parsing the username's first character throws for a non-digit, which returns
				// 200; a leading digit, as in "13800000000" with code "12ab56", falls through and
				// returns 4126.
				Integer.parseInt(username.substring(0,1));
			} catch (Exception e) {
				return 200;
			}
			// 验证码非纯数字且用户名以数字开头时返回4126
			return register = 4126;
			
		} catch (Exception e) {
		}
		return register;
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.mobile_register_layout);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}	
	public void showProgressDialog() {
		// Created once and reused for both the code request and registration, always with the
		// reg_registoring text.
		if (mDialog == null) {
			mDialog = CommonUtils.createLoadingDialog(this, getResources().
					getString(R.string.reg_registoring), false);
		}
		mDialog.show();
	}
	/**
	 * 消除对话框
	 */
	public void dismissProgressDialog() {
		// Safe to call when no dialog was ever shown, since every callback path calls it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
