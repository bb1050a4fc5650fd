package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.StarRichAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.StarRichInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a bottom popup with two swipeable pages of rankings for the current room: a star list on
 * page 0 and a rich list on page 1, each fetched from the same endpoint with a different type.
 * showPopup builds the window and calls initViews, which binds both pages, resets the loaded flags
 * and requests page 0 at once. Swiping or tapping a tab changes the pager page, and its listener
 * calls switchTab to update the title, tab colors and indicator, then loads that page's list if it
 * has not loaded yet. The host is cast to DeluxeRoomLiveFragment throughout, so it must be one.
 */
public class StarRankPopup implements View.OnClickListener{
	private PopupWindow popupWindow;
	private LiveRoomHost host;
	private Context context;
	/**
	 * Both flags become true only after a non-empty list is bound to its ListView; an empty or
	 * failed result leaves them false, so selecting the page again repeats the request.
	 */
	protected boolean richLoaded = false;
	protected boolean starLoaded = false;
	private ViewPager viewPager;
	private RelativeLayout firstListLayout;
	private ListView firstList;
	private View firstLoading;
	private LinearLayout firstEmpty;
	private List<StarRichInfo> starList = new ArrayList<StarRichInfo>();
	TranslateAnimation indicatorAnimation;
	private RelativeLayout secondListLayout;
	private ListView secondList;
	private View secondLoading;
	private LinearLayout secondEmpty;
	private List<StarRichInfo> richList = new ArrayList<StarRichInfo>();
	private TextView tab1;
	private TextView tab2;
	private ArrayList<RelativeLayout> pages;
	private ImageView indexImage;
	/**
	 * Index of the page shown before the latest switch; switchTab compares against it to choose
	 * the indicator's direction.
	 */
	private int currentTab = 0;
	private FrameLayout fansContainer;
	private TextView titleText;
	/**
	 * Zero means not measured yet; the indicator travels half of this width between tabs.
	 */
	private int containerWidth;
	private int containerX;

	public StarRankPopup(LiveRoomHost host) {
		super();
		this.host = host;
		this.context = host.getActivity2();
	}
	
	/**
	 * Must run after initViews, since both callbacks touch the page views it binds. The token is
	 * added only when a user is stored in the application; otherwise the request goes without it.
	 */
	public void loadStarRank() {
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("rid", host.getRoomId());
		params.put("type", "actroom_get");
		params.put("acttype", 1);
		if(ZalvoTiaApplication.mUserBase != null){
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());			
		}
		client.get("https://www.showroom.example/room/live/getRoomFansRank", params, new TextHttpResponseHandler() {
			
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// The loading view is hidden first, and the toast is shown only while the
					// fragment is attached to an activity.
					firstLoading.setVisibility(View.GONE);
					if(((DeluxeRoomLiveFragment)host).getActivity() != null){
						CommonUtils.showToast("连接超时");
					}
				}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String st) {
				Log.e("getListofStar", "st  = " + st);
				// A null body keeps the loading view on screen and shows nothing else.
				if(st != null){
					firstLoading.setVisibility(View.GONE);
					try {
						JSONObject jsStars = new JSONObject(st);
						int code = jsStars.optInt("code");
						// Any code other than 200, or a body that is not JSON, shows the same
						// failure toast and leaves starLoaded false.
						if(code == 200){
							JSONArray jsArray = jsStars.optJSONArray("data");
							InfoParser.parseStarRichInfos(starList, jsArray);
							
							//如果没记录，就显示空视图
							if(starList.size() == 0){
								firstEmpty.setVisibility(View.VISIBLE);
								// Returning here skips binding the adapter and leaves starLoaded
								// false.
								return;
							}else{
									firstEmpty.setVisibility(View.GONE);
							}
							 // The adapter's last argument is 1 for this list and 2 for the rich
							 // list, and its context is the fragment's activity.
							 StarRichAdapter adapter = new StarRichAdapter(((DeluxeRoomLiveFragment)host).getActivity(), starList, 1);
							 firstList.setAdapter(adapter);
							starLoaded = true;
						}else{
							if(((DeluxeRoomLiveFragment)host).getActivity() != null){
								CommonUtils.showToast("获取信息失败");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(((DeluxeRoomLiveFragment)host).getActivity() != null){
							CommonUtils.showToast("获取信息失败");
						}
					}
				}
				}
			
			});
		}
	
	/**
	 * Mirrors loadStarRank for page 1, with type actroom_send and no acttype parameter, filling
	 * richList, the second page's views and richLoaded.
	 */
	public void loadRichRank() {
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("rid", host.getRoomId());
		params.put("type", "actroom_send");
		if(ZalvoTiaApplication.mUserBase != null){
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		
		client.get("https://www.showroom.example/room/live/getRoomFansRank", params, new TextHttpResponseHandler() {
			
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					secondLoading.setVisibility(View.GONE);
					if(((DeluxeRoomLiveFragment)host).getActivity() != null){
						CommonUtils.showToast("连接超时");
					}
				}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String st) {
				Log.e("getListofRich", "st  = " + st);
				if(st != null){
					secondLoading.setVisibility(View.GONE);
					try {
						JSONObject jsRich = new JSONObject(st);
						int code = jsRich.optInt("code");
						if(code == 200){
							JSONArray jsArray = jsRich.optJSONArray("data");
							InfoParser.parseStarRichInfos(richList, jsArray);
							
							//如果没记录，就显示空视图
							if(richList.size() == 0){
								secondEmpty.setVisibility(View.VISIBLE);
								return;
							}else{
								secondEmpty.setVisibility(View.GONE);
							}
							 StarRichAdapter adapter = new StarRichAdapter(((DeluxeRoomLiveFragment)host).getActivity(), richList, 2);
							 secondList.setAdapter(adapter);
							richLoaded = true;
						}else{
							if(((DeluxeRoomLiveFragment)host).getActivity() != null){
								CommonUtils.showToast("获取信息失败");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(((DeluxeRoomLiveFragment)host).getActivity() != null){
							CommonUtils.showToast("获取信息失败");
						}
					}
				}
				}
			});
	}

	/**
	 * The window spans the screen width, wraps its height and is focusable; the transparent
	 * background together with outside-touchable lets a tap outside the popup dismiss it. Views
	 * are bound before showAtLocation, so the first request starts before the window appears.
	 */
	public void showPopup(){
		View contentView=LayoutInflater.from(host.getActivity2()).inflate(R.layout.ns_live_starrich_layout, null);
		popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				popupWindow.dismiss();
			}
		});
		initViews(popupWindow.getContentView());
		popupWindow.showAtLocation(host.getRootView(), Gravity.BOTTOM, 0, 0);
}
	
	private void initViews(View v) {
		viewPager = (ViewPager) v.findViewById(R.id.starRichpager);
		
		// Both pages inflate the same layout, so their list, loading and empty views share ids and
		// are looked up inside each page rather than in v.
		firstListLayout = (RelativeLayout) ((DeluxeRoomLiveFragment)host).getActivity().getLayoutInflater().inflate(R.layout.ns_live_audience_listview, null);
		firstEmpty = (LinearLayout) firstListLayout.findViewById(R.id.ns_emptyview);
		secondListLayout = (RelativeLayout) ((DeluxeRoomLiveFragment)host).getActivity().getLayoutInflater().inflate(R.layout.ns_live_audience_listview, null);
		secondEmpty = (LinearLayout) secondListLayout.findViewById(R.id.ns_emptyview);
		titleText = (TextView) v.findViewById(R.id.starrich_title);
		pages = new ArrayList<RelativeLayout>();
		pages.add(firstListLayout);
		pages.add(secondListLayout);
		
		firstList = (ListView) firstListLayout.findViewById(R.id.listview);
		firstLoading = firstListLayout.findViewById(R.id.loading_layout);
		secondList = (ListView) secondListLayout.findViewById(R.id.listview);
		secondList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		secondLoading = secondListLayout.findViewById(R.id.loading_layout);
		tab1 = (TextView) v.findViewById(R.id.button01);
		tab2 = (TextView) v.findViewById(R.id.button02);
		indexImage = (ImageView) v.findViewById(R.id.iv_index);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		
		fansContainer = (FrameLayout) v.findViewById(R.id.deluxe_live_room_fans);
		currentTab = 0;
		richLoaded = false;
		starLoaded = false;
		// Setting an adapter does not report page 0 as selected, so the first page is loaded here
		// directly.
		loadStarRank();
		
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				// Only a page that is not yet loaded triggers a request, so returning to a loaded
				// page keeps its existing adapter.
				switchTab(page);
				switch (page) {
				case 0:
					if(!starLoaded){
						loadStarRank();						
					}
					break;
				case 1:
					if(!richLoaded){
						loadRichRank();
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		viewPager.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page view is its own key object, so identity comparison is enough.
				return arg0 == arg1;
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
				// Pages stay in the list for the popup's lifetime; the pager only attaches and
				// detaches them.
				container.addView(pages.get(position));
				return pages.get(position);
			}
		});
	}
	
	private void switchTab(int page) {
		// getWidth returns 0 before the view is laid out, so the width is read at the first switch
		// and read again while it stays 0.
		if(containerWidth == 0){
			int[] offset = new int[2];
			fansContainer.getLocationOnScreen(offset);
			containerWidth = fansContainer.getWidth();
			containerX = offset[0];
		}
		switch (page) {
		case 0:
			titleText.setText("本场明星榜");
			tab1.setTextColor(context.getResources().getColor(R.color.common_color_11));
			tab2.setTextColor(context.getResources().getColor(R.color.public_selece_textcolor));
			// The indicator moves only when the page actually changes. With a 720-pixel container,
			// going from page 1 to 0 slides it from 360 back to 0 over 100 ms, and fill-after
			// keeps it at the end position.
			if(currentTab == 1){
				indicatorAnimation = new TranslateAnimation(containerWidth/2, 0, 0, 0);
				indicatorAnimation.setDuration(100);
				indicatorAnimation.setFillEnabled(true);
				indicatorAnimation.setFillAfter(true);
				indexImage.startAnimation(indicatorAnimation);
			}
			break;
		case 1:
			titleText.setText("本场富豪榜");
			tab1.setTextColor(context.getResources().getColor(R.color.public_selece_textcolor));
			tab2.setTextColor(context.getResources().getColor(R.color.common_color_11));
			if(currentTab == 0){
				indicatorAnimation = new TranslateAnimation(0, containerWidth/2, 0, 0);
				indicatorAnimation.setDuration(100);
				indicatorAnimation.setFillEnabled(true);
				indicatorAnimation.setFillAfter(true);
				indexImage.startAnimation(indicatorAnimation);
			}
			break;
		default:
			break;
		}
		// Recorded for every page, including ones the switch ignores, so the next call compares
		// against the real previous page.
		currentTab = page;
	}
	
	@Override
	public void onClick(View v) {
		// Tab taps only move the pager; the title, colors, indicator and loading all follow from
		// its page listener.
		switch (v.getId()) {
		case R.id.button01:
			viewPager.setCurrentItem(0);
			break;
		case R.id.button02:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
