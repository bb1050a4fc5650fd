/*
 * Runs the live-room gift panel: a bottom popup whose outer pager holds one page per gift group
 * from the server plus a backpack page, and each page holds grids of eight gifts. show() builds
 * the popup and, until the list has loaded, binds its views and requests the gift list; the
 * response then builds the pagers through setupPager and addGiftPage. A grid tap stores the
 * selection in selectedGift, selectedView and the static selectionKey, and the send path reads
 * them back: sendSelectedGift, then sendGift, then sendGiftChecked with optional confirm dialogs,
 * then sendGiftRequest. The backpack list, the count in giftCount and the runway flag are shared
 * by these steps, and unregisterListener detaches the login listener that the constructors add.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;
import com.ixvavel.sixninexiu.adapter.GiftGridAdapter2;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GiftInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.net.TokenResponseHandler;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.indicator.CirclePageIndicator;
import com.ixvavel.sixninexiu.login.LoginStateListener;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveGiftManager2 implements OnClickListener {

	/**
	 * Inflated lazily from customNumStub the first time the custom count input opens; null until
	 * then, so hideCustomNumInput needs showCustomNumInput to have run first.
	 */
	public View customNumLayout;
	/**
	 * True while the custom count input is open; it goes back to false 500 ms after that input
	 * closes through its own buttons, or at once in hideCustomNumInput.
	 */
	public boolean sending = false;
	// Selected gift as "tab,page,position"
	public static String selectionKey = "0,0,-1";
	/**
	 * The gift and grid cell from the last accepted tap; sendSelectedGift does nothing while
	 * either is null, and resetSelection clears both.
	 */
	protected GiftInfo selectedGift;
	protected View selectedView;
	/**
	 * Gift groups keyed by their index in the server's data array, 0 to n-1; setupPager walks the
	 * keys in that order to build one page per group.
	 */
	protected HashMap<Integer, List<GiftInfo>> giftGroups;
	private TextView tabHotView;
	private TextView tabFunView;
	private TextView tabLuxuryView;
	private TextView tabSuperView;
	private TextView tabSpecialView;
	private TextView tabStoreView;
	private TextView moneyView;
	private TextView tokenCoinView;
	private ViewPager giftViewPager;
	private List<GiftInfo> currentGiftList;
	/**
	 * Kept in step with pageViews: entry i is the inner grid pager inside outer page i, and the
	 * backpack page is appended after the groups.
	 */
	private ArrayList<ViewPager> viewPagers;
	private ArrayList<View> pageViews;
	private LinearLayout giftCountLayout;
	private LinearLayout giftNumLayout;
	private LinearLayout chargeLayout;
	private LinearLayout sendObjectLayout;
	private TextView sendObjectNameView;
	private TextView giftNumView;
	private TextView sendGiftView;
	private CheckBox runwayCheckBox;
	/**
	 * Count sent with each gift; set from the preset list or the custom input and read when the
	 * request is built, not when the gift is tapped.
	 */
	protected int giftCount = 1;
	/**
	 * Gift id from the previous tap; a tap whose id matches it counts as a second tap and sends,
	 * even if the two taps came from different tabs.
	 */
	protected int lastGiftId = 0;
	/**
	 * Starts true, so the runway box first shows unchecked and requests go out with isrunway 0
	 * until the user checks it.
	 */
	private boolean runwayDisabled = true;
	private PopupWindow giftPopup;
	private View anchorView;
	private UserBase targetUser;
	private LoginStateListener userListener;
	private RoomInfo roomInfo;
	/**
	 * Used only as the outer pager's offscreen limit.
	 */
	private final int tabCount = 5;
	private int currentTab;
	/**
	 * Fixed at construction: 9/24 of the screen height plus 30 dp; for a 1920 px screen that is
	 * 720 px plus the pixel value of 30 dp.
	 */
	private int popupHeight;
	private Context context;
	/**
	 * Kept here so restorePopup can reattach it after showGiftCountPopup removes it before closing
	 * the panel.
	 */
	private PopupWindow.OnDismissListener dismissListener;
	/**
	 * The one list behind the backpack page; loadBackpack clears and refills it in place, and
	 * updateGiftCount and addToBackpack change it, each followed by refreshBackpack.
	 */
	private ArrayList<GiftInfo> backpackGifts = new ArrayList<GiftInfo>();
	private ViewStub customNumStub;
	private LiveRoomHost roomManager;
	private EditText customNumEdit;
	private TextView customNumConfirm;
	/**
	 * Made on the first showCustomNumInput call and never cancelled; it runs the delayed keyboard
	 * toggle and the resets of sending.
	 */
	private Timer inputTimer;

	public LiveGiftManager2(Activity context, View anchorView, RoomInfo roomInfo) {
		this.context = context;
		this.anchorView = anchorView;
		this.roomInfo = roomInfo;
		// Same height formula as the five-argument constructor; show() rebuilds the popup whenever
		// the existing one is taller than this.
		popupHeight = ZalvoTiaApplication.getScreenHeight(this.context) * 9 / 24 + CommonUtils.dip2px(this.context, 30.0f);
		userListener = new LoginStateListener() {

			@Override
			public void onStateChanged() {
				if (ZalvoTiaApplication.mUserBase != null) {
					refreshBalance();
					LogUtil2.d("charge", "MBLiveGiftManager执行了充值后更改金额功能");
				}
			}
		};
		// Registers with the global user manager so a login state change, such as returning from
		// recharge, refreshes the balance labels; unregisterListener must be called to remove it.
		ZalvoTiaApplication.getManager().addListener(userListener);
	}

	/**
	 * Only this constructor sets customNumStub and roomManager; the custom count input, the
	 * send-target list and the room type 8 name lookup all use them.
	 */
	public LiveGiftManager2(Activity context, View anchorView, RoomInfo roomInfo, ViewStub giftNumStub,LiveRoomHost roomManager) {
		this.context = context;
		this.anchorView = anchorView;
		this.roomInfo = roomInfo;
		this.customNumStub = giftNumStub;
		this.roomManager = roomManager;
		popupHeight = ZalvoTiaApplication.getScreenHeight(this.context) * 9 / 24 + CommonUtils.dip2px(this.context, 30.0f);
		userListener = new LoginStateListener() {

			@Override
			public void onStateChanged() {
				if (ZalvoTiaApplication.mUserBase != null) {
					refreshBalance();
					LogUtil2.d("charge", "MBLiveGiftManager执行了充值后更改金额功能");
				}
			}
		};
		ZalvoTiaApplication.getManager().addListener(userListener);
	}

	/**
	 * Builds the popup when it is missing, binds views and loads the gift list until the pager
	 * exists, sets the target name, refreshes the balance, then shows the popup at the bottom of
	 * anchorView.
	 */
	public void show() {
		if (giftPopup == null || giftPopup.getHeight() > popupHeight) {
			View giftPopupView = LayoutInflater.from(context).inflate(R.layout.mb_live_gift, null);
			giftPopup = new PopupWindow(giftPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			giftPopup.setHeight(popupHeight);
			giftPopup.setTouchable(true);
			giftPopup.setOutsideTouchable(true);
			giftPopup.setFocusable(true);
			giftPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			giftPopup.setAnimationStyle(R.style.bottomAnimation);
			giftPopup.update();
		}
		// viewPagers is only set when the gift list response arrives, so each call made before
		// that rebinds the views and sends the request again.
		if (viewPagers == null || viewPagers.size() < 1) {
			bindViews(giftPopup.getContentView());
			loadGiftList();
		}
		if (targetUser != null){
			// Room type 8 names the current mic holder from roomManager's room info, falling back
			// to the room nickname, so that room type needs the five-argument constructor.
			if (roomInfo.getRoomType() != 8){
				sendObjectNameView.setText(targetUser.getNickname());
			}else{
				// An empty mic nickname falls back to the room owner's nickname.
				if (!TextUtils.isEmpty(roomManager.getRoomInfo().getVoiceMicInfo().getMicNickname()))
					sendObjectNameView.setText(roomManager.getRoomInfo().getVoiceMicInfo().getMicNickname());
				else
					sendObjectNameView.setText(roomManager.getRoomInfo().getNickname());
			}
		}
		else if (roomManager != null)
			sendObjectNameView.setText(roomManager.getRoomInfo().getNickname());
		// Refreshes on each show so the balance matches the global user object even after sends or
		// recharges made while the panel was hidden.
		refreshBalance();
		// Shown with focus and outside touch enabled, so tapping outside dismisses it and fires
		// the stored dismiss listener.
		giftPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Has effect only after show() has created the popup, and a null listener is ignored rather
	 * than clearing the existing one.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		if (giftPopup != null && listener != null) {
			dismissListener = listener;
			giftPopup.setOnDismissListener(dismissListener);
		}
	}

	/**
	 * Looks up every child view of the popup layout and routes the tab, send, charge, target and
	 * count clicks to this object's onClick.
	 */
	private void bindViews(View contentView) {
		Log.i("LiveGiftManager", "点击事件");
		giftViewPager = (ViewPager) contentView.findViewById(R.id.mblive_room_gift_viewpager);
		tabHotView = (TextView) contentView.findViewById(R.id.mblive_room_gift_tab_hot);
		tabFunView = (TextView) contentView.findViewById(R.id.mblive_room_gift_tab_fun);
		tabLuxuryView = (TextView) contentView.findViewById(R.id.mblive_room_gift_tab_luxury);
		tabSuperView = (TextView) contentView.findViewById(R.id.mblive_room_gift_tab_super);
		tabSpecialView = (TextView) contentView.findViewById(R.id.mblive_room_gift_tab_special);
		tabStoreView = (TextView) contentView.findViewById(R.id.mblive_room_gift_tab_store);
		moneyView = (TextView) contentView.findViewById(R.id.tv_jiubi);
		tokenCoinView = (TextView) contentView.findViewById(R.id.tv_jiudian);
		giftCountLayout = (LinearLayout) contentView.findViewById(R.id.gift_count_layout);
		giftNumLayout = (LinearLayout) contentView.findViewById(R.id.ll_gift_num);
		chargeLayout = (LinearLayout) contentView.findViewById(R.id.ll_charge_layout);
		sendObjectLayout = (LinearLayout) contentView.findViewById(R.id.ll_sendobject_layout);
		sendObjectNameView = (TextView) contentView.findViewById(R.id.send_object_name);
		giftNumView = (TextView) contentView.findViewById(R.id.tv_gift_num);
		sendGiftView = (TextView) contentView.findViewById(R.id.tv_send_gift);
		runwayCheckBox = (CheckBox) contentView.findViewById(R.id.is_runway_btn);
		// Keeps the checkbox and runwayDisabled in sync: the box starts from the flag, and each
		// toggle writes back its inverse.
		runwayCheckBox.setChecked(!runwayDisabled);
		runwayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				runwayDisabled = !isChecked;
			}
		});
		tabHotView.setOnClickListener(this);
		tabFunView.setOnClickListener(this);
		tabSuperView.setOnClickListener(this);
		tabLuxuryView.setOnClickListener(this);
		tabSpecialView.setOnClickListener(this);
		tabStoreView.setOnClickListener(this);
		sendGiftView.setOnClickListener(this);
		chargeLayout.setOnClickListener(this);
		sendObjectLayout.setOnClickListener(this);
		giftNumLayout.setOnClickListener(this);
	}

	public void setTargetUser(UserBase targetUser) {
		this.targetUser = targetUser;
	}

	@Override
	public void onClick(View view) {
		// Tab cases move the outer pager to their page and reset that page's grid pager to its
		// first page; tapping the tab that is already current, or any tab before the list has
		// loaded, does nothing.
		switch (view.getId()) {
		case R.id.mblive_room_gift_tab_hot:
			if (currentTab == 0) return;
			if (viewPagers == null) return;
			currentTab = 0;
			giftViewPager.setCurrentItem(currentTab);
			viewPagers.get(currentTab).setCurrentItem(0);
			updateTabColors(currentTab);
			break;
		case R.id.mblive_room_gift_tab_fun:
			if (currentTab == 1) return;
			if (viewPagers == null) return;
			currentTab = 1;
			giftViewPager.setCurrentItem(currentTab);
			viewPagers.get(currentTab).setCurrentItem(0);
			updateTabColors(currentTab);
			break;
		case R.id.mblive_room_gift_tab_luxury:
			if (currentTab == 2) return;
			if (viewPagers == null) return;
			currentTab = 2;
			giftViewPager.setCurrentItem(currentTab);
			viewPagers.get(currentTab).setCurrentItem(0);
			updateTabColors(currentTab);
			break;
		case R.id.mblive_room_gift_tab_super:
			if (currentTab == 3) return;
			if (viewPagers == null) return;
			currentTab = 3;
			giftViewPager.setCurrentItem(currentTab);
			viewPagers.get(currentTab).setCurrentItem(0);
			updateTabColors(currentTab);
			break;
		case R.id.mblive_room_gift_tab_special:
			if (currentTab == 4) return;
			if (viewPagers == null) return;
			currentTab = 4;
			giftViewPager.setCurrentItem(currentTab);
			viewPagers.get(currentTab).setCurrentItem(0);
			updateTabColors(currentTab);
			break;
		// The store tab is index 5, the page that addGiftPage appends after the groups; selecting
		// it through the pager also triggers loadBackpack.
		case R.id.mblive_room_gift_tab_store:
			if (currentTab == 5) return;
			if (viewPagers == null) return;
			currentTab = 5;
			giftViewPager.setCurrentItem(currentTab);
			viewPagers.get(currentTab).setCurrentItem(0);
			updateTabColors(currentTab);
			break;
		case R.id.ll_gift_num:
			showGiftCountPopup();
			break;
		// A send needs a count label, a selected gift and a target user; any missing one makes the
		// tap a no-op with no message.
		case R.id.tv_send_gift:
			if (TextUtils.isEmpty(giftNumView.getText())) return;
			if (selectedGift == null)
				return;
			if (targetUser == null)
				return;
			sendSelectedGift();
			break;
		case R.id.ll_charge_layout:
			// Guards against a double tap opening the payment activity twice.
			if(CommonUtils.isFastDoubleClick()){
				return;
			}
			context.startActivity(new Intent(context, ZhifuActivity.class));
			StatsTracker.recordEventAndSend("90046");
			break;
		case R.id.ll_sendobject_layout:
			// Builds a drop-down of the room's users from roomManager, sized to the width of the
			// target row.
			View sendObjectView = roomManager.getActivity2().getLayoutInflater().inflate(R.layout.mb_live_gift_num_list, null);
			ListView chatsListView = (ListView) sendObjectView.findViewById(R.id.chat_list);
			int width = sendObjectLayout.getWidth();
			final PopupWindow sendObjectPopup = new PopupWindow(sendObjectView, width,LayoutParams.WRAP_CONTENT);
			List<String> userList = new ArrayList<String>();
			for (UserBase user : roomManager.getUserList()) {
				userList.add(user.getNickname());
			}
			chatsListView.setAdapter(new ArrayAdapter<String>(context, R.layout.ns_mblive_pop_chat_to_item, userList));
			chatsListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					sendObjectPopup.dismiss();
					sendObjectNameView.setText(roomManager.getUserList().get(position).getNickname());
					// An entry with uid 0 is mapped to the room's artist uid and nickname instead
					// of the entry itself.
					if (roomManager.getUserList().get(position).getUid()==0){
						targetUser = new UserBase(Long.valueOf(roomManager.getRoomInfo().getArtistuid()), roomManager.getRoomInfo().getNickname());
					}else{
						targetUser = roomManager.getUserList().get(position);
					}
				}
			});
			sendObjectPopup.setOutsideTouchable(true);
			sendObjectPopup.setTouchable(true);
			sendObjectPopup.setFocusable(true);
			sendObjectPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			int x = sendObjectLayout.getLeft();
			int y = sendObjectLayout.getHeight();
			// Anchored to the bottom-left of the window, offset by the row's left edge and raised
			// by the row's height.
			sendObjectPopup.showAtLocation(anchorView, Gravity.LEFT | Gravity.BOTTOM, x, y);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the preset count list from the gift_group_count array, right-aligned with the count
	 * row and at least six times 13 dp wide.
	 */
	private void showGiftCountPopup() {
		final String[] groupNames = context.getResources().getStringArray(R.array.gift_group_count);
		View contentView = ((Activity)context).getLayoutInflater().inflate(R.layout.mb_live_gift_num_list, null);
		ListView chatsListView = (ListView) contentView.findViewById(R.id.chat_list);
		int width = CommonUtils.dip2px(context, 13.0f) * 6;
		int tempWidth = giftNumLayout.getWidth();
		int popupWidth = tempWidth>width?tempWidth:width;
		// Aligns the right edges: with left 500, row width 100 and minimum width 234, popupWidth
		// is 234 and x is 500 + 100 - 234 = 366.
		int x = giftNumLayout.getLeft() +tempWidth - popupWidth;
		int y = (int) context.getResources().getDimension(R.dimen.pop_group_gift_height);
		final PopupWindow groupGiftPopup = new PopupWindow(contentView, popupWidth, y);
		chatsListView.setAdapter(new BaseAdapter() {

			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(context, R.layout.ns_live_pop_chat_to_item1, null);
					holder.label = (TextView) convertView.findViewById(R.id.text1);
					holder.icon = (ImageView) convertView.findViewById(R.id.image);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The icon is hidden in every row, so only the count text shows.
				holder.label.setText(groupNames[position] + "");
				holder.icon.setVisibility(View.GONE); 
				return convertView;
			}

			public long getItemId(int position) {
				return 0;
			}

			public Object getItem(int position) {
				return null;
			}

			public int getCount() {
				return groupNames.length;
			}

			class ViewHolder {
				TextView label;
				ImageView icon;
			}

		});
		chatsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entries after the first must parse as integers, since their text becomes
				// giftCount through Integer.valueOf.
				if (position != 0) {
					giftNumView.setText(groupNames[position]);
					giftCount = Integer.valueOf(groupNames[position]);
					groupGiftPopup.dismiss();
				}
				else {
					// First entry opens the custom count input
					groupGiftPopup.dismiss();
					if (giftPopup != null && giftPopup.isShowing()) {
						// Clears the dismiss listener before closing the panel so swapping to the
						// custom input does not look like the user closed it; restorePopup puts
						// the listener back later.
						giftPopup.setOnDismissListener(null);
						giftPopup.dismiss();
					}
					showCustomNumInput();
				}
			}
		});

		groupGiftPopup.setOutsideTouchable(true);
		groupGiftPopup.setTouchable(true);
		groupGiftPopup.setFocusable(true);
		groupGiftPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int popHeight = sendObjectLayout.getHeight();
		groupGiftPopup.showAtLocation(anchorView, Gravity.LEFT | Gravity.BOTTOM, x, popHeight);
	}
		
	
	/**
	 * Requests the gift list for the room type (0 without room info); on success it rebuilds
	 * giftGroups and the pagers, while request failures and parse errors leave the panel empty.
	 */
	private void loadGiftList() {
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		if (roomInfo!=null){
			params.put("roomType",roomInfo.getRoomType());
		}else{
			params.put("roomType", 0);
		}
		
		client.setURLEncodingEnabled(false);
		client.get("http://api.example/index.php/common/getNewGiftList", params, new TextHttpResponseHandler() {

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			// Expects data to be an array of arrays, one inner array per gift group; any exception
			// while parsing drops the whole response.
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					if (response != null) {
						JSONObject jsonObject = new JSONObject(response);
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						// Replaced on every successful response rather than merged, so groups
						// absent from a new response vanish.
						giftGroups = new HashMap<Integer, List<GiftInfo>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONArray tempArray = jsonArray.getJSONArray(i);
							List<GiftInfo> groupGifts = new ArrayList<GiftInfo>();
							for (int j = 0; j < tempArray.length(); j++) {
								JSONObject temp = tempArray.getJSONObject(j);
								groupGifts.add(parseGift(temp));
							}
							giftGroups.put(i, groupGifts);
						}
						
						setupPager();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Builds one page per gift group in key order, then the backpack page from the current
	 * backpackGifts, and puts them into the outer pager starting on tab 0.
	 */
	private void setupPager() {
		refreshBalance();
		viewPagers = new ArrayList<ViewPager>();
		pageViews = new ArrayList<View>();
		// The loop reads keys 0 to size-1, which matches the keys loadGiftList writes.
		for (int i = 0; i < giftGroups.size(); i++) {
			currentGiftList = giftGroups.get(i);
			addGiftPage(i, currentGiftList);
		}
		// The backpack page is always last, so its outer index equals the number of groups.
		addGiftPage(DialogConstants.BACKPACK_TAB, backpackGifts);
		
		PagerAdapter pagerAdapter = new PagerAdapter() {
			
			public int getCount() {
				return pageViews.size();
			}
			
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pageViews.get(position));
			}
			
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}
			
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};
		giftViewPager.setAdapter(pagerAdapter);
		giftViewPager.setOffscreenPageLimit(tabCount);
		giftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int index) {
				currentTab = index;
				updateTabColors(currentTab);
				// Page 5 is the backpack page when the server returns five groups; reaching it
				// reloads the backpack from the server each time.
				if (index == 5) {
					loadBackpack();
				}
			}

			public void onPageScrolled(int i, float v, int i2) {
			}

			public void onPageScrollStateChanged(int i) {
			}
		});
		updateTabColors(0);
	}

	/**
	 * Inflates one outer page holding an inner pager of gift grids plus its dot indicator, then
	 * appends both the inner pager and the page to the parallel lists.
	 */
	private void addGiftPage(int tabIndex, List<GiftInfo> pageGifts) {
		List<View> views = new ArrayList<View>();
		View giftPageView = View.inflate(context, R.layout.ns_mblive_gift_page, null);
		ViewPager pageViewPager = (ViewPager) giftPageView.findViewById(R.id.mblive_viewpager);
		CirclePageIndicator circlrPageIndicator = (CirclePageIndicator) giftPageView.findViewById(R.id.mblive_room_gift_viewpager_indicator);
		// Eight gifts per grid page
		int pageCount = pageGifts.size() / 8;
		// Rounds the page count up: 19 gifts gives 19 / 8 = 2 with remainder 3, so 3 grid pages;
		// an empty list gives no grid pages.
		int tempCount = pageGifts.size() % 8;
		if (tempCount>0){
			pageCount+=1;
		}
		for (int i = 0; i < pageCount; i++) {
			View view = View.inflate(context, R.layout.ns_mblive_gift_gridfview, null);
			GridView gridView = (GridView) view.findViewById(R.id.mblive_room_gift_gridview);
			// Each grid adapter gets the whole gift list along with its tab and page index, which
			// it uses to pick its own slice.
			gridView.setAdapter(new GiftGridAdapter2(context, gridView, tabIndex, i, pageGifts));
			bindGridClick(gridView, tabIndex, i, false);
			views.add(gridView);
		}

		FacePagerAdapter facePagerAdapter = new FacePagerAdapter(views);
		pageViewPager.setAdapter(facePagerAdapter);
		circlrPageIndicator.setViewPager(pageViewPager);
		viewPagers.add(pageViewPager);
		pageViews.add(giftPageView);
	}

	/**
	 * Highlights the tab at the given index and turns all the others white; an index outside 0..5
	 * leaves every tab white.
	 */
	private void updateTabColors(int currentTab) {
		tabHotView.setTextColor(currentTab == 0 ? context.getResources().getColor(R.color.mb_liveroom_input_switch_on) : context.getResources().getColor(R.color.white));
		tabFunView.setTextColor(currentTab == 1 ? context.getResources().getColor(R.color.mb_liveroom_input_switch_on) : context.getResources().getColor(R.color.white));
		tabLuxuryView.setTextColor(currentTab == 2 ? context.getResources().getColor(R.color.mb_liveroom_input_switch_on) : context.getResources().getColor(R.color.white));
		tabSuperView.setTextColor(currentTab == 3 ? context.getResources().getColor(R.color.mb_liveroom_input_switch_on) : context.getResources().getColor(R.color.white));
		tabSpecialView.setTextColor(currentTab == 4 ? context.getResources().getColor(R.color.mb_liveroom_input_switch_on) : context.getResources().getColor(R.color.white));
		tabStoreView.setTextColor(currentTab == 5 ? context.getResources().getColor(R.color.mb_liveroom_input_switch_on) : context.getResources().getColor(R.color.white));
	}

	/**
	 * Gives each grid the tap handling: store the selection, tell the adapter which cell is
	 * selected, and send on a repeated tap of the same gift id.
	 */
	private void bindGridClick(GridView gridView, final int tab, final int page, final boolean isBackpack) {
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				GiftInfo gift = (GiftInfo) adapterView.getAdapter().getItem(position);
				// Cells whose gift id is 0 are ignored and do not change the selection.
				if (gift.getGid() == 0)
					return;
				selectedGift = gift;
				selectedView = view;
				GiftGridAdapter2 adapter = (GiftGridAdapter2) adapterView.getAdapter();
				StringBuffer sb = new StringBuffer();
				// Builds the key as tab,page,position, for example "1,2,3"; since the field is
				// static, every instance of this class shares the latest key.
				selectionKey = sb.append(tab + "," + page + "," + position).toString();
				adapter.selectItem(selectionKey, position);
				// Backpack grids have the adapter parse the key, while other grids clear the
				// adapter's static selectedParts.
				if (isBackpack) {
					adapter.parseSelectedKey();
				} else {
					GiftGridAdapter2.selectedParts = null;
				}
				// A second tap on the same gift sends it
				if (selectedGift.getGid() == lastGiftId) {
					// A repeated tap sends only when a target user is set and does not check the
					// count label the send button checks.
					if (targetUser != null)
						sendSelectedGift();
				} else {
					lastGiftId = selectedGift.getGid();
				}
			}
		});
	}

	/**
	 * Chooses backpack or regular sending from the tab part of selectionKey, then passes on the
	 * stored gift and cell.
	 */
	private void sendSelectedGift() {
		if (selectedGift == null || selectedView == null)
			return;
		// The key must start with an integer tab; the reset value "0,0,-1" reads as tab 0.
		String[] keys = selectionKey.split(",");
		int tabIndex = Integer.parseInt(keys[0]);
		if (tabIndex == DialogConstants.BACKPACK_TAB) {
			sendGift(selectedGift, true, selectedView);
		} else {
			sendGift(selectedGift, false, selectedView);
		}
	}

	/**
	 * Entry point of the send chain; the selected cell is passed along so the backpack count shown
	 * in it can be read and changed.
	 */
	public void sendGift(final GiftInfo gift, final boolean isBackpack,final View view) {
		// The four listed gift ids ask for confirmation above a count of five; for id 2000084 with
		// a count of 6 this dialog appears first, and sendGiftChecked then shows a second one.
		if (gift.getGid() == 2000257||gift.getGid() == 2000084||gift.getGid() == 2000085||gift.getGid() == 2000086) {
			if (giftCount > 5) {
				confirmAndSendChecked(gift, isBackpack,view,"您确定要在本房间发放"+giftCount+"个"+gift.getName()+"?");
				return;
			}
		}
		sendGiftChecked(gift, isBackpack,view);
	}

	/**
	 * Second step of the send chain: one gift id needs its own confirmation, and every other gift
	 * is sent at once to targetUser with the current giftCount.
	 */
	public void sendGiftChecked(final GiftInfo gift, final boolean isBackpack,final View view) {
		if (gift.getGid() == 2000084) {
			confirmAndSend(gift, isBackpack,view,"该礼物价值由房主和管理们平均分配，您是否确定赠送？");
		} else {
			sendGiftRequest(gift, giftCount + "", String.valueOf(targetUser.getUid()), isBackpack,view);
		}
	}

	/**
	 * Shows a confirm dialog with the given message; confirm dismisses it and sends, cancel only
	 * dismisses it.
	 */
	private void confirmAndSend(final GiftInfo gift, final boolean isBackpack, final View view ,String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
		View layout=((Activity) context).getLayoutInflater().inflate(R.layout.ns_live_alert_dialog, null);
		alertDialog.setView(layout);
		// The dialog is shown before its window is changed, because the width and the content view
		// are set on the window after show.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		View contentView = LayoutInflater.from(context).inflate(R.layout.ns_live_alert_dialog, null);
		WindowManager.LayoutParams params=alertDialog.getWindow().getAttributes();
		WindowManager wm = (WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE);
		// Sets the dialog to 80% of the display width: a 1080 px display gives 864 px.
		params.width=(int) (wm.getDefaultDisplay().getWidth()/10f*8);
		alertDialog.getWindow().setAttributes(params);
		// Replaces the window content with a second inflated layout, and the title and buttons are
		// looked up in this replacement.
		window.setContentView(contentView);
		TextView title = (TextView) contentView.findViewById(R.id.title);
		TextView confirmButton = (TextView) contentView.findViewById(R.id.confirm);
		TextView cancelButton = (TextView) contentView.findViewById(R.id.cancel);
		title.setText(message);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				// giftCount and targetUser are read when confirm is tapped, so changes made while
				// the dialog is open are used.
				sendGiftRequest(gift, giftCount + "", String.valueOf(targetUser.getUid()), isBackpack,view);
			}
		});
	
	
	}

	// Confirmation dialog before sending more than five of certain gifts
	private void confirmAndSendChecked(final GiftInfo gift, final boolean isBackpack, final View view ,String message) {
		// Same dialog setup as confirmAndSend, but confirm goes on to sendGiftChecked, which may
		// show a second confirmation.
		AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
		View layout=((Activity) context).getLayoutInflater().inflate(R.layout.ns_live_alert_dialog, null);
		alertDialog.setView(layout);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		View contentView = LayoutInflater.from(context).inflate(R.layout.ns_live_alert_dialog, null);
		WindowManager.LayoutParams params=alertDialog.getWindow().getAttributes();
		WindowManager wm = (WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE);
		params.width=(int) (wm.getDefaultDisplay().getWidth()/10f*8);
		alertDialog.getWindow().setAttributes(params);
		window.setContentView(contentView);
		TextView title = (TextView) contentView.findViewById(R.id.title);
		TextView confirmButton = (TextView) contentView.findViewById(R.id.confirm);
		TextView cancelButton = (TextView) contentView.findViewById(R.id.cancel);
		title.setText(message);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				sendGiftChecked(gift, isBackpack,view);
			}
		});
	}

	/**
	 * Loads the user's backpack only when logged in; on code 200 it refills backpackGifts and
	 * rebuilds the backpack page, on any other code it shows the server's msg.
	 */
	protected void loadBackpack() {
		if (ZalvoTiaApplication.mUserBase != null) {
			NSHttpClient client = NSHttpClient.getInstance();
			client.setURLEncodingEnabled(false);
			RequestParams params = new RequestParams();
			client.get(ApiConstants.userGiftUrl, params, new TextHttpResponseHandler() {
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				}

				public void onSuccess(int statusCode, Header[] headers, String response) {
					try {
						if (response != null) {
							JSONObject jsonObject = new JSONObject(response);
							JSONArray data = null;
							int code = jsonObject.optInt("code");
							if (code == 200) {
								data = jsonObject.optJSONArray("data");
								// The list is cleared in place, so the grid adapters and later
								// updates keep working on the same list object.
								backpackGifts.clear();
								for (int i = 0; i < data.length(); i++) {
									JSONObject db = data.getJSONObject(i);
									GiftInfo giftinfo = new GiftInfo();
									giftinfo.setGid(db.optInt("gid"));
									giftinfo.setName(db.optString("name"));
									giftinfo.setPrice(db.optInt("price"));
									giftinfo.setNum(db.optInt("num"));
									backpackGifts.add(giftinfo);
								}
								refreshBackpack(backpackGifts);
								// The page is rebuilt before the empty-backpack toast, so it still
								// shows a single empty grid.
								if (backpackGifts.size() == 0) {
									ToastUtils.showToast(context, "你没有库存礼物");
								}
							} else {
								String msg = jsonObject.optString("msg");
								ToastUtils.showToast(context, msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the backpack page's grids from the given list; does nothing before setupPager has
	 * created the pager lists.
	 */
	public void refreshBackpack(ArrayList<GiftInfo> backpackGifts) {
		if (pageViews == null)
			return;
		if (viewPagers == null)
			return;

		List<View> views = new ArrayList<View>();
		// Takes index 5 to be the backpack page, which holds when the gift list produced five
		// groups.
		View giftPageView = pageViews.get(5);
		ViewPager pageViewPager = viewPagers.get(5);
		CirclePageIndicator circlrPageIndicator = (CirclePageIndicator) giftPageView.findViewById(R.id.mblive_room_gift_viewpager_indicator);
		int i_p = backpackGifts.size() / 8;
		int i_m = backpackGifts.size() % 8;
		int pageCount = i_m > 0 ? i_p + 1 : i_p;
		// At least one grid page is made, so an empty backpack still shows an empty grid instead
		// of no pages.
		if (pageCount == 0)
			pageCount = 1;
		for (int i = 0; i < pageCount; i++) {
			View view = View.inflate(context, R.layout.ns_mblive_gift_gridfview, null);
			GridView gridView = (GridView) view.findViewById(R.id.mblive_room_gift_gridview);
			gridView.setAdapter(new GiftGridAdapter2(context, gridView, DialogConstants.BACKPACK_TAB, i, backpackGifts));
			bindGridClick(gridView, DialogConstants.BACKPACK_TAB, i, true);
			views.add(gridView);
		}

		FacePagerAdapter gcPagerAdapter = new FacePagerAdapter(views);
		pageViewPager.setAdapter(gcPagerAdapter);
		circlrPageIndicator.setViewPager(pageViewPager);
	}

	/**
	 * Copies the known gift fields from one JSON object; missing keys come out as 0 or an empty
	 * string through the opt getters, and a null object gives null.
	 */
	private GiftInfo parseGift(JSONObject json) {
		if (json != null) {
			GiftInfo giftinfo = new GiftInfo();
			giftinfo.setGid(json.optInt("gid"));
			giftinfo.setName(json.optString("name"));
			giftinfo.setType(json.optInt("type"));
			giftinfo.setPrice(json.optInt("price"));
			giftinfo.setProfit(json.optInt("profit"));
			giftinfo.setTab(json.optInt("tab"));
			giftinfo.setNewtab(json.optInt("newtab"));
			giftinfo.setRestype(json.optInt("restype"));
			giftinfo.setIsshow(json.optInt("isshow"));
			giftinfo.setAddtime(json.optLong("addtime"));
			giftinfo.setDesc(json.optString("desc"));
			giftinfo.setStreamer_num(json.optInt("streamer_num"));
			giftinfo.setStreamer_level(json.optInt("streamer_level"));
			giftinfo.setX(json.optInt("x"));
			giftinfo.setY(json.optInt("y"));
			giftinfo.setTarget(json.optInt("target"));
			giftinfo.setUsemeans(json.optInt("usemeans"));
			giftinfo.setQuantity(json.optInt("quantity"));
			giftinfo.setPosition(json.optInt("position"));
			return giftinfo;
		}
		return null;
	}

	/**
	 * Copies money and token coin from the global user into the labels; it does nothing before the
	 * views are bound or while logged out.
	 */
	public void refreshBalance() {
		if (moneyView == null || tokenCoinView == null)
			return;
		if (ZalvoTiaApplication.mUserBase != null) {
			moneyView.setText("" + ZalvoTiaApplication.mUserBase.getMoney());
			tokenCoinView.setText("" + ZalvoTiaApplication.mUserBase.getTokencoin());
		}
	}
	
	/**
	 * Sends one gift request; on success it writes the returned balance and wealth level into the
	 * global user, and on failure codes it shows a matching message.
	 */
	protected void sendGiftRequest(final GiftInfo gift, final String count, String dstuid, final boolean isBackpack, final View view) {
		TextView numView = (TextView) view.findViewById(R.id.gift_num);
		if(isBackpack) {
			// The cell's count label reads like "x3"; the x is removed before parsing, and a
			// backpack gift with a count of zero or less is refused before any request is made.
			int num = Integer.valueOf(numView.getText().toString().replace("x", ""));
			if(num<=0) {
				ToastUtils.showToast(context, "库存道具不足");
				return;
			}
		}
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("dstuid", dstuid);
		params.put("rid", roomInfo.getRid());
		params.put("gid", gift.getGid() + "");
		params.put("count", count + "");
		// Runway is sent as 1 only when the checkbox is checked.
		params.put("isrunway", runwayDisabled ? 0 : 1);
		// isstock is "1" for backpack gifts and "2" for every other gift.
		params.put("isstock", isBackpack ? "1" : "2");
		client.get(ApiConstants.sendGiftUrl, params, new TokenResponseHandler() {

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					if (response != null) {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject data = null;
						int code = jsonObject.optInt("code");
						// Only code 200 changes local state; any other code leaves balances and
						// counts as they were.
						if (code == 200) {
							data = jsonObject.optJSONObject("data");
							long money = data.optLong("srcmoney");
							long tokencoin = data.optLong("srctokencoin");
							int srcwealthlevel = data.optInt("srcwealthlevel");
							// Assumes a logged-in global user object here; the new values come
							// from the response, not from arithmetic done on this side.
							ZalvoTiaApplication.mUserBase.setMoney(money);
							ZalvoTiaApplication.mUserBase.setTokencoin(tokencoin);
							ZalvoTiaApplication.mUserBase.setWealthlevel(srcwealthlevel);
							refreshBalance();
							if(isBackpack) {
								// Lowers the backpack count shown in the cell: "x10" with count 3
								// becomes "x7", and reaching 0 or below clears the selection
								// instead of showing the number.
								long backpackCount = Long.valueOf(numView.getText().toString().replace("x", ""));
								long afterCount = backpackCount-Integer.valueOf(count);
								if(afterCount>0) {
									numView.setText("x" + afterCount);
								} else {
									resetSelection();
								}
							}
						} else {
							switch (code) {
							case 4200:
								ToastUtils.showShortToast(context, "房间不存在");
								break;
							case 4201:
								ToastUtils.showShortToast(context, "赠送人不存在");
								break;
							case 4202:
								// Code 4202 opens the recharge guide, posted through the cell view
								// so it runs on the UI thread; codes not listed here are ignored
								// with no message.
								view.post(new Runnable() {
									@Override
									public void run() {
										openRecharge();
									}
								});
								break;
							case 4203:
								ToastUtils.showShortToast(context, "库存道具不足");
								break;
							case 4204:
								ToastUtils.showShortToast(context, "爱心不足");
								break;
							case 4205:
								ToastUtils.showShortToast(context, "用户已经在房间中");
								break;
							case 4206:
								ToastUtils.showShortToast(context, "此礼物为vip专属道具，请先购买vip");
								break;
							case 4211:
								ToastUtils.showShortToast(context, "此礼物为家族专属道具，请先加入家族");
								break;
							case 4212:
								ToastUtils.showShortToast(context, "此礼物为主播守护专属道具，请先购买守护");
								break;
							case 4213:
								ToastUtils.showShortToast(context, "此礼物为八富以上专属道具，请先升级");
								break;
							case 4209:
								ToastUtils.showShortToast(context, "该房间不支持赠送此类道具");
								break;
							case 4210:
								ToastUtils.showShortToast(context, "该房间没有接受礼物人，赠送失败");
								break;
							default:
								break;
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Clears the selection here and in the grid adapter's static fields, so no cell stays
	 * highlighted and the next send finds nothing selected.
	 */
	public void resetSelection() {
		selectedGift = null;
		selectedView = null;
		selectionKey = "0,0,-1";
		GiftGridAdapter2.selectedLayout = null;
		GiftGridAdapter2.selectedKey = "";
		GiftGridAdapter2.selectedParts = null;
	}

	/**
	 * Sets the count of the first backpack gift with the given id; a count of 0 removes it and
	 * clears the selection, and an unknown id changes nothing.
	 */
	public void updateGiftCount(int gid, int count) {
		for (GiftInfo gift : backpackGifts) {
			if (gift.getGid() != gid)
				continue;
			if (count == 0) {
				// Returning right after the remove keeps the for-each loop from advancing over the
				// changed list.
				backpackGifts.remove(gift);
				resetSelection();
				refreshBackpack(backpackGifts);
				return;
			} else {
				gift.setNum(count);
				refreshBackpack(backpackGifts);
				return;
			}
		}
	}

	/**
	 * Adds count to an existing backpack entry with the same id, or appends a new entry with price
	 * 0, then rebuilds the backpack page.
	 */
	public void addToBackpack(int gid, int count, String giftname) {
		boolean exist = false;
		for (GiftInfo gift : backpackGifts) {
			if (gift.getGid() == gid) {
				exist = true;
				gift.setNum(gift.getNum() + count);
				break;
			}
		}
		if (!exist) {
			GiftInfo gift = new GiftInfo();
			gift.setGid(gid);
			gift.setName(giftname);
			gift.setPrice(0);
			gift.setNum(count);
			backpackGifts.add(gift);
		}
		refreshBackpack(backpackGifts);
	}

	/**
	 * Posts the toast through the view's message queue so it runs on the UI thread even when
	 * called from a network callback.
	 */
	private void postToast(View view, final String toast) {
		view.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(context, toast);
			}
		});
	}

	/**
	 * Opens the recharge guide dialog; called for failure code 4202.
	 */
	private void openRecharge() {
		PayGuideDialog.show(context);
	}

	/**
	 * Removes the login listener from the global manager; nulling the field makes a second call do
	 * nothing.
	 */
	public void unregisterListener() {
		if (userListener != null) {
			ZalvoTiaApplication.getManager().removeListener(userListener);
			userListener = null;
			LogUtil2.d("charge", "MBLiveGiftManager执行了finalize()中remove(iUserManager)");
		}
	}
	
	/**
	 * Opens the custom count input in place of the gift panel, inflating it and wiring its
	 * listeners only the first time, and marks sending true until it closes.
	 */
	private void showCustomNumInput() {
		// One Timer is made on the first call and reused; the listeners below are attached only
		// on the first inflate, so they keep that timer.
		if (inputTimer == null) inputTimer = new Timer();
		final Timer timer = inputTimer;
		// Returns before inflating when there is no context or the panel was never built;
		// customNumStub itself is only set by the five-argument constructor.
		if (context==null||giftPopup==null) return;
		sending = true;
		// Listeners are attached only here on the first inflate, so later calls just make the
		// existing layout visible again.
		if (customNumLayout == null) {
			customNumStub.setLayoutResource(R.layout.live_custom_giftnum_layout);
			customNumLayout = customNumStub.inflate();
			customNumEdit = (EditText) customNumLayout.findViewById(R.id.et_gift_othernum);
			customNumConfirm = (TextView) customNumLayout.findViewById(R.id.btn_giftnum_confirm);
			customNumEdit.addTextChangedListener(new TextWatcher() {
				// Value before each edit, or -1 when the field was empty; afterTextChanged
				// compares against it to stop its own setText from repeating the work.
				private int lastValue = 0;
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Integer.valueOf expects digits only, so the field is assumed to take numeric
					// input.
					lastValue = TextUtils.isEmpty(s) ? -1 : Integer.valueOf(s
							.toString());
					LogUtil2.v("sch", "temp=" + lastValue);
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Returns when nothing changed: empty before and after, or the same value
					// after a re-entrant setText; a run of zeros such as "00" does not count as
					// unchanged, so its extra zeros get stripped.
					if (TextUtils.isEmpty(s) && lastValue == -1) {
						return;
					} else if (!TextUtils.isEmpty(s)
							&&  (  ( Integer.valueOf(s
									.toString()) == 0 && s
									.toString().length() > 1) ? false:true )
							&&  lastValue ==  Integer.valueOf(s
									.toString()) ) {
						return;
					}
					// Strip leading zeros and cap the count at 99999
					while (s.toString().length() > 1
							&& s.toString().startsWith("0"))
						s.delete(0, 1);
					// More than five digits is replaced by "99999" with the cursor at the end, and
					// the limit toast is shown only when the value was already 99999 before the
					// edit.
					if (s.length() > 5) {
						if(lastValue == 99999){
							CommonUtils.showToast("已到最大数量99999个");
							customNumEdit.setText("99999");
						}else{
							customNumEdit.setText("99999");
						}
						customNumEdit.setSelection(5);
						return;
					} 
					// Writing the cleaned text back starts the watcher again, which then returns
					// early because the value is unchanged.
					customNumEdit.setText(s);
					customNumEdit.setSelection(s.length());
				}
			});
			customNumEdit.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,  KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
						}
						String custom = customNumEdit.getText().toString().trim();
						// The Done key copies the text into the count label and sets giftCount.
						if (!TextUtils.isEmpty(custom) && Integer.valueOf(custom) != 0) {
							// Done sets the count but leaves the input open; empty or zero input
							// returns false so the key event is not consumed.
							giftNumView.setText(custom);
							giftCount = Integer.valueOf(custom);
							return true;
						}
					}
					return false;
				}
			});
			customNumConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String custom = customNumEdit.getText().toString().trim();
					// Empty or zero input is ignored and the input stays open.
					if (TextUtils.isEmpty(custom) || Integer.valueOf(custom) ==0) {
						return;
					}
					// Hides the input and keyboard, reopens the gift panel through restorePopup,
					// then stores the count and clears the field.
					customNumLayout.setVisibility(View.INVISIBLE);
					CommonUtils.toggleSoftInput(customNumEdit.getContext());
					restorePopup();
					giftNumView.setText(custom);
					giftCount = Integer.valueOf(giftNumView.getText().toString().trim());
					customNumEdit.setText("");
					// sending goes back to false 500 ms later, on the timer's thread.
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							sending = false;
						}
					}, 500);
				}
			});
			
			// Tapping the input's own background cancels: the text is discarded, giftCount is
			// unchanged, and the panel reopens.
			customNumLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customNumEdit.setText("");
					customNumLayout.setVisibility(View.INVISIBLE);
					CommonUtils.toggleSoftInput(customNumEdit.getContext());
					restorePopup();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							sending = false;
						}
					}, 500);
				}
			});
		}
		// Focus is requested at once but the keyboard is toggled 200 ms later on the timer thread,
		// after the layout has become visible.
		customNumLayout.setVisibility(View.VISIBLE);
		customNumEdit.setFocusable(true);
		customNumEdit.requestFocus();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				CommonUtils.toggleSoftInput(customNumEdit.getContext());
			}
		}, 200);
	}

	/**
	 * Closes the custom input without keeping its text and reopens the panel; customNumLayout must
	 * already be inflated, and sending resets at once instead of after a delay.
	 */
	public void hideCustomNumInput() {
		customNumLayout.setVisibility(View.INVISIBLE);
		customNumEdit.setText("");
		restorePopup();
		sending = false;
	}

	/**
	 * Reattaches the saved dismiss listener before show(), which also refreshes the target name
	 * and balance.
	 */
	private void restorePopup() {
		giftPopup.setOnDismissListener(dismissListener);
		show();
	}
}
