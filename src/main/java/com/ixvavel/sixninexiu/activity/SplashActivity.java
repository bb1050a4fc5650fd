/*
 * Runs the launch screen: it applies the saved push mode, shows a cached ad image if an earlier
 * start stored one, starts background download services, asks for runtime permissions and sends
 * config, room and badge requests whose results go into application-wide static fields. After a
 * delay of 800 ms, or 3000 ms when an ad is shown, uiHandler opens MainTabActivity and marks the
 * account synced when a user exists. A tap on the ad or on the skip text can navigate sooner.
 * isClicked and isJump keep a tap and the timed message from both starting a screen.
 */
package com.ixvavel.sixninexiu.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AdvertiseMent;
import com.ixvavel.sixninexiu.bean.Badge;
import com.ixvavel.sixninexiu.bean.BadgesData;
import com.ixvavel.sixninexiu.bean.BadgesResult;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.RoomSystemMsgResultInfo;
import com.ixvavel.sixninexiu.bean.TaskBadge;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.RatingPrefs;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.AdvertiseMentManager;
import com.ixvavel.sixninexiu.config.NotificationConfig;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.game.GameCenterHelper;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.login.LoginErrorHandler;
import com.ixvavel.sixninexiu.push.GeTuiBroadcastReceiver;
import com.ixvavel.sixninexiu.service.DownLoadService;
import com.ixvavel.sixninexiu.service.LuckDrawDownLoadService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * SplashActivity 加载界面
 */
@SuppressLint("NewApi")
public class SplashActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Codes for the timed messages: FILED is posted when no stored user exists and SUCCESS when
	 * one does, both after countdown ms.
	 */
	private final int MSG_LOGIN_FILED = 301;
	private final int MSG_LOGIN_SUCCESS = 201;
	private final int MSG_CHECK_FACETRECK = 98;
	private final int FIRSTPUBLIC_TYPE_ZALVOTIA = 0;
	private final int FIRSTPUBLIC_TYPE_360 = 1;
	private final int FIRSTPUBLIC_TYPE_SOUGOU = 2;
	private final int FIRSTPUBLIC_TYPE_SHANPING = 3;
	/**
	 * First entry of the cached ad response; stays null without a cached ad and image, and only
	 * when it is non-null does the splash image get the bitmap and become clickable.
	 */
	private AdvertiseMent advertiseMent;
	/**
	 * Filled asynchronously by getRoominfo for type "2" ads, so it may still be null when the user
	 * taps.
	 */
	private RoomInfo roomInfo;
	private ImageView img;
	private RelativeLayout rela;
	private ImageView iv_firstPublish;
	private AdvertiseMentManager mAdvertiseMentManager;
	private PushManager pushManager;
	/**
	 * Delay in ms before the automatic jump when no ad is shown; initAdInfo raises countdown to
	 * 3000 when it has one.
	 */
	private final long DEFUALT_SPLASH_DISPLAY_TIME = 800;

	/**
	 * Runtime permissions requested on Android 6.0 and later; permissionSuccess is compared
	 * against this array's length.
	 */
	String[] permissionList = new String[] { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_EXTERNAL_STORAGE };

	/**
	 * Running count of permissions taken as granted, across the initial check and the request
	 * result; it is never reset.
	 */
	int permissionSuccess = 0;

	/**
	 * Set once the handler navigates, so any later queued message does nothing.
	 */
	private boolean isJump = false;
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// isJump guards against a second message; removeCallbacksAndMessages below also drops
			// any other pending one, such as a second post made when initData runs again.
			if (isJump) {
				return;
			}
			switch (msg.what) {
			case MSG_LOGIN_FILED:
				// A tap that has already started its own navigation wins over the timer.
				if (isClicked) {
					return;
				}
				isJump = true;
				goMainWithoutLogin();
				uiHandler.removeCallbacksAndMessages(null);
				break;
			case MSG_LOGIN_SUCCESS:
				if (isClicked) {
					return;
				}
				isJump = true;
				goMain();
				uiHandler.removeCallbacksAndMessages(null);
				break;
			}
		}

	};
	private String jsonStr;
	private long countdown = DEFUALT_SPLASH_DISPLAY_TIME;
	private TextView tv_adver_into;
	/**
	 * Set when a tap starts navigation, and reset to false when the tap does nothing, so the timed
	 * jump still fires.
	 */
	private boolean isClicked = false;

	/**
	 * Order matters: initAdInfo runs before initData so advertiseMent, bitmap and countdown are
	 * set before the image is filled and the delayed message posted, and the views are looked up
	 * only after setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StatsTracker.getInstance().release();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LoginErrorHandler errorHandler = new LoginErrorHandler();
		errorHandler.checkToken();

		mAdvertiseMentManager = AdvertiseMentManager.getInstance();
		initAdInfo();
		PushManager.getInstance().initialize(this.getApplicationContext(), null);
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(),
				GeTuiBroadcastReceiver.class);
		if (pushManager == null) {
			pushManager = PushManager.getInstance();
		}
		super.onCreate(savedInstanceState);

		NotificationConfig notificationConfig = new NotificationConfig(getApplicationContext());
		// Mode 0 turns push on, 2 turns it off, and 1 turns it on after calling setSilentTime with
		// 0 and 8; any other value leaves the push settings untouched.
		if (notificationConfig.getPushMode() == 0) {
			pushManager.turnOnPush(getApplicationContext());
		} else if (notificationConfig.getPushMode() == 2) {
			pushManager.turnOffPush(getApplicationContext());
		} else if (notificationConfig.getPushMode() == 1) {
			pushManager.setSilentTime(getApplicationContext(), 0, 8);
			pushManager.turnOnPush(getApplicationContext());
		}

		setContentView(R.layout.ns_splash);
		rela = (RelativeLayout) findViewById(R.id.linear_advertisement);
		iv_firstPublish = (ImageView) findViewById(R.id.iv_copyright_shoufa);
		tv_adver_into = (TextView) findViewById(R.id.tv_adver_into);
		setFirstPublish(0);
		initData();
		// On devices below 6.0 this calls initData a second time.
		toDoAccessibility(this);

		GameCenterHelper.loadVersionList(null);
		getRoomSystemMessage();
		getSystemBadgesData();
		ZalvoTiaApplication.showFirstCharge = true;
		RatingPrefs.reset();
		StatsTracker.recordEventAndSend("90902");
	}

	/**
	 * Values other than 0 to 3 leave the view as the layout defines it.
	 */
	private void setFirstPublish(int publishType) {
		switch (publishType) {
		case FIRSTPUBLIC_TYPE_ZALVOTIA:
			iv_firstPublish.setVisibility(View.GONE);
			break;

		case FIRSTPUBLIC_TYPE_360:
			iv_firstPublish.setVisibility(View.VISIBLE);
			iv_firstPublish.setImageResource(R.drawable.icon_copyright_360info);
			break;
		case FIRSTPUBLIC_TYPE_SOUGOU:
			iv_firstPublish.setVisibility(View.VISIBLE);
			iv_firstPublish.setImageResource(R.drawable.icon_copyright_sougouinfo);
			break;
		case FIRSTPUBLIC_TYPE_SHANPING:
			iv_firstPublish.setVisibility(View.VISIBLE);
			iv_firstPublish.setImageResource(R.drawable.icon_copyright_shanpininfo);
			break;
		}
	}

	/**
	 * Requests a fresh ad, while this launch shows only the cached one loaded by initAdInfo; then
	 * it copies a saved nickname into the in-memory user, starts two download services, sizes the
	 * splash image and posts the timed jump.
	 */
	protected void initData() {
		mAdvertiseMentManager.requestAd();
		SharedPreferences preferences = getSharedPreferences("user_edit", Context.MODE_PRIVATE);
		String name = "";
		if (preferences != null) {
			name = preferences.getString("nickname", "");
		}
		// An empty or missing saved nickname leaves the in-memory user unchanged.
		if (!"".equals(name) && ZalvoTiaApplication.mUserBase != null) {
			ZalvoTiaApplication.mUserBase.setNickname(name);
		}
		ComponentName splashName = new ComponentName(this, DownLoadService.class);
		Intent splashIntent = new Intent("com.ixvavel.sixninexiu.service.DownLoadService.getgiftlist");
		splashIntent.setComponent(splashName);
		startService(splashIntent);

		// 更新大转盘.
		ComponentName luckName = new ComponentName(this, LuckDrawDownLoadService.class);
		Intent luckIntent = new Intent();
		luckIntent.setComponent(luckName);
		startService(luckIntent);

		img = (ImageView) findViewById(R.id.iv_splash);
		ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
		layoutParams.width = ZalvoTiaApplication.getScreenWidth(this);
		// Height follows a 9:16 portrait ratio in integer math; a 1080 px wide screen gives 1080 *
		// 16 / 9 = 1920 px.
		layoutParams.height = layoutParams.width * 16 / 9;
		img.setLayoutParams(layoutParams);
		// The skip text is shown only together with an ad, and both views route taps to onClick.
		if (advertiseMent != null) {
			img.setImageBitmap(bitmap);
			img.setOnClickListener(this);
			tv_adver_into.setVisibility(View.VISIBLE);
			tv_adver_into.setOnClickListener(this);
		}

		// hasUser picks which message is posted; both wait countdown ms, so a cached ad stays up
		// 3000 ms instead of 800.
		if (!isClicked) {
			if (ZalvoTiaApplication.mAccountManager != null && ZalvoTiaApplication.mAccountManager.hasUser()) {
				uiHandler.sendEmptyMessageDelayed(MSG_LOGIN_SUCCESS, countdown);
			} else {
				uiHandler.sendEmptyMessageDelayed(MSG_LOGIN_FILED, countdown);
			}
		}
	}

	/**
	 * 安卓6.0以上后 请求权限.
	 */
	public void toDoAccessibility(Activity activity) {
		// Below API 23 permissions are granted at install, so it goes straight to initData.
		// Otherwise it collects the permissions not yet granted and requests them with code 101;
		// if all five are already granted, no request is made.
		List<String> list = new ArrayList<>();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			initData();
			return;
		}
		for (int i = 0; i < permissionList.length; i++) {
			if (ContextCompat.checkSelfPermission(activity, permissionList[i]) != PackageManager.PERMISSION_GRANTED) {
				// 没有这个权限
				list.add(permissionList[i]);
			} else {
				permissionSuccess++;
			}
		}
		if (permissionSuccess == permissionList.length) {
			return;
		}
		String[] requestPermissions = new String[list.size()];
		for (int j = 0; j < list.size(); j++) {
			requestPermissions[j] = list.get(j);
		}
		ActivityCompat.requestPermissions(activity, requestPermissions, 101);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 101) {
			if (grantResults.length > 0) {
				for (int i = 0; i < grantResults.length; i++) {
					permissionSuccess++;
					if (permissionSuccess == permissionList.length) {
					}
				}
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onObjectPause(this);
		StatsTracker.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onObjectResume(this);
		StatsTracker.onActivityResume(this);
	}

	/**
	 * Needs a parsed response with at least one entry and the cached bitmap; if either is missing,
	 * advertiseMent stays null and countdown stays 800. With an ad it waits 3000 ms and, for type
	 * "2" ads, starts loading roomInfo so a tap can open that room.
	 */
	private void initAdInfo() {
		// The ad that openappad gave on an earlier start (json and image cached by AdvertiseMentManager).
		com.ixvavel.sixninexiu.bean.AdvertiseMentResult ad = mAdvertiseMentManager.parseAdResponse(mAdvertiseMentManager.loadJson());
		bitmap = mAdvertiseMentManager.loadBitmap();
		if (ad == null || ad.getData() == null || ad.getData().isEmpty() || bitmap == null) return;
		advertiseMent = ad.getData().get(0);
		countdown = 3000;
		if (TextUtils.equals(advertiseMent.getAd_type(), "2")) getRoominfo(advertiseMent.getRid());
	}

	/**
	 * Reached only after hasUser was checked on a non-null mAccountManager; finish removes the
	 * splash from the back stack.
	 */
	private void goMain() {
		ZalvoTiaApplication.mAccountManager.setSynced(true);
		startActivity(new Intent(SplashActivity.this, MainTabActivity.class));
		finish();
	}

	private void goMainWithoutLogin() {
		startActivity(new Intent(SplashActivity.this, MainTabActivity.class));
		finish();
	}

	private void goMainUsedLogin() {

		Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
		loginIntent.putExtra("login", true);
		startActivity(loginIntent);
		overridePendingTransition(R.anim.alpha_out, R.anim.alpha_in);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_splash:
			// Set after the double-click check, so a tap that is ignored as too fast leaves the
			// timed jump in place.
			if (CommonUtils.isFastDoubleClick())
				return;
			isClicked = true;
			if (TextUtils.equals(advertiseMent.getAd_type(), "1")) {// 外链
				Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
				Bundle bundle = new Bundle();
				if (roomInfo != null) {
					bundle.putString("roomId", roomInfo.getRid() + "");
					bundle.putInt("roomType", roomInfo.getRoomType());
					bundle.putInt("isPlay", roomInfo.getStatus());
					bundle.putString("anchorId", roomInfo.getUid() + "");
				} else {
					bundle.putString("url", advertiseMent.getLink_url());
					bundle.putString("title", advertiseMent.getTitle());
					bundle.putBoolean("pushOutActivity", true);
					bundle.putString("advertiseMentTitle", advertiseMent.getTitle());
					bundle.putInt("notificationtype", 99);
					bundle.putBoolean("isLoginIn", true);
				}
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				finish();
			} else if (TextUtils.equals(advertiseMent.getAd_type(), "2")) {// 直播
				// Without a loaded roomInfo this tap is ignored and the timed jump still runs.
				if (roomInfo != null) {
					Intent intent1 = new Intent(SplashActivity.this, MainTabActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("roomId", advertiseMent.getRid());
					bundle.putInt("roomType", roomInfo.getRoomType());
					bundle.putInt("isPlay", roomInfo.getStatus());
					bundle.putString("anchorId", roomInfo.getUid() + "");
					intent1.putExtra("bundle", bundle);
					startActivity(intent1);
					finish();
				} else {
					isClicked = false;
				}
			} else if (TextUtils.equals(advertiseMent.getAd_type(), "3")) {// 点击图片无效
				isClicked = false;
			}
			break;
		case R.id.tv_adver_into:
			// Setting isClicked makes the pending timed message return without navigating.
			isClicked = true;
			if (ZalvoTiaApplication.mAccountManager != null && ZalvoTiaApplication.mAccountManager.hasUser()) {
				goMain();
			} else {
				goMainWithoutLogin();
			}
			break;
		}

	}

	/**
	 * Ad image from initAdInfo; recycled in onDestroy, so nothing may draw it after that.
	 */
	private Bitmap bitmap = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
	}

	/**
	 * Fetches app configuration and copies each part that is present into static fields: system
	 * messages and chat hot words only when non-empty, the dou-tu flag either way, both pay types,
	 * and the hot-game flag only toward true. A failure or a code other than 200 leaves earlier
	 * values as they were.
	 */
	public void getRoomSystemMessage() {
		NSHttpClient httpClient = NSHttpClient.getInstance();
		String url = "http://api.liveshow.example/v2/common/appConf";
		RequestParams params = new RequestParams();
		httpClient.get(url, params, new BaseJsonHttpResponseHandler<RoomSystemMsgResultInfo>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData,
					RoomSystemMsgResultInfo response) {
				if (response != null && response.getCode() == 200) {
					if (response.getData() != null && response.getData().getPriv() != null
							&& response.getData().getPriv().size() > 0) {
						ZalvoTiaApplication.setRoomSystemMessageList(response.getData().getPriv());
					}
					if (response.getData() != null && response.getData().getChatWord() != null
							&& response.getData().getChatWord().size() > 0) {
						ZalvoTiaApplication.setHotWordList(response.getData().getChatWord());
					}
					if (response.getData() != null) {
						if (response.getData().isDoupic()) {
							ZalvoTiaApplication.isShowDouTu = true;
						} else {
							ZalvoTiaApplication.isShowDouTu = false;
						}
					}
					if (response.getData() != null && response.getData().getPayType() != null) {
						DialogConstants.aliPay = response.getData().getPayType().getAli_pay();
						DialogConstants.wxPay = response.getData().getPayType().getWx_pay();
					}

					if (response.getData() != null && response.getData().getShowwwj() == 1) {
						ZalvoTiaApplication.isShowHotGame = true;
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					RoomSystemMsgResultInfo errorResponse) {
			}

			@Override
			protected RoomSystemMsgResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				RoomSystemMsgResultInfo result = null;
				try {
					result = gson.fromJson(rawJsonData, RoomSystemMsgResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return result;
			}
		});
	}

	/**
	 * Stores the response data in roomInfo on success without checking a result code; a null or
	 * failed response leaves roomInfo null, so a type "2" tap falls back to the timed jump.
	 */
	private void getRoominfo(String roomid) {
		NSHttpClient httpClient = NSHttpClient.getInstance();
		String url = "http://api.liveshow.example/v2/room_live/getRoomInfo";
		RequestParams params = new RequestParams();
		params.put("rid", roomid);
		httpClient.get(url, params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData, EnterRoomResultInfo response) {
				if (response != null) {
					roomInfo = response.getData();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					EnterRoomResultInfo errorResponse) {
			}

			@Override
			protected EnterRoomResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				EnterRoomResultInfo result = null;
				try {
					result = gson.fromJson(rawJsonData, EnterRoomResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return result;
			}
		});
	}

	/**
	 * Loads the system badge lists and hands them to storeDefaultBadgeUrls only for a non-null
	 * response with code 200 and data.
	 */
	private void getSystemBadgesData() {
		NSHttpClient httpClient = NSHttpClient.getInstance();
		String url = "http://api.liveshow.example/ucenter/my/sysBadge";
		RequestParams params = new RequestParams();
		httpClient.get(url, params, new BaseJsonHttpResponseHandler<BadgesResult>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData, BadgesResult response) {
				if (response != null && response.getCode() == 200 && response.getData() != null) {
					storeDefaultBadgeUrls(response.getData());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BadgesResult errorResponse) {
			}

			@Override
			protected BadgesResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				BadgesResult result = null;
				try {
					result = gson.fromJson(rawJsonData, BadgesResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return result;
			}
		});
	}

	/**
	 * Saves activity badge URLs first, then task badge URLs with a fixed suffix appended, as one
	 * list; null or empty lists add nothing, so 2 activity badges and 1 task badge save 3 URLs.
	 */
	private void storeDefaultBadgeUrls(BadgesData badgesData) {
		List<String> mBadgeUrlList = new ArrayList<String>();
		List<Badge> actBageList = badgesData.getActBageList();
		if (actBageList != null && actBageList.size() > 0) {
			for (int i = 0; i < actBageList.size(); i++) {
				mBadgeUrlList.add(actBageList.get(i).getUrl());
			}
		}
		List<TaskBadge> systaskBadgsList = badgesData.getUserBadgeList();
		if (systaskBadgsList != null && systaskBadgsList.size() > 0) {
			for (int i = 0; i < systaskBadgsList.size(); i++) {
				mBadgeUrlList.add(systaskBadgsList.get(i).getUrl() + "?9696");
			}
		}
		CommonUtils.saveBadgeUrls(mBadgeUrlList);
	}

}
