/*
 * Keeps the signed-in user's session in one place: ZalvoTiaApplication.mUserBase holds the
 * in-memory user, LoginPrefs persists it, and UserConfig stores the logged-in and synced flags.
 * The private constructor, reached through getInstance, loads the saved user into mUserBase, so
 * later calls read that shared field. saveUser and logout are the entry and exit points and write
 * all three stores together, while updateUser, updateToken and refreshUser rewrite the user
 * without touching the flags. fetchUserInfo asks the server for a fresh profile and merges it into
 * mUserBase before persisting it through updateUser.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.UserInfoResult;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.storage.LoginPrefs;

import org.apache.http.Header;

/**
 * Lazily created singleton whose state lives mostly in static and application-wide fields rather
 * than in its own instance fields.
 */
public class AccountManager {

	public static final int REQUEST_CODE_LOGIN = 99;
	
	/**
	 * Assigned in the constructor, so it stays null until getInstance has run once.
	 */
	private static Context appContext;
	private static AccountManager instance;
   
	private UserConfig settings = null;
	
	/**
	 * Static session flags that logout and onAppExit reset; nothing in this class sets them to
	 * true.
	 */
	public static boolean loginFlag = false;
	public static boolean syncFlag = false;

	private AccountManager() {
		appContext = ZalvoTiaApplication.applicationContext;
		settings = UserConfig.getInstance();
		//加载用户信息
		ZalvoTiaApplication.mUserBase = LoginPrefs.getInstance(appContext).loadUser();
		LoginPrefs.getInstance(appContext).sync();
	}

	/**
	 * Gets the singleton instance.
	 */
	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * Saves the user for future use. Also sets 'logged in' status.
	 */
	public void saveUser(UserBase user, String orginData, String token,
			String mac) {
		// A null or empty orginData selects the overload without raw data; otherwise the raw data
		// is stored alongside the user, token and mac.
		if(TextUtils.isEmpty(orginData)){
			LoginPrefs.getInstance(appContext).saveUser(user, token, mac);
		}else{
			LoginPrefs.getInstance(appContext).saveUser(user, orginData, token, mac);
		}
		ZalvoTiaApplication.mUserBase = user;
		LoginPrefs.getInstance(appContext).sync();
		// A successful save always marks the session both logged in and synced.
		setLoggedIn(true);
		setSynced(true);
	}

	/**
	 * Looks only at the cached user and is independent of the logged-in flag kept in UserConfig.
	 */
	public boolean hasUser() {
		return ZalvoTiaApplication.mUserBase != null;
	}

	public void setLoggedIn(boolean isLogined) {
		settings.setLogin(isLogined);
	}

	public boolean isLoggedIn() {
		return settings.isLogin();
	}

	/**
	 * The synced state has no setting of its own and is stored as UserConfig's
	 * notification-enabled value, so isSynced and that setting always read the same.
	 */
	public void setSynced(boolean isSyned) {
		settings.setNotificationEnabled(isSyned);
	}

	public boolean isSynced() {
		return settings.isNotificationEnabled();
	}

	/**
	 * The flags are reset first, then the cached and stored user are dropped and the prefs
	 * flushed; notifications are cleared and UserConfig is wiped last.
	 */
	public void logout() {
		setLoggedIn(false);
		setSynced(false);
		loginFlag = false;
		syncFlag = false;
		ZalvoTiaApplication.mUserBase = null;
		LoginPrefs.getInstance(appContext).loadUser();
		LoginPrefs.getInstance(appContext).clearUser();
		LoginPrefs.getInstance(appContext).sync();
		// 清空所有通知
		ZalvoTiaApplication.clearNotifications();
		settings.clear();
	}

	/**
	 * Updates the current user and saves it.
	 */
	public void updateUser(UserBase user) {
		// A null user is ignored; otherwise the stealth state and due time are also copied into
		// UserConfig before the user is saved.
		if (user != null) {
			ZalvoTiaApplication.mUserBase = user;
			settings.setStealthState(user.getStealthState());
			settings.setStealthDueTime(user.getStealthDueTime());
			LoginPrefs.getInstance(appContext).saveUser(user);
		}
	}

	/**
	 * Called when the user leaves the app: the session flags start anew next time.
	 */
	public void onAppExit() {
		loginFlag = false;
		syncFlag = false;
	}

	public void updateToken(String token) {
        LogUtil2.i("token updated");
		// Expects a cached user: the token is set on mUserBase and then the whole user is written
		// back to LoginPrefs.
		ZalvoTiaApplication.mUserBase.setToken(token);
		LoginPrefs.getInstance(appContext).saveUser(ZalvoTiaApplication.mUserBase);
	}

	public void refreshUser() {
		// Re-runs updateUser on the cached user to push its stealth values into UserConfig and
		// save it again; with no user it does nothing.
		if (ZalvoTiaApplication.mUserBase != null) {
			updateUser(ZalvoTiaApplication.mUserBase);
		}

	}

	/**
	 * 获取手机绑定信息
	 */
	public boolean isPhoneBound() {
		// False with no cached user; otherwise true only when the phone string is non-empty.
		if(ZalvoTiaApplication.mUserBase!=null){
		return !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getPhone());
		}else{
			return false;
		}
	}

	public void fetchUserInfo() {
		// Returns at once without a cached user. The request is asynchronous, so mUserBase changes
		// later in the handler, not before this method returns.
		if(ZalvoTiaApplication.mUserBase==null){
			return;
		}
		NSHttpClient httpClient = NSHttpClient.getInstance();
		httpClient.setTimeout(1000);
		RequestParams params = new RequestParams();
		String url = "http://api.showroom.example/user/getuserinfo";
		httpClient.get(url, params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if (responseString != null) {
							Gson gson = new Gson();

							// A parse error or an exception during the merge, such as a null data
							// object, ends the handler without any message; fields already copied
							// stay set.
							try {
								UserInfoResult result = gson.fromJson(
										responseString, UserInfoResult.class);
								if (result != null) {
									// A reply with code 4101 only carries a token: a non-empty one
									// replaces the cached token, an empty one shows a toast and
									// leaves the user unchanged.
									if (result.getCode() == 4101) {
										if(!TextUtils.isEmpty(result.getData().getToken())){
										ZalvoTiaApplication.mAccountManager.updateToken(result.getData().getToken());
										}else{
											ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "token服务器异常");
										}
									} else {
										// Any other code copies the listed fields onto the
										// existing mUserBase object instead of replacing it, so
										// unlisted fields keep their cached values and the avatar
										// is kept when the reply's is empty.
										UserBase infoFeed = result.getData();
										ZalvoTiaApplication.mUserBase.setMoney(infoFeed.getMoney());
										ZalvoTiaApplication.mUserBase.setPhone(infoFeed.getPhone());
										ZalvoTiaApplication.mUserBase.setNickname(infoFeed.getNickname());
										if (!TextUtils.isEmpty(infoFeed.getHeadimage120())) {
											ZalvoTiaApplication.mUserBase.setAvatarUrl120(infoFeed.getHeadimage120());
										}
										ZalvoTiaApplication.mUserBase.setWealth(infoFeed.getWealth());
										ZalvoTiaApplication.mUserBase.setWealthlevel(infoFeed.getWealthlevel());
										ZalvoTiaApplication.mUserBase.setTokencoin(infoFeed.getTokencoin());
										ZalvoTiaApplication.mUserBase.setNextlevelvalues(infoFeed.getNextlevelvalues());
										ZalvoTiaApplication.mUserBase.setWealthlevel(infoFeed.getWealthlevel());
										ZalvoTiaApplication.mUserBase.setSex(infoFeed.getSex());
										ZalvoTiaApplication.mUserBase.setStealthState(infoFeed.getStealthState());
										ZalvoTiaApplication.mUserBase.setStealthDueTime(infoFeed.getStealthDueTime());
										ZalvoTiaApplication.mUserBase.setRid(infoFeed.getRid());
										ZalvoTiaApplication.mUserBase.setIs_anchor(infoFeed.getIs_anchor());
										ZalvoTiaApplication.mUserBase.setVipId(infoFeed.getVipId());
										ZalvoTiaApplication.mUserBase.setIsCharge(infoFeed.getIsCharge());
										ZalvoTiaApplication.mUserBase.setCredit(infoFeed.getCredit());
										ZalvoTiaApplication.mUserBase.setIsCert(infoFeed.getIsCert());
										ZalvoTiaApplication.mUserBase.setPictureState(infoFeed.getPictureState());
										ZalvoTiaApplication.mUserBase.setPictureDueTime(infoFeed.getPictureDueTime());
										ZalvoTiaApplication.mUserBase.setDt_ticket(infoFeed.getDt_ticket());
										// updateUser saves the merged user and copies its stealth
										// fields into UserConfig.
										ZalvoTiaApplication.mAccountManager.updateUser(ZalvoTiaApplication.mUserBase);
									}
								}
							} catch (Exception e) {
							}

						}
					}

					// Failures are ignored, leaving the cached user as it was.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});
	}
}
