/*
 * Builds a bottom popup for a live room's PK features and keeps it in step with PK state. The
 * popup holds five pages in a ViewPager under a tab indicator: matching with an anchor rank list,
 * invitations sent by room ID, rich PK, a paged record list, and a two-week ranking. pkStatus sets
 * the page order. The constructor inflates every page at once, so creating an instance already
 * starts the anchor-data and first record requests. Clicks and list callbacks send GET requests
 * through the NSHttpClient singleton, parse the replies with Gson, then switch buttons and
 * countdown rows. One Handler drives three once-a-second timers over those views, and
 * resetButtons, onMatchStopped and the start/stop methods keep them consistent.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.adapter.AnchorPkRankAdapter;
import com.ixvavel.sixninexiu.adapter.PkListAdapter;
import com.ixvavel.sixninexiu.adapter.PkRecordAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorPKlevel;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.PKData;
import com.ixvavel.sixninexiu.bean.PKListBean;
import com.ixvavel.sixninexiu.bean.PKRecord;
import com.ixvavel.sixninexiu.bean.PkCheckAnchorResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.fragment.PhotoPagerAdapter;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.magicindicator.FragmentContainerHelper;
import com.ixvavel.sixninexiu.lib.magicindicator.MagicIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.UIUtil;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.ixvavel.sixninexiu.view.ExpandListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles clicks for every button and rule link on the pages. It is also the respond listener that
 * both PkListAdapter instances call when an invitation row is accepted or refused; those calls
 * reach onRespond.
 */
public class PkCompetitionPopup implements View.OnClickListener, PkListAdapter.OnPkRespondListener {
    /**
     * Values for the 'type' parameter of an invitation. sendPkInvite sends MODE_SPECIAL (2) for an
     * open-target invite with the checkbox ticked. MODE_NORMAL matches the type 1 it sends by
     * default for specific rooms.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SPECIAL = 2;

    private Context context;
    private View parentView;
    /**
     * Created in initPopup during construction. show builds a new one only when this is null or
     * taller than popupHeight.
     */
    private PopupWindow popupWindow;
    /**
     * Three fifths of the screen height in pixels, using integer math. A 1920 px screen gives 1920
     * * 3 / 5 = 1152, and a 1280 px screen gives 768.
     */
    private int popupHeight;

    private LinearLayout popupContentLayout;
    private LinearLayout closeLayout;
    private ScrollView rootScroll;
    /**
     * Stays null until setupContent runs. initPopup and show test it so the pages are inflated and
     * wired only once.
     */
    private ViewPager mainPager;

    private TextView qualifyingTab;
    private TextView competitionTab;
    private TextView recordTab;
    private TextView rankingTab;
    private TextView richTab;

    private View qualifyingView;
    private View competitionView;
    private View recordView;
    private View rankingView;
    private View richCompetitionView;


    private ExpandListView rankListView;
    private AnchorPkRankAdapter anchorRankAdapter;
    private List<AnchorPKlevel.DataBean.AnchorRankBean> anchorRankList;
    private TextView sendingInviteText;


    private RadioButton time15Button;
    private RadioButton time30Button;
    private RadioButton targetAllButton;
    private RadioButton targetSomeoneButton;

    private EditText roomIdInput1;
    private EditText roomIdInput2;
    private EditText roomIdInput3;

    private LinearLayout targetSomeoneLayout;
    private LinearLayout checkBoxLayout;
    private CheckBox onlyModeCheckBox;

    private RadioGroup pkTimeGroup;
    private RadioGroup pkTargetGroup;

    private Button startPkButton;
    private Button cancelPkButton;
    private LinearLayout pkButtonsLayout;

    /**
     * Minutes sent as 'duration' with an invitation. PkTimeSelectListener sets it to 15 or 30, and
     * sendPkInvite reads the radio buttons again. If neither button is checked, it keeps its last
     * value (15 at start).
     */
    private int pkDuration = 15;
    /**
     * Seconds shown by the invite timer (what 3). It counts up from 1, and the tick keeps
     * re-posting while the value is above zero.
     */
    private int pkElapsedSeconds;
    /**
     * Set by the constructor. It picks the page order in updateTabs, the page index whose
     * selection reloads the PK list, and the target page of goToMatchTab. 1 puts the match page
     * first; any other value puts the rich PK page first.
     */
    private int pkStatus = 1;

    private Button matchStartButton;
    private Button matchCancelButton;
    private TextView matchTimerText;
    /**
     * Seconds shown by the match timer (what 2). startMatchCountdown starts it at 1 and
     * onMatchStopped zeroes it.
     */
    private int matchElapsedSeconds;

    private LinearLayout competitionCountdownLayout;
    private TextView competitionCountdownText;
    private TextView competitionRuleText;

    private ListView competitionListView;
    private FrameLayout competitionEmptyView;
    private PkListAdapter competitionAdapter;
    /**
     * Backing list shared with competitionAdapter. loadPkList clears and refills it in place, so
     * the adapter sees the new rows without being replaced.
     */
    private List<PKListBean.DataBean.PklistBean> competitionPkList = new ArrayList<>();

    private LinearLayout richCountdownLayout;
    private TextView richCountdownText;
    private TextView richRuleText;
    private ListView richPkListView;
    private FrameLayout richPkEmptyView;
    private PkListAdapter richAdapter;
    /**
     * Holds only the entries of type 8 from the same getPkList reply. It is shared in place with
     * richAdapter.
     */
    private List<PKListBean.DataBean.PklistBean> richPkList = new ArrayList<>();
    private Button richStartButton;
    private Button richCancelButton;
    private LinearLayout richButtonsLayout;
    private TextView extraText;


    /**
     * Read only by goToMatchTab. There, the value 8 selects page 1 when the pages are in
     * rich-first order.
     */
    private int currentTabIndex = 0;
    /**
     * Indicator titles, in the same order as pageViews. tabTitleList is the fixed-size List view
     * over this array that Arrays.asList returns.
     */
    String[] tabTitles;
    List<String> tabTitleList;
    /**
     * Page views that the main PagerAdapter serves by position. updateTabs clears and refills it,
     * and its order must match tabTitles or titles and pages will disagree.
     */
    private ArrayList<View> pageViews;
    /**
     * One-based page number of the record request. A refresh resets it to 1 and each load-more
     * adds one before the request is sent.
     */
    private int recordPage = 1;
    /**
     * Seconds left in the running PK. showWithCountdown, showCountdownPanel and startRichCountdown
     * set it, and the what-1 tick draws it on all three countdown labels while counting it down.
     */
    private int richCountdownSeconds;
    /**
     * Number of non-empty room fields in the last invite, sent as 'pknum'. Each sendPkInvite
     * zeroes it first, so a retry does not add to the previous count.
     */
    private int selectedRoomCount = 0;

    private ImageView rankBadgeImage;
    private ImageView levelStarImage;
    private TextView rankNumText;
    private TextView ruleText;

    private LinearLayout qualifyingCountdownLayout;
    private TextView qualifyingCountdownText;
    private LinearLayout matchButtonsLayout;
    private ViewPager rankingPager;
    private RadioGroup rankingTabGroup;

    private ListView recordListView;
    private View recordEmptyView;
    private PtrClassicFrameLayout recordRefreshLayout;
    private PkRecordAdapter recordAdapter;


    TranslateAnimation slideAnimation;
    // what 1: PK time left, 2: match timer, 3: invite timer; each ticks once a second
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler constructor binds to the Looper of the creating thread. This
            // object must therefore be built on the main thread, because every case here touches
            // views.
            switch (msg.what) {
                // Counts down: draws the value, decrements it, then re-posts. Starting from 2, it
                // shows 2, then 1 a second later, and the tick after that sees 0. At 0 (including
                // when nothing set a value) it returns every page to its buttons and stops the
                // match timer.
                case 1:
                    if (richCountdownSeconds > 0) {
                        competitionCountdownText.setText(CommonUtils.formatTime(richCountdownSeconds));
                        qualifyingCountdownText.setText(CommonUtils.formatTime(richCountdownSeconds));
                        richCountdownText.setText(CommonUtils.formatTime(richCountdownSeconds));
                        richCountdownSeconds--;
                        countdownHandler.sendEmptyMessageDelayed(1, 1000L);
                    } else {
                        resetButtons();
                        onMatchStopped(true);
                    }
                    break;
                // Counts up instead, so the counter only reaches 0 when onMatchStopped or
                // stopPkCountdown zero it. The reset branch then runs only for a tick that arrives
                // with a zeroed counter.
                case 2:
                    if (matchElapsedSeconds > 0) {
                        matchTimerText.setText("正在匹配...  " +  CommonUtils.formatTime(matchElapsedSeconds));
                        matchElapsedSeconds++;
                        countdownHandler.sendEmptyMessageDelayed(2, 1000L);
                    } else {
                        resetButtons();
                        onMatchStopped(true);
                    }
                    break;
                // Same count-up pattern for the invite timer. The early return keeps a running
                // timer from falling into the reset below.
                case 3:
                    if (pkElapsedSeconds > 0) {
                        sendingInviteText.setText("正在发起PK...  " + CommonUtils.formatTime(pkElapsedSeconds));
                        pkElapsedSeconds++;
                        countdownHandler.sendEmptyMessageDelayed(3, 1000L);
                        return;
                    }
                    resetButtons();
                    onMatchStopped(true);
                    break;
            }
        }
    };


    /**
     * Needs an Activity context on the main thread: the rule link casts context to Activity, and
     * countdownHandler binds to the current thread. popupHeight is set before initPopup because
     * initPopup compares the window against it.
     */
    public PkCompetitionPopup(Context context, View parentView, int pkStatus) {
        this.context = context;
        this.parentView = parentView;

        popupHeight = ZalvoTiaApplication.getScreenHeight(context) * 3 / 5;
        this.pkStatus = pkStatus;
        Log.e("RRRRRR", "pkStatus= " + pkStatus + " this pkStatus =" + this.pkStatus);
        initPopup();
    }

    private void initPopup() {
        // On the first call popupWindow is null, so the window is always built here. The height
        // test also rebuilds a window taller than the current three-fifths size.
        if (popupWindow == null || popupWindow.getHeight() > popupHeight) {
            View content = LayoutInflater.from(context).inflate(R.layout.mb_play_competition_layout, null);
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Replaces the WRAP_CONTENT height passed to the constructor. Later getHeight calls
            // therefore equal popupHeight, and the rebuild tests stay false.
            popupWindow.setHeight(popupHeight);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A fully transparent (color 0) background drawable is set so the outside-touch
            // setting above can take effect. On older platform versions, a PopupWindow without a
            // background ignores outside touches.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setAnimationStyle(R.style.bottomAnimation);
            popupWindow.update();
            // Each dismissal of this window posts the event that shows chat and the footer again.
            // This pairs with the two hide events posted by show, whether the popup closes by
            // outside touch, the close row or dismiss().
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    EventBus.getInstance().post("action_show_chat_and_footer_view", EventBus.DEFAULT_CODE, null);
                }
            });
        }
        // Wires the pages only once. The constructor fills mainPager here, so later show calls
        // skip this step.
        if (mainPager == null) {
            setupContent(popupWindow, popupWindow.getContentView());
        }
    }

    /**
     * Can be called repeatedly: the window and pages are rebuilt only when missing. The popup is
     * then anchored full width to the bottom of parentView's window.
     */
    public void show() {
        if (popupWindow == null || popupWindow.getHeight() > popupHeight) {
            View content = LayoutInflater.from(context).inflate(R.layout.mb_play_competition_layout, null);
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setHeight(popupHeight);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setAnimationStyle(R.style.bottomAnimation);
            popupWindow.update();
        }
        if (mainPager == null) {
            setupContent(popupWindow, popupWindow.getContentView());
        }
        popupWindow.showAtLocation(this.parentView, Gravity.BOTTOM, 0, 0);
        // While the popup is open, these two events hide the room's background view and its close
        // button.
        EventBus.getInstance().post("action_hide_background_view", EventBus.DEFAULT_CODE, null);
        EventBus.getInstance().post("action_hide_mblive_close_btn", EventBus.DEFAULT_CODE, null);
    }

    /**
     * Finds the tab views, sizes the content, and inflates each missing page. It then wires the
     * ViewPager, its two page-change listeners and the MagicIndicator. Pages must exist before
     * updateTabs, which places them into pageViews, and the adapter reads that list.
     */
    private void setupContent(PopupWindow popup, View contentView) {
        mainPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        popupContentLayout = (LinearLayout) contentView.findViewById(R.id.ll_mb_competition);
        closeLayout = (LinearLayout) contentView.findViewById(R.id.mb_pk_competition_close);
        qualifyingTab = (TextView) contentView.findViewById(R.id.tab_00);
        competitionTab = (TextView) contentView.findViewById(R.id.tab_01);
        recordTab = (TextView) contentView.findViewById(R.id.tab_02);
        rankingTab = (TextView) contentView.findViewById(R.id.tab_03);
        richTab = (TextView) contentView.findViewById(R.id.tab_04);

        qualifyingTab.setOnClickListener(this);
        competitionTab.setOnClickListener(this);
        recordTab.setOnClickListener(this);
        rankingTab.setOnClickListener(this);
        richTab.setOnClickListener(this);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popup != null || popup.isShowing()) {
                     popup.dismiss();
                }
            }
        });
        // A local copy of the same three-fifths height, applied to the inner layout so it fills
        // the popup exactly.
        int popupHeight = ZalvoTiaApplication.getScreenHeight(context) * 3 / 5;
        ViewGroup.LayoutParams params = popupContentLayout.getLayoutParams();
        params.height = popupHeight;
        popupContentLayout.setLayoutParams(params);

        // Each page is inflated only while its view is still null. Inflating a page also runs its
        // setup method, and some of those start network requests right away.
        if (qualifyingView == null) {
            qualifyingView = View.inflate(context, R.layout.mb_play_qualifying_layout, null);
            setupQualifyingView(qualifyingView);
        }
        if (competitionView == null) {
            competitionView = View.inflate(context, R.layout.pk_competition_layout, null);
            setupCompetitionView(competitionView);
        }
        // This guard is keyed on rankingPager, which setupRankingView assigns just below. On the
        // first pass, the record page is therefore built together with the ranking page.
        if (rankingPager == null) {
            recordView = View.inflate(context, R.layout.pk_record_list, null);
            setupRecordView(recordView);
        }
        if (rankingView == null) {
            rankingView = View.inflate(context, R.layout.pk_ranking_list, null);
            setupRankingView(rankingView);
        }
        if (richCompetitionView == null) {
            richCompetitionView = View.inflate(context, R.layout.pk_rich_competition_layout, null);
            setupRichPanel(richCompetitionView);
        }
        updateTabs();
        // Serves pageViews directly. instantiateItem adds the already-built view to the container
        // and returns it as the key, and isViewFromObject matches that key by identity.
        mainPager.setAdapter(new PagerAdapter() {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // With five pages, a limit of 4 keeps every page attached. destroyItem is not reached
        // during normal paging, so typed room IDs, timer labels and list positions survive tab
        // switches.
        mainPager.setOffscreenPageLimit(4);
        mainPager.setCurrentItem(0);
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Hides the keyboard on every page change, so a room field left focused on the
                // invite page does not keep the keyboard open over another page.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mainPager.getWindowToken(), 0);
                }
                // A focusable rank list can take focus and scroll the match page down to itself.
                // Turning that off and scrolling rootScroll to the top keeps the page opening at
                // its header.
                if (rankListView != null && rankListView.isFocusable()) {
                    rankListView.setFocusable(false);
                    rootScroll.scrollTo(0, 0);
                }
                // the PK list page sits at index 1 in mode 1 and at index 0 in mode 0
                if (pkStatus == 1 && i == 1 ) {
                    loadPkList();
               } else if(pkStatus == 0 && i == 0){
                    loadPkList();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        MagicIndicator indicator =
                (MagicIndicator)contentView.findViewById(R.id.magic_indicator);
        // One title view per tabTitleList entry. Tapping a title only moves mainPager, and the
        // indicator follows through the helper registered below.
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setTextSize(10);
                // setPadding takes raw pixels, not dp, so the space around each title depends on
                // screen density.
                colorTransitionPagerTitleView. setPadding(45, 0, 45, 0);
                colorTransitionPagerTitleView.setNormalColor(PkCompetitionPopup.this.context.getResources().getColor(R.color.grey_pure));
                colorTransitionPagerTitleView.setSelectedColor(PkCompetitionPopup.this.context.getResources().getColor(R.color.public_selece_textcolor_gray));
                colorTransitionPagerTitleView.setText(tabTitleList.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The underline under the selected title is converted from dp: 15 dp wide and 2 dp
                // tall.
                linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 15));
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 2));
                linePagerIndicator.setColors(PkCompetitionPopup.this.context.getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
                return linePagerIndicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // A blank ColorDrawable that reports a 10 dp intrinsic width acts as spacing.
        // SHOW_DIVIDER_MIDDLE inserts it only between titles, not before the first or after the
        // last.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(context, 10);
            }
        });
        // Animates the indicator to each newly selected page, taking 300 ms with an overshoot. It
        // is fed from a separate page-change listener, so the listener above only handles the
        // keyboard, focus and list loading.
        final FragmentContainerHelper helper = new FragmentContainerHelper(indicator);
        helper.setInterpolator(new OvershootInterpolator(2.0f));
        helper.setDuration(300);
        mainPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                helper.handlePageSelected(position);
            }
        });
    }

    /**
     * Wires the rich PK page. The countdown row stays hidden until showCountdownPanel. The list
     * shows richPkList through its own PkListAdapter with this popup as listener, so accept and
     * refuse there also go through onRespond.
     */
    private void setupRichPanel(View view) {
        richStartButton = (Button) view.findViewById(R.id.bt_start_rich_pk);
        richCancelButton = (Button) view.findViewById(R.id.bt_cancel_rich_pk);
        richCountdownLayout = (LinearLayout) view.findViewById(R.id.rich_ll_countdown);
        richCountdownText = (TextView) view.findViewById(R.id.rich_count_down_time);
        richRuleText = (TextView) view.findViewById(R.id.rich_pk_rule);
        richCountdownLayout.setVisibility(View.GONE);
        richButtonsLayout = (LinearLayout) view.findViewById(R.id.ll_rich_pk_bts);
        richPkListView = (ListView) view.findViewById(R.id.rich_pk_listview_message);
        richPkEmptyView = (FrameLayout) view.findViewById(R.id.rich_pk_list_empty);
        richPkListView.setEmptyView(richPkEmptyView);
        richAdapter = new PkListAdapter(context, richPkList, this);
        richPkListView.setAdapter(richAdapter);
        richStartButton.setOnClickListener(this);
        richCancelButton.setOnClickListener(this);
        richRuleText.setOnClickListener(this);
    }

    /**
     * Needs all five page views and tab TextViews to exist. pageViews is cleared and refilled, so
     * a second call does not duplicate pages. pkStatus 1 gives: match, invite, rich, record,
     * ranking. Any other value gives: rich, invite, record, ranking, match.
     */
    private void updateTabs() {
        if (pageViews == null) {
            pageViews = new ArrayList<>();
        }
        pageViews.clear();

        if (pkStatus == 1) {
            this.tabTitles = new String[] {"PK排位赛", "PK赛", "财神PK", "PK记录", "PK排行榜"};
            qualifyingTab.setText("PK排位赛");
            competitionTab.setText("PK赛");
            richTab.setText("财神PK");
            recordTab.setText("PK记录");
            rankingTab.setText("PK排行榜");
            pageViews.add(this.qualifyingView);
            pageViews.add(this.competitionView);
            pageViews.add(this.richCompetitionView);
            pageViews.add(this.recordView);
            pageViews.add(this.rankingView);
        } else {
            this.tabTitles = new String[] {"财神PK", "PK赛", "PK记录", "PK排行榜", "PK排位赛"};
            richTab.setText("财神PK");
            qualifyingTab.setText("PK赛");
            competitionTab.setText("PK记录");
            recordTab.setText("PK排行榜");
            rankingTab.setText("PK排位赛");
            pageViews.add(this.richCompetitionView);
            pageViews.add(this.competitionView);
            pageViews.add(this.recordView);
            pageViews.add(this.rankingView);
            pageViews.add(this.qualifyingView);
        }
        tabTitleList = Arrays.asList(this.tabTitles);
    }

    /**
     * Pulling down calls loadRecords(true) and the load-more hook calls loadRecords(false). The
     * first page is requested immediately. The adapter is attached to the list only after the
     * first successful 200 reply.
     */
    private void setupRecordView(View view) {
        recordEmptyView = view.findViewById(R.id.tv_pk_record_list_empty);
        recordRefreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
        recordListView = (ListView) view.findViewById(R.id.listview);
        recordRefreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
            @Override
            public void loadMore() {
                PkCompetitionPopup.this.loadRecords(false);
            }
        });
        recordRefreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                PkCompetitionPopup.this.loadRecords(true);
            }
        });
        recordAdapter = new PkRecordAdapter(context);
        loadRecords(true);
    }

    /**
     * The radio group and the inner pager mirror each other. Checking a radio selects the page at
     * that radio's child index, and swiping a page checks the radio at the same index. Every child
     * of the group must be a RadioButton, in the same order as the two panels added below.
     */
    private void setupRankingView(View view) {
        List<View> pageViews = new ArrayList<>();
        rankingPager = (ViewPager) view.findViewById(R.id.moretab_viewPager);
        rankingTabGroup = (RadioGroup) view.findViewById(R.id.rg_pk_ranking_list_tab);
        rankingTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkId) {
                RadioButton checkRadioButton = (RadioButton) radioGroup.findViewById(checkId);
                int currentIndex = radioGroup.indexOfChild(checkRadioButton);
                selectTab(currentIndex);
                // Highlights the checked radio and resets the color of every other child.
                checkRadioButton.setTextColor(radioGroup.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    View radioButton = radioGroup.getChildAt(i);
                    if (radioButton.getId() != checkId) {
                        ((RadioButton) radioButton).setTextColor(radioGroup.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_normal));
                    }
                }
            }
        });
        rankingPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                super.onPageSelected(pos);
                rankingTabGroup.check(rankingTabGroup.getChildAt(pos).getId());
            }
        });
        // A limit of 1 with two pages keeps both week panels alive while switching.
        rankingPager.setOffscreenPageLimit(1);
        // Both panels share one layout and differ only in the week constant. Adding them in this
        // order makes index 0 this week and index 1 the previous week.
        PkRankPanel before = new PkRankPanel(context, R.layout.pk_this_week_ranking_list, PkRankPanel.THIS_WEEK);
        PkRankPanel after = new PkRankPanel(context, R.layout.pk_this_week_ranking_list, PkRankPanel.PRE_WEEK);
        pageViews.add(before.getView());
        pageViews.add(after.getView());
        rankingPager.setAdapter(new PhotoPagerAdapter(pageViews));
    }

    /**
     * Wires the invite page: the target and duration radios, three room ID fields, the start and
     * cancel buttons, the invite timer text and the PK list with its empty view.
     */
    private void setupCompetitionView(View view) {
        competitionListView = (ListView) view.findViewById(R.id.listview_message);
        competitionEmptyView = (FrameLayout) view.findViewById(R.id.pk_list_empty);
        competitionListView.setEmptyView(competitionEmptyView);
        competitionRuleText = (TextView) view.findViewById(R.id.cp_pk_rule);
        competitionRuleText.setOnClickListener(this);
        time15Button = (RadioButton) view.findViewById(R.id.pk_time_15min);
        time30Button = (RadioButton) view.findViewById(R.id.pk_time_30min);
        targetAllButton = (RadioButton) view.findViewById(R.id.pk_target_all);
        targetSomeoneButton = (RadioButton) view.findViewById(R.id.pk_target_someone);
        competitionCountdownLayout = (LinearLayout) view.findViewById(R.id.ll_countdown);
        competitionCountdownText = (TextView) view.findViewById(R.id.tv_count_down_time);
        roomIdInput1 = (EditText) view.findViewById(R.id.pk_to_room_1);
        roomIdInput2 = (EditText) view.findViewById(R.id.pk_to_room_2);
        roomIdInput3 = (EditText) view.findViewById(R.id.pk_to_room_3);
        targetSomeoneLayout = (LinearLayout)view.findViewById(R.id.ll_select_pk_target);
        checkBoxLayout = (LinearLayout)view.findViewById(R.id.ll_checkbox);
        onlyModeCheckBox = (CheckBox) view.findViewById(R.id.cb_only_mode);
        pkTimeGroup = (RadioGroup) view.findViewById(R.id.pk_time_layout);
        pkTargetGroup = (RadioGroup) view.findViewById(R.id.pk_target_layout);
        pkTargetGroup.setVisibility(View.VISIBLE);
        // Listeners are attached before the default selection below. setChecked therefore runs
        // PkTargetSelectListener, which puts the room fields and label colors into the
        // specific-target state.
        pkTimeGroup.setOnCheckedChangeListener(new PkTimeSelectListener());
        pkTargetGroup.setOnCheckedChangeListener(new PkTargetSelectListener());
        startPkButton = (Button) view.findViewById(R.id.bt_start_pk);
        startPkButton.setOnClickListener(this);
        cancelPkButton = (Button) view.findViewById(R.id.bt_cancel_pk);
        pkButtonsLayout = (LinearLayout) view.findViewById(R.id.ll_bts);
        pkButtonsLayout.setVisibility(View.VISIBLE);
        sendingInviteText = (TextView) view.findViewById(R.id.tv_sending_invite);
        sendingInviteText.setVisibility(View.GONE);
        cancelPkButton.setOnClickListener(this);
        bindRoomInputs();
        targetSomeoneButton.setChecked(true);
        targetAllButton.setChecked(false);
    }

    /**
     * The match page starts with only the start button visible and the timer hidden.
     * loadAnchorData then fills the rank header and list asynchronously.
     */
    private void setupQualifyingView(View view) {
        matchStartButton = (Button) view.findViewById(R.id.bt_start_match);
        matchCancelButton = (Button) view.findViewById(R.id.bt_match_cancel);
        matchTimerText = (TextView) view.findViewById(R.id.tv_matchi_timer);
        matchTimerText.setVisibility(View.GONE);
        matchStartButton.setVisibility(View.VISIBLE);
        matchCancelButton.setVisibility(View.GONE);
        matchStartButton.setOnClickListener(this);
        matchCancelButton.setOnClickListener(this);
        rankListView = (ExpandListView) view.findViewById(R.id.listView_rank);
        // Keeps list rows from taking focus. Inside rootScroll, focused rows would scroll the page
        // down to the list.
        rankListView.setDescendantFocusability(ExpandListView.FOCUS_BLOCK_DESCENDANTS);
        qualifyingCountdownText = (TextView)view.findViewById(R.id.quarlifying_count_down_time);
        qualifyingCountdownLayout = (LinearLayout)view.findViewById(R.id.ll_qualifying_countdown);
        matchButtonsLayout = (LinearLayout)view.findViewById(R.id.ll_match_bts);
        rankNumText = (TextView)view.findViewById(R.id.tv_rank_num);
        rankBadgeImage = (ImageView)view.findViewById(R.id.iv_pk_rank_bage);
        levelStarImage = (ImageView)view.findViewById(R.id.iv_pk_level_star);
        ruleText = (TextView)view.findViewById(R.id.tv_pk_rule);
        rootScroll = (ScrollView)view.findViewById(R.id.root_scroll);
        anchorRankList = new ArrayList<>();
        loadAnchorData();
        // Scrolls rootScroll to its end through runOnUiThread. The context must be an Activity
        // here or the cast fails.
        ruleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context != null){
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootScroll.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
        rankListView.setDivider(null);
        rankListView.clearFocus();
        rootScroll.smoothScrollTo(0,0);
    }

    /**
     * Fetches the anchor's own rank, badge values and the rank list. Anything other than a parsed
     * reply with code 200 leaves the views as they were, and handleFailure does nothing.
     */
    public void loadAnchorData(){
        NSHttpClient client = NSHttpClient.getInstance();
        client.get("http://api.liveshow.example/live/roompk/getAnchorData",null,new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, Object errorResponse) {
                handleFailure(statusCode, headers, e, rawData, (AnchorPKlevel) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, Object response) {
                handleSuccess(statusCode, headers, rawData, (AnchorPKlevel) response);
            }

            @Override
            protected Object parseResponse(String rawData, boolean isFailure) throws Throwable {
                return parseBody(rawData, isFailure);
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, AnchorPKlevel response) {
                if(response == null || response.getCode() != 200){
                    return;
                }
                String rankNumString = ""+response.getData().getAnchorData().getAnchorRank();

                rankNumText.setText(rankNumString);
                anchorRankList.clear();

                // The badge code joins dan and grade as text and parses the result. Dan 3 with
                // grade 2 gives "32", then 32. A part that is not digits would throw
                // NumberFormatException at this line.
                int rank_b = Integer.parseInt(""+response.getData().getAnchorData().getAnchorDan().getDan()+response.getData().getAnchorData().getAnchorDan().getGrade());
                CommonUtils.setPkRankBadge(rankBadgeImage,rank_b);

                // Same joining for the star image: dan 3 with star 5 gives "35", then 35.
                int rank_l = Integer.parseInt(""+response.getData().getAnchorData().getAnchorDan().getDan()+response.getData().getAnchorData().getAnchorDan().getStar());
                CommonUtils.setPkLevelStar(levelStarImage,rank_l);

                // anchorRankList was cleared above and is refilled in place. The adapter is
                // created on the first reply, and later replies only notify it.
                if (anchorRankAdapter == null) {
                    anchorRankList.addAll(response.getData().getAnchorRank());
                    anchorRankAdapter = new AnchorPkRankAdapter(context, anchorRankList);
                    rankListView.setAdapter(anchorRankAdapter);
                } else {
                    anchorRankList.addAll(response.getData().getAnchorRank());
                    anchorRankAdapter.notifyDataSetChanged();
                }
                rootScroll.scrollTo(0,0);
                return;
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable e, String rawData, AnchorPKlevel errorResponse) {
            }

            protected AnchorPKlevel parseBody(String rawData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawData, AnchorPKlevel.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据解析异常，请重试");
                }
                return null;
            }
        });

    }

    /**
     * Called by either PkListAdapter with the invitation's pkid and a choice: accept picks the
     * accept endpoint, otherwise the refuse endpoint. After any parsed reply, the PK list reloads
     * 2 s later so the row shows its new state.
     */
    @Override
    public void onRespond(String pkid, boolean accept) {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams rps = new RequestParams();
        rps.put("pkid", pkid);
        String requestUrl = accept ? "http://api.liveshow.example/live/roompk/acceptPkInvite" : "http://api.liveshow.example/live/roompk/refusedPk";
        client.get(requestUrl, rps, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, Object errorResponse) {
                handleFailure(statusCode, headers, e, rawData, (BaseResultInfo) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, Object response) {
                handleSuccess(statusCode, headers, rawData, (BaseResultInfo) response);
            }

            @Override
            protected Object parseResponse(String rawData, boolean isFailure) throws Throwable {
                return parseBody(rawData, isFailure);
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, BaseResultInfo response) {
                if (response != null) {
                    if (response.getCode() == 200) {
                        ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "操作成功!");
                    } else if (response.getCode() == 400) {
                        ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, response.getMessage());
                    } else {
                        ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "操作失败!" + response.getMessage());
                    }
                    // The reload is posted on countdownHandler, so dismiss(), which clears all its
                    // callbacks, also cancels a reload still waiting.
                    countdownHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPkList();
                        }
                    }, 2000L);
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable e, String rawData, BaseResultInfo errorResponse) {
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "网络连接失败!");
            }

            protected BaseResultInfo parseBody(String rawData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据解析异常，请重试");
                }
                return null;
            }
        });
    }

    /**
     * Opens the invitation page: index 1 when pkStatus is 1. Otherwise it opens index 0, the rich
     * page in that order, unless currentTabIndex is 8, which also opens index 1. Does nothing
     * before setupContent has created mainPager.
     */
    public void goToMatchTab() {
        if (mainPager != null) {
            if (pkStatus == 1) {
                mainPager.setCurrentItem(1);
            } else if (currentTabIndex == 8) {
                mainPager.setCurrentItem(1);
            } else {
                mainPager.setCurrentItem(0);
            }
            return;
        }
    }

    /**
     * Each room field is checked with the server when it loses focus with text that is non-blank
     * after trimming. Emptying a field puts back the normal background, which clears any red
     * outline left by checkRoomId.
     */
    private void bindRoomInputs() {
        roomIdInput1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String value = roomIdInput1.getText().toString().trim();
                if (!hasFocus && !TextUtils.isEmpty(value)) {
                    checkRoomId(roomIdInput1, value, 1);
                }
            }
        });
        roomIdInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    roomIdInput1.setBackgroundResource(R.drawable.pk_enter_target_shape);
                }
            }
        });
        roomIdInput2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String value = roomIdInput2.getText().toString().trim();
                if (!hasFocus && !TextUtils.isEmpty(value)) {
                    checkRoomId(roomIdInput2, value, 2);
                }
            }
        });
        roomIdInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    roomIdInput2.setBackgroundResource(R.drawable.pk_enter_target_shape);
                }
            }
        });
        roomIdInput3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String value = roomIdInput3.getText().toString().trim();
                if (!hasFocus && !TextUtils.isEmpty(value)) {
                    checkRoomId(roomIdInput3, value, 3);
                }
            }
        });
        roomIdInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    roomIdInput3.setBackgroundResource(R.drawable.pk_enter_target_shape);
                }
            }
        });
    }

    /**
     * Validates one room ID and colors only that field: the normal background on 200, red with a
     * message otherwise. A null parsed reply changes nothing, and a network failure only shows a
     * toast.
     */
    private void checkRoomId(final EditText input, String roomId, int index) {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams rps = new RequestParams();
        rps.put("rid", roomId);
        client.get("http://api.liveshow.example/live/roompk/checkAppointAnchor", rps, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, Object errorResponse) {
                handleFailure(statusCode, headers, e, rawData, (PkCheckAnchorResult) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, Object response) {
                handleSuccess(statusCode, headers, rawData, (PkCheckAnchorResult) response);
            }

            @Override
            protected Object parseResponse(String rawData, boolean isFailure) throws Throwable {
                return parseBody(rawData, isFailure);
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, PkCheckAnchorResult response) {
                if (response != null) {
                    if (response.getCode() == 200) {
                        input.setBackgroundResource(R.drawable.pk_enter_target_shape);
                    } else if (response.getCode() == 404 || response.getCode() == 4001) {
                        ToastUtils.showToast(ZalvoTiaApplication.applicationContext, response.getMessage());
                        input.setBackgroundResource(R.drawable.pk_enter_target_shape_red);
                    } else {
                        input.setBackgroundResource(R.drawable.pk_enter_target_shape_red);
                        ToastUtils.showToast(ZalvoTiaApplication.applicationContext, TextUtils.isEmpty(response.getMessage()) ? "房间ID状态异常" : response.getMessage());
                    }
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable e, String rawData, PkCheckAnchorResult errorResponse) {
                ToastUtils.showToast(context, "校验房间ID数据解析异常，请重试");
            }

            protected PkCheckAnchorResult parseBody(String rawData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawData, PkCheckAnchorResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据解析异常，请重试");
                }
                return null;
            }
        });
    }

    /**
     * One handler for all buttons and rule links of the pages. Ids without a case, such as the tab
     * TextViews, fall through and do nothing.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        InputMethodManager imm;
        switch (view.getId()) {
            case R.id.bt_cancel_rich_pk:
            // Both cancel buttons send the same server cancel. On success, that cancel restores
            // the start buttons on both pages.
            case R.id.bt_cancel_pk:
                cancelPk();
                return;
            case R.id.bt_match_cancel:
                cancelMatch();
                return;
            case R.id.bt_start_match:
                startMatch();
                return;
            case R.id.bt_start_pk:
                // Hides the keyboard and clears focus first, so the focused room field runs its
                // focus-lost check. That check is asynchronous, so its reply can arrive after the
                // invite has been sent.
                imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mainPager.getWindowToken(), 0);
                }
                roomIdInput1.clearFocus();
                roomIdInput2.clearFocus();
                roomIdInput3.clearFocus();
                sendPkInvite();
                return;
            case R.id.bt_start_rich_pk:
                startRichPk();
                return;
            case R.id.cp_pk_rule:
                intent = new Intent(context, AdvertiseActivity.class);
                intent.putExtra("url", "http://www.showplay.example/activity/mobile_manual");
                intent.putExtra("title", "PK规则");
                intent.putExtra("advertiseMentTitle", "PK规则");
                context.startActivity(intent);
                return;
            case R.id.rich_pk_rule:
                // Only this rule link is guarded against a fast double click. The other rule link
                // opens a page on every tap.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                intent = new Intent(context, AdvertiseActivity.class);
                intent.putExtra("url", "http://www.liveshow.example/activity/activity_year2018/mobile");
                intent.putExtra("title", "财神PK");
                intent.putExtra("desc", "财神PK");
                intent.putExtra("noShare", true);
                context.startActivity(intent);
                return;
        }
    }

    /**
     * Asks the server to start a rich PK with type 8, the same type that loadPkList copies into
     * richPkList. On code 200 only the start and cancel buttons swap, and no timer starts. A parse
     * failure returns null here without a toast, so nothing is shown.
     */
    private void startRichPk() {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("type", 8);
        nsHttpClient.get("http://api.liveshow.example/live/roompk/actPk", params, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, Object errorResponse) {
                handleFailure(statusCode, headers, e, rawData, (BaseResultInfo) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, Object response) {
                handleSuccess(statusCode, headers, rawData, (BaseResultInfo) response);
            }

            @Override
            protected Object parseResponse(String rawData, boolean isFailure) throws Throwable {
                return parseBody(rawData, isFailure);
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, BaseResultInfo response) {
                if (response == null) {
                    return;
                }
                if (response.getCode() == 200) {
                    richStartButton.setVisibility(View.GONE);
                    richCancelButton.setVisibility(View.VISIBLE);
                    ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, response.getMessage());
                } else {
                    ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, response.getMessage());
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable e, String rawData, BaseResultInfo errorResponse) {
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "网络连接失败!请重试!");
            }

            protected BaseResultInfo parseBody(String rawData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Sends the cancel shared by the invite and rich pages. On 200 both pages get their start
     * buttons back and the invite timer stops. Code 400 only shows the message, other codes are
     * silent, and a null reply shows a failure toast.
     */
    private void cancelPk() {
        NSHttpClient client = NSHttpClient.getInstance();
        client.get("http://api.liveshow.example/live/roompk/calclePk", null, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, Object errorResponse) {
                handleFailure(statusCode, headers, e, rawData, (BaseResultInfo) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, Object response) {
                handleSuccess(statusCode, headers, rawData, (BaseResultInfo) response);
            }

            @Override
            protected Object parseResponse(String rawData, boolean isFailure) throws Throwable {
                return parseBody(rawData, isFailure);
            }

            // Shows the in-progress notice when the request starts, before any reply.
            @Override
            public void onStart() {
                super.onStart();
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "取消中...");
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, BaseResultInfo response) {
                if (response != null) {
                    if (response.getCode() == 200) {
                        startPkButton.setVisibility(View.VISIBLE);
                        cancelPkButton.setVisibility(View.GONE);
                        sendingInviteText.setVisibility(View.GONE);
                        richStartButton.setVisibility(View.VISIBLE);
                        richCancelButton.setVisibility(View.GONE);
                        ToastUtils.showToast(ZalvoTiaApplication.applicationContext, TextUtils.isEmpty(response.getMessage()) ? "取消成功" : response.getMessage());
                        stopPkCountdown();
                    } else if (response.getCode() == 400) {
                        ToastUtils.showToast(ZalvoTiaApplication.applicationContext, response.getMessage());
                    }
                } else {
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "取消失败!");
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable e, String rawData, BaseResultInfo errorResponse) {
                ToastUtils.showToast(context, "取消PK失败，请重试");
            }

            protected BaseResultInfo parseBody(String rawData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据解析异常，请重试");
                }
                return null;
            }
        });
    }

    /**
     * Checks the invite form, builds the parameters and sends the invitation. On 200 it swaps the
     * start button for cancel and starts the invite timer. A parse failure toasts and then drops
     * the reply.
     */
    private void sendPkInvite() {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams rps = new RequestParams();
        selectedRoomCount = 0;
        String roomId1 = roomIdInput1.getText().toString();
        String roomId2 = roomIdInput2.getText().toString();
        String roomId3 = roomIdInput3.getText().toString();
        // allEmpty is true when the specific-target option is checked. Only then are the room
        // fields validated and sent.
        boolean allEmpty = targetSomeoneButton.isChecked();
        int modeValue = 1;
        if (allEmpty) {
            // IDs must fill the fields in order from the first. ("101","","") sends ridA with
            // pknum 1, and ("101","102","") sends ridA and ridB with pknum 2. ("","102","") and
            // ("101","","103") are rejected with the order prompt. Text is not trimmed here, so a
            // field holding only spaces counts as filled.
            if (TextUtils.isEmpty(roomId1) && TextUtils.isEmpty(roomId2) && TextUtils.isEmpty(roomId3)) {
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "请输入房间ID!");
                return;
            } else if (TextUtils.isEmpty(roomId1)) {
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "请按照顺序输入ID");
                return;
            } else if (!TextUtils.isEmpty(roomId1) && TextUtils.isEmpty(roomId2) && !TextUtils.isEmpty(roomId3)) {
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "请按照顺序输入ID");
                return;
            } else if (!TextUtils.isEmpty(roomId1) && !TextUtils.isEmpty(roomId3) & TextUtils.isEmpty(roomId2)) {
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "请按照顺序输入ID");
                return;
            } else {
                if (!TextUtils.isEmpty(roomId1)) {
                    rps.put("ridA", roomId1);
                    selectedRoomCount++;
                }
                if (!TextUtils.isEmpty(roomId2)) {
                    rps.put("ridB", roomId2);
                    selectedRoomCount++;
                }
                if (!TextUtils.isEmpty(roomId3)) {
                    rps.put("ridC", roomId3);
                    selectedRoomCount++;
                }
            }
        }
        // Open-target invites send no room IDs, so pknum stays 0. The type is MODE_SPECIAL (2)
        // with the checkbox ticked and 3 without. Specific invites keep type 1.
        if (targetAllButton.isChecked()) {
            modeValue = onlyModeCheckBox.isChecked() ? MODE_SPECIAL : 3;
        }
        // Reads the duration from the radios again instead of trusting pkDuration alone. If
        // neither is checked, the previous value is sent.
        if (time15Button.isChecked()) {
            pkDuration = 15;
        } else if(time30Button.isChecked()){
            pkDuration = 30;
        }
        rps.put("pknum", selectedRoomCount);
        rps.put("duration", pkDuration);
        rps.put("type", modeValue);
        client.get("http://api.liveshow.example/live/roompk/sendPkInvite", rps, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, Object errorResponse) {
                handleFailure(statusCode, headers, e, rawData, (BaseResultInfo) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, Object response) {
                handleSuccess(statusCode, headers, rawData, (BaseResultInfo) response);
            }

            @Override
            protected Object parseResponse(String rawData, boolean isFailure) throws Throwable {
                return parseBody(rawData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "发起中...");
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, BaseResultInfo response) {
                if (response != null) {
                    if (response.getCode() == 200) {
                        ToastUtils.showToast(context, "发起成功,请等待接受响应!");
                        startPkButton.setVisibility(View.GONE);
                        cancelPkButton.setVisibility(View.VISIBLE);
                        // Starting from 0 makes the invite timer's first tick show one second and
                        // count up from there until cancelled.
                        startPkCountdown(0);
                    } else {
                        ToastUtils.showToast(context, response.getMessage() + "  错误代码:" + response.getCode());
                    }
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable e, String rawData, BaseResultInfo errorResponse) {
                ToastUtils.showToast(context, "发起PK数据解析异常，请重试");

            }

            protected BaseResultInfo parseBody(String rawData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "发起PK数据解析异常，请重试");
                }
                return null;
            }
        });
    }

    /**
     * Empties all three room fields and restores their normal backgrounds, removing any red
     * outline from a failed check.
     */
    private void clearRoomInputs() {
        roomIdInput1.setText("");
        roomIdInput2.setText("");
        roomIdInput3.setText("");
        roomIdInput1.setBackgroundResource(R.drawable.pk_enter_target_shape);
        roomIdInput2.setBackgroundResource(R.drawable.pk_enter_target_shape);
        roomIdInput3.setBackgroundResource(R.drawable.pk_enter_target_shape);
    }

    /**
     * Switches the invite form between the open-target checkbox row and the three room fields, and
     * highlights the chosen option. sendPkInvite reads the radio states, not these layouts.
     */
    private class PkTargetSelectListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
            if (targetAllButton.getId() == id) {
                checkBoxLayout.setVisibility(View.VISIBLE);
                targetSomeoneLayout.setVisibility(View.GONE);
                targetAllButton.setTextColor(radioGroup.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
                targetSomeoneButton.setTextColor(radioGroup.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_normal));
            } else if (targetSomeoneButton.getId() == id) {
                checkBoxLayout.setVisibility(View.GONE);
                targetSomeoneLayout.setVisibility(View.VISIBLE);
                targetSomeoneButton.setTextColor(radioGroup.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
                targetAllButton.setTextColor(radioGroup.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_normal));
            }
        }
    }

    /**
     * Keeps pkDuration and the label colors in line with the checked duration radio.
     */
    private class PkTimeSelectListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
            if (time15Button.getId() == id) {
                pkDuration = 15;
                time15Button.setTextColor(radioGroup.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
                time30Button.setTextColor(radioGroup.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_normal));
            } else if (time30Button.getId() == id) {
                pkDuration = 30;
                time30Button.setTextColor(radioGroup.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_checked));
                time15Button.setTextColor(radioGroup.getContext().getResources().getColor(R.color.pk_ranking_list_tab_text_normal));
            }
        }
    }

    /**
     * Moves the ranking pager to the given week. It does nothing before setupRankingView has
     * created the pager.
     */
    public void selectTab(int currentIndex) {
        if (rankingPager != null) {
            rankingPager.setCurrentItem(currentIndex);
            return;
        }
        return;
    }

    /**
     * The first load and every pull use page 1. Three load-mores after that request pages 2, 3 and
     * 4, and the next pull starts again at 1. A refresh also turns load-more back on after an
     * empty page turned it off.
     */
    public void loadRecords(boolean refresh) {
        if (refresh) {
            recordPage = 1;
            recordRefreshLayout.setLoadMoreEnable(true);
        } else {
            recordPage++;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.add("page", recordPage+"");
        client.get("http://api.liveshow.example/live/roompk/anchorPkRecord", params, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, Object errorResponse) {
                handleFailure(statusCode, headers, e, rawData, (PKRecord) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, Object response) {
                handleSuccess(statusCode, headers, rawData, (PKRecord) response);
            }

            @Override
            protected Object parseResponse(String rawData, boolean isFailure) throws Throwable {
                return parseBody(rawData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected PKRecord parseBody(String arg0, boolean arg1)
                    throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(arg0, PKRecord.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public void handleFailure(int arg0, Header[] arg1, Throwable arg2,
                                      String arg3, PKRecord arg4) {
                ToastUtils.showToast(context, "网络连接超时，请重试");
                // Ends both the refresh and the load-more state and shows the empty view on any
                // network failure, whichever of the two started the request.
                if (recordRefreshLayout != null) {
                    recordRefreshLayout.refreshComplete();
                    recordRefreshLayout.loadMoreComplete(true);
                }
                recordEmptyView.setVisibility(View.VISIBLE);
            }

            public void handleSuccess(int arg0, Header[] arg1, String arg2,
                                      PKRecord arg3) {
                // Ends only the action that started this request, using the refresh flag captured
                // from the call.
                if (recordRefreshLayout != null) {
                    if (refresh) {
                        recordRefreshLayout.refreshComplete();
                    } else {
                        recordRefreshLayout.loadMoreComplete(true);
                    }
                }
                recordEmptyView.setVisibility(View.GONE);
                if (arg3 != null && arg3.getCode() == 200) {
                    // An empty page turns load-more off through loadMoreComplete(false). A
                    // load-more stops here and leaves the shown rows alone, while a refresh goes
                    // on to show the empty view.
                    if (arg3.getData() != null && arg3.getData().size() == 0) {
                        recordRefreshLayout.loadMoreComplete(false);
                        if (!refresh) {
                            return;
                        }
                    }
                    List<PKRecord.PkRecordInfo> infos = arg3.getData();
                    if (infos == null || infos.size() == 0) {
                        recordListView.setVisibility(View.GONE);
                        recordEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        recordListView.setVisibility(View.VISIBLE);
                        recordEmptyView.setVisibility(View.GONE);
                    }
                    // The adapter is attached on the first successful reply. updateRecords always
                    // gets the refresh flag, so a load-more's rows go to the same adapter.
                    if (recordListView.getAdapter() == null) {
                        recordAdapter.updateRecords(arg3.getData(), refresh);
                        recordListView.setAdapter(recordAdapter);
                    } else {
                        recordAdapter.updateRecords(arg3.getData(), refresh);
                    }
                }
            }
        });
    }

    /**
     * Stores the remaining seconds and shows the popup. No tick is posted, so the labels change
     * only once startRichCountdown or another what-1 message runs.
     */
    public void showWithCountdown(PKData data) {
        if (data != null) {
            richCountdownSeconds = data.getRemaintime();
        }
        show();
    }

    /**
     * Requests matching. On 200 it swaps the start button for cancel, shows the match timer and
     * starts it counting up from 1. A non-200 reply shows its message, and a null reply shows a
     * generic failure.
     */
    public void startMatch() {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        nsHttpClient.get("http://api.liveshow.example/live/roompk/match", null, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, Object errorResponse) {
                handleFailure(statusCode, headers, e, rawData, (BaseResultInfo) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, Object response) {
                handleSuccess(statusCode, headers, rawData, (BaseResultInfo) response);
            }

            @Override
            protected Object parseResponse(String rawData, boolean isFailure) throws Throwable {
                return parseBody(rawData, isFailure);
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, BaseResultInfo response) {
                if (response != null) {
                    if (response.getCode() == 200) {
                        matchStartButton.setVisibility(View.GONE);
                        matchCancelButton.setVisibility(View.VISIBLE);
                        ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "正在匹配中");
                        matchTimerText.setVisibility(View.VISIBLE);
                        startMatchCountdown(0);
                        return;
                    } else {
                        ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "匹配失败 :" + response.getMessage());
                        return;
                    }
                }
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "匹配失败");
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable e, String rawData, BaseResultInfo errorResponse) {
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "网络请求失败!");
            }

            protected BaseResultInfo parseBody(String rawData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据解析异常，请重试");
                }
                return null;
            }
        });
    }

    /**
     * Cancels matching. On 200 it restores the start button and stops the match timer through
     * onMatchStopped. Other codes and null replies only show a notice.
     */
    public void cancelMatch() {
        NSHttpClient client = NSHttpClient.getInstance();
        client.get("http://api.liveshow.example/live/roompk/cancelmatch", null, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, Object errorResponse) {
                handleFailure(statusCode, headers, e, rawData, (BaseResultInfo) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, Object response) {
                handleSuccess(statusCode, headers, rawData, (BaseResultInfo) response);
            }

            @Override
            protected Object parseResponse(String rawData, boolean isFailure) throws Throwable {
                return parseBody(rawData, isFailure);
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, BaseResultInfo response) {
                if (response != null) {
                    if (response.getCode() == 200) {
                        matchStartButton.setVisibility(View.VISIBLE);
                        matchCancelButton.setVisibility(View.GONE);
                        ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "取消匹配成功");
                        onMatchStopped(true);
                        return;
                    } else {
                        ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "取消匹配失败 :" + response.getMessage());
                        return;
                    }
                }
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "取消匹配失败");
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable e, String rawData, BaseResultInfo errorResponse) {
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "网络请求失败!");
            }

            protected BaseResultInfo parseBody(String rawData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据解析异常，请重试");
                }
                return null;
            }
        });
    }

    /**
     * Reloads the invitation list that feeds both the invite page and the rich PK page. It is
     * triggered by page selection, by onRespond two seconds after a reply, and by showInvite.
     */
    public void loadPkList() {
        NSHttpClient client = NSHttpClient.getInstance();
        client.get("http://api.liveshow.example/live/roompk/getPkList", null, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, Object errorResponse) {
                handleFailure(statusCode, headers, e, rawData, (PKListBean) errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, Object response) {
                handleSuccess(statusCode, headers, rawData, (PKListBean) response);
            }

            @Override
            protected Object parseResponse(String rawData, boolean isFailure) throws Throwable {
                return parseBody(rawData, isFailure);
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, PKListBean response) {
                if (response != null) {
                    // A 200 reply with a non-null list refills competitionPkList, then fills
                    // richPkList with the type-8 entries. An empty list leaves the rich list empty
                    // and returns after notifying only the rich adapter; the invite adapter
                    // already got its data above.
                    if (response.getCode() == 200 && response.getData().getPklist() != null) {
                        competitionPkList.clear();
                        competitionPkList.addAll(response.getData().getPklist());
                        // The invite adapter is created on the first reply with data, and later
                        // replies reuse it.
                        if (competitionAdapter == null) {
                            competitionAdapter = new PkListAdapter(context, competitionPkList, PkCompetitionPopup.this);
                            competitionListView.setAdapter(competitionAdapter);
                        } else {
                            competitionPkList.clear();
                            competitionPkList.addAll(response.getData().getPklist());
                            competitionAdapter.notifyDataSetChanged();
                        }
                        richPkList.clear();
                        if (response.getData().getPklist().size() <= 0) {
                            richAdapter.notifyDataSetChanged();
                            return;
                        }
                        // type 8 entries also go to the rich PK page
                        for (int i = 0; i < response.getData().getPklist().size(); i++) {
                            PKListBean.DataBean.PklistBean bean = response.getData().getPklist().get(i);
                            if (bean.getType() == 8) {
                                richPkList.add(bean);
                            }
                        }
                        richAdapter.notifyDataSetChanged();
                    } else if (response.getCode() != 400) {
                    } else {
                        // 400 empties both lists. competitionAdapter may still be null if no list
                        // has loaded yet, hence the early return.
                        competitionPkList.clear();
                        richPkList.clear();
                        richAdapter.notifyDataSetChanged();
                        if (competitionAdapter == null) {
                            return;
                        }
                        competitionAdapter.notifyDataSetChanged();
                    }
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable e, String rawData, PKListBean errorResponse) {
                ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "网络连接失败!请重试!");
            }

            protected PKListBean parseBody(String rawData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawData, PKListBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据解析异常，请重试");
                }
                return null;
            }
        });
    }

    /**
     * Switches all three pages to their countdown rows and hides their start buttons and the
     * invite timer text. Ticking does not start here; startRichCountdown runs the labels, and
     * resetButtons undoes this.
     */
    public void showCountdownPanel(PKData content) {
        if (content != null) {
            richCountdownSeconds = content.getRemaintime();
        }
        competitionCountdownLayout.setVisibility(View.VISIBLE);
        pkButtonsLayout.setVisibility(View.GONE);
        richButtonsLayout.setVisibility(View.GONE);
        sendingInviteText.setVisibility(View.GONE);

        qualifyingCountdownLayout.setVisibility(View.VISIBLE);
        richCountdownLayout.setVisibility(View.VISIBLE);
        if(matchButtonsLayout != null){
            matchButtonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inverse of showCountdownPanel, and it also puts the invite start button back. Every timer
     * case calls it when its counter is zero, as do finishPk and cancelAndReset.
     */
    public void resetButtons() {
        competitionCountdownLayout.setVisibility(View.GONE);
        pkButtonsLayout.setVisibility(View.VISIBLE);
        startPkButton.setVisibility(View.VISIBLE);
        cancelPkButton.setVisibility(View.GONE);
        sendingInviteText.setVisibility(View.GONE);

        qualifyingCountdownLayout.setVisibility(View.GONE);
        richButtonsLayout.setVisibility(View.VISIBLE);
        richCountdownLayout.setVisibility(View.GONE);
        if(matchButtonsLayout != null){
            matchButtonsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * position is the remaining seconds, and the first tick shows position - 1. With 5, the labels
     * show 4, 3, 2, 1, and the reset runs four seconds after the first tick. Pending what-1
     * messages are removed first so only one chain runs.
     */
    public void startRichCountdown(int position) {
        countdownHandler.removeMessages(1);
        richCountdownSeconds = position - 1;
        countdownHandler.sendEmptyMessage(1);
    }

    /**
     * Starting at position + 1 keeps the counter above zero, so the first tick draws instead of
     * resetting. Position 0 shows 1, 2, 3 and so on. Removing earlier what-2 messages prevents a
     * second chain from counting twice per second.
     */
    public void startMatchCountdown(int position) {
        countdownHandler.removeMessages(2);
        matchElapsedSeconds = position + 1 ;
        countdownHandler.sendEmptyMessage(2);
        matchStartButton.setVisibility(View.GONE);
        matchCancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Always stops the match timer, hides its text and zeroes its counter. Only when state is true
     * does it also put the start button back in place of cancel.
     */
    public void onMatchStopped(boolean state) {
        if (state) {
            matchCancelButton.setVisibility(View.GONE);
            matchStartButton.setVisibility(View.VISIBLE);
        }
        countdownHandler.removeMessages(2);
        matchTimerText.setVisibility(View.GONE);
        matchElapsedSeconds = 0;
    }

    /**
     * Shows the invite timer text and starts counting from position + 1, after dropping any
     * earlier what-3 chain so the timer never ticks twice per second.
     */
    public void startPkCountdown(int position) {
        sendingInviteText.setVisibility(View.VISIBLE);
        countdownHandler.removeMessages(3);
        pkElapsedSeconds = position + 1 ;
        countdownHandler.sendEmptyMessage(3);
    }

    /**
     * Stops the invite timer and hides its text. It also hides the match timer text and zeroes
     * matchElapsedSeconds without removing what-2 messages, so a match tick still queued takes the
     * reset branch when it runs.
     */
    public void stopPkCountdown() {
        sendingInviteText.setVisibility(View.GONE);
        countdownHandler.removeMessages(3);
        matchTimerText.setVisibility(View.GONE);
        matchElapsedSeconds = 0;
    }

    /**
     * Resets the buttons right away instead of waiting for the cancel reply, so the idle state
     * shows even if the server refuses. cancelPk's success handler applies the same states again
     * later.
     */
    public void cancelAndReset() {
        cancelPk();
        resetButtons();
        startPkButton.setVisibility(View.VISIBLE);
        cancelPkButton.setVisibility(View.GONE);
        sendingInviteText.setVisibility(View.GONE);
    }

    /** An invitation arrived: opens the PK tab with the refreshed invitation list (accept / refuse there). */
    public void showInvite() {
        loadPkList();
        show();
        goToMatchTab();
    }

    /** The PK ended: stops its countdown and puts the start buttons back. */
    public void finishPk() {
        // Dropping the queued what-1 messages first keeps a last tick from redrawing the countdown
        // labels after they are hidden.
        countdownHandler.removeMessages(1);
        richCountdownSeconds = 0;
        resetButtons();
        onMatchStopped(true);
    }

    /**
     * Clears every queued timer tick and the delayed list reload from onRespond, because all of
     * them share countdownHandler, and then closes the window. show does not restart the timers.
     */
    public void dismiss() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }
}
