/*
 * Shows a non-cancelable dialog for binding a phone number to the signed-in user. The send-code
 * button checks for an 11-digit mobile number and requests a binding SMS code. On a "200" reply it
 * disables itself and starts CountdownTask, a background thread that posts one tick per second to
 * countdownHandler, which updates the button. The confirm button checks the code and credentials
 * locally, then posts them with the user's uid. On success it stores the phone and password in the
 * shared user object and closes the dialog. The listeners use the views that show looks up.
 */
package com.ixvavel.sixninexiu.common.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginErrorCode;
import com.ixvavel.sixninexiu.login.LoginRequest;
import com.ixvavel.sixninexiu.login.LoginValidator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置绑定手机号弹框
 */

public class PhoneBindDialog {
	private AlertDialog dialog;
	private EditText phoneInput;
	private EditText authCodeInput;
	private EditText passwordInput;
	private TextView sendCodeButton;
	private Button registerButton;
	private ImageView closeButton;

	/**
	 * Does nothing when no user is signed in.
	 */
	public void show(final Context context) {
		if (ZalvoTiaApplication.mUserBase==null) {
			return;
		}
		dialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();	
		// The dialog is shown before its window content is set, so the custom view replaces the
		// default alert layout in a window that already exists.
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window win = dialog.getWindow();
		View view = LayoutInflater.from(context).inflate(R.layout.ns_onekeyregist_bangding_dialog, null);
		win.setContentView(view);
		// Clearing this flag lets the input fields bring up the soft keyboard inside the
		// AlertDialog.
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		phoneInput = (EditText) view.findViewById(R.id.et_phoneNumber);
		authCodeInput = (EditText) view.findViewById(R.id.et_authcode);
		passwordInput = (EditText) view.findViewById(R.id.et_pwd);
		sendCodeButton = (TextView) view.findViewById(R.id.get_vercation_code);
		closeButton = (ImageView) view.findViewById(R.id.iv_del_button);
		registerButton = (Button) view.findViewById(R.id.bt_regist_ok);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog!=null) {
					dialog.dismiss();
				}
			}
		});
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				String phoneNumber = phoneInput.getText().toString();
				// Accepts only non-empty input whose trimmed length is 11 and that passes the
				// mobile number check; anything else gets a toast asking for the number again.
				if (CommonUtils.isNotEmpty(phoneNumber)&&phoneNumber.trim().length()==11&&CommonUtils.isMobileNumber(phoneNumber)) {
					requestAuthCode(context, phoneNumber);
				}else {
					if (context!=null) {
						CommonUtils.showToast("手机号码输入错误,请核对后从新输入");
					}
				}
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				String phoneNumberNew = phoneInput.getText().toString();
				String password = passwordInput.getText().toString();
				String authCode = authCodeInput.getText().toString();
				bindPhone(context, phoneNumberNew, password, authCode);
			}
		});
	}
	/**验证码获取结果监听*/
	private void requestAuthCode(final Context mContext, String phoneNumber) {
		// Only the exact string "200" starts the countdown; other successful replies change
		// nothing. Error codes become toasts through LoginErrorCode. A network error shows its
		// message only when the message is non-empty.
		LoginRequest.sendAuthCode(LoginRequest.AuthCodeType.BINDING, phoneNumber, new LoginRequest.LoginCallback() {
			@Override
			public void success(Object obj) {
				String data = (String) obj;
				if (CommonUtils.isNotEmpty(data)) {
					if ("200".equals(data)) {
						CommonUtils.showToast("获取手机验证码成功");
						sendCodeButton.setEnabled(false);
						new Thread(new CountdownTask()).start();
					}
				}
			}
			@Override
			public void error(int errorCode) {
				LoginErrorCode.showErrorToast(mContext, errorCode);
			}
			@Override
			public void neterror(int erroType,String message) {
				if (!TextUtils.isEmpty(message)) {
					CommonUtils.showToast(message);
				}
				
			}
		});
	}
	/**绑定手机验证码执行结果监听*/
	private void bindPhone(final Context mContext, final String phone, final String password, String authCode) {
		// Rejects codes that are empty or not exactly 6 characters before any network call. It
		// then validates the phone and password with LoginValidator, where 200 means valid and any
		// other value is shown as an error toast.
		if (TextUtils.isEmpty(authCode) || authCode.length() != 6) {
			CommonUtils.showToast("短信验证码长度不正确");
			return;
		}
		int credentialStatusCode = LoginValidator.validateCredentials(phone, password);
		if (credentialStatusCode != 200) {
			LoginErrorCode.showErrorToast(mContext, credentialStatusCode);
			return;
		}

		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		params.put("code", authCode);
		params.put("uid", ZalvoTiaApplication.mUserBase.getUid());
		params.put("pwd", password);

		httpClient.post("https://api.liveshow.example/user/bindingMobile", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCodeHttp, Header[] header, String data) {
				// The reply is JSON with code and message. Code 200 updates the shared user and
				// closes the dialog; any other code only shows the message. A reply without code
				// is ignored, and a parse failure, including a missing message, is only logged.
				try {
					JSONObject json = new JSONObject(data);
					if (json.has("code")) {
						int statusCode = json.optInt("code");
						String message = json.getString("message");
						if (statusCode == 200) {
							CommonUtils.showToast(message);
							ZalvoTiaApplication.mUserBase.setPhone(phone);
							ZalvoTiaApplication.mUserBase.setPassword(password);
							if (dialog!=null) {
								dialog.dismiss();
							}
						} else {
							CommonUtils.showToast(message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCodeHttp, Header[] headers, String response, Throwable error) {
				// Every HTTP failure shows the same timeout toast, whatever its cause.
				CommonUtils.showToast("网络连接超时");
			}
		});
	}
	/**时间计数器*/
	class CountdownTask implements Runnable {
		@Override
		public void run() {
			// Counts from 60 down to 1. After each one-second sleep it sends the current value in
			// arg1 with arg2 set to 0, and it stops after sending 1, so the button unlocks about
			// 60 seconds after the code was sent. An interrupted sleep skips that tick without
			// sending or counting down.
			int totalTime = 60;
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				Message msg = new Message();
				msg.arg2 = 0;
				msg.arg1 = totalTime;

				countdownHandler.sendMessage(msg);
				if (totalTime == 1)
					return;
				totalTime--;
			}
		}
	}

	Handler countdownHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Ticks apply only while the dialog is showing; ticks that arrive after it is
			// dismissed are dropped. Each tick shows the remaining seconds on a gray, disabled
			// button. The tick with arg1 equal to 1 restores the enabled state, text, color and
			// background.
			if (msg.arg2 == 0 && dialog!=null&&dialog.isShowing()) {
				int sdkVersion = Build.VERSION.SDK_INT;
				sendCodeButton.setEnabled(false);
				sendCodeButton.setTextColor(ZalvoTiaApplication.applicationContext.getResources().getColor(R.color.TextColorGray));
				sendCodeButton.setText("重新发送(" + msg.arg1 + ")");
				if (sdkVersion < 16) {
					sendCodeButton.setBackgroundDrawable(ZalvoTiaApplication.applicationContext.getResources().getDrawable(R.drawable.count_down_vercation_shape));
				} else {
					sendCodeButton.setBackgroundDrawable(ZalvoTiaApplication.applicationContext.getResources().getDrawable(R.drawable.count_down_vercation_shape));
				}
				if (msg.arg1 == 1) {
					sendCodeButton.setEnabled(true);
					sendCodeButton.setText(ZalvoTiaApplication.applicationContext.getResources().getString(R.string.get_vercation));
					sendCodeButton.setTextColor(ZalvoTiaApplication.applicationContext.getResources().getColorStateList(R.color.get_vercation_code_font_selector));
					if (sdkVersion < 16) {
						sendCodeButton.setBackgroundDrawable(ZalvoTiaApplication.applicationContext.getResources().getDrawable(R.drawable.send_vercation_selector));
					} else {
						sendCodeButton.setBackgroundDrawable(ZalvoTiaApplication.applicationContext.getResources().getDrawable(R.drawable.send_vercation_selector));
					}
				}
			}
			super.handleMessage(msg);
		}
	};
}
