/*
 * Shows a bottom popup where the user edits their nickname, with one of two layouts chosen by room
 * type, and submits the new name to the server. show builds the popup once and then, on each call,
 * runs initLiveEdit for roomType 1 or initMbEdit for any other value. Both bind their confirm
 * button to onClick, which calls submitNickname. The Timer created by initMbEdit is shared with
 * the dismiss listener; each uses it to reopen the keyboard 200 ms later, and the listener acts
 * only once that Timer exists. A 200 reply stores the new name in the in-memory user and in the
 * user_edit preferences.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class NicknameEditDialog implements OnClickListener{
	private LiveRoomHost host;
	private Context context;
	private PopupWindow popupWindow;
	private View contentView;
	private EditText nicknameEdit;
	private EditText liveNameEdit;
	private RelativeLayout closeBtnLayout;
	private Dialog loadingDialog;
	/**
	 * Null until the first initMbEdit; the dismiss listener checks it before scheduling.
	 */
	Timer timer;
	
	public NicknameEditDialog(LiveRoomHost host) {
		this.host = host;
		this.context = host.getActivity2();
	}
	
	public void show(int roomType) {
		CommonUtils.hideSoftInput(context);
		// The layout is chosen from roomType only on the first call; later calls reuse that popup
		// whatever roomType they pass.
		if (popupWindow == null) {
			View localView = null;
			if (roomType == 1) {
				 localView = LayoutInflater.from(
						host.getActivity2()).inflate(R.layout.live_room_edit_nickname,null);
			}else {
				localView = LayoutInflater.from(
						host.getActivity2()).inflate(R.layout.mblive_room_edit_nickname,null);
			}
			popupWindow = new PopupWindow(localView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setAnimationStyle(R.style.bottomAnimation);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// After an mb show, dismissing reopens the keyboard after 200 ms and posts
					// action_show_background_view on the EventBus.
					if (timer == null) return;
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							CommonUtils.showSoftInput(ZalvoTiaApplication.applicationContext);
						}
					}, 200);
					EventBus.getInstance().post("action_show_background_view", EventBus.DEFAULT_CODE, null);
				}
			});
			popupWindow.update();

		}
		popupWindow.showAtLocation(host.getRootView(), Gravity.BOTTOM, 0, 0);
		if (roomType == 1) {
			initLiveEdit(popupWindow.getContentView());
		}else {
			initMbEdit(popupWindow.getContentView());
		}
	}

	/**
	 * Prefills the current nickname with the cursor at its end and focuses the field. The keyboard
	 * is requested 200 ms later on the Timer thread through the application context.
	 */
	private void initMbEdit(View view) {
		// The Timer is created on the first mb show and reused afterwards.
		if (timer == null) timer = new Timer();
		nicknameEdit = (EditText) view.findViewById(R.id.et_mb_edit_name);
		nicknameEdit.setAlpha(0.7f);
		nicknameEdit.setText(ZalvoTiaApplication.mUserBase.getNickname());
		nicknameEdit.setSelection(ZalvoTiaApplication.mUserBase.getNickname().length());
		Button sureBtn = (Button) view.findViewById(R.id.bt_mb_sure_edit_name);
		sureBtn.setOnClickListener(this);
		nicknameEdit.setFocusable(true);
		nicknameEdit.requestFocus();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				CommonUtils.showSoftInput(ZalvoTiaApplication.applicationContext);
			}
		}, 200);
	}

	/**
	 * Prefills the nickname without opening the keyboard and wires a close area that dismisses the
	 * popup.
	 */
	private void initLiveEdit(View view) {
		nicknameEdit = (EditText) view.findViewById(R.id.live_nick_name);
		nicknameEdit.setText(ZalvoTiaApplication.mUserBase.getNickname());
		Button btn = (Button) view.findViewById(R.id.bt_edit_nick_name);
		btn.setOnClickListener(this);
		closeBtnLayout = (RelativeLayout)view.findViewById(R.id.view_close_btn);
		closeBtnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_edit_nick_name:
				submitNickname();
				break;
			case R.id.bt_mb_sure_edit_name:
				submitNickname();
				// Only the mb confirm button also records stats event 90045.
				StatsTracker.recordEventAndSend("90045");
				break;
		}
	}

	/**
	 * Sends the token and trimmed nickname as a GET. onStart shows a loading dialog, which
	 * requires the context to be an Activity, and both onSuccess and onFailure dismiss it. Empty
	 * input only shows a toast.
	 */
	private void submitNickname() {
		final String nickname = nicknameEdit.getText().toString().trim();
		if (nickname != null && nickname.length() != 0) {
			NSHttpClient nsHttpClientUserInfo = NSHttpClient.getInstance();
			RequestParams params = new RequestParams();
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
			params.put("nickname", nickname);
			nsHttpClientUserInfo.get("https://api.liveshow.example/user/updateuserinfo", params,
					new TextHttpResponseHandler() {

						@Override
						public void onStart() {
							loadingDialog = CommonUtils.showLoadingDialog((Activity) context, "更新中...", true);
							loadingDialog.show();
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							loadingDialog.dismiss();
							if (responseString != null) {
								try {
									JSONObject json = new JSONObject(responseString);
									int code = json.optInt("code");
									if (code == 200) {
										// 更新成功
										CommonUtils.showToast("更新成功，请重新进房查看新昵称");
										ZalvoTiaApplication.mUserBase.setNickname(nickname);
										// Stored in user_edit under nickname with commit, which
										// writes synchronously before returning.
										SharedPreferences userEditPref = context.getSharedPreferences("user_edit",Context.MODE_PRIVATE);
										Editor editor = userEditPref.edit();
										editor.putString("nickname", nickname);
										editor.commit();
									} else {
										// The default text covers every code outside 4501 to 4505,
										// including a missing code, which optInt reads as 0.
										String text = "修改失败，每10分钟才能修改一次";
										if(code == 4501){
											text = "新昵称不能为空";
										}else if(code == 4502){
											text = "新昵称含敏感词，请重新输入";
										}else if(code == 4503){
											text = "昵称长度不能超过7个字符";
										}else if(code == 4504){
											text = "该昵称已被占用";
										}else if(code == 4505){
											text = "修改昵称失败，请重新提交";
										}
										CommonUtils.showToast(text);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							loadingDialog.dismiss();
							CommonUtils.showToast("网络连接超时");
						}
					});
		} else {
			CommonUtils.showToast("用户昵称不能为空");
		}
	}
}
