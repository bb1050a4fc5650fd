/*
 * Bottom-anchored, dialog-style activity that asks the user to log in, either through WEIXIN or QQ
 * authorization via ThirdPartyLogin or by opening LoginActivity. The authorize call answers
 * through the LoginCallback methods here, which pass the platform uid and token to
 * LoginRequest.thirdLogin. On success it records a stats event, starts IM setup, and happyEnding
 * posts the login-success event and finishes. One loading dialog in mDialog is shown before
 * authorization and dismissed when the login succeeds, fails, errors or is cancelled.
 * onActivityResult must forward every result to the UMShareAPI so the platform's authorization
 * reply reaches the listener.
 */
package com.ixvavel.sixninexiu.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.im.IMAppContext;
import com.ixvavel.sixninexiu.im.IMUserInfoManager;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 提示登陆的 dialog activity
 *
 */
public class LoginDialogActivity extends BaseActivity implements ThirdPartyLogin.LoginCallback {
	private UMShareAPI umShareAPI;
	private String tipsStr;
	private TextView tips;
	/**
	 * Loading dialog, created on the first third-party click and reused afterwards; this class
	 * never sets it back to null.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

		// getExtras() must be non-null, so callers have to start this activity with at least one
		// extra; a missing "tips" key falls back to the live_login_more string.
		tipsStr = getIntent().getExtras().getString("tips", getString(R.string.live_login_more));
		tips = (TextView) findViewById(R.id.tv_login_tips);
		tips.setText(tipsStr);
		// The same UMShareAPI object that authorize uses must also receive onActivityResult below,
		// or the authorization reply is lost.
		umShareAPI = UMShareAPI.get(this);
		findViewById(R.id.login_wx_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog goes up before authorize so it is visible while the platform app is
				// open; onCancel or the register callbacks take it down.
				showThirdProgressDialog();
				ThirdPartyLogin.authorize(umShareAPI, LoginDialogActivity.this,
						SHARE_MEDIA.WEIXIN, LoginDialogActivity.this);

			}
		});
		findViewById(R.id.login_tencent_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showThirdProgressDialog();
						ThirdPartyLogin.authorize(umShareAPI,
								LoginDialogActivity.this, SHARE_MEDIA.QQ,
								LoginDialogActivity.this);
					}
				});
		findViewById(R.id.login_zalvotia_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginDialogActivity.this,
								LoginActivity.class);
						intent.putExtra("from", 3);
						// Request code 20; onActivityResult checks only the result code, not this
						// request code.
						startActivityForResult(intent, 20);
					}
				});

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_login_dialog);
		// 设置触摸Activity界面之外时，关闭Activity
		setFinishOnTouchOutside(true);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		Window window = this.getWindow();

		View decor = window.getDecorView();
		// The decor's existing layout params are edited in place and reapplied through the
		// WindowManager, which needs the window to be attached, hence this hook.
		WindowManager.LayoutParams attributes = (WindowManager.LayoutParams) decor
				.getLayoutParams();
		// Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height turns the activity into a
		// full-width sheet at the foot of the screen.
		attributes.gravity = Gravity.BOTTOM | Gravity.CENTER;
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置dialog activity的边距
		decor.setPadding(0, 0, 0, 0);
		this.getWindowManager().updateViewLayout(decor, attributes);
	}

	@Override
	public void sinaCallBack(final String uid, final String accessToken,
			final String type) {
		// Only the SINA path moves to the UI thread; qqCallBack and wxLoginCallBack call register
		// on whatever thread the listener delivers them.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The unionId argument is passed as an empty string for every platform.
				register(LoginDialogActivity.this, uid, accessToken, type, "");
			}
		});

	}

	@Override
	public void qqCallBack(String uid, String accessToken, String type) {
		register(LoginDialogActivity.this, uid, accessToken, type, "");
	}

	@Override
	public void wxLoginCallBack(String uid, String accessToken, String type) {
		register(LoginDialogActivity.this, uid, accessToken, type, "");
	}

	@Override
	public void onCancel(String message) {
		dismissProgressDialog();
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.showShortToast(this, message);
		}
	}

	/**
	 * Sends the platform uid and token to LoginRequest.thirdLogin; type is the tag set by
	 * ThirdPartyLogin and also chooses the stats event on success.
	 */
	public void register(final Context context, String uid, String accessToken,
			final String type, String unionId) {
		// 调用登录接口
		LoginRequest.thirdLogin(uid, accessToken, type, unionId,
				new LoginRequest.LoginCallback() {
					@Override
					public void success(Object result) {


						// An event is recorded only outside debug mode and only for the "qq",
						// "weixin" or "baidu" tags; any other tag records nothing.
						if (!CommonUtils.isDebugMode() && !TextUtils.isEmpty(type)) {
							if (type.equals("qq")) {
								StatsTracker.recordEvent(getApplicationContext(), "94005");
							} else if (type.equals("weixin")) {
								StatsTracker.recordEvent(getApplicationContext(), "94006");
							} else if (type.equals("baidu")) {
								StatsTracker.recordEvent(getApplicationContext(), "94007");
							}
						}

						dismissProgressDialog();
						if (context != null) {
							Toast.makeText(context, "登录成功", Toast.LENGTH_LONG)
									.show();
						}

						// 连接rongyun
						IMUserInfoManager.getInstans().getRongyunToken();

						IMAppContext.getInstance().initMsg();

						// IM setup is started before happyEnding finishes the activity.
						happyEnding();
					}

					@Override
					public void error(int code) {
						// error shows the resource text for the code, while neterror shows the
						// code together with the server message.
						dismissProgressDialog();
						LoginErrorCode.showErrorToast(context, code);
					}

					@Override
					public void neterror(int code, String message) {
						dismissProgressDialog();
						LoginErrorCode.showErrorToastWithMessage(context, code,
								message);
					}
				});
	}

	// 通知登录成功并关闭页面
	private void happyEnding() {
		// Subscribers to "action_login_success" learn of the login through this post, with a null
		// payload and the default code.
		EventBus.getInstance().post(
				"action_login_success",
				EventBus.DEFAULT_CODE, null);
		dismissProgressDialog();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result so the authorization started by authorize gets its reply.
		umShareAPI.onActivityResult(requestCode, resultCode, data);
		// Result code 20 from LoginActivity counts as a finished login; other result codes leave
		// the dialog open.
		if (resultCode == 20) {
			happyEnding();
			finish();
		}
	}

	public void showThirdProgressDialog() {
		// One dialog is reused, so repeated clicks show the same instance instead of stacking new
		// ones.
		if (mDialog == null) {
			mDialog = CommonUtils.createLoadingDialog(this, getResources().
					getString(R.string.login_logining), true);
		}
		mDialog.show();
	}

	public void dismissProgressDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Zero enter and exit animations make the dialog vanish without a transition.
		overridePendingTransition(0, 0);
	}
}
