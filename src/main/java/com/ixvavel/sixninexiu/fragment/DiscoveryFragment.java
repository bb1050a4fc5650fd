/*
 * Builds the discovery screen: a column of entry rows plus search and welfare buttons, each
 * opening another screen when tapped. Each row takes its icon and title by index from the parallel
 * arrays iconResIds and itemTitles. onClick routes taps by view id, and most targets send a
 * logged-out user (mUserBase null) to LoginActivity instead. Each onResume re-reads the current
 * user to show or hide the anchor-only live row and the first-pay hint, and asks the server
 * whether the dynamic feed has news. The sign-centre row reuses sign data cached on the user
 * unless the last fetch failed.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.FamilyActivity;
import com.ixvavel.sixninexiu.activity.GameActivity;
import com.ixvavel.sixninexiu.activity.MBPhoneLiveActivity;
import com.ixvavel.sixninexiu.activity.RankActivity;
import com.ixvavel.sixninexiu.activity.SignNewActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.SignDataNew;
import com.ixvavel.sixninexiu.bean.SignInfoNew;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.SignInfoLoader;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发现Fragment
 * 
 */
public class DiscoveryFragment extends BaseLazyFragment implements View.OnClickListener {

	public String logTag = "DiscoveryFragment";
	private View rootView;
	private FrameLayout searchLayout;
	private ImageView entertainmentIcon;
	/**
	 * Set in parseResponse from the response's data.flag and read by updateEntertainmentIcon: 0
	 * hides the dynamic row's dot, and any other value shows it.
	 */
	private int entertainmentFlag;
	private TextView hintView;
	/**
	 * Shown in onResume only when the logged-in user's getIs_anchor() is 1, and hidden otherwise,
	 * including when no one is logged in.
	 */
	private View liveEntryView;
	// 获取签到信息，获取中的提示窗口
	private Dialog loadingDialog;
	private TextView tipTextView;

	/** 图标资源 */
	private int[] iconResIds;
	/** 条目标题 */
	private String[] itemTitles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated without attaching it to container; onDestroyView detaches it from
		// whatever parent it ends up in.
		rootView = inflater.inflate(R.layout.ns_discovery, null, false);
		// The order matters: initTitleBar looks up views through rootView, so rootView must be set
		// first, and initResources must run before initViews because bindEntry indexes both
		// arrays.
		initTitleBar();
		initResources();
		initViews(rootView);
		return rootView;
	}

	/**
	 * 初始化要用到的资源
	 */
	private void initResources() {
		// The order here must match the position passed to bindEntry in initViews (0 live, 1 rank,
		// 2 dynamic, 3 family, 4 activity centre, 5 game, 6 sign, 7 wwj). itemTitles needs at
		// least 8 entries in the same order, or bindEntry throws at position 7.
		iconResIds = new int[] { R.drawable.discovery_nine_live_icon, R.drawable.discovery_rank_icon,
				R.drawable.dynamic_icon, R.drawable.discovery_family, R.drawable.discovery_activities_icon,
				R.drawable.discovery_game_centre_icon, R.drawable.discovery_sign_centre_icon,
				R.drawable.ic_wwj };
		itemTitles = getResources().getStringArray(R.array.discovery_item_tilte);

	}

	/**
	 * 初始化控件
	 */
	private void initViews(View rootView) {
		// 搜索层
		searchLayout = (FrameLayout) rootView.findViewById(R.id.discovery_search_fl);
		searchLayout.setOnClickListener(this);

		// 手机直播
		liveEntryView = rootView.findViewById(R.id.discovery_mb_play_live);
		bindEntry(liveEntryView, 0);

		// 主播排行
		View titleView = rootView.findViewById(R.id.discovery_rank);
		bindEntry(titleView, 1);

		// 动态
		titleView = rootView.findViewById(R.id.discovery_dynamic);
		bindEntry(titleView, 2);
		// Kept so updateEntertainmentIcon can toggle this row's new-message dot after each flag
		// request.
		entertainmentIcon = (ImageView) titleView.findViewById(R.id.iv_new_msg_flag);

		// 家族
		titleView = rootView.findViewById(R.id.discovery_family);
		bindEntry(titleView, 3);

		// 新手首冲，即赠大礼包
		titleView = rootView.findViewById(R.id.discovery_activity_centre);
		// Kept as a field because onResume shows this hint only while
		// ZalvoTiaApplication.isShowFirstPayGiftTips() is true.
		hintView = (TextView) titleView.findViewById(R.id.tv_cell_hint);
		hintView.setText("新手首充,即赠大礼包");
		bindEntry(titleView, 4);

		// 游戏中心
		titleView = rootView.findViewById(R.id.discovery_game_centre);
		bindEntry(titleView, 5);

		// 签到中心
		titleView = rootView.findViewById(R.id.discovery_sign_centre);
		bindEntry(titleView, 6);

		// 抓娃娃
		titleView = rootView.findViewById(R.id.discovery_wwj);
		TextView tvHint = (TextView) titleView.findViewById(R.id.tv_cell_hint);
		tvHint.setText("抓到包邮送回家！");
		tvHint.setVisibility(View.VISIBLE);
		// This row's dot is always made visible, unlike the dynamic row's dot, which follows the
		// server flag.
		titleView.findViewById(R.id.iv_new_msg_flag).setVisibility(View.VISIBLE);
		bindEntry(titleView, 7);
		// The welfare view does not go through bindEntry, so it gets no icon, title or click
		// effect from the arrays, only the click listener.
		rootView.findViewById(R.id.discovery_welfare).setOnClickListener(this);
	}

	/**
	 * 绑定入口条目的一些设置
	 */
	private void bindEntry(View where, int position) {
		// Every row layout passed in must contain iv_left_icon and iv_cell_title. position selects
		// the same index in iconResIds and itemTitles.
		CommonUtils.setClickEffect(where);
		where.setOnClickListener(this);

		// 图标
		ImageView iv_left_icon = (ImageView) where.findViewById(R.id.iv_left_icon);
		iv_left_icon.setImageResource(iconResIds[position]);
		// 标题
		TextView tv_title = (TextView) where.findViewById(R.id.iv_cell_title);
		tv_title.setText(itemTitles[position]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-checked on every resume so a login, logout or change of anchor status made on another
		// screen shows up when the user returns here.
		if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getIs_anchor() == 1)
			liveEntryView.setVisibility(View.VISIBLE);
		else
			liveEntryView.setVisibility(View.GONE);

		// Sent on each resume. Without a logged-in user the method returns at once, and the dot
		// keeps its previous state.
		requestEntertainmentFlag();
		if (ZalvoTiaApplication.isShowFirstPayGiftTips())
			hintView.setVisibility(View.VISIBLE);
		else
			hintView.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public String getFragmentTag() {
		return "首页发现";
	}

	private void initTitleBar() {
		final TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
		titleTextView.setText("发现");
		ImageView leftBtn = (ImageView) rootView.findViewById(R.id.left_btn);
		leftBtn.setClickable(false);
		leftBtn.setVisibility(View.GONE);
		rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);

	}

	/**
	 * 更新娱乐圈图标
	 */
	private void updateEntertainmentIcon() {
		entertainmentIcon.setVisibility(entertainmentFlag == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 请求娱乐圈是否有新动态
	 */
	private void requestEntertainmentFlag() {
		// The request needs the user's token, so nothing is sent when no one is logged in.
		if (ZalvoTiaApplication.mUserBase == null) {
			return;
		}
		NSHttpClient apiClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("mac", ZalvoTiaApplication.IMEIcode);
		params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		// parseResponse runs first: it writes entertainmentFlag and returns null, so onSuccess
		// always gets a null response and must read the field.
		apiClient.get("https://api.showlive.example/homepage/getDynamicFllowFlag", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onStart() {
				super.onStart();
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData, BaseResultInfo response) {
				// The value comes from the field set in parseResponse, not from the response
				// argument, which is null.
				updateEntertainmentIcon();
				com.umeng.socialize.utils.Log.d("DiscoveryFragment", "检查娱乐圈更新数据成功   entertainmentFlag = " + entertainmentFlag);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse) {
				com.umeng.socialize.utils.Log.d("DiscoveryFragment", "检查娱乐圈更新数据失败");
			}

			@Override
			protected BaseResultInfo parseResponse(String response, boolean isFailure) throws Throwable {
				try {

					JSONObject json = new JSONObject(response);
					json = json.getJSONObject("data");
					// optInt gives 0 when "flag" is absent, which hides the dot. If "data" is
					// missing, getJSONObject throws, the catch below logs it, and the flag keeps
					// its last value.
					entertainmentFlag = json.optInt("flag");
					LogUtil.info("checkEntertainmentData", "rawJsonData" + response + "::" + entertainmentFlag);
				} catch (Exception e) {
					com.umeng.socialize.utils.Log.d("DiscoveryFragment", "检查娱乐圈更新数据解析异常    Exception == " + e.toString());
				}

				return null;
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch builds an Intent from getActivity(), so taps are ignored while the fragment
		// is detached.
		if (getActivity() == null)
			return;
		switch (v.getId()) {
		case R.id.discovery_mb_play_live:
			// CommonUtils.isFastDoubleClick() drops a repeated tap so the live screen is not
			// started twice.
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			startPhoneLive();
			break;
		case R.id.discovery_rank:// 排行
			// The event is recorded before any check, so every tap is counted.
			StatsTracker.recordEventAndSend("93001");
			Intent rankIntent = new Intent(getActivity(), RankActivity.class);
			rankIntent.putExtra("showBackBtn", true);
			startActivity(rankIntent);
			break;
		case R.id.discovery_dynamic:// 动态
			Intent dynamicIntent = new Intent(getActivity(), SubPageActivity.class);
			// SubPageActivity gets the fragment class to show under the extra key "CLASSFRAMENT".
			// The same key is used for the activity list, search, wwj and welfare pages.
			dynamicIntent.putExtra("CLASSFRAMENT", DynamicFragment.class);
			startActivity(dynamicIntent);
			break;
		case R.id.discovery_family: // 家族
			// The event is recorded before the login check, so taps by logged-out users are
			// counted too.
			StatsTracker.recordEventAndSend("93004");
			if (ZalvoTiaApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), FamilyActivity.class));
			break;
		case R.id.discovery_game_centre:// 游戏中心
			StatsTracker.recordEventAndSend("93002");
			if (ZalvoTiaApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			Intent gameIntent = new Intent(getActivity(), GameActivity.class);
			getActivity().startActivity(gameIntent);
			break;
		case R.id.discovery_sign_centre:// 签到中心
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			if (ZalvoTiaApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			// Reaching here requires a logged-in user; loadSignInfo then chooses between cached
			// data and a network fetch.
			loadSignInfo();

			break;
		case R.id.discovery_activity_centre:// 活动中心
			if (ZalvoTiaApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			Intent intent = new Intent(getActivity(), SubPageActivity.class);
			intent.putExtra("CLASSFRAMENT", ActivityListFragment.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isShowTitle", true);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.discovery_search_fl:// 搜索
			Intent it = new Intent(getActivity(), SubPageActivity.class);
			it.putExtra("CLASSFRAMENT", SearchFragment2.class);
			startActivity(it);

			break;
		case R.id.discovery_wwj:
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			StatsTracker.recordEventAndSend("93100");
			if (ZalvoTiaApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			Intent i = new Intent(getActivity(), SubPageActivity.class);
			i.putExtra("CLASSFRAMENT", WwjRoomListFragment.class);
			startActivity(i);
			break;
		case R.id.discovery_welfare:// 福利
			openWelfarePage();
			break;

		default:
			break;
		}
	}

	/***
	 * 获取签到信息加载
	 */
	public void loadSignInfo() {
		// The cached sign data is used only when the user, the cached data and its date are all
		// non-null and sign_getSignInfo_flag is false. A failed fetch sets that flag to true,
		// which forces a fresh fetch on the next tap.
		if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.mSignDataNew != null
				&& !ZalvoTiaApplication.sign_getSignInfo_flag && ZalvoTiaApplication.mUserBase.mSignDataNew.date != null) {
			openSignPage(ZalvoTiaApplication.mUserBase.mSignDataNew);
		} else {
			// A loading dialog stays up while the sign info is fetched; both callbacks dismiss it
			// before doing anything else.
			loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "获取签到信息中..", true);
			loadingDialog.show();
			SignInfoLoader.getInstance().loadSignInfo(new SignInfoLoader.SignInfoCallback() {

				@Override
				public void onSuccess(SignInfoNew data) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if (data == null) {
						return;
					}
					// Success needs non-null data, an attached activity and code 200. The data is
					// then cached on the user and the failure flag cleared, so the next tap opens
					// the page without a request.
					if (data.data != null && getActivity() != null && data.getCode() == 200) {
						if (ZalvoTiaApplication.mUserBase != null)
							ZalvoTiaApplication.mUserBase.mSignDataNew = data.data;
						openSignPage(data.data);
						ZalvoTiaApplication.sign_getSignInfo_flag = false;
					} else {
						// Any other case (missing data, no activity, or a code other than 200)
						// shows the server's message in a toast.
						ToastUtils.showToast(getActivity(), "签到失败,错误原因:" + data.getMessage());
					}
				}

				@Override
				public void onFailure() {
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
					ToastUtils.showToast(getActivity(), "获取签到信息失败!");
					// Marks the fetch as failed so the next loadSignInfo skips the cached data and
					// asks again.
					ZalvoTiaApplication.sign_getSignInfo_flag = true;
				}
			});
		}
	}

	/***
	 * 打开签到界面
	 */
	public void openSignPage(SignDataNew data) {
		Intent intent = new Intent(getActivity(), SignNewActivity.class);
		Bundle b = new Bundle();
		// SignNewActivity receives the sign data as a Serializable under the key "SignInfo".
		b.putSerializable("SignInfo", data);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * 打开福利页
	 */
	public void openWelfarePage() {
		if (ZalvoTiaApplication.mUserBase == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			Intent holidayIntent = new Intent(getActivity(), SubPageActivity.class);
			holidayIntent.putExtra("CLASSFRAMENT", WelfareFragment.class);
			startActivity(holidayIntent);
		}
	}

	/**
	 * 打开移动直播
	 */
	public void startPhoneLive() {
		if (ZalvoTiaApplication.mUserBase == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			startActivity(new Intent(getActivity(), MBPhoneLiveActivity.class));
			// Plays a custom enter animation for the live screen, with no exit animation (0) for
			// this one.
			getActivity().overridePendingTransition(R.anim.mb_phonelive_activity_open, 0);
		}
	}
}
