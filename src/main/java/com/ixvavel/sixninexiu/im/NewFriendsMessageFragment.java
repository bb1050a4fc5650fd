/*
 * Lists friend requests as a screen, read from the private RongIM conversation with target id
 * "200000", where each message's content is an AddFriendMessage. inflate builds the view once, and
 * initData loads the latest history into userInfoList, which the FriendsMessageAdapter also
 * displays. Accepting a request posts the sender's uid to the server and then calls getHistoryMsg
 * with filtering on. That calls deleteMsgs to remove that user's messages, then reloads again
 * without a filter. The adapter must exist before getHistoryMsg runs, since it calls
 * adapter.updateListView without a null check at the start.
 */
package com.ixvavel.sixninexiu.im;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.FriendSettingFragment;
import com.ixvavel.sixninexiu.fragment.BaseFragment;
import com.ixvavel.sixninexiu.im.message.AddFriendMessage;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The adapter calls back into acceptBtnClick with the requester's uid and list position when an
 * item's accept button is pressed.
 */
public class NewFriendsMessageFragment extends BaseFragment implements FriendsMessageAdapter.OnMessageItemClick{
	private View rootView;
	private ListView messageListView;
	private LinearLayout emptyView;
	private List<AddFriendsBean> userInfoList;
	private FriendsMessageAdapter adapter;
	private RelativeLayout rl_tips;
	private TextView tv_to_setting,tv_close_tip;
	/**
	 * Copied from UserConfig once in initView; it decides whether the friend-setting tip bar is
	 * shown.
	 */
	private boolean showTips;
	@Override
	protected View inflate(LayoutInflater inflater) {
		// The view is inflated and wired only once and reused after that, so repeated inflate
		// calls do not reload history or reattach listeners.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.im_new_friends_layout, null);
			initView();
			initData();
		}
		return rootView;
	}
	
	private void initData() {
		userInfoList = new ArrayList<AddFriendsBean>();
		if (adapter == null) {
			adapter = new FriendsMessageAdapter(getActivity(), userInfoList,this);
		}
		messageListView.setAdapter(adapter);
		// -1 with count 20 asks RongIM for messages starting from the newest, so at most 20
		// requests are ever listed.
		RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "200000", -1, 20, new RongIMClient.ResultCallback<List<Message>>() {

			@Override
			public void onSuccess(List<Message> messages) {
				if(messages!=null&&messages.size()>0){
					for (int i = 0; i < messages.size(); i++) {
						AddFriendsBean bean = new AddFriendsBean();
						Message msg = messages.get(i);
						// The cast assumes every message in this conversation carries an
						// AddFriendMessage; any other content type would throw ClassCastException
						// here.
						AddFriendMessage message = (AddFriendMessage) msg.getContent();
						bean.setUserInfo(message.getUserInfo());
						bean.setExtra(message.getExtra());
						bean.setContent(message.getContent());
						bean.setMsgid(msg.getMessageId());
						userInfoList.add(bean);
					}
					
				}
				// Runs on both a null and an empty result, so an empty history still swaps in the
				// empty view.
				if (userInfoList.size() <= 0) {
					emptyView.setVisibility(View.VISIBLE);
					messageListView.setVisibility(View.GONE);
				}else{
					emptyView.setVisibility(View.GONE);
					messageListView.setVisibility(View.VISIBLE);
				}
				adapter.updateListView(userInfoList);
				// Marks the conversation read after it has been shown; both outcomes are ignored.
				RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "200000", new RongIMClient.ResultCallback<Boolean>(){
					@Override
					public void onSuccess(Boolean result) {
						
					}
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						
					}
				});
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				emptyView.setVisibility(View.VISIBLE);
				messageListView.setVisibility(View.GONE);
			}
		});
	}

	private void initView() {
		TextView titleTv = (TextView) rootView.findViewById(R.id.title);
		titleTv.setText("好友消息");
		messageListView = (ListView) rootView.findViewById(R.id.friend_message_list);
		emptyView = (LinearLayout) rootView.findViewById(R.id.ns_emptyview);
		emptyView.setVisibility(View.GONE);
		TextView right_tv = (TextView)rootView.findViewById(R.id.right_tv);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("忽略全部");
		
		// Read before the tip views are looked up; the flag is applied further down once rl_tips
		// exists.
		showTips = UserConfig.getInstance().isFriendSettingTips();
		right_tv.setTextColor(getResources().getColor(R.color.black));
		right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity()!=null){
					CommonUtils.showConfirmDialog(getActivity(),"确定","取消","是否清除所有好友请求?",1,new CommonUtils.ConfirmCallback() {
						@Override
						public void confirm(String str) {
							// Confirming only clears the unread status of the "200000"
							// conversation and, if that returns true, hides the list. The messages
							// and userInfoList are left as they were.
							RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "200000", new RongIMClient.ResultCallback<Boolean>() {
								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
									ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"操作失败!");
								}
								@Override
								public void onSuccess(Boolean result) {
									if (result) {
										ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"清除成功!");
										messageListView.setVisibility(View.GONE);
										emptyView.setVisibility(View.VISIBLE);
									}
								}
							});
						}
						
						@Override
						public void cancle() {
							
						}
					});
				}
				
			}
		});
		rl_tips = (RelativeLayout) rootView.findViewById(R.id.rl_tips);
		tv_to_setting = (TextView) rootView.findViewById(R.id.tv_to_setting);
		tv_close_tip = (TextView) rootView.findViewById(R.id.tv_close_tip);
		if(showTips){
			rl_tips.setVisibility(View.VISIBLE);
		}else{
			rl_tips.setVisibility(View.GONE);
		}
		tv_to_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FriendSettingFragment.class);
				startActivity(intent);
				rl_tips.setVisibility(View.GONE);
				// Persisting false keeps the tip hidden on later screens too; closing the tip
				// below does the same.
				UserConfig.getInstance().setFriendSettingTips(false);
			}
		});
		tv_close_tip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_tips.setVisibility(View.GONE);
				UserConfig.getInstance().setFriendSettingTips(false);
			}
		});
	}

	@Override
	public void acceptBtnClick(final String uid, final int position) {
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("srcuid", uid);
		httpClient.post("http://api.service.example/im/assentfriendrequest", params,
				new BaseJsonHttpResponseHandler<BaseResultInfo>() {

					@Override
					protected BaseResultInfo parseResponse(String rawJsonData,
														   boolean isFailure) throws Throwable {
						// A JSON syntax error is reported with a toast and returns null, which
						// onSuccess treats as "do nothing".
						Gson gson = new GsonBuilder().create();
						BaseResultInfo resultInfo = null;
						try {
							resultInfo = gson.fromJson(rawJsonData, BaseResultInfo.class);
						} catch (JsonSyntaxException e) {
							ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析出错!");
							e.printStackTrace();
						}
						return resultInfo;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String rawJsonData, BaseResultInfo response) {
						if (response != null) {
							// 402 is handled the same as 200, so in both cases the requester's
							// messages are removed locally and the server message is shown.
							if (response.getCode() == 200 || response.getCode() == 402) {
								getHistoryMsg(true,uid);
								// The reload above is started before this check, so it still runs
								// after the fragment has left its activity; only the toast is
								// skipped.
								if (getActivity() == null) {
									return;
								}

								ToastUtils.showShortToast(NewFriendsMessageFragment.this.getActivity(), response.getMessage());
							}else{
								if (getActivity() == null) {
									return;
								}
								ToastUtils.showShortToast(NewFriendsMessageFragment.this.getActivity(), response.getMessage());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData,
										  BaseResultInfo errorResponse) {
						// Every HTTP failure, whatever the status code, shows the same generic
						// network toast.
						ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接失败!");
					}

				});
	}
	/**
	 * needFilter true means "delete uid's requests after loading"; deleteMsgs then calls back here
	 * with false and an empty uid, so the chain stops after one deletion.
	 */
	private void getHistoryMsg(final boolean needFilter,final String uid){
		if (userInfoList == null) {
			userInfoList = new ArrayList<AddFriendsBean>();
		}
		// The list is emptied and pushed to the adapter before the async load, so stale rows
		// vanish at once. If the load fails, onError leaves the list empty.
		userInfoList.clear();
		adapter.updateListView(userInfoList);
		RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "200000", -1, 20, new RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {

						if(messages!=null&&messages.size()>0){
							// Cleared again inside the callback so that an overlapping load cannot
							// leave duplicate rows.
							userInfoList.clear();
							for (int i = 0; i < messages.size(); i++) {
								AddFriendsBean bean = new AddFriendsBean();
								Message msg = messages.get(i);
								AddFriendMessage  message = (AddFriendMessage) msg.getContent();
								bean.setUserInfo(message.getUserInfo());
								bean.setExtra(message.getExtra());
								bean.setContent(message.getContent());
								bean.setMsgid(msg.getMessageId());
								bean.setIsAnchor(message.getIsAnchor());
								userInfoList.add(bean);
							}
						}
						//对好友列表过滤
						if(needFilter) {
							// This runs before the adapter update below, so the rows still show
							// uid's requests until the deletion succeeds and triggers a reload.
							deleteMsgs(uid);
						}
						if (adapter != null) {
							adapter.updateListView(userInfoList);
						}

						if (userInfoList.size() <= 0) {
							emptyView.setVisibility(View.VISIBLE);
							messageListView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.GONE);
							messageListView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
	}

	//删除该用户的好友请求消息
	private void deleteMsgs(final String uid){
		// For example, with rows from users A, B, A and uid A, the ids of rows 0 and 2 are
		// collected. deleteMsgs needs a primitive int[], hence the copy into msg_ids.
		List<Integer> array = new ArrayList<>();
		for (int i=0;i<userInfoList.size();i++){
			AddFriendsBean friendsBean = userInfoList.get(i);
			if(friendsBean.getUserInfo().getUserId().equals(uid)){
				array.add(friendsBean.getMsgid());
			}
		}
		// If uid matched no row, an empty array is still passed to deleteMessages.
		int[] msg_ids = new int[array.size()];
		for (int i=0;i<array.size();i++){
			msg_ids[i] = array.get(i);
		}
		RongIM.getInstance().deleteMessages(msg_ids, new RongIMClient.ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				if(aBoolean){
					// The reload is posted to the UI thread because getHistoryMsg touches the
					// adapter and the views. A false result or a detached fragment skips it, and
					// the rows stay.
					if (getActivity()==null)return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getHistoryMsg(false,"");
						}
					});
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				// On a failed delete, the list and empty view are only re-toggled to match
				// userInfoList, which still holds the requester's rows.
				emptyView.setVisibility(userInfoList.isEmpty() ? View.VISIBLE : View.GONE);
				messageListView.setVisibility(userInfoList.isEmpty() ? View.GONE : View.VISIBLE);
			}
		});
	}

}
