/*
 * Shows a bottom popup where the user picks a live-room gift, a count and a recipient, then sends
 * the gift with an HTTP request. show() builds the popup; on first use it binds the views and
 * calls loadGiftList(). The server response fills giftsByPage, and setupPagers() then builds one
 * outer page per tab plus a store page, each holding an inner pager of eight-gift grids. A tap on
 * a grid stores the selection in fields and in static state shared with GiftGridAdapter. Tapping
 * the same gift again, or pressing the give button, goes through sendSelectedGift(), sendGift()
 * and an optional confirm dialog to requestSendGift(). Selecting the store page reloads the user's
 * owned gifts into storeGifts and rebuilds that page's grids.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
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
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;
import com.ixvavel.sixninexiu.adapter.GiftGridAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GiftInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.indicator.CirclePageIndicator;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 直播间普通礼物管理器 */
public class LiveGiftPanel implements OnClickListener {

	/**
	 * Tag used for the Log calls in this class.
	 */
	private static String logTag = "LiveGiftManager";
	/**
	 * Supplies the activity, the root view, room info, the room id and the user list that
	 * recipient selection reads.
	 */
	private LiveRoomHost host;

	// 上下文及控件引用
	private Context context;
	/**
	 * Anchor for the recipient and count dropdowns, which are positioned from the bottom-left of
	 * its window.
	 */
	private View anchorView;
	/**
	 * Main gift popup; show() creates it lazily and recreates it when its height exceeds
	 * popupHeight.
	 */
	private PopupWindow giftPopup;
	/**
	 * Outer pager with one page per tab; page index equals tab index, with the store page last.
	 */
	private ViewPager giftPager;
	/**
	 * Tab labels; selectTab and onClick number them hot 0, fun 1, luxury 2, super 3, special 4,
	 * store 5.
	 */
	private TextView hotTab, funTab, superTab, luxuryTab, specialTab,
			storeTab;
	/**
	 * Indicator under the tabs, slid by animateIndicator in steps of one sixth of tabWidth.
	 */
	private View indexView;
	/**
	 * Shows the chosen count; the count list, the custom input and resetSelection keep it in step
	 * with giftCount.
	 */
	private TextView countView;
	public TextView sendNameView;
	public Button giveButton;
	/**
	 * Row holding the tabs; its width is read once into tabWidth.
	 */
	private LinearLayout tabLayout;
	/**
	 * The check box uses inverted logic: checked means runwayEnabled is false.
	 */
	private CheckBox runwayCheckBox;

	// 礼物选择及数量
	public static String giftPosition = "0,0,-1";
	private View selectedView; // 当前界面的礼物item的view
	private GiftInfo selectedGift; // 当前选中礼物
	/**
	 * Adapter of the grid clicked last; it is notified when a store gift's stock reaches zero.
	 */
	private GiftGridAdapter giftAdapter;
	/**
	 * Number sent per request; it starts at 1 and is reset to 1 by resetSelection.
	 */
	private int giftCount = 1;

	// 标签切换及指示器动画
	private int tabWidth;
	TranslateAnimation indicatorAnimation;

	// 分页数据
	private Map<Integer, List<GiftInfo>> giftsByPage; // 滑动页面的索引有序
	private List<GiftInfo> currentGifts;
	/**
	 * Written only in loadStoreGifts' empty-result branch.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Inner pager per tab, in the order addGiftPage was called; the store pager lands at index
	 * giftsByPage.size(), which matches storeTabIndex only when the server returns five groups.
	 */
	private List<ViewPager> pagers;
	private List<LinearLayout> pageLayouts;
	/**
	 * Tab the outer pager is on; onClick ignores taps on this tab, and onPageSelected keeps it
	 * current after swipes.
	 */
	private int currentTab = 0;
	/**
	 * Last tab passed to selectTab; it is the start offset for the next indicator animation.
	 */
	private int currentPage;

	// 仓库（本地）礼物
	private ArrayList<GiftInfo> storeGifts = new ArrayList<GiftInfo>();
	/**
	 * Gid of the previous grid tap; a tap whose gid matches it sends the gift. Starts at -1.
	 */
	private int lastGid = -1;

	// 用户选择与支付
	private UserBase targetUser;
	// 弹出框
	private PopupWindow wealthPopup;
	private InputMethodManager inputMethodManager;
	// 自定义礼物数量
	private EditText customCountEdit;
	private TextView customCountConfirm;
	public View customCountView;
	/**
	 * Stub for the custom count overlay; it is inflated at most once, by showCustomCountInput.
	 */
	private ViewStub customCountStub;
	/**
	 * Sent as roomType when loading the gift list; the value 0 also enables the recipient reset on
	 * dismiss.
	 */
	private int roomType;
	private int popupHeight;
	private final int storeTabIndex = 5;
	/**
	 * Live inside the wealth popup, so they stay null until showWealthPopup has run once.
	 */
	private TextView moneyView, coinView;
	/**
	 * Sent as isrunway 1 or 0 with each gift request.
	 */
	private boolean runwayEnabled = true;

	public LiveGiftPanel(LiveRoomHost host, View anchorView, int roomType,
			ViewStub viewStub) {
		this.host = host;
		this.context = host.getActivity2();
		this.anchorView = anchorView;
		this.roomType = roomType;
		this.customCountStub = viewStub;
		// Height left after subtracting a strip three quarters of the screen width and the status
		// bar; for example, 1920 high, 1080 wide and a 60 px status bar give 1920 - 810 - 60 =
		// 1050.
		popupHeight = ZalvoTiaApplication.getScreenHeight(context)
				- ZalvoTiaApplication.getScreenWidth(context) * 3 / 4
				- ZalvoTiaApplication.getStatusBarHeight(context);
	}

	public Map<Integer, List<GiftInfo>> getGiftsByPage() {
		return giftsByPage;
	}

	public void show() {
		// Nothing can be inflated or shown without a context.
		if (context == null) {
			return;
		}
		// Hides the keyboard so it does not cover the bottom popup.
		CommonUtils.hideSoftInput(context);
		// >>>>【是否重建弹出框】
		if (giftPopup == null || giftPopup.getHeight() > popupHeight) {
			// Because the popup height is set to popupHeight here, the rebuild check above passes
			// again only if its height is later changed to something larger.
			View view = LayoutInflater.from(host.getActivity2()).inflate(
					R.layout.ns_live_gift, null);
			// The true argument makes the popup focusable, so it takes key and touch focus while
			// shown.
			giftPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			giftPopup.setHeight(popupHeight);
			giftPopup.setTouchable(true);
			giftPopup.setOutsideTouchable(true);
			giftPopup.setFocusable(true);
			// A background drawable is set so that outside touches can dismiss the popup.
			giftPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			giftPopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// In room type 0, closing the panel always points the recipient back at the
					// room's artist, whatever was chosen in the dropdown.
					if (roomType == 0) {
						targetUser = new UserBase(Long.valueOf(host
								.getRoomInfo().getArtistuid()), host
								.getRoomInfo().getNickname());
					}
				}
			});
			giftPopup.setAnimationStyle(R.style.bottomAnimation);
			giftPopup.update();
		}
		// <<<<【是否重建弹出框】
		// >>>>【是否重建礼物数据】
		if (pagers == null || pagers.size() < 1) {
			// pagers stays null until the gift list response has been handled, so a show() call
			// before that, or after a failed load, binds the views and requests the list again.
			bindViews(giftPopup.getContentView());
			loadGiftList();
		}
		// >>>>礼物发送对象重置
		if (targetUser != null) {
			sendNameView.setText(targetUser.getNickname());
		} else {
			sendNameView.setText("");
		}

		// Replays the indicator from tab 0 to the last selected tab; while tabWidth is still 0
		// both offsets are 0 and the indicator does not move.
		animateIndicator(0, currentPage);
		// <<<<礼物发送对象重置
		// 显示到界面
		giftPopup.showAtLocation(host.getRootView(), Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Clears the selection both here and in GiftGridAdapter's static fields, and returns the count
	 * to 1; used after a store gift's stock runs out.
	 */
	private void resetSelection() {
		selectedGift = null;
		selectedView = null;
		giftPosition = "0,0,-1";
		GiftGridAdapter.selectedLayout = null;
		GiftGridAdapter.selectedGiftKey = "";
		GiftGridAdapter.selectedGiftIds = null;
		countView.setText("1");
		giftCount = 1;
	}

	/**
	 * Clears the same selection state as resetSelection but leaves the count as it is.
	 */
	public void clearSelection() {
		selectedGift = null;
		selectedView = null;
		giftPosition = "0,0,-1";
		GiftGridAdapter.selectedLayout = null;
		GiftGridAdapter.selectedGiftKey = "";
		GiftGridAdapter.selectedGiftIds = null;
	}

	/**
	 * Must run before any method that touches the tabs, countView or sendNameView; it looks them
	 * up in the popup's content view and routes their clicks to onClick.
	 */
	private void bindViews(View view) {
		Log.i(logTag, "点击事件");
		giftPager = (ViewPager) view
				.findViewById(R.id.live_room_gift_viewpager);
		hotTab = (TextView) view.findViewById(R.id.live_room_gift_tab_hot);
		funTab = (TextView) view.findViewById(R.id.live_room_gift_tab_fun);
		luxuryTab = (TextView) view.findViewById(R.id.live_room_gift_tab_luxury);
		superTab = (TextView) view.findViewById(R.id.live_room_gift_tab_super);
		specialTab = (TextView) view
				.findViewById(R.id.live_room_gift_tab_special);
		storeTab = (TextView) view.findViewById(R.id.live_room_gift_tab_store);
		runwayCheckBox = (CheckBox) view.findViewById(R.id.is_runway_btn);
		// The box starts checked exactly when runwayEnabled is false, and each change writes the
		// inverse back.
		runwayCheckBox.setChecked(!runwayEnabled);
		runwayCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						runwayEnabled = !isChecked;
					}
				});
		tabLayout = (LinearLayout) view.findViewById(R.id.ll_view);
		indexView = view.findViewById(R.id.iv_index);
		countView = (TextView) view
				.findViewById(R.id.live_room_gift_count);
		sendNameView = (TextView) view
				.findViewById(R.id.live_room_gift_sendname);
		giveButton = (Button) view.findViewById(R.id.iv_giftGiveing_button);
		// Wallet and charge areas, the give button, the tabs, the recipient area and the count
		// area all go to this class's onClick.
		view.findViewById(R.id.ll_wallet_layout).setOnClickListener(this);
		chargeLayout = (LinearLayout) view.findViewById(R.id.ll_charge_layout);
		chargeLayout.setOnClickListener(this);
		hotTab.setOnClickListener(this);
		funTab.setOnClickListener(this);
		superTab.setOnClickListener(this);
		luxuryTab.setOnClickListener(this);
		specialTab.setOnClickListener(this);
		storeTab.setOnClickListener(this);
		giveButton.setOnClickListener(this);
		view.findViewById(R.id.send_name_layout).setOnClickListener(this);
		view.findViewById(R.id.count_layout).setOnClickListener(this);
	}

	/**
	 * Called from setupPagers once the gift list has loaded.
	 */
	private void enableTabs() {
		hotTab.setEnabled(true);
		funTab.setEnabled(true);
		luxuryTab.setEnabled(true);
		superTab.setEnabled(true);
		specialTab.setEnabled(true);
		storeTab.setEnabled(true);
	}

	/**
	 * Called from loadGiftList, so tabs cannot be tapped while the list is loading.
	 */
	private void disableTabs() {
		hotTab.setEnabled(false);
		funTab.setEnabled(false);
		luxuryTab.setEnabled(false);
		superTab.setEnabled(false);
		specialTab.setEnabled(false);
		storeTab.setEnabled(false);
	}

	/**
	 * Runs only from the gift list callback, after giftsByPage has been filled.
	 */
	private void setupPagers() {
		enableTabs();
		pagers = new ArrayList<ViewPager>();
		pageLayouts = new ArrayList<LinearLayout>();
		// Looks each group up by key i, relying on the keys being 0..size-1.
		for (int i = 0; i < giftsByPage.size(); i++) {
			currentGifts = giftsByPage.get(i);
			addGiftPage(i, currentGifts);
		}
		// The store page starts with an empty list, so it has no grid pages until refreshStorePage
		// fills it.
		storeGifts = new ArrayList<GiftInfo>();
		addGiftPage(DialogConstants.STORE_TAB, storeGifts);
		// Each outer page is the prebuilt layout at the same index; instantiateItem attaches it
		// and destroyItem detaches it.
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return pageLayouts.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(pageLayouts.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageLayouts.get(position));
				return pageLayouts.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
		};
		giftPager.setAdapter(pagerAdapter);
		// With six pages, a limit of 5 keeps every page attached, so inner pagers keep their state
		// when the user switches tabs.
		giftPager.setOffscreenPageLimit(5);
		giftPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Both swipes and setCurrentItem from tab taps arrive here, so this is where the store
			// page triggers a fresh load of the user's owned gifts.
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				currentTab = position;
				if (position == storeTabIndex) {
					loadStoreGifts();
				}
			}
		});
		// 默认选中第一个标签
		selectTab(0);
	}

	/**
	 * 添加新的礼物水平滚动面板
	 * 
	 * @param pageIndex
	 *            tab索引
	 * @param curGifts
	 *            tab中的礼物列表
	 */
	private void addGiftPage(int pageIndex, List<GiftInfo> curGifts) {
		// Builds the tab's page layout with an inner pager and a circle indicator, then appends
		// them to pagers and pageLayouts, so list order equals call order.
		List<View> gridPages = new ArrayList<View>();
		LinearLayout pageLayout = (LinearLayout) View.inflate(context, R.layout.ns_live_gift_page, null);
		ViewPager pager = (ViewPager) pageLayout.findViewById(R.id.viewpager);
		CirclePageIndicator circleIndicator = (CirclePageIndicator) pageLayout.findViewById(R.id.live_room_gift_viewpager_indicator);
		int pageSpan = 8;
		// Rounds up to whole pages of eight: 17 gifts give 2 + 1 = 3 pages, 16 give 2, and 0 give
		// none.
		int pageCount = curGifts.size() / pageSpan
				+ (curGifts.size() % pageSpan <= 0 ? 0 : 1);
		for (int i = 0; i < pageCount; i++) {
			View nsLiveGiftGridfview = View.inflate(context, R.layout.ns_live_gift_gridfview, null);
			GridView gridView = (GridView) nsLiveGiftGridfview
					.findViewById(R.id.live_room_gift_gridview);
			// Each grid gets the whole list together with its tab and page index.
			gridView.setAdapter(new GiftGridAdapter(context, gridView,
					pageIndex, i, curGifts));
			bindGridItemClick(gridView, pageIndex, i, false);
			gridPages.add(gridView);
		}
		pager.setAdapter(new FacePagerAdapter(gridPages));
		circleIndicator.setViewPager(pager);
		pagers.add(pager);
		pageLayouts.add(pageLayout);
	}

	/**
	 * 礼物标签选择
	 * 
	 * @param index
	 *            标签索引
	 */
	private void selectTab(int index) {
		// Reads the width only once it is non-zero; before layout, getWidth returns 0 and this
		// check runs again on the next call.
		if (tabWidth == 0) {
			tabWidth = tabLayout.getWidth();
		}
		// 重置所有标签文本样式
		hotTab.setTextColor(index == 0 ? context.getResources().getColor(R.color.public_selece_textcolor) : context.getResources().getColor(R.color.text_color_title));
		funTab.setTextColor(index == 1 ? context.getResources().getColor(R.color.public_selece_textcolor) : context.getResources().getColor(R.color.text_color_title));
		luxuryTab.setTextColor(index == 2 ? context.getResources().getColor(R.color.public_selece_textcolor) : context.getResources().getColor(R.color.text_color_title));
		superTab.setTextColor(index == 3 ? context.getResources().getColor(R.color.public_selece_textcolor) : context.getResources().getColor(R.color.text_color_title));
		specialTab.setTextColor(index == 4 ? context.getResources().getColor(R.color.public_selece_textcolor) : context.getResources().getColor(R.color.text_color_title));
		storeTab.setTextColor(index == 5 ? context.getResources().getColor(R.color.public_selece_textcolor) : context.getResources().getColor(R.color.text_color_title));
		// 移动指示器
		animateIndicator(currentPage, index);
		currentPage = index;
	}

	private void animateIndicator(int fromXDelta, int toXDelta) {
		// Offsets are in pixels, tab index times tabWidth/6; with tabWidth 720, moving from tab 1
		// to tab 3 slides from 120 to 360. Multiplying before dividing limits rounding loss.
		indicatorAnimation = new TranslateAnimation(fromXDelta * tabWidth / 6, // 1/6
				toXDelta * tabWidth / 6, 0, 0);// 1/6
		indicatorAnimation.setDuration(100);
		indicatorAnimation.setFillEnabled(true);
		// fillAfter leaves the indicator at the end offset; the next animation restarts from its
		// own from value, so callers must pass the tab actually shown.
		indicatorAnimation.setFillAfter(true);
		indexView.startAnimation(indicatorAnimation);
	}

	/**
	 * 绑定礼物网格的点击事件
	 * 
	 * @param gridView
	 *            礼物网格
	 * @param rowIndex
	 *            所属滑动页面
	 * @param lineIndex
	 *            所属网格页
	 * @param isStora
	 *            是否库存礼物
	 */
	private void bindGridItemClick(final GridView gridView, final int rowIndex,
			final int lineIndex, final boolean isStora) {
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 取得选中的礼物数据
				selectedGift = (GiftInfo) parent.getAdapter()
						.getItem(position);
				selectedView = view;
				if (ZalvoTiaApplication.mUserBase != null) {
					giftAdapter = (GiftGridAdapter) parent.getAdapter();
					// For example tab 2, grid page 1, item 3 gives "2,1,3"; store grids pass
					// STORE_TAB as the tab part.
					giftPosition = new StringBuffer().append(
							rowIndex + "," + lineIndex + "," + position)
							.toString();
					giftAdapter.selectGift(giftPosition, position);
					// Store grids reload their selection state; normal grids clear the static id
					// set.
					if (isStora) {
						giftAdapter.loadSelection();
					} else {
						GiftGridAdapter.selectedGiftIds = null;
					}
				} else {
					CommonUtils
							.showLoginDialog((Activity) context,
									ZalvoTiaApplication.applicationContext
											.getResources()
											.getString(R.string.live_login_gift));
					return;
				}
				// 再次点击同一礼物时送出
				if (selectedGift.getGid() == lastGid) {
					sendSelectedGift();
				} else {
					lastGid = selectedGift.getGid();
				}
			}
		});
	}

	private void sendSelectedGift() {
		// 礼物送出动作
		if (selectedGift == null || selectedView == null) {
			return;
		}
		// The first part of giftPosition is the tab; it equals STORE_TAB only for selections made
		// on store grids.
		int tab = Integer.parseInt(giftPosition.split(",")[0]);
		if (tab == DialogConstants.STORE_TAB) {
			sendGift(selectedGift, true, selectedView);
		} else {
			sendGift(selectedGift, false, selectedView);
		}
	}

	private LinearLayout chargeLayout;

	@Override
	public void onClick(View view) {
		// Only the tab cases break out of the switch; they reach selectTab at the end with the tab
		// just chosen.
		int tabIndex = 0;
		switch (view.getId()) {
		case R.id.iv_giftGiveing_button:
			sendSelectedGift();
			return;
		case R.id.live_room_gift_tab_hot:
			// A tap on the current tab, or any tap before the gift list has loaded (pagers null),
			// does nothing.
			if (currentTab == 0) {
				return;
			}
			if (pagers == null) {
				return;
			}
			currentTab = 0;
			giftPager.setCurrentItem(currentTab);
			// Switching tabs also returns that tab's inner pager to its first grid page.
			pagers.get(currentTab).setCurrentItem(0);
			tabIndex = currentTab;
			break;
		case R.id.live_room_gift_tab_fun:
			if (currentTab == 1) {
				return;
			}
			if (pagers == null) {
				return;
			}
			currentTab = 1;
			giftPager.setCurrentItem(currentTab);
			pagers.get(currentTab).setCurrentItem(0);
			tabIndex = currentTab;
			break;
		case R.id.live_room_gift_tab_luxury:
			if (currentTab == 2) {
				return;
			}
			if (pagers == null) {
				return;
			}
			currentTab = 2;
			giftPager.setCurrentItem(currentTab);
			pagers.get(currentTab).setCurrentItem(0);
			tabIndex = currentTab;
			break;
		case R.id.live_room_gift_tab_super:
			if (currentTab == 3) {
				return;
			}
			if (pagers == null) {
				return;
			}
			currentTab = 3;
			giftPager.setCurrentItem(currentTab);
			pagers.get(currentTab).setCurrentItem(0);
			tabIndex = currentTab;
			break;
		case R.id.live_room_gift_tab_special:
			if (currentTab == 4) {
				return;
			}
			if (pagers == null) {
				return;
			}
			currentTab = 4;
			giftPager.setCurrentItem(currentTab);
			pagers.get(currentTab).setCurrentItem(0);
			tabIndex = currentTab;
			break;
		case R.id.live_room_gift_tab_store:
			if (currentTab == 5) {
				return;
			}
			if (pagers == null) {
				return;
			}
			currentTab = 5;
			giftPager.setCurrentItem(currentTab);
			pagers.get(currentTab).setCurrentItem(0);
			tabIndex = currentTab;

			break;
		case R.id.ll_charge_layout:
			// 充值
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			context.startActivity(new Intent(context, ZhifuActivity.class));
			return;
		case R.id.ll_wallet_layout:
			// 查看钱包
			showWealthPopup();
			return;
		case R.id.send_name_layout:
			// 发送对象选择
			View popLocationView = giftPopup.getContentView().findViewById(
					R.id.send_name_layout);
			// 获取聊天气泡窗口布局
			View chatToPopView = host.getActivity2().getLayoutInflater()
					.inflate(R.layout.room_pop_chat_to, null);
			// 获取聊天气泡窗口catlog
			ListView chatList = (ListView) chatToPopView
					.findViewById(R.id.chat_list);

			// PopWindow的宽度与发送对象按钮相同
			int popWidth = popLocationView.getWidth();
			// Dropdown of room users, as wide as the recipient button.
			final PopupWindow chatToPop = new PopupWindow(chatToPopView,
					popWidth, LayoutParams.WRAP_CONTENT);
			// >>>>准备ListView数据源&适配器
			List<String> userNames = new ArrayList<String>();
			// The list shows one nickname per entry of host.getUserList(), so list positions map
			// directly back to that list.
			for (UserBase user : host.getUserList()) {
				userNames.add(user.getNickname());
			}
			ListAdapter adapter = new ArrayAdapter<String>(context,
					R.layout.ns_live_pop_chat_to_item, userNames);
			chatList.setAdapter(adapter);
			chatList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					chatToPop.dismiss();
					sendNameView.setText(host.getUserList().get(position)
							.getNickname());
					// An entry with uid 0 stands for the room's artist, whose uid and nickname are
					// taken from the room info.
					if (host.getUserList().get(position).getUid() == 0) {
						targetUser = new UserBase(Long.valueOf(host
								.getRoomInfo().getArtistuid()), host
								.getRoomInfo().getNickname());
					} else {
						targetUser = host.getUserList().get(position);
					}
				}
			});
			// 点击空白可消除弹窗
			chatToPop.setOutsideTouchable(true);
			chatToPop.setTouchable(true);
			chatToPop.setFocusable(true);
			// A background drawable is required for outside touches to dismiss this dropdown.
			chatToPop.setBackgroundDrawable(new ColorDrawable(0));

			View view2 = giftPopup.getContentView().findViewById(
					R.id.gift_count_layout);
			LogUtil2.d("sch", "popupWindow.getWidth=" + giftPopup.getWidth());
			int xoff = giftPopup.getContentView()
					.findViewById(R.id.send_name_layout).getLeft();
			// Shifts the dropdown right by a third of the content width less 20 dp; with 1080 px
			// content and 20 dp equal to 60 px, that adds 340 px to the button's left edge.
			xoff = xoff + (giftPopup.getContentView().getWidth() - CommonUtils.dip2px(context, 20)) / 3;
			// 显示弹窗口
			chatToPop.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, xoff,
					view2.getHeight() - view2.getPaddingTop());
			return;
		case R.id.count_layout:
			// 赠送数量选择
			final String[] groupCountArray = context.getResources()
					.getStringArray(R.array.gift_group_count);
			// 定位到礼物数量Button
			final View popLocationView1 = giftPopup.getContentView()
					.findViewById(R.id.count_layout);
			// 获取聊天气泡窗口布局
			View chatToPopView1 = host.getActivity2().getLayoutInflater()
					.inflate(R.layout.room_pop_chat_to, null);
			// 获取聊天气泡窗口catlog
			ListView chatList1 = (ListView) chatToPopView1
					.findViewById(R.id.chat_list);

			// Default width is six times 13 dp. The x offset centres the dropdown over the count
			// button: a 234 px dropdown over a 180 px button at left 500 starts at 500 - 27 = 473.
			int popWidth1 = CommonUtils.dip2px(context, 13) * 6;
			int tempWidth = popLocationView1.getWidth();
			int xOff = popLocationView1.getLeft()
					- (popWidth1 - tempWidth) / 2;

			// A button wider than the default widens the dropdown to match and aligns it with the
			// button's left edge.
			if (tempWidth > popWidth1) {
				popWidth1 = tempWidth;
				xOff = popLocationView1.getLeft();
			}

			int height = (int) context.getResources().getDimension(
					R.dimen.pop_group_gift_height);

			final PopupWindow chatToPop1 = new PopupWindow(chatToPopView1,
					popWidth1, height);

			// Shows only the text of each string-array entry and hides the image; getItem is not
			// used, because clicks index the array directly.
			ListAdapter adapter1 = new BaseAdapter() {

				@Override
				public View getView(int pos, View convertView,
						ViewGroup viewGroup) {
					GiftCountHolder holder;
					if (convertView == null) {
						holder = new GiftCountHolder();
						convertView = View.inflate(context,
								R.layout.ns_live_pop_chat_to_item1, null);
						holder.textView = (TextView) convertView
								.findViewById(R.id.text1);
						holder.imageView = (ImageView) convertView
								.findViewById(R.id.image);
						convertView.setTag(holder);
					} else {
						holder = (GiftCountHolder) convertView.getTag();
					}
					holder.textView.setTextColor(context.getResources().getColor(
							R.color.black));
					holder.textView.setText(groupCountArray[pos]);
					holder.imageView.setVisibility(View.GONE);
					return convertView;
				}

				@Override
				public int getCount() {
					return groupCountArray.length;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				class GiftCountHolder {
					TextView textView;
					ImageView imageView;

				}
			};

			chatList1.setAdapter(adapter1);

			chatList1.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Entries after the first must be numeric, since Integer.valueOf parses them
					// into giftCount.
					if (position != 0) {

						countView.setText(groupCountArray[position]);
						giftCount =Integer.valueOf(groupCountArray[position]);
						chatToPop1.dismiss();
					} else {
						// 第一项为自定义数量
						chatToPop1.dismiss();
						// Closing the gift popup here runs its dismiss listener, so in room type 0
						// the recipient returns to the artist before the custom count is entered.
						if (giftPopup != null && giftPopup.isShowing()) {
							giftPopup.dismiss();
						}
						showCustomCountInput();
					}
				}
			});
			// 点击空白可消除弹窗
			chatToPop1.setOutsideTouchable(true);
			chatToPop1.setTouchable(true);
			chatToPop1.setFocusable(true);
			chatToPop1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// 显示弹窗口
			View view1 = giftPopup.getContentView().findViewById(
					R.id.gift_count_layout);
			chatToPop1.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, xOff,
					view1.getHeight() - view1.getPaddingTop());

			return;
		default:
			return;
		}
		selectTab(tabIndex);
	}

	public UserBase getTargetUser() {
		return targetUser;
	}

	/**
	 * The label changes only after bindViews has run; before that, only the field is stored.
	 */
	public void setTargetUser(UserBase user) {
		this.targetUser = user;
		if (sendNameView != null)
			sendNameView.setText(user.getNickname());
	}

	/**
	 * Checks that a recipient is set, then either asks for confirmation or sends straight away
	 * with the current giftCount.
	 */
	public void sendGift(final GiftInfo info, final boolean isStroe,
			final View view) {
		if (targetUser == null) {
			showTip(view, "请选择一个送礼对象");
			return;
		}
		// These four gids need confirmation when more than five are sent at once; the dialog text
		// names the count and the gift.
		if ((info.getGid() == 2000257
				|| info.getGid() == 2000084
				|| info.getGid() == 2000085 || info
					.getGid() == 2000086)
				&& giftCount > 5) {
			String str = "您确定要在本房间发放" + giftCount + "个" + info.getName()
					+ "?";
			showConfirmDialog(info, isStroe, view, str);
		} else {
			requestSendGift(info, giftCount + "",
					String.valueOf(targetUser.getUid()), isStroe, view);
		}

	}

	/**
	 * retView is the tapped grid cell; its gift_num text is the store stock, such as "x3".
	 */
	protected void requestSendGift(final GiftInfo info, final String giftCount,
			String uid, final boolean isStore, final View retView) {
		if (retView == null) {
			return;
		}
		final TextView tipView = (TextView) retView.findViewById(R.id.gift_num);
		// For store gifts, the "x" is stripped from the stock text and the request stops when the
		// result is 0 or less.
		if (isStore
				&& tipView != null
				&& !TextUtils.isEmpty(tipView.getText())
				&& Integer.valueOf(tipView.getText().toString()
						.replace("x", "")) <= 0) {
			showTip(tipView, "库存道具不足");
			return;
		}
		NSHttpClient client = NSHttpClient.getInstance();
		// Turns off URL encoding on the shared client instance, which also affects its other
		// requests.
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("dstuid", uid);
		params.put("rid", host.getRoomId());
		params.put("gid", info.getGid() + "");
		params.put("count", giftCount);
		params.put("isrunway", runwayEnabled ? 1 : 0);
		LogUtil2.d("setMoney", "isRunway=" + runwayEnabled);
		// isstock is "1" for store gifts and "2" for all others.
		params.put("isstock", isStore ? "1" : "2");
		String url = ApiConstants.sendGiftUrl;
		client.get(url, params, new TextHttpResponseHandler() {
			// Network failures give no feedback to the user.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				if (responseString != null) {
					try {
						JSONObject json = new JSONObject(responseString);
						int code = json.optInt("code");
						switch (code) {
						case 200:
							// 成功
							JSONObject jsonData = json.optJSONObject("data");
							long userMoney = jsonData.optLong("srcmoney");
							long userTokenCoin = jsonData.optLong("srctokencoin");
							int userWealthLevel = jsonData.optInt("srcwealthlevel");
							LogUtil2.d("setMoney", "userMoney=" + userMoney
									+ "; userTokenCoin=" + userTokenCoin);
							// Copies the balances returned by the server into the shared user
							// object, which refreshBalances reads.
							ZalvoTiaApplication.mUserBase.setMoney(userMoney);
							ZalvoTiaApplication.mUserBase
									.setTokencoin(userTokenCoin);
							ZalvoTiaApplication.mUserBase
									.setWealthlevel(userWealthLevel);
							if (giftPopup.isShowing()) {
								if (isStore) {
									// Shows the remaining stock after the send: "x3" minus a count
									// of 2 leaves "1". At zero or below, the grid is refreshed and
									// the selection is cleared instead.
									long ret = Long.valueOf(tipView
											.getText().toString().replace("x", ""));
									long count = ret
											- Integer.valueOf(giftCount);
									if (count > 0) {
										tipView.setText(count + "");
									} else {
										if (giftAdapter != null) {
											giftAdapter
													.notifyDataSetChanged();
										}
										resetSelection();
									}
								}
							}

							showTip(tipView, "赠送成功");
							break;
						// 4202 opens PayGuideDialog, posted to the UI thread.
						case 4202:
							tipView.post(new Runnable() {
								@Override
								public void run() {
									promptLogin();
								}
							});
							break;
						case 4203:
							showTip(tipView, "库存道具不足");
							break;
						case 4204:
							showTip(tipView, "爱心不足");
							break;
						case 4206:
							showTip(tipView, "此礼物为vip专属道具，请先购买vip");
							break;
						case 4200:
							showTip(tipView, "房间不存在");
							break;
						case 4205:
							showTip(tipView, "用户已经在房间中");
							break;
						case 4212:
							showTip(tipView, "此礼物为主播守护专属道具，请先购买守护");
							break;
						case 4211:
							showTip(tipView, "此礼物为家族专属道具，请先加入家族");
							break;
						case 4201:
							showTip(tipView, "赠送人不存在");
							break;
						case 4209:
							showTip(tipView, "此类道具不能赠送");
							break;
						case 4210:
							showTip(tipView, "该房间没有接受礼物人，赠送失败");
							break;
						case 4213:
							showTip(tipView, "此礼物为八富以上专属道具，请先升级");
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void showConfirmDialog(final GiftInfo giftInfo,
			final boolean isStroe, final View view, String message) {
		// The dialog is shown first, and then its window content is replaced by a second inflated
		// copy of the layout; only that copy's title and buttons are wired.
		final AlertDialog dialog = new AlertDialog.Builder(context,
				R.style.CustomBgTransparentDialog).create();
		View v = ((Activity) context).getLayoutInflater().inflate(
				R.layout.ns_live_alert_dialog, null);
		dialog.setView(v);
		dialog.show();
		Window window = dialog.getWindow();
		View layout = LayoutInflater.from(context).inflate(
				R.layout.ns_live_alert_dialog, null);
		WindowManager windowManager = (WindowManager) layout.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		Display d = windowManager.getDefaultDisplay();
		// Width is 80% of the display, for example 864 px on a 1080 px screen.
		layoutParams.width = (int) (d.getWidth() / 10.0f * 8.0f);
		dialog.getWindow().setAttributes(layoutParams);
		window.setContentView(layout);
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView cancel = (TextView) layout.findViewById(R.id.cancel);
		TextView confirm = (TextView) layout.findViewById(R.id.confirm);
		title.setText(message);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Reads giftCount and targetUser when confirm is pressed, not when the dialog was
				// created.
				requestSendGift(giftInfo, giftCount + "",
						String.valueOf(targetUser.getUid()), isStroe, view);
			}
		});
	}

	private void showTip(final View view, final String message) {
		// Posts the toast to the view's message queue so that network callbacks can call this;
		// view must not be null.
		view.post(new Runnable() {

			@Override
			public void run() {
				ToastUtils.showToast(context, message);
			}
		});

	}

	protected void loadStoreGifts() {
		// Users who are not logged in get no request and the store page keeps whatever it showed
		// before.
		if (ZalvoTiaApplication.mUserBase != null) {
			NSHttpClient client = NSHttpClient.getInstance();
			client.setURLEncodingEnabled(false);
			RequestParams params = new RequestParams();
			String url = ApiConstants.userGiftUrl;
			client.get(url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					if (responseString != null) {
						try {
							JSONObject json = new JSONObject(responseString);
							int code = json.optInt("code");
							switch (code) {
							case 200:
								JSONArray array = json.optJSONArray("data");
								// Refills the same list object in place, so adapters created from
								// it see the new contents.
								storeGifts.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonArray = array
											.getJSONObject(i);
									GiftInfo info = new GiftInfo();
									info.setGid(jsonArray.optInt("gid"));
									info.setName(jsonArray.optString("name"));
									info.setPrice(jsonArray.optInt("price"));
									info.setNum(jsonArray.optInt("num"));
									storeGifts.add(info);
								}
								// A non-empty result rebuilds the store grids. An empty one shows
								// a toast and reselects the store tab without rebuilding its
								// pager.
								if (storeGifts.size() > 0) {
									refreshStorePage(storeGifts);
								} else {
									pageViews.clear();
									pageViews.add(new GridView(context));
									ToastUtils.showToast(context, "你没有库存礼物");
									selectTab(storeTabIndex);
								}
								break;
							default:
								// Any other code shows the server's msg text.
								String msg = json.optString("msg");
								ToastUtils.showToast(context, msg);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
				}

			});
		}
	}

	/**
	 * Needs setupPagers to have run; it replaces the store pager's grids with adapters in
	 * selection mode whose clicks count as store gifts.
	 */
	public void refreshStorePage(ArrayList<GiftInfo> storeGifts) {
		if (pageLayouts == null) {
			return;
		}
		if (pagers == null) {
			return;
		}
		List<View> gridPages = new ArrayList<View>();
		// Uses storeTabIndex, which matches the store page's position only when five gift groups
		// were loaded.
		LinearLayout pageLayout = pageLayouts.get(storeTabIndex);
		ViewPager pager = pagers.get(storeTabIndex);
		CirclePageIndicator circleIndicator = (CirclePageIndicator) pageLayout
				.findViewById(R.id.live_room_gift_viewpager_indicator);
		int pageSpan = 8;
		// Same rounding up to pages of eight as addGiftPage.
		int pageCount = storeGifts.size()
				/ pageSpan
				+ (storeGifts.size() % pageSpan > 0 ? 1 : 0);
		for (int i = 0; i < pageCount; i++) {
			View nsLiveGiftGridfview = View.inflate(context, R.layout.ns_live_gift_gridfview, null);
			GridView gridView = (GridView) nsLiveGiftGridfview
					.findViewById(R.id.live_room_gift_gridview);
			GiftGridAdapter tempAdapter = new GiftGridAdapter(context, gridView,
					DialogConstants.STORE_TAB, i, storeGifts);
			tempAdapter.setSelectionMode(true);
			gridView.setAdapter(tempAdapter);
			bindGridItemClick(gridView, DialogConstants.STORE_TAB,
					i, true);
			gridPages.add(gridView);
		}
		pager.setAdapter(new FacePagerAdapter(gridPages));
		circleIndicator.setViewPager(pager);
	}

	private void loadGiftList() {
		Log.e(logTag, "加载加载礼物**********************");
		// Tabs stay disabled until setupPagers runs.
		disableTabs();
		// >>>>拉取礼物并显示到对应tab
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("roomType", roomType);
		client.setURLEncodingEnabled(false);
		// Fixed endpoint for the tabbed gift list.
		String url = "http://api.liveroom.example/index.php/common/getNewGiftList";
		client.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.e(logTag, "礼物" + responseString);
				try {
					if (responseString != null) {
						JSONObject jsonObject = new JSONObject(responseString);
						// data is an array of arrays; each inner array becomes one tab, so
						// [[a,b],[c]] gives {0:[a,b], 1:[c]}.
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						giftsByPage = new HashMap<Integer, List<GiftInfo>>();
						JSONArray dataArray;
						JSONObject giftInfo;
						for (int i = 0; i < jsonArray.length(); i++) {
							dataArray = jsonArray.getJSONArray(i);
							List<GiftInfo> tempGifts = new ArrayList<GiftInfo>();
							for (int j = 0; j < dataArray.length(); j++) {
								giftInfo = dataArray.getJSONObject(j);
								tempGifts.add(parseGift(giftInfo));
							}
							giftsByPage.put(i, tempGifts);
						}
						// Any exception is swallowed; tabs then stay disabled and pagers stays
						// null, so the next show() tries again.
						setupPagers();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Returns null for null input; missing fields fall back to the opt* defaults, such as 0 or an
	 * empty string.
	 */
	private GiftInfo parseGift(JSONObject giftInfo) {
		GiftInfo gift = null;
		if (giftInfo != null) {
			gift = new GiftInfo();
			gift.setGid(giftInfo.optInt("gid"));
			gift.setName(giftInfo.optString("name"));
			gift.setType(giftInfo.optInt("type"));
			gift.setPrice(giftInfo.optInt("price"));
			gift.setProfit(giftInfo.optInt("profit"));
			gift.setTab(giftInfo.optInt("tab"));
			gift.setNewtab(giftInfo.optInt("newtab"));
			gift.setRestype(giftInfo.optInt("restype"));
			gift.setIsshow(giftInfo.optInt("isshow"));
			gift.setAddtime(giftInfo.optLong("addtime"));
			gift.setDesc(giftInfo.optString("desc"));
			gift.setStreamer_num(giftInfo.optInt("streamer_num"));
			gift.setStreamer_level(giftInfo.optInt("streamer_level"));
			gift.setX(giftInfo.optInt("x"));
			gift.setY(giftInfo.optInt("y"));
			gift.setTarget(giftInfo.optInt("target"));
			gift.setUsemeans(giftInfo.optInt("usemeans"));
			gift.setQuantity(giftInfo.optInt("quantity"));
			gift.setPosition(giftInfo.optInt("position"));
		}
		return gift;
	}

	private void promptLogin() {
		// Casts context, so the host's activity must be an Activity.
		PayGuideDialog.show((Activity) context);
	}

	/**
	 * Changes the stock of one store gift: 0 removes it, any other value replaces its count, and
	 * an unknown gid changes nothing.
	 */
	public void updateStoreGift(int gid, int num) {
		for (GiftInfo gift : storeGifts) {
			if (gift.getGid() == gid) {
				if (num == 0) {
					// The loop stops right after the removal, so iteration never continues over
					// the modified list.
					storeGifts.remove(gift);
					refreshStorePage(storeGifts);
				} else {
					gift.setNum(num);
					refreshStorePage(storeGifts);
				}
				break;
			}
		}
	}

	/**
	 * Adds num to an owned gift, or appends a new entry with price 0, then rebuilds the store
	 * grids.
	 */
	public void addStoreGift(int gid, int num, String giftname) {
		boolean isCaizhu = false;
		for (GiftInfo gift : storeGifts) {
			if (gift.getGid() == gid) {
				gift.setNum(gift.getNum() + num);
				isCaizhu = true;
				break;
			}
		}
		if (!isCaizhu) {
			GiftInfo gift = new GiftInfo();
			gift.setGid(gid);
			gift.setName(giftname);
			gift.setPrice(0);
			gift.setNum(num);
			storeGifts.add(gift);
		}
		refreshStorePage(storeGifts);
	}

	/**
	 * Same dialog as showConfirmDialog, except that confirm checks for a recipient before sending
	 * and shows a tip when there is none.
	 */
	private void showConfirmDialogOrWarn(final GiftInfo giftInfo,
			final boolean isStroe, final View view, String message) {
		final AlertDialog dialog = new AlertDialog.Builder(context,
				R.style.CustomBgTransparentDialog).create();
		View v = ((Activity) context).getLayoutInflater().inflate(
				R.layout.ns_live_alert_dialog, null);
		dialog.setView(v);
		dialog.show();
		Window window = dialog.getWindow();

		View layout = LayoutInflater.from(context).inflate(
				R.layout.ns_live_alert_dialog, null);
		WindowManager windowManager = (WindowManager) layout.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		Display d = windowManager.getDefaultDisplay();
		layoutParams.width = (int) (d.getWidth() / 10.0f * 8.0f);
		dialog.getWindow().setAttributes(layoutParams);
		window.setContentView(layout);
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView cancel = (TextView) layout.findViewById(R.id.cancel);
		TextView confirm = (TextView) layout.findViewById(R.id.confirm);
		title.setText(message);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (targetUser != null) {
					requestSendGift(giftInfo, giftCount + "",
							String.valueOf(targetUser.getUid()), isStroe, view);
				} else {
					showTip(view, "请选择一个送礼对象");
				}
			}
		});
	}

	// 绑定余额数据
	private void refreshBalances() {
		// Returns until showWealthPopup has created the views; with no logged-in user both fields
		// are shown empty.
		LogUtil2.d("setMoney", "setMoney");
		if (moneyView == null || coinView == null) {
			return;
		}
		String userMoney = "";
		String userTokencoin = "";
		if (ZalvoTiaApplication.mUserBase != null) {
			userMoney = ZalvoTiaApplication.mUserBase.getMoney() + "";
			userTokencoin = ZalvoTiaApplication.mUserBase.getTokencoin() + "";
		}
		moneyView.setText(userMoney);
		coinView.setText(userTokencoin);
	}

	private void showWealthPopup() {
		if (context == null || giftPopup == null) {
			return;
		}
		// >>>>重建
		if (wealthPopup == null) {
			View view = LayoutInflater.from(host.getActivity2()).inflate(
					R.layout.live_giftview_wealthpop_layout, null);
			// Width is a quarter of the screen but at least 104 dp, and height keeps a 182:108
			// ratio: a 1080 px screen with 104 dp = 312 px gives 312 × 108 / 182 = 185.
			int width = ZalvoTiaApplication.getScreenWidth(context) / 4;
			int minWidth = CommonUtils.dip2px(context, 104);
			if (width < minWidth) {
				width = minWidth;
			}

			// 根据屏幕宽度设定钱包悬浮层宽高
			wealthPopup = new PopupWindow(view, width, width*108/182, true);
			wealthPopup.setTouchable(true);
			wealthPopup.setOutsideTouchable(true);
			wealthPopup.setFocusable(true);
			wealthPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			wealthPopup.setAnimationStyle(R.style.dialogWindowAnim);
			wealthPopup.update();

			// >>>>钱包及充值控件引用
			moneyView = (TextView) view.findViewById(R.id.live_room_gift_money);
			coinView = (TextView) view.findViewById(R.id.live_room_gift_coin);
			// <<<<钱包及充值控件引用
		}
		// <<<<重建
		// >>>>绑定数据
		refreshBalances();
		// <<<<绑定数据
		// >>>>位置定位
		int xOff = CommonUtils.dip2px(context, 5.0f);
		// Places the popup a fraction of the gift popup's height above the bottom; for a height of
		// 1050 px with conversions of 124, 115 and 9 px, (926 × 9) / 67 = 124, and 124 + 115 - 9 =
		// 230.
		int yOff = ((giftPopup.getHeight() - CommonUtils.dip2px(context, 41.5f)) * 9) / 67
				+ CommonUtils.dip2px(context, 38.5f) - CommonUtils.dip2px(context, 3.0f);
		// <<<<位置定位
		// >>>>PopupWindow显示区域
		wealthPopup.showAtLocation(host.getRootView(), Gravity.BOTTOM | Gravity.LEFT, xOff,
				yOff);
		// <<<<PopupWindow显示区域
	}

	private void showCustomCountInput() {
		if (context == null || giftPopup == null) {
			return;
		}

		// The stub is inflated only once; later calls just show the existing overlay.
		if (customCountView == null) {
			// >>>>重建
			customCountStub.setLayoutResource(R.layout.live_custom_giftnum_layout);
			customCountView = customCountStub.inflate();
			customCountEdit = (EditText) customCountView
					.findViewById(R.id.et_gift_othernum);
			customCountConfirm = (TextView) customCountView
					.findViewById(R.id.btn_giftnum_confirm);
			customCountEdit.addTextChangedListener(new TextWatcher() {
				private int temp = 0;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Records the number before the edit, or -1 when the field was empty.
					temp = TextUtils.isEmpty(s) ? -1 : Integer.valueOf(s
							.toString());
					LogUtil2.d("sch", "temp=" + temp);
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Returns early when the value did not change, which also ends the nested
					// calls caused by setText below. A value such as "00" does not return early,
					// so its extra zeros are stripped.
					if (TextUtils.isEmpty(s) && temp == -1) {
						return;
					} else if (!TextUtils.isEmpty(s)
							&& !(Integer.valueOf(s.toString()) == 0 && s
									.toString().length() > 1)
							&& (temp == Integer.valueOf(s.toString()))) {
						return;
					}
					// 去掉开头的0
					while (s.toString().length() > 1
							&& s.toString().startsWith("0")) {
						s.delete(0, 1);
					}
					// More than five digits clamp to "99999"; typing "123456" sets "99999", the
					// nested pass sets it again, and the third pass returns early because the
					// value is unchanged.
					if (s.length() > 5) {
						if (temp == 99999) {
							CommonUtils.showToast("已到最大数量99999个");
							customCountEdit.setText("99999");
						} else {
							customCountEdit.setText("99999");
						}
						customCountEdit.setSelection(5);
					} else {
						customCountEdit.setText(s);
						customCountEdit.setSelection(s.length());
					}
				}
			});

			customCountEdit
					.setOnEditorActionListener(new OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Done hides the keyboard and applies a non-zero count, but leaves the
							// overlay visible.
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								InputMethodManager imm = (InputMethodManager) v
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);

								if (imm.isActive()) {
									imm.hideSoftInputFromWindow(
											v.getApplicationWindowToken(), 0);
								}
								String count = customCountEdit.getText()
										.toString().trim();
								if (!TextUtils.isEmpty(count)
										&& Integer.valueOf(count) != 0) {
									countView.setText(count);
									giftCount = Integer.valueOf(count);
									return true;
								}
							}
							return false;
						}
					});

			customCountConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String count = customCountEdit.getText().toString().trim();
					// Empty or zero input leaves the overlay open; otherwise the overlay is
					// hidden, the gift popup reopens and the count is applied.
					if (TextUtils.isEmpty(count)
							|| Integer.valueOf(count) == 0) {
						return;
					}
					customCountView.setVisibility(View.INVISIBLE);
					show();
					countView.setText(count);
					giftCount =Integer.valueOf(countView.getText().toString()
							.trim());
					customCountEdit.setText("");
					CommonUtils.hideSoftInput(context);
					customCountVisible = false;
				}
			});
			// Tapping the overlay outside the input cancels it: the text is cleared and the gift
			// popup reopens with the count unchanged.
			customCountView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customCountView.setVisibility(View.INVISIBLE);
					customCountEdit.setText("");
					show();
					CommonUtils.hideSoftInput(context);
					customCountVisible = false;
				}
			});
			// <<<<重建
		}
		// >>>>显示场景及时机
		customCountView.setVisibility(View.VISIBLE);
		customCountVisible = true;
		customCountEdit.setFocusable(true);// 获得焦点
		customCountEdit.requestFocus();
		// The keyboard request runs 200 ms later on a Timer thread, and the timer cancels itself
		// after that single run.
		final Timer showTimer = new Timer();
		showTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				CommonUtils.showSoftInput(customCountEdit.getContext());
				showTimer.cancel();
			}
		}, 200);
		// <<<<显示场景及时机

	}

	/**
	 * Requires showCustomCountInput to have inflated the overlay first; this hides it and reopens
	 * the gift popup without applying a count.
	 */
	public void dismissCustomCount() {
		customCountView.setVisibility(View.INVISIBLE);
		customCountEdit.setText("");
		show();
		customCountVisible = false;
	}

	/**
	 * True while the custom count overlay is visible; set in showCustomCountInput and cleared by
	 * each path that hides the overlay.
	 */
	public boolean customCountVisible = false;

	/** Closes the panel when its room goes away. */
	public void release() {
		// Only the gift and wallet popups are dismissed; the dropdowns and the custom count
		// overlay are left as they are.
		if (giftPopup != null && giftPopup.isShowing()) {
			giftPopup.dismiss();
		}
		if (wealthPopup != null && wealthPopup.isShowing()) {
			wealthPopup.dismiss();
		}
	}
}
