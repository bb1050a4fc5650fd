/*
 * Collects a user's network-problem report: it pings several servers in background tasks, shows
 * the results with CPU info in a scrolling text, and posts the report with contact details and the
 * ticked problem types. onCreate reads the intent extras, binds views and listeners, then starts
 * the NetPing tasks. Each task writes one result into a shared field. The task that finishes last,
 * once every needed field is non-empty, calls initData to fill the summary and re-enable submit.
 * An intoType of 1 adds the chat and video pings to the three that always run, and Copy puts the
 * same report on the clipboard instead of sending it.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private View left_btn;
	private TextView title, tv_problem_info, tv_submit, tv_copy;

	private CheckBox problem_select_1, problem_select_2, problem_select_3, problem_select_4;
	private EditText et_contactway, et_problem_content;
	private LinearLayout ll_selector_1, ll_selector_2, ll_selector_3, ll_selector_4;

	/**
	 * Ping results written by NetPing.doInBackground and read on the UI thread by onPostExecute,
	 * initData and onClick; the code treats an empty or null value as a check that has not
	 * finished.
	 */
	private String cpu, chatPing, videoPing, apiPing, payPing, imagePing;
	/**
	 * A value of 1 adds the chat and video pings and picks the six-value summary template; any
	 * other value, including the default 0 when the extra is missing, uses the four-value one.
	 */
	private int intoType;
	private String roomId, chatIp, videoIp;
	private RelativeLayout rl_jianceNet;
	/**
	 * Loading dialog created on the first upload and reused for later ones.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        intoType = intent.getIntExtra("intoType", 0);
        roomId = intent.getStringExtra("roomId");
        chatIp = intent.getStringExtra("chatIp");
        videoIp = intent.getStringExtra("videoIp");
		findViewById();
		setListener();
		// Only intoType 1 pings the chat and video addresses taken from the intent; the three
		// fixed hosts below are pinged in every case.
		if (intoType == 1) {
            new NetPing(1).execute();
            new NetPing(2).execute();
		}

        // Each execute runs onPreExecute at once on the UI thread, so the submit button is greyed
        // out before any ping completes.
        new NetPing(3).execute();
        new NetPing(4).execute();
        new NetPing(5).execute();
	}

	protected void findViewById() {
		title = (TextView) findViewById(R.id.title);
		title.setText("网络诊断");

		left_btn = findViewById(R.id.left_btn);

		et_contactway = (EditText) findViewById(R.id.et_contactway);

		ll_selector_1 = (LinearLayout) findViewById(R.id.ll_selector_1);
		ll_selector_2 = (LinearLayout) findViewById(R.id.ll_selector_2);
		ll_selector_3 = (LinearLayout) findViewById(R.id.ll_selector_3);
		ll_selector_4 = (LinearLayout) findViewById(R.id.ll_selector_4);

		problem_select_1 = (CheckBox) findViewById(R.id.problem_select_1);
		problem_select_2 = (CheckBox) findViewById(R.id.problem_select_2);
		problem_select_3 = (CheckBox) findViewById(R.id.problem_select_3);
		problem_select_4 = (CheckBox) findViewById(R.id.problem_select_4);

		et_problem_content = (EditText) findViewById(R.id.et_problem_content);

		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_copy = (TextView) findViewById(R.id.tv_copy);

		tv_problem_info = (TextView) findViewById(R.id.tv_problem_info);

		rl_jianceNet = (RelativeLayout) findViewById(R.id.rl_jianceNet);
	}

	protected void setListener() {
		
		View.OnClickListener onClickListener = this;
		left_btn.setOnClickListener(onClickListener);

		ll_selector_1.setOnClickListener(onClickListener);
		ll_selector_2.setOnClickListener(onClickListener);
		ll_selector_3.setOnClickListener(onClickListener);
		ll_selector_4.setOnClickListener(onClickListener);

		tv_submit.setOnClickListener(onClickListener);
		tv_copy.setOnClickListener(onClickListener);

	}

	/**
	 * Called only from NetPing.onPostExecute once every required ping has a value; it restores the
	 * submit button that onPreExecute disabled and builds the summary text.
	 */
	protected void initData() {
		tv_submit.setFocusable(true);
		tv_submit.setClickable(true);
		tv_submit.setText("提交");
		tv_submit.setBackgroundResource(R.drawable.red_bt_01_normal);

		// Concatenating with an empty string turns the CPU info into text, which reads "null" if
		// the call returns null.
		cpu = CommonUtils.getCpuInfo() + "";
		if (intoType == 1) {
			// Template 01 takes six arguments and template 02 takes four, so the argument order
			// must match the placeholders in those string resources.
			tv_problem_info.setText(getString(R.string.feedback_content_01, cpu, chatPing, videoPing, apiPing, payPing, imagePing));
		} else {
			tv_problem_info.setText(getString(R.string.feedback_content_02, cpu, apiPing, payPing, imagePing));
		}
		
		// Lets the long summary scroll inside its TextView.
		tv_problem_info.setMovementMethod(ScrollingMovementMethod.getInstance());
		rl_jianceNet.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_btn:
			CommonUtils.goBack(this);
			break;
		// Each selector row flips its own checkbox, so a tap anywhere on the row changes the
		// choice.
		case R.id.ll_selector_1:
			problem_select_1.setChecked(!problem_select_1.isChecked());
			break;
		case R.id.ll_selector_2:
			problem_select_2.setChecked(!problem_select_2.isChecked());
			break;
		case R.id.ll_selector_3:
			problem_select_3.setChecked(!problem_select_3.isChecked());
			break;
		case R.id.ll_selector_4:
			problem_select_4.setChecked(!problem_select_4.isChecked());
			break;
		case R.id.tv_copy:
			// The copied text is the full report built by getProblemInfo, not only the summary
			// shown on screen.
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(getProblemInfo());
			Toast.makeText(ZalvoTiaApplication.applicationContext, "已将反馈信息复制到裁剪版", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_submit:
			// A contact way is required before anything else is checked; whitespace alone passes,
			// because only emptiness is tested.
			if (TextUtils.isEmpty(et_contactway.getText().toString())) {
				Toast.makeText(ZalvoTiaApplication.applicationContext, "请输入联系方式", Toast.LENGTH_SHORT).show();
				return;
			}
			// While the ping fields tested here are empty the user gets only a wait toast. Once
			// they are filled, the report is sent with the summary as currently displayed, and
			// roomId is null if the intent carried none.
			if (intoType == 1) {
				if (TextUtils.isEmpty(chatPing) || TextUtils.isEmpty(videoIp) || TextUtils.isEmpty(apiPing) || TextUtils.isEmpty(payPing)) {
					Toast.makeText(ZalvoTiaApplication.applicationContext, "正在进行网络检测，请稍等", Toast.LENGTH_SHORT).show();
				} else {
					submitDataToServer(roomId, et_contactway.getText().toString(), getProblemTag(), et_problem_content.getText().toString(), tv_problem_info.getText().toString());
				}
			} else {
				if (TextUtils.isEmpty(apiPing) || TextUtils.isEmpty(payPing)) {
					Toast.makeText(ZalvoTiaApplication.applicationContext, "正在进行网络检测，请稍等", Toast.LENGTH_SHORT).show();
				} else {
					submitDataToServer(roomId, et_contactway.getText().toString(), getProblemTag(), et_problem_content.getText().toString(), tv_problem_info.getText().toString());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 根据用户情况生成关于检测的信息
	 */
	private String getProblemInfo() {
		// Joins four labelled parts separated by two spaces and reuses getProblemTag, so the
		// copied report carries the same problem types that submit sends.
		StringBuffer problemInfo = new StringBuffer();
		problemInfo.append("联系方式：" + et_contactway.getText().toString());
		problemInfo.append("  问题类型：" + getProblemTag());
		problemInfo.append("  问题描述：" + et_problem_content.getText().toString());
		problemInfo.append("  用户状态详情：" + tv_problem_info.getText().toString());
		return problemInfo.toString();
	}

	/**
	 * 获取用户关于问题的描述
	 */
	private String getProblemTag() {
		// Appends one label per ticked box in a fixed order. With boxes 1 and 4 ticked the result
		// is "视频卡顿 其他"; with none ticked it is an empty string.
		StringBuffer tag = new StringBuffer();
		tag.append((problem_select_1.isChecked() ? "视频卡顿 " : ""));
		tag.append((problem_select_2.isChecked() ? "聊天卡顿 " : ""));
		tag.append((problem_select_3.isChecked() ? "手机卡顿 " : ""));
		tag.append((problem_select_4.isChecked() ? "其他" : ""));
		return tag.toString();
	}

	private void submitDataToServer(String rid, String contactway, String problemType, String problemDescribe, String userDetails) {

		// The five fields go out as request parameters to the app log endpoint, and the handler's
		// callbacks manage the loading dialog and the outcome.
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("rid", rid);
		params.put("contactway", contactway);
		params.put("problemType", problemType);
		params.put("problemDescribe", problemDescribe);
		params.put("userDetails", userDetails);

		String url = "http://api.liveshow.example/api/statlog/appLog";

		BaseJsonHttpResponseHandler<BaseResultInfo> handler = new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onStart() {
				super.onStart();

				// The dialog is built once and shown again on later submits, so repeated taps
				// reuse one instance.
				if (mDialog == null) {
					mDialog = CommonUtils.showLoadingDialog(FeedbackActivity.this, "正在上传信息……", false);
				}

				mDialog.show();
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Malformed JSON yields null instead of an exception, which onSuccess then reports
				// as a failed upload.
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				try {
					return gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData, BaseResultInfo response) {

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}

				// Success needs both a parsed body and a code of 200 inside that body; on success
				// the activity closes, otherwise the user is asked to retry.
				if (response != null && response.getCode() == 200) {
					Toast.makeText(ZalvoTiaApplication.applicationContext, "上传成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ZalvoTiaApplication.applicationContext, "上传失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
				// Every transport failure, whatever its cause, ends with the same timeout message
				// after the dialog is dismissed.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				ToastUtils.showToast(FeedbackActivity.this, "网络连接超时，请重试");
			}

		};

		client.post(url, params, handler);

	}

	/**
	 * Each instance runs one ping chosen by pingIndex: 1 chat, 2 video, 3 API, 4 pay, 5 image
	 * host. The result goes straight into the activity fields rather than through the task's
	 * return value.
	 */
	private class NetPing extends AsyncTask<String, String, String> {

		private int pingIndex = 0;

		public NetPing(int pingIndex) {
            this.pingIndex = pingIndex;
		}

		@Override
		protected void onPreExecute() {
			tv_submit.setText("网络检测中...");
			tv_submit.setFocusable(false);
			tv_submit.setClickable(false);
			tv_submit.setBackgroundResource(R.drawable.button_shape_grey);
		}

		@Override
		protected void onPostExecute(String result) {

			if (intoType == 1) {
				// Only the task that finds every required field filled calls initData, and earlier
				// finishers do nothing. If any ping leaves its field empty, initData never runs
				// and the submit button stays disabled.
				if (TextUtils.isEmpty(chatPing) || TextUtils.isEmpty(videoPing) || TextUtils.isEmpty(apiPing) || TextUtils.isEmpty(payPing) || TextUtils.isEmpty(imagePing)) {

				} else {
					initData();
				}
			} else {
				if (TextUtils.isEmpty(apiPing) || TextUtils.isEmpty(payPing) || TextUtils.isEmpty(imagePing)) {

				} else {
					initData();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if (pingIndex == 1) {
				chatPing = CommonUtils.ping(2, chatIp);
			} else if (pingIndex == 2) {
				videoPing = CommonUtils.ping(2, videoIp);
			} else if (pingIndex == 3) {
				apiPing = CommonUtils.ping(2, "api.liveshow.example");
			} else if (pingIndex == 4) {
				payPing = CommonUtils.ping(2, "pay.liveshow.example");
			} else if (pingIndex == 5) {
				imagePing = CommonUtils.ping(2, "upload.liveshow.example");
			}

			// The return value is ignored, because onPostExecute reads the shared fields instead.
			return "";
		}

	}

	@Override
	protected void setContentView() {
		// This layout must contain every view id that findViewById looks up.
		setContentView(R.layout.feedback_layout);

	}

	@Override
	protected String getActStatisticsTag() {
		// The simple class name is used as this screen's statistics tag.
		return getClass().getSimpleName();
	}

}
