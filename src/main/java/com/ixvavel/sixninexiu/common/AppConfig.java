/*
 * Keeps app-wide flags (channel, verification, third-party use, announcement version, the
 * "discover" click and first-use markers) in the preferences file "app_config" through one shared
 * instance. Each getter reads a fixed key with a fixed default, and each setter writes that key
 * through the helper's put*2 method.
 */
package com.ixvavel.sixninexiu.common;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.SharedPrefsHelper;

public class AppConfig {

	/**
	 * 公共配置保存文件名
	 */
	private static final String APP_CONFIG_NAME = "app_config";

	/**
	 * Built eagerly when the class loads, so ZalvoTiaApplication.applicationContext must already
	 * be set before AppConfig is first touched.
	 */
	private static final AppConfig INSTANCE = new AppConfig();

	/**
	 * Built once in the constructor and used by every accessor, so all of them read and write the
	 * same "app_config" file.
	 */
	private SharedPrefsHelper prefs = null;

	private AppConfig() {

		prefs = new SharedPrefsHelper(ZalvoTiaApplication.applicationContext, APP_CONFIG_NAME);
	}

	public static AppConfig getInstance() {

		return INSTANCE;
	}

	private static final String KEY_CHANNEL = "ch_an";

	/**
	 * 获取渠道号
	 */
	public String getChannel() {
		// Returns "" when no channel has been stored.
		return prefs.getString(KEY_CHANNEL, "");
	}

	public void setChannel(String channel) {
		prefs.putString2(KEY_CHANNEL, channel);
	}

	private static final String KEY_VERIFICATION = "vf";

	/**
	 * 是否是已认证用户
	 */
	public boolean isVerified() {
		return prefs.getBoolean(KEY_VERIFICATION, false);
	}

	/**
	 * 设置该用户是否已认证
	 */
	public void setVerified(boolean isV) {
		prefs.putBoolean2(KEY_VERIFICATION, isV);
	}

	private static final String KEY_USETHIRD = "useThird";

	/**
	 * 是否使用第三方
	 */
	public boolean isUseThird() {
		return prefs.getBoolean(KEY_USETHIRD, false);
	}

	public void setUseThird(boolean isUseThird) {
		prefs.putBoolean2(KEY_USETHIRD, isUseThird);
	}

	private static final String KEY_ANNOUNCE_VERSION = "annouce_version";// 公告版本

	public void setAnnounceVersion(int version) {
		prefs.putInt2(KEY_ANNOUNCE_VERSION, version);
	}

	public int getAnnounceVersion() {
		// Returns -1 while no announcement version has been saved, so the unset state differs from
		// any saved version of 0 or more.
		return prefs.getInt(KEY_ANNOUNCE_VERSION, -1);
	}

	private static final String KEY_CLICK_DISCOVER = "is_click_discover";// 点击了"发现"

	public boolean isClickDiscover() {
		return prefs.getBoolean(KEY_CLICK_DISCOVER, false);
	}

	public void setClickDiscover(boolean b) {
		prefs.putBoolean2(KEY_CLICK_DISCOVER, b);
	}

	/**
	 * 清空配置文件
	 */
	public void clear() {

		// Acts only on the helper built for "app_config"; UserConfig keeps its own helper on the
		// separate file "config".
		prefs.clear2();
	}

	private static final String KEY_FIRST_USE_WWJ = "is_first_use_wwj";

	public boolean isFirstUseWwj() {
		// Defaults to true, so the first-use check passes until a caller stores false.
		return prefs.getBoolean(KEY_FIRST_USE_WWJ, true);
	}

	public void setFirstUseWwj(boolean b) {
		prefs.putBoolean2(KEY_FIRST_USE_WWJ, b);
	}

	private static final String KEY_IS_FIRST_SHORT_VIDEO = "is_first_short_video";

	public boolean isFirstShortVideo() {
		return prefs.getBoolean(KEY_IS_FIRST_SHORT_VIDEO, true);
	}

	public boolean setFirstShortVideo(boolean b) {
		// Unlike most setters here, this one hands back the boolean that putBoolean2 returns.
		return prefs.putBoolean2(KEY_IS_FIRST_SHORT_VIDEO, b);
	}

}
