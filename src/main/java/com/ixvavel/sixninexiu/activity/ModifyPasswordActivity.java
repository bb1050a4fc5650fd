/*
 * On OK the input runs through validate, which returns the first failing rule's message or null.
 * Only on null does modifyPassword post the token, the current account name and the new password.
 * A loading dialog shows from the request's start and is dismissed on every answer and on destroy.
 * On code 200 the new password goes into the shared user and the account manager's stored copy,
 * the flag is set through setOnkeyRegisterChangePwd, and the screen closes. Any other reply shows
 * the server's msg or a generic failure.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码, for accounts that already have an account name and password (one-key accounts that
 * never set one go to ChangeAccountActivity instead). The old password is checked against the one
 * kept since login when it is known; the new one is sent with the current account name through
 * auth/updateUserAccountInfo and kept with the saved user on success.
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	private static final String URL = "https://api.liveshow.example/auth/updateUserAccountInfo";
	/**
	 * Inclusive bounds on the new password's length after trimming.
	 */
	private static final int MIN_LENGTH = 6;
	private static final int MAX_LENGTH = 16;

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText newPwdAgainEdit;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reached only from the settings page after its login check; without a user there is
		// nothing to change.
		if (ZalvoTiaApplication.mUserBase == null) {
			CommonUtils.showToast("请先登录");
			finish();
			return;
		}
		((TextView) findViewById(R.id.title)).setText("修改密码");
		oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
		newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
		newPwdAgainEdit = (EditText) findViewById(R.id.et_new_pwd_again);
		findViewById(R.id.bt_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Quick repeated taps are dropped by the shared debounce check.
		if (v.getId() != R.id.bt_ok || CommonUtils.isFastDoubleClick()) {
			return;
		}
		// All three fields are trimmed, so leading or trailing spaces never count toward a
		// password.
		String oldPwd = oldPwdEdit.getText().toString().trim();
		String newPwd = newPwdEdit.getText().toString().trim();
		String newPwdAgain = newPwdAgainEdit.getText().toString().trim();
		String error = validate(oldPwd, newPwd, newPwdAgain);
		if (error != null) {
			CommonUtils.showToast(error);
			return;
		}
		CommonUtils.hideSoftInput(this);
		modifyPassword(newPwd);
	}

	/** The message for the first rule the input breaks, or null when it may be sent. */
	private String validate(String oldPwd, String newPwd, String newPwdAgain) {
		if (TextUtils.isEmpty(oldPwd)) {
			return "请输入原密码";
		}
		// The saved password is checked only when known; with none kept, any non-empty old
		// password passes.
		String savedPwd = ZalvoTiaApplication.mUserBase.getPassword();
		if (!TextUtils.isEmpty(savedPwd) && !savedPwd.equals(oldPwd)) {
			return "原密码错误";
		}
		if (TextUtils.isEmpty(newPwd)) {
			return "请输入新密码";
		}
		// e.g. 5 characters fail, while 6 and 16 pass.
		if (newPwd.length() < MIN_LENGTH || newPwd.length() > MAX_LENGTH) {
			return "新密码为" + MIN_LENGTH + "到" + MAX_LENGTH + "位字符";
		}
		if (!newPwd.equals(newPwdAgain)) {
			return "两次输入的新密码不一致";
		}
		// Checked last, so a mismatch or a bad length is reported first.
		if (newPwd.equals(oldPwd)) {
			return "新密码不能与原密码相同";
		}
		return null;
	}

	private void modifyPassword(final String newPwd) {
		final UserBase user = ZalvoTiaApplication.mUserBase;
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		params.put("accountname", user.getUsername());
		params.put("password", newPwd);
		client.post(URL, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				// Created in onStart, so it shows only once the request is under way;
				// dismissDialog closes it on both answers.
				mDialog = CommonUtils.createLoadingDialog(ModifyPasswordActivity.this, "处理中...", true);
				mDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse) {
				dismissDialog();
				// A reply with no body counts as failure.
				if (rawJsonResponse == null) {
					CommonUtils.showToast("修改失败");
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(rawJsonResponse);
					int code = jsonObject.optInt("code");
					if (code == 200) {
						// The shared user is changed in place, so a later validate compares
						// against the new password.
						user.setPassword(newPwd);
						// The stored account is updated only when the manager exists; the
						// in-memory user changes regardless.
						if (ZalvoTiaApplication.mAccountManager != null) {
							ZalvoTiaApplication.mAccountManager.updateUser(user);
						}
						ZalvoTiaApplication.setOnkeyRegisterChangePwd(true);
						CommonUtils.showToast("修改成功");
						finish();
					} else {
						String msg = jsonObject.optString("msg");
						CommonUtils.showToast(TextUtils.isEmpty(msg) ? "修改失败" : msg);
					}
				} catch (Exception e) {
					// A body that is not JSON lands here and shows the generic failure.
					e.printStackTrace();
					CommonUtils.showToast("修改失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
				dismissDialog();
				// Any transport failure is reported as a timeout.
				CommonUtils.showToast("网络连接超时");
			}
		});
	}

	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Closes the dialog before the window goes, in case the answer has not come yet.
		dismissDialog();
		super.onDestroy();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.modify_password_layout);
	}

	@Override
	protected String getActStatisticsTag() {
		return this.getClass().getSimpleName();
	}
}
