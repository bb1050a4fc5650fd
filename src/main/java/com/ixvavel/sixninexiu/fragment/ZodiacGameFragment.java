/*
 * Runs a game room screen: on creation it turns away anchors and users whose wealth is below a set
 * threshold, then builds a 4:3 video area, a three-page pager of chat, audience and more
 * fragments, and an HTTP room-entry request. When entry succeeds, handleEnterResult stores the
 * RoomInfo and starts a chat socket and a game socket, both given the same Handler, then loads
 * recent bet records. The Handler is where the work happens: chat messages update the chat list,
 * audience count, balances, gift effects and red packets, while game messages drive CupidView's
 * round state and build pendingMessages that onRoundEnd later adds to the chat. closePanel
 * releases the sockets, views and Handler, and most LiveRoomHost callbacks act through the shared
 * tabIndex and the keyboard layout state.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ZodiacHistoryAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.GameMessage;
import com.ixvavel.sixninexiu.bean.GameUserInfo;
import com.ixvavel.sixninexiu.bean.RedPacket;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.ZodiacGiftInfo;
import com.ixvavel.sixninexiu.bean.ZodiacHistoryInfos;
import com.ixvavel.sixninexiu.bean.ZodiacHistoryItem;
import com.ixvavel.sixninexiu.bean.ZodiacPositionEntity;
import com.ixvavel.sixninexiu.common.callback.KeyListener;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.ChatConnection;
import com.ixvavel.sixninexiu.common.util.ChatController;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.GameSocketManager;
import com.ixvavel.sixninexiu.common.util.SofaSeatManager;
import com.ixvavel.sixninexiu.common.util.LiveGiftEffects;
import com.ixvavel.sixninexiu.common.util.LiveGiftPanel;
import com.ixvavel.sixninexiu.common.util.LiveGiftViewManager;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.RedPacketView;
import com.ixvavel.sixninexiu.common.util.RunwayMessageRenderer;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.settings.EgeSettingsStore;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.net.ChatClient;
import com.ixvavel.sixninexiu.lib.net.GameClient;
import com.ixvavel.sixninexiu.login.LoginErrorHandler;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.view.ResizeLayout;
import com.ixvavel.sixninexiu.view.TextViewRunway;
import com.ixvavel.sixninexiu.view.game.CupidView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ZodiacGameFragment extends Fragment implements View.OnClickListener, KeyListener, LiveRoomHost, CupidView.GameStateListener {
    /**
     * Log tag used by closePanel and by the audience-count logging in the Handler.
     */
    private static String TAG = "ZodiacFragment";
    private String cupidTag = "CupidFragment";
    /**
     * Set by closePanel. onActivityCreated checks it so that a fragment already closed in onCreate
     * does not go on to request room entry.
     */
    private boolean exiting = false;

    /**
     * Sent as the "rid" parameter of the entry request and returned by getRoomId.
     */
    private String roomId = "99002";

    /**
     * Null until handleEnterResult accepts a code 200 response. The sockets, the red packet view
     * and the game reconnect all read it after that point.
     */
    private RoomInfo roomInfo;

    /**
     * Singleton from ChatConnection.getInstance(), set up in handleEnterResult and released and
     * set to null in closePanel.
     */
    private ChatConnection chatManager;
    /**
     * Singleton game socket. It is also released and rebuilt when a game message 111 carries an
     * unhandled result code, and it is passed to CupidView to send bets.
     */
    private GameSocketManager rankManager;
    private RunwayMessageRenderer runwayManager;
    private LiveGiftPanel cupidPanel;
    private LiveGiftEffects animController;
    CupidView cupidView;
    private LiveChatFragment2 chatFragment;
    private LiveMoreFragment moreFragment;
    private AudienceListFragment userListFragment;
    /**
     * Built only after a successful room entry. getUserList, blockUser, getOwnerUser and
     * updateUser dereference it without a null check, so they need the room to be entered first.
     */
    private ChatController chatGuard = null;

    /**
     * Created lazily in the entry request's onStart and reused on later starts. onDestroy
     * dismisses it.
     */
    private Dialog loadingDialog;

    private FrameLayout redpack_linear;
    private RedPacketView redPacketManager;

    private ImageView historyBtn;

    private TextViewRunway giftMarquee;
    private TextViewRunway cupidTextMsg;
    private LinearLayout broadcastLayout;

    public ViewPager viewPager;
    private TextView chatTab;
    private TextView rankTab;
    private TextView audienceTab;
    private TextView moreTab;
    private View tabIndicator;
    /**
     * Has four slots, but only indices 0 to 2 are filled. TabPagerAdapter reports three pages, so
     * index 3 is never requested.
     */
    private Fragment[] pagerFragments = new Fragment[4];
    private View chatPositionLayout;
    private LinearLayout indicatorLayout;
    /**
     * Logical tab: 0 and 1 both sit on outer page 0 and pick the chat fragment's inner page 0 or
     * 1, 2 is the audience page and 3 is the more page. Keyboard handling acts only on tabs 0 and
     * 1.
     */
    private int tabIndex;

    private RelativeLayout videoLayout;
    private RelativeLayout rootLayout;

    private ViewStub luckDrawStub;
    private ViewStub inputStub;
    /**
     * Records whether the history popup opened with no rows, so that a later MSG_HISTORY_REFRESH
     * knows it must show the list and hide the empty view.
     */
    private boolean historyEmpty = false;

    /**
     * Becomes true when the setLoading runnable runs and false when the reloadRoom runnable runs.
     * isLoggedIn returns it.
     */
    private boolean keyboardShow = false;

    private FrameLayout groupGiftView;

    /**
     * Keyboard height in pixels reported by ResizeLayout, reset to 0 when the keyboard hides.
     * getOnlineCount returns it.
     */
    private int keyboardHeight;

    TranslateAnimation startAnimation;
    /**
     * Handler message that clears mIsPrepareExit once the back-key confirmation window has passed.
     */
    private static final int MSG_EXIT_CONFIRM_RESET = 5001;

    //关闭按键确认码
    private boolean mIsPrepareExit = false;

    /**
     * Length of the window in which a second back press closes the room.
     */
    private static final int EXIT_CONFIRM_DELAY_MS = 2000;

    /**
     * Last known audience count, shown in the audience tab as "观众(n)".
     */
    private int audiencecount;
    private ViewStub giftStub;
    private LiveGiftViewManager giftViewManager;

    /**
     * Persisted switch for gift and win effects. It gates gift animations (chat message 8) and the
     * large-win effect (message 9), and the zodiac_effects button toggles it.
     */
    private EgeSettingsStore showEffectSetting;

    private SofaSeatManager giftListener;
    private ImageView effectsButton;

    private List<ZodiacPositionEntity> zodiacPositions;
    private List<ZodiacPositionEntity> lastPositions;

    /**
     * Turns an outer pager position back into a logical tab and applies it through setRoomMode, so
     * swiping and tab clicks end in the same state.
     */
    private ViewPager.OnPageChangeListener viewOnPagerChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Outer page 0 holds two logical tabs. The chat fragment's currentPage (0 or 1) picks
            // one of them, and later pages shift by one: position 1 becomes tab 2 and position 2
            // becomes tab 3.
            if (position == 0)
                tabIndex = getDataStore().currentPage + position;
            else
                tabIndex = position + 1;
            setRoomMode(tabIndex);
        }

    };
    /**
     * Display width in pixels, read in initViews. It sizes gift and flying-text effects and is the
     * default indicator slot width.
     */
    private int screenWidth;
    /**
     * Height of the video area as set in initVideoView, i.e. three quarters of the screen width.
     */
    private int screenHeight;

    /**
     * Written by parseHistoryResponse as a side effect and returned from it, so a later request
     * that gets empty JSON returns the previous result.
     */
    private ZodiacHistoryInfos historyInfos;
    private ZodiacHistoryAdapter adapter;

    /**
     * Returns the host activity through getActivity2, so it returns null while the fragment is
     * detached.
     */
    @Override
    public Context getContext() {
        return getActivity2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both admission checks read the global logged-in user. With no logged-in user, neither
        // check runs.
        super.onCreate(savedInstanceState);
        // An anchor account is closed at once, and the early return skips the wealth check.
        if (null != ZalvoTiaApplication.mUserBase && ZalvoTiaApplication.mUserBase.getIs_anchor() == 1) {
            //阻止主播进入游戏房
            ToastUtils.showToast(getActivity(), "主播不允许进入游戏房！");
            closePanel();
            return;
        }

        // A wealth below 742000 shows the toast and calls closePanel. closePanel sets exiting,
        // which stops onActivityCreated from sending the entry request.
        if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getWealth() < 742000) {
            ToastUtils.showToast(getActivity(), "六富以下不允许进入该房间！");
            closePanel();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: the effect setting must exist before initViews reads it for the
        // effects icon, and initVideoView must run before initViews because initViews reads
        // videoLayout's height and passes videoLayout to LiveGiftEffects.
        super.onActivityCreated(savedInstanceState);

        showEffectSetting = new EgeSettingsStore(getActivity());
        initVideoView(getView());
        initViews(getView());

        // Skipped when onCreate already rejected the user, so no request or sockets are started
        // for a room that is closing.
        if (!exiting) {
            enterRoom();
        }

        // Created after initViews because it needs the giftMarquee view found there.
        runwayManager = new RunwayMessageRenderer(giftMarquee, getActivity(), this);

        TextFormatter.init();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come only from the hosting
        // container when it is attached.
        View v = inflater.inflate(R.layout.ns_cupid_layout, null);

        return v;
    }

    /***
     * 显示礼物连击的状态
     *
     * @param gid
     */
    private void showGiftStatus(String gid) {

        // Two gift display slots. If slot one is free, message 3910 is queued. If slot one is busy
        // with a different combo key (or has none) and slot two is free, 3911 is queued. If slot
        // one shows the same key, or both slots are busy, nothing is queued.
        if (giftViewManager != null) {
            if (giftViewManager.slotOneBusy) {
                if (TextUtils.isEmpty(giftViewManager.firstContinuousKey) || !giftViewManager.firstContinuousKey.equals(gid)) {
                    if (!giftViewManager.slotTwoBusy) {
                        //礼物框2号通道
                        LogUtil2.d("MBLiveGiftViewManager", "2号展示位   开始却消息");
                        giftViewManager.enqueueMessage(3911, "");
                    }
                }
            } else {
                //礼物框1号通道
                LogUtil2.d("MBLiveGiftViewManager", "1号展示位   开始消息");
                giftViewManager.enqueueMessage(3910, "");
            }
        }

    }


    /***
     * 初始化界面元素
     *
     * @param root
     */
    private void initViews(View root) {

        // Runs after initVideoView because the screenHeight read below depends on the video layout
        // params set there.
        inputStub = (ViewStub) root.findViewById(R.id.vs_input_layout);
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = videoLayout.getLayoutParams().height;

        rootLayout = (RelativeLayout) root.findViewById(R.id.ns_live_room_root);
        groupGiftView = (FrameLayout) root.findViewById(R.id.ns_groupgiftview);
        giftMarquee = (TextViewRunway) root.findViewById(R.id.ns_live_gift_marquee);
        viewPager = (ViewPager) root.findViewById(R.id.moretab_viewPager);
        // A limit of 3 keeps all three pages in memory, so switching tabs does not rebuild the
        // chat or audience fragments.
        viewPager.setOffscreenPageLimit(3);
        indicatorLayout = (LinearLayout) root.findViewById(R.id.moretab_indicator);
        chatPositionLayout = root.findViewById(R.id.chat_position_layout);
        chatTab = (TextView) root.findViewById(R.id.tab_00);
        rankTab = (TextView) root.findViewById(R.id.tab_01);
        audienceTab = (TextView) root.findViewById(R.id.tab_02);
        moreTab = (TextView) root.findViewById(R.id.tab_03);
        tabIndicator = root.findViewById(R.id.tab_tag);

        // Gift and win animations draw over the video area and the group gift frame. The Handler's
        // chat cases 8, 9, 12, 13 and 21 use this controller.
        animController = new LiveGiftEffects(videoLayout, groupGiftView);

        chatTab.setOnClickListener(this);
        rankTab.setOnClickListener(this);
        audienceTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        viewPager.setOnPageChangeListener(viewOnPagerChangeListener);

        // Each child fragment gets this fragment as its LiveRoomHost, which is how they reach the
        // room info, chat controller and tab methods below.
        chatFragment = new LiveChatFragment2();
        chatFragment.setTabType(3);
        chatFragment.setLiveController(this);
        pagerFragments[0] = chatFragment;


        userListFragment = new AudienceListFragment();
        userListFragment.setRoomInfo(this);
        pagerFragments[1] = userListFragment;

        moreFragment = new LiveMoreFragment();
        moreFragment.setLiveRoom(this);
        moreFragment.setAnchor(true);
        pagerFragments[2] = moreFragment;

        // Uses the child fragment manager so the pager's fragments are owned by this fragment and
        // not by the activity.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        broadcastLayout = (LinearLayout) root.findViewById(R.id.live_broadcast_linear);
        cupidTextMsg = (TextViewRunway) broadcastLayout.findViewById(R.id.runway);
        giftStub = (ViewStub) root.findViewById(R.id.vs_showgift_layout);


        // Takes the roomInfo field as it is at this point. That field is assigned only later, in
        // handleEnterResult.
        giftViewManager = new LiveGiftViewManager(getActivity2(), giftStub, roomInfo);

        redpack_linear = (FrameLayout) root.findViewById(R.id.fl_redpacket);

        effectsButton = (ImageView) root.findViewById(R.id.zodiac_effects);
        root.findViewById(R.id.zodiac_instruction).setOnClickListener(this);
        effectsButton.setOnClickListener(this);

        // The icon is set from the saved effect setting at startup, and onClick keeps icon and
        // setting in step afterwards.
        effectsButton.setImageResource(showEffectSetting.isShowEffect() ? R.drawable.zodiac_open_effectse : R.drawable.zodiac_close_effects);


        ResizeLayout resize_layout = (ResizeLayout) root.findViewById(R.id.resizelayout);
        resize_layout.setOnKeyboardShowListener(new ResizeLayout.KeyboardListener() {

            @Override
            public void onLayoutChanged() {

            }

            @Override
            public void onKeyboardHidden() {

                // While the gift panel's custom count input is visible, hiding the keyboard only
                // closes that input and leaves the chat layout and keyboardHeight as they are.
                if (cupidPanel != null && cupidPanel.customCountView != null && cupidPanel.customCountView.isShown()) {
                    cupidPanel.dismissCustomCount();
                    return;
                }
                // The chat layout is restored only on the chat tabs (0 and 1), and only when the
                // chat input is not visible.
                keyboardHeight = 0;
                if (tabIndex == 0 || tabIndex == 1) {
                    if (!chatFragment.isInputVisible())
                        reloadRoom();
                }

            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {

                // A keyboard opened for the custom gift count is ignored, so the chat area is not
                // collapsed under the gift panel.
                if (cupidPanel != null && cupidPanel.customCountVisible) {
                    return;
                }

                ZodiacGameFragment.this.keyboardHeight = keyboardHeight;
                if (tabIndex == 0 || tabIndex == 1) {
                    // Passing false lets setLoading also keep the chat fragment on its current
                    // chat page.
                    setLoading(false);
                }

            }
        });
        // Applies the initial tab (tabIndex is 0 here) so the tab colours and indicator are
        // correct before any selection happens.
        setRoomMode(tabIndex);
        //抽奖布局
        luckDrawStub = (ViewStub) root.findViewById(R.id.live_luckdraw_stub);

        root.findViewById(R.id.iv_back).setOnClickListener(this);
        root.findViewById(R.id.rl_coin_value).setOnClickListener(this);
        root.findViewById(R.id.rl_dian_value).setOnClickListener(this);
        diamondCountView = (TextView) root.findViewById(R.id.tv_dian_value);
        coinCountView = (TextView) root.findViewById(R.id.tv_coin_value);
        // Shows the cached balance right away. Socket messages and onResume refresh it later.
        refreshBalance();


        historyBtn = (ImageView) root.findViewById(R.id.iv_zodiac_history);
        historyBtn.setOnClickListener(this);
    }


    //当前的余额信息
    private TextView diamondCountView;
    private TextView coinCountView;


    @SuppressLint("WrongViewCast")
    private void initVideoView(View root) {

        // Clicks on the video area close the chat fragment's face board (see onVideoClicked).
        videoLayout = (RelativeLayout) root.findViewById(R.id.ns_live_video_rela);
        videoLayout.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.width = ZalvoTiaApplication.getScreenWidth(getActivity());
        // Fixes the video area at 4:3. For example, a 1080 px wide screen gives 1080 * 3 / 4 = 810
        // px height, and this becomes screenHeight in initViews.
        layoutParams.height = layoutParams.width * 3 / 4;
        videoLayout.setLayoutParams(layoutParams);

        cupidView = (CupidView) root.findViewById(R.id.cv_gm_cupid);
        // Registers this fragment as the game view's listener. That is how the onRoundEnd callback
        // reaches it.
        cupidView.setGameListener(this);

    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed page titles. The live audience count is written to the audienceTab view by
         * updateAudience, not to this array.
         */
        private String[] titles = {"聊天", "观众(10000)", "更多"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initViews instead of creating new ones, so page state
            // stays shared with the fields above.
            return pagerFragments[position];
        }

    }

    //输赢的提示
    @Override
    public void onRoundEnd() {
        // Flushes the messages built by game message 104. It does nothing if no draw has been
        // received yet or if the chat fragment is missing.
        if (pendingMessages == null || chatFragment == null)
            return;
        for (ChatMessage chatMessage : pendingMessages) {
            // The -7 entry is the "selected zodiac" system line and is added as it is. Every other
            // entry is a player's win.
            if (chatMessage.getMsgId() == -7) {
                chatFragment.addChatMessage(chatMessage);
            } else {
                // A win is first added as a public -5 game message. If it belongs to the current
                // user, the same instance is then switched to -6 and added again, and the balance
                // it carries replaces the cached one.
                chatMessage.setMsgId(-5);
                chatMessage.setGameName("爱神之箭");
                chatFragment.addChatMessage(chatMessage);
                if (ZalvoTiaApplication.mUserBase != null) {
                    if (ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getUid()) {
                        chatMessage.setMsgId(-6);
                        chatFragment.addChatMessage(chatMessage);
                        //刷新余额
                        ZalvoTiaApplication.mUserBase.setMoney(chatMessage.getMoney());
                        ZalvoTiaApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
                        refreshBalance();
                    }
                }
            }
        }
    }

    //刷新余额
    private void refreshBalance() {
        // Writes tokencoin to the diamond label and money to the coin label. Each label is skipped
        // while it is null, so calls made before initViews do nothing.
        if (null != ZalvoTiaApplication.mUserBase) {
            if (diamondCountView != null) {
                diamondCountView.setText(ZalvoTiaApplication.mUserBase.getTokencoin() + "");
            }
            if (coinCountView != null) {
                coinCountView.setText(ZalvoTiaApplication.mUserBase.getMoney() + "");
            }
        }
    }


    /**
     * 进入房间
     */
    private void enterRoom() {
        // Sends rid, device code and, when logged in, the user token. The response handler parses
        // into EnterRoomResultInfo and routes both outcomes to the methods below.
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();

        params.put("rid", roomId);
        params.put("mac", ZalvoTiaApplication.IMEIcode);
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }

        client.get("https://api.gameroom.example/v2/room_live/enterRoom", params, new BaseJsonHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String responseString, Object responseData) {
                handleFailureResponse(statusCode, headers, throwable, responseString, (EnterRoomResultInfo) responseData);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                handleSuccessResponse(statusCode, headers, rawJsonResponse, (EnterRoomResultInfo) response);
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

                return parseEnterRoomResponse(rawJsonData, isFailure);
            }

            // Reuses a dialog built by an earlier start. If the fragment is already detached, it
            // returns without showing one.
            @Override
            public void onStart() {
                super.onStart();
                if (loadingDialog != null) {
                    loadingDialog.show();
                } else {
                    if (getActivity() == null)
                        return;
                    loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "初始化房间信息……", false);
                    loadingDialog.show();
                }

            }

            // A JSON syntax error is logged and turned into null. handleSuccessResponse then
            // treats that null as a failed entry.
            protected EnterRoomResultInfo parseEnterRoomResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, EnterRoomResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;


            }

            public void handleSuccessResponse(int statusCode, Header[] headers, String rawJsonResponse, EnterRoomResultInfo response) {

                // A response that did not parse is passed to LoginErrorHandler when there is a
                // body, and the room closes either way.
                if (response != null) {
                    handleEnterResult(response);
                } else {
                    if (!TextUtils.isEmpty(rawJsonResponse)) {
                        LoginErrorHandler errorHandler = new LoginErrorHandler();
                        errorHandler.handleErrorJson(getActivity(), rawJsonResponse);
                    }

                    closePanel();
                }
            }

            // Any transport failure dismisses the loading dialog, shows a timeout toast and closes
            // the room.
            public void handleFailureResponse(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, EnterRoomResultInfo errorResponse) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
                closePanel();
            }
        });
    }

    private void handleEnterResult(EnterRoomResultInfo enterRoomResultInfo) {

        // On code 200, the block and kick checks run before roomInfo is stored, so a rejected
        // entry closes without starting any socket.
        if (enterRoomResultInfo.getCode() == 200) {

            RoomInfo roomInfo = enterRoomResultInfo.getData();
            if (roomInfo.isIs_block()) {
                ToastUtils.showToast(getActivity(), "你已被封禁，请联系官方人员解禁");
                closePanel();

                return;
            }
            if (roomInfo.isIs_kicked()) {
                ToastUtils.showToast(getActivity(), "你已被踢出房间");
                closePanel();
                return;
            }
            // Stored before the sockets are set up, because both sockets and the red packet view
            // are given this RoomInfo.
            this.roomInfo = roomInfo;
            this.updateAudience(roomInfo);

            chatFragment.initChatAdapters(ZalvoTiaApplication.mUserBase);
            userListFragment.loadAudience();


            chatManager = ChatConnection.getInstance();
            // Both sockets get the Handler, so all of their messages are handled in the switch in
            // handleMessage. Each is initialised before connect is called.
            chatManager.init(ZalvoTiaApplication.mUserBase, handler, roomInfo);
            chatManager.connect();


            rankManager = GameSocketManager.getInstance();
            rankManager.init(ZalvoTiaApplication.mUserBase, handler, roomInfo);
            rankManager.connect();

            if (cupidView != null) {
                // The game view sends bets through the game socket. cupidView is null if
                // closePanel already released it.
                cupidView.setBetSender(rankManager);
            }


            chatGuard = new ChatController(getActivity(), chatManager, this, true);
            // A user banned from speaking is muted from the start. Chat messages 16 and 17 toggle
            // this later.
            if (roomInfo.isbanspeek()) {
                chatGuard.muted = true;
            }
            cupidPanel = new LiveGiftPanel(this, viewPager,
                    2,
                    inputStub);

            // The anchor built from artistuid and nickname becomes both the private chat target
            // and the gift panel's recipient.
            UserBase anchor = new UserBase(Long.valueOf(roomInfo.getArtistuid()),
                    roomInfo.getNickname());
            chatGuard.selectPrivateTarget(anchor);
            cupidPanel.setTargetUser(anchor);
            // The red packet view is created here only if the room already has one. Otherwise chat
            // message 71 creates it later.
            if (roomInfo != null && roomInfo.getRedbag() != null) {
                if (redPacketManager == null) {
                    redPacketManager = new RedPacketView(getActivity(), redpack_linear,
                            roomInfo);
                }
            }
            // The dialog is dismissed only on this success path. The error branches below leave it
            // to closePanel and onDestroy.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }


            // History is requested only after a successful entry, so the history popup is empty
            // until this request completes or a draw arrives.
            loadBetRecord();

        } else if (4401 == enterRoomResultInfo.getCode()) {
            ToastUtils.showToast(getActivity(), "已在黑名单");
            closePanel();
        } else if (4402 == enterRoomResultInfo.getCode()) {
            ToastUtils.showToast(getActivity(), "已在房间中");
            closePanel();
        } else if (4000 == enterRoomResultInfo.getCode()) {
            ToastUtils.showToast(getActivity(), "网络异常，请检查网络连接");
            closePanel();
        } else {
            // Any other code shows the server message, or a generic retry text when it is empty,
            // followed by the code.
            String message = enterRoomResultInfo.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = "初始化信息失败，请重试";
            }
            ToastUtils.showToast(getActivity(), message + " 错误码：" + enterRoomResultInfo.getCode());
            closePanel();
        }
    }

    private void updateAudience(RoomInfo roomInfo2) {
        // The count from the entry result seeds the audience tab. Chat messages 2 and 1001 update
        // it later.
        audiencecount = roomInfo2.getUsercount();
        audienceTab.setText("观众(" + audiencecount + ")");
    }

    /**
     * Tab shown before the current setRoomMode call, used as the start point of its animation.
     */
    private int currentTab;
    /**
     * Width of the four-slot indicator strip, 0 until the first setRoomMode, which sets it to
     * screenWidth.
     */
    private int indicatorSlotWidth;

    @Override
    public void setRoomMode(int index) {
        if (indicatorSlotWidth == 0)
            indicatorSlotWidth = screenWidth;
        // Highlights exactly one of the four tab labels. Any index outside 0 to 3 leaves all four
        // in the normal colour.
        chatTab.setTextColor(index == 0 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        rankTab.setTextColor(index == 1 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        audienceTab.setTextColor(index == 2 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        moreTab.setTextColor(index == 3 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        // Starts an animation using tab indices as offsets. updateTabIndicator below then starts a
        // new animation on the same view with pixel offsets, and that one takes its place.
        animateIndicator(currentTab, index);
        currentTab = index;
        tabIndex = index;
        // Selecting tab 1 clears the red dot that chat message 4 puts on that tab.
        if (tabIndex == 1) {
            rankTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        updateTabIndicator(index);
    }

    @Override
    public void addUser(UserBase userBase) {

        // Records the user as a recent chat contact when the room has been entered. Before that,
        // chatGuard is null and the call is skipped.
        if (chatGuard != null)
            chatGuard.addRecentUser(userBase);

    }

    @Override
    public void removeUser(UserBase userBase) {
        if (chatGuard != null)
            chatGuard.addRecentUser(userBase);
        if (cupidPanel != null)
            cupidPanel.setTargetUser(userBase);
    }

    @Override
    public void scrollToBottom() {
        // Opens the gift panel. It needs a successful room entry, since cupidPanel is built in
        // handleEnterResult.
        cupidPanel.show();
    }

    @Override
    public void sendMessage(String message) {

    }

    @Override
    public ArrayList<UserBase> getUserList() {
        return chatGuard.getRecentUsers();
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    @Override
    public UserBase getCurrentUser() {
        // Reads the global logged-in user, which may be null for a guest.
        return ZalvoTiaApplication.mUserBase;
    }

    @Override
    public ViewStub getEmptyStub() {
        return luckDrawStub;
    }

    public void setLuckDrawStub(ViewStub stub) {
        luckDrawStub = stub;
    }


    @Override
    public void setMicEnabled(boolean enable) {

    }

    @Override
    public void showToast(String msg) {

    }

    /**
     * On the first back press it arms the flag and schedules its reset after
     * EXIT_CONFIRM_DELAY_MS. A second press inside that window closes the room. Both paths return
     * false, and other keys return true.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mIsPrepareExit) {
                mIsPrepareExit = true;
                ToastUtils.showToast(getActivity(), "再按一次退出游戏房");
                handler.sendEmptyMessageDelayed(MSG_EXIT_CONFIRM_RESET, EXIT_CONFIRM_DELAY_MS);
                return false;
            }
            this.closePanel();
            return false;
        }
        return true;
    }

    @Override
    public ChatController getMessageList() {
        return chatGuard;
    }

    @Override
    public UserBase getAnchorUser() {
        // Returns null before room entry. Otherwise it returns the chat controller's public
        // target.
        if (chatGuard == null)
            return null;
        return chatGuard.getPublicTarget();
    }

    @Override
    public void blockUser(UserBase userBase) {
        chatGuard.setPublicTarget(userBase);
    }


    @Override
    public LiveChatFragment2 getDataStore() {
        return chatFragment;
    }


    @Override
    public UserBase getOwnerUser() {
        return chatGuard.getPrivateTarget();
    }

    @Override
    public void updateUser(UserBase userBase) {
        chatGuard.setPrivateTarget(userBase);
    }

    @Override
    public void playEntryAnimation() {

    }

    @Override
    public void closePanel() {
        // When more than one back-stack entry exists, only the top entry is popped and nothing is
        // released. Full teardown happens only for the last entry.
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 1) {
            Log.e(TAG, fm.getBackStackEntryCount() + "STACK");
            fm.popBackStack();
            return;
        }
        // The activity is finished first, and the views and sockets are released afterwards in
        // this same call. Each release is guarded because closePanel can run before initViews or
        // before room entry.
        exiting = true;
        if (getActivity() != null) {
            getActivity().finish();
        }
        if (giftMarquee != null)
            giftMarquee.stop();

        if (cupidTextMsg != null)
            cupidTextMsg.stop();


        if (cupidView != null) {
            cupidView.release();
            // Set to null so later game messages that check for null skip the view once it has
            // been released.
            cupidView = null;
        }

        if (cupidPanel != null) {
            cupidPanel.release();
        }

        if (giftViewManager != null) {
            giftViewManager.reset();
        }

        // Sockets are released and set to null, so the Handler's later null checks skip them.
        if (chatManager != null) {

            chatManager.release();
            chatManager = null;
        }

        if (rankManager != null) {
            rankManager.release();
            rankManager = null;
        }


        // Removing all callbacks drops pending history refreshes and the exit-flag reset. Setting
        // handler to null stops further posts from this fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        //是否刷新首页
        EventBus.getInstance().post("action_closeing_liveroom", EventBus.DEFAULT_CODE, null);
        //是否刷新消息角标
        EventBus.getInstance().post("action_refersh_badge", EventBus.DEFAULT_CODE, null);

    }

    @Override
    public void onPause() {
        super.onPause();
        //页面结束统计
        StatsTracker.onPageEnd("十二生肖");
    }

    @Override
    public void onResume() {
        super.onResume();
        //页面开始统计
        StatsTracker.onPageStart("十二生肖");
        // Refreshing on resume picks up balance changes made elsewhere, such as after returning
        // from ZhifuActivity.
        refreshBalance();

    }


    @Override
    public void onDestroy() {
        // Dismisses the entry dialog so it does not outlive the fragment when an error branch
        // closed the room while the dialog was showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void hideKeyboard() {
        // Moves the outer pager to the chat page.
        viewPager.setCurrentItem(0);
    }


    @Override
    public void dismissDialog() {
        // Moves the outer pager to the audience page.
        viewPager.setCurrentItem(1);
    }

    @Override
    public boolean isShowingPanel() {
        // Reports whether the chat fragment is on its second inner page. It returns false if the
        // chat fragment does not exist.
        return chatFragment != null ? chatFragment.isOnSecondPage() : false;
    }

    private int currentIndicatorPos = 0;

    @Override
    public void setLoading(final boolean setStyle) {

        // Posted so the change runs after the current layout pass. It collapses the chat position
        // layout to zero height, makes the backgrounds transparent and blocks touches on the pager
        // while the keyboard is up.
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                // Only a false argument on a chat tab keeps the chat fragment on its current page.
                // The keyboard listener passes false.
                if (!setStyle && (tabIndex == 0 || tabIndex == 1)) {
                    chatFragment.keepChatPage();
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                chatPositionLayout.setLayoutParams(params);
                broadcastLayout.setBackgroundResource(R.color.ns_live_broadcast_bg);
                if (chatFragment != null)
                    chatFragment.getContentView().setBackgroundColor(getResources().getColor(R.color.ns_live_bg_trans));
                viewPager.setBackgroundColor(getResources().getColor(R.color.ns_live_bg_trans));
                viewPager.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch, so the pager cannot be swiped while
                        // this state is active.
                        return true;
                    }
                });
                keyboardShow = true;
            }

        });
    }

    @Override
    public int getOnlineCount() {
        return keyboardHeight;
    }

    @Override
    public void reloadRoom() {
        // The reverse of setLoading: puts the chat area back below the tab indicator, restores
        // opaque backgrounds and lets touches reach the pager again.
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                // The BELOW rule is what places the chat area under the tab strip again.
                // setLoading leaves it out.
                params.addRule(RelativeLayout.BELOW, R.id.moretab_indicator);
                chatPositionLayout.setLayoutParams(params);
                broadcastLayout.setBackgroundColor(broadcastLayout.getResources().getColor(R.color.ns_live_broadcast_bg));
                viewPager.setBackgroundColor(getResources().getColor(R.color.live_bg));
                if (chatFragment != null)
                    chatFragment.getContentView().setBackgroundColor(getResources().getColor(R.color.live_bg));
                viewPager.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false passes touches through to the pager's normal swipe
                        // handling.
                        return false;
                    }
                });
                // Only the chat tabs have a chat view to restore.
                if (tabIndex == 0 || tabIndex == 1) {

                    if (chatFragment != null)
                        chatFragment.restoreChat();

                }
                keyboardShow = false;
            }

        });
    }

    @Override
    public void setCurrentPage(int page) {
    }


    @Override
    public View getRootView() {
        return getView();
    }

    @Override
    public Activity getActivity2() {
        return getActivity();
    }

    @Override
    public boolean isLoggedIn() {
        return keyboardShow;
    }

    @Override
    public void refreshUserList() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void closeDrawer() {

    }

    @Override
    public void kickUser(UserBase user) {

    }

    @Override
    public boolean isMuted() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public LiveGiftPanel getGiftPanel() {
        return cupidPanel;
    }

    @Override
    public GameSocketManager getRankAdapter() {
        return rankManager;
    }

    @Override
    public void onClick(View v) {
        // Tab clicks set tabIndex first and then move the pagers. If the outer page changes,
        // onPageSelected runs and calls setRoomMode to update colours and the indicator.
        switch (v.getId()) {
            case R.id.close:
                // The instruction popup's close view is wired to this listener, so its click
                // arrives here.
                if (instructionPopup != null && instructionPopup.isShowing()) {
                    instructionPopup.dismiss();
                }
                break;
            case R.id.iv_back:
                closePanel();
                break;
            case R.id.tab_00:
                // tab_00 and tab_01 share outer page 0 and differ only in the chat fragment's
                // inner page (0 or 1). tab_02 and tab_03 set the inner page to 1 and pick outer
                // page 1 or 2.
                if (tabIndex != 0) {
                    tabIndex = 0;
                    viewPager.setCurrentItem(0);
                    getDataStore().viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tab_01:
                if (tabIndex != 1) {
                    tabIndex = 1;
                    viewPager.setCurrentItem(0);
                    getDataStore().viewPager.setCurrentItem(1);
                }
                break;
            case R.id.tab_02:
                if (tabIndex != 2) {
                    tabIndex = 2;
                    getDataStore().viewPager.setCurrentItem(1);
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.tab_03:
                if (tabIndex != 3) {
                    tabIndex = 3;
                    getDataStore().viewPager.setCurrentItem(1);
                    viewPager.setCurrentItem(2);
                }
                break;
            case R.id.zodiac_instruction:
                showInstruction();
                break;
            case R.id.zodiac_effects:
                // Flips the saved effect setting and swaps the button icon to match. Gift and win
                // effects check the setting each time a message arrives.
                if (showEffectSetting.isShowEffect()) {
                    showEffectSetting.setShowEffect(false);
                    effectsButton.setImageResource(R.drawable.zodiac_close_effects);
                } else {
                    showEffectSetting.setShowEffect(true);
                    effectsButton.setImageResource(R.drawable.zodiac_open_effectse);
                }
                break;
            case R.id.ns_live_video_rela:
                onVideoClicked();
                break;
            case R.id.iv_zodiac_history:
                showHistory();
                break;
            case R.id.rl_dian_value:
            case R.id.rl_coin_value:
                // Both balance labels open the payment screen. onResume refreshes the balance on
                // return.
                getActivity().startActivity(new Intent(getActivity(), ZhifuActivity.class));
                break;


        }
    }

    private void onVideoClicked() {

        // Only the chat tabs have a face board to close.
        if (tabIndex == 0 || tabIndex == 1) {
            if (chatFragment.getInputManager().isFaceBoardShown()) {
                // isFacePanelShown hides the face board
                chatFragment.getInputManager().isFacePanelShown();
            }
        }
    }

    @Override
    public void showSecondChatTab() {
        // Shows the chat fragment's second inner page on outer page 0.
        tabIndex = 0;
        viewPager.setCurrentItem(0);
        getDataStore().viewPager.setCurrentItem(1);
    }

    @SuppressLint("NewApi")
    public void updateTabIndicator(int index) {

        // Sizes the indicator to the selected tab's text width plus 8 px, then slides it to that
        // tab's slot.
        ViewGroup.LayoutParams params = tabIndicator.getLayoutParams();
        int width = 0;
        switch (index) {
            case 0:
                width = CommonUtils.getTextWidth(chatTab, chatTab.getText().toString());
                break;
            case 1:
                width = CommonUtils.getTextWidth(rankTab, rankTab.getText().toString());
                break;
            case 2:
                width = CommonUtils.getTextWidth(audienceTab, audienceTab.getText().toString());
                break;
            case 3:
                width = CommonUtils.getTextWidth(moreTab, moreTab.getText().toString());
                break;
            default:
                break;
        }
        // Adding 8 px makes the bar 4 px wider on each side of the text.
        params.width = width + 8;
        tabIndicator.setLayoutParams(params);
        // The offset is kept as the start of the next slide, because the animation with fillAfter
        // leaves the view at its end position.
        int offset = calcIndicatorOffset(index, width);
        animateIndicator(currentIndicatorPos, calcIndicatorOffset(index, width));
        currentIndicatorPos = offset;
    }

    private void animateIndicator(int fromPosition, int toPosition) {
        // A 100 ms horizontal slide. fillAfter keeps the view at the end position, and the next
        // call starts from the stored currentIndicatorPos.
        startAnimation = new TranslateAnimation(fromPosition, toPosition, 0, 0);
        startAnimation.setDuration(100);
        startAnimation.setFillEnabled(true);
        startAnimation.setFillAfter(true);
        tabIndicator.startAnimation(startAnimation);
    }

    public int calcIndicatorOffset(int index, int indicatorWidth) {
        // Centres the bar in one of four equal slots and then shifts it 4 px left. For example, a
        // 1080 px slot width, index 2 and text width 100 give 270 * 2 + 135 - 50 - 4 = 621 px.
        return indicatorSlotWidth / 4 * index + indicatorSlotWidth / 8 - indicatorWidth / 2 - 4;
    }

    @Override
    public void stopAnimation() {
        //恢复聊天界面
        tabIndex = 0;
        viewPager.setCurrentItem(0);
        getDataStore().viewPager.setCurrentItem(0);
    }

    /** to the private chat: outer page 0, inner page 1 */
    @Override
    public void resetState() {
        tabIndex = 0;
        viewPager.setCurrentItem(0);
        getDataStore().viewPager.setCurrentItem(1);
    }

    private void setCountdownImage(ImageView imageView, int num) {
        // Maps a single digit 0 to 9 to its countdown image. Any other value leaves the image
        // unchanged.
        switch (num) {
            case 0:
                imageView.setImageResource(R.drawable.zodiac_countdown_zero);
                break;
            case 1:
                imageView.setImageResource(R.drawable.zodiac_countdown_one);
                break;
            case 2:
                imageView.setImageResource(R.drawable.zodiac_countdown_two);
                break;
            case 3:
                imageView.setImageResource(R.drawable.zodiac_countdown_three);
                break;
            case 4:
                imageView.setImageResource(R.drawable.zodiac_countdown_four);
                break;
            case 5:
                imageView.setImageResource(R.drawable.zodiac_countdown_five);
                break;
            case 6:
                imageView.setImageResource(R.drawable.zodiac_countdown_six);
                break;
            case 7:
                imageView.setImageResource(R.drawable.zodiac_countdown_seven);
                break;
            case 8:
                imageView.setImageResource(R.drawable.zodiac_countdown_eight);
                break;
            case 9:
                imageView.setImageResource(R.drawable.zodiac_countdown_nine);
                break;
        }
    }

    /**
     * Posted with a delay after a draw while the history popup is open, so the list refreshes
     * later.
     */
    private static final int MSG_HISTORY_REFRESH = 301;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_HISTORY_REFRESH: {
                    // The refresh applies only while the popup is open and its adapter is alive.
                    // Closing with the button sets adapter to null, which skips it.
                    if (historyPopup != null && historyPopup.isShowing() && adapter != null) {
                        if (historyEmpty) {
                            historyList.setVisibility(View.VISIBLE);
                            historyEmptyView.setVisibility(View.INVISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case MSG_EXIT_CONFIRM_RESET:
                    // Ends the back-key confirmation window, so the next back press asks again.
                    mIsPrepareExit = false;
                    return;
                case GameSocketManager.MSG_PARSE_ERROR:
                    ToastUtils.showLongToast(getActivity(), "游戏端口异常，请联系客服");
                    return;
                // One raw chat JSON string per message. An empty string is ignored. Otherwise it
                // is parsed into a ChatMessage and then handled by msgId.
                case ChatClient.MSG_CODE_80000: {
                    String result = (String) msg.obj;
                    if ("".equals(result))
                        return;

                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.parseJson(result);

                    // 进房消息只显示真实用户
                    if (chatMessage.getMsgId() != 1001 || chatMessage.getUid() >= 10000000) {
                        chatFragment.addChatMessage(chatMessage);
                    }

                    switch (chatMessage.getMsgId()) {
                        //用户离房
                        case 2: {
                            // A leave message carries the new room count in its JSON. The audience
                            // list is updated only for uids of 10000000 and above.
                            JSONObject jsonObject = chatMessage.getJsonObj();
                            audiencecount = jsonObject.optInt("roomcount");
                            Log.i(TAG, "用户离房   观众数  == " + audiencecount);
                            audienceTab.setText("观众(" + audiencecount + ")");

                            if (chatMessage.getUid() < 10000000)
                                return;
                            userListFragment.onUserExit(chatMessage);
                            return;
                        }
                        case 4:
                            // A red dot marks the tab-1 chat page when a message of this type
                            // arrives while that tab is not selected. setRoomMode clears it.
                            if (tabIndex != 1 && isAdded()) {
                                rankTab.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ns_talk_red), null);
                                rankTab.setCompoundDrawablePadding(20);
                            }
                            break;
                        case 8:
                            // Gift display and animation run only when effects are enabled. The
                            // balance updates below run either way.
                            if (showEffectSetting.isShowEffect()) {
                                giftViewManager.getGiftQueueManager().sendAddMessage(chatMessage);
                                showGiftStatus(giftViewManager.getGiftQueueManager().buildKey(chatMessage));
                                animController.handleGiftMessage(chatMessage, screenWidth, screenHeight);
                            }
                            if (null != ZalvoTiaApplication.mUserBase) {
                                // The message carries balances for both sender and receiver. The
                                // current user takes whichever pair matches their uid, and the
                                // sender match is checked first.
                                if (ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getUid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(chatMessage.getMoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
                                    refreshBalance();
                                } else if (ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getDstuid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(chatMessage.getDstmoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(chatMessage.getDsttokencoin());
                                    refreshBalance();
                                }
                            }
                            break;
                        case 9:
                            // A win multiplier of 500 or more plays the full-screen effect, but
                            // only when effects are enabled.
                            if (chatMessage.getWin_beishu() >= 500 && showEffectSetting.isShowEffect()) {
                                animController.showWealthGodEffect(rootLayout, chatMessage.getWin_beishu());
                            }
                            break;
                        case 12:
                            // The runway display is the whole handling for this type, so it
                            // returns without reaching the shared return.
                            animController.showChatRunway(broadcastLayout, cupidTextMsg, chatMessage, ZodiacGameFragment.this);
                            return;
                        case 13: {
                            // Shows "nickname:content" as flying text over the video, or only the
                            // content when there is no nickname, and then applies the same
                            // sender/receiver balance update as case 8.
                            String content = chatMessage.getNickname() != null
                                    ? chatMessage.getNickname() + ":" + chatMessage.getContent()
                                    : chatMessage.getContent();
                            animController.showFlyingText(videoLayout, content, screenWidth, screenHeight);
                            if (null != ZalvoTiaApplication.mUserBase) {
                                if (ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getUid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(chatMessage.getMoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
                                    refreshBalance();
                                } else if (ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getDstuid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(chatMessage.getDstmoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(chatMessage.getDsttokencoin());
                                    refreshBalance();
                                }
                            }
                            break;
                        }
                        //禁言
                        case 16:
                            // Mute and unmute act only when the current user is the target. The
                            // muted flag is kept in the chat controller.
                            if (ZalvoTiaApplication.mUserBase != null
                                    && ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getDstuid()) {
                                CommonUtils.showToast("您被禁言");
                                chatGuard.muted = true;
                            }
                            break;
                        //解除禁言
                        case 17:
                            if (ZalvoTiaApplication.mUserBase != null
                                    && ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getDstuid()) {
                                CommonUtils.showToast("您被解除禁言");
                                chatGuard.muted = false;
                            }
                            break;
                        //踢出房间
                        case 18:
                            // Every kick updates the audience list. The room closes only when the
                            // kicked uid is the current user.
                            userListFragment.onUserKicked(chatMessage);
                            if (ZalvoTiaApplication.mUserBase != null
                                    && ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getDstuid()) {
                                CommonUtils.showToast("您被踢出房间");
                                closePanel();
                            }
                            break;
                        case 19:
                            // Login result of the chat socket: 200 is accepted, 2 means the
                            // account logged in elsewhere, and any other code closes the room with
                            // the code shown.
                            switch (chatMessage.getCode()) {
                                case 200:
                                    //成功
                                    break;
                                case 2:
                                    ToastUtils.showToast(getActivity(), "您的帐号在其他地方登录了，直播间连接已断开。");
                                    closePanel();
                                    break;
                                default:
                                    ToastUtils.showToast(getActivity(), "账号异常，请重新登陆   code = " + chatMessage.getCode());
                                    closePanel();
                                    break;
                            }
                            break;
                        case 21: {
                            // Same as case 13, but the flying text shows only the content, without
                            // the nickname.
                            String content = chatMessage.getContent();
                            animController.showFlyingText(videoLayout, content, screenWidth, screenHeight);
                            if (null != ZalvoTiaApplication.mUserBase) {
                                if (ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getUid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(chatMessage.getMoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
                                    refreshBalance();
                                } else if (ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getDstuid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(chatMessage.getDstmoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(chatMessage.getDsttokencoin());
                                    refreshBalance();
                                }
                            }
                            break;
                        }
                        case 23:
                            // Updates the seat display when a seat manager has been set, and
                            // refreshes the labels from the cached balance when the current user
                            // sent the message.
                            if (giftListener != null)
                                giftListener.updateSeat(chatMessage.getGid(), chatMessage.getNickname(), chatMessage.getAvatarUrl120(), chatMessage.getGiftCount());

                            //自己送的礼物刷新余额
                            if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getUid()) {
                                refreshBalance();
                            }
                            break;
                        //刷新余额
                        case 24:
                            if (null != ZalvoTiaApplication.mUserBase && chatMessage.getUpdateUsers() != null) {
                                // Carries balances for several users. Only the entry whose uid
                                // matches the current user is applied.
                                for (UserBase userBase : chatMessage.getUpdateUsers()) {

                                    if (ZalvoTiaApplication.mUserBase.getUid() == userBase.getUid()) {
                                        ZalvoTiaApplication.mUserBase.setMoney(userBase.getMoney());
                                        ZalvoTiaApplication.mUserBase.setTokencoin(userBase.getTokencoin());
                                        refreshBalance();
                                    }
                                }
                            }
                            break;
                        //roll消息的展示
                        case 25:
                            runwayManager.show(chatMessage);
                            return;
                        case 26:
                            if (null != ZalvoTiaApplication.mUserBase) {
                                // Gifts added to the store are applied only for the current user.
                                // Messages for other uids return early.
                                if (ZalvoTiaApplication.mUserBase.getUid() != chatMessage.getUid())
                                    return;
                                if (cupidPanel != null) {
                                    cupidPanel.addStoreGift(chatMessage.getGid(), chatMessage.getGiftCount(), chatMessage.getGiftName());
                                }
                            }
                            break;
                        case 36:
                            if (cupidPanel != null) {
                                // Updates the stored count of a gift in the panel, for any user's
                                // message.
                                cupidPanel.updateStoreGift(chatMessage.getGid(), chatMessage.getGiftCount());
                            }
                            break;
                        case 41:
                            break;
                        case 71:
                            // 红包处理
                            RedPacket redBag = new RedPacket();
                            redBag.setRedbag_downtime(chatMessage.getRedbag_downtime());
                            redBag.setRedbag_key(chatMessage.getRedbag_key());
                            redBag.setRedbag_count(chatMessage.getRedbag_count());
                            redBag.setRedbag_status(chatMessage.getRedbag_status());

                            // The first red packet message creates the view with this packet
                            // attached to roomInfo. Later ones update the existing view.
                            if (redPacketManager == null) {
                                roomInfo.setRedbag(redBag);
                                redPacketManager = new RedPacketView(getActivity(), redpack_linear,
                                        roomInfo);

                            } else {
                                redPacketManager.updatePacket(redBag);
                            }
                            break;
                        //在线观众数.这里包含进入与离开
                        case 1001:
                            if (null != ZalvoTiaApplication.mUserBase) {

                                if (ZalvoTiaApplication.mUserBase.getUid() == chatMessage
                                        .getUid()) {
                                    // For the current user's own entry message, the cached wealth
                                    // level, manager level and balances are refreshed. The labels
                                    // are not redrawn here.
                                    ZalvoTiaApplication.mUserBase
                                            .setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(chatMessage
                                                    .getWealth())));
                                    ZalvoTiaApplication.mUserBase.setManagerLevel(chatMessage
                                            .getManagerLevel());
                                    ZalvoTiaApplication.mUserBase
                                            .setMoney(chatMessage.getMoney());
                                    ZalvoTiaApplication.mUserBase
                                            .setTokencoin(chatMessage.getTokencoin());
                                }

                            }

                            // A count of 0 or less is ignored, so a message without a count does
                            // not reset the tab.
                            if (chatMessage.getRoomcount() > 0) {
                                audiencecount = chatMessage.getRoomcount();
                                audienceTab.setText("观众(" + audiencecount + ")");
                            }
                            // The same uid cutoff as the chat filter above. Below 10000000 the
                            // audience list is left unchanged.
                            if (chatMessage.getUid() < 10000000)
                                return;
                            //隐形用户不添加
                            if (chatMessage.getStealthCard() != 1) {
                                userListFragment.onUserEnter(chatMessage);
                            }
                            break;
                        //发言失败
                        case 3001:
                            // Speech failures are shown only as toasts: code 3 means sending too
                            // fast, 8 means muted, and any other code means blocked words.
                            if (chatMessage.getCode() == 3) {
                                ToastUtils.showToast(getActivity(), "您说话太快了,我想静静了～");
                            } else if (chatMessage.getCode() == 8) {
                                ToastUtils.showToast(getActivity(), "您已经被禁言了。");
                            } else {
                                ToastUtils.showToast(getActivity(), "发送内容包含敏感词");
                            }
                            return;
                        default:
                            return;
                    }
                    return;

                }
                case ChatClient.MSG_CODE_80001:
                    // The chat socket reports it is ready for login. The call is skipped once
                    // closePanel has released it.
                    if (chatManager != null)
                        chatManager.login();
                    break;

                case GameClient.MSG_CODE_90000:

                    // A game payload may carry several JSON messages separated by newlines, and
                    // each line is parsed and dispatched on its own. An empty line parses to null
                    // and is skipped.
                    if (msg.obj != null) {
                        if ("".equals((String) msg.obj)) {
                            return;
                        }
                        Gson gson = new Gson();
                        String[] chatMessageList = ((String) msg.obj).split("\n");

                        for (String chatMessages : chatMessageList) {

                            GameMessage gameMessage = gson.fromJson(chatMessages, GameMessage.class);
                            if (gameMessage == null) continue;
                            switch (gameMessage.getMsghead().getMsgid()) {
                                case 100:
                                    // Round status: status 1 sets game state 2 and status 2 sets
                                    // game state 3. Other statuses are ignored.
                                    switch (gameMessage.getMsgbody().getStatus()) {
                                        case 1:
                                            if (cupidView != null) {

                                                cupidView.onGameStatus(2, gameMessage);
                                            }

                                            break;
                                        case 2:

                                            if (cupidView != null) {

                                                cupidView.onGameStatus(3, gameMessage);
                                            }
                                            break;
                                    }
                                    break;
                                case 104:

                                    //开奖
                                    ZodiacHistoryItem bean = new ZodiacHistoryItem();
                                    bean.setTime(gameMessage.getMsgbody().getTime());
                                    bean.setWinId(gameMessage.getMsgbody().getWinId());
                                    bean.setWinName(gameMessage.getMsgbody().getWinName());
                                    // The new draw goes to the front of the history, and the list
                                    // is trimmed back to 10 entries, the same cap loadBetRecord
                                    // applies.
                                    zodiacHistory.add(0, bean);
                                    while (zodiacHistory.size() > 10) {
                                        zodiacHistory.remove(zodiacHistory.size() - 1);
                                    }
                                    if (historyPopup != null && historyPopup.isShowing()) {
                                        // The delay is 9200 ms, so an open popup shows the new row
                                        // only after that time has passed.
                                        handler.sendEmptyMessageDelayed(MSG_HISTORY_REFRESH, 9200);
                                    }

                                    // The list is cleared on every draw, so onRoundEnd only ever
                                    // shows the latest round. The first entry is the -7 system
                                    // line naming the winning zodiac.
                                    if (pendingMessages == null)
                                        pendingMessages = new ArrayList<ChatMessage>();
                                    pendingMessages.clear();
                                    ChatMessage item1 = new ChatMessage();
                                    item1.setMsgId(-7);
                                    item1.setContent("【系统消息】 本轮丘比特选中了：");
                                    List<ZodiacGiftInfo> temp = new ArrayList<ZodiacGiftInfo>();
                                    ZodiacGiftInfo gift1 = new ZodiacGiftInfo();
                                    // A null winId gives an empty message. The gift id is derived
                                    // from the winId by CommonUtils either way.
                                    gift1.setMessage(gameMessage.getMsgbody().getWinId() == null ? "" : CommonUtils.formatResultText(gameMessage.getMsgbody().getWinId()));
                                    gift1.setGid(CommonUtils.winIdToGid(gameMessage.getMsgbody().getWinId()) + "");
                                    temp.add(gift1);
                                    item1.setGifts(temp);
                                    pendingMessages.add(item1);

                                    for (GameUserInfo gameUserInfo : gameMessage.getMsgbody().getUsers()) {
                                        // 总额拆成兰博基尼(100000)、小色孩(1000)和红玫瑰(100)
                                        long winMoney = gameUserInfo.getAllPrice();
                                        int car = (int) (winMoney / (100 * 1000));
                                        int quim = (int) ((winMoney % (100 * 1000)) / 1000);
                                        float rose = (winMoney % 1000) / 100f;
                                        temp = new ArrayList<ZodiacGiftInfo>();
                                        if (car > 0) {
                                            ZodiacGiftInfo gift = new ZodiacGiftInfo();
                                            gift.setMessage(car + "辆兰博基尼");
                                            gift.setGid("100024");
                                            temp.add(gift);
                                        }

                                        if (quim > 0) {

                                            ZodiacGiftInfo gift = new ZodiacGiftInfo();
                                            gift.setMessage(quim + "个小色孩");
                                            gift.setGid("2000214");
                                            temp.add(gift);
                                        }
                                        if (rose > 0) {
                                            ZodiacGiftInfo gift = new ZodiacGiftInfo();
                                            gift.setMessage(rose + "个红玫瑰");
                                            gift.setGid("1");
                                            temp.add(gift);
                                        }
                                        ChatMessage item = new ChatMessage();
                                        item.setNickname(gameUserInfo.getNickname() == null ? "" : gameUserInfo.getNickname());
                                        item.setGifts(temp);
                                        // The uid arrives as a string and is parsed here.
                                        // onRoundEnd compares it with the current user's uid to
                                        // decide whether to update the balance.
                                        item.setUid(Long.parseLong(gameUserInfo.getUid()));
                                        item.setMoney(gameUserInfo.getMoney());
                                        item.setTokencoin(gameUserInfo.getTokencoin());
                                        pendingMessages.add(item);
                                    }
                                    // Hands the winning id to the game view. The pendingMessages
                                    // built above are shown when onRoundEnd runs.
                                    cupidView.scheduleResult(gameMessage.getMsgbody().getWinId());
                                    break;
                                case 102:
                                    // Passes the body of a bet reply to the game view.
                                    if (cupidView != null)
                                        cupidView.setBetResult(gameMessage.getMsgbody());
                                    break;
                                case 111:
                                    // Game login reply: result 0 maps status 1 to game state 2 and
                                    // statuses 2 and 3 to state 1. Result 2 means the account
                                    // logged in elsewhere, and any other result rebuilds the game
                                    // socket.
                                    switch (gameMessage.getMsgbody().getResult()) {
                                        case 0:
                                            switch (gameMessage.getMsgbody().getStatus()) {
                                                case 1:
                                                    if (cupidView != null) {
                                                        cupidView.onGameStatus(2, gameMessage);
                                                    }
                                                    break;
                                                case 2:
                                                    if (cupidView != null) {
                                                        cupidView.onGameStatus(1, gameMessage);
                                                    }
                                                    break;
                                                case 3:
                                                    if (cupidView != null) {
                                                        cupidView.onGameStatus(1, gameMessage);
                                                    }
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            ToastUtils.showToast(getActivity(), "您的帐号在其他地方登录了，游戏连接已断开。");
                                            closePanel();
                                            break;
                                        default:
                                            // 重新建立游戏连接
                                            if (rankManager != null) {
                                                // Rebuilds the game socket with the same user,
                                                // Handler and room, and connects again. This is
                                                // skipped when the socket was already released by
                                                // closePanel.
                                                rankManager.release();
                                                rankManager = GameSocketManager.getInstance();
                                                rankManager.init(ZalvoTiaApplication.mUserBase, handler, roomInfo);
                                                rankManager.connect();
                                            }
                                    }
                                    break;
                            }
                        }
                    }
                    break;

                case GameClient.MSG_CODE_90001:
                    // The game socket reports it is ready for login.
                    rankManager.login();
                    return;
                default:
                    return;
            }
        }

    };

    long lastActionTime = 0L;
    private LayoutInflater layoutInflater;
    private PopupWindow instructionPopup;
    private PopupWindow historyPopup;
    private ListView historyList;
    private LinearLayout historyEmptyView;

    /**
     * Recent draw results, newest first and at most 10. loadBetRecord replaces it, and game
     * message 104 adds to it in place.
     */
    private ArrayList<ZodiacHistoryItem> zodiacHistory = new ArrayList<>();

    private void showInstruction() {
        // The popup is built once and reused. Its close view goes through onClick, and because it
        // is focusable and touchable outside, touches outside also close it.
        if (instructionPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.zodiac_instruction, null);
            instructionPopup = new PopupWindow(view, android.app.ActionBar.LayoutParams.WRAP_CONTENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT, true);
            instructionPopup.setTouchable(true);
            instructionPopup.setOutsideTouchable(true);
            instructionPopup.setFocusable(true);
            // A background drawable is set so that outside touches can dismiss the popup.
            instructionPopup.setBackgroundDrawable(new ColorDrawable(0));
            view.findViewById(R.id.close).setOnClickListener(this);
        }
        instructionPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
    }

    public void onGameHidden() {
    }


    private void showHistory() {
        // A new popup and a new adapter are built on every open, bound to the current
        // zodiacHistory list.
        layoutInflater = LayoutInflater.from(getActivity());
        View rootView = layoutInflater.inflate(R.layout.zodiac_history, null);
        historyList = (ListView) rootView.findViewById(R.id.zodiac_history_lv);
        historyEmptyView = (LinearLayout) rootView.findViewById(R.id.zodiac_history_nodata_rl);
        RelativeLayout historyView = (RelativeLayout) rootView.findViewById(R.id.zodiac_history_view);
        ImageView closeButton = (ImageView) rootView.findViewById(R.id.btn_close);

        historyPopup = new PopupWindow(rootView, android.app.ActionBar.LayoutParams.WRAP_CONTENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT, true);
        historyPopup.setBackgroundDrawable(new ColorDrawable(0));
        historyPopup.setAnimationStyle(R.style.popShowZodiacHistoryAnimStyle);
        // Shown 80 dp below the top of the fragment's view, centred horizontally.
        int contentTop = CommonUtils.dip2px(getActivity(), 80);
        historyPopup.showAtLocation(getView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, contentTop);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the activity window while the history is open. The dismiss listener below sets
        // alpha back to 1.
        lp.alpha = 0.39f;
        getActivity().getWindow().setAttributes(lp);
        historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyPopup.dismiss();
                if (null != adapter) {
                    // Clearing the adapter makes any pending MSG_HISTORY_REFRESH skip this closed
                    // popup.
                    adapter = null;
                }
            }
        });

        // With no records, the empty view is shown and historyEmpty is set, so the first draw's
        // delayed refresh can show the list.
        if (zodiacHistory == null || zodiacHistory.size() <= 0) {
            historyEmpty = true;
            historyList.setVisibility(View.INVISIBLE);
            historyEmptyView.setVisibility(View.VISIBLE);
        } else {
            historyEmpty = false;
            historyList.setVisibility(View.VISIBLE);
            historyEmptyView.setVisibility(View.INVISIBLE);
        }
        adapter = new ZodiacHistoryAdapter(getActivity(), zodiacHistory, layoutInflater, null, 2);
        historyList.setAdapter(adapter);
    }

    /**
     * Rebuilt by game message 104 and read by onRoundEnd: one -7 system line followed by one entry
     * per winning player.
     */
    private List<ChatMessage> pendingMessages;

    private void loadBetRecord() {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();

        // Sent with no parameters. The result only replaces zodiacHistory and does not touch any
        // open popup.
        client.get("http://www.gameroom.example/game/loveBet/getBetRecord", params, new BaseJsonHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String responseString, Object responseData) {
                handleFailureResponse(statusCode, headers, throwable, responseString, (ZodiacHistoryInfos) responseData);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                handleSuccessResponse(statusCode, headers, rawJsonResponse, (ZodiacHistoryInfos) response);
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

                return parseHistoryResponse(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected ZodiacHistoryInfos parseHistoryResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // A failed response is not parsed, so the failure handler receives null.
                if (isFailure) {
                    return null;
                }

                if (!TextUtils.isEmpty(rawJsonData)) {
                    Gson gson = new Gson();
                    // An empty body skips parsing and returns the historyInfos from an earlier
                    // call, or null if there was none.
                    historyInfos = gson.fromJson(rawJsonData, ZodiacHistoryInfos.class);
                    LogUtil2.d("zodiac_history", "size=" + (historyInfos.getData() == null ? 0 : historyInfos.getData().size()));
                }

                return historyInfos;
            }

            public void handleSuccessResponse(int statusCode, Header[] headers, String rawJsonResponse, ZodiacHistoryInfos response) {

                // Only code 200 replaces the history. A null data list becomes an empty list, and
                // the first 10 server rows are kept.
                if (response != null && response.getCode() == 200) {

                    zodiacHistory = response.getData();
                    if (zodiacHistory == null)
                        zodiacHistory = new ArrayList<ZodiacHistoryItem>();
                    if (zodiacHistory != null && zodiacHistory.size() > 10) {
                        // 只保留最近10条
                        ArrayList<ZodiacHistoryItem> temp = new ArrayList<ZodiacHistoryItem>();
                        for (int i = 0; i < 10; i++) {
                            temp.add(zodiacHistory.get(i));
                        }
                        zodiacHistory = temp;
                    }
                }
            }

            public void handleFailureResponse(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ZodiacHistoryInfos errorResponse) {
                // A failed history request is only logged, and the existing list is kept.
                LogUtil2.e("zodiac_history", "statusCode" + statusCode);
            }
        });
    }


}
