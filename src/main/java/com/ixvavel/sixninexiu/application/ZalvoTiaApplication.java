/*
 * Holds process-wide state in public static fields that onCreate fills when the process starts:
 * the application context, screen size in pixels, channel, image loader and account manager.
 * Static helpers wrap Universal Image Loader display calls and display-metric lookups, and build
 * singletons on first use (APK operator, Qiniu upload manager, video cache proxy). Small flags,
 * strings and lists live in one private SharedPreferences file, with the lists stored as Gson JSON
 * strings. Every preference helper reaches the file through applicationContext, so it needs
 * onCreate to have run first.
 */
package com.ixvavel.sixninexiu.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvavel.sixninexiu.bean.ActivityNotification;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.bean.EggImageResult;
import com.ixvavel.sixninexiu.bean.MusicInfo;
import com.ixvavel.sixninexiu.bean.NativeVideo;
import com.ixvavel.sixninexiu.bean.RoomSystemMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.AppConfig;
import com.ixvavel.sixninexiu.common.net.RequestHelper;
import com.ixvavel.sixninexiu.common.util.AccountManager;
import com.ixvavel.sixninexiu.gamebuttjoint.ApkOperator;
import com.ixvavel.sixninexiu.login.LoginStateManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's Application: holds the process-wide state (current user, account manager, image
 * loader, screen size, device ids, network type) and the small preference flags the screens share.
 */
public class ZalvoTiaApplication extends Application {

	/** Network types kept in {@link #currentNetType}. */
	public enum NetType {
		/**
		 * currentNetType starts as NONET; the field is public, so code outside this class sets it.
		 */
		NONET, WIFI, MOBILE
	}

	/**
	 * The single preference file that holds every flag, string and JSON list kept by this class.
	 */
	private static final String PREFS_NAME = "zalvotia_app";

	/**
	 * Both are null until onCreate runs.
	 */
	public static ZalvoTiaApplication mApp;
	public static Context applicationContext;
	/**
	 * onCreate hands its current value to loginStateManager; nothing in this class assigns it.
	 */
	public static UserBase mUserBase;
	public static AccountManager mAccountManager;
	public static ImageLoader mImageLoader;
	public static String IMEIcode = "";
	public static String verifyId = "";
	public static String cid;
	public static String UMENG_CHANNEL = "";
	public static String province;
	public static String roomType = "";
	public static NetType currentNetType = NetType.NONET;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * clearNotifications sets both counts back to zero together with the two notification lists.
	 */
	public static int unreadAnchors;
	public static int unreadActivities;
	public static int is_black;
	public static boolean sign_getSignInfo_flag;
	public static boolean isShowDouTu;
	public static boolean isChangeCity;
	/**
	 * Unlike the other booleans, this one starts as true; it lives in memory only and is not
	 * saved.
	 */
	public static boolean showFirstCharge = true;
	public static boolean isShowHotGame;
	public static EggImageResult eggImageData;
	public static List<ActivityNotification> activityNotifications = new ArrayList<ActivityNotification>();
	public static List<AnchorNotification> anchorNotifications = new ArrayList<AnchorNotification>();
	public static Map<Integer, Boolean> mMineDouTuCache = new HashMap<Integer, Boolean>();

	/**
	 * Created when the class loads rather than in onCreate, so getManager never returns null.
	 */
	private static LoginStateManager loginStateManager = new LoginStateManager();
	private static ApkOperator apkOperator;
	private static UploadManager uploadManager;
	private static String uploadManagerUrl;
	private static HttpProxyCacheServer proxy;
	/**
	 * The setters replace these lists outright, and the getters return that same list object.
	 */
	private static List<RoomSystemMessage> roomSystemMessageList = new ArrayList<RoomSystemMessage>();
	private static List<String> hotWordList = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		applicationContext = getApplicationContext();
		// Taken once at startup, so these fields keep the launch-time size, while getScreenWidth
		// and getScreenHeight read the metrics on each call.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		UMENG_CHANNEL = AppConfig.getInstance().getChannel();
		RequestHelper.initNetType();
		// The loader must be initialised before any displayImage call. Its defaults cache in
		// memory and on disk and decode as RGB_565, which uses 2 bytes per pixel with no alpha: a
		// 720x1280 picture takes 1,843,200 bytes instead of 3,686,400 as ARGB_8888.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true)
						.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build())
				.build());
		mImageLoader = ImageLoader.getInstance();
		mAccountManager = AccountManager.getInstance();
		loginStateManager.setUser(mUserBase);
	}

	/**
	 * This runs on every call; Android keeps one SharedPreferences instance per file name, so
	 * repeated lookups reuse it.
	 */
	private static SharedPreferences prefs() {
		return applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static boolean getFlag(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	private static void setFlag(String key, boolean value) {
		// apply writes to disk in the background, but a read made right after already sees the new
		// value in memory.
		prefs().edit().putBoolean(key, value).apply();
	}

	/**
	 * This is the same singleton that mImageLoader holds after onCreate.
	 */
	public static ImageLoader getImageLoaderConfig() {
		return ImageLoader.getInstance();
	}

	/**
	 * Loads the image into the view using the default options set in onCreate.
	 */
	public static void displayImage(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view);
	}

	public static void displayImage(ImageView view, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	public static void displayImage(ImageView view, String url, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, view, listener);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Looks up the platform dimen by name and returns 0 when no such resource exists.
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static LoginStateManager getManager() {
		return loginStateManager;
	}

	/**
	 * Built from applicationContext on the first call and reused after that.
	 */
	public static ApkOperator getApkOperator() {
		if (apkOperator == null) {
			apkOperator = new ApkOperator(applicationContext);
		}
		return apkOperator;
	}

	public static UploadManager getQiNiuUpLoadManager() {
		// system property qiniu.upload.url (the backend stand-in's upload URL): its host is the only up host
		String upUrl = System.getProperty("qiniu.upload.url");
		// A new manager is built only when the property is set and differs from the URL last used.
		// Repeated calls with the same value keep one manager, and a changed value replaces it.
		if (!TextUtils.isEmpty(upUrl) && !upUrl.equals(uploadManagerUrl)) {
			uploadManagerUrl = upUrl;
			com.qiniu.android.collect.Config.isUpload = false; // no upload log to the SDK's log server
			// HTTPS is used only when the URL begins with "https:". The text after "://" becomes
			// the one host in the fixed zone.
			uploadManager = new UploadManager(new Configuration.Builder().useHttps(upUrl.startsWith("https:"))
					.zone(new FixedZone(new String[]{upUrl.substring(upUrl.indexOf("://") + 3)})).build());
		}
		// Reached when the property was never set: a default manager is built once and reused, and
		// a later property value still replaces it.
		if (uploadManager == null) {
			uploadManager = new UploadManager();
		}
		return uploadManager;
	}

	/**
	 * One shared video cache proxy, built on first use from the application context.
	 */
	public static HttpProxyCacheServer getProxy() {
		if (proxy == null) {
			proxy = new HttpProxyCacheServer(applicationContext);
		}
		return proxy;
	}

	/**
	 * Both lists and both unread counts are reset in one step, so the counts never outlive the
	 * lists.
	 */
	public static void clearNotifications() {
		activityNotifications.clear();
		anchorNotifications.clear();
		unreadActivities = 0;
		unreadAnchors = 0;
	}

	/** Local short-video drafts, kept as JSON so they survive a restart. */
	public static List<NativeVideo> getVideoDataInfo() {
		// A missing key reads as "[]", which is an empty list. Gson gives null for JSON null, and
		// the check below turns that into an empty list too.
		List<NativeVideo> list = new Gson().fromJson(prefs().getString("video_data_info", "[]"),
				new TypeToken<List<NativeVideo>>() {
				}.getType());
		return list == null ? new ArrayList<NativeVideo>() : list;
	}

	/** Adds the draft, or replaces the one with the same video index. */
	public static void setVideoDataInfo(NativeVideo video) {
		// Each call reads and parses the whole saved list, changes it, then rewrites all of it.
		List<NativeVideo> list = getVideoDataInfo();
		for (int i = 0; i < list.size(); i++) {
			// TextUtils.equals treats two null indexes as equal, so drafts without an index
			// replace each other.
			if (TextUtils.equals(list.get(i).getVideoIndex(), video.getVideoIndex())) {
				list.set(i, video);
				saveVideoDataInfo(list);
				return;
			}
		}
		list.add(video);
		saveVideoDataInfo(list);
	}

	public static void removeVideoDataInfo(NativeVideo video) {
		List<NativeVideo> list = getVideoDataInfo();
		// Walking backwards means a removal never shifts an entry still waiting to be checked;
		// every draft with that index is removed, not just the first.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (TextUtils.equals(list.get(i).getVideoIndex(), video.getVideoIndex())) {
				list.remove(i);
			}
		}
		saveVideoDataInfo(list);
	}

	private static void saveVideoDataInfo(List<NativeVideo> list) {
		prefs().edit().putString("video_data_info", new Gson().toJson(list)).apply();
	}

	/**
	 * The two one-key registration flags both default to false.
	 */
	public static boolean isUseOnekeyReister() {
		return getFlag("use_onekey_register", false);
	}

	public static void setuseOnkeyRegist(boolean value) {
		setFlag("use_onekey_register", value);
	}

	public static boolean isChangeOnekeyReisterPwd() {
		return getFlag("onekey_register_change_pwd", false);
	}

	public static void setOnkeyRegisterChangePwd(boolean value) {
		setFlag("onekey_register_change_pwd", value);
	}

	/**
	 * A user counts as charged when one is set and its charge field is nonzero; with no user the
	 * answer is false.
	 */
	public static boolean isCharged() {
		return mUserBase != null && mUserBase.getIsCharge() != 0;
	}

	/**
	 * The first-use and guide flags default to true until something sets them to false.
	 */
	public static boolean isFirstUsed() {
		return getFlag("first_used", true);
	}

	public static void setFirstUsed(boolean value) {
		setFlag("first_used", value);
	}

	public static void setIsAssignVerFirst(boolean value) {
		setFlag("assign_ver_first", value);
	}

	public static boolean isShowFirstPayGiftTips() {
		return getFlag("first_pay_gift_tips", true);
	}

	public static boolean isShowGuidePicVideoRecord() {
		return getFlag("guide_video_record", true);
	}

	public static void setShowGuidePicVideoRecord(boolean value) {
		setFlag("guide_video_record", value);
	}

	public static boolean isShowGuidePicOperation() {
		return getFlag("guide_operation", true);
	}

	public static void setShowGuidePicOperation(boolean value) {
		setFlag("guide_operation", value);
	}

	public static boolean isShowDeluxeGuidePic() {
		return getFlag("guide_deluxe", true);
	}

	public static void setShowDeluxeGuidePic(boolean value) {
		setFlag("guide_deluxe", value);
	}

	public static boolean isFirstIntoDeluxe() {
		return getFlag("first_into_deluxe", true);
	}

	public static void setFirstIntoDeluxe(boolean value) {
		setFlag("first_into_deluxe", value);
	}

	public static void setSignDate(String date) {
		prefs().edit().putString("sign_date", date).apply();
	}

	/**
	 * Both keys are written in one edit. getUserNameAndUrl returns them under "username" and
	 * "url", with an empty string for a value never set.
	 */
	public static void setUserNameAndUrl(String name, String url) {
		prefs().edit().putString("user_name", name).putString("user_url", url).apply();
	}

	public static Map<String, String> getUserNameAndUrl() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", prefs().getString("user_name", ""));
		map.put("url", prefs().getString("user_url", ""));
		return map;
	}

	/**
	 * The index and content are saved together, and each reads back as "" when unset.
	 */
	public static void setRecordMusicType(String index, String content) {
		prefs().edit().putString("music_type_index", index).putString("music_type_content", content).apply();
	}

	public static String getRecordMusicTypeIndex() {
		return prefs().getString("music_type_index", "");
	}

	public static String getRecordMusicTypeContent() {
		return prefs().getString("music_type_content", "");
	}

	/**
	 * Takes strings that are already JSON; the getters below parse them as arrays of MusicInfo and
	 * of strings.
	 */
	public static void setRecordUseMusic(String musicListJson, String musicIdsJson) {
		prefs().edit().putString("record_music_list", musicListJson).putString("record_music_ids", musicIdsJson).apply();
	}

	public static List<MusicInfo> getRecordUseMusicList() {
		List<MusicInfo> list = new Gson().fromJson(prefs().getString("record_music_list", "[]"),
				new TypeToken<List<MusicInfo>>() {
				}.getType());
		return list == null ? new ArrayList<MusicInfo>() : list;
	}

	public static List<String> getRecordUseMusicIDs() {
		List<String> list = new Gson().fromJson(prefs().getString("record_music_ids", "[]"),
				new TypeToken<List<String>>() {
				}.getType());
		return list == null ? new ArrayList<String>() : list;
	}

	/**
	 * These lists live in memory only and are lost when the process ends, unlike the preference
	 * values above.
	 */
	public static void setRoomSystemMessageList(List<RoomSystemMessage> list) {
		roomSystemMessageList = list;
	}

	public static List<RoomSystemMessage> sgetRoomSystemMessageList() {
		return roomSystemMessageList;
	}

	public static void setHotWordList(List<String> list) {
		hotWordList = list;
	}

	public static List<String> getHotWordList() {
		return hotWordList;
	}
}
