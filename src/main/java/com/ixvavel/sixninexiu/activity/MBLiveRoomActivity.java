/*
 * Hosts a mobile live-room fragment, MbLiveRoomFragment, in R.id.main, built from the CLASSFRAMENT
 * and "bundle" extras, and keeps the screen on. The AnchorInfo stored under "mb_anchor" is what
 * the home-key branch of mLiveRoomReceiver shows as a RoomNotification before it moves the task
 * back and goes home. The same receiver turns system volume-change broadcasts into an EventBus
 * post. The back key goes to the fragment's handleBackKey. onNewIntent exits the current room and
 * restarts with the new intent only for room types outside 1 to 4.
 */
package com.ixvavel.sixninexiu.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.RoomNotification;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.fragment.MbLiveRoomFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

/**
 * 直播间Activity
 */
@SuppressLint("NewApi")
public class MBLiveRoomActivity extends FragmentActivity implements OnClickListener {
	public static final String CLASSFRAMENT = "CLASSFRAMENT";

	public boolean isStopPlay = true;

	/**
	 * Null when the bundle lacks "mb_anchor"; the home-key branch then does nothing.
	 */
	private AnchorInfo anchorInfo;
	private RoomNotification notification;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ns_sub_main);
		Intent intent = getIntent();
		if (intent.getSerializableExtra(CLASSFRAMENT) != null)
			changeFragment((Class<?>) intent.getSerializableExtra(CLASSFRAMENT));

		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			anchorInfo = (AnchorInfo) bundle.getSerializable("mb_anchor");
		}

		// The system-dialog filter is registered only up to API 23 (M), so on newer systems the
		// home-key branch gets no broadcasts from this registration.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			registerReceiver(mLiveRoomReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		// One receiver object serves both filters, and onReceive tells them apart by action; the
		// single unregisterReceiver in onDestroy removes it from both.
		registerReceiver(mLiveRoomReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));//声音广播

	}

	private void changeFragment(Class<?> clazz) {
		try {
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
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLiveRoomReceiver);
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
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		getSupportFragmentManager().findFragmentById(R.id.main).onActivityResult(arg0, arg1, arg2);
		// The share library gets the result only when a data intent came back.
		if (arg2 != null)
			UMShareAPI.get(this).onActivityResult(arg0, arg1, arg2);
	}

	private BroadcastReceiver mLiveRoomReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey"; // home key
		String SYSTEM_HOME_KEY_LONG = "recentapps"; // long home key

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					if (!CommonUtils.isHomeKeyIgnored() && anchorInfo != null) {
						notification = new RoomNotification(MBLiveRoomActivity.this);
						// Posts the room as a notification before leaving, so the user can return
						// to it.
						notification.show(anchorInfo);
						try {
							moveTaskToBack(true);
						} catch (Exception ex) {
						}
						CommonUtils.backToHome(context);
					}
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 表示长按home键,显示最近使用的程序列表
				}
			} else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
				// Passes the volume change on to EventBus subscribers as a plain string event.
				EventBus.getInstance().post("android.media.VOLUME_CHANGED_ACTION");
			}
		}
	};

	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main);
			try {
				// The fragment's result decides whether back is consumed; a fragment of another
				// type fails the cast, and the default handling runs instead.
				if (fragment != null)
					return ((MbLiveRoomFragment) fragment).handleBackKey(keyCode, event);
				return super.onKeyDown(keyCode, event);
			} catch (Exception e) {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent == null) {
			return;
		}

		if (intent != null) {
			Bundle exbundle = intent.getExtras();
			if (exbundle == null) {
				return;
			}
			Bundle bundle = exbundle.getBundle("bundle");
			if (bundle == null) {
				return;
			}
			boolean ishome = bundle.getBoolean("ishome");
			int type = bundle.getInt("roomType");
			String status = bundle.getString("pushAppstatus");

			// Example: type 0 exits the current room, finishes, and restarts with the new intent;
			// types 1, 2, 3 and 4 are ignored here, as are intents from home or with status
			// "offline".
			if (bundle != null && !ishome && !TextUtils.equals(status, "offline") && type !=1 && type != 3 && type != 4&& type != 2) {
					((MbLiveRoomFragment) getSupportFragmentManager().findFragmentById(R.id.main)).exitRoom();
					finish();
					startActivity(intent);
			}

		}
	}



}
