/*
 * Holds per-user settings in the preferences file "config" through one shared instance, separate
 * from AppConfig's file. Fixed keys cover login and cid, notifications, stealth state and its due
 * time, counters, UI flags, private-message options and a device id. setList/getList and
 * setString/getString let callers supply their own keys. Getters return a fixed default when a key
 * is unset, and several setters hand back the boolean returned by the helper's put*2 method.
 */
package com.ixvavel.sixninexiu.common;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.SharedPrefsHelper;

import java.util.ArrayList;

public class UserConfig {
	
	/**
	 * 公共配置保存文件名
	 */
	private static final String PREFS_NAME = "config";
	
	private static final String KEY_CID = "cid";
	private static final String KEY_IS_LOGIN = "is_login";
	
	/**
	 * Built when the class loads, so ZalvoTiaApplication.applicationContext must already be set
	 * before UserConfig is first used.
	 */
	private static final UserConfig INSTANCE = new UserConfig();
	
	private SharedPrefsHelper prefs = null;
	
	private UserConfig() {
		
		prefs = new SharedPrefsHelper(ZalvoTiaApplication.applicationContext, PREFS_NAME);
	}
	
	public static UserConfig getInstance() {
		
		return INSTANCE;
	}
	
	public String getCid() {
		
		// Returns null rather than "" when no cid was stored, so callers must check for null.
		return prefs.getString(KEY_CID, null);
	}
	
	public void setCid(String cid) {
		
		prefs.putString2(KEY_CID, cid);
	}
	
	public boolean isLogin() {
		
		return prefs.getBoolean(KEY_IS_LOGIN, false);
	}
	
	public void setLogin(boolean isLogin) {
		
		prefs.putBoolean2(KEY_IS_LOGIN, isLogin);
	}
	
	private static final String KEY_SET_NOTIFICATION = "SP_Notification_Status";
	/**
	 * 设置是否开启通知
	 */
	public void setNotificationEnabled(boolean enabled) {
	    prefs.putBoolean2(KEY_SET_NOTIFICATION, enabled);
    }
	
	/**
	 * 获取是否开启通知
	 */
	public boolean isNotificationEnabled() {
	    return prefs.getBoolean(KEY_SET_NOTIFICATION, false);
    }
	
	private static final String KEY_STEALTH_STATE = "SP_Stealth_State";
	/**
	 * 获取隐身状态
	 */
	public int getStealthState() {
	    // Returns 0 when no stealth state has been saved.
	    return prefs.getInt(KEY_STEALTH_STATE, 0);
    }
	
	/**
	 * 设置隐身状态
	 */
	public void setStealthState(int state) {
	    prefs.putInt2(KEY_STEALTH_STATE, state);
	}
	
	private static final String KEY_STEALTH_DUE_TIME = "SP_Stealth_Due_Time";
	
	/**
	 * 获取隐身到期时间
	 */
	public long getStealthDueTime() {
	    // Returns 0 when no due time was saved; the value is stored as a long exactly as given.
	    return prefs.getLong(KEY_STEALTH_DUE_TIME, 0);
	}
	
	/**
	 * 设置隐身到期时间
	 */
	public void setStealthDueTime(long dueTime) {
	    prefs.putLong2(KEY_STEALTH_DUE_TIME, dueTime);
	}
	
	/**
	 * 清空配置文件
	 */
	public void clear() {
		
		// Acts only on the "config" file; AppConfig's "app_config" file is left as is.
		prefs.clear2();
	}
	
	//--------------------------------------------------------------------------------------------
	
	private static final String KEY_DANMU_COUNT = "danmu_count";
	
	/*弹幕总数*/
	public int getDanmuCount() {
		// Returns 0 until a count is stored.
		return prefs.getInt(KEY_DANMU_COUNT, 0);
	}
	
	public void setDanmuCount(int count) {
		prefs.putInt2(KEY_DANMU_COUNT, count);
	}
	
	private static final String KEY_SHOW_MAGIC_NEW = "showMagic_new";
	
	public void setShowMagicNew(int isNew) {
		prefs.putInt2(KEY_SHOW_MAGIC_NEW, isNew);
	}
	
	public int getShowMagicNew() {
		return prefs.getInt(KEY_SHOW_MAGIC_NEW, 0);
	}

	//--------------------------------------------------------------------------------------------
	
	private static final String KEY_MB_PLAY_BT_LEVEL = "mb_play_bt_level";
	
	public float getMbPlayBtLevel() {
		// Defaults to 1.0f when no level has been saved.
		return prefs.getFloat(KEY_MB_PLAY_BT_LEVEL, 1.0f);
	}
	
	public void setMbPlayBtLevel(float level) {
		prefs.putFloat2(KEY_MB_PLAY_BT_LEVEL, level);
	}
	
	//--------------------------------------------------------------------------------------------
	
	// 按key存储列表
	public void setList(String key, ArrayList list) {
    	
    	// The caller's key shares the file with the fixed keys here, so passing a name such as
    	// "cid" would overwrite that setting.
    	prefs.putList(key, list);
    }
	
	public ArrayList getList(String key) {
		
		return prefs.getList(key);
	}
	
	//--------------------------------------------------------------------------------------------
	
	// 斗图 首次
	private static final String KEY_MB_IS_FIRST_DOUTU_POP = "mb_is_first_doutu";
	
	public boolean isFirstDoutu() {
		// Defaults to true until a caller stores false.
		return prefs.getBoolean(KEY_MB_IS_FIRST_DOUTU_POP, true);
	}
	
	public void setFirstDoutu(boolean isFirst) {
		prefs.putBoolean2(KEY_MB_IS_FIRST_DOUTU_POP, isFirst);
	}
	
	//--------------------------------------------------------------------------------------------
	
	// 存储字符串
	public void setString (String key, String value) {
		// Caller-chosen keys share the file with the fixed keys; getString returns "" for a
		// missing key.
		prefs.putString2(key, value);
	}
	
	public String getString(String key) {
		return prefs.getString(key, "");
	}
	
	//--------------------------------------------------------------------------------------------
	/*
	 * 私信模块
	 */
	// 存储是否接收陌生人消息 默认开启
	private static final String KEY_RECEVIE_STRANGER = "recive_stranger";
	
	public void setReceiveStranger(boolean isFirst) {
		prefs.putBoolean2(KEY_RECEVIE_STRANGER, isFirst);
	}
	
	public boolean isReceiveStranger() {
		// Defaults to true, so stranger messages count as accepted until set to false.
		return prefs.getBoolean(KEY_RECEVIE_STRANGER, true);
	}
	
	// 存储好友设置 是否可以添加好友默认
	private static final String KEY_CAN_ADD_FRIEND_STATUS = "can_add_friend_status";
	
	public boolean setCanAddFriend(boolean isAdd) {
		// Returns the helper's result for the write; the getter below defaults to true.
		return prefs.putBoolean2(KEY_CAN_ADD_FRIEND_STATUS, isAdd);
	}
	
	public boolean isCanAddFriend() {
		return prefs.getBoolean(KEY_CAN_ADD_FRIEND_STATUS, true);
	}
	
	// 存储好友设置 是否显示提示框, true显示 false 不显示
	private static final String KEY_FRIEND_SETTING_TIPS = "friend_setting_tips";
	
	public boolean setFriendSettingTips(boolean isTip) {
		return prefs.putBoolean2(KEY_FRIEND_SETTING_TIPS, isTip);
	}
	
	public boolean isFriendSettingTips() {
		// Defaults to true, so the tip counts as shown until a caller stores false.
		return prefs.getBoolean(KEY_FRIEND_SETTING_TIPS, true);
	}
	
	// 保存陌生人消息通知默认开关
	private static final String KEY_STRANGER_MSG_NOTICE = "stranger_msg_notice";
	
	public boolean setStrangerMsgNotice(boolean isNotice) {
		return prefs.putBoolean2(KEY_STRANGER_MSG_NOTICE, isNotice);
	}
	
	public boolean isStrangerMsgNotice() {
		// Like the other private-message switches here, this defaults to true when unset.
		return prefs.getBoolean(KEY_STRANGER_MSG_NOTICE, true);
	}
	
	// 保存好友消息通知默认开关
	private static final String KEY_FRIENDS_MSG_NOTICE = "friends_msg_notice";
	
	public boolean setFriendsMsgNotice(boolean isNotice) {
		return prefs.putBoolean2(KEY_FRIENDS_MSG_NOTICE, isNotice);
	}
	
	public boolean isFriendsMsgNotice() {
		return prefs.getBoolean(KEY_FRIENDS_MSG_NOTICE, true);
	}
	
	// 存储消息通知开关
	private static final String KEY_MSG_NOTICE = "msg_notice";
	
	public boolean setMsgNotice(boolean isNotice) {
		return prefs.putBoolean2(KEY_MSG_NOTICE, isNotice);
	}
	
	public boolean isMsgNotice() {
		// Defaults to true when unset.
		return prefs.getBoolean(KEY_MSG_NOTICE, true);
	}
	
	// 存储消息显示
	private static final String KEY_MSG_SHOW_ALL = "msg_show_all";
	
	public boolean isMsgShowAll() {
		return prefs.getBoolean(KEY_MSG_SHOW_ALL, true);
	}
	
	public boolean setMsgShowAll(boolean isShow) {
		return prefs.putBoolean2(KEY_MSG_SHOW_ALL, isShow);
	}
	
	// 存储sm deviceId
	private static final String KEY_SM_DEVICE_ID = "sm_device_id";
	
	public boolean setSmDeviceId(String deviceId) {
		return prefs.putString2(KEY_SM_DEVICE_ID, deviceId);
	}
	
	public String getSmDeviceId() {
		// Returns "" when no device id has been stored.
		return prefs.getString(KEY_SM_DEVICE_ID, "");
	}
	
}
