/*
 * Builds a room ranking panel whose ViewPager pages are prebuilt ListViews: page 0 is the
 * mic-order list, page 1 the contribution or fans rank, and page 2 the anchor rank (only when
 * roomType is 10). onCreateView reads the arguments and builds the views once, then
 * onActivityCreated starts the HTTP loads. Each successful response refills its list field, sets a
 * fresh adapter on the matching ListView and re-evaluates the shared no-data overlay for the
 * visible page. A Handler counts down the first mic entry's remaining time once per second, and
 * the "action_sounds_room_list" broadcast reloads the mic list.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.RankUserAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.SoundsRoomRankInfo;
import com.ixvavel.sixninexiu.bean.SoundsRoomRankInfo.DataBean;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveFloatPanel;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class RoomRankFragment extends BaseLazyFragment implements OnClickListener{
	/**
	 * Holds the host activity, set in initViews; adapters, color lookups and the loading dialog
	 * all use it, so it is only valid after initViews has run.
	 */
	private Context context;
	/**
	 * nowTab, monthTab and anchorTab label pages 0, 1 and 2; onClick and updateTabColors both rely
	 * on that index mapping.
	 */
	private TextView nowTab, monthTab,anchorTab,noDataText;
	private Activity hostActivity; 
    private ViewPager viewPager;
    /**
     * Page order is fixed by setupViewPager: index 0 is soundsListView, 1 is fansListView, 2 is
     * anchorListView; updateEmptyView and onClick use the same indexes.
     */
    private ArrayList<ListView> pageViews;
    /**
     * Computed lazily in updateTabColors; a value of 0 means it has not been computed yet.
     */
    private int indicatorWidth;
    private LinearLayout fansContainer,noDataLayout;
	private View rootView,loadingLayout;
	private Dialog loadingDialog;
	private ListView fansListView,soundsListView,anchorListView;
	private RankUserAdapter fansAdapter,anchorAdapter;
	private String roomId,tabTitles[];
	private SoundsAdapter soundsAdapter;
	private LiveRoomHost roomListener;
	private LiveFloatPanel giftCallback;
	/**
	 * Falls back to 8 when the "type" argument is absent; only the value 10 changes behaviour
	 * (third tab, separate fans and anchor requests, gift button instead of follow button).
	 */
	private int roomType = 8;
	private List<UserBase> fansList = new ArrayList<UserBase>();
	private List<DataBean> soundsList = new ArrayList<DataBean>();
	private List<UserBase> anchorList = new ArrayList<UserBase>();
	/**
	 * Stays true until a rank request succeeds; while true, page selection does not touch the
	 * empty overlay. The mic-list response never clears it.
	 */
	private boolean firstLoad = true;
	private PagerSlidingTabStrip tabStrip;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be non-null here, so the fragment has to be created with a Bundle; a
		// missing "rid" simply leaves roomId null and the requests go out without the rid
		// parameter.
		roomId = getArguments().getString("rid");
		roomType = getArguments().getInt("type",8);
		// rootView survives view destruction, so the layout is inflated and initViews runs only
		// once per fragment instance; later calls return the same view.
		if(rootView == null){
			rootView =	 inflater.inflate(R.layout.mblive_more_fans, null);
			initViews(rootView,inflater);
		}
		return rootView;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The mic list is always requested; roomType 10 uses the two typed rank requests, any
		// other type the single rankList request that fills page 1.
		loadSoundsMic(roomId);
		if (roomType == 10) {   //  启动时，先请求数据
			loadAnchorRank();
			loadFansRank();
		}else{
			loadRankList(roomId);
		}
	}
	/**
	 * Requests the "fans" ranking; on code "200" it rebuilds fansList from the data array, hides
	 * the loading layout, clears firstLoad, attaches a new adapter to fansListView and refreshes
	 * the overlay. A non-200 code or malformed JSON only shows a toast.
	 */
	private void loadFansRank(){
		
		NSHttpClient client2 = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		if(!TextUtils.isEmpty(roomId)){
			params.put("rid", roomId);
		}
		params.put("type", "fans");
		client2.get("http://api.9xiu.com/voiceroom/roomRankList?", params,new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable error) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取贡献值信息失败!");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseBody) {
				// The list is cleared before the code check, so a reply with a non-200 code leaves
				// fansList empty.
				if (fansList == null) {
					fansList = new ArrayList<UserBase>();
				}else {
					fansList.clear();
				}
				try {
					JSONObject json = new JSONObject(responseBody);
					String code = json.optString("code");
					if ("200".equals(code)) {
						// getJSONArray throws JSONException when "data" is missing or not an
						// array, which lands in the catch below and shows the failure toast.
						JSONArray array = json.getJSONArray("data");
						JSONObject sub;
						UserBase user;
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								sub = array.getJSONObject(i);
								user = parseUser(sub);
								fansList.add(user);
							}
						}
						// Only rank responses hide the loading layout; the mic-list response
						// leaves it as is.
						loadingLayout.setVisibility(View.GONE);
						firstLoad = false;
						fansAdapter = new RankUserAdapter(context, fansList);
						fansListView.setAdapter(fansAdapter);
						// Uses the currently visible page, so the overlay reflects whichever list
						// is on screen, not necessarily the one just loaded.
						updateEmptyView(viewPager.getCurrentItem());
					}else {
						ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取贡献值失败!错误代码:" + code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取贡献值信息失败!");
				}
				
			}
		});
    
   
}

/**
 * Same flow as loadFansRank with type "anchor", filling anchorList and anchorListView; it is only
 * called for roomType 10, the only case in which anchorListView is inflated.
 */
private void loadAnchorRank(){
	
		NSHttpClient client2 = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		if(!TextUtils.isEmpty(roomId)){
			params.put("rid", roomId);
		}
		params.put("type", "anchor");
		client2.get("http://api.9xiu.com/voiceroom/roomRankList?", params,new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable error) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取贡献值信息失败!");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseBody) {
				if (anchorList == null) {
					anchorList = new ArrayList<UserBase>();
				}else {
					anchorList.clear();
				}
				try {
					JSONObject json = new JSONObject(responseBody);
					String code = json.optString("code");
					if ("200".equals(code)) {
						JSONArray array = json.getJSONArray("data");
						JSONObject sub;
						UserBase user;
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								sub = array.getJSONObject(i);
								user = parseUser(sub);
								anchorList.add(user);
							}
						}
						loadingLayout.setVisibility(View.GONE);
						firstLoad = false;
						anchorAdapter = new RankUserAdapter(context, anchorList);
						anchorListView.setAdapter(anchorAdapter);
						updateEmptyView(viewPager.getCurrentItem());
					}else {
						ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取贡献值失败!错误代码:" + code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取贡献值信息失败!");
				}
				
			}
		});
  
 
}
	/**
	 * Creates every view the other methods use, so it needs an attached activity; setupViewPager
	 * and updateTabColors at the end depend on the list views and tabs created above them.
	 */
	private void initViews(final View rootView,LayoutInflater inflater){
		//防止内部LIstView的滑动事件传递到ViewPager中
		rootView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rootView.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// context and hostActivity both point at the same activity.
		this.context =  hostActivity = getActivity();
		fansContainer = (LinearLayout) rootView.findViewById(R.id.ll_fans);
		ViewGroup.LayoutParams fansParams = fansContainer.getLayoutParams();
		// The container takes three fifths of the screen height, e.g. a 1920 px screen gives 1920
		// * 3 / 5 = 1152 px.
		fansParams.height = ZalvoTiaApplication.getScreenHeight(context) * 3 /5; 
		fansContainer.setLayoutParams(fansParams);
		viewPager = (ViewPager) rootView.findViewById(R.id.mblive_fans_pager);
		tabStrip =  (PagerSlidingTabStrip) rootView.findViewById(R.id.ns_song_tab);
		tabStrip.setShouldExpand(true);
		tabStrip.setTabTextColors(R.color.public_selece_textcolor,
				R.color.text_color_navigate);
		tabStrip.setTextSize(hostActivity.getResources().getDimensionPixelSize(
				R.dimen.livehall_tab_textsize));
		// Initial indicator padding is a tenth of the screen width (1080 px gives 108);
		// updateIndicator replaces it as soon as updateTabColors runs.
		tabStrip.setIndicatorPadding(ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext) / 10);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		// These ListViews are inflated without a parent; they only become visible when the pager
		// adapter adds them as pages.
		fansListView = (ListView) LayoutInflater.from(context).inflate(R.layout.mb_live_fans_listview, null);
		soundsListView = (ListView) LayoutInflater.from(context).inflate(R.layout.mb_live_fans_listview, null);
	
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.mb_live_fans_nodata);
		noDataText = (TextView) rootView.findViewById(R.id.tv_nodata_content);
		noDataText.setText("暂无数据");
		noDataLayout.setVisibility(View.GONE);
		
		nowTab = (TextView) rootView.findViewById(R.id.mblive_fans_now);
		nowTab.setText("出场主播");
		nowTab.setOnClickListener(this);
		monthTab = (TextView) rootView.findViewById(R.id.mblive_fans_month);
		monthTab.setText("房间贡献");
		monthTab.setOnClickListener(this);
		
		anchorTab = (TextView) rootView.findViewById(R.id.mblive_anchor_star);
		anchorTab.setOnClickListener(this);
		// anchorListView exists only for roomType 10, which is why setupViewPager null-checks it
		// before adding page 2.
		if(roomType == 10){  //显示明星榜
			anchorListView = (ListView) LayoutInflater.from(context).inflate(R.layout.mb_live_fans_listview, null);
			anchorTab.setVisibility(View.VISIBLE);
		}
		anchorTab.setOnClickListener(this);
		
		View header = inflater.inflate(R.layout.mblive_sounds_room_list_header, null);
		ImageView roomLogo = (ImageView) header.findViewById(R.id.sounds_room_logo);
		TextView roomTitle = (TextView) header.findViewById(R.id.sounds_room_content);
		// Only room ids "666" and "999" get a header on the mic list; every other id gets none.
		if ("666".equals(roomId)) {
			roomLogo.setImageResource(R.drawable.mb_live_sounds_room_logo);
			roomTitle.setText(R.string.sounds_room_title);
			soundsListView.addHeaderView(header);
		}else if ("999".equals(roomId)) {
			roomLogo.setImageResource(R.drawable.mb_live_xuanwu_room_logo);
			roomTitle.setText(R.string.xuanwu_room_title);
			soundsListView.addHeaderView(header);
		}
		// Must run after the list views exist because it collects them into pageViews;
		// updateTabColors(0) then highlights the first tab.
		setupViewPager();
		updateTabColors(0);
	}
	/**
	 * Both callbacks are dereferenced without null checks by the gift button and
	 * refreshSoundsLater, so they must be set before a roomType 10 list is used.
	 */
	public void setCallbacks(LiveRoomHost roomListener, LiveFloatPanel giftCallback) {
		this.roomListener = roomListener;
		this.giftCallback = giftCallback;
	}
	/**
	 * Fills pageViews in page order and picks titles to match: three titles for roomType 10, two
	 * otherwise.
	 */
	private void setupViewPager(){
		pageViews = new ArrayList<ListView>();
		pageViews.add(soundsListView);  //麦序
		pageViews.add(fansListView);
		if (roomType == 10) {    //显示3个TAB
			tabTitles = new String[]{"麦序","富豪榜","明星榜"};
			if (anchorListView != null) {
				pageViews.add(anchorListView);
			}
		}else {
			tabTitles = new String[]{"出场主播","房间贡献"}; 
		}
		// Pages are never recreated: instantiateItem adds the stored ListView and returns it as
		// the page key, isViewFromObject compares by identity, and destroyItem only detaches it,
		// so each list keeps its adapter while paging.
		viewPager.setAdapter(new PagerAdapter(){
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
            @Override
            public int getCount() {
                return pageViews.size();
            }
            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                container.removeView(pageViews.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
		// Selecting a page refreshes the overlay for it (skipped until the first rank load), and
		// scrolling recolors the tabs using the left-hand page index.
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if(firstLoad){
					return;
				}
				updateEmptyView(arg0);
			}
			
			@Override
			public void onPageScrolled(int position, float prgress, int positionOffset) {
				updateTabColors(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		tabStrip.setViewPager(viewPager);
		// The strip gets its own listener that also recolors the tabs on scroll.
		tabStrip.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float prgress, int positionOffset) {
				updateTabColors(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		
	}
	
	
	/**
	 * Gives the tab whose index equals position the highlight color and the others the hint color,
	 * then moves the indicator. indicatorWidth becomes screen width minus 60 dp, e.g. 1080 px at
	 * 3x density gives 1080 - 180 = 900.
	 */
	private void updateTabColors(int position){
		if (indicatorWidth == 0) {
			indicatorWidth = ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext) - CommonUtils.dip2px(context, 60.0F);
		}
		nowTab.setTextColor(position == 0 ? context.getResources().getColor(R.color.mb_liveroom_head_desc_bg) : context.getResources().getColor(R.color.chat_input_hint));
		monthTab.setTextColor(position == 1 ? context.getResources().getColor(R.color.mb_liveroom_head_desc_bg) : context.getResources().getColor(R.color.chat_input_hint));
		anchorTab.setTextColor(position == 2 ? context.getResources().getColor(R.color.mb_liveroom_head_desc_bg) : context.getResources().getColor(R.color.chat_input_hint));
		updateIndicator(position);
	}
	@SuppressLint("NewApi")
	public void updateIndicator(int position){
		int padding = 0;
		switch (position) {
		case 0:
			padding = CommonUtils.getTextWidth(nowTab, nowTab.getText().toString());
			break;
		case 1:
			padding = CommonUtils.getTextWidth(monthTab, monthTab.getText().toString());
			break;
		case 2:
			padding = CommonUtils.getTextWidth(anchorTab, anchorTab.getText().toString());
			break;
		default:
			break;
		}
		tabStrip.setIndicatorPadding(padding - 30);
	}
	
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mblive_fans_now:
			viewPager.setCurrentItem(0);
			break;
		case R.id.mblive_fans_month:
			viewPager.setCurrentItem(1);
			break;			
		case R.id.mblive_anchor_star:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses the opt* getters, so missing fields become 0 or an empty string instead of throwing.
	 */
	private UserBase parseUser(JSONObject json){
		UserBase user = new UserBase();
		user.setUid(json.optLong("uid"));
		user.setTotalprice(json.optLong("totalprice"));
		user.setNickname(json.optString("nickname"));
		user.setHeadimage120(json.optString("headimage120"));
		user.setWealth(json.optLong("wealth"));
		user.setWealthlevel(json.optInt("wealth_level"));
		user.setStar(json.optInt("star"));
		user.setFamilyBadge(json.optString("familyBadge"));
		user.setMemberType(json.optInt("memberType"));
		return user;
	}
	

	
	/**
	 * Creates and shows the dialog only when none exists yet; because hideLoading keeps the
	 * instance, a later call does not show it again.
	 */
	public void showLoading(){
		if(loadingDialog == null && context != null){
			loadingDialog = CommonUtils.createLoadingDialog(context, "加载中...",false);
			loadingDialog.show();
		}
	}
	
	public void hideLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Drops every pending message and runnable on handler, stopping the countdown and any delayed
	 * scroll once the view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 更新没数据时显示的默认页面
	 * @param index
	 */
	private void updateEmptyView(int index){
		// One shared overlay serves all pages: it is shown when the list behind the given page
		// index is empty and hidden otherwise; an unknown index leaves it unchanged.
		switch (index) {
		case 0:	
			if(soundsList.isEmpty()){
				noDataLayout.setVisibility(View.VISIBLE);
			}else{
				noDataLayout.setVisibility(View.GONE);
			}
			break;
		case 1:
			if(fansList.isEmpty()){
				noDataLayout.setVisibility(View.VISIBLE);
			}else{
				noDataLayout.setVisibility(View.GONE);
			}
			break;
		case 2:
			if(anchorList.isEmpty()){
				noDataLayout.setVisibility(View.VISIBLE);
			}else{
				noDataLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Rank request used when roomType is not 10; its entries fill fansList, which is shown on page
	 * 1, with the same parsing and error handling as loadFansRank.
	 */
	public void loadRankList(String rid) {
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		if(!TextUtils.isEmpty(rid)){
			params.put("rid", rid);
		}
		client.get("http://api.9xiu.com/voiceroom/rankList", params,new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable error) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取贡献值信息失败!");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseBody) {
				if (fansList == null) {
					fansList = new ArrayList<UserBase>();
				}else {
					fansList.clear();
				}
				try {
					JSONObject json = new JSONObject(responseBody);
					String code = json.optString("code");
					if ("200".equals(code)) {
						JSONArray array = json.getJSONArray("data");
						JSONObject sub;
						UserBase user;
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								sub = array.getJSONObject(i);
								user = parseUser(sub);
								fansList.add(user);
							}
						}
						loadingLayout.setVisibility(View.GONE);
						firstLoad = false;
						anchorAdapter = new RankUserAdapter(context, fansList);
						fansListView.setAdapter(anchorAdapter);
						updateEmptyView(viewPager.getCurrentItem());
					}else {
						ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取贡献值失败!错误代码:" + code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取贡献值信息失败!");
				}
				
			}
		});
    
   
}
	@Override
	public boolean registerReceiver() {
		return true;
	}
	@Override
	public void setBroadcastFilter(IntentFilter intentFilter) {
		intentFilter.addAction("action_sounds_room_list");
	}
	
	
	@Override
	public void onReceive(String action, int resultCode, Bundle bundle) {
		// Calling equals on action means a null action would throw here.
		if (action.equals("action_sounds_room_list")) {
			loadSoundsMic(roomId);
		}
	}
	
	
	/**
	 * 声音房间麦序
	 * @param roomId
	 */
	private void loadSoundsMic(String roomId) {
		// Parses the mic list with Gson in parseResponse; handleSuccess ignores a null result or a
		// detached or finishing activity, and on code 200 installs the new list and adapter,
		// refreshes the overlay and restarts the countdown.
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		if(!TextUtils.isEmpty(roomId)){
			params.put("rid", roomId);
		}
		client.get("http://api.9xiu.com/voiceroom/anchorMicList", params, new BaseJsonHttpResponseHandler<SoundsRoomRankInfo>() {

			@Override
			protected SoundsRoomRankInfo parseResponse(String arg0, boolean arg1)throws Throwable {
				return parseBody(arg0, arg1);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,String arg3, SoundsRoomRankInfo arg4) {
				handleFailure(arg0, arg1, arg2, arg3, arg4);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,SoundsRoomRankInfo arg3) {
				handleSuccess(arg0, arg1, arg2, arg3);
			}
			
			public void handleSuccess(int arg0, Header[] arg1, String arg2,SoundsRoomRankInfo soundsRoomRankInfo) {
				if(soundsRoomRankInfo == null || getActivity() == null || getActivity().isFinishing() ){
					return ;
				}
				if (soundsRoomRankInfo.getCode() == 200) {
					if (soundsList == null) {
						soundsList = new ArrayList<SoundsRoomRankInfo.DataBean>();
					}else {
						soundsList.clear();
					}
					// soundsList now references the response's own list, which the new adapter
					// also holds, so the countdown in handler edits the same item the adapter
					// draws.
					soundsList = soundsRoomRankInfo.getData();
					soundsAdapter = new SoundsAdapter(getActivity(),soundsList,roomType);
					soundsAdapter.notifyDataSetChanged();
					soundsListView.setAdapter(soundsAdapter);
					updateEmptyView(viewPager.getCurrentItem());
					// Removing pending messages first keeps a single countdown chain; without it
					// each reload would add another chain and the timer would drop several seconds
					// per second.
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 1000);
				}else {
					ToastUtils.showShortToast(getActivity(), "获取麦序信息出错 code ==" + soundsRoomRankInfo.getCode());
				}
			}
			
			public void handleFailure(int arg0, Header[] arg1, Throwable arg2,	String arg3, SoundsRoomRankInfo arg4) {
				ToastUtils.showShortToast(getActivity(), "获取麦序信息出错,请重试!");
			}
			
			// Syntax errors are rethrown rather than turned into null, so a malformed body does
			// not reach handleSuccess as a parsed result.
			protected SoundsRoomRankInfo parseBody(String rawData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				SoundsRoomRankInfo data = null;
				try {
					data = gson.fromJson(rawData, SoundsRoomRankInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					throw e;
				}
				return data;
			}
		});
	}
	
	/**
	 * Builds mic-list rows with a 1-based rank, avatar, nickname, a countdown on the first row
	 * only, and either a follow button or a gift button depending on roomType.
	 */
	private class SoundsAdapter extends BaseAdapter {
		private Context context;
		private List<SoundsRoomRankInfo.DataBean> data;
		private int roomType;
		public SoundsAdapter(Context context, List<SoundsRoomRankInfo.DataBean> data,int roomType) {
			this.context = context;
			this.data = data;
			this.roomType = roomType;
		}
		
		@Override
		public int getCount() {
			// A null list yields zero rows instead of throwing.
			return data != null ? data.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final SoundsRoomRankInfo.DataBean item = data.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.mb_sounds_room_list_item, null);
				holder.countView = (TextView) convertView.findViewById(R.id.mb_rank_count);
				holder.avatarView = (CircularImageView) convertView.findViewById(R.id.mb_rank_avatar);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.mb_rank_nickname);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.subscribeButton = (TextView) convertView.findViewById(R.id.mb_live_sounds_subscribe);
				holder.giftButton = (TextView) convertView.findViewById(R.id.mb_live_sounds_gift);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Converts the 0-based position to a rank, e.g. position 0 shows "1".
			holder.countView.setText(position + 1 + "");
			// The time label is hidden when outtime reaches 0, so the countdown's final tick
			// removes it on the next redraw.
			if (position == 0) {    //只有第一排用户显示剩余时间
				if (item.getOuttime() != 0) {
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText("剩余时间: " + CommonUtils.formatRemainTime(item.getOuttime()));
				}else {
					holder.timeView.setVisibility(View.GONE);
				}
			}else {
				holder.timeView.setVisibility(View.GONE);
			}
			// The avatar's tag caches the last image URL, so a recycled row reloads the image only
			// when the URL differs.
			if (holder.avatarView.getTag() == null || !item.getHeadimage().equals(holder.avatarView.getTag())) {
				ZalvoTiaApplication.displayImage(holder.avatarView, item.getHeadimage());
				holder.avatarView.setTag(item.getHeadimage());
			}
			holder.nicknameView.setText(item.getNickname());
			// For roomType other than 10 the gift button is hidden and the follow button shows
			// only while isFollow is 0; the early return skips the gift setup.
			if (this.roomType != 10) { // 显示关注按钮
				holder.giftButton.setVisibility(View.GONE);
				if (item.getIsFollow() == 0) {//用户没有关注主播
					holder.subscribeButton.setVisibility(View.VISIBLE);
				}else{
					holder.subscribeButton.setVisibility(View.GONE);
				}
				final ViewHolder finalHolder = holder;
				// Listeners are reassigned on every bind so a recycled row acts on its current
				// position and item.
				holder.subscribeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						followAnchor(finalHolder.subscribeButton, position, item);
					}
				});
				return convertView;
			}
			holder.subscribeButton.setVisibility(View.GONE);
			holder.giftButton.setVisibility(View.VISIBLE);
			holder.giftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds a user from the row's uid and nickname, hands it to the host for
					// removal, hides the panel and schedules the delayed scroll.
					UserBase user = new UserBase(Long.valueOf(item.getUid()), item.getNickname());
					roomListener.removeUser(user);
					giftCallback.hide();
					refreshSoundsLater();
				}
			});
			return convertView;
		}
		class ViewHolder{
			 TextView countView,nicknameView,timeView,subscribeButton,giftButton;
			 CircularImageView avatarView;
		}
	}
	
	/**
	 * Posts the scroll 200 ms later on the fragment's handler; onDestroyView cancels it if the
	 * view goes away first.
	 */
	private void refreshSoundsLater(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				roomListener.scrollToBottom();
			}
		}, 200);
	}
	
	/**
	 * Sends a follow request for the row's uid with identify set to 1; on code 200 it hides the
	 * button, marks the item followed and, for the first row, posts "action_refersh"; codes 4403,
	 * 4404 and 4405 get specific messages, other codes the server message or the code itself.
	 */
	public void followAnchor(final TextView button,final int position,final DataBean item) {
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("followuid", item.getUid());
		params.put("identify", 1);
		client.get("https://api.9xiu.com/user/subscribeFollow", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData,	BaseResultInfo baseResultInfo) {
				handleFailure(statusCode, headers, throwable, rawJsonData, baseResultInfo);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, BaseResultInfo baseResultInfo) {
				handleSuccess(statusCode, headers, rawJsonResponse, baseResultInfo);
			}
			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseBody(rawJsonData, isFailure);
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			// Unlike the mic-list parser this one returns null on a syntax error, which
			// handleSuccess then reports as a failed follow.
			protected BaseResultInfo parseBody(String rawData,boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				BaseResultInfo data = null;
				try {
					data = gson.fromJson(rawData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return data;
			}
			
			public void handleSuccess(int statusCode, Header[] headers,String rawJsonResponse, BaseResultInfo baseResultInfo) {
				if(getActivity() == null 
						|| getActivity().isFinishing()){
					return ;
				}
				if(baseResultInfo == null){
					ToastUtils.showToast(getActivity(), "关注失败！");
					return ;
				}
				if (baseResultInfo.getCode() == 200) {
					ToastUtils.showToast(getActivity(), "关注成功！");
					if(getActivity() != null){
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								button.setVisibility(View.GONE);
							}
						});
					}
					// getView recomputes button visibility from the item on every bind, so without
					// this flag scrolling back would show the follow button again.
					item.setIsFollow(1);
					if(position==0){
						EventBus.getInstance().post("action_refersh");
					}
				}else if(4403 == baseResultInfo.getCode()){
					ToastUtils.showToast(getActivity(), "不是主播，无法关注！");
				}
				else if( 4404 == baseResultInfo.getCode()){
					ToastUtils.showToast(getActivity(), "用户在您的黑名单列表，无法关注！");
				}else if(4405 == baseResultInfo.getCode()){
					ToastUtils.showToast(getActivity(), "您被对方拉黑了，无法关注！");
				}else{
					String message = baseResultInfo.getMessage();
					if(TextUtils.isEmpty(message)){
						message = "关注失败！ " + "错误码 = " + baseResultInfo.getCode();
					}
					ToastUtils.showToast(getActivity(), message);
				}
			}
			public void handleFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,String rawJsonData, BaseResultInfo baseResultInfo) {
				ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
			}
		});
	}
	/**
	 * Runs on the looper of the thread that constructs the fragment. Message 1 lowers the first
	 * entry's outtime by one, redraws and reschedules itself while time is positive: 3 goes to 2,
	 * 1 and 0, and the tick that finds 0 stops; an empty list or missing adapter also stops it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:  // 刷新时间
				if (soundsList.isEmpty() || soundsAdapter == null) {
					return;
				}
				long time = soundsList.get(0).getOuttime(); 
				if (time > 0) {
					soundsList.get(0).setOuttime((int)(time - 1));
					soundsAdapter.notifyDataSetChanged();
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			default:
				break;
			}
			
		}
	};
	
}
