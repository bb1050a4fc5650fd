/*
 * Shows the IM friend settings screen and keeps five checkboxes in step with flags stored in
 * UserConfig. onCreateView copies the stored flags into the checkboxes, then gives each settings
 * row a two-button confirm dialog: its confirm callback turns the setting on and its cancle
 * callback turns it off. The friend and stranger notice rows only write UserConfig. The sound row
 * changes RongIM quiet hours first and updates the flag and checkbox only when that call succeeds.
 * The stranger-message and add-friend rows post a type of 1 (on) or 2 (off) to the server and
 * change state only after a code-200 reply. The shared checkedChangeListener writes those two
 * checkboxes' state onward whenever it changes.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils.ConfirmCallback;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.im.IMAppContext;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.OperationCallback;

import org.apache.http.Header;

public class FriendSettingFragment extends BaseFragment {
	
	private TextView titleView;
	private LinearLayout ignoreMsgLayout;
	private LinearLayout addFriendStatusLayout;
	
	private LinearLayout friendsNoticeLayout;
	private LinearLayout strangerNoticeLayout;
	private LinearLayout voiceSettingLayout;
	
	private CheckBox ignoreMessageCheck;
	private CheckBox canAddFriendCheck;
	private CheckBox friendsNoticeCheck;
	private CheckBox strangerNoticeCheck;
	
	private CheckBox msgVoiceCheck;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view comes from BaseFragment; every id looked up below must exist in it, or the
		// cast or call that follows throws.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		titleView = (TextView) rootView.findViewById(R.id.title);
		titleView.setText("好友设置");
		rootView.findViewById(R.id.left_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(getActivity() != null){
					getActivity().finish();
				}
			}
		});
		rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		addFriendStatusLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_friend_status);
		canAddFriendCheck = (CheckBox) rootView.findViewById(R.id.can_add_friend);
		ignoreMessageCheck = (CheckBox) rootView.findViewById(R.id.ignore_message_btn);
		friendsNoticeCheck = (CheckBox) rootView.findViewById(R.id.friends_notice_btn);
		strangerNoticeCheck = (CheckBox) rootView.findViewById(R.id.stranger_notic_cb);
		msgVoiceCheck = (CheckBox) rootView.findViewById(R.id.msg_voice_cb);
		
		
		ignoreMsgLayout = (LinearLayout) rootView.findViewById(R.id.ll_ignore_msg);
		// The ignore-message and stranger-notice rows are hidden with GONE, so the click listeners
		// attached to them below only fire if their visibility is changed elsewhere.
		ignoreMsgLayout.setVisibility(View.GONE);
		friendsNoticeLayout = (LinearLayout) rootView.findViewById(R.id.ll_friends_notice);
		strangerNoticeLayout = (LinearLayout) rootView.findViewById(R.id.ll_stranger_notice);
		strangerNoticeLayout.setVisibility(View.GONE);
		voiceSettingLayout = (LinearLayout) rootView.findViewById(R.id.ll_voice_setting);
		
		// The listener is attached before the setChecked calls below, so those calls run it
		// whenever the stored value differs from the checkbox's current state, writing the value
		// back out.
		ignoreMessageCheck.setOnCheckedChangeListener(checkedChangeListener);
		canAddFriendCheck.setOnCheckedChangeListener(checkedChangeListener);
		//从本地获取配置信息
		Boolean isIgnoreMsg = UserConfig.getInstance().isReceiveStranger();
		Boolean isNoticeMsg = UserConfig.getInstance().isCanAddFriend();
		Boolean isStrangerNoticeMsg = UserConfig.getInstance().isStrangerMsgNotice();
		Boolean isFriendsNoticeMsg = UserConfig.getInstance().isFriendsMsgNotice();
		Boolean isMsgVoice = UserConfig.getInstance().isMsgNotice();
		
		// ignoreMessageCheck follows isReceiveStranger and canAddFriendCheck follows
		// isCanAddFriend; the local variable names do not match the getters they hold.
		ignoreMessageCheck.setChecked(isIgnoreMsg);
		canAddFriendCheck.setChecked(isNoticeMsg);
		strangerNoticeCheck.setChecked(isStrangerNoticeMsg);
		friendsNoticeCheck.setChecked(isFriendsNoticeMsg);
		msgVoiceCheck.setChecked(isMsgVoice);
		
		CommonUtils.setClickEffect(addFriendStatusLayout);
		CommonUtils.setClickEffect(friendsNoticeLayout);
		CommonUtils.setClickEffect(voiceSettingLayout);
		
		voiceSettingLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					// The checkbox changes only inside onSuccess, so after a RongIM error both it
					// and the stored flag keep their old values.
					CommonUtils.showConfirmDialog(getActivity(), "提醒", "不提醒", "设置不提醒后24小时内不再提醒新消息", 1, 0,false,
							new ConfirmCallback() {
							
						@Override
						public void confirm(String id) {
							RongIM.getInstance().removeNotificationQuietHours(new OperationCallback() {
								
								@Override
								public void onSuccess() {
									UserConfig.getInstance().setMsgNotice(true);
									msgVoiceCheck.setChecked(true);
								}
								
								@Override
								public void onError(ErrorCode errorCode) {
									
								}
							});
						}
						
						@Override
						public void cancle() {
							// The quiet period starts at 00:00:00 and lasts 1440 - 1 = 1439
							// minutes, so it covers the day up to 23:59.
							RongIM.getInstance().setNotificationQuietHours("00:00:00", 1440-1, new OperationCallback() {
								
								@Override
								public void onSuccess() {
									UserConfig.getInstance().setMsgNotice(false);
									msgVoiceCheck.setChecked(false);
								}
								
								@Override
								public void onError(ErrorCode errorCode) {
									
								}
							});
						}
					});
				}
			}
		});
		strangerNoticeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					// This row is local only: both callbacks write UserConfig and the checkbox at
					// once, with no network call.
					CommonUtils.showConfirmDialog(getActivity(), "提醒", "不提醒", "提醒/不提醒陌生人的新消息", 1, 0,false,
							new ConfirmCallback() {
						
						@Override
						public void confirm(String id) {
							UserConfig.getInstance().setStrangerMsgNotice(true);
							strangerNoticeCheck.setChecked(true);
						}
						
						@Override
						public void cancle() {
							UserConfig.getInstance().setStrangerMsgNotice(false);
							strangerNoticeCheck.setChecked(false);
						}
					});
				}
			}
		});
		friendsNoticeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					CommonUtils.showConfirmDialog(getActivity(), "提醒", "不提醒", "提醒/不提醒好友的新消息", 1, 0,false,
							new ConfirmCallback() {
							
						@Override
						public void confirm(String id) {
							UserConfig.getInstance().setFriendsMsgNotice(true);
							friendsNoticeCheck.setChecked(true);
						}
						
						@Override
						public void cancle() {
							UserConfig.getInstance().setFriendsMsgNotice(false);
							friendsNoticeCheck.setChecked(false);
						}
					});
				}
			}
		});
		ignoreMsgLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					// Confirm sends type 1 (receive) and cancle sends type 2 (refuse); the
					// checkbox waits for the server reply.
					CommonUtils.showConfirmDialog(getActivity(), "接收", "拒绝接收","接受或拒绝接受陌生人的消息", 1, 0,false,
							new ConfirmCallback() {
							
						@Override
						public void confirm(String id) {
							setStrangerChatConfig(1);
						}
						
						@Override
						public void cancle() {
							setStrangerChatConfig(2);
						}
					});
				}
			}
		});
		
		addFriendStatusLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					// Confirm sends type 1 (open) and cancle sends type 2 (close) to
					// setFriendRequestConfig.
					CommonUtils.showConfirmDialog(getActivity(), "打开", "关闭", "打开/关闭可被添加好友", 1, 0,false,
							new ConfirmCallback() {
							
						@Override
						public void confirm(String id) {
							setFriendRequestConfig(1);
						}
						
						@Override
						public void cancle() {
							setFriendRequestConfig(2);
						}
					});
				}
			}
		});
		return rootView;
	}
	
	//设置是否接收陌生人消息
	private void setStrangerChatConfig(final int type){
		// type is final so the response handler can read it later to choose which state to store.
		NSHttpClient nsHttp = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("type", type);
		nsHttp.post("https://api.liveshow.example/im/setStrangerChatConfig", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			
			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				BaseResultInfo resultInfo = null;
				try {
					// Malformed JSON is caught and yields null, and Gson also returns null for an
					// empty body, so onSuccess must handle a null response.
					resultInfo = gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return resultInfo;
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				// A null response shows nothing. A non-200 code shows the server message and
				// changes nothing. Code 200 shows the message and, for type 1 or 2 only, updates
				// the flag and checkbox.
				if(response != null){
					if(response.getCode() == 200){
						ToastUtils.showToast(ZalvoTiaApplication.applicationContext, response.getMessage());
						if(type == 1) {
							// setChecked also runs checkedChangeListener, so
							// IMAppContext.setReciveStrangers gets the same value as UserConfig.
							ignoreMessageCheck.setChecked(true);
							//接收陌生人消息
							UserConfig.getInstance().setReceiveStranger(true);
						} else if(type == 2) {
							//拒绝接收陌生人消息
							UserConfig.getInstance().setReceiveStranger(false);
							ignoreMessageCheck.setChecked(false);
						}
					}else{
						ToastUtils.showToast(ZalvoTiaApplication.applicationContext, response.getMessage());
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
				
			}
		});
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		// The layout is inflated with no parent, so the layout_ attributes on the XML root are not
		// applied at this point.
		return inflater.inflate(R.layout.im_setting_layout, null);
	}
	
	/**
	 * As a field initializer this runs at construction, before onCreateView attaches it. It fires
	 * on user taps and on any setChecked call that changes state. Ids other than the two cases
	 * fall through untouched.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.ignore_message_btn://忽略陌生人消息
				IMAppContext.getInstance().setReciveStrangers(isChecked);
				break;
			case R.id.can_add_friend:
				UserConfig.getInstance().setCanAddFriend(isChecked);
				break;
			}
		}
	};
	
	//设置添加好友申请
	private void setFriendRequestConfig(final int type){
		NSHttpClient nsHttp = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("type", type);
		nsHttp.post("https://api.liveshow.example/im/setFriendRequestConfig", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			
			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				BaseResultInfo resultInfo = null;
				try {
					resultInfo = gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}				
				return resultInfo;
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				// Trace: a null response or {code 500, message ""} toasts "设置失败!", {code 500,
				// message "x"} toasts "x", and code 200 toasts "设置成功!" whatever the type.
				String message = "设置失败!";
				if(response != null){
					if(response.getCode() == 200){
						if(type == 1) {
							UserConfig.getInstance().setCanAddFriend(true);
							// This setChecked runs the listener, which calls setCanAddFriend(true)
							// again with the same value.
							canAddFriendCheck.setChecked(true);
						} else if(type == 2) {
							UserConfig.getInstance().setCanAddFriend(false);
							canAddFriendCheck.setChecked(false);
						}
						message = "设置成功!";
					}else {
						if (!TextUtils.isEmpty(response.getMessage()))
							message = response.getMessage();
					}
				}
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext, message);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
				
			}
		});
	}
}
