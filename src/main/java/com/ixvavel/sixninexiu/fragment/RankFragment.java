package com.ixvavel.sixninexiu.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorRankAdapter;
import com.ixvavel.sixninexiu.adapter.RankGiftAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Anchor;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.Gift;
import com.ixvavel.sixninexiu.bean.RankBean;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankFragment extends Fragment implements OnClickListener{

	private TextView topButton; // 弹窗按钮
	private PopupWindow popupWindow; // 弹窗选择
	private TextView tabButton1, tabButton2, tabButton3, tabButton4; // 标签按钮
	private View tabLine2, tabLine3; // 标签分隔线
	private LinearLayout dayTopLayout, weekTopLayout, monthTopLayout, superTopLayout, giftATopLayout, giftBTopLayout; // 前三名
	/**
	 * artistPages holds the four ranking pages shared by the artist and rich modes. giftPages
	 * holds the two gift pages.
	 */
	private List<RelativeLayout> artistPages, giftPages;
	private RelativeLayout dayPage, weekPage, monthPage, superPage, giftAPage, giftBPage; // 排行页
	private CircularImageView dayTwoHead, dayOneHead, dayThreeHead, weekTwoHead, weekOneHead, weekThreeHead, monthTwoHead, monthOneHead, monthThreeHead,
			superTwoHead, superOneHead, superThreeHead, giftATwoHead, giftAOneHead, giftAThreeHead, giftBTwoHead, giftBOneHead,
			giftBThreeHead; // 头像
	private TextView dayTwoName, dayTwoMoney, dayTwoBadge, dayOneName, dayOneMoney, dayOneBadge, dayThreeName, dayThreeMoney, dayThreeBadge,
			weekTwoName, weekTwoMoney, weekTwoBadge, weekOneName, weekOneMoney, weekOneBadge, weekThreeName, weekThreeMoney, weekThreeBadge,
			monthTwoName, monthTwoMoney, monthTwoBadge, monthOneName, monthOneMoney, monthOneBadge, monthThreeName, monthThreeMoney, monthThreeBadge,
			superTwoName, superTwoMoney, superTwoBadge, superOneName, superOneMoney, superOneBadge, superThreeName, superThreeMoney, superThreeBadge,
			giftATwoName, giftATwoMoney, giftATwoBadge, giftAOneName, giftAOneMoney, giftAOneBadge, giftAThreeName, giftAThreeMoney, giftAThreeBadge,
			giftBTwoName, giftBTwoMoney, giftBTwoBadge, giftBOneName, giftBOneMoney, giftBOneBadge, giftBThreeName, giftBThreeMoney, giftBThreeBadge;
	private LinearLayout dayTwoLayout, dayOneLayout, dayThreeLayout, weekTwoLayout, weekOneLayout, weekThreeLayout, monthTwoLayout,
			monthOneLayout, monthThreeLayout, superTwoLayout, superOneLayout, superThreeLayout, giftATwoLayout, giftAOneLayout,
			giftAThreeLayout, giftBTwoLayout, giftBOneLayout, giftBThreeLayout; // 层
	private ListView dayList, weekList, monthList, superList, giftAList, giftBList; // 列表
	private ListView popupList; // 弹窗列表
	private View loadingView;
	private NoScrollViewPager viewPager;
	private RankPagerAdapter artistPagerAdapter, giftPagerAdapter;
	private RankPopAdapter popupAdapter;
	private TranslateAnimation slideAnimation;
	
	/**
	 * Each ranking holds four lists (day, week, month, total), filled from response keys "1" to
	 * "4".
	 */
	private RankBean richRanks = new RankBean();
	private RankBean artistRanks = new RankBean();
	/**
	 * currentGifts comes from response key "2" and fills the first gift page. previousGifts comes
	 * from key "1" and fills the second.
	 */
	private ArrayList<Gift> currentGifts = new ArrayList<Gift>();
	private ArrayList<Gift> previousGifts = new ArrayList<Gift>();
	private String[] rankTabTitles = { "日榜", "周榜", "月榜", "总榜" };
	private String[] giftTabTitles = { "本期", "上期" };
	private String[] popupTitles = { "明星排行榜", "富豪排行榜", "礼物排行榜" };
	/**
	 * Mode ids match the popup positions 0, 1 and 2 and the order of popupTitles.
	 */
	private final int artistMode = 0;
	private final int richMode = 1;
	private final int giftMode = 2;
	private final int dayTab = 0;
	private final int weekTab = 1;
	private final int monthTab = 0;
	private final int superTab = 1;
	private final int giftCurrentTab = 2;
	private final int giftPreviousTab = 3;
	private final int pageFirst = 0; 
	private final int pageSecond = 1;
	private final int pageThird = 2;
	/**
	 * currentTab is the pager page index within the current mode: 0 to 3 for the artist and rich
	 * modes, 0 to 1 for gifts.
	 */
	private int currentMode = 0; 
	private int currentTab = 0;
	/**
	 * Position last picked in the popup. bindRankSlots reads it to choose the figure under each
	 * name.
	 */
	private int popupSelection; // 弹窗选择
	/**
	 * artistNeedsLoad, richNeedsLoad and giftNeedsLoad are cleared only after a successful parse,
	 * so a failed load is retried on the next switch to that mode.
	 */
	private boolean richNeedsLoad = true; // 是否需要刷新
	private boolean giftNeedsLoad = true; // 是否需要刷新
	private boolean artistNeedsLoad = true; // 是否需要刷新
	/**
	 * Tab last shown in each mode. applyTabColors writes it, and it is restored when the popup
	 * switches back to that mode.
	 */
	private int artistTabIndex = 0;
	private int richTabIndex = 0;
	private int giftTabIndex = 0;
	/**
	 * Holds only the twelve header avatars of the day, week, month and total pages. Gift page
	 * avatars are never added, so they get no click listener.
	 */
	private List<CircularImageView> headViews = new ArrayList<CircularImageView>();
	private List<ListView> listViews = new ArrayList<ListView>();
	
	private ImageView backButton;//返回
	private boolean showBackButton = false;//显示返回
	private View rootView;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Views, pages and the first load are created once per fragment instance. Later calls
		// reuse rootView and only reapply the tab state below.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_rank, container, false);
			artistPages = new ArrayList<RelativeLayout>();
			giftPages = new ArrayList<RelativeLayout>();
			initViews(rootView);

			bindHeadClicks();
			// Only the artist ranking loads at creation. Rich and gift rankings load on their
			// first selection in the popup.
			loadRankData("0");
			// Runs after initViews, because popup item clicks reach the views and adapters created
			// there.
			setupPopup();
		}
		// The remembered tab of each mode is reset on every view creation, so each mode reopens on
		// its first tab. currentTab and currentMode survive and are reapplied below.
		artistTabIndex = 0;
		richTabIndex = 0;
		giftTabIndex = 0;
		applyTabColors(currentTab, currentMode);
		viewPager.setCurrentItem(currentTab);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The root view is kept across view creations, so it is detached from its old parent here.
		// Without this, the next onCreateView would hand back a view that still has a parent, and
		// the platform refuses to add it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}
	
	/**
	 * 头像点击监听
	 */
	private void bindHeadClicks() {
		// Must run after initViews fills headViews. The fragment itself receives the clicks and
		// dispatches them by view id.
		for (int i = 0; i < headViews.size(); i++) {
			headViews.get(i).setOnClickListener(this);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(View rootView) {
		loadingView = rootView.findViewById(R.id.loading_layout);
		if (getActivity() != null) {
			// The back button is shown only when the hosting activity's intent carries showBackBtn
			// = true.
			showBackButton = getActivity().getIntent().getBooleanExtra("showBackBtn", false);
		}
		backButton = (ImageView) rootView.findViewById(R.id.title_back);
		if (showBackButton) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
		}
		rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		viewPager = (NoScrollViewPager) rootView.findViewById(R.id.rankviewpager);
		topButton = (TextView) rootView.findViewById(R.id.rank_topbtn);
		setupTopButton();

		// 日榜初始化
		dayPage = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.rank_list2, null);
		// The page was inflated without a parent; RankPagerAdapter attaches it to the pager. All
		// ranking pages share one layout, so their child ids repeat and every lookup must go
		// through its own page.
		dayTwoLayout = (LinearLayout) dayPage.findViewById(R.id.rank_two);
		dayOneLayout = (LinearLayout) dayPage.findViewById(R.id.rank_one);
		dayThreeLayout = (LinearLayout) dayPage.findViewById(R.id.rank_three);
		dayTopLayout = (LinearLayout) this.dayPage.findViewById(R.id.rank_top_three);
		dayList = (ListView) dayPage.findViewById(R.id.lv_rank);
		dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) 
			{
				if (getActivity() == null) {
					return;
				}
				// List row pos is read as entry pos + 3 of the day ranking, because entries 0 to 2
				// are shown in the header slots; row 0 opens the fourth anchor. Rooms open only in
				// the artist mode, and rows do nothing in the rich mode.
				if (currentMode == artistMode && artistRanks.getDayRank() != null && artistRanks.getDayRank().size() >= 3)
				{
					AnchorInfo anchor = new AnchorInfo();
					anchor.setRid(artistRanks.getDayRank().get(pos + 3).getRoomId());
					anchor.setStatus(artistRanks.getDayRank().get(pos + 3).getIsPlay().equals("1") ? 1 : 0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mb_anchor", anchor);
					CommonUtils.startLiveRoom(getActivity(), bundle);
					return;
				}
			}
		});
		listViews.add(dayList);
		dayTwoHead = (CircularImageView) dayPage.findViewById(R.id.rank_two_head);
		CommonUtils.resizeView(dayTwoHead, 45);
		headViews.add(dayTwoHead);
		dayTwoName = (TextView) dayPage.findViewById(R.id.rank_two_name);
		dayTwoMoney = (TextView) dayPage.findViewById(R.id.rank_two_money);
		dayOneHead = (CircularImageView) dayPage.findViewById(R.id.rank_one_head);
		CommonUtils.resizeView(dayOneHead, 45);
		headViews.add(dayOneHead);
		dayOneName = (TextView) dayPage.findViewById(R.id.rank_one_name);
		dayOneMoney = (TextView) dayPage.findViewById(R.id.rank_one_money);
		dayThreeHead = (CircularImageView) dayPage.findViewById(R.id.rank_three_head);
		CommonUtils.resizeView(dayThreeHead, 45);
		headViews.add(dayThreeHead);
		dayThreeName = (TextView) dayPage.findViewById(R.id.rank_three_name);
		dayThreeMoney = (TextView) dayPage.findViewById(R.id.rank_three_money);

		// 周榜初始化
		weekPage = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.rank_list2, null);
		weekTwoLayout = (LinearLayout) weekPage.findViewById(R.id.rank_two);
		weekOneLayout = (LinearLayout) weekPage.findViewById(R.id.rank_one);
		weekThreeLayout = (LinearLayout) weekPage.findViewById(R.id.rank_three);
		weekTopLayout = (LinearLayout) weekPage.findViewById(R.id.rank_top_three);
		weekList = (ListView) weekPage.findViewById(R.id.lv_rank);
		weekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) {
				if (getActivity() == null) {
					return;
				}
				// Same pos + 3 mapping as the day list, read against the week ranking.
				if (currentMode == artistMode && artistRanks.getWeekRank() != null && artistRanks.getWeekRank().size() >= 3) {
					AnchorInfo anchor = new AnchorInfo();
					anchor.setRid(artistRanks.getWeekRank().get(pos + 3).getRoomId());
					anchor.setStatus(artistRanks.getWeekRank().get(pos + 3).getIsPlay().equals("1") ? 1 : 0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mb_anchor", anchor);
					CommonUtils.startLiveRoom(getActivity(), bundle);
					return;
				}
			}
		});
		listViews.add(weekList);
		weekTwoHead = (CircularImageView) weekPage.findViewById(R.id.rank_two_head);
		CommonUtils.resizeView(weekTwoHead, 45);
		headViews.add(weekTwoHead);
		weekTwoName = (TextView) weekPage.findViewById(R.id.rank_two_name);
		weekTwoMoney = (TextView) weekPage.findViewById(R.id.rank_two_money);
		weekOneHead = (CircularImageView) weekPage.findViewById(R.id.rank_one_head);
		CommonUtils.resizeView(weekOneHead, 45);
		headViews.add(weekOneHead);
		weekOneName = (TextView) weekPage.findViewById(R.id.rank_one_name);
		weekOneMoney = (TextView) weekPage.findViewById(R.id.rank_one_money);
		weekThreeHead = (CircularImageView) weekPage.findViewById(R.id.rank_three_head);
		CommonUtils.resizeView(weekThreeHead, 45);
		headViews.add(weekThreeHead);
		weekThreeName = (TextView) weekPage.findViewById(R.id.rank_three_name);
		weekThreeMoney = (TextView) weekPage.findViewById(R.id.rank_three_money);
		// 月榜初始化
		monthPage = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.rank_list2, null);
		monthTwoLayout = (LinearLayout) monthPage.findViewById(R.id.rank_two);
		monthOneLayout = (LinearLayout) monthPage.findViewById(R.id.rank_one);
		monthThreeLayout = (LinearLayout) monthPage.findViewById(R.id.rank_three);
		monthTopLayout = (LinearLayout) monthPage.findViewById(R.id.rank_top_three);
		monthList = (ListView) monthPage.findViewById(R.id.lv_rank);
		monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) {
				if (getActivity() == null) {
					return;
				}
				// Same pos + 3 mapping as the day list, read against the month ranking.
				if (currentMode == artistMode && artistRanks.getMonthRank() != null && artistRanks.getMonthRank().size() >= 3) {
					AnchorInfo anchor = new AnchorInfo();
					anchor.setRid(artistRanks.getMonthRank().get(pos + 3).getRoomId());
					anchor.setStatus(artistRanks.getMonthRank().get(pos + 3).getIsPlay().equals("1") ? 1 : 0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mb_anchor", anchor);
					CommonUtils.startLiveRoom(getActivity(), bundle);
					return;
				}
			}
		});
		monthTwoHead = (CircularImageView) monthPage.findViewById(R.id.rank_two_head);
		CommonUtils.resizeView(monthTwoHead, 45);
		headViews.add(monthTwoHead);
		monthTwoName = (TextView) monthPage.findViewById(R.id.rank_two_name);
		monthTwoMoney = (TextView) monthPage.findViewById(R.id.rank_two_money);
		monthOneHead = (CircularImageView) monthPage.findViewById(R.id.rank_one_head);
		CommonUtils.resizeView(monthOneHead, 45);
		headViews.add(monthOneHead);
		monthOneName = (TextView) monthPage.findViewById(R.id.rank_one_name);
		monthOneMoney = (TextView) monthPage.findViewById(R.id.rank_one_money);
		monthThreeHead = (CircularImageView) monthPage.findViewById(R.id.rank_three_head);
		CommonUtils.resizeView(monthThreeHead, 45);
		headViews.add(monthThreeHead);
		monthThreeName = (TextView) monthPage.findViewById(R.id.rank_three_name);
		monthThreeMoney = (TextView) monthPage.findViewById(R.id.rank_three_money);

		// 总榜初始化
		superPage = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.rank_list2, null);
		superTwoLayout = (LinearLayout) superPage.findViewById(R.id.rank_two);
		superOneLayout = (LinearLayout) superPage.findViewById(R.id.rank_one);
		superThreeLayout = (LinearLayout) superPage.findViewById(R.id.rank_three);
		superTopLayout = (LinearLayout) superPage.findViewById(R.id.rank_top_three);
		superList = (ListView) superPage.findViewById(R.id.lv_rank);
		superList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) {
				if (getActivity() == null) {
					return;
				}
				// Same pos + 3 mapping as the day list, read against the total ranking.
				if (currentMode == artistMode && artistRanks.getSuperRank() != null && artistRanks.getSuperRank().size() >= 3) {
					AnchorInfo anchor = new AnchorInfo();
					anchor.setRid(artistRanks.getSuperRank().get(pos + 3).getRoomId());
					anchor.setStatus(artistRanks.getSuperRank().get(pos + 3).getIsPlay().equals("1") ? 1 : 0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mb_anchor", anchor);
					CommonUtils.startLiveRoom(getActivity(), bundle);
					return;
				}
			}
		});
		listViews.add(superList);
		superTwoHead = (CircularImageView) superPage.findViewById(R.id.rank_two_head);
		CommonUtils.resizeView(superTwoHead, 45);
		headViews.add(superTwoHead);
		superTwoName = (TextView) superPage.findViewById(R.id.rank_two_name);
		superTwoMoney = (TextView) superPage.findViewById(R.id.rank_two_money);
		superOneHead = (CircularImageView) superPage.findViewById(R.id.rank_one_head);
		CommonUtils.resizeView(superOneHead, 45);
		headViews.add(superOneHead);
		superOneName = (TextView) superPage.findViewById(R.id.rank_one_name);
		superOneMoney = (TextView) superPage.findViewById(R.id.rank_one_money);
		superThreeHead = (CircularImageView) superPage.findViewById(R.id.rank_three_head);
		CommonUtils.resizeView(superThreeHead, 45);
		headViews.add(superThreeHead);
		superThreeName = (TextView) superPage.findViewById(R.id.rank_three_name);
		superThreeMoney = (TextView) superPage.findViewById(R.id.rank_three_money);

		// 礼物排行初始化
		giftAPage = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.rank_list2, null);
		giftATwoLayout = (LinearLayout) giftAPage.findViewById(R.id.rank_two);
		giftAOneLayout = (LinearLayout) giftAPage.findViewById(R.id.rank_one);
		giftAThreeLayout = (LinearLayout) giftAPage.findViewById(R.id.rank_three);
		giftATopLayout = (LinearLayout) giftAPage.findViewById(R.id.rank_top_three);
		giftAList = (ListView) giftAPage.findViewById(R.id.lv_rank);
		giftATwoHead = (CircularImageView) giftAPage.findViewById(R.id.rank_two_head);
		giftATwoName = (TextView) giftAPage.findViewById(R.id.rank_two_name);
		giftATwoMoney = (TextView) giftAPage.findViewById(R.id.rank_two_money);
		giftAOneHead = (CircularImageView) giftAPage.findViewById(R.id.rank_one_head);
		giftAOneName = (TextView) giftAPage.findViewById(R.id.rank_one_name);
		giftAOneMoney = (TextView) giftAPage.findViewById(R.id.rank_one_money);
		giftAThreeHead = (CircularImageView) giftAPage.findViewById(R.id.rank_three_head);
		giftAThreeName = (TextView) giftAPage.findViewById(R.id.rank_three_name);
		giftAThreeMoney = (TextView) giftAPage.findViewById(R.id.rank_three_money);

		giftBPage = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.rank_list2, null);
		giftBTwoLayout = (LinearLayout) giftBPage.findViewById(R.id.rank_two);
		giftBOneLayout = (LinearLayout) giftBPage.findViewById(R.id.rank_one);
		giftBThreeLayout = (LinearLayout) giftBPage.findViewById(R.id.rank_three);
		giftBTopLayout = (LinearLayout) giftBPage.findViewById(R.id.rank_top_three);
		giftBList = (ListView) giftBPage.findViewById(R.id.lv_rank);
		giftBTwoHead = (CircularImageView) giftBPage.findViewById(R.id.rank_two_head);
		giftBTwoName = (TextView) giftBPage.findViewById(R.id.rank_two_name);
		giftBTwoMoney = (TextView) giftBPage.findViewById(R.id.rank_two_money);
		giftBOneHead = (CircularImageView) giftBPage.findViewById(R.id.rank_one_head);
		giftBOneName = (TextView) giftBPage.findViewById(R.id.rank_one_name);
		giftBOneMoney = (TextView) giftBPage.findViewById(R.id.rank_one_money);
		giftBThreeHead = (CircularImageView) giftBPage.findViewById(R.id.rank_three_head);
		giftBThreeName = (TextView) giftBPage.findViewById(R.id.rank_three_name);
		giftBThreeMoney = (TextView) giftBPage.findViewById(R.id.rank_three_money);
		
		// Insertion order fixes the page index: day, week, month, total. This matches
		// rankTabTitles, the tab buttons and the values of currentTab.
		artistPages.add(dayPage);
		artistPages.add(weekPage);
		artistPages.add(monthPage);
		artistPages.add(superPage);
		giftPages.add(giftAPage);
		giftPages.add(giftBPage);
		
		tabButton1 = (TextView)rootView.findViewById(R.id.rank_button01);
		tabButton1.setOnClickListener(this);
		tabButton2 = (TextView)rootView.findViewById(R.id.rank_button02);
		tabButton2.setOnClickListener(this);
		tabButton3 = (TextView)rootView.findViewById(R.id.rank_button03);
		tabButton3.setOnClickListener(this);
		tabButton4 = (TextView)rootView.findViewById(R.id.rank_button04);
		tabButton4.setOnClickListener(this);
		
		tabLine2 = rootView.findViewById(R.id.line2);
		tabLine3 = rootView.findViewById(R.id.line3);
		
		// The pager starts on the artist adapter, and the rich mode reuses it.
		artistPagerAdapter = new RankPagerAdapter(artistPages, rankTabTitles);
		viewPager.setAdapter(artistPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Each branch sets both the tab colours and currentTab. Tab button clicks only
				// move the pager and rely on this listener for the rest.
				if (currentMode == artistMode && artistRanks != null) {
					applyTabColors(arg0, currentMode);
					switch (arg0) {
					case pageFirst:
						currentTab = dayTab;
						break;
					case pageSecond:
						currentTab = weekTab;
						break;
					case pageThird:
						currentTab = 2;
						break;
					case 3:
						currentTab = 3;
						break;
					}
				} else if (currentMode == richMode && richRanks != null) {
					applyTabColors(arg0, currentMode);
					switch (arg0) {
					case pageFirst:
						currentTab = dayTab;
						break;
					case pageSecond:
						currentTab = weekTab;
						break;
					case pageThird:
						currentTab = 2;
						break;
					case pageThird + 1:
						currentTab = 3;
						break;
					}
				} else if (currentMode == giftMode) {
					// Gift mode has two pages, so only indexes 0 and 1 are handled.
					applyTabColors(arg0, currentMode);
					switch (arg0) {
					case pageFirst:
						if (currentGifts == null) {
							return;
						} else {
							currentTab = 0;
						}
						break;
					case pageSecond:
						if (previousGifts == null) {
							return;
						} else {
							currentTab = 1;
						}
						break;
					}
				}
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
	 * 绑定顶部刷新数据
	 */
	private void bindRankSlots(
			ArrayList<Anchor> anchors,
			CircularImageView rank_two_head, TextView rank_two_name, TextView rank_two_money,
			CircularImageView rank_one_head, TextView rank_one_name, TextView rank_one_money,
			CircularImageView rank_three_head, TextView rank_three_name, TextView rank_three_money, 
			LinearLayout rank_two_linear, LinearLayout rank_one_linear, LinearLayout rank_three_linear) {
		// Fills the three header slots from the front of the list. Entry 0 goes to the centre
		// "one" slot, entry 1 to "two" and entry 2 to "three". A slot is made visible only when
		// its entry exists, and nothing here hides one, so a null or empty list leaves the header
		// as it was.
		if (anchors != null && anchors.size() > 0) {
			rank_one_linear.setVisibility(View.VISIBLE);
			ZalvoTiaApplication.displayImage(
					rank_one_head,
					anchors.get(0).getAvatar120());
			rank_one_name.setText(anchors.get(0).getNickName());
			// The figure under the name follows the popup choice: room id for position 0, user
			// number for position 1. Any other value leaves the previous text.
			if (popupSelection == 0) {
				rank_one_money.setText(anchors.get(0).getRoomId());
			} else if (popupSelection == 1) {
				rank_one_money.setText(anchors.get(0).getUserNum());
			}

			if (anchors != null && anchors.size() > 1) {
				rank_two_linear.setVisibility(View.VISIBLE);
				ZalvoTiaApplication.displayImage(
						rank_two_head,
						anchors.get(1).getAvatar120());
				rank_two_name.setText(anchors.get(1).getNickName());
				if (popupSelection == 0) {
					rank_two_money.setText(anchors.get(1).getRoomId());
				} else if (popupSelection == 1) {
					rank_two_money.setText(anchors.get(1).getUserNum());
				}
			}

			if (anchors != null && anchors.size() > 2) {
				rank_three_linear.setVisibility(View.VISIBLE);
				ZalvoTiaApplication.displayImage(
						rank_three_head,
						anchors.get(2).getAvatar120());
				rank_three_name.setText(anchors.get(2).getNickName());
				if (popupSelection == 0) {
					rank_three_money.setText(anchors.get(2).getRoomId());
				} else if (popupSelection == 1) {
					rank_three_money.setText(anchors.get(2).getUserNum());
				}
			}
		}
	}
	
	/**
	 * 绑定顶部刷新数据
	 */
	private void bindGiftSlots(
			ArrayList<Gift> gift,
			CircularImageView rank_two_head, TextView rank_two_name, TextView rank_two_money,
			CircularImageView rank_one_head, TextView rank_one_name, TextView rank_one_money,
			CircularImageView rank_three_head, TextView rank_three_name, TextView rank_three_money, 
			LinearLayout rank_two_linear, LinearLayout rank_one_linear, LinearLayout rank_three_linear) {
		// Same slot order as bindRankSlots, and the figure shown is the gift count. A null or
		// empty list changes nothing.
		if (gift != null && gift.size() > 0) {
			rank_one_linear.setVisibility(View.VISIBLE);
			ZalvoTiaApplication.displayImage(
					rank_one_head,
					gift.get(0).getIconUrl());
			rank_one_name.setText(gift.get(0).getReceiveName());
			rank_one_money.setText(gift.get(0).getGiftCount());

			if (gift != null && gift.size() > 1) {
				rank_two_linear.setVisibility(View.VISIBLE);
				ZalvoTiaApplication.displayImage(
						rank_two_head,
						gift.get(1).getIconUrl());
				rank_two_name.setText(gift.get(1).getReceiveName());
				rank_two_money.setText(gift.get(1).getGiftCount());
			}

			if (gift != null && gift.size() > 2) {
				rank_three_linear.setVisibility(View.VISIBLE);
				ZalvoTiaApplication.displayImage(
						rank_three_head,
						gift.get(2).getIconUrl());
				rank_three_name.setText(gift.get(2).getReceiveName());
				rank_three_money.setText(gift.get(2).getGiftCount());
			}

		}
	}

	/**
	 * 设置按钮颜色
	 */
	private void applyTabColors(int pos, int mode) {
		// The selected button gets common_color_11 text on a public_selece_textcolor background,
		// and the others get the reverse on white_bg. The position is also stored as the
		// remembered tab of the given mode. Gift mode touches only the first two buttons.
		if (mode == artistMode) {
			switch (pos) {
			case pageFirst:
				tabButton1.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton3.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton4.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case pageSecond:
				tabButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton2.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton4.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case pageThird:
				tabButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton3.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 3:
				tabButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton3.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton4.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				break;
			}
			artistTabIndex = pos;
		} else if (mode == richMode) {
			switch (pos) {
			case pageFirst:
				tabButton1.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton3.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton4.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case pageSecond:
				tabButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton2.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton4.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case pageThird:
				tabButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton3.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 3:
				tabButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton3.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton4.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				break;
			}
			richTabIndex = pos;
		} else {
			switch (pos) {
			case pageFirst:
				tabButton1.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case pageSecond:
				tabButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton2.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				break;
			}
			giftTabIndex = pos;
		}
	}
	
	/**
	 * 顶部按钮监听
	 */
	public void setupTopButton() {
		// popupWindow stays null until setupPopup runs at the end of the first view creation.
		// Clicks before that are ignored.
		topButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow == null) {
					return;
				} else if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// showAsDropDown offsets are in pixels, so the popup opens 30 px below the
					// button.
					popupWindow.showAsDropDown(topButton, 0, 30);
				}
			}
		});
	}
	
	/**
	 * 请求接口数据
	 */
	private void loadRankData(final String type) {
		// Type "0" requests artist ranks and "1" rich ranks; any other value requests the gift
		// endpoint. Only "0" and "1" are stored below, so for other types the parsed lists are
		// dropped. The request carries no parameters.
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		client.post(
				type.equals("0") ? "http://api.liveapp.example/rank/getartistrank" :
					type.equals("1") ? "http://api.liveapp.example/rank/getrichrank" : "http://api.liveapp.example/rank/getgiftrank", 
				params, new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// Shown at start and hidden again in both the success and failure
						// callbacks.
						loadingView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String content) {
						loadingView.setVisibility(View.GONE);
						if (content != null) {
							try {
								JSONObject mjson = new JSONObject(content);
								// getJSONObject throws JSONException when "data" is absent or not
								// an object. That case lands in the catch below, not in the null
								// branch.
								JSONObject datajson = mjson.getJSONObject("data");
								if (datajson == null) {
									CommonUtils.showToast(mjson.getString("message"));
									return;
								}
								ArrayList<Anchor> anchors1 = new ArrayList<Anchor>();
								ArrayList<Anchor> anchors2 = new ArrayList<Anchor>();
								ArrayList<Anchor> anchors3 = new ArrayList<Anchor>();
								ArrayList<Anchor> anchors4 = new ArrayList<Anchor>();
								// Keys "1" to "4" become the day, week, month and total lists. A
								// missing key leaves that list empty rather than null.
								if (datajson.has("1")) {
									JSONArray mjson1 = datajson.getJSONArray("1");
									for (int i = 0; i < mjson1.length(); i++) {
										JSONObject jsonone = mjson1.getJSONObject(i);
										anchors1.add(parseAnchor(jsonone));
									}
								}
								if (datajson.has("2")) {
									JSONArray mjson2 = datajson.getJSONArray("2");
									for (int i = 0; i < mjson2.length(); i++) {
										JSONObject jsonTwo = mjson2.getJSONObject(i);
										anchors2.add(parseAnchor(jsonTwo));
									}
								}
								if (datajson.has("3")) {
									JSONArray mjson3 = datajson.getJSONArray("3");
									for (int i = 0; i < mjson3.length(); i++) {
										JSONObject jsonThree = mjson3.getJSONObject(i);
										anchors3.add(parseAnchor(jsonThree));
									}
								}
								if (datajson.has("4")) {
									JSONArray mjson4 = datajson.getJSONArray("4");
									for (int i = 0; i < mjson4.length(); i++) {
										JSONObject jsonFour = mjson4.getJSONObject(i);
										anchors4.add(parseAnchor(jsonFour));
									}
								}
								// Artist and rich results are written into the same four pages,
								// each only while the other ranking is not the one shown.
								if (type.equals("0")) {
									artistRanks.setDayRank(anchors1);
									artistRanks.setWeekRank(anchors2);
									artistRanks.setMonthRank(anchors3);
									artistRanks.setSuperRank(anchors4);
									if (currentMode != richMode) {
									dayTopLayout.setVisibility(View.VISIBLE);
									bindRankSlots(artistRanks.getDayRank(), dayTwoHead,dayTwoName, dayTwoMoney, dayOneHead,dayOneName, dayOneMoney, dayThreeHead, dayThreeName,dayThreeMoney, dayTwoLayout, dayOneLayout,dayThreeLayout);
									AnchorRankAdapter adapter = new AnchorRankAdapter(getActivity(), artistRanks.getDayRank(),true);
											dayList.setAdapter(adapter);
									weekTopLayout.setVisibility(View.VISIBLE);
									bindRankSlots(artistRanks.getWeekRank(), weekTwoHead,weekTwoName, weekTwoMoney, weekOneHead,weekOneName, weekOneMoney, weekThreeHead, weekThreeName, weekThreeMoney, weekTwoLayout, weekOneLayout, weekThreeLayout);
									AnchorRankAdapter adapter2 = new AnchorRankAdapter(getActivity(), artistRanks.getWeekRank(),true);
											weekList.setAdapter(adapter2);
									monthTopLayout.setVisibility(View.VISIBLE);
									bindRankSlots(artistRanks.getMonthRank(), monthTwoHead,monthTwoName, monthTwoMoney, monthOneHead,monthOneName, monthOneMoney, monthThreeHead, monthThreeName, monthThreeMoney, monthTwoLayout, monthOneLayout, monthThreeLayout);
									AnchorRankAdapter adapter3 = new AnchorRankAdapter(getActivity(), artistRanks.getMonthRank(),true);
											monthList.setAdapter(adapter3);
									superTopLayout.setVisibility(View.VISIBLE);
									bindRankSlots(artistRanks.getSuperRank(), superTwoHead,superTwoName, superTwoMoney, superOneHead,superOneName, superOneMoney, superThreeHead,
											superThreeName, superThreeMoney, superTwoLayout, superOneLayout,superThreeLayout);
									AnchorRankAdapter adapterSuper = new AnchorRankAdapter(getActivity(), artistRanks.getSuperRank(),true);
											superList.setAdapter(adapterSuper);
									}
									artistNeedsLoad = false;
									// showArtistRanks(0) also switches the title, tab labels,
									// pager adapter and currentMode to the artist mode.
									if (currentMode == artistMode) {
										showArtistRanks(0);
									}
								}
								if (type.equals("1")) {
									richRanks.setDayRank(anchors1);
									richRanks.setWeekRank(anchors2);
									richRanks.setMonthRank(anchors3);
									richRanks.setSuperRank(anchors4);
									if (currentMode != artistMode) {
									dayTopLayout.setVisibility(LinearLayout.VISIBLE);
									bindRankSlots(richRanks.getDayRank(), dayTwoHead,dayTwoName, dayTwoMoney, dayOneHead,dayOneName, dayOneMoney, dayThreeHead, dayThreeName,dayThreeMoney, dayTwoLayout, dayOneLayout, dayThreeLayout);
									AnchorRankAdapter adapter2 = new AnchorRankAdapter(getActivity(), richRanks.getDayRank(),false);
									dayList.setAdapter(adapter2);
									weekTopLayout.setVisibility(LinearLayout.VISIBLE);
									bindRankSlots(richRanks.getWeekRank(), weekTwoHead,weekTwoName, weekTwoMoney, weekOneHead,weekOneName, weekOneMoney, weekThreeHead, weekThreeName,weekThreeMoney, weekTwoLayout, weekOneLayout, weekThreeLayout);
									AnchorRankAdapter adapter = new AnchorRankAdapter(getActivity(), richRanks.getWeekRank(),false);
									weekList.setAdapter(adapter);
									monthTopLayout.setVisibility(LinearLayout.VISIBLE);
									bindRankSlots(richRanks.getMonthRank(), monthTwoHead,monthTwoName, monthTwoMoney, monthOneHead,monthOneName, monthOneMoney, monthThreeHead, monthThreeName, monthThreeMoney, monthTwoLayout, monthOneLayout, monthThreeLayout);
									AnchorRankAdapter adapter3 = new AnchorRankAdapter(getActivity(), richRanks.getMonthRank(),false);
									monthList.setAdapter(adapter3);
									superTopLayout.setVisibility(LinearLayout.VISIBLE);
									bindRankSlots(richRanks.getSuperRank(), superTwoHead,superTwoName, superTwoMoney, superOneHead,superOneName, superOneMoney, superThreeHead,superThreeName, superThreeMoney, superTwoLayout, superOneLayout,superThreeLayout);
									AnchorRankAdapter adapterS = new AnchorRankAdapter(getActivity(), richRanks.getSuperRank(),false);
									superList.setAdapter(adapterS);
									}
									// Cleared only here. A failed or unparsable reply leaves
									// richNeedsLoad set, and showRichRanks requests again.
									richNeedsLoad = false;
								}

							} catch (Exception e) {
								// The need-load flag stays set, so the next switch to that mode
								// requests again.
								e.printStackTrace();
								CommonUtils.showToast("数据解析异常，请重试");
							}
						}

					}	
					@Override
					public void onFailure(int arg0, Header[] arg1, String content,Throwable arg3) {
						loadingView.setVisibility(View.GONE);
						// Every failure, whatever its cause, shows the same timeout message.
						CommonUtils.showToast("网络连接超时");
					}

				});

	}
	
	/**
	 * 请求礼物排行接口数据
	 */
	private void loadGiftData(final String type) {
		NSHttpClient
				.getInstance()
				.post("http://api.liveapp.example/rank/getgiftrank", new RequestParams(),new TextHttpResponseHandler() 
			{

					@Override
					public void onStart() {
						super.onStart();
						loadingView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,String content) {
						loadingView.setVisibility(View.GONE);
						if (content != null) {
							try {
								JSONObject mjson = new JSONObject(content);
								JSONObject datajson = mjson.getJSONObject("data");
								if (datajson == null) {
									CommonUtils.showToast(mjson.getString("msg"));
									return;
								}

								// Each list is cleared only when its key is present. A reply
								// without "2" or "1" keeps the earlier entries for that period.
								if (datajson.has("2")) {
									JSONArray mjson1 = datajson.getJSONArray("2");
									currentGifts.clear();
									for (int i = 0; i < mjson1.length(); i++) {
										JSONObject jsonDay = mjson1.getJSONObject(i);
										Gift gift = new Gift();
										// The icon address is built from the entry's "gid".
										// optString gives an empty id when the key is absent.
										gift.setIconUrl("http://static.liveapp.example/resource/mobile/image/gift/mgift" + jsonDay.optString("gid")+ ".png");
										gift.setReceiveName(jsonDay.optString("nickname"));
										gift.setCredit(jsonDay.optString("wealthlevel"));
										gift.setGiftCount(jsonDay.optString("giftnum"));
										gift.setGiftName(jsonDay.optString("giftname"));
										gift.setValuse(jsonDay.optString("value"));
										currentGifts.add(gift);
									}
								}
								if (datajson.has("1")) {
									JSONArray mjson2 = datajson.getJSONArray("1");
									previousGifts.clear();
									for (int i = 0; i < mjson2.length(); i++) {
										JSONObject jsonWeek = mjson2.getJSONObject(i);
										Gift gift = new Gift();
										gift.setIconUrl("http://static.liveapp.example/resource/mobile/image/gift/mgift" + jsonWeek.optString("gid")+ ".png");
										gift.setReceiveName(jsonWeek.optString("nickname"));
										gift.setCredit(jsonWeek.optString("wealthlevel"));
										gift.setGiftCount(jsonWeek.optString("giftnum"));
										gift.setGiftName(jsonWeek.optString("giftname"));
										gift.setValuse(jsonWeek.optString("value"));
										previousGifts.add(gift);
									}
								}
								// The first gift page (本期) shows currentGifts (key "2") and the second
								// (上期) shows previousGifts (key "1"). The page order follows giftPages.
								giftATopLayout.setVisibility(View.VISIBLE);
								bindGiftSlots(currentGifts,
										giftATwoHead, giftATwoName,
										giftATwoMoney, giftAOneHead,
										giftAOneName, giftAOneMoney,
										giftAThreeHead, giftAThreeName,
										giftAThreeMoney, giftATwoLayout,
										giftAOneLayout, giftAThreeLayout);

								RankGiftAdapter adapter = new RankGiftAdapter(getActivity(), currentGifts);
								giftAList.setAdapter(adapter);

								giftBTopLayout.setVisibility(View.VISIBLE);
								bindGiftSlots(previousGifts, giftBTwoHead,
										giftBTwoName, giftBTwoMoney,
										giftBOneHead, giftBOneName,
										giftBOneMoney, giftBThreeHead,
										giftBThreeName, giftBThreeMoney,
										giftBTwoLayout, giftBOneLayout,
										giftBThreeLayout);
								RankGiftAdapter adapterB = new RankGiftAdapter(getActivity(), previousGifts);
								giftBList.setAdapter(adapterB);

								// Set only after both pages are bound. An exception before this
								// point makes the next showGiftRanks request again.
								giftNeedsLoad = false;
							} catch (Exception e) {
								e.printStackTrace();
								CommonUtils.showToast("数据解析异常，请重试");
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						loadingView.setVisibility(View.GONE);
						CommonUtils.showToast("网络连接超时");
					}
				});
	}
	
	/**
	 * Builds an Anchor from one ranking entry. Keys missing for optString become empty strings,
	 * while creditlevel and accountid default to "0". Returns null only if getString throws, and
	 * callers add that null to their list as it is.
	 */
	public com.ixvavel.sixninexiu.bean.Anchor parseAnchor(JSONObject jsonone) {
		try {
			com.ixvavel.sixninexiu.bean.Anchor anchor = new Anchor();
			String title = jsonone.optString("nickname");
			anchor.setNickName(title);
			// This "0" default does not last. setRoomId is called again below with
			// optString("rid"), which gives an empty string when the key is absent.
			String rid = jsonone.has("rid") ? jsonone.getString("rid") : "0";
			anchor.setRoomId(rid);
			String credit = jsonone.has("creditlevel") ? jsonone
					.optString("creditlevel") : "0";
			anchor.setCredit(credit);
			String userId = jsonone.has("accountid") ? jsonone
					.optString("accountid") : "0";
			anchor.setUserNum(userId);
			String headImgURL = jsonone.optString("headimage120");
			anchor.setAvatar120(headImgURL);
			String weath = jsonone.optString("wealthlevel");
			anchor.setWeath(weath);
			String total = jsonone.optString("value");
			anchor.setTotal(total);
			String roomid = jsonone.optString("rid");
			anchor.setRoomId(roomid);
			// The list clicks and openAnchorRoom map "1" to status 1 and any other value, empty
			// included, to 0.
			String isplay = jsonone.optString("status");
			anchor.setIsPlay(isplay);
			String detail = jsonone.optString("describle");
			anchor.setDetail(detail);
			String uid = jsonone.optString("uid");
			anchor.setUid(uid);
			String publicnotice = jsonone.optString("publicnotice");
			anchor.setPublicnotice(publicnotice);

			return anchor;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();

		StatsTracker.onPageEnd("排行榜");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Start and end are reported under the same label so the tracker can pair them.
		StatsTracker.onPageStart("排行榜");
	}
	
	private void setupPopup() {
		// Needs an attached activity, since getActivity() is used without a check.
		View popup = getActivity().getLayoutInflater().inflate(R.layout.rank_poplayout,null);
		popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Focusable, so the back key goes to the popup and closes it.
		popupWindow.setFocusable(true);
		// PopupWindow needs a background drawable before outside touches and the back key dismiss
		// it on older platform versions, so an empty one is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupList = (ListView) popup.findViewById(R.id.rank_pop_listview);
		popupAdapter = new RankPopAdapter(getActivity(),popupTitles);
		popupList.setAdapter(popupAdapter);
		popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) {
				// Stored before switching, so bindRankSlots inside the show methods already reads
				// the new choice.
				popupSelection = pos;
				switch (pos) {
				case 0:
					showArtistRanks(pos);
					break;
				case 1:
					showRichRanks(pos);
					break;
				case 2:
					showGiftRanks(pos);
					break;
				}
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Rebinds the shared pages from the cached artistRanks, requesting them again while
	 * artistNeedsLoad is set.
	 */
	private void showArtistRanks(int pos) {
		updateTitleLabel(pos);
		updateTabLabels(pos);
		if (artistNeedsLoad) {
			loadRankData("0");
		}
		// Setting an adapter resets the pager to its first page, which is why the remembered tab
		// is selected again at the end.
		viewPager.setAdapter(artistPagerAdapter);
		bindRankSlots(artistRanks.getDayRank(), dayTwoHead, dayTwoName, dayTwoMoney, dayOneHead,dayOneName, dayOneMoney, dayThreeHead, dayThreeName,dayThreeMoney, dayTwoLayout, dayOneLayout, dayThreeLayout);
		AnchorRankAdapter adapter = new AnchorRankAdapter(getActivity(),artistRanks.getDayRank(), true);
		dayList.setAdapter(adapter);
		bindRankSlots(artistRanks.getWeekRank(), weekTwoHead,weekTwoName, weekTwoMoney, weekOneHead,weekOneName, weekOneMoney, weekThreeHead, weekThreeName,weekThreeMoney, weekTwoLayout, weekOneLayout,weekThreeLayout);
		AnchorRankAdapter adapter2 = new AnchorRankAdapter(getActivity(), artistRanks.getWeekRank(), true);
		weekList.setAdapter(adapter2);
		bindRankSlots(artistRanks.getMonthRank(), monthTwoHead,monthTwoName, monthTwoMoney, monthOneHead,monthOneName, monthOneMoney, monthThreeHead, monthThreeName,monthThreeMoney, monthTwoLayout, monthOneLayout,monthThreeLayout);
		AnchorRankAdapter adapter3 = new AnchorRankAdapter(getActivity(), artistRanks.getMonthRank(), true);
		monthList.setAdapter(adapter3);
		bindRankSlots(artistRanks.getSuperRank(), superTwoHead,

				superTwoName, superTwoMoney, superOneHead, superOneName,
				superOneMoney, superThreeHead, superThreeName,
				superThreeMoney, superTwoLayout, superOneLayout,
				superThreeLayout);
		AnchorRankAdapter adapterS = new AnchorRankAdapter(getActivity(), artistRanks.getSuperRank(), true);
		superList.setAdapter(adapterS);
		// currentMode must be set before highlightTab, which branches on it to colour two or four
		// buttons.
		currentMode = artistMode;
		// Restores the tab last shown in this mode and makes it currentTab.
		highlightTab(currentTab, artistTabIndex);
		viewPager.setCurrentItem(artistTabIndex);
	}
	
	private void showRichRanks(int pos) {
		updateTitleLabel(pos);
		updateTabLabels(pos);
		// The rich mode shows its data on the same four pages and adapter as the artist mode.
		viewPager.setAdapter(artistPagerAdapter);
		
		// On first use the pages are filled by the reply callback. Until that reply arrives they
		// keep whatever they showed before.
		if (richNeedsLoad) {
			loadRankData("1");
		} else {
			bindRankSlots(richRanks.getDayRank(), dayTwoHead,dayTwoName, dayTwoMoney, dayOneHead,dayOneName, dayOneMoney, dayThreeHead, dayThreeName,dayThreeMoney, dayTwoLayout, dayOneLayout, dayThreeLayout);
			AnchorRankAdapter adapter = new AnchorRankAdapter(getActivity(),richRanks.getDayRank(), false);
			dayList.setAdapter(adapter);
			bindRankSlots(richRanks.getWeekRank(), weekTwoHead,weekTwoName, weekTwoMoney, weekOneHead,weekOneName, weekOneMoney, weekThreeHead, weekThreeName,weekThreeMoney, weekTwoLayout, weekOneLayout,weekThreeLayout);
			AnchorRankAdapter adapter2 = new AnchorRankAdapter(getActivity(), richRanks.getWeekRank(), false);
			weekList.setAdapter(adapter2);
			bindRankSlots(richRanks.getMonthRank(), monthTwoHead,monthTwoName, monthTwoMoney, monthOneHead,monthOneName, monthOneMoney, monthThreeHead, monthThreeName,monthThreeMoney, monthTwoLayout, monthOneLayout,monthThreeLayout);
			AnchorRankAdapter adapter3 = new AnchorRankAdapter(getActivity(), richRanks.getMonthRank(), false);
			monthList.setAdapter(adapter3);
			bindRankSlots(richRanks.getSuperRank(), superTwoHead,superTwoName, superTwoMoney, superOneHead,superOneName, superOneMoney, superThreeHead, superThreeName, superThreeMoney, superTwoLayout, superOneLayout, superThreeLayout);
			AnchorRankAdapter adapterS = new AnchorRankAdapter(getActivity(), richRanks.getSuperRank(), false);
			superList.setAdapter(adapterS);
		}
		// Same ordering as the artist mode: the mode is set before highlightTab reads it.
		currentMode = richMode;
		highlightTab(currentTab, richTabIndex);
		viewPager.setCurrentItem(richTabIndex);

	}
	
	private void showGiftRanks(int pos) {
		updateTitleLabel(pos);
		updateTabLabels(pos);
		if (giftNeedsLoad) {
			loadGiftData("3");
		} else {
			giftATopLayout.setVisibility(View.VISIBLE);
			bindGiftSlots(currentGifts, giftATwoHead, giftATwoName,
					giftATwoMoney, giftAOneHead, giftAOneName,
					giftAOneMoney, giftAThreeHead, giftAThreeName,
					giftAThreeMoney, giftATwoLayout, giftAOneLayout,
					giftAThreeLayout);
			RankGiftAdapter adapter = new RankGiftAdapter(getActivity(), currentGifts);
			giftAList.setAdapter(adapter);

			giftBTopLayout.setVisibility(View.VISIBLE);
			bindGiftSlots(previousGifts, giftBTwoHead, giftBTwoName,
					giftBTwoMoney, giftBOneHead, giftBOneName,
					giftBOneMoney, giftBThreeHead, giftBThreeName,
					giftBThreeMoney, giftBTwoLayout, giftBOneLayout,
					giftBThreeLayout);
			RankGiftAdapter adapterB = new RankGiftAdapter(getActivity(), previousGifts);
			giftBList.setAdapter(adapterB);
		}
		// A new adapter is built on every switch, but its pages are the same two views each time.
		giftPagerAdapter = new RankPagerAdapter(giftPages, giftTabTitles);
		viewPager.setAdapter(giftPagerAdapter);
		currentMode = giftMode; 
		// currentMode is already giftMode here, so highlightTab colours only the first two
		// buttons.
		highlightTab(currentTab, giftTabIndex);
		viewPager.setCurrentItem(giftTabIndex);

	}
	
	/**
	 * 高亮标题
	 *
	 */
	private void highlightTab(int pos, int tab) {
		// Colours the buttons for tab in the current mode and records it as currentTab.
		// currentMode must already be set.
		if (currentMode == giftMode) {
			switch (tab) {
			case pageFirst:
				tabButton1.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.white_bg));
				
				break;
			case pageSecond:
				tabButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton2.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				break;
			}
		} else {
			switch (tab) {
			case pageFirst:
				tabButton1.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton3.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton4.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case pageSecond:
				tabButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton2.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton4.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case pageThird:
				tabButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton3.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.white_bg));
				break;
			case 3:
				tabButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton1.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton3.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
				tabButton3.setBackgroundColor(getResources().getColor(R.color.white_bg));
				tabButton4.setTextColor(getResources().getColor(R.color.common_color_11));
				tabButton4.setBackgroundColor(getResources().getColor(R.color.public_selece_textcolor));
				break;
			}
		}
		currentTab = tab;
	}

	/**
	 * Positions 0 and 1 show all four buttons again (gift mode hides two) but relabel only the
	 * first two. Buttons 3 and 4 keep their layout text. Position 2 hides buttons 3 and 4 with
	 * their separators and uses the gift titles.
	 */
	private void updateTabLabels(int pos) {
		switch (pos) {
		case 0:
			tabButton1.setVisibility(View.VISIBLE);
			tabButton2.setVisibility(View.VISIBLE);
			tabButton3.setVisibility(View.VISIBLE);
			tabButton4.setVisibility(View.VISIBLE);
			tabLine2.setVisibility(View.VISIBLE);
			tabLine3.setVisibility(View.VISIBLE);
			tabButton1.setText(rankTabTitles[0]);
			tabButton2.setText(rankTabTitles[1]);

			break;
		case 1:
			tabButton1.setVisibility(View.VISIBLE);
			tabButton2.setVisibility(View.VISIBLE);
			tabButton3.setVisibility(View.VISIBLE);
			tabButton4.setVisibility(View.VISIBLE);
			tabLine2.setVisibility(View.VISIBLE);
			tabLine3.setVisibility(View.VISIBLE);
			tabButton1.setText(rankTabTitles[0]);
			tabButton2.setText(rankTabTitles[1]);
			break;
		case 2:
			tabButton3.setVisibility(View.GONE);
			tabButton4.setVisibility(View.GONE);
			tabLine2.setVisibility(View.GONE);
			tabLine3.setVisibility(View.GONE);
			tabButton1.setText(giftTabTitles[0]);
			tabButton2.setText(giftTabTitles[1]);
			break;
		}
	}

	private void updateTitleLabel(int pos) {
		if (topButton == null) { // 防止崩溃
			return;
		}
		switch (pos) {
		case 0:
			topButton.setText(popupTitles[0]);
			break;
		case 1:
			topButton.setText(popupTitles[1]);
			break;
		case 2:
			topButton.setText(popupTitles[2]);
			break;
		}
	}
	
	@Override
	public void onClick(View view) 
	{
		// Handles the back button, the tab buttons and the header avatars. Avatars on all four
		// ranking pages share ids, so the page is taken from currentTab.
		switch (view.getId()) {
		case R.id.title_back:
			if (getActivity() != null) {
				getActivity().finish();
			}
			break;
		case R.id.rank_button01:
			// Only the page changes here. onPageSelected then updates the colours and currentTab.
			viewPager.setCurrentItem(pageFirst);
			break;
		case R.id.rank_button02:
			viewPager.setCurrentItem(pageSecond);
			break;
		case R.id.rank_button03:
			viewPager.setCurrentItem(pageThird);
			break;
		case R.id.rank_button04:
			// ViewPager clamps an index past its last page. Buttons 3 and 4 are also hidden in
			// gift mode.
			viewPager.setCurrentItem(3);
			break;
		case R.id.rank_one_head:
			openRankAnchor(0);
			break;
		case R.id.rank_two_head:
			openRankAnchor(1);
			break;
		case R.id.rank_three_head:
			openRankAnchor(2);
			break;
		}
	}
	
	/**
	 * Only the artist mode opens rooms. pos is the header slot, with 0 for the centre "one" slot.
	 * A list that is null or shorter than pos + 1 is ignored.
	 */
	private void openRankAnchor(int pos) {
		if (currentMode == artistMode) {
			switch (currentTab) {
			case dayTab:
				if (artistRanks.getDayRank() == null
						|| artistRanks.getDayRank().size() == 0) {
					return;
				} else if (artistRanks.getDayRank().size() <= pos) {
					return;
				}
				openAnchorRoom(artistRanks.getDayRank().get(pos));
				break;
			case weekTab:
				if (artistRanks.getWeekRank() == null
						|| artistRanks.getWeekRank().size() == 0) {
					return;
				} else if (artistRanks.getWeekRank().size() <= pos) {
					return;
				}
				openAnchorRoom(artistRanks.getWeekRank().get(pos));
				break;
			case 2:
				if (artistRanks.getMonthRank() == null
						|| artistRanks.getMonthRank().size() == 0) {
					return;
				} else if (artistRanks.getMonthRank().size() <= pos) {
					return;
				}
				openAnchorRoom(artistRanks.getMonthRank().get(pos));
				break;
			case 3:
				if (artistRanks.getSuperRank() == null
						|| artistRanks.getSuperRank().size() == 0) {
					return;
				} else if (artistRanks.getSuperRank().size() <= pos) {
					return;
				}
				openAnchorRoom(artistRanks.getSuperRank().get(pos));
				break;
			}
		}
	}
	
	private void openAnchorRoom(Anchor anchor) {
		if (getActivity() == null || anchor == null || "null".equals(anchor)) {
			return;
		} else if (!CommonUtils.isUidValid(anchor.getUid())) {
			return;
		}

		AnchorInfo aInfo = new AnchorInfo();
			aInfo.setRid(anchor.getRoomId());
			aInfo.setStatus(anchor.getIsPlay().equals("1") ? 1 : 0);
			Bundle bundle = new Bundle();
			bundle.putSerializable("mb_anchor", aInfo);
			CommonUtils.startLiveRoom(getActivity(), bundle);
	}
	
	/**
	 * Serves views created once in initViews. Pages are added and removed but never rebuilt, and
	 * each page view is its own key. titles needs at least as many entries as pages: 4 for the
	 * ranking pages, 2 for the gift pages.
	 */
	class RankPagerAdapter extends PagerAdapter{
		
		private List<RelativeLayout> pages;
		private String[] titles;

		public RankPagerAdapter(List<RelativeLayout> list, String[] items) {
			this.pages=list;
			this.titles=items;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view keeps the page instance alive for reuse by instantiateItem.
			container.removeView(pages.get(position));
			
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
	}

	
	/**
	 * Lists the popup titles, with the row position doubling as the mode id. The click handler
	 * works from the position, so getItem is not needed there.
	 */
	class RankPopAdapter extends BaseAdapter{

		Context context;
		String[] items;
		public RankPopAdapter(Context context,String[] items){
			this.context=context;
			this.items=items;
		}
		
		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopItemHolder holder;
			// Reuses the recycled row and its holder so findViewById runs once per row view.
			if(convertView==null){
				holder =new PopItemHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.rank_popitem, null);
				holder.label=(TextView) convertView.findViewById(R.id.rank_poptext);
				convertView.setTag(holder);
			}else {
				holder=(PopItemHolder) convertView.getTag();
			}
			holder.label.setText(items[position]);
			return convertView;
		}

		class PopItemHolder{
			TextView label;
		}
	}

	
	
}
