/*
 * The per-user title and the hide-location choice are kept in one preferences file, so the form
 * comes back as it was left. Locating runs only while the place is shown. It starts on open unless
 * hidden, and it stops at the first fix or failure, on hiding and on destroy. A fix fills
 * location, province and coordinates, which showLocation turns into the label. Start checks anchor
 * rights, saves the title, then enters the room asynchronously with the button disabled; on
 * success the room and form values go in the bundle for the live room and this screen closes.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.EnterRoomHelper;
import com.ixvavel.sixninexiu.common.util.EnterRoomListener;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.PlayLiveFragment;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * "Go live from the phone" pre-screen (from the discovery hub's 手机直播 and the contract page):
 * the cover the hall will show, a title for this live, and the place (Baidu location, can be
 * hidden). "Start" loads the anchor's own room (v2/room_live/enterRoom) and opens
 * MBPlayLiveRoomActivity with PlayLiveFragment, which goes on mic (live/usermic/live with this
 * title and place) and starts pushing. Users who have not signed as anchors or passed the real-name
 * verification are sent to the contract page instead.
 */
public class MBPhoneLiveActivity extends BaseActivity implements View.OnClickListener {

	private static final String PREFS = "phone_live";
	/**
	 * Suffixed with the uid, so each account that signs in on the device keeps its own last title;
	 * the hide flag is shared by all accounts.
	 */
	private static final String KEY_TITLE = "title_";
	private static final String KEY_HIDE_LOCATION = "hide_location";

	private ImageView coverImage;
	private EditText titleInput;
	private TextView locationText;
	private View startButton;

	private LocationClient locationClient;
	private boolean hideLocation;
	/**
	 * City, or province when the fix has no city; empty until a fix arrives, which showLocation
	 * reads as still locating.
	 */
	private String location = "";
	private String province = "";
	/**
	 * Coordinates of the last fix, 0 until one arrives; they are sent only when the place is not
	 * hidden.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Set while the enter-room request is in flight, so a second Start does nothing until it
	 * answers.
	 */
	private boolean starting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserBase user = ZalvoTiaApplication.mUserBase;
		// Without a signed-in user there is no uid for the saved title and no room to open.
		if (user == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		coverImage = (ImageView) findViewById(R.id.iv_phonelive_cover);
		titleInput = (EditText) findViewById(R.id.et_phonelive_title);
		locationText = (TextView) findViewById(R.id.tv_phonelive_location);
		startButton = findViewById(R.id.btn_phonelive_start);
		locationText.setOnClickListener(this);
		startButton.setOnClickListener(this);

		// The placeholder background shows while loading, for an empty url and on failure; RGB_565
		// and sampled decoding keep the cover bitmap small.
		DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.mb_phonelive_bg)
				.showImageForEmptyUri(R.drawable.mb_phonelive_bg)
				.showImageOnFail(R.drawable.mb_phonelive_bg)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		ZalvoTiaApplication.displayImage(coverImage, user.getAvatarUrl120(), coverOptions);

		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String lastTitle = prefs.getString(KEY_TITLE + user.getUid(), "");
		titleInput.setText(lastTitle);
		// Puts the cursor after the restored title.
		titleInput.setSelection(lastTitle.length());
		hideLocation = prefs.getBoolean(KEY_HIDE_LOCATION, false);
		// The label is set before locating starts, so it reads hidden or locating until a fix
		// comes in.
		showLocation();
		if (!hideLocation) {
			startLocating();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.mb_phone_live);
	}

	@Override
	protected String getActStatisticsTag() {
		return "手机开播";
	}

	@Override
	protected void onDestroy() {
		// Stops the location client so it no longer reports into a finished screen.
		stopLocating();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_phonelive_location:
				// The flip is saved at once. Hiding stops locating; showing again restarts it only
				// when no place is known yet, so a place found earlier is reused.
				hideLocation = !hideLocation;
				getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_HIDE_LOCATION, hideLocation).apply();
				if (hideLocation) {
					stopLocating();
				} else if (TextUtils.isEmpty(location)) {
					startLocating();
				}
				showLocation();
				break;
			case R.id.btn_phonelive_start:
				// Quick repeated taps are dropped here; the starting flag in startLive covers taps
				// while the request runs.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				startLive();
				break;
			default:
				break;
		}
	}

	private void showLocation() {
		if (hideLocation) {
			locationText.setText("位置已隐藏");
		} else if (TextUtils.isEmpty(location)) {
			locationText.setText("定位中…");
		} else {
			locationText.setText(location);
		}
	}

	private void startLocating() {
		// The client and its listener are made once and reused, so restarting after a hide does
		// not register a second listener.
		if (locationClient == null) {
			locationClient = new LocationClient(ZalvoTiaApplication.applicationContext);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// Asks for gcj02 coordinates with address details; the address supplies the province
			// and city read in onLocation.
			option.setCoorType("gcj02");
			option.setIsNeedAddress(true);
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation fix) {
					onLocation(fix);
				}
			});
		}
		locationClient.start();
	}

	private void stopLocating() {
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	private void onLocation(BDLocation fix) {
		// One fix is enough, so the client is stopped before the result is even looked at.
		stopLocating();
		// A fix without a province counts as failure. The failure text appears only when the place
		// is shown and no earlier place exists, so an older place stays on screen.
		if (isFinishing() || fix == null || TextUtils.isEmpty(fix.getProvince())) {
			if (!hideLocation && TextUtils.isEmpty(location)) {
				locationText.setText("定位失败，点击重试");
				location = "";
			}
			return;
		}
		province = fix.getProvince();
		// e.g. a fix with a province but no city shows the province name.
		location = TextUtils.isEmpty(fix.getCity()) ? province : fix.getCity();
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		showLocation();
	}

	private void startLive() {
		final UserBase user = ZalvoTiaApplication.mUserBase;
		if (user == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// Going live needs anchor status 1, real-name verification 1 and a room id that is neither
		// empty nor "0"; anything else leads to the contract page.
		if (user.getIs_anchor() != 1 || user.getIsCert() != 1 || TextUtils.isEmpty(user.getRid()) || "0".equals(user.getRid())) {
			ToastUtils.showToast(this, "签约成为主播后才能开播");
			startActivity(new Intent(this, ContractActivity.class));
			return;
		}
		if (starting) {
			return;
		}
		final String title = titleInput.getText().toString().trim();
		// The trimmed title is saved before the request, so it is restored next time even if the
		// start fails.
		getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TITLE + user.getUid(), title).apply();
		starting = true;
		startButton.setEnabled(false);
		EnterRoomHelper.enterRoom(user.getRid(), new EnterRoomListener() {
			@Override
			public void onEnterRoomSuccess(EnterRoomResultInfo result) {
				// On both outcomes the flag and button are reset before the finishing check.
				starting = false;
				startButton.setEnabled(true);
				if (isFinishing()) {
					return;
				}
				RoomInfo roomInfo = result.getData();
				openLiveRoom(roomInfo, title);
			}

			@Override
			public void onEnterRoomError(String erroCode, String errorMsg) {
				starting = false;
				startButton.setEnabled(true);
				if (!isFinishing()) {
					ToastUtils.showToast(MBPhoneLiveActivity.this, "开播失败，" + errorMsg);
				}
			}
		});
	}

	private void openLiveRoom(RoomInfo roomInfo, String title) {
		Intent intent = new Intent(this, MBPlayLiveRoomActivity.class);
		intent.putExtra(MBPlayLiveRoomActivity.CLASSFRAMENT, PlayLiveFragment.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("roominfo", roomInfo);
		bundle.putString("slogan", title);
		// A hidden place goes out as empty strings and 0,0 coordinates, whatever was found.
		bundle.putString("location", hideLocation ? "" : location);
		bundle.putString("province", hideLocation ? "" : province);
		bundle.putDouble("latitude", hideLocation ? 0 : latitude);
		bundle.putDouble("longitude", hideLocation ? 0 : longitude);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		// Closed once the live room has been started.
		finish();
	}
}
