/*
 * Shows a live room's audience as a two-page pager: page 0 lists online users with pull-to-refresh
 * and load-more, and page 1 lists managers. onCreateView inflates and wires the views once, and
 * onActivityCreated reads the room, anchor and robot-user arguments and then requests the first
 * page. Each response in loadUserList updates the shared users, managers and page fields.
 * refreshLists then drops stealth users and notifies both adapters, and updateEmptyView shows or
 * hides the one empty layout for the current page. Tapping a row opens an MbOperationDialog whose
 * mode depends on whether the viewer is the room's artist and on their manager level.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AudienceListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.MBUserBaseResult;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.MbOperationDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 观众席列表
 */
@SuppressLint("SimpleDateFormat")
public class AudienceFragment extends BaseLazyFragment implements View.OnClickListener {

	private TextView userTab;
	private TextView managerTab;
	/**
	 * Online users for page 0. The audience adapter is built on this same list object, so the list
	 * is cleared and refilled in place, never reassigned.
	 */
	private List<UserBase> users = new ArrayList<UserBase>();
	/**
	 * Managers for page 1. Like users, the manager adapter shares this exact list object.
	 */
	private List<UserBase> managers = new ArrayList<UserBase>();
	private AudienceListAdapter audienceAdapter;
	private AudienceListAdapter managerAdapter;
	private LiveRoomHost callback;
	private LinearLayout emptyLayout;
	private View loadingLayout;
	private int selectedTab;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private ArrayList<View> pages;
	private ListView audienceListView;
	private ListView managerListView;
	private RoomInfo roomInfo;
	private AnchorInfo anchorInfo;
	private String roomId;
	private MbOperationDialog clickHandler;
	/**
	 * 0 means not yet computed; updateTabColors fills it on its first call.
	 */
	private int tabWidth = 0;
	private Context context;
	/**
	 * Stays true until the first 200 response. While it is true, page changes leave the empty
	 * view alone so it does not cover the loading layout.
	 */
	private boolean firstLoad = true;
	private Activity activity;
	private LinearLayout audienceLayout;
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * Page index sent with the next request. It is 0 before the first load and while a
	 * pull-to-refresh runs, and is then advanced on each successful load: the first load sends 0
	 * and leaves 1, a load-more sends 1 and leaves 2, and a refresh sends 0 and sets 1.
	 */
	private int page = 0;
	/**
	 * Extra users from the arguments, appended after every batch of fetched users; may be null.
	 */
	private List<UserBase> robotUsers;
	private View rootView;

	private ViewStub viewStub;

	/**
	 * Passed unchanged to every operation dialog; set by setCallback, 0 until then.
	 */
	private int roomSource = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating only once means initViews and its listeners run once, and a recreated view
		// returns the same cached tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mblive_audience_layout, null, false);
			initViews(rootView);
		}
		return rootView;
	}

	/**
	 * Until this is called, the dialogs opened from row taps receive a null callback and room
	 * source 0.
	 */
	public void setCallback(LiveRoomHost callback, int roomType) {
		this.callback = callback;
		this.roomSource = roomType;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are read here, after initViews has created the lists, because loading them
		// starts the first request whose response fills those views.
		loadArguments();
	}

	private void initViews(final View view) {
		// Asks the parent not to intercept touches that start on this panel, so its lists keep
		// their own scroll gestures; returning false lets the event continue to the child views.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		activity = getActivity();
		context = activity;
		audienceLayout = (LinearLayout) view.findViewById(R.id.ll_audience);
		android.view.ViewGroup.LayoutParams params = audienceLayout.getLayoutParams();
		// The audience panel is fixed at three fifths of the screen height, for example 1920 px
		// gives 1152 px.
		params.height = ZalvoTiaApplication.getScreenHeight(context)*3/5;
		audienceLayout.setLayoutParams(params);
		emptyLayout = (LinearLayout) view.findViewById(R.id.mb_audience_nodata);
		loadingLayout = view.findViewById(R.id.loading_layout);
		userTab = (TextView) view.findViewById(R.id.mblive_audience_user);
		managerTab = (TextView) view.findViewById(R.id.mblive_audience_manager);
		userTab.setOnClickListener(this);
		managerTab.setOnClickListener(this);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.mblive_audience_tab);
		tabStrip.setShouldExpand(true);
		tabStrip.setTabTextColors(R.color.public_selece_textcolor, R.color.text_color_navigate);
		tabStrip.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
		// Starting indicator padding; updateIndicatorPadding replaces it once updateTabColors runs
		// below.
		tabStrip.setIndicatorPadding(ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext) / 10);
		viewPager = (ViewPager) view.findViewById(R.id.mblive_audience_pager);

		// The manager page is a plain list, while the user page is wrapped in a pull-to-refresh
		// layout that also supports load-more.
		managerListView = (ListView) LayoutInflater.from(context).inflate(R.layout.mb_live_audience_listview, null);
		refreshLayout = (PtrClassicFrameLayout)LayoutInflater.from(context).inflate(R.layout.mb_live_audience_loadmore_listview, null);
		audienceListView = (ListView) refreshLayout.findViewById(R.id.audienceListView);
		refreshLayout.setLoadMoreEnable(true);
		refreshLayout.setLoadMoreHandler(new  PtrFrameLayout.LoadMoreHandler() {

			@Override
			public void loadMore() {
				// Load-more keeps the current page value, so it requests the page after the last
				// one loaded and appends the result.
				loadUserList(false);
			}
		});
		refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh restarts from page 0 and passes true so the success handler clears
				// users before adding the new batch.
				page=0;
				loadUserList(true);
			}
		});

		setupPager();
		updateTabColors(0);
		clickHandler = new MbOperationDialog();
		clickHandler.setCloseOnFragmentClose(true);
	}

	private void setupPager() {
		// Page order must match the titles, tab indices and updateEmptyView cases: 0 is online
		// users, 1 is managers.
		pages = new ArrayList<View>();
		pages.add(refreshLayout);
		pages.add(managerListView);

		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public CharSequence getPageTitle(int position) {
				// Titles read "online users" and "managers".
				final String[] titles = { "在线用户", "管理员"};
				return titles[position];
			}

			@Override
			public int getCount() {

				return pages.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {

				container.removeView(pages.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				// The page view itself is the key object, which is why isViewFromObject compares
				// by identity.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {

				return arg0 == arg1;
			}

		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {


				if (firstLoad) {

					return;
				}

				updateEmptyView(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

				// arg0 is the page whose left edge is showing, so the tab colours switch once a
				// drag passes the halfway point.
				updateTabColors(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}


		});

		tabStrip.setViewPager(viewPager);
		// The strip gets its own listener so tab colours also follow scrolling driven through the
		// strip.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

				updateTabColors(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
		audienceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Repeated quick taps are dropped so the dialog opens once.
				if (CommonUtils.isFastClick())
					return;
				// Positions at or past the list size are ignored.
				if (arg2 < users.size()) {
					UserBase userBase = audienceAdapter.getUsers().get(arg2);
					// The first dialog argument is 1 when the viewer is the room's artist,
					// otherwise 2 for a viewer with manager level above 0 and 3 for others. The
					// second argument is 4 with roomInfo and anchorInfo when the tapped user is
					// the artist, and 5 with the tapped user otherwise.
					if (ZalvoTiaApplication.mUserBase.getUid() == roomInfo.getArtistuid()) {
						if (roomInfo != null && roomInfo.getArtistuid() == userBase.getUid()) {
							clickHandler.showOperationDialog((Activity) context, 1, 4, roomInfo, null, roomId, "", null, anchorInfo, null, callback,roomSource);
						} else {
							clickHandler.showOperationDialog((Activity) context, 1, 5, null, userBase, roomId, "", null, null, null, callback,roomSource);
						}
					} else {
						if (roomInfo != null && roomInfo.getArtistuid() == userBase.getUid()) {
							clickHandler.showOperationDialog((Activity) context, ZalvoTiaApplication.mUserBase.getManagerLevel() > 0 ? 2 : 3, 4, roomInfo, null, roomId, "", null,
									anchorInfo, null, callback,roomSource);
						} else {
							clickHandler.showOperationDialog((Activity) context, ZalvoTiaApplication.mUserBase.getManagerLevel() > 0 ? 2 : 3, 5, null, userBase, roomId, "",
									null, null, null, callback,roomSource);
						}
					}

				}
			}
		});
		managerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (CommonUtils.isFastClick())
					return;
				if (arg2 < managers.size()) {
					// Same decision as the audience list, applied to the manager rows.
					UserBase userBase = managerAdapter.getUsers().get(arg2);
					if (ZalvoTiaApplication.mUserBase.getUid() == roomInfo.getArtistuid()) {
						if (roomInfo != null && roomInfo.getArtistuid() == userBase.getUid()) {
							clickHandler.showOperationDialog((Activity) context, 1, 4, roomInfo, null, roomId, "", null, anchorInfo, null, callback,roomSource);
						} else {
							clickHandler.showOperationDialog((Activity) context, 1, 5, null, userBase, roomId, "", null, null, null, callback,roomSource);
						}
					} else {
						if (roomInfo != null && roomInfo.getArtistuid() == userBase.getUid()) {
							clickHandler.showOperationDialog((Activity) context, ZalvoTiaApplication.mUserBase.getManagerLevel() > 0 ? 2 : 3, 4, roomInfo, null, roomId, "", null,
									anchorInfo, null, callback,roomSource);
						} else {
							clickHandler.showOperationDialog((Activity) context, ZalvoTiaApplication.mUserBase.getManagerLevel() > 0 ? 2 : 3, 5, null, userBase, roomId, "",
									null, null, null, callback,roomSource);
						}
					}

				}
			}
		});
	}

	private void loadArguments() {
		// If roomInfo is absent, roomId stays null and is sent as the rid parameter that way.
		roomInfo = (RoomInfo) getArguments().getSerializable("roomInfo");
		if (roomInfo != null) {
			roomId = "" + roomInfo.getRid();
		}
		anchorInfo = (AnchorInfo) getArguments().getSerializable("anchorInfo");
		robotUsers = (ArrayList<UserBase>) getArguments().getSerializable("roomUserRobot");
		// The first load passes false, so a successful response moves page from 0 to 1 instead of
		// clearing.
		loadUserList(false);
	}
	/**
	 * 加载用户列表
	 */
	private void loadUserList(final boolean isRefresh) {
		NSHttpClient client = NSHttpClient.getInstance();
		// The request sends rid, os "1" and the current page.
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", roomId);
		params.put("os", "1");
		params.put("page", page);
		client.get("https://api.liveshow.example/v2/room_userlist/getUserList", params, new BaseJsonHttpResponseHandler<MBUserBaseResult>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MBUserBaseResult response) {
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MBUserBaseResult errorResponse) {
				handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			protected MBUserBaseResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseBody(rawJsonData, isFailure);
			}

			// Malformed JSON yields null, which handleSuccess treats as a non-result and ignores
			// apart from stopping the spinners.
			protected MBUserBaseResult parseBody(String rawData, boolean isFailure) throws Throwable {

				Gson gson = new GsonBuilder().create();
				MBUserBaseResult data = null;
				try {
					data = gson.fromJson(rawData, MBUserBaseResult.class);
					return data;
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return null;
			}

			public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, MBUserBaseResult response) {
				// Both spinners are stopped first, whatever the response holds.
				if(refreshLayout!=null){
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
				if (response != null && response.getCode() == 200) {
					// An empty load-more page (page > 0) only shows a toast. page, users, managers
					// and the empty view stay unchanged. An empty first page or refresh goes on
					// below, so it hides the loading layout and shows the managers and the empty view.
					if (page > 0 && (response.getData().getUser() == null || response.getData().getUser().size() <= 0)) {
						ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "暂无更多数据!");
						refreshLayout.loadMoreComplete(false);
						return;
					}
					// A refresh clears users and sets page to 1, since page 0 was just fetched. A
					// normal load appends and advances page by one.
					if (response.getData() != null && response.getData().getUser() != null){
						if(isRefresh){
							users.clear();
							page = 1;
						}else{
							page++;
						}
						users.addAll(response.getData().getUser());
						if(robotUsers != null){
							users.addAll(robotUsers);
						}
					}
					if (response.getData() != null && response.getData().getManager() != null) {
						// Managers are not paged: each response replaces the whole list.
						managers.clear();
						managers.addAll(response.getData().getManager());
					}
					// Only a 200 response hides the loading layout and clears firstLoad. A non-200
					// code or a failure leaves both as they were.
					loadingLayout.setVisibility(View.GONE);
					firstLoad = false;
					refreshLists();
					int currentPage = viewPager.getCurrentItem();
					updateEmptyView(currentPage);
				}
			}

			// A failure only stops the refresh and load-more spinners; the lists and page stay
			// unchanged.
			public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MBUserBaseResult errorResponse) {
				if(refreshLayout!=null){
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
			}
		});
	}

	private void refreshLists() {
		//去掉隐身人员
		if(users.size()>0) {
			UserBase roomUser;
			for (int i=0;i<users.size();i++) {
				roomUser = users.get(i);
				if(roomUser.getStealthCard()==1 || roomUser.getStealthState()==1){
					users.remove(i);
					i--;
				}
			}
		}
		if(managers.size()>0){
			UserBase roomUser;
			for (int i=0;i<managers.size();i++) {
				roomUser = managers.get(i);
				if(roomUser.getStealthCard()==1 || roomUser.getStealthState()==1){
					managers.remove(i);
					i--;
				}
			}
		}
		// Adapters are created on the first result and reuse the shared lists, so later calls only
		// notify.
		if (audienceAdapter == null) {
			audienceAdapter = new AudienceListAdapter(context, users);
			audienceListView.setAdapter(audienceAdapter);
		}
		if (managerAdapter == null) {
			managerAdapter = new AudienceListAdapter(context, managers);
			managerListView.setAdapter(managerAdapter);
		}
		audienceAdapter.notifyDataSetChanged();
		managerAdapter.notifyDataSetChanged();
	}

	private void updateTabColors(int position) {
		// Computed once as the screen width minus 60 dp in pixels, then cached.
		if (tabWidth == 0) {
			tabWidth = ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext) - CommonUtils.dip2px(context, 60.0F);
		}
		// Only the tab at position is highlighted; the other gets the hint colour.
		userTab.setTextColor(position == 0 ? context.getResources().getColor(R.color.mb_liveroom_head_desc_bg) : context.getResources().getColor(R.color.chat_input_hint));
		managerTab.setTextColor(position == 1 ? context.getResources().getColor(R.color.mb_liveroom_head_desc_bg) : context.getResources().getColor(R.color.chat_input_hint));
		updateIndicatorPadding(position);
	}

	@SuppressLint("NewApi")
	public void updateIndicatorPadding(int position) {
		// The indicator padding becomes the measured tab text width minus 10 px; any other
		// position gives -10.
		int paddingW = 0;
		switch (position) {
			case 0:
				paddingW = CommonUtils.getTextWidth(userTab, userTab.getText().toString());
				break;
			case 1:
				paddingW = CommonUtils.getTextWidth(userTab, userTab.getText().toString());
				break;
			default:
				break;
		}
		tabStrip.setIndicatorPadding(paddingW - 10);
	}

	@Override
	public void onDestroy() {
		LogUtil2.d("NSLocalBroadcastManager", "AudienceFragment   onDestroy()");
		// Posts a closing event on the shared EventBus before the fragment finishes destroying.
		EventBus.getInstance().post("action_closeing_fragment");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Moving the pager triggers onPageSelected, which updates the empty view once the first
		// load has finished.
		switch (v.getId()) {
			case R.id.mblive_audience_user:
				selectedTab = 0;
				viewPager.setCurrentItem(0);
				break;
			case R.id.mblive_audience_manager:
				selectedTab = 1;
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
		}
	}

	/**
	 * Replaces the activity and context that initViews took from getActivity(); dialogs and
	 * adapters created afterwards use this one.
	 */
	public void setActivity(Activity mActivity) {
		this.activity = mActivity;
		context = activity;
	}

	/**
	 * One empty layout serves both pages, so it is shown or hidden from the selected page's list;
	 * any other index leaves it as it is.
	 */
	private void updateEmptyView(int pageIndex) {
		switch (pageIndex) {
			case 0:
				if (users.isEmpty()) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
				break;
			case 1:
				if (managers.isEmpty()) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}
}
