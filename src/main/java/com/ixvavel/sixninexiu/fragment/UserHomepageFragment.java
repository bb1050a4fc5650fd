/*
 * Shows a user's profile page: the target uid comes from the hosting activity's intent extras, the
 * layout is built once and cached, and the views plus a two-page pager (videos, profile details)
 * are wired before the user's full info is requested over HTTP. That info response fills the
 * header, badge strip, counts and follow buttons, and is also handed to the details page. Most
 * click actions first check ZalvoTiaApplication.mUserBase and show a login dialog when nobody is
 * logged in. Comparing userId with the logged-in uid hides the follow, message and report controls
 * on one's own page. Follow, unfollow and friend requests go through NSHttpClient and update the
 * buttons or show the server's message.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.BadgeAdapter;
import com.ixvavel.sixninexiu.adapter.UserCarAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.MyPropsResult;
import com.ixvavel.sixninexiu.bean.UserPageInfoBean;
import com.ixvavel.sixninexiu.bean.UserPageInfoBean.UserBean;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.MbOperationDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.im.IMAppContext;
import com.ixvavel.sixninexiu.im.IMUserInfoManager;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;
import com.ixvavel.sixninexiu.lib.magicindicator.FragmentContainerHelper;
import com.ixvavel.sixninexiu.lib.magicindicator.MagicIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.UIUtil;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户主页
 */
public class UserHomepageFragment extends BaseFragment implements OnClickListener {

	private ImageView backButton;
	private TextView moreButton;
	private ImageView vipIcon;
	private CircularImageView userIcon;
	private TextView nickname;
	private ImageView levelIcon;
	private TextView beautifulNumber;
	private TextView fansCount;
	private TextView attentionCount;
	private ListView carList;
	private TextView emptyText;
	private DisplayImageOptions displayOptions;
	private LinearLayout sendMsgLayout;
	private LinearLayout addFriendLayout;
	private String userId;
	private View rootView;
	private UserPageInfoFragment infoFragment;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private List<String> tabTitles;
	private TextView firstTabTitle;
	private TextView secondTabTitle;
	private FrameLayout pendingVideoIcon;
	private HorizontalListView badgeList;
	private FrameLayout bottomButtons;
	private LinearLayout attentionLayout;
	private LinearLayout cancelAttentionLayout;
	/**
	 * Badge image URLs for the strip, rebuilt from scratch by buildBadges on each info load and
	 * handed to BadgeAdapter.
	 */
	private List<String> badgeUrls = new ArrayList<String>();
	/**
	 * Prefix and suffix placed around each plain badge id to form its image URL; task badges
	 * arrive as full URLs and do not use them.
	 */
	private String badgeUrlPrefix = "http://static.showapp.example/public/img/badge/";
	private String badgeUrlSuffix = "_B.png";
	/**
	 * Set only when the info request returns code 200; the send-message click returns early while
	 * it is still null.
	 */
	private UserBean userBean;
	/**
	 * Read from IMUserInfoManager in onCreateView; decides whether the add-friend or send-message
	 * button is shown and whether messaging is allowed.
	 */
	private Boolean isFriend = false;
	private ImageView emptyCarView;
	/**
	 * Created on the first "more" click and reused for later report popups.
	 */
	private MbOperationDialog operationDialog;
	/**
	 * Returns no view; the layout is inflated in onCreateView instead.
	 */
	@Override
	protected View inflate(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Repeats the own-page check from initViews on each resume, so the pending-video icon follows
	 * the current size of getVideoDataInfo(). If no user is logged in, visibility is left as it
	 * was.
	 */
	@Override
	public void onResume() {
		if(ZalvoTiaApplication.mUserBase != null) {
			if(userId.equals(ZalvoTiaApplication.mUserBase.getUid()+"")){
				bottomButtons.setVisibility(View.GONE);
				if(ZalvoTiaApplication.getVideoDataInfo().size()>0){
		    		pendingVideoIcon.setVisibility(View.VISIBLE);
		    	} else {
		    		pendingVideoIcon.setVisibility(View.GONE);
		    	}
			} else {
				bottomButtons.setVisibility(View.VISIBLE);
				pendingVideoIcon.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The uid and friend flag are read again on every onCreateView call, even when the cached
		// rootView is returned.
		if(getActivity() != null){
			Intent mIntent = getActivity().getIntent();
			Bundle bundle = mIntent.getExtras();
			if(bundle != null){
				userId = bundle.getString("uid");
				isFriend = IMUserInfoManager.getInstans().hasFriend(userId);
			}
		}
		// The root view is cached, so inflation, view wiring and both network loads run only on
		// the first call; later calls return the same view with its state intact.
		if(rootView == null){
			rootView =  inflater.inflate(R.layout.user_homepage_fragment_layout, container, false);
			// One placeholder drawable covers loading, empty URI and failed loads; RGB_565 uses
			// two bytes per pixel instead of four for ARGB_8888.
			displayOptions = new DisplayImageOptions.Builder()
													.bitmapConfig(Bitmap.Config.RGB_565)
													.showImageOnLoading(R.drawable.anthor_moren)
													.showImageForEmptyUri(R.drawable.anthor_moren)
													.showImageOnFail(R.drawable.anthor_moren)
													.showStubImage(R.drawable.anthor_moren)
													.cacheInMemory(true)
													.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
													.build();
			// initViews must run first so that the widgets and infoFragment exist when the info
			// response calls showUserInfo.
			initViews();
			loadUserInfo();
			loadVideoIndex();
		}
		return rootView;
	}
	/**
	 * 加载用户信息
	 */
	private void loadUserInfo(){
		// GETs the full user info for userId. On code 200 it keeps the bean in userBean and
		// renders it. A non-200 or unparsable response is ignored without a message, and only a
		// transport failure shows a toast.
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("uid", userId);
		String url = "http://api.showapp.example/im/getuserallinfo";
		httpClient.get(url, params, new BaseJsonHttpResponseHandler<UserPageInfoBean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					UserPageInfoBean response) {
				if(response != null && response.getCode() == 200){
					userBean = response.getData();
					showUserInfo(response.getData());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, UserPageInfoBean errorResponse) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络异常，加载用户信息失败");
			}
			
			@Override
			protected UserPageInfoBean parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return parseBody(rawJsonData,isFailure);
			}

			// Malformed JSON is logged and turned into null, which onSuccess treats the same as a
			// missing response.
			protected UserPageInfoBean parseBody(String rawData,
					boolean isFailure) throws Throwable{
				Gson gson = new GsonBuilder().create();
				try {
					return gson.fromJson(rawData,
							UserPageInfoBean.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}
	/**
	 * Fills every header widget from one bean. It also forwards the bean to the details page and
	 * sets the follow buttons from the server's is_follow flag.
	 */
	private void showUserInfo(UserBean data) {
		ZalvoTiaApplication.mImageLoader.displayImage(data.getPortrait(), userIcon, displayOptions);
		nickname.setText(data.getNickname());
		CommonUtils.setWealthLevelIcon(data.getWealthlevel() + "", levelIcon);

		int vipImage = CommonUtils.getVipIcon(data.getVipid());
		// getVipIcon returns 0 when there is no icon for the vip id, so 0 hides the badge instead
		// of setting an empty resource.
		if (vipImage == 0) {
			vipIcon.setVisibility(View.GONE);
		} else {
			vipIcon.setVisibility(View.VISIBLE);
			vipIcon.setImageResource(vipImage);
		}
		// Account ids with 3 to 7 characters are shown as a beautiful number, e.g. "12345" (length
		// 5) is shown while "1234567890" (length 10) is hidden.
		int accountidLength = data.getAccountid().length();
		if (accountidLength > 2 && accountidLength <= 7) {// 是靓号
			beautifulNumber.setVisibility(View.VISIBLE);
			beautifulNumber.setText(data.getAccountid());
		} else {
			beautifulNumber.setVisibility(View.GONE);
		}
		// The adapter is only replaced when at least one badge URL was built; with no badges the
		// list keeps whatever adapter it had.
		if (buildBadges(data)) {
			BadgeAdapter badgeAdapter = new BadgeAdapter(getActivity(),
					badgeUrls);
			badgeList.setAdapter(badgeAdapter);
		}
		fansCount.setText(data.getFansNum() + " 粉丝");
		attentionCount.setText(data.getFollowNum() + " 关注");
		// infoFragment is the details page created in initViews; the null check covers a call
		// before it exists.
		if (infoFragment!=null) {
			infoFragment.bindUserInfo(data);
		}
		// An is_follow of 1 shows the cancel-follow button; any other value shows the follow
		// button.
		if (data.getIs_follow() == 1) {
			attentionLayout.setVisibility(View.GONE);
			cancelAttentionLayout.setVisibility(View.VISIBLE);
		} else {
			attentionLayout.setVisibility(View.VISIBLE);
			cancelAttentionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载用户最近的视频
	 */
	private void loadVideoIndex() {
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		// Requests page 0 of type 1 for this user's short videos.
		params.put("uid", userId);
		params.put("type", 1);
		params.put("page", 0);
		String url = "http://api.showapp.example/dynamic/videoshort/userIndex";
		httpClient.get(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Looks up every widget from the cached rootView; all later methods assume these fields
		// are set.
		backButton = (ImageView) rootView.findViewById(R.id.back_btn);
		userIcon = (CircularImageView) rootView.findViewById(R.id.user_icon);
		nickname = (TextView) rootView.findViewById(R.id.user_nickname);
		levelIcon = (ImageView) rootView.findViewById(R.id.user_level_icon);
		vipIcon = (ImageView) rootView.findViewById(R.id.user_vip_icon);
		beautifulNumber = (TextView) rootView.findViewById(R.id.beautiful_number);
		viewPager = (ViewPager) rootView.findViewById(R.id.user_page_viewPager);
		badgeList = (HorizontalListView) rootView.findViewById(R.id.hlv_badge_list);
		nickname = (TextView) rootView.findViewById(R.id.user_nickname);
		fansCount = (TextView) rootView.findViewById(R.id.user_fans);
		attentionCount = (TextView) rootView.findViewById(R.id.user_attention);
		bottomButtons = (FrameLayout) rootView.findViewById(R.id.fl_bottom_btns);
		pendingVideoIcon = (FrameLayout) rootView.findViewById(R.id.fl_pending_video_icon);
		cancelAttentionLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel_attention);
		attentionLayout = (LinearLayout) rootView.findViewById(R.id.ll_attention);
		// All clickable controls route to this fragment's onClick, which switches on the view id.
		attentionLayout.setOnClickListener(this);
		cancelAttentionLayout.setOnClickListener(this);
		pendingVideoIcon.setOnClickListener(this);
		fansCount.setOnClickListener(this);
		//对自己隐藏关注和私信相关按钮
		if(ZalvoTiaApplication.mUserBase != null) {
			// The numeric uid is turned into a string so it can be compared with the string uid
			// from the intent.
			if(userId.equals(ZalvoTiaApplication.mUserBase.getUid()+"")){
				bottomButtons.setVisibility(View.GONE);
		    	if(ZalvoTiaApplication.getVideoDataInfo().size()>0){
		    		pendingVideoIcon.setVisibility(View.VISIBLE);
		    	} else {
		    		pendingVideoIcon.setVisibility(View.GONE);
		    	}
			} else {
				bottomButtons.setVisibility(View.VISIBLE);
				pendingVideoIcon.setVisibility(View.GONE);
			}
		}
		attentionCount.setOnClickListener(this);
		sendMsgLayout = (LinearLayout) rootView.findViewById(R.id.ll_sendMsg);
		addFriendLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_friend);
		moreButton = (TextView) rootView.findViewById(R.id.anchor_more);
		//对自己隐藏举报button
		if(ZalvoTiaApplication.mUserBase != null && userId.equals(ZalvoTiaApplication.mUserBase.getUid()+"")) {
			moreButton.setVisibility(View.GONE);
		}
		moreButton.setOnClickListener(this);
		// Friends get the send-message button and others the add-friend button; exactly one of the
		// two is visible.
		if (isFriend) {
			addFriendLayout.setVisibility(View.GONE);
			sendMsgLayout.setVisibility(View.VISIBLE);
		} else {
			addFriendLayout.setVisibility(View.VISIBLE);
			sendMsgLayout.setVisibility(View.GONE);
		}
		addFriendLayout.setOnClickListener(this);
		sendMsgLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Title order must match the fragments list (video, then info), because tapping title i
		// selects pager item i.
		tabTitles = new ArrayList<String>();
		tabTitles.add("视频");
		tabTitles.add("资料");
		MagicIndicator magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(getActivity());
		// Adjust mode spreads the two titles evenly across the indicator's width.
		commonNavigator.setAdjustMode(true);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return tabTitles.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
				simplePagerTitleView.setTextSize(16);
				// Padding is given in raw pixels, unlike the indicator sizes below, which are
				// converted from dp.
				simplePagerTitleView.setPadding(45, 0, 45, 0);
				simplePagerTitleView.setNormalColor(getActivity().getResources().getColor(R.color.black));
				simplePagerTitleView.setSelectedColor(getActivity().getResources().getColor(R.color.public_selece_textcolor));
				simplePagerTitleView.setText(tabTitles.get(index));
				// Tapping a title moves the pager, and the pager's page listener then moves the
				// indicator.
				simplePagerTitleView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(index);
					}
				});
				return simplePagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				// MODE_EXACTLY draws the underline at a fixed 50dp width, 2dp high, in the
				// selected-text color, whatever the title's length.
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
				indicator.setLineWidth(UIUtil.dip2px(context, 50));
				indicator.setLineHeight(UIUtil.dip2px(context, 2));
				indicator.setColors(getActivity().getResources().getColor(R.color.public_selece_textcolor));
				return indicator;
			}
		});
		magicIndicator.setNavigator(commonNavigator);

		LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
		titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		// A ColorDrawable with no color set is transparent, so this divider only adds a 10dp gap
		// between the titles.
		titleContainer.setDividerDrawable(new ColorDrawable() {
			@Override
			public int getIntrinsicWidth() {
				return UIUtil.dip2px(getActivity(), 10);
			}
		});

		// The helper animates the indicator to the selected page with an overshoot of tension 2.0
		// over 300 ms.
		final FragmentContainerHelper pageHelper = new FragmentContainerHelper(magicIndicator);
		pageHelper.setInterpolator(new OvershootInterpolator(2.0f));
		pageHelper.setDuration(300);
		// Swipes reach the indicator only through this listener, because the navigator is not
		// bound to the ViewPager directly.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageHelper.handlePageSelected(position);
			}
		});
		// A limit of 2 keeps both pages alive, so the details page is not destroyed and recreated
		// when swiping away.
		viewPager.setOffscreenPageLimit(2);
		//用户中心 资料tab 页
		infoFragment = new UserPageInfoFragment();
		UserVideoFragment videoFragment = new UserVideoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uid", userId);
		videoFragment.setArguments(bundle);
		// Clearing first makes sure the adapter sees exactly two pages, in tab order.
		fragments.clear();
		fragments.add(videoFragment);
		fragments.add(infoFragment);
		// The child fragment manager makes the pages nested fragments of this one; getItem returns
		// the prebuilt instances by index.
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
			@Override
			public int getCount() {
				return fragments.size();
			}
		};
		viewPager.setAdapter(adapter);
	}

	/**
	 * 拼徽章 url
	 * 
	 * @return 是否有徽章
	 */
	private boolean buildBadges(UserBean infoResult) {
		// Clearing first stops a second info load from appending duplicates to the previous URLs.
		badgeUrls.clear();
		List<String> badges = infoResult.getBadgeInfo().getBadge();
		if (badges != null && badges.size() > 0) {
			for (int i = 0; i < badges.size(); i++) {
				// A badge id such as "12" becomes badgeUrlPrefix + "12" + "_B.png".
				String url = badgeUrlPrefix + badges.get(i) + badgeUrlSuffix;
				badgeUrls.add(url);
			}
		}
		List<String> taskUrl = infoResult.getBadgeInfo().getTaskBadge();
		if (taskUrl != null && taskUrl.size() > 0) {
			for (int i = 0; i < taskUrl.size(); i++) {
				// Each task badge is already a full URL; it only gets the fixed query suffix
				// appended.
				String url = taskUrl.get(i) + "?9696";
				badgeUrls.add(url);
			}
		}
		// Returns true when either list added at least one URL, e.g. 2 badges and 1 task badge
		// give 3 URLs and true; both lists null or empty give false.
		if (badgeUrls.size() <= 0) {
			return false;
		}
		return true;
	}
	/**
	 * 获取用户座驾列表
	 */
	private void loadCarList(final String uid) {
		// GETs the user's car list with URL encoding turned off on the client before the request.
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		client.get("http://api.showapp.example/v2/room_userlist/getUserCarList", params,
				new BaseJsonHttpResponseHandler<MyPropsResult>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, MyPropsResult response) {
						// The empty-car image is shown for a non-200 code, missing data, a missing
						// list or an empty list; the list adapter is set only when cars exist.
						if (response != null && response.getCode() == 200 && response.getData()!=null
								&& response.getData().getCarlist() != null) {
							if (response.getData().getCarlist().size() > 0) {
								emptyCarView.setVisibility(View.GONE);
								// Stops before building the adapter once the fragment is detached,
								// because UserCarAdapter needs an activity context.
								if(getActivity() == null){
									return;
								}
								UserCarAdapter adapter = new UserCarAdapter(getActivity(),response.getData().getCarlist());
								carList.setAdapter(adapter);
								
							} else {
								emptyCarView.setVisibility(View.VISIBLE);
							}
						} else {
							emptyCarView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, MyPropsResult errorResponse) {
						ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "网络异常，加载座驾失败");
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					protected MyPropsResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return parseBody(rawJsonData,isFailure);
					}
					// Malformed JSON is logged and turned into null, which onSuccess sends to the
					// empty-car branch.
					protected MyPropsResult parseBody(
							String rawData, boolean isFailure) throws Throwable {
						Gson gson = new GsonBuilder().create();
						try {
							return gson.fromJson(
									rawData, MyPropsResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return null;
					}
		});
	}
	@Override
	public void setBroadcastFilter(IntentFilter filter) {
		super.setBroadcastFilter(filter);
	}
	@Override
	public boolean registerReceiver() {
		return super.registerReceiver();
	}
	@Override
	public void onReceive(String id, int event_id, Bundle data) {
		super.onReceive(id, event_id, data);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//关注
		case R.id.ll_attention:
            // Each guarded action shows the login dialog and stops when nobody is logged in,
            // provided an activity is attached.
            if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
            	CommonUtils.showLoginDialog(getActivity(),getResources().getString(R.string.live_login_audience));
				return;
			}
			setAttention(true);
			break;
		case R.id.ll_cancel_attention:
			if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
            	CommonUtils.showLoginDialog(getActivity(),getResources().getString(R.string.live_login_audience));
				return;
			}
			setAttention(false);
			break;
		case R.id.fl_pending_video_icon:
			if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
            	CommonUtils.showLoginDialog(getActivity(),getResources().getString(R.string.live_login_audience));
				return;
			}
			Intent it = new Intent(getActivity(),SubPageActivity.class);
			it.putExtra("CLASSFRAMENT", PendingVideoFragment.class);
			startActivity(it);
			break;
		case R.id.ll_sendMsg:
            if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
            	CommonUtils.showLoginDialog(getActivity(),getResources().getString(R.string.live_login_audience));
				return;
			}
			if (TextUtils.isEmpty(userId)) {
				return;
			}
			// Messaging oneself is refused with a toast, even though the message bar is normally
			// hidden on one's own page.
			if (Integer.parseInt(userId) == ZalvoTiaApplication.mUserBase.getUid()) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "不能给自己发送消息!");
				return;
			}
			// Only friends, as reported by IMUserInfoManager when the view was created, can open a
			// private chat; others get a hint toast.
			if (!isFriend) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "加为好友之后沟通更方便哦~");
				return ;
			}
			// Needs the loaded bean for the nickname and portrait, so the chat cannot open before
			// the info request succeeds.
			if (userBean == null) {
				return;
			}
			// Refreshes RongIM's user cache with this user's name and portrait before opening the
			// private chat. After that, IMAppContext pops all activities.
			UserInfo userInfo = new UserInfo(userId, userBean.getNickname(),
					Uri.parse(userBean.getPortrait()));
			RongIM.getInstance().refreshUserInfoCache(userInfo);
			IMUserInfoManager.getInstans().startPrivateChat(getActivity(), userId, userBean.getNickname());
			IMAppContext.getInstance().popAllActivity();
			break;
		case R.id.ll_add_friend:
            if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
            	CommonUtils.showLoginDialog(getActivity(),getResources().getString(R.string.live_login_audience));
				return;
			}
			if (TextUtils.isEmpty(userId)) {
				return;
			}
			if (Integer.parseInt(userId) == ZalvoTiaApplication.mUserBase.getUid()) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "不能加自己为好友!");
				return ;
			}
			// Sends the friend request without changing the buttons; the result is shown only as a
			// toast.
			sendFriendRequest();
			break;
		case R.id.user_attention:
            if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
            	CommonUtils.showLoginDialog(getActivity(),getResources().getString(R.string.live_login_audience));
				return;
			}
			// Opens SubPageActivity, which gets the page class in the "CLASSFRAMENT" extra and
			// this page's uid in the bundle; the fans case below does the same with
			// FansListFragment.
			Intent manIntent = new Intent(getActivity(),SubPageActivity.class);
			manIntent.putExtra("CLASSFRAMENT", AttentionManageFragment.class);
			Bundle mbundle = new Bundle();
			mbundle.putString("uid", userId);
			manIntent.putExtras(mbundle);
			startActivity(manIntent);
			break;
		case R.id.user_fans:
            if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
            	CommonUtils.showLoginDialog(getActivity(),getResources().getString(R.string.live_login_audience));
				return;
			}
			Intent FansIntent = new Intent(getActivity(),SubPageActivity.class);
			FansIntent.putExtra("CLASSFRAMENT", FansListFragment.class);
			Bundle FansIntentbundle = new Bundle();
			FansIntentbundle.putString("uid", userId);
			FansIntent.putExtras(FansIntentbundle);
			startActivity(FansIntent);
			break;
		case R.id.back_btn:
			if(getActivity() != null){
				getActivity().finish();
			}
			break;
		case R.id.anchor_more:
			if(ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
            	CommonUtils.showLoginDialog(getActivity(),getResources().getString(R.string.live_login_audience));
				return;
			}
			if(operationDialog == null){
				operationDialog = new MbOperationDialog();
			}
			// Shows the report popup anchored on the root view, passing the uid as an int.
			operationDialog.showReportPopupForUid(rootView, getActivity(),Integer.parseInt(userId));
			break;
		}
	}
	/**
	 * Gives the selected tab title the highlight color and the other the hint color, then resizes
	 * the indicator to match.
	 */
	private void updateTabColors(int selectedIndex) {
		firstTabTitle.setTextColor(selectedIndex == 0 ? getActivity().getResources().getColor(R.color.mb_liveroom_head_desc_bg) : getActivity().getResources().getColor(R.color.chat_input_hint));
		secondTabTitle.setTextColor(selectedIndex == 1 ? getActivity().getResources().getColor(R.color.mb_liveroom_head_desc_bg) : getActivity().getResources().getColor(R.color.chat_input_hint));
	    updateIndicatorPadding(selectedIndex);
	}
	/**
	 * The padding is the text width of the selected title plus 10, e.g. a 64px title gives 74. An
	 * index other than 0 or 1 leaves the width at 0, so the padding is 10.
	 */
	@SuppressLint("NewApi")
	public void updateIndicatorPadding(int selectedIndex) {
	    int paddingPx = 0;
	    switch (selectedIndex) {
	        case 0:
	        	paddingPx = CommonUtils.getTextWidth(firstTabTitle, firstTabTitle.getText().toString());
	            break;
	        case 1:
	        	paddingPx = CommonUtils.getTextWidth(secondTabTitle, secondTabTitle.getText().toString());
	            break;
	    }

	    tabStrip.setIndicatorPadding(paddingPx + 10);
	}

	/**
	 * 加好友
	 */
	private void sendFriendRequest(){
		// POSTs a friend request to userId with fixed request text. Any parsed response, success
		// or not, is shown to the user as the server's message.
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("dstuid", userId);
		params.put("content", "请求加为好友");
		String url = "http://api.showapp.example/im/sendfriendrequest";
		httpClient.post(url, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					BaseResultInfo response) {
				if (response != null) {
					ToastUtils.showShortToast(
							(response.getCode() == 200) ? ZalvoTiaApplication.applicationContext
									: ZalvoTiaApplication.applicationContext,
							response.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, BaseResultInfo errorResponse) {
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "网络连接失败，请重试");
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return parseBody(rawJsonData,isFailure);
			}
			protected BaseResultInfo parseBody(
					String rawData, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				try {
					return gson.fromJson(rawData,
							BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					// A parse failure shows its own toast and returns null, so onSuccess then
					// shows nothing more.
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析异常!");
					e.printStackTrace();
				}
				return null;
			}
		});
	}
	/**
	 * 关注或取消关注
	 */
	private void setAttention(final boolean isAttention) {
		// The flag picks the follow or unfollow endpoint; both send the target as followuid.
		boolean isSubscribe = isAttention;
		String url = null;
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("followuid", userId);;
		if (isSubscribe) {// 关注
			url = "http://api.showapp.example/dynamic/videoshort/followUser";
		} else {
			url = "http://api.showapp.example/dynamic/videoshort/cancleFollowUser";
		}
		httpClient.get(url, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					BaseResultInfo response) {
				// Only on code 200 are the two buttons swapped and "action_follow_change" posted
				// on the EventBus. The post carries the new status and the uid, so other screens
				// can update their follow state.
				if (response != null && response.getCode() == 200) {
					if(isAttention){
						//关注
						attentionLayout.setVisibility(View.GONE);
						cancelAttentionLayout.setVisibility(View.VISIBLE);
						Bundle bundle = new Bundle();
						bundle.putBoolean("attention_status", isAttention);
						bundle.putString("uid", userId);
						EventBus.getInstance().post("action_follow_change", bundle);
					}else{
						//取消关注
						attentionLayout.setVisibility(View.VISIBLE);
						cancelAttentionLayout.setVisibility(View.GONE);
						Bundle bundle = new Bundle();
						bundle.putBoolean("attention_status", isAttention);
						bundle.putString("uid", userId);
						EventBus.getInstance().post("action_follow_change", bundle);
					}
				}
				// The server's message is shown whenever it is non-empty, including for non-200
				// codes, where the buttons stay unchanged.
				if (response != null && !TextUtils.isEmpty(response.getMessage())) {
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, response.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, BaseResultInfo errorResponse) {
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return parseBody(rawJsonData,isFailure);
			}
			// Malformed JSON shows a toast and returns null, so onSuccess neither swaps the
			// buttons nor shows a second message.
			protected BaseResultInfo parseBody(String rawData, boolean isFailure) {
				BaseResultInfo result = null;
				Gson gson = new GsonBuilder().create();
				try {
					result = gson.fromJson(rawData, BaseResultInfo.class);
					return result;
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
				}
				return null;
			}
		});
	}
	
	/**
	 * Holds the pager pages in tab order. It is initialised when the fragment is constructed,
	 * before initViews fills it, even though it is declared last.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
}
