/*
 * Settings screen that sets up a version label, a channel-info tap target, and rows for feedback,
 * problem reports, update checks, video cache clearing and logout. All rows share one click
 * listener that dispatches by view id. Logout asks for confirmation, calls the server, and on code
 * "200" clears user info and finishes the screen. The screen also finishes when it receives the
 * logout broadcast added in setBroadcastFilter. One loading dialog is built in onCreate for update
 * checks, and another is built lazily for logout. Results from other activities are passed on to
 * the share SDK.
 */
package com.ixvavel.sixninexiu.moen;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.activity.FeedbackActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FileUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.UpdateChecker;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.UMShareAPI;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *
 * 设置界面
 */
public class MoenSettingActivity extends BaseActivity {
	
	private Button btVersion;
	View loginOutView;
	/**
	 * Built on the first logout request in showProgressDialog and reused after that.
	 */
	private Dialog outDialog;// 注销时弹出框
	View channel;
	
	private UMShareAPI umShareAPI;
	private boolean isBinding;
	/**
	 * Counts consecutive fast taps on the channel view. It is reset to 0 by a slow tap or after
	 * the third fast tap.
	 */
	private int CONST_CLICK_TIME = 0;
	private Dialog mProgressDialog;// 自动更新提示框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btVersion = (Button) findViewById(R.id.bt_version);
		umShareAPI = UMShareAPI.get(this);
		// The version label comes from a fixed string, not from package info.
		btVersion.setText("3.7.0");
		channel = findViewById(R.id.right_tv);
		channel.setVisibility(View.VISIBLE);
		channel.setClickable(true);
		channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: three taps in a row that isFastClick reports as fast raise the counter
				// to 3. That shows the channel toast, resets the counter and calls setLogLevel(0).
				// Any tap not reported as fast sets the counter back to 0.
				if (CommonUtils.isFastClick()){
					CONST_CLICK_TIME++;
					if(CONST_CLICK_TIME>=3){
						Toast.makeText(MoenSettingActivity.this,"umeng_channel: "+ZalvoTiaApplication.UMENG_CHANNEL+"Env isDebug:false", Toast.LENGTH_SHORT).show();
						CONST_CLICK_TIME = 0;
						LogUtil2.setLogLevel(0);
					}
				}else{
					CONST_CLICK_TIME = 0;
				}
			}
		});
		// The right title view is widened to 100 by 48 dp and given a transparent background, so
		// it works as a tap target for the counter above.
		ViewGroup.LayoutParams iParams = channel.getLayoutParams();
		iParams.width = CommonUtils.dip2px(this, 100);
		iParams.height = CommonUtils.dip2px(this, 48);
		channel.setLayoutParams(iParams);
		channel.setBackgroundColor( this.getResources().getColor(R.color.transparent));
		
		// 意见反馈
		View viewFeedback = findViewById(R.id.layout_feedback);
		CommonUtils.setClickEffect(viewFeedback);
		viewFeedback.setOnClickListener(mOnClickListener);
		
		// 问题反馈
		View viewFeedback_problem = findViewById(R.id.layout_feedback_problem);
		CommonUtils.setClickEffect(viewFeedback_problem);
		viewFeedback_problem.setOnClickListener(mOnClickListener);
		
		View updateView = findViewById(R.id.layout_check_update);
		CommonUtils.setClickEffect(updateView);
		updateView.setOnClickListener(mOnClickListener);

		View cleanVideoView = findViewById(R.id.layout_clean_video);
		CommonUtils.setClickEffect(cleanVideoView);
		cleanVideoView.setOnClickListener(mOnClickListener);
		
		//注销按钮
		loginOutView = findViewById(R.id.bt_login_out);
		CommonUtils.setClickEffect(loginOutView);
		loginOutView.setOnClickListener(mOnClickListener);
		
		//创建弹出框
		mProgressDialog = CommonUtils.createLoadingDialog(this, "正在获取版本信息…", false);
		
	}
	
	@Override
	public void setBroadcastFilter(IntentFilter filter) {
		super.setBroadcastFilter(filter);
		// Adds the logout action, which onReceive answers by finishing this screen.
		filter.addAction("com.zalvotia.logout");
	}
	
	@Override
	public void onReceive(String action, int id, Bundle bundle) {
		super.onReceive(action, id, bundle);
		if(action.equals("com.zalvotia.logout")){
			finish();
		}
	}

	@Override
	protected String getActStatisticsTag() {
		return getClass().getSimpleName();
	}

	@Override
	public boolean registerReceiver() {
		return true;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_feedback:
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"加载中...");
					// The feedback SDK is initialised on every click before its screen opens.
					// onDestroy later calls cleanActivity on it.
					FeedbackAPI.init(getApplication(), "YOUR_FEEDBACK_APP_KEY");
					FeedbackAPI.openFeedbackActivity();
					break;
				case R.id.layout_feedback_problem:
					Intent intent = new Intent(MoenSettingActivity.this, FeedbackActivity.class);
					intent.putExtra("intoType",0);
					startActivity(intent);
					break;
				case R.id.layout_check_update:
					//检查更新
					if (null != mProgressDialog && !MoenSettingActivity.this.isFinishing()){
						mProgressDialog.show();
					}
					UpdateChecker.getInstance().checkUpdate(MoenSettingActivity.this, true, new UpdateChecker.UpdateCallback() {
						@Override
						public void onReqFinish() {
							// onReqFinish closes the dialog whatever the result was. The isShowing
							// check skips the cancel when the dialog never appeared.
							if (null != mProgressDialog && mProgressDialog.isShowing()){
								mProgressDialog.cancel();
							}
						}
					});
					break;
				case R.id.layout_clean_video:
					CommonUtils.showConfirmDialog(MoenSettingActivity.this, "是否清除视频缓存?", DialogConstants.TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
						@Override
						public void confirm(String msg) {
							// The toast reports success or failure based on the value
							// clearVideoCache returns.
							if (FileUtils.clearVideoCache()) {
								ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "清除成功!");
							} else {
								ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "清除失败!");
							}
						}
						@Override
						public void cancle() {
						}
					});
					break;
				case R.id.bt_login_out:
					CommonUtils.showConfirmDialog(MoenSettingActivity.this, "是否确认注销?", DialogConstants.TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
						@Override
						public void confirm(String msg) {
							// With no user loaded, confirming does nothing and no request is sent.
							if(ZalvoTiaApplication.mUserBase == null){
								return;
							}
							NSHttpClient.getInstance().get("https://api.videoapp.example/auth/loginout", new RequestParams(), new TextHttpResponseHandler(){
								@Override
								public void onStart() {
									// The logout dialog appears when the request starts. Both
									// success and failure dismiss it.
									showProgressDialog();
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, String responseString) {
									dismissProgressDialog();
									// A null body still dismisses the dialog, but shows no toast
									// and keeps the screen open.
									if (responseString != null) {
										try {
											JSONObject object = new JSONObject(responseString);
											// optString turns a numeric code into text, so both
											// 200 and "200" match here. Any other code shows the
											// server's message.
											if (object.optString("code").equals("200")) {
												CommonUtils.clearUserInfo();
												finish();
											} else {
												CommonUtils.showToast(object.optString("message"));
											}
										} catch (Exception e2) {
											e2.printStackTrace();
											// A body that is not valid JSON ends up here and shows
											// a generic logout failure.
											CommonUtils.showToast("注销失败");
										}
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
									// Every failure shows the same timeout message, whatever the
									// status code.
									CommonUtils.showToast("网络连接超时");
									dismissProgressDialog();
								}
							});
						}

						@Override
						public void cancle() {
						}
					});
					break;

				default:
					break;
			}
		}
	};
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.moen_setting_layout);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		FeedbackAPI.cleanActivity();
	}


	/**
	 * 显示加载框
	 */
	public void showProgressDialog() {
		// Created on first use and reused on later logouts.
		if (null == outDialog)
			outDialog = CommonUtils.createLoadingDialog(MoenSettingActivity.this, "正在注销中...请稍候", false);
		outDialog.show();
	}

	public void dismissProgressDialog() {
		if (null != outDialog && outDialog.isShowing()) {
			outDialog.dismiss();
		}
	}

	public void openMarket() {
		// Builds a store URI for this package. When no app can handle it, a toast is shown instead
		// of crashing.
		Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
		Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
		}
	}


	// ////////////////////////////////////////////////////////第三方集成////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share SDK gets the result before the base class handles it.
		umShareAPI.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
