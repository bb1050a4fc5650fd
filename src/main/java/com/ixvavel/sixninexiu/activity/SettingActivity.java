/*
 * Builds the settings screen: many rows share one click listener that dispatches on view id to
 * password, feedback, cache, update, about, rating, notification, effect, binding, blacklist and
 * friend-setting actions. The layout is wired once in onCreate, while onResume calls initview each
 * time to re-read the one-key-registration flags and login state that decide the labels, which
 * sections are visible and what the password and logout rows do. Logout asks for confirmation,
 * sends a request with a progress dialog, and on code 200 clears the user info and finishes; a
 * logout broadcast also finishes the screen. Activity results are forwarded to UMShareAPI.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.FileUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.PhoneBindDialog;
import com.ixvavel.sixninexiu.common.util.UpdateChecker;
import com.ixvavel.sixninexiu.fragment.EffectSettingFragment;
import com.ixvavel.sixninexiu.fragment.FriendSettingFragment;
import com.ixvavel.sixninexiu.fragment.NotifySettingFragment;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.umeng.socialize.UMShareAPI;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	TextView tv_modify_pwd;
	ImageView modify_pwd_tag;
	View loginOutView,modify_linear,ll_live,channel;
	private Button btVersion;
	/**
	 * Counts consecutive quick taps on the title's right area; it goes back to 0 after a slow tap
	 * or once the count reaches 3.
	 */
	private int CONST_CLICK_TIME=0;

	private UMShareAPI umShareAPI;

	private Dialog outDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btVersion = (Button) findViewById(R.id.bt_version);
		umShareAPI= UMShareAPI.get(this);

		btVersion.setText("3.7.0");

		title = (TextView) findViewById(R.id.title);
		title.setText("设置");
		channel= findViewById(R.id.right_tv);
		channel.setVisibility(View.VISIBLE);
		channel.setClickable(true);
		// tapping the title's right area three times quickly shows the channel info
		channel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, three taps for which isFastClick returns true raise the counter to
				// 1, 2 and 3; the third shows the channel toast, sets the log level and resets the
				// counter, while any tap for which it returns false resets it to 0.
				if(CommonUtils.isFastClick()){
					CONST_CLICK_TIME++;
					if(CONST_CLICK_TIME >= 3){
						Toast.makeText(SettingActivity.this,"umeng_channel: "+ ZalvoTiaApplication.UMENG_CHANNEL+"Env isDebug:false",Toast.LENGTH_SHORT).show();

						CONST_CLICK_TIME = 0;
						LogUtil2.setLogLevel(0);
					}
				}else{
					CONST_CLICK_TIME = 0;
				}
			}
		});
		// Gives the right-hand area a 100x48 dp touch target, converted to pixels, with a
		// transparent background so the hidden tap target does not show.
		ViewGroup.LayoutParams layoutParams = channel.getLayoutParams();
		layoutParams.width = CommonUtils.dip2px(this,100);
		layoutParams.height = CommonUtils.dip2px(this,48);
		channel.setLayoutParams(layoutParams);
		channel.setBackgroundColor(getResources().getColor(R.color.transparent));

		findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);

		tv_modify_pwd = (TextView) findViewById(R.id.tv_modify_pwd);
		modify_pwd_tag = (ImageView) findViewById(R.id.modify_pwd_tag);

		// Each row gets the click effect and the shared mOnClickListener, which dispatches by id;
		// a new row needs both a lookup here and a case in that switch.
		View layout = findViewById(R.id.layout_modify_pwd);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		layout = findViewById(R.id.layout_feedback);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		layout = findViewById(R.id.layout_feedback_problem);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		layout = findViewById(R.id.layout_check_update);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		layout = findViewById(R.id.layout_clean_video);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		layout = findViewById(R.id.layout_about);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		loginOutView = findViewById(R.id.bt_login_out);
		CommonUtils.setClickEffect(loginOutView);

		loginOutView.setOnClickListener(mOnClickListener);

		layout = findViewById(R.id.layout_notify);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		layout = findViewById(R.id.layout_effect);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		layout = findViewById(R.id.layout_rating);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		layout = findViewById(R.id.layout_mobile_register);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		layout = findViewById(R.id.layout_blacklist);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		layout = findViewById(R.id.layout_im_setting);
		CommonUtils.setClickEffect(layout);
		layout.setOnClickListener(mOnClickListener);

		mMobileOption = (TextView)findViewById(R.id.tv_mobile_option);

		modify_linear = findViewById(R.id.modify_linear);
		ll_live = findViewById(R.id.ll_live);

		// Created once and reused for each update check, then cancelled in the update callback.
		mProgressDialog = CommonUtils.createLoadingDialog(SettingActivity.this, "正在获取版本信息…", false);
	}

	/**
	 * A single listener for every settings row; the one-key flags it reads are refreshed by
	 * initview on each resume.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		// Created on the first restricted logout tap and reused on later taps.
		private PhoneBindDialog boundDialogUtils;
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.layout_modify_pwd:
					// Declared in this case but also assigned by later cases, because a switch
					// body shares one scope.
					Intent intent;
					// A logged-out user is sent to the login screen instead.
					if(ZalvoTiaApplication.mUserBase == null){
						startActivity(new Intent(SettingActivity.this,LoginActivity.class));
						return;
					}

					// Accounts from one-key registration whose password has not been changed go to
					// account setup; all others go to password change.
					if (isUseOnekeyRegister && !isChangePwd) {
						intent = new Intent(SettingActivity.this, ChangeAccountActivity.class);
					} else {
						intent = new Intent(SettingActivity.this,
								ModifyPasswordActivity.class);
					}

					startActivity(intent);
					break;
				case R.id.layout_feedback:
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"加载中...");
					FeedbackAPI.init(getApplication(), "YOUR_FEEDBACK_APP_KEY");
					FeedbackAPI.openFeedbackActivity();
					break;
				case R.id.layout_feedback_problem:
					Intent i = new Intent(SettingActivity.this, FeedbackActivity.class);
					i.putExtra("intoType",0);
					startActivity(i);
					break;
				case R.id.layout_clean_video:
					CommonUtils.showConfirmDialog(SettingActivity.this, "是否清除视频缓存?", DialogConstants.TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
						@Override
						public void confirm(String msg) {
							// The boolean from FileUtils.clearVideoCache decides between the
							// success and failure toasts.
							if (FileUtils.clearVideoCache()) {
								ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"清除成功!");
							} else {
								ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"清除失败!");
							}
						}
						@Override
						public void cancle() {
						}
					});
					break;
				case R.id.layout_check_update:

					// The dialog is not shown on a finishing activity, and onReqFinish cancels it
					// only if it is showing.
					if (mProgressDialog != null && !isFinishing()) {
						mProgressDialog.show();
					}
					UpdateChecker.getInstance().checkUpdate(SettingActivity.this, true, new UpdateChecker.UpdateCallback() {
						@Override
						public void onReqFinish() {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.cancel();
							}

						}

					});
					break;
				case R.id.layout_about:
					Intent aboutIntent = new Intent(SettingActivity.this, AboutActivity.class);
					startActivity(aboutIntent);

					CommonUtils.overrideTransition(SettingActivity.this,false);
					break;

				case R.id.bt_login_out: //注销登录
					// The same one-key condition replaces logout with the phone-binding dialog.
					if(isUseOnekeyRegister && !isChangePwd){
						if(boundDialogUtils == null) {
							boundDialogUtils = new PhoneBindDialog();
						}
						boundDialogUtils.show(SettingActivity.this);
					}else{
						CommonUtils.showConfirmDialog(SettingActivity.this, "是否确认注销?", DialogConstants.TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
							@Override
							public void confirm(String msg) {
								// The user may have logged out since the dialog opened; in that
								// case no request is sent.
								if (ZalvoTiaApplication.mUserBase == null)
									return;

								RequestParams params = new RequestParams();
								NSHttpClient.getInstance().get("https://api.showapp.example/auth/loginout", params, new TextHttpResponseHandler() {
									@Override
									public void onStart() {
										showProgressDialog();
									}

									@Override
									public void onSuccess(int i, Header[] headers, String jsonStr) {
										dismissProgressDialog();
										// With a null body the progress dialog is dismissed and
										// nothing else happens.
										if (jsonStr != null) {
											try {
												JSONObject json = new JSONObject(jsonStr);
												// optString turns both a numeric 200 and the string
												// "200" into "200", so either form counts as
												// success; any other code shows the server's
												// message.
												if (json.optString("code").equals("200")) {
													CommonUtils.clearUserInfo();
													SettingActivity.this.finish();
												} else {
													CommonUtils.showToast(json.optString("message"));
												}
											} catch (Exception e) {
												e.printStackTrace();
												CommonUtils.showToast("注销失败");
											}
										}
									}

									@Override
									public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
										CommonUtils.showToast("网络连接超时");
										dismissProgressDialog();
									}
								});
							}
							@Override
							public void cancle() {
							}
						});
					}
					break;

				case R.id.layout_rating:
					openMarket();
					break;
				case R.id.layout_effect:
					intent = new Intent(SettingActivity.this,SubPageActivity.class);
					// SubPageActivity receives the fragment class through the "CLASSFRAMENT"
					// extra; the notify and IM rows below use the same pattern.
					intent.putExtra("CLASSFRAMENT",EffectSettingFragment.class);
					startActivity(intent);
					break;
					case R.id.layout_mobile_register:
							intent = new Intent(SettingActivity.this,RegisterActivity.class);
							// Opens RegisterActivity in mode 3 for the mobile-binding row.
							intent.putExtra("type",3);
							startActivity(intent);

							break;
				case R.id.layout_blacklist:
					intent = new Intent(SettingActivity.this,BlackListActivity.class);
					startActivity(intent);

					CommonUtils.overrideTransition(SettingActivity.this,false);
					break;
				case R.id.layout_notify:
					intent = new Intent(SettingActivity.this,SubPageActivity.class);
					intent.putExtra("CLASSFRAMENT",NotifySettingFragment.class);
					startActivity(intent);
					break;
				case R.id.layout_im_setting:
					intent = new Intent(SettingActivity.this,SubPageActivity.class);
					intent.putExtra("CLASSFRAMENT",FriendSettingFragment.class);
					startActivity(intent);
					break;
			}
		}
	};
	/**
	 * Both flags are reloaded in initview on every resume, and the click listener's branches
	 * depend on them.
	 */
	boolean isUseOnekeyRegister;
	boolean isChangePwd;

	@Override
	public void setBroadcastFilter(IntentFilter filter) {
		super.setBroadcastFilter(filter);
		// Adds the logout action so that onReceive below can react to it.
		filter.addAction("com.zalvotia.logout");
	}

	@Override
	public void onReceive(String broadtype, int command, Bundle bundle) {
		super.onReceive(broadtype, command, bundle);
		// A logout done elsewhere in the app closes this screen too.
		if (broadtype.equals("com.zalvotia.logout")) { // 注销
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on each resume so that login, binding or password changes made in other
		// screens show up on return.
		initview();
	}

	private void initview() {
		isUseOnekeyRegister = ZalvoTiaApplication.isUseOnekeyReister();
		isChangePwd = ZalvoTiaApplication.isChangeOnekeyReisterPwd();
		// When logged in, the label and tag follow the one-key state and the account sections are
		// shown; when logged out, the password, live and logout sections are hidden.
		if (ZalvoTiaApplication.mUserBase != null) {
			if(isUseOnekeyRegister && !isChangePwd) {
				tv_modify_pwd.setText("设置帐号");
				modify_pwd_tag.setVisibility(View.VISIBLE);
			}else{
				tv_modify_pwd.setText("修改密码");
				modify_pwd_tag.setVisibility(View.GONE);
			}
			// Stores the binding state and switches the mobile row's text between bind and unbind.
			isBinding = ZalvoTiaApplication.mAccountManager.isPhoneBound();
			mMobileOption.setText(isBinding? R.string.cancle_binding_mobile:R.string.binding_mobile);
			modify_linear.setVisibility(View.VISIBLE);
			ll_live.setVisibility(View.VISIBLE);
			loginOutView.setVisibility(View.VISIBLE);
		} else {
			modify_linear.setVisibility(View.GONE);
			ll_live.setVisibility(View.GONE);
			loginOutView.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getActStatisticsTag() {
		return getClass().getSimpleName();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the FeedbackAPI.openFeedbackActivity calls made from this screen.
		FeedbackAPI.cleanActivity();
	}

	@Override
	public boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.setting_layout);
	}

	public void showProgressDialog(){
		// Created on the first logout attempt and reused for later ones.
		if(outDialog == null) {
			outDialog = CommonUtils.createLoadingDialog(SettingActivity.this, "正在注销中...请稍候", false);
		}
		outDialog.show();
	}

	public void dismissProgressDialog(){
		// Does nothing when the dialog was never created or is not showing.
		if(outDialog != null && outDialog.isShowing()){
			outDialog.dismiss();
		}
	}

	public void openMarket(){
		// Builds a market URI from the app's own package name; if no app can handle it,
		// ActivityNotFoundException leads to the toast.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
		}
	}

	private Dialog mProgressDialog; // 进度框
	private TextView title;
	private boolean isBinding;
	private TextView mMobileOption;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to UMShareAPI before the base class handles it.
		umShareAPI.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
