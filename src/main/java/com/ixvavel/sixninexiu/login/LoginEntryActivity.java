/*
 * Full-screen login entry offering WEIXIN, QQ and SINA authorization through ThirdPartyLogin, the
 * app's own account through LoginActivity, or a skip to MainTabActivity. A click on a platform
 * button is debounced, shows the loading dialog and starts authorization. The matching
 * LoginCallback method then calls LoginRequest.loginThirdParty; on success it toasts, records a
 * stats event for QQ or WEIXIN and closes the page. mDialog holds at most one loading dialog and
 * is nulled on dismiss, so the next click builds a fresh one. onActivityResult dismisses the
 * dialog, closes the page on result code 20, and forwards the result to UMShareAPI.
 */
package com.ixvavel.sixninexiu.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginEntryActivity extends BaseActivity implements
		View.OnClickListener, ThirdPartyLogin.LoginCallback {

	private ImageView qqLogin;

	private UMShareAPI umShareAPI;

	private ImageView mLoginWX_btn;

	private ImageView officalLogin;

	private Dialog mDialog;

	private ImageView login_sina_btn;
	private TextView goMain;

	@Override
	protected void setContentView() {
		setContentView(R.layout.layout_new_entry_login);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		"Meizu".equals(CommonUtils.getDeviceBrand());
		findAllViews();
		setListener();

		// Set in onCreate, before any click can reach authorize or a result can reach
		// onActivityResult; both of those use it.
		umShareAPI = UMShareAPI.get(getApplicationContext());

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void findAllViews() {
		qqLogin = (ImageView) findViewById(R.id.login_tencent_btn);
		mLoginWX_btn = (ImageView) findViewById(R.id.login_wx_btn);
		officalLogin = (ImageView) findViewById(R.id.login_zalvotia_btn);
		login_sina_btn = (ImageView) findViewById(R.id.login_sina_btn);
		goMain = (TextView) findViewById(R.id.tv_go_main);
	}

	private void setListener() {
		qqLogin.setOnClickListener(this);
		officalLogin.setOnClickListener(this);
		mLoginWX_btn.setOnClickListener(this);
		login_sina_btn.setOnClickListener(this);
		goMain.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_wx_btn: // 微信登录
			// isFastClick stops a double tap from starting two authorizations; the SINA and QQ
			// cases repeat the check, while the own-login button has none.
			if (CommonUtils.isFastClick()) {
				return;
			}
			showThirdProgressDialog();
			ThirdPartyLogin.authorize(umShareAPI, this, SHARE_MEDIA.WEIXIN, this);
			break;
		case R.id.tv_go_main: // 进入主页
			StatsTracker.recordEvent(getApplicationContext(), "94200");
			// Skipping login records its event, opens the main tabs, then closes this screen.
			startActivity(new Intent(this, MainTabActivity.class));
			CommonUtils.closePage(this, true);
			break;
		case R.id.login_sina_btn: // 新浪微博登录
			if (CommonUtils.isFastClick()) {
				return;
			}

			showThirdProgressDialog();
			ThirdPartyLogin.authorize(umShareAPI, this, SHARE_MEDIA.SINA, this);
			break;
		case R.id.login_tencent_btn: // QQ登陆
			if (CommonUtils.isFastClick()) {
				return;
			}
			showThirdProgressDialog();
			ThirdPartyLogin.authorize(umShareAPI, this, SHARE_MEDIA.QQ, this);
			break;
		case R.id.login_zalvotia_btn: // 九秀登录
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", 1);
			// from=1 with request code 20; a result code of 20 closes this screen in
			// onActivityResult.
			startActivityForResult(intent, 20);
			break;

		}
	}

	/**
	 * 显示第三方授权登录，等待状态加载的动画
	 */
	public void showThirdProgressDialog() {
		// Creates and shows a dialog only when none is held, so a second call while one exists
		// does nothing; the isFinishing check avoids attaching a dialog to a closing window.
		if (mDialog == null && !isFinishing()) {
			mDialog = CommonUtils.createLoadingDialog(this, "登录中..", false);
			mDialog.show();
		}
	}

	public void dismissProgressDialog() {
		// 关闭progressDialog
		if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
			// Nulling after dismiss lets showThirdProgressDialog build a new dialog next time; if
			// dismiss throws IllegalArgumentException, or the activity is finishing, mDialog keeps
			// its old reference.
			try {
				mDialog.dismiss();
				mDialog = null;
			} catch (IllegalArgumentException e) {
				// 窗口已分离时忽略
			}

		}
	}

	@Override
	public void sinaCallBack(String uid, String accessToken, final String type) {

		// The SINA login goes through loginThirdParty, like QQ and WEIXIN here, and records no
		// stats event on success.
		LoginRequest.loginThirdParty(uid, accessToken, type,
				new LoginRequest.LoginCallback() {
					@Override
					public void success(Object result) {
						dismissProgressDialog();
						UserBase userBase = (UserBase) result;
						ToastUtils.showToast(LoginEntryActivity.this, "登录成功");
						CommonUtils.closePage(LoginEntryActivity.this, true);
						// The own-login, WEIXIN and QQ buttons are made clickable again whether
						// the login succeeds or fails.
						setThridBtnClickable();
					}

					@Override
					public void error(int code) {
						dismissProgressDialog();
						setThridBtnClickable();
						LoginErrorCode.showErrorToast(LoginEntryActivity.this,
								code);
					}

					@Override
					public void neterror(int code, String message) {
						dismissProgressDialog();
						setThridBtnClickable();
						LoginErrorCode.showErrorToastWithMessage(
								LoginEntryActivity.this, code, message);
					}
				});
	}

	@Override
	public void qqCallBack(String uid, String accessToken, final String type) {

		LoginRequest.loginThirdParty(uid, accessToken, type,
				new LoginRequest.LoginCallback() {

					@Override
					public void success(Object result) {
						dismissProgressDialog();
						UserBase userBase = (UserBase) result;
						ToastUtils.showToast(LoginEntryActivity.this, "登录成功");
						// The event is recorded only outside debug mode; QQ and WEIXIN each have
						// their own event id.
						if (!CommonUtils.isDebugMode()) {

							StatsTracker.recordEvent(getApplicationContext(), "94000");
						}
						CommonUtils.closePage(LoginEntryActivity.this, true);
						setThridBtnClickable();
					}

					@Override
					public void error(int code) {
						dismissProgressDialog();
						setThridBtnClickable();
						LoginErrorCode.showErrorToast(LoginEntryActivity.this,
								code);
					}

					@Override
					public void neterror(int code, String message) {
						dismissProgressDialog();
						setThridBtnClickable();
						LoginErrorCode.showErrorToastWithMessage(
								LoginEntryActivity.this, code, message);
					}
				});
	}

	@Override
	public void onCancel(String message) {
		dismissProgressDialog();
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.showShortToast(this, message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog is dismissed on every returned result, including the one that comes back from
		// a platform's authorization screen.
		dismissProgressDialog();
		if (resultCode == 20) {
			CommonUtils.closePage(LoginEntryActivity.this, true);
		}
		// Forwarding happens after the result-code check, so UMShareAPI still gets the
		// authorization reply even when closePage has been called.
		umShareAPI.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void wxLoginCallBack(String uid, String accessToken, final String type) {

		LoginRequest.loginThirdParty(uid, accessToken, type,
				new LoginRequest.LoginCallback() {
					@Override
					public void success(Object result) {
						dismissProgressDialog();
						UserBase userBase = (UserBase) result;
						ToastUtils.showToast(LoginEntryActivity.this, "登录成功");
						if (!CommonUtils.isDebugMode()) {
							StatsTracker.recordEvent(getApplicationContext(), "94001");
						}
						CommonUtils.closePage(
								LoginEntryActivity.this, true);
								setThridBtnClickable();
					}

					@Override
					public void error(int code) {
						dismissProgressDialog();
						setThridBtnClickable();
						LoginErrorCode.showErrorToast(LoginEntryActivity.this,
								code);
					}

					@Override
					public void neterror(int code, String message) {
						dismissProgressDialog();
						setThridBtnClickable();
						LoginErrorCode.showErrorToastWithMessage(
								LoginEntryActivity.this, code, message);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected String getActStatisticsTag() {
		// The statistics tag is the simple class name, "LoginEntryActivity".
		return this.getClass().getSimpleName();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void dialogDismiss() {
		dismissProgressDialog();
	}

	/**
	 * Touches only the own-login, WEIXIN and QQ buttons; the SINA button and the main-page link
	 * keep their state.
	 */
	public void setThridBtnClickable() {
		officalLogin.setClickable(true);
		mLoginWX_btn.setClickable(true);
		qqLogin.setClickable(true);
	}

	/**
	 * Sets the same three buttons not clickable, the counterpart of setThridBtnClickable.
	 */
	public void setThridBtnEnabled() {
		officalLogin.setClickable(false);
		mLoginWX_btn.setClickable(false);
		qqLogin.setClickable(false);
	}
}
