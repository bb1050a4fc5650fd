package com.ixvavel.sixninexiu.im;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.im.db.DaoSession;
import com.ixvavel.sixninexiu.im.db.Friend;
import com.ixvavel.sixninexiu.im.db.FriendDao;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.greenrobot.greendao.database.StandardDatabase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * The signed-in user's side of the IM: the RongCloud token (asked from the backend with
 * user/getuserinfo, kept in UserConfig under the uid) and the connection, the local friend cache
 * (greenDAO FriendDao, one database per user, filled from im/getfriendlist), friend remarks,
 * the user info the IM shows for an id, and opening a private chat.
 */
public class IMUserInfoManager {

	/** Conversation (PRIVATE) in which friend requests arrive as AddFriendMessage. */
	public static final String FRIEND_REQUEST_ID = "200000";
	/** Conversation (SYSTEM) in which go-live notices arrive as AnchorNoticMessage. */
	public static final String SYSTEM_NOTICE_ID = "400000";
	/** Told (EventBus) when the local friend list changed. */
	public static final String ACTION_REFRESH_FRIENDS = "action_im_refresh_friends";

	private static final String URL_USER_INFO = "https://api.liveshow.example/user/getuserinfo";
	private static final String URL_FRIEND_LIST = "https://api.liveshow.example/im/getfriendlist";
	private static final String URL_IM_USER_INFO = "https://api.chatapp.example/im/getuserinfo";
	private static final String URL_FRIEND_REMARK = "https://api.chatapp.example/im/setFriendRemarkName";

	private static IMUserInfoManager instance;

	private SQLiteOpenHelper dbHelper;
	private DaoSession daoSession;
	private String dbUid;
	/** The user the IM was last connected for (their token is forgotten on quit). */
	private String imUid;
	private boolean refreshingFriends;
	private final Set<String> fetchingUsers = new HashSet<String>();

	/**
	 * Answer of an IM request: onSuccess with the result, onError when the reply could not be
	 * read, onFailure when the network failed.
	 */
	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T result);

		public abstract void onError(String description);

		public abstract void onFailure();
	}

	private IMUserInfoManager() {
	}

	public static synchronized IMUserInfoManager getInstans() {
		if (instance == null) {
			instance = new IMUserInfoManager();
		}
		return instance;
	}

	private static String myUid() {
		return ZalvoTiaApplication.mUserBase == null ? null : "" + ZalvoTiaApplication.mUserBase.getUid();
	}

	// ------------------------------------------------------------------ token and connection

	/**
	 * Asks the backend (user/getuserinfo) for the user's IM token, keeps it under the uid and
	 * connects with it.
	 */
	public void getRongyunToken() {
		requestToken(true);
	}

	private void requestToken(final boolean retryOnNewToken) {
		if (ZalvoTiaApplication.mUserBase == null) {
			return;
		}
		final String uid = myUid();
		NSHttpClient.getInstance().get(URL_USER_INFO, new RequestParams(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					JSONObject data = json.optJSONObject("data");
					int code = json.optInt("code");
					if (code == 4101 && retryOnNewToken && data != null && !TextUtils.isEmpty(data.optString("token"))
							&& ZalvoTiaApplication.mUserBase != null) {
						// The login token was renewed: keep it and ask once more.
						ZalvoTiaApplication.mAccountManager.updateToken(data.optString("token"));
						requestToken(false);
						return;
					}
					if (code != 200 || data == null) {
						LogUtil2.i("IM token not given: " + code);
						return;
					}
					String token = data.optString("im_token", "");
					if (TextUtils.isEmpty(token) || !uid.equals(myUid())) {
						return;
					}
					UserConfig.getInstance().setString(uid, token);
					connectToRongYun();
				} catch (JSONException e) {
					LogUtil2.i("IM token reply unreadable");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil2.i("IM token request failed");
			}
		});
	}

	/**
	 * Connects the IM with the token kept for the signed-in user (asks for one when none is kept).
	 * Already connected as this user, it only refreshes the friend list.
	 */
	public void connectToRongYun() {
		String uid = myUid();
		if (uid == null) {
			return;
		}
		String token = UserConfig.getInstance().getString(uid);
		if (TextUtils.isEmpty(token)) {
			getRongyunToken();
			return;
		}
		imUid = uid;
		IMAppContext.getInstance().initMsg();
		if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
				&& RongIMClient.userIdOfToken(token.trim()).equals(RongIMClient.getInstance().getCurrentUserId())) {
			refreshFriends();
			return;
		}
		RongIM.connect(token, IMAppContext.getInstance().getConnectCallback());
	}

	/** Told by the connect callback: the IM is connected for the signed-in user. */
	void onConnected() {
		if (myUid() != null) {
			imUid = myUid();
		}
		refreshFriends();
	}

	/** Leaves the IM: logs out of it, forgets the kept token and closes the friend cache. */
	public void quit() {
		RongIM.getInstance().logout();
		synchronized (this) {
			if (imUid != null) {
				UserConfig.getInstance().setString(imUid, "");
			}
			if (dbUid != null) {
				UserConfig.getInstance().setString(dbUid, "");
			}
			imUid = null;
			closeDb();
		}
	}

	/** Opens the private conversation with uid (handled by the rong://<pkg>/conversation/private screen). */
	public void startPrivateChat(Activity activity, String uid, String title) {
		if (activity == null || TextUtils.isEmpty(uid)) {
			return;
		}
		if (RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			connectToRongYun();
		}
		try {
			RongIM.getInstance().startPrivateChat(activity, uid, title);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "无法打开聊天");
		}
	}

	/**
	 * Sends a blessing-card ("福") note to a friend as a private text message; extra carries
	 * {"type": 1 ask / 2 give, "fu": card}.
	 */
	public static void sendBlessBagMsg(final Context context, String uid, String content, final int type, int fu) {
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(content)) {
			return;
		}
		TextMessage text = TextMessage.obtain(content);
		JSONObject extra = new JSONObject();
		try {
			extra.put("type", type);
			extra.put("fu", fu);
		} catch (JSONException e) {
			// the two ints always go in
		}
		text.setExtra(extra.toString());
		Message message = Message.obtain(uid, Conversation.ConversationType.PRIVATE, text);
		RongIM.getInstance().sendMessage(message, content, null, new RongIMClient.ISendMessageCallback() {
			@Override
			public void onAttached(Message message) {
			}

			@Override
			public void onSuccess(Message message) {
				if (type == 1) {
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "请求已发送");
				}
			}

			@Override
			public void onError(Message message, RongIMClient.ErrorCode errorCode) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "消息发送失败");
			}
		});
	}

	// ------------------------------------------------------------------ friend cache

	/** The friend cache of the signed-in user, or null when nobody is signed in. */
	public synchronized FriendDao getFriendDao() {
		DaoSession session = session();
		return session == null ? null : session.getFriendDao();
	}

	private DaoSession session() {
		String uid = myUid();
		if (uid == null || ZalvoTiaApplication.applicationContext == null) {
			return null;
		}
		if (daoSession == null || !uid.equals(dbUid)) {
			closeDb();
			dbHelper = new SQLiteOpenHelper(ZalvoTiaApplication.applicationContext, "im_friends_" + uid + ".db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					FriendDao.createTable(new StandardDatabase(db), false);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					FriendDao.dropTable(new StandardDatabase(db), true);
					onCreate(db);
				}
			};
			daoSession = new DaoSession(new StandardDatabase(dbHelper.getWritableDatabase()));
			dbUid = uid;
		}
		return daoSession;
	}

	private void closeDb() {
		if (daoSession != null) {
			daoSession.clear();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		daoSession = null;
		dbHelper = null;
		dbUid = null;
	}

	public Friend getFriendByID(String uid) {
		FriendDao dao = getFriendDao();
		return dao == null || TextUtils.isEmpty(uid) ? null : dao.load(uid);
	}

	/** The cached friend (null when uid is not a friend); onFailure when nobody is signed in. */
	public void getFriendByID(String uid, ResultCallback<Friend> callback) {
		FriendDao dao = getFriendDao();
		if (callback == null) {
			return;
		}
		if (dao == null) {
			callback.onFailure();
			return;
		}
		callback.onSuccess(TextUtils.isEmpty(uid) ? null : dao.load(uid));
	}

	public boolean hasFriend(String uid) {
		return getFriendByID(uid) != null;
	}

	public void deleteFriendByID(String uid) {
		FriendDao dao = getFriendDao();
		if (dao != null && !TextUtils.isEmpty(uid)) {
			dao.deleteByKey(uid);
		}
	}

	/** Reloads the friend cache from the backend (im/getfriendlist) and tells the friend lists. */
	public void refreshFriends() {
		final String uid = myUid();
		synchronized (this) {
			if (uid == null || refreshingFriends) {
				return;
			}
			refreshingFriends = true;
		}
		NSHttpClient.getInstance().get(URL_FRIEND_LIST, new RequestParams(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				refreshingFriends = false;
				try {
					JSONObject json = new JSONObject(responseString);
					if (json.optInt("code") != 200 || !uid.equals(myUid())) {
						return;
					}
					JSONObject data = json.optJSONObject("data");
					JSONArray list = data == null ? null : data.optJSONArray("list");
					List<Friend> friends = new ArrayList<Friend>();
					for (int i = 0; list != null && i < list.length(); i++) {
						Friend f = friendOf(list.getJSONObject(i));
						if (f != null) {
							friends.add(f);
						}
					}
					FriendDao dao = getFriendDao();
					if (dao == null) {
						return;
					}
					dao.deleteAll();
					dao.insertOrReplaceInTx(friends);
					for (Friend f : friends) {
						RongIM.getInstance().refreshUserInfoCache(userInfoOf(f));
					}
					EventBus.getInstance().post(ACTION_REFRESH_FRIENDS);
				} catch (JSONException e) {
					LogUtil2.i("friend list unreadable");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				refreshingFriends = false;
			}
		});
	}

	private static String firstOf(JSONObject o, String... keys) {
		for (String key : keys) {
			String v = o.optString(key, "");
			if (!TextUtils.isEmpty(v) && !"null".equals(v)) {
				return v;
			}
		}
		return "";
	}

	static Friend friendOf(JSONObject o) {
		String uid = firstOf(o, "uid");
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		Friend f = new Friend();
		f.setUid(uid);
		f.setNickname(firstOf(o, "nickname"));
		f.setPortrait(firstOf(o, "portrait", "headimage120", "headimage", "avatar"));
		f.setWealthlevel(o.optInt("wealthlevel"));
		f.setRemark_name(firstOf(o, "remark_name", "remark"));
		f.setIs_black(o.optInt("is_black"));
		f.setFirst_case(CommonUtils.getFirstCase(TextUtils.isEmpty(f.getRemark_name()) ? f.getNickname() : f.getRemark_name()));
		f.setIs_anchor(o.optInt("is_anchor"));
		f.setAccountid(o.optInt("accountid"));
		f.setFamilyBadge(firstOf(o, "familyBadge", "fbadge"));
		f.setFid(firstOf(o, "fid"));
		f.setVipid(o.has("vipid") ? o.optInt("vipid") : o.optInt("vipId"));
		f.setRid(firstOf(o, "rid"));
		return f;
	}

	private static UserInfo userInfoOf(Friend f) {
		String name = TextUtils.isEmpty(f.getRemark_name()) ? f.getNickname() : f.getRemark_name();
		return new UserInfo(f.getUid(), name, TextUtils.isEmpty(f.getPortrait()) ? null : Uri.parse(f.getPortrait()));
	}

	/** Sets the remark name of a friend on the backend; the callback gets the BaseResultInfo reply. */
	public void setFriendRemark(final ResultCallback callback, String uid, String remark) {
		RequestParams params = new RequestParams();
		params.put("dstuid", uid);
		params.put("remarkname", remark);
		NSHttpClient.getInstance().post(URL_FRIEND_REMARK, params, new TextHttpResponseHandler() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (callback == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(responseString);
					BaseResultInfo info = new BaseResultInfo();
					info.setCode(json.optInt("code"));
					info.setMessage(json.has("message") ? json.optString("message") : json.optString("msg"));
					callback.onSuccess(info);
				} catch (JSONException e) {
					callback.onError("bad reply");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	// ------------------------------------------------------------------ user info shown by the IM

	/**
	 * Name and portrait the IM shows for an id: the two service conversations, a cached friend
	 * (its remark first), else null while the backend (im/getuserinfo) is asked, after which the
	 * IM's cache is refreshed.
	 */
	UserInfo getUserInfo(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		if (FRIEND_REQUEST_ID.equals(userId)) {
			return new UserInfo(userId, "好友消息", null);
		}
		if (SYSTEM_NOTICE_ID.equals(userId)) {
			return new UserInfo(userId, "系统消息", null);
		}
		if (ZalvoTiaApplication.mUserBase != null && userId.equals(myUid())) {
			String avatar = ZalvoTiaApplication.mUserBase.getAvatarUrl120();
			return new UserInfo(userId, ZalvoTiaApplication.mUserBase.getNickname(),
					TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar));
		}
		Friend friend = getFriendByID(userId);
		if (friend != null) {
			return userInfoOf(friend);
		}
		fetchUserInfo(userId);
		return null;
	}

	private void fetchUserInfo(final String userId) {
		synchronized (fetchingUsers) {
			if (!fetchingUsers.add(userId)) {
				return;
			}
		}
		RequestParams params = new RequestParams();
		params.put("uid", userId);
		NSHttpClient.getInstance().get(URL_IM_USER_INFO, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				synchronized (fetchingUsers) {
					fetchingUsers.remove(userId);
				}
				try {
					JSONObject json = new JSONObject(responseString);
					JSONObject data = json.optJSONObject("data");
					if (json.optInt("code") != 200 || data == null) {
						return;
					}
					String name = firstOf(data, "remark_name", "remark", "nickname");
					String portrait = firstOf(data, "portrait", "headimage120", "headimage", "avatar");
					RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, name,
							TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait)));
				} catch (JSONException e) {
					LogUtil2.i("user info unreadable");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				synchronized (fetchingUsers) {
					fetchingUsers.remove(userId);
				}
			}
		});
	}
}
