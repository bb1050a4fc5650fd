/*
 * Shows a room's fan rankings for the day and the month in a panel inflated from a ViewStub. The
 * panel is built the first time show runs, and that same step requests the fans for the current
 * roomId. Each response array is parsed into its own UserBase list, which becomes a ListView page
 * in a two-page ViewPager. The tab highlight follows the pager whether the user swipes or taps a
 * tab. One shared instance holds all of this state, so init must run before show, and hide resets
 * the panel to the day tab.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FansListAdapter;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FansManager implements View.OnClickListener{

	/**
	 * Created lazily by getInstance and set back to null by release; the next getInstance then
	 * returns a fresh manager that needs init again.
	 */
	private static FansManager instance;
	private Context context;
	private ViewStub viewStub;
	private View panelView;
	private String roomId;
	private LinearLayout thisTimeTab,thisMonthTab;
	private ViewPager fansPager;
	private ImageView dayImage,monthImage;
	private TextView dayText,monthText;
	/**
	 * Backs the pager adapter: index 0 is the day list and index 1 the month list, matching the
	 * tab positions in selectTab.
	 */
	private ArrayList<ListView> pageLists;
	private ListView dayList,monthList;
	/**
	 * Filled only in the success callback of loadFans, so they stay empty until the request
	 * returns a code of "200".
	 */
	private List<UserBase> dayUsers,monthUsers;
	private FansListAdapter dayAdapter,monthAdapter;
	/**
	 * Built on the first request start and reused by later requests.
	 */
	private Dialog loadingDialog;
	private RelativeLayout closeLayout;

	private FansManager() {}

	// 单例模式中获取唯一实例
	public static FansManager getInstance() {
		if (null == instance) {
			instance = new FansManager();
		}
		return instance;
	}
	
	/**
	 * Must run before the first show. The context is cast to Activity in initViews and onStart, so
	 * it must be an Activity. Calling it again after the panel is inflated does not rebuild the
	 * panel or reload the fans.
	 */
	public void init(Context context, ViewStub viewStub,String roomId) {
		this.context = context;
		this.viewStub = viewStub;
		this.roomId = roomId;
   }
	

	/**
	 * The first call inflates the stub and loads the fans with no animation. Later calls only
	 * replay the show animation and unhide the existing panel, so the fan lists are not fetched
	 * again.
	 */
	public void show(){
		if(panelView == null){
			this.viewStub.setLayoutResource(R.layout.live_room_fans);
			this.panelView = viewStub.inflate();
			initViews();
		} else {
            Animation hostinfoShowAnimation = AnimationUtils.loadAnimation(context, R.anim.live_hostinfo_show);
            this.panelView.startAnimation(hostinfoShowAnimation);
			panelView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Tabs, pager, icons and labels are looked up through the whole activity window rather than
	 * panelView, so their ids must be unique in that window. The two ListViews are inflated with
	 * no parent because the pager adds them itself.
	 */
	private void initViews(){
		Activity activity = (Activity) context;
		thisTimeTab = (LinearLayout) activity.findViewById(R.id.thistime);
		thisMonthTab = (LinearLayout) activity.findViewById(R.id.thismonth);
		
		thisTimeTab.setOnClickListener(this);
		thisMonthTab.setOnClickListener(this);
		
		fansPager = (ViewPager) activity.findViewById(R.id.fansviewpager);
		dayImage = (ImageView) activity.findViewById(R.id.dayimage);
		monthImage = (ImageView) activity.findViewById(R.id.monthimage);
		dayText = (TextView) activity.findViewById(R.id.daytext);
		monthText = (TextView) activity.findViewById(R.id.monthtext);
		
		dayList = (ListView) LayoutInflater.from(context).inflate(R.layout.live_room_fans_listview, null);
		monthList = (ListView) LayoutInflater.from(context).inflate(R.layout.live_room_fans_listview, null);
		loadFans();
		
		closeLayout = (RelativeLayout) activity.findViewById(R.id.view_close_btn);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hide();
				
			}
		});
	}

	/**
	 * Fresh lists are created before the request so a reload never appends to old data. The room
	 * id from init is the only query parameter.
	 */
	private void loadFans(){
		dayUsers = new ArrayList<UserBase>();
		monthUsers = new ArrayList<UserBase>();
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("rid", roomId);
		String url = "http://api.fanshow.example/room/getroomfans";
		client.get(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				LogUtil.info("LiveFansManager", "responseString"+responseString);
				// onStart runs before this callback and always leaves loadingDialog non-null, so
				// it can be dismissed here without a null check.
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if(responseString != null){
					try {
						JSONObject json = new JSONObject(responseString);
						String code = json.optString("code");
						// The status is compared as a string, so a numeric 200 in the JSON also
						// matches through optString.
						if("200".equals(code)){
							JSONObject data = json.optJSONObject("data");
							// If data, day or month is missing, the opt call returns null and the
							// loop throws. The catch below only prints the error, so the pager
							// gets no adapter and stays empty.
							JSONArray dayArray = data.optJSONArray("day");
							for(int i = 0 ; i < dayArray.length() ; i++){
								JSONObject item = dayArray.getJSONObject(i);
								UserBase user = parseUser(item);
								dayUsers.add(user);
							}
							
							JSONArray monthArray = data.optJSONArray("month");
							for(int i = 0 ; i < monthArray.length() ; i++){
								JSONObject item = monthArray.getJSONObject(i);
								UserBase user = parseUser(item);
								monthUsers.add(user);
							}
							// Adapters are built only after both lists are complete, and
							// setupPager runs on this callback, after the views from initViews
							// exist.
							dayAdapter = new FansListAdapter(context, dayUsers);
							monthAdapter = new FansListAdapter(context, monthUsers);
							setupPager();
						} else {
							CommonUtils.showToast("初始化信息失败，请重试");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void onStart() {
				// The dialog is created once, with the activity cast from context, and shown again
				// on any later request.
				if(loadingDialog != null){
					loadingDialog.show();
				} else {
					loadingDialog = CommonUtils.createLoadingDialog((Activity) context, "加载粉丝信息……", true);
					loadingDialog.show();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				CommonUtils.showToast("网络连接超时,请重试");
				
			}
		});
	}
	
	/**
	 * Missing keys fall back to org.json defaults: 0 for the numeric fields and an empty string
	 * for nickname and avatar URL.
	 */
	private UserBase parseUser(JSONObject item){
		UserBase user = new UserBase();
		user.setUid(item.optLong("uid"));
		user.setTotalprice(item.optLong("totalprice"));
		user.setNickname(item.optString("nickname"));
		user.setAvatarUrl120(item.optString("headimage120"));
		user.setWealth(item.optLong("wealth"));
		user.setWealthlevel(item.optInt("wealth_level"));
		user.setStar(item.optInt("star"));
		return user;
	}
	
	/**
	 * Attaches the adapters, then installs a pager adapter whose pages are the two ListView
	 * instances themselves.
	 */
	private void setupPager(){
		pageLists = new ArrayList<ListView>();
		dayList.setAdapter(dayAdapter);
		monthList.setAdapter(monthAdapter);
		pageLists.add(dayList);
		pageLists.add(monthList);
		PagerAdapter pagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ListView, so an identity check is enough.
				return view == object;
			}
			
			@Override
			public int getCount() {
				return pageLists.size();
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pageLists.get(position));
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Adds the existing list to the pager and returns it as the key. destroyItem later
				// removes that same view, so a list is never attached twice.
				container.addView(pageLists.get(position));
				return pageLists.get(position);
			}
		};
		fansPager.setAdapter(pagerAdapter);
		fansPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Keeps the tab highlight in step when the user swipes instead of tapping a tab.
				selectTab(arg0);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
	}
	
	/**
	 * Position 0 highlights the day tab and 1 the month tab; other values change nothing.
	 */
	private void selectTab(int position){
		switch (position) {
		case 0:
			dayImage.setImageResource(R.drawable.fans_checked);
			monthImage.setImageResource(R.drawable.fans_unchecked);
			dayText.setTextColor(context.getResources().getColor(R.color.public_selece_textcolor));
			monthText.setTextColor(context.getResources().getColor(R.color.text_color_title));
			break;
		case 1:
			dayImage.setImageResource(R.drawable.fans_unchecked);
			monthImage.setImageResource(R.drawable.fans_checked);
			dayText.setTextColor(context.getResources().getColor(R.color.text_color_title));
			monthText.setTextColor(context.getResources().getColor(R.color.public_selece_textcolor));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Moves the pager and updates the highlight directly. The highlight is also set here so it
		// is correct even before the pager has an adapter.
		switch (v.getId()) {
		case R.id.thistime:
			fansPager.setCurrentItem(0);
			selectTab(0);
			break;
		case R.id.thismonth:
			fansPager.setCurrentItem(1);
			selectTab(1);
		default:
			break;
		}
	}
	
	public void release() {
		instance = null;
	}


	/**
	 * Returns true only if a visible panel was closed, so callers can use the result to decide
	 * whether a back press was consumed. Closing also resets the panel to the day page for the
	 * next show.
	 */
	public boolean hide() {
		if(this.panelView != null && panelView.getVisibility() == View.VISIBLE){
			Animation hostinfoCloseAnimation = AnimationUtils.loadAnimation(context, R.anim.live_hostinfo_close);
			this.panelView.startAnimation(hostinfoCloseAnimation);
			panelView.setVisibility(View.GONE);
            // 重置选择tab
            selectTab(0);
            fansPager.setCurrentItem(0);
			return true;
		} 
		return false;
	}
}
