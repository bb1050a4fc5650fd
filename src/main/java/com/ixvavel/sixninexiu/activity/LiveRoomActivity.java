/*
 * Hosts a live-room fragment in R.id.main and routes keys, results and home-key presses around it.
 * onCreate creates the fragment from the class in the CLASSFRAMENT extra, passing the "bundle"
 * extra as its arguments. It also copies nickname, roomId, isPlay and roomType from that bundle
 * into fields. Those fields steer key routing and the home-key receiver, which sends the task to
 * the background. onNewIntent either parses a VIEW URI to open another room or restarts the
 * activity with a pushed intent.
 */
package com.ixvavel.sixninexiu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.RoomNotification;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

/**
 * 直播间Activity
 */
@SuppressLint("NewApi")
public class LiveRoomActivity extends FragmentActivity implements OnClickListener {
	public static final String CLASSFRAMENT = "CLASSFRAMENT";

	public static final String TAG = "LiveRoomActivity";

	public boolean isStopPlay = false;

	public String nickname = "";
	public String roomId = "";
	/**
	 * Parsed from the string extra "isPlay"; a missing or empty value gives 0.
	 */
	public int isPlay = 0;
	/**
	 * Decides key routing: only types 1, 3 and 4 forward keys to DeluxeRoomLiveFragment. In
	 * onNewIntent, type 0 is handed off to CommonUtils.startLiveRoom.
	 */
	private int roomType = 0;

	/**
	 * Set by the home-key receiver and dismissed in onResume when the user comes back.
	 */
	RoomNotification notification;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display awake while the room is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ns_sub_main);
		Intent intent = getIntent();
		// The fragment class arrives as a Serializable Class object; without this extra nothing is
		// placed in R.id.main.
		if (intent.getSerializableExtra(CLASSFRAMENT) != null)
			changeFragment((Class<?>) intent.getSerializableExtra(CLASSFRAMENT));
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		if (intent.getBundleExtra("bundle") != null) {
			roomType = intent.getBundleExtra("bundle").getInt("roomType", 0);
			nickname = intent.getBundleExtra("bundle").getString("nickname");
			roomId = intent.getBundleExtra("bundle").getString("roomId");
			String playStr = intent.getBundleExtra("bundle").getString("isPlay");
			if (TextUtils.isEmpty(playStr)) {
				isPlay = 0;
			} else {
				// A non-numeric value makes parseInt throw NumberFormatException out of onCreate.
				isPlay = Integer.parseInt(playStr);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestory");
		unregisterReceiver(mHomeKeyEventReceiver);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e(TAG, "onLowMemory");
	}

	private void changeFragment(Class<?> clazz) {
		try {
			// newInstance needs an accessible no-argument constructor; failures are only printed,
			// and the container stays empty.
			Fragment fragment = (Fragment) clazz.newInstance();
			fragment.setArguments(getIntent().getBundleExtra("bundle"));
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.main, fragment);
			transaction.commit();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main);
		if (fragment != null) {
			// For volume keys the default handling runs first, then the fragment is told about the
			// key, and its return value is ignored.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				super.onKeyDown(keyCode, event);
				try {
					// A fragment that is not a DeluxeRoomLiveFragment throws on the cast; the
					// exception is swallowed and control falls through to the default handling.
					if (roomType == 1 || roomType == 3 || roomType == 4)
						((DeluxeRoomLiveFragment) fragment).handleKeyDown(keyCode);
				} catch (Exception e) {
				}
			} else {
				try {
					// For other keys the fragment's result decides whether the key is consumed;
					// other room types reach the default handling below.
					if (roomType == 1 || roomType == 3 || roomType == 4)
						return ((DeluxeRoomLiveFragment) fragment).handleKeyDown(keyCode);
				} catch (Exception e) {
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		getSupportFragmentManager().findFragmentById(R.id.main).onActivityResult(arg0, arg1, arg2);
		// Also passes the result to the share library so it can finish its share or login
		// callbacks.
		UMShareAPI.get(this).onActivityResult(arg0, arg1, arg2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Removes the notification posted when the user left the room with the home key.
		if (notification != null)
			notification.dismiss();
	}

	/** 监听home键 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// Extra name and values the system puts on ACTION_CLOSE_SYSTEM_DIALOGS to say why dialogs
		// are closing.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey"; // home key
		String SYSTEM_HOME_KEY_LONG = "recentapps"; // long home key

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("hehehe", "广播响应");
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// CommonUtils.isHomeKeyIgnored lets other code suppress this home-key
					// handling.
					if (!CommonUtils.isHomeKeyIgnored()) {
						notification = new RoomNotification(LiveRoomActivity.this);

						AnchorInfo anchorInfo = new AnchorInfo();
						anchorInfo.setNickname(nickname);
						anchorInfo.setRid(roomId);
						anchorInfo.setIsplay(isPlay);
						anchorInfo.setRoomType(roomType);
						try {
							// moveTaskToBack(true) moves the task back even when this activity is
							// not its root; any failure is ignored, and backToHome still runs.
							moveTaskToBack(true);
						} catch (Exception e) {

						}
						CommonUtils.backToHome(context);

					}
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 表示长按home键,显示最近使用的程序列表

				}
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("TAG", "onNewIntent__LiveRoom");
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				String demo = uri.toString();
				// Example: "a?x=123" splits into two parts, so roomId is all of "123".
				// "a?x=123&y=2" splits into three parts, so roomId is "123", cut at '&', and
				// roomType is 2.
				String[] split = demo.split("=");
				if (split.length <= 2) {
					roomId = split[1].substring(0, split[1].length());
				} else {
					roomId = split[1].substring(0, split[1].indexOf("&"));
					if (!TextUtils.isEmpty(split[2])) {
						roomType = Integer.valueOf(split[2]);
					}
				}
				Bundle bundle = new Bundle();
				bundle.putString("roomId", roomId);
				try {
					Fragment fragment = null;
					// A nonzero type is shown here in DeluxeRoomLiveFragment; type 0 leaves this
					// activity.
					if (roomType != 0) {
						fragment = (Fragment) DeluxeRoomLiveFragment.class.newInstance();
					} else {
						// a type-0 room opens in the mobile room screen, as CommonUtils.startLiveRoom routes it
						CommonUtils.startLiveRoom(this, roomType, roomId, 1, "");
						finish();
						return;
					}
					// Only roomId goes into the new fragment's arguments.
					fragment.setArguments(bundle);
					FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.main, fragment);
					transaction.commit();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
		} else if (intent != null) {

			Bundle exbundle = intent.getExtras();
			// Intents other than VIEW are handled only when they carry a nested "bundle".
			if (exbundle == null || exbundle.getBundle("bundle") == null) {
				return;
			}
			Bundle bundle = exbundle.getBundle("bundle");
			boolean ishome = bundle.getBoolean("ishome");
			int type = bundle.getInt("roomType");
			String status = bundle.getString("pushAppstatus");
			Log.e("TAG", "room_type = " + type);
			// Ignored when the intent comes from home ("ishome") or the push status is "offline".
			if (bundle != null && !ishome && !TextUtils.equals(status, "offline")) {
				Log.e("TAG", "onNewIntent__LiveRoom被触发");
				// Only a type-0 request made while ZalvoTiaApplication.roomType names the deluxe
				// fragment restarts the room. It closes the panel, finishes, and starts the
				// received intent.
				if (type == 0 && TextUtils.equals(ZalvoTiaApplication.roomType, "DeluxeRoomLiveFragment")) {

					Log.e("TAG", "ZalvoTiaApplication.roomType==DeluxeRoomLiveFragment");
					((DeluxeRoomLiveFragment) getSupportFragmentManager().findFragmentById(R.id.main)).closePanel();
					finish();
					startActivity(intent);
				}

			}

		}
	}

}
