/*
 * Sends chat text, color bars and pictures in a live room, and handles heart (lover) gifting and
 * the heart-count lookup. A text send goes through sendMessage, which checks login and mute
 * status, then room permission for public chat or wealth level for private chat, then the public
 * or private method's interval, length and duplicate checks, and finally chatService.sendChat.
 * Public sends use mode 3 and publicTarget; private sends use mode 4 and privateTarget. Every send
 * path shares lastSendTime, so the interval check applies across text, color bar and picture
 * sends. On entering a room, the heart count is fetched over HTTP, guarded by the account
 * manager's syncFlag, and passed to the LoverListener.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.CallBack;
import com.ixvavel.sixninexiu.bean.GetLoverInfo;
import com.ixvavel.sixninexiu.bean.GetLoverResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间聊天，礼物发送控制常用
 */
public class ChatController {

	/**
	 * Outgoing channel for all text, color bar and picture messages; this class passes 3 for
	 * public and 4 for private sends.
	 */
	private ChatConnection chatService;

	/**
	 * Used for toasts, resource strings and dialogs; showAlert casts it to Activity.
	 */
	private Context context;

	/**
	 * Supplies room info (send type, rid) and the input manager for hints, and receives the toast
	 * and page updates after hearts are sent.
	 */
	private LiveRoomHost roomPresenter;

	/**
	 * 公聊对象，默认值为：所有人
	 */
	private UserBase publicTarget = new UserBase(0, "所有人");

	/**
	 * 私聊对象
	 */
	private UserBase privateTarget = new UserBase(0, "所有人");

	/**
	 * Millisecond time of the last send that returned without JSONException. It is shared by every
	 * send method, so a picture send also delays the next text or color bar.
	 */
	private long lastSendTime;

	/**
	 * 最近联系人
	 */
	private ArrayList<UserBase> recentUsers = new ArrayList<UserBase>();

	/**
	 * Created on the first showLoading call and never cleared.
	 */
	private Dialog loadingDialog;

	/**
	 * 禁言
	 */
	public boolean muted = false;

	/**
	 * Holds only the interval chosen by the most recent send attempt; each send method overwrites
	 * it before comparing.
	 */
	private long sendInterval;

	/**
	 * Last text passed to sendChat, shared by the public and private paths, so the same text can't
	 * be sent twice in a row across both. Null until the first send, so the first comparison
	 * always fails.
	 */
	private String lastMessage;

	/**
	 * When isEnterRoom is true, the heart-count request starts right away for the current user and
	 * room.
	 */
	public ChatController(Context context, ChatConnection chatService, LiveRoomHost roomPresenter, boolean isEnterRoom) {
		this.chatService = chatService;
		this.context = context;
		this.roomPresenter = roomPresenter;
		if (isEnterRoom)
			onEnterRoom(ZalvoTiaApplication.mUserBase, roomPresenter.getRoomInfo());
	}

	/**
	 * Builds an img tag for color bar image position+1, 30px high by default. For example,
	 * position 0 gives image 1, and position 4 gives image 5 at 17px. Positions 10–15 use image
	 * number = position at 37px, so position 12 gives image 12.
	 */
	public void sendColorBar(int position, boolean isPublic) {
		if (!ZalvoTiaApplication.mAccountManager.hasUser()) {
			showAlert(ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));
			return;
		}
		if (!checkSendPermission(roomPresenter.getRoomInfo().getSendType())) {
			return;
		}
		String value = "<img style=\"height:30px;\" src=\"http://static.liveshow.example/public/img//color_bar/color_bar_" + (position + 1) + ".gif\"/>";

		if (position == 4 || position == 5 || position == 7) {
			value = "<img style=\"height:17px;\" src=\"http://static.liveshow.example/public/img//color_bar/color_bar_" + (position + 1) + ".gif\"/>";
		} else if (position >= 10 && position <= 15) {
			// 此区间的图片编号与position相同
			value = "<img style=\"height:37px;\" src=\"http://static.liveshow.example/public/img//color_bar/color_bar_" + position + ".gif\"/>";
		}

		// Mute is checked only after the login and permission checks here, unlike sendMessage,
		// which checks mute first.
		try {
			if (muted) {
				CommonUtils.showToast("您已被禁言");
			} else {
				sendWithThrottle(value, isPublic, ZalvoTiaApplication.mUserBase);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 私聊权限，富豪3级起可私聊
	 */
	private boolean canPrivateChat(UserBase mUserBase, Context context) {
		// Wealth level 3 or above is required; below that a toast is shown and false returned.
		boolean ret = true;
		if (mUserBase.getWealthlevel() < 3) {
			CommonUtils.showToast("三富以下不能私聊");
			ret = false;
		}
		return ret;
	}

	/**
	 * Uses a two-step interval: 5s below wealth 3, otherwise 3s. For example, a level-2 user who
	 * sent 4s ago gets 4000 < 5000, and the message is dropped with a toast.
	 */
	private void sendWithThrottle(String message, boolean isPublic, UserBase mUserBase) {
		long now = System.currentTimeMillis();
		sendInterval = (mUserBase.getWealthlevel() < 3) ? 5000 : 3000;
		if (now - lastSendTime < sendInterval) {
			ToastUtils.showToast(context, "您说话太快了，坐下来喝杯茶吧");
		} else {
			try {

				if (isPublic) {
					// The broadcast target is recognised by its nickname; it passes -1 in place of
					// the target's os value.
					if ("所有人".equals(publicTarget.getNickname()))
						chatService.sendChat(3, ZalvoTiaApplication.mUserBase, publicTarget, -1, message);
					else
						chatService.sendChat(3, ZalvoTiaApplication.mUserBase, publicTarget, publicTarget.getOs(), message);
				} else {
					chatService.sendChat(4, ZalvoTiaApplication.mUserBase, privateTarget, privateTarget.getOs(), message);
				}
				// Set only after sendChat returns, so a JSONException leaves the interval window
				// unchanged.
				lastSendTime = System.currentTimeMillis();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 发送公聊信息：等级越高，发言频率越高。
	 * 
	 * @param entry
	 * @param mUserBase
	 */
	public void sendPublicMessage(EditText entry, UserBase mUserBase) {
		// Wealth-based interval: 0 → 11s, 1 → 8.5s, 2–3 → 5.5s, 4–10 → 3.2s, above 10 →
		// getSendInterval, which yields 1s.
		long now = System.currentTimeMillis();
		if (mUserBase.getWealthlevel() == 0) {
			sendInterval = 11000;
		} else if (mUserBase.getWealthlevel() == 1) {
			sendInterval = 8500;
		} else if (mUserBase.getWealthlevel() <= 3) {
			sendInterval = 5500;
		} else if (mUserBase.getWealthlevel() <= 10) {
			sendInterval = 3200;
		} else {
			sendInterval = getSendInterval(mUserBase.getWealthlevel());
		}
		if (now - lastSendTime < sendInterval) {
			// Users below level 4 get a hint that leveling up shortens the wait.
			if (mUserBase.getWealthlevel() < 4) {
				ToastUtils.showToast(context, "您说话太快了，升级后发言频率可提高哦。");
			} else {
				ToastUtils.showToast(context, "您说话太快了，坐下来喝杯茶吧");
			}
		} else {
			// Trimmed before the checks, so whitespace-only input becomes empty. Because
			// lastMessage is never set to empty, such input passes the duplicate check and reaches
			// the empty-input toast.
			String message = entry.getText().toString().trim();
			// 防止过长或者空字符串
			if (mUserBase.getViplevel() == 800004 || mUserBase.getViplevel() == 800003 || mUserBase.getViplevel() == 800002) {
				// The three listed vip levels may send up to 80 characters whatever their wealth.
				// Other users are limited to 15 characters below wealth 3 and 50 otherwise.
				if (message.length() > 80) {
					ToastUtils.showToast(context, "聊天最多输入80个字");
					return;
				}
			} else {
				if (mUserBase.getWealthlevel() < 3 && message.length() > 15) {
					ToastUtils.showToast(context, "3富以下最多输入15个字");
					return;
				}
				if (mUserBase.getWealthlevel() >= 3 && message.length() > 50) {
					ToastUtils.showToast(context, "聊天最多输入50个字");
					return;
				}
			}
			// Runs before the empty check and compares against the last text from either the
			// public or the private path.
			if (message.equals(lastMessage)) {
				ToastUtils.showToast(context, "两次不能发送相同内容");
				return;
			}
			if (!TextUtils.isEmpty(message)) {
				try {
					if ("所有人".equals(publicTarget.getNickname())) {
						chatService.sendChat(3, ZalvoTiaApplication.mUserBase, publicTarget, -1, message);
					} else {
						chatService.sendChat(3, ZalvoTiaApplication.mUserBase, publicTarget, publicTarget.getOs(), message);
					}
					lastSendTime = System.currentTimeMillis();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Recorded and the input cleared even when sendChat threw, although lastSendTime
				// did not advance in that case.
				lastMessage = message;
				entry.setText("");
			} else {
				ToastUtils.showToast(context, "请输入内容");
			}
		}
	}

	/**
	 * 发送私聊
	 * 
	 * @param entry
	 * @param mUserBase
	 */
	public void sendPrivateMessage(EditText entry, UserBase mUserBase) {
		// Same flow as sendPublicMessage, but with a flat 50-character limit and the 5s/3s
		// interval; it always sends mode 4 to privateTarget with its os.
		long now = System.currentTimeMillis();
		sendInterval = (mUserBase.getWealthlevel() < 3) ? 5000 : 3000;
		if (now - lastSendTime < sendInterval) {
			ToastUtils.showToast(context, "您说话太快了，坐下来喝杯茶吧");
		} else {
			String message = entry.getText().toString().trim();
			// 防止过长或者空字符串
			if (message.length() > 50) {
				ToastUtils.showToast(context, "聊天最多输入50个字");
				return;
			}
			if (message.equals(lastMessage)) {
				ToastUtils.showToast(context, "两次不能发送相同内容");
				return;
			}
			if (!TextUtils.isEmpty(message)) {
				try {
					chatService.sendChat(4, ZalvoTiaApplication.mUserBase, privateTarget, privateTarget.getOs(), message);
					lastSendTime = System.currentTimeMillis();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lastMessage = message;
				entry.setText("");
			} else {
				ToastUtils.showToast(context, "请输入内容");
			}
		}
	}

	/**
	 * 展示提示信息
	 * 
	 * @param text
	 */
	private void showAlert(String text) {
		// The cast needs context to be an Activity; any other Context type throws
		// ClassCastException here.
		CommonUtils.showAlertDialog((Activity) context, text);
	}

	/**
	 * 进入房间
	 * 
	 * @param mUserBase
	 */
	public void onEnterRoom(UserBase mUserBase, RoomInfo rInfo) {
		// A missing user or room makes this a silent no-op.
		if (mUserBase == null) {
			return;
		}
		if (rInfo == null) {
			return;
		}
		// syncFlag stops a second getlover request while one is outstanding. Any reply or a
		// failure clears it.
		if (!ZalvoTiaApplication.mAccountManager.syncFlag) {
			ZalvoTiaApplication.mAccountManager.syncFlag = true;
			// The rid is turned into the string request parameter by concatenation.
			requestLover(rInfo.getRid() + "");
		}
	}

	/**
	 * Receives heart counts from notifyLover; while it is null, fetched counts are dropped.
	 */
	private LoverListener loverListener = null;

	// 获取主播爱心数量
	private void requestLover(final String roomId) {

		// URL encoding is switched off on the client before the GET. The token is added only when
		// the account manager reports a logged-in user.
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", roomId);

		if (ZalvoTiaApplication.mAccountManager.hasUser()) {
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		client.get("https://api.liveshow.example/send/getlover", params, new BaseJsonHttpResponseHandler<GetLoverResultInfo>() {

			@Override
			protected GetLoverResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseLover(rawJsonData, isFailure);
			}

			protected GetLoverResultInfo parseLover(String response, boolean isFailure) throws Throwable {
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				GetLoverResultInfo loverResultInfo = null;
				try {
					loverResultInfo = gson.fromJson(response, GetLoverResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return loverResultInfo;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetLoverResultInfo response) {
				// Cleared before the null check, so even an unparseable reply allows the next
				// request.
				ZalvoTiaApplication.mAccountManager.syncFlag = false;
				if (response == null)
					return;
				// Only code 200 reaches the listener, and only through the count and flag in data.
				if (response.getCode() == 200) {
					Log.e("TalkUtil", response.getData().getCount() + "  roomId:" + roomId);
					notifyLover(response.getData());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetLoverResultInfo errorResponse) {
				ZalvoTiaApplication.mAccountManager.syncFlag = false;
				throwable.printStackTrace();
			}
		});
	}

	// 送爱心
	public void sendGift(final FrameLayout first, final FrameLayout second, final int count, final String roomId) {
		// count is the caller's current heart balance; zero stops with a toast. Both buttons stay
		// disabled until the reply or a failure.
		if (count == 0) {
			CommonUtils.showToast("爱心不足");
			return;
		}
		if (ZalvoTiaApplication.mUserBase != null) {
			first.setEnabled(false);
			second.setEnabled(false);
			NSHttpClient client = NSHttpClient.getInstance();
			RequestParams params = new RequestParams();
			params.put("rid", roomId);
			// Sends 10 hearts when the balance is at least 10, otherwise 1. For example, 25 sends
			// 10 and later shows 15; 7 sends 1 and shows 6.
			if (count >= 10) {
				params.put("count", 10);
			} else {
				params.put("count", 1);
			}
			client.get(ApiConstants.sendLoverUrl, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// Re-enabled before parsing, so a JSONException still leaves the buttons
					// usable.
					first.setEnabled(true);
					second.setEnabled(true);
					if (responseString != null) {
						try {

							JSONObject loveobject = new JSONObject(responseString);
							int code = loveobject.optInt("code");
							if (code == 200) {
								// 发送成功
								int currentCount = count;
								if (count >= 10) {
									currentCount = count - 10;
									// The presenter receives the number sent, 10 or 1, not the
									// remaining balance.
									roomPresenter.setCurrentPage(10);
								} else {
									currentCount = count - 1;
									roomPresenter.setCurrentPage(1);
								}
								// The remaining balance is worked out locally from count, not read
								// from the response.
								roomPresenter.showToast(currentCount + "");
							} else {
								// Code 4204 shows the same shortage text as a zero balance; any
								// other non-200 code shows a generic failure.
								if (code == 4204)
									CommonUtils.showToast("爱心不足");
								else
									CommonUtils.showToast("送爱心失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					first.setEnabled(true);
					second.setEnabled(true);
					CommonUtils.showToast("连接超时");
				}
			});
		} else {
			showAlert(ZalvoTiaApplication.applicationContext.getString(R.string.live_login_gift));
		}
	}

	// 同sendGift，礼物按钮单独发送
	public void sendGiftToButton(final int count, final String roomId, final RelativeLayout button) {
		// Same request as sendGift, but with one button; it doesn't call setCurrentPage and
		// re-enables the button only after handling the reply.
		if (count == 0) {
			CommonUtils.showToast("爱心不足");
			return;
		}
		if (ZalvoTiaApplication.mUserBase != null) {
			button.setEnabled(false);
			NSHttpClient client = NSHttpClient.getInstance();
			RequestParams params = new RequestParams();
			params.put("rid", roomId);
			if (count >= 10) {
				params.put("count", 10);
			} else {
				params.put("count", 1);
			}
			client.get(ApiConstants.sendLoverUrl, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					if (responseString != null) {
						try {

							JSONObject loveobject = new JSONObject(responseString);
							int code = loveobject.optInt("code");
							if (code == 200) {
								// 发送成功
								int currentCount = count;
								if (count >= 10) {
									currentCount = count - 10;
								} else {
									currentCount = count - 1;
								}
								roomPresenter.showToast(currentCount + "");
							} else {
								if (code == 4204)
									CommonUtils.showToast("爱心不足");
								else
									CommonUtils.showToast("送爱心失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// JSONException is caught above, so the button is re-enabled after a malformed
					// reply too.
					button.setEnabled(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					CommonUtils.showToast("连接超时");
					button.setEnabled(true);
				}
			});
		} else {
			showAlert(ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_gift));
		}
	}

	/**
	 * The parameter named rid is sent as touid, and roomId as rid. Without a logged-in user
	 * nothing happens and the button is left as it is.
	 */
	public void queryVoiceStar(String rid, String key, final String roomId, final RelativeLayout button, final CallBack callBack) {
		if (ZalvoTiaApplication.mUserBase != null) {
			button.setEnabled(false);
			NSHttpClient client = NSHttpClient.getInstance();
			RequestParams params = new RequestParams();
			params.put("rid", roomId);
			params.put("touid", rid);
			params.put("key", key);
			client.get(ApiConstants.sendVoiceStarUrl, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					if (responseString != null) {
						try {
							JSONObject loveobject = new JSONObject(responseString);
							int code = loveobject.optInt("code");
							if (code == 200) {
								// 发送成功
								String data = loveobject.optString("data");
								// data is read as a string and parsed again. A missing data field
								// gives an empty string, which throws JSONException, caught below.
								JSONObject object = new JSONObject(data);
								int voiceStar = object.optInt("voiceStar");
								// The voiceStar value is handed to the callback with an empty
								// string; 0 if the field is absent.
								callBack.doClick("", voiceStar);
							} else {
								CommonUtils.showToast(loveobject.optString("message").toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					button.setEnabled(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					CommonUtils.showToast("连接超时");
					button.setEnabled(true);
				}
			});
		}
	}

	/**
	 * 通知主播爱心数量
	 */
	private void notifyLover(GetLoverInfo loverInfo) {
		if (loverListener != null) {
			// Passes the server's count string and flag unchanged.
			loverListener.onLoverUpdate(loverInfo.getCount(), loverInfo.getIsGetLover());
		}
	}

	public void setLoverListener(LoverListener loverListener) {
		this.loverListener = loverListener;
	}

	public void release() {

	}

	/**
	 * 回复用户聊天时，记录最近联系人记录
	 * 
	 * @param mUserBase
	 */
	public void addRecentUser(UserBase mUserBase) {
		// uid 0 (the broadcast entry) is ignored. A user already at index 0 is left in place; one
		// elsewhere is removed and appended to the end. With 6 entries, index 1 is dropped so the
		// first stays. For example, [A,B,C,D,E,F] plus G gives [A,C,D,E,F,G], and re-adding C
		// gives [A,B,D,E,F,C].
		if (mUserBase.getUid() == 0)
			return;
		for (int i = 0; i < recentUsers.size(); i++) {
			UserBase mn = recentUsers.get(i);
			if (mn.getUid() == mUserBase.getUid()) {
				if (i == 0) {
					return;
				} else {
					recentUsers.remove(mn);
					break;
				}
			}
		}
		if (recentUsers.size() < 6) {
			recentUsers.add(mUserBase);
		} else {
			recentUsers.remove(1);
			recentUsers.add(mUserBase);
		}
	}

	/**
	 * 私聊选取从其他界面传递的值
	 * 
	 * @param targetUser
	 */
	public void selectPrivateTarget(UserBase targetUser) {
		// Appends without addRecentUser's duplicate or size checks. The new privateTarget copies
		// only uid and nickname from targetUser, not os or other fields.
		recentUsers.add(targetUser);
		privateTarget = new UserBase(targetUser.getUid(), targetUser.getNickname());
	}

	/**
	 * 最近联系人列表
	 */
	public ArrayList<UserBase> getRecentUsers() {
		// Returns the controller's own list, so caller changes affect later addRecentUser calls.
		return recentUsers;
	}

	public void sendMessage(boolean isPrivate, EditText entry) {
		if (ZalvoTiaApplication.mUserBase == null) {
			// The no-user alert reuses the gift login string.
			showAlert(ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_gift));
			return;
		} else if (muted) {
			CommonUtils.showToast("您已被禁言");
			return;
		} else if (roomPresenter != null && roomPresenter.getRoomInfo() != null) {
			// Public chat is gated by the room send type, private chat by wealth level alone.
			if (!isPrivate) {
				if (checkSendPermission(roomPresenter.getRoomInfo().getSendType())) {
					sendPublicMessage(entry, ZalvoTiaApplication.mUserBase);
				}
			} else {
				if (canPrivateChat(ZalvoTiaApplication.mUserBase, context))
					sendPrivateMessage(entry, ZalvoTiaApplication.mUserBase);
			}
		} else {
			CommonUtils.showToast("房间状态异常，请重新进房");
		}
	}

	public UserBase getPublicTarget() {
		return publicTarget;
	}

	public void setPublicTarget(UserBase publicTarget) {
		// Also refreshes the input hint when the presenter, data store and input manager are all
		// present.
		this.publicTarget = publicTarget;
		if (roomPresenter != null && roomPresenter.getDataStore() != null) {
			if (roomPresenter.getDataStore().getInputManager() != null) roomPresenter.getDataStore().getInputManager().updateHint(publicTarget);
		}
	}

	public UserBase getPrivateTarget() {
		return privateTarget;
	}

	public void setPrivateTarget(UserBase privateTarget) {
		this.privateTarget = privateTarget;
		if (roomPresenter != null && roomPresenter.getDataStore() != null) {
			if (roomPresenter.getDataStore().getInputManager() != null) roomPresenter.getDataStore().getInputManager().updateHint(privateTarget);
		}
	}

	public void showLoading() {
		// Shown only while the field is null; hideLoading dismisses the dialog but keeps the field
		// set, so later calls show nothing.
		if (loadingDialog == null && context != null) {
			loadingDialog = CommonUtils.createLoadingDialog(context, "信息获取中...", false);
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * 帮助类，获取当前用户的发言限制：非主播使用富豪级别，主播使用credit对应的等级
	 * 
	 * @param mUserBase
	 * @param roomInfo
	 * @return 默认-1,0无限制
	 */
	public static int getChatLimit(UserBase mUserBase, RoomInfo roomInfo) {

		// Returns 0 (no limit) for null inputs, the wealth level for non-anchors, and the anchor
		// level from credit for the anchor, or -1 when credit is empty or fails to parse.
		if(mUserBase==null || roomInfo==null){
			// 0 无限制
			return 0;
		}
		
		if (mUserBase.getUid() != roomInfo.getArtistuid()) {
			// 非主播，判断富豪级别
			return mUserBase.getWealthlevel();
		}
		// 当前为主播，使用credit对应的等级
		if(TextUtils.isEmpty(mUserBase.getCredit()))
			return -1;
		try {
			return CommonUtils.getAnchorLevel(mUserBase.getCredit());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 发送图片
	 * 
	 * @param cutPath
	 * @param url
	 * @param w
	 * @param h
	 * @param isPublic
	 * @param mUserBase
	 */
	public boolean sendPictureMessage(String cutPath, String url, String w, String h, boolean isPublic, UserBase mUserBase) {
		// Returns false when permission fails, pictureState isn't 1, or sending throws. Returns
		// true both when sent and when throttled, since the throttle case already showed a toast.
		if (!checkSendPermission(roomPresenter.getRoomInfo().getSendType())) {
			return false;
		}
		if(mUserBase.getPictureState() != 1){
			return false;
		}
		long now = System.currentTimeMillis();
		// For example, wealth 0 waits 10s, 2 waits 5s, 8 waits 3s and 12 waits 1s.
		sendInterval = getSendInterval(mUserBase.getWealthlevel());
		if (now - lastSendTime < sendInterval) {
			ToastUtils.showToast(context, "您说话太快了，坐下来喝杯茶吧");
			return true;
		}
		try {
			if (isPublic) {
				if ("所有人".equals(publicTarget.getNickname()))
					chatService.sendPictureChat(3, ZalvoTiaApplication.mUserBase, publicTarget, -1, url, cutPath, w, h);
				else
					chatService.sendPictureChat(3, ZalvoTiaApplication.mUserBase, publicTarget, publicTarget.getOs(), url, cutPath, w, h);
			} else {
				chatService.sendPictureChat(4, ZalvoTiaApplication.mUserBase, privateTarget, privateTarget.getOs(), url, cutPath, w, h);
			}
			lastSendTime = System.currentTimeMillis();
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据用户自身等级和房间权限控制获取是否满足权限，满足则直接执行，不满足进行提示操作
	 * 
	 * @param roomSendType
	 * @return 是否满足权限
	 */
	private boolean checkSendPermission(int roomSendType) {
		// Without a user, false is returned with no toast.
		if (ZalvoTiaApplication.mUserBase != null) {
			switch (roomSendType) {
			// Send type -1 allows manager level above 2; type 2 allows manager level 2 or higher.
			case -1:
				// 房间仅允许管理员发言
				if (ZalvoTiaApplication.mUserBase.getManagerLevel() > 2)
					return true;
				else {
					ToastUtils.showToast(context, "当前房间仅允许房间管理员发言");
					return false;
				}
			case 0:
				// 默认所有人无限制
				return true;
			// Case 1 and the default both compare wealth to the send type itself; for example,
			// send type 5 needs wealth 5 or more.
			case 1:
				if (ZalvoTiaApplication.mUserBase.getWealthlevel() >= roomSendType)
					return true;
				ToastUtils.showToast(context, context.getResources().getString(R.string.tips_chat_limit, roomSendType + ""));
				return false;
			case 2:
				// 管理员发言限制
				if (ZalvoTiaApplication.mUserBase.getManagerLevel() >= 2)
					return true;
				ToastUtils.showToast(context, "当前房间仅允许房间管理员发言");
				return false;
			default:
				if (ZalvoTiaApplication.mUserBase.getWealthlevel() >= roomSendType)
					return true;
				ToastUtils.showToast(context, context.getResources().getString(R.string.tips_chat_limit, roomSendType + ""));
				return false;
			}
		}
		return false;
	}

	/**
	 * Level below 1 → 10000ms, 1–3 → 5000ms, 4–10 → 3000ms, above 10 → the 1000ms default.
	 */
	private long getSendInterval(int wealthLevel) {
		long interval = 1000;
		if (wealthLevel < 1) {
			interval = 10000;
		} else if (wealthLevel <= 3) {
			interval = 5000;
		} else if (wealthLevel <= 10) {
			interval = 3000;
		}
		return interval;
	}

	/**
	 * 动态获取爱心数量的监听器
	 */
	public interface LoverListener {

		/**
		 * Count arrives as a string; isGetLover is the server's integer flag.
		 */
		public void onLoverUpdate(String loverCount, int isGetLover);
	}

}
