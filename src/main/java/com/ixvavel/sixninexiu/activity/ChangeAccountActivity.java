/*
 * Lets the logged-in user set a new account name and password. Tapping bt_ok trims both fields and
 * checks them with LoginValidator, and when that returns 200 it posts them with the user's token
 * to the account update endpoint. A loading dialog stays up while the request runs. On a response
 * code of 200 the in-memory user is updated, saved through the account manager, a flag is set on
 * the application and the screen closes; code 410 reports the name as taken, and any other code
 * reports failure.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.os.Bundle;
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
import com.ixvavel.sixninexiu.login.LoginErrorCode;
import com.ixvavel.sixninexiu.login.LoginValidator;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_set_accountname;
	private EditText et_set_accountpwd;	
	private String accountname;
	private String accountpwd;
	private String[] errorMsgs;
	private String url;
	private UserBase mUser;
	private Dialog mDialog;
	private EditText etNewAgin;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = (TextView)findViewById(R.id.title);
		title.setText("设置账号");
		et_set_accountname = (EditText) findViewById(R.id.et_set_accountname);
		et_set_accountpwd = (EditText) findViewById(R.id.et_set_accountpwd);	
		
		errorMsgs = getResources().getStringArray(R.array.error_msg);		
		// The user object is read once here from the application-wide field, and its token is sent
		// with the request.
		mUser = ZalvoTiaApplication.mUserBase;
	}

	@Override
	public void onClick(View v) {		
			switch (v.getId()) {
			
			case R.id.bt_ok:
				accountname = et_set_accountname.getText().toString().trim();
				accountpwd = et_set_accountpwd.getText().toString().trim();
				int validateLogin = LoginValidator.validateCredentialsStrict(accountname, accountpwd);
				// Any result other than 200 is an error code, which LoginErrorCode turns into a
				// toast.
				if(validateLogin != 200){
					LoginErrorCode.showErrorToast(this, LoginValidator.validateCredentialsStrict(accountname, accountpwd));
				}else{
					changeAccountTask();
				}
				break;
			default:
				break;
			}
		
	}
	
	private void changeAccountTask() {				
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		url = "https://api.liveshow.example/auth/updateUserAccountInfo";
		params.put("token", mUser.getToken());
		params.put("accountname", accountname);
		params.put("password", accountpwd);		
		client.post(url.toString(), params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				mDialog = CommonUtils.createLoadingDialog(ChangeAccountActivity.this, "处理中...", true);
				mDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse) {
				// The dialog was created in onStart, so it exists by the time either callback
				// runs.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				System.out.println("ChangeAccountActivity" + rawJsonResponse);
				if (rawJsonResponse != null) {
				JSONObject jsonObject;   
                try {   
                    jsonObject = new JSONObject(rawJsonResponse);   
                    int code = jsonObject.optInt("code");
					if (code == 200) {
						// The new credentials are copied into the shared user and saved only after
						// the server accepts the change, so a rejected request leaves the stored
						// account as it was.
						mUser.setPassword(accountpwd);
						mUser.setUsername(accountname);
						ZalvoTiaApplication.mUserBase = mUser;
						ZalvoTiaApplication.mAccountManager.saveUser(mUser, null,
								"", "ZALVOTIA");
						CommonUtils.showToast("修改成功");
						ZalvoTiaApplication.setOnkeyRegisterChangePwd(true);
						finish();
					} else {
						if(code==410){
							CommonUtils.showToast("该用户名已被占用");
						}else{
							CommonUtils.showToast("修改失败");
						}
					}   
                } catch (Exception e) {   
                    e.printStackTrace();   
                    CommonUtils.showToast("修改失败");
                }													
					}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				CommonUtils.showToast("网络连接超时");
			}
		});
	}



	@Override
	public void onDestroy() {
		// mDialog stays null if no request was started, hence the check before dismissing.
		if (null != mDialog) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.change_account);
	}

	@Override
	protected String getActStatisticsTag() {
		return this.getClass().getSimpleName();
	}
}
