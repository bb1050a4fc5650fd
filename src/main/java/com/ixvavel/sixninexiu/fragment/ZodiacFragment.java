/*
 * Runs a live-room screen for a twelve-zodiac betting game. It turns away anchors and users below
 * a wealth threshold, then asks the server to enter a fixed room. On success it opens two socket
 * connections that both post to one Handler, and that Handler drives the screen from then on. Chat
 * messages update the chat list, the audience count, the balances, the gift effects and the mute
 * state. Game messages run a shared countdown, spin the ZodiacView to the drawn result and keep
 * the last ten results for the history popup, while the winners' chat lines are held until the
 * spin finishes. closePanel marks the fragment as finishing, and onPause then releases both
 * sockets and the timer.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import com.ixvavel.sixninexiu.common.listener.KeyEventListener;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.ChatConnection;
import com.ixvavel.sixninexiu.common.util.ChatController;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.CountdownTicker;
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
import com.ixvavel.sixninexiu.common.util.ZodiacBetsPopup;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.net.ChatClient;
import com.ixvavel.sixninexiu.lib.net.GameClient;
import com.ixvavel.sixninexiu.lib.view.ZodiacView;
import com.ixvavel.sixninexiu.login.LoginErrorHandler;
import com.ixvavel.sixninexiu.settings.EgeSettingsStore;
import com.ixvavel.sixninexiu.view.ResizeLayout;
import com.ixvavel.sixninexiu.view.TextViewRunway;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZodiacFragment extends Fragment implements
        View.OnClickListener, KeyEventListener, LiveRoomHost {

    private static String TAG = "ZodiacFragment";
    public ViewPager pager;
    private TextView chatTab, gameTab, audienceTab, moreTab;
    private View tabIndicator;
    private LinearLayout pagerIndicator;
    TranslateAnimation indicatorAnimation;
    /**
     * Pages of the outer pager by position. initViews fills only slots 0 to 2, and the adapter
     * reports three pages, so slot 3 stays null.
     */
    private Fragment[] pages = new Fragment[4];

    private LiveGiftPanel giftPanelManager;
    /**
     * Fixed room id. It is sent as the rid parameter of the enter-room request and returned by
     * getRoomId.
     */
    private String roomId = "99001";
    private RoomInfo roomInfo;
    private RelativeLayout videoLayout;
    private String logTag = "ZodiacFragment";
    /**
     * Set once in initViews from the display width. It seeds tabWidth and is passed to the gift
     * and flying-text effects.
     */
    private int screenWidth;
    /**
     * Measured in a post after the first layout of videoLayout. It stays 0 until then, so effects
     * started before that get a zero height.
     */
    private int videoHeight;
    /**
     * Selected label, 0 to 3. 0 and 1 are the chat page's two inner pages, 2 is the audience page
     * and 3 is the more page. The keyboard, video-click and layout code act only when it is 0 or
     * 1.
     */
    private int currentTab;
    private LiveGiftViewManager giftViewManager;
    private ViewStub giftStub;
    private LinearLayout broadcastLayout;
    private LiveGiftEffects barrageManager;
    private SofaSeatManager giftNoticeManager;
    private RelativeLayout rootLayout;
    private TextViewRunway runway;
    private View chatPositionLayout;
    private ChatController onlineUserManager = null;
    private AudienceListFragment userListFragment;
    private LiveChatFragment2 chatFragment;
    private LiveMoreFragment moreFragment;
    private FrameLayout giftGroupLayout;
    private ViewStub inputStub;
    private TextViewRunway marqueeView;
    /**
     * True during the EXIT_DELAY_MS window after a first back press. A second press in that window
     * closes the room.
     */
    private boolean exitPending;
    private static final int EXIT_DELAY_MS = 2000;
    private static final int EXIT_RESET_MSG = 5001;
    private RunwayMessageRenderer runwayManager;
    private Dialog loadingDialog;
    /**
     * Keyboard height reported by ResizeLayout. It is reset to 0 when the keyboard hides, and
     * getOnlineCount returns it.
     */
    private int keyboardHeight;
    private ViewStub luckDrawStub; //幸运抽奖的ViewStub
    private int audienceCount; //观众数量
    /**
     * Set by closePanel. It gates the releases in onPause.
     */
    private boolean finishing = false;

    private EgeSettingsStore effectsManager;
    private List<ZodiacPositionEntity> innerPositions;
    private List<ZodiacPositionEntity> outerPositions;
    private RedPacketView redPacketManager;
    private FrameLayout redPacketLayout;
    private ChatConnection gameSocketManager;
    private GameSocketManager gameConnection;
    //倒计时
    private ImageView countdownDescription, countdownOne, countdownTwo;
    private CountdownTicker countdownTimer;
    private ZodiacView zodiacView;
    /**
     * Marks that the betting phase of the current countdown is over. The first tick past it starts
     * the spin only while this is false, so the spin starts once per round.
     */
    private boolean countdownEnded = false;
    /**
     * Set when a spin finishes or when a status message joins a round already in its draw phase,
     * and cleared when a spin starts. While it is true, draw-phase ticks forward the remaining
     * seconds to the bet popup.
     */
    private boolean betOpen = false;
    private ZodiacBetsPopup betController = null;
    /**
     * Last left offset the tab indicator was animated to. The next animation in updateTabIndicator
     * starts from here.
     */
    private int indicatorX = 0;
    private LayoutInflater layoutInflater;
    private ListView historyList;
    private ZodiacHistoryInfos historyInfos;
    /**
     * Draw results, newest first. A result message inserts at the front and trims the list to ten,
     * and a successful loadBetHistory replaces the whole list.
     */
    private ArrayList<ZodiacHistoryItem> historyItems = new ArrayList<ZodiacHistoryItem>();
    private LinearLayout historyEmptyView;
    /**
     * Records whether the history popup opened with no data. A result message that arrives while
     * the popup is open then swaps the empty view for the list.
     */
    private boolean historyEmpty = false;
    private ZodiacHistoryAdapter historyAdapter;
    /**
     * Icons chosen by the inner position of a result. It has four entries, so the configured inner
     * positions must be 0 to 3.
     */
    private int[] innerIcons = new int[]{
            R.drawable.zodiac_bets_horse, R.drawable.zodiac_bets_dog,
            R.drawable.zodiac_bets_horse, R.drawable.zodiac_bets_dog};
    /**
     * Icons chosen by the outer position of a result. It has twelve entries, and the default outer
     * position 11 picks the last one when no configured id matches.
     */
    private int[] zodiacIcons = new int[]{
            R.drawable.zodiac_bets_dragon, R.drawable.zodiac_bets_big,
            R.drawable.zodiac_bets_mouse, R.drawable.zodiac_bets_sheep,
            R.drawable.zodiac_bets_snake, R.drawable.zodiac_bets_rabbit,
            R.drawable.zodiac_bets_tiger, R.drawable.zodiac_bets_small,
            R.drawable.zodiac_bets_monkey, R.drawable.zodiac_bets_cattle,
            R.drawable.zodiac_bets_chichen, R.drawable.zodiac_bets_pig};
    /**
     * Fourteen icons handed to the history adapter with the result items.
     */
    private int[] outerIcons = new int[]{
            R.drawable.zodiac_bets_mouse,
            R.drawable.zodiac_bets_cattle,
            R.drawable.zodiac_bets_tiger,
            R.drawable.zodiac_bets_rabbit,
            R.drawable.zodiac_bets_dragon,
            R.drawable.zodiac_bets_snake,
            R.drawable.zodiac_bets_horse,
            R.drawable.zodiac_bets_sheep,
            R.drawable.zodiac_bets_monkey,
            R.drawable.zodiac_bets_chichen,
            R.drawable.zodiac_bets_dog,
            R.drawable.zodiac_bets_pig,
            R.drawable.zodiac_bets_big,
            R.drawable.zodiac_bets_small
    };
    private ImageView effectsButton;
    private static final int EXIT_MSG = 6666;
    private ImageView historyButton;
    /**
     * Returns the host activity through getActivity2, so Fragment callers and LiveRoomHost callers
     * get the same object.
     */
    @Override
    public Context getContext() {
        return getActivity2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != ZalvoTiaApplication.mUserBase) {
            if (ZalvoTiaApplication.mUserBase.getIs_anchor() == 1) {
                ToastUtils.show(getActivity(), "主播不允许进入游戏房！");
                closePanel();
                return;
            }
            if(ZalvoTiaApplication.mUserBase.getWealth() < 742000L){
                ToastUtils.show(getActivity(),"六富以下不允许进入该房间！");
                closePanel();
                return;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("DeluxeRoomLiveFragment", "onActivityCreated");
        effectsManager = new EgeSettingsStore(getActivity());
        initVideoViews(getView());
        initViews(getView());
        parseZodiacConfig();
        // finishing is only set here if onCreate already rejected the user, so a rejected user
        // never sends the enter-room request.
        if (!finishing) {
            enterRoom();
        }
        // Created after the enter-room request is sent but before its asynchronous reply can be
        // handled, so the runway message case finds it ready.
        runwayManager = new RunwayMessageRenderer(marqueeView, getActivity(), this);
        TextFormatter.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("DeluxeRoomLiveFragment", "onCreateView");
        return inflater.inflate(R.layout.ns_zadiac_layout, null);
    }

    /**
     * 根据礼物展示位的状态发送展示消息
     */
    private void showGiftTip(String msg) {
        if (giftViewManager != null) {
            if (giftViewManager.slotOneBusy) {
                if (TextUtils.isEmpty(giftViewManager.firstContinuousKey) == false && giftViewManager.firstContinuousKey.equals(msg)) {
                    return;
                }
                if (giftViewManager.slotTwoBusy) {
                    return;
                }
                LogUtil2.i("MBLiveGiftViewManager", "2号展示位   开始却消息");
                giftViewManager.enqueueMessage(3911, "");
                return;
            }

            LogUtil2.i("MBLiveGiftViewManager", "1号展示位   开始消息");
            giftViewManager.enqueueMessage(3910, "");
        }
    }

    /**
     * Binds the room's views, the four tab labels, the three pager pages, the gift, broadcast and
     * countdown views, and the keyboard listener. It reads videoLayout and effectsManager, so it
     * must run after initVideoViews and after effectsManager is created.
     */
    private void initViews(View view) {
        inputStub = (ViewStub) view.findViewById(R.id.vs_input_layout);

        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The height is read only after layout has run. A direct read here would usually give 0.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                videoHeight = videoLayout.getHeight();
            }
        });
        rootLayout = (RelativeLayout) view.findViewById(R.id.ns_live_room_root);
        giftGroupLayout = (FrameLayout) view.findViewById(R.id.ns_groupgiftview);
        marqueeView = (TextViewRunway) view.findViewById(R.id.ns_live_gift_marquee);

        //消息记录
        pager = (ViewPager) view.findViewById(R.id.moretab_viewPager);
        // The pager has three pages, so a limit of 3 keeps all of them alive and their message
        // lists survive page switches.
        pager.setOffscreenPageLimit(3);
        pagerIndicator = (LinearLayout) view.findViewById(R.id.moretab_indicator);
        chatPositionLayout = view.findViewById(R.id.chat_position_layout);

        chatTab = (TextView) view.findViewById(R.id.tab_00);
        gameTab = (TextView) view.findViewById(R.id.tab_01);
        audienceTab = (TextView) view.findViewById(R.id.tab_02);
        moreTab = (TextView) view.findViewById(R.id.tab_03);
        tabIndicator = view.findViewById(R.id.tab_tag);
        barrageManager = new LiveGiftEffects(videoLayout, giftGroupLayout);
        chatTab.setOnClickListener(this);
        gameTab.setOnClickListener(this);
        audienceTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    currentTab = position + getDataStore().currentPage;
                } else {
                    currentTab = position + 1;
                }
                setRoomMode(currentTab);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // Tab type 2 and the host reference let the chat page call back into this fragment, for
        // example through getDataStore and setLoading.
        chatFragment = new LiveChatFragment2();
        chatFragment.setTabType(2);
        chatFragment.setLiveController(this);
        pages[0] = chatFragment;

        userListFragment = new AudienceListFragment();
        userListFragment.setRoomInfo(this);
        pages[1] = userListFragment;

        moreFragment = new LiveMoreFragment();
        moreFragment.setLiveRoom(this);
        moreFragment.setAnchor(true);
        pages[2] = moreFragment;

        // The child fragment manager keeps the pages owned by this fragment rather than the
        // activity.
        pager.setAdapter(new ZodiacPagerAdapter(getChildFragmentManager()));

        //房间广播/语音喇叭
        broadcastLayout = (LinearLayout) view.findViewById(R.id.live_broadcast_linear);
        runway = (TextViewRunway) broadcastLayout.findViewById(R.id.runway);
        //礼物展示
        giftStub = (ViewStub) view.findViewById(R.id.vs_showgift_layout);
        // roomInfo is still null here because the enter-room reply has not arrived yet.
        giftViewManager = new LiveGiftViewManager(getActivity2(),
                giftStub, roomInfo);
        redPacketLayout = (FrameLayout) view.findViewById(R.id.fl_redpacket);
        countdownDescription = (ImageView) view.findViewById(R.id.countdown_description);
        countdownOne = (ImageView) view.findViewById(R.id.countdown_one);
        countdownTwo = (ImageView) view.findViewById(R.id.countdown_two);

        effectsButton = (ImageView) view.findViewById(R.id.zodiac_effects);
        historyButton = (ImageView) view.findViewById(R.id.zodiac_history);
        view.findViewById(R.id.zodiac_instruction).setOnClickListener(this);
        historyButton.setOnClickListener(this);
        effectsButton.setOnClickListener(this);
        // Shows the icon for the stored effects setting. The same setting gates the gift and
        // wealth effects in the Handler.
        if(effectsManager.isEffectsEnabled()) {

            effectsButton.setImageResource(R.drawable.zodiac_open_effectse);
        } else {
            effectsButton.setImageResource(R.drawable.zodiac_close_effects);
        }

        ResizeLayout resizeLayout = (ResizeLayout) view.findViewById(R.id.resizelayout);
        // Rearranges the layout as the soft keyboard appears and disappears, but only for the chat
        // labels 0 and 1.
        resizeLayout.setOnKeyboardShowListener(new ResizeLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // While the gift panel's custom-count entry is visible, the keyboard belongs to
                // that entry, so the chat layout is not changed.
                if (giftPanelManager != null && giftPanelManager.customCountVisible) {
                    return;
                }
                ZodiacFragment.this.keyboardHeight = keyboardHeight;
                if (currentTab == 0 || currentTab == 1) {
                    setLoading(false);
                }
            }

            @Override
            public void onKeyboardHidden() {
                // A hidden keyboard with the custom-count view still shown dismisses that view,
                // and the chat layout is left alone.
                if (giftPanelManager != null && giftPanelManager.customCountView != null && giftPanelManager.customCountView.isShown()) {
                    giftPanelManager.dismissCustomCount();
                    return;
                }
                ZodiacFragment.this.keyboardHeight = 0;
                if (currentTab == 0 || currentTab == 1) {
                    // When the chat input is still visible, for example with the face board open,
                    // the compact layout is kept.
                    if (chatFragment.isInputVisible()) {
                        return;
                    }
                    reloadRoom();
                }
            }

            @Override
            public void onKeyboardIdle() {

            }
        });
        // Applies label 0 at start-up so the colours and the indicator match the first page.
        setRoomMode(currentTab);

        //幸运抽奖的ViewStub初始化
        luckDrawStub = (ViewStub) view.findViewById(R.id.live_luckdraw_stub);
    }

    @SuppressLint("WrongViewCast")
    private void initVideoViews(View view) {
        videoLayout = (RelativeLayout) view.findViewById(R.id.ns_live_video_rela);
        videoLayout.setOnClickListener(this);
        zodiacView = (ZodiacView) view.findViewById(R.id.zodiacView);
        // Fires when a spin ends. At that point the lines built from the last draw result are
        // posted to the chat list in their built order.
        zodiacView.setZodiacFinish(new ZodiacView.OnZodiacFinishListener() {
            @Override
            public void onFinish() {
                // Opens the draw-phase display, so later ticks show the remaining seconds on the
                // bet popup.
                betOpen = true;
                if (gameMessages != null && chatFragment != null) {
                    for (ChatMessage item : gameMessages) {
                        // -7 为本轮开奖生肖消息，原样显示
                        if(item.getMsgId() == -7){
                            chatFragment.addChatMessage(item);
                            continue;
                        }
                        // Every other line is labelled as a twelve-zodiac game line with message
                        // id -5.
                        item.setMsgId(-5);
                        item.setGameName("十二生肖");
                        chatFragment.addChatMessage(item);
                        // The current user's line is added a second time with id -6. Its money and
                        // tokencoin become the user's balance, and the bet popup is refreshed to
                        // match.
                        if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getUid() == item.getUid()) {
                            item.setMsgId(-6);
                            chatFragment.addChatMessage(item);
                            ZalvoTiaApplication.mUserBase.setMoney(item.getMoney());
                            ZalvoTiaApplication.mUserBase.setTokencoin(item.getTokencoin());
                            betController.refreshBalance();
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server to enter roomId, sending the device code and, if a user is logged in, the
     * token. The reply is passed to handleEnterResult, and any failure closes the room.
     */
    private void enterRoom() {
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("mac", ZalvoTiaApplication.IMEIcode);
        UserBase user = ZalvoTiaApplication.mUserBase;
        if (user != null) {
            params.put("token", user.getToken());
        }

        httpClient.get("https://api.liveshow.example/v2/room_live/enterRoom", params,
                new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
                    @Override
                    protected EnterRoomResultInfo parseResponse(String rawData, boolean isFailure) throws Throwable {
                        Gson gson = new GsonBuilder().create();
                        EnterRoomResultInfo enterRoomResultInfo = null;
                        try {
                            enterRoomResultInfo = gson.fromJson(rawData, EnterRoomResultInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        return enterRoomResultInfo;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        } else if (getActivity() != null) {
                            loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "初始化房间信息……", false);
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, EnterRoomResultInfo enterRoomResultInfo) {
                        LogUtil2.i("ZodiacFragment", "statusCode=" + statusCode);
                        if (enterRoomResultInfo != null) {
                            handleEnterResult(enterRoomResultInfo);
                        } else {
                            if (!TextUtils.isEmpty(responseString)) {
                                new LoginErrorHandler().handleErrorJson(getActivity(), responseString);
                            }
                            closePanel();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, EnterRoomResultInfo enterRoomResultInfo) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.show(getActivity(), "网络连接超时，请重试");
                        closePanel();
                    }
                });
    }

    /**
     * Code 200 carries the room data. 4401, 4402 and 4000 show their own toasts. Any other code
     * shows the server message, or a default text when that is empty, together with the code.
     * Every non-200 path, and a blocked or kicked user, ends in closePanel.
     */
    private void handleEnterResult(EnterRoomResultInfo enterResult) {
        if (enterResult.getCode() == 200) {
            RoomInfo nRoomInfo = enterResult.getData();
            // A blocked or kicked user is rejected before any state is stored or any socket is
            // opened.
            if (nRoomInfo.isIs_block()) {
                ToastUtils.show(getActivity(), "你已被封禁，请联系官方人员解禁");
                closePanel();
                return;
            } else if (nRoomInfo.isIs_kicked()) {
                ToastUtils.show(getActivity(), "你已被踢出房间");
                closePanel();
                return;
            }

            // roomInfo is assigned before the sockets are created, so the Handler's red-packet and
            // reconnect paths can read it.
            roomInfo = nRoomInfo;
            updateAudienceCount(nRoomInfo);
            chatFragment.initChatAdapters(ZalvoTiaApplication.mUserBase);
            userListFragment.loadAudience();

            // Both connections come from getInstance and are given the same Handler. All their
            // messages therefore arrive on handleMessage on the main thread.
            gameSocketManager = ChatConnection.getInstance();
            gameSocketManager.init(ZalvoTiaApplication.mUserBase, handler, nRoomInfo);
            gameSocketManager.connect();

            gameConnection = GameSocketManager.getInstance();
            gameConnection.init(ZalvoTiaApplication.mUserBase, handler, nRoomInfo);
            gameConnection.connect();
            // Created after the socket connection because it receives it. A room whose data says
            // speaking is banned starts muted.
            onlineUserManager = new ChatController(getActivity(), gameSocketManager, this, true);
            if(nRoomInfo.isbanspeek()){
                onlineUserManager.muted = true;
            }
            // Both the private chat target and the gift target start as the room's artist, built
            // from artistuid and nickname.
            giftPanelManager = new LiveGiftPanel(this, pager, 2, inputStub);
            UserBase user = new UserBase(Long.valueOf(nRoomInfo.getArtistuid()), nRoomInfo.getNickname());
            onlineUserManager.selectPrivateTarget(user);
            giftPanelManager.setTargetUser(user);
            // A red packet view is made only when the room already carries a red bag. A later
            // red-packet message (id 71) creates one if it is still missing.
            if (nRoomInfo != null && nRoomInfo.getRedbag() != null && redPacketManager == null) {
                redPacketManager = new RedPacketView(getActivity(), redPacketLayout, nRoomInfo);
            }
            // The bet popup exists from here on, so the Handler's refreshBalance and countdown
            // calls take effect only after entry succeeds.
            betController = new ZodiacBetsPopup(this);
            if(loadingDialog!=null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The betting history is fetched only after a successful entry. Until it arrives,
            // historyItems holds only results that came in live.
            loadBetHistory();
        } else if (4401 == enterResult.getCode()) {
            ToastUtils.show(getActivity(), "已在黑名单");
            closePanel();
        } else if (4402 == enterResult.getCode()) {
            ToastUtils.show(getActivity(), "已在房间中");
            closePanel();
        } else if (4000 == enterResult.getCode()) {
            ToastUtils.show(getActivity(), "网络异常，请检查网络连接");
            closePanel();
        }else {
            String info = enterResult.getMessage();
            if (TextUtils.isEmpty(info)) {
                info = "初始化信息失败，请重试";
            }
            ToastUtils.show(getActivity(), info + " 错误码：" + enterResult.getCode());
            closePanel();
        }
    }

    /**
     * Stores the audience count and shows it in the audience label, for example 42 gives 观众(42).
     */
    private void updateAudienceCount(RoomInfo nRoomInfo) {
        audienceCount = nRoomInfo.getUsercount();
        audienceTab.setText("观众(" + audienceCount + ")");
    }

    /**
     * 切换选中的标签
     */
    @Override
    public void setRoomMode(int index) {
        // tabWidth is filled lazily with the screen width, so the four indicator cells split the
        // whole width.
        if(tabWidth == 0) {
            tabWidth = screenWidth;
        }
        chatTab.setTextColor(index == 0 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        gameTab.setTextColor(index == 1 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        audienceTab.setTextColor(index == 2 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        moreTab.setTextColor(index == 3 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        animateIndicator(tabPosition, index);
        tabPosition = index;
        currentTab = index;
        // Opening the game label removes the red dot that message id 4 puts on it.
        if(currentTab == 1){
            gameTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // updateTabIndicator runs its own animation from indicatorX, and that animation replaces
        // the one just started on the same view.
        updateTabIndicator(index);
    }

    /**
     * Receives timer messages and both socket streams on the main thread. Chat payloads are single
     * JSON strings parsed into ChatMessage and dispatched by message id. Game payloads are
     * newline-separated JSON parsed into GameMessage and dispatched by msgid.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // onKey sends it EXIT_DELAY_MS after the first back press, and it closes the
                // double-press window.
                case EXIT_RESET_MSG:
                    exitPending = false;
                    break;
                case GameSocketManager.MSG_PARSE_ERROR:
                    ToastUtils.showAlert(getActivity(), "游戏端口异常，请联系客服");
                    break;
                //聊天消息
                case ChatClient.MSG_CODE_80000:
                    // An empty payload ends handling at once.
                    String content = (String) msg.obj;
                    if ("".equals(content)) {
                        return;
                    }
                    LogUtil2.d(logTag, "CHAT_MESSAGE  " + content);
                    ChatMessage message = new ChatMessage();
                    message.parseJson(content);
                    // Every chat message is added to the list except enter messages (id 1001) from
                    // uids below 10000000. For example, id 1001 from uid 5000 is hidden, but id 2
                    // from uid 5000 is still shown.
                    if (message.getMsgId() != 1001 || message.getUid() >= 10000000L) {
                        chatFragment.addChatMessage(message);
                    }
                    switch (message.getMsgId()) {
                        //用户离房
                        case 2:
                            // A leave message carries the new room count. The count is updated for
                            // every uid, but uids below 10000000 are not removed from the audience
                            // list.
                            JSONObject json = message.getJsonObj();
                            audienceCount = json.optInt("roomcount");
                            Log.i("ZodiacFragment", "用户离房   观众数  == " + audienceCount);
                            audienceTab.setText("观众(" + audienceCount + ")");
                            if (message.getUid() < 10000000L) {
                                break;
                            }
                            userListFragment.onUserExit(message);
                            break;
                        case 4:
                            // Puts a red dot on the game label when it is not selected. isAdded
                            // guards getResources, which needs the fragment to be attached.
                            if (currentTab != 1 && isAdded()) {
                                gameTab.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                        getResources().getDrawable(R.drawable.ns_talk_red), null);
                                gameTab.setCompoundDrawablePadding(20);
                            }
                            break;
                        //送礼
                        case 8:
                            // Gift animations, the slot tip and the barrage run only while effects
                            // are on. The balance update below runs either way.
                            if (effectsManager.isEffectsEnabled()) {
                                giftViewManager.getGiftQueueManager().sendAddMessage(message);
                                showGiftTip(giftViewManager.getGiftQueueManager().buildKey(message));
                                barrageManager.handleGiftMessage(message, screenWidth, videoHeight);
                            }
                            // The sender takes money and tokencoin, and the receiver takes the
                            // destination values. Only the current user's own side updates the
                            // shared user and the bet popup.
                            if (ZalvoTiaApplication.mUserBase != null) {
                                if (ZalvoTiaApplication.mUserBase.getUid() == message.getUid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getMoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getTokencoin());
                                    if (betController != null) {
                                        betController.refreshBalance();
                                    }
                                } else if (ZalvoTiaApplication.mUserBase.getUid() == message.getDstuid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getDstmoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getDsttokencoin());
                                    if (betController != null) {
                                        betController.refreshBalance();
                                    }
                                }
                            }
                            break;
                        case 9:
                            // The wealth effect plays only for a win multiple of at least 500 and
                            // only with effects on.
                            if (message.getWin_beishu() >= 500 && effectsManager.isEffectsEnabled()) {
                                barrageManager.showWealthGodEffect(rootLayout, message.getWin_beishu());
                            }
                            break;
                        case 12:
                            // Shows the message in the broadcast runway above the tabs.
                            barrageManager.showChatRunway(broadcastLayout, runway, message, ZodiacFragment.this);
                            break;
                        case 13:
                            // Flying text shows nickname:content when a nickname exists and the
                            // bare content otherwise.
                            String showAction = null;
                            if (message.getNickname() != null) {
                                showAction = message.getNickname() + ":" + message.getContent();
                            } else {
                                showAction = message.getContent();
                            }
                            barrageManager.showFlyingText(videoLayout, showAction, screenWidth, videoHeight);
                            if (ZalvoTiaApplication.mUserBase != null) {
                                if (ZalvoTiaApplication.mUserBase.getUid() == message.getUid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getMoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getTokencoin());
                                    if (betController != null) {
                                        betController.refreshBalance();
                                    }
                                } else if (ZalvoTiaApplication.mUserBase.getUid() == message.getDstuid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getDstmoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getDsttokencoin());
                                    if (betController != null) {
                                        betController.refreshBalance();
                                    }
                                }
                            }
                            break;
                        //禁言和解除禁言
                        case 16:
                            // Without a logged-in user, mute messages end handling, since none can
                            // target this client.
                            if (null == ZalvoTiaApplication.mUserBase) {
                                return;
                            }
                            if (ZalvoTiaApplication.mUserBase.getUid() == message.getDstuid()) {
                                CommonUtils.showToast("您被禁言");
                                onlineUserManager.muted = true;
                            }
                            break;
                        case 17:
                            if (null == ZalvoTiaApplication.mUserBase) {
                                return;
                            }
                            if (ZalvoTiaApplication.mUserBase.getUid() == message.getDstuid()) {
                                CommonUtils.showToast("您被解除禁言");
                                onlineUserManager.muted = false;
                            }
                            break;
                        //被踢出房间
                        case 18:
                            // The kicked user is removed from the audience list before the check.
                            // The room closes only when the target is the current user.
                            userListFragment.onUserKicked(message);
                            if (null == ZalvoTiaApplication.mUserBase) {
                                return;
                            }
                            if (ZalvoTiaApplication.mUserBase.getUid() == message.getDstuid()) {
                                CommonUtils.showToast("您被踢出房间");
                                closePanel();
                            }
                            break;
                        //登录结果
                        case 19:
                            // A login reply of 200 needs nothing. Code 2 means the account was
                            // logged in elsewhere, and any other code reports an account error;
                            // both close the room.
                            if (message.getCode() == 200) {
                                break;
                            } else {
                                if (message.getCode() == 2) {
                                    ToastUtils.show(getActivity(), "您的帐号在其他地方登录了，直播间连接已断开。");
                                    closePanel();
                                    return;
                                }
                                ToastUtils.show(getActivity(), "账号异常，请重新登陆   code = " + message.getCode());
                                closePanel();
                            }
                            break;
                        case 21:
                            // Shows the message text as flying text and updates the sender's or
                            // receiver's balance, as for message id 13.
                            String tipText = message.getContent();
                            barrageManager.showFlyingText(videoLayout, tipText, screenWidth, videoHeight);
                            if (ZalvoTiaApplication.mUserBase != null) {
                                if (ZalvoTiaApplication.mUserBase.getUid() == message.getUid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getMoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getTokencoin());
                                    if (betController != null) {
                                        betController.refreshBalance();
                                    }
                                } else if (ZalvoTiaApplication.mUserBase.getUid() == message.getDstuid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getDstmoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getDsttokencoin());
                                    if (betController != null) {
                                        betController.refreshBalance();
                                    }
                                }
                            }
                            break;
                        case 23:
                            // Updates the seat shown for the gift id, if a seat manager exists,
                            // and refreshes the bet popup when the current user sent it.
                            if (giftNoticeManager != null) {
                                giftNoticeManager.updateSeat(message.getGid(), message.getNickname(),
                                        message.getAvatarUrl120(), message.getGiftCount());
                            }
                            if (ZalvoTiaApplication.mUserBase != null
                                    && ZalvoTiaApplication.mUserBase.getUid() == message.getUid()
                                    && betController != null) {
                                betController.refreshBalance();
                            }
                            break;
                        case 24:
                            // Carries balances for several users. Only the entry whose uid matches
                            // the current user is applied.
                            if (ZalvoTiaApplication.mUserBase != null && message.getUpdateUsers() != null) {
                                for (UserBase item : message.getUpdateUsers()) {
                                    if (ZalvoTiaApplication.mUserBase.getUid() == item.getUid()) {
                                        ZalvoTiaApplication.mUserBase.setMoney(item.getMoney());
                                        ZalvoTiaApplication.mUserBase.setTokencoin(item.getTokencoin());
                                        if (betController != null) {
                                            betController.refreshBalance();
                                        }
                                    }
                                }
                            }
                            break;
                        case 25:
                            // Hands the message to the runway renderer bound to the marquee view.
                            runwayManager.show(message);
                            break;
                        case 26:
                            // A store gift only goes to the user it names. Messages for other uids
                            // end handling.
                            if (ZalvoTiaApplication.mUserBase != null) {
                                if (ZalvoTiaApplication.mUserBase.getUid() != message.getUid()) {
                                    return;
                                }
                                if (giftPanelManager != null) {
                                    giftPanelManager.addStoreGift(message.getGid(), message.getGiftCount(), message.getGiftName());
                                }
                            }
                            break;
                        case 36:
                            // Sets the count of a stored gift in the gift panel.
                            if (giftPanelManager != null) {
                                giftPanelManager.updateStoreGift(message.getGid(), message.getGiftCount());
                            }
                            break;
                        case 41:
                            break;
                        //红包
                        case 71:
                            // Copies the red-packet fields into a RedPacket. The first one creates
                            // the view from roomInfo, and later ones update the existing view.
                            RedPacket redbag = new RedPacket();
                            redbag.setRedbag_downtime(message.getRedbag_downtime());
                            redbag.setRedbag_key(message.getRedbag_key());
                            redbag.setRedbag_count(message.getRedbag_count());
                            redbag.setRedbag_status(message.getRedbag_status());
                            if (redPacketManager == null) {
                                roomInfo.setRedbag(redbag);
                                redPacketManager = new RedPacketView(
                                        getActivity(), redPacketLayout, roomInfo);
                            } else {
                                redPacketManager.updatePacket(redbag);
                            }
                            break;
                        //用户进房
                        case 1001:
                            // When the entering user is the current user, the message refreshes
                            // that user's wealth level, manager level and balance.
                            if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getUid() == message.getUid()) {
                                ZalvoTiaApplication.mUserBase.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(message.getWealth())));
                                ZalvoTiaApplication.mUserBase.setManagerLevel(message.getManagerLevel());
                                ZalvoTiaApplication.mUserBase.setMoney(message.getMoney());
                                ZalvoTiaApplication.mUserBase.setTokencoin(message.getTokencoin());
                            }
                            // A zero or missing room count leaves the shown count as it was.
                            if (message.getRoomcount() > 0) {
                                audienceCount = message.getRoomcount();
                                audienceTab.setText("观众(" + audienceCount + ")");
                            }
                            if (message.getUid() < 10000000L) {
                                break;
                            }
                            // Users with the stealth card flag set to 1 are left out of the
                            // audience list.
                            if (message.getStealthCard() != 1) {
                                userListFragment.onUserEnter(message);
                            }
                            break;
                        //发言失败
                        case 3001:
                            // Chooses the failure text from the code: 3 for sending too fast, 8
                            // for being muted, and anything else for sensitive words.
                            String tip;
                            if (message.getCode() == 3) {
                                tip = "您说话太快了,我想静静了～";
                            } else if (message.getCode() == 8) {
                                tip = "您已经被禁言了。";
                            } else {
                                tip = "发送内容包含敏感词";
                            }
                            ToastUtils.show(getActivity(), tip);
                            break;
                        default:
                            break;
                    }
                    break;
                case ChatClient.MSG_CODE_80001:
                    // This code is answered by calling login on gameSocketManager.
                    gameSocketManager.login();
                    break;
                //游戏消息
                case GameClient.MSG_CODE_90000:
                    // A null or empty payload is ignored.
                    if(null != msg.obj) {
                        if ("".equals((String)msg.obj)) {
                            return;
                        }
                        Gson gson = new Gson();
                        LogUtil2.d(logTag, "GAME_MESSAGE  " + (String)msg.obj);
                        // One payload can hold several JSON messages separated by newlines, and
                        // each is handled in turn. A line that parses to null is skipped.
                        String[] jsons = ((String)msg.obj).split("\n");
                        for(String json:jsons) {
                            GameMessage gameMessage = gson.fromJson(json, GameMessage.class);
                            if(null != gameMessage) {
                                switch (gameMessage.getMsghead().getMsgid()) {
                                    case 100:
                                        // Status 1 starts a full 38-second round, 20 seconds of
                                        // betting followed by the 18-second draw phase, and tells
                                        // the bet popup that the countdown started.
                                        if(gameMessage.getMsgbody().getStatus() == 1) {
                                            startCountdown(38);
                                            if(betController != null) {
                                                betController.onCountdownStart();
                                            }
                                        }
                                        break;
                                    case 102:
                                        // Passes the body of a bet reply to the bet popup when it
                                        // exists.
                                        if (null != betController) {
                                            betController.onBetResult(gameMessage.getMsgbody());
                                        }
                                        break;
                                    //开奖结果
                                    case 104:
                                        // Handles a draw result. It records history, maps the ids
                                        // to wheel positions, starts the result animation and
                                        // builds the chat lines that the spin-finished callback
                                        // will post.
                                        ZodiacHistoryItem item = new ZodiacHistoryItem();
                                        item.setTime(gameMessage.getMsgbody().getTime());
                                        item.setOuter_id(gameMessage.getMsgbody().getOuter_id());
                                        item.setOuter_name(gameMessage.getMsgbody().getOuter_name());
                                        // Outer ids 13 and 14 leave the inner id and name unset on
                                        // the history item.
                                        if (gameMessage.getMsgbody().getOuter_id() != 13 && gameMessage.getMsgbody().getOuter_id() != 14) {
                                            item.setInner_id(gameMessage.getMsgbody().getInner_id());
                                            item.setInner_name(gameMessage.getMsgbody().getInner_name());
                                        }
                                        // Newest first, capped at ten. An eleventh result drops
                                        // the oldest.
                                        historyItems.add(0, item);
                                        while (historyItems.size() > 10) {
                                            historyItems.remove(historyItems.size() - 1);
                                        }
                                        // historyAdapter is non-null only while the history popup
                                        // is open, because its close button clears it.
                                        if (historyAdapter != null) {
                                            if (historyEmpty) {
                                                historyList.setVisibility(View.VISIBLE);
                                                historyEmptyView.setVisibility(View.INVISIBLE);
                                            }
                                            historyAdapter.notifyDataSetChanged();
                                        }
                                        // The last configured entry with a matching id wins. No
                                        // match leaves inner position 0 and outer position 11.
                                        int zodiacInner = 0;
                                        for (ZodiacPositionEntity entry : innerPositions) {
                                            if (gameMessage.getMsgbody().getInner_id() ==  entry.getId()) {
                                                zodiacInner = entry.getPosition();
                                            }
                                        }
                                        int zodiacOuter = 11;
                                        for (ZodiacPositionEntity entry : outerPositions) {
                                            if (gameMessage.getMsgbody().getOuter_id() ==  entry.getId()) {
                                                zodiacOuter = entry.getPosition();
                                            }
                                        }
                                        // Starts the result animation on the ZodiacView. When it
                                        // finishes, the OnZodiacFinishListener posts gameMessages.
                                        zodiacView.showResult(zodiacInner, zodiacOuter);
                                        if(gameMessages == null) {
                                            gameMessages = new ArrayList<>();
                                        }
                                        // The lines of the previous round are dropped so only this
                                        // result is posted.
                                        gameMessages.clear();

                                        // The first line is the system message, id -7, naming the
                                        // winning inner and outer items, each with the icon picked
                                        // by its position.
                                        ChatMessage chatMsg = new ChatMessage();
                                        chatMsg.setMsgId(-7);
                                        chatMsg.setContent("【系统消息】 本轮中奖生肖为 ");
                                        List<ZodiacGiftInfo> gifts = new ArrayList<>();
                                        ZodiacGiftInfo giftInfo = new ZodiacGiftInfo();
                                        giftInfo.setMessage(gameMessage.getMsgbody().getInner_name() == null ? "" : gameMessage.getMsgbody().getInner_name());
                                        giftInfo.setGid(innerIcons[zodiacInner] + "");
                                        gifts.add(giftInfo);
                                        giftInfo = new ZodiacGiftInfo();
                                        giftInfo.setMessage(gameMessage.getMsgbody().getOuter_name() == null ? "" : gameMessage.getMsgbody().getOuter_name());
                                        giftInfo.setGid(zodiacIcons[zodiacOuter] + "");
                                        gifts.add(giftInfo);
                                        chatMsg.setGifts(gifts);
                                        gameMessages.add(chatMsg);
                                        for (GameUserInfo info : gameMessage.getMsgbody().getUsers()) {
                                            // Splits a win into three gift counts. For example,
                                            // 12345678 gives 123 of the first gift
                                            // (12345678/100000), 45 of the second
                                            // ((12345678%100000)/1000) and 6.78 of the third
                                            // ((12345678%1000)/100). A zero part adds no entry.
                                            long price = info.getAllPrice();
                                            int bigPrice = (int)(price / 100000);
                                            int smallPrice = (int)((price % 100000) / 1000);
                                            float rosePrice = ((price % 1000)) / 100f;

                                            List<ZodiacGiftInfo> giftInfos = new ArrayList<>();
                                            if(bigPrice > 0) {
                                                ZodiacGiftInfo info1 = new ZodiacGiftInfo();
                                                info1.setMessage(bigPrice+"辆兰博基尼");
                                                info1.setGid("100024");
                                                giftInfos.add(info1);
                                            }
                                            if(smallPrice > 0) {
                                                ZodiacGiftInfo info1 = new ZodiacGiftInfo();
                                                info1.setMessage(smallPrice+"个小色孩");
                                                info1.setGid("2000214");
                                                giftInfos.add(info1);
                                            }
                                            if(rosePrice > 0) {
                                                ZodiacGiftInfo info1 = new ZodiacGiftInfo();
                                                info1.setMessage(rosePrice+"个红玫瑰");
                                                info1.setGid("1");
                                                giftInfos.add(info1);
                                            }

                                            chatMsg = new ChatMessage();
                                            chatMsg.setNickname(info.getNickname() == null ? "" : info.getNickname());
                                            chatMsg.setGifts(giftInfos);
                                            // The uid arrives as a string and is parsed to a long
                                            // for the balance check in the spin callback.
                                            chatMsg.setUid(Long.parseLong(info.getUid()));
                                            chatMsg.setMoney(info.getMoney());
                                            chatMsg.setTokencoin(info.getTokencoin());
                                            gameMessages.add(chatMsg);
                                        }
                                        break;
                                    //倒计时状态
                                    case 111:
                                        // Result 0 carries a round status. Result 2 means the
                                        // account logged in elsewhere. Any other result rebuilds
                                        // the game connection with the stored room info.
                                        if(gameMessage.getMsgbody().getResult() == 0) {
                                            switch (gameMessage.getMsgbody().getStatus()) {
                                                case 1:
                                                    // Joining during betting with lessTime seconds left
                                                    // adds the 18-second draw phase. For example, 12
                                                    // gives a 30-second countdown whose first 12 seconds
                                                    // are for betting.
                                                    if(gameMessage.getMsgbody().getLessTime() > 0) {
                                                        startCountdown(gameMessage.getMsgbody().getLessTime() + 18);
                                                        if(null != betController) {
                                                            betController.onCountdownStart();
                                                        }
                                                    }
                                                    break;
                                                case 2:
                                                    // Status 2 joins a round whose betting is closed.
                                                    // betOpen and countdownEnded are set before the
                                                    // countdown so that ticks in the last 18 seconds go
                                                    // to the bet popup without starting another spin.
                                                    countdownDescription.setImageResource(R.drawable.zodiac_drawing);
                                                    if(null != betController) {
                                                        betController.onCountdownStart();
                                                    }
                                                    if(gameMessage.getMsgbody().getLessTime() > 0) {
                                                        betOpen = true;
                                                        countdownEnded = true;
                                                        startCountdown(gameMessage.getMsgbody().getLessTime() + 12);
                                                    }
                                                    break;
                                                case 3:
                                                    // Status 3 accepts lessTime down to -5 and counts
                                                    // lessTime plus 6. For example, -2 gives a 4-second
                                                    // countdown.
                                                    countdownDescription.setImageResource(R.drawable.zodiac_drawing);
                                                    if(null != betController) {
                                                        betController.onCountdownStart();
                                                    }
                                                    if(gameMessage.getMsgbody().getLessTime() > -6) {
                                                        betOpen = true;
                                                        countdownEnded = true;
                                                        startCountdown(gameMessage.getMsgbody().getLessTime() + 6);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else if(gameMessage.getMsgbody().getResult() == 2) {
                                            ToastUtils.show(getActivity(), "您的帐号在其他地方登录了，游戏连接已断开。");
                                            closePanel();
                                        } else {
                                            if (null != gameConnection) {
                                                gameConnection.release();
                                                gameConnection = GameSocketManager.getInstance();
                                                gameConnection.init(ZalvoTiaApplication.mUserBase, handler, roomInfo);
                                                gameConnection.connect();
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    break;
                // This code is answered by calling login on gameConnection.
                case GameClient.MSG_CODE_90001:
                    gameConnection.login();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by setLoading and cleared by reloadRoom. isLoggedIn returns it.
     */
    private boolean panelOpen;
    /**
     * Total width split into four indicator cells. It is filled from screenWidth on the first
     * setRoomMode.
     */
    private int tabWidth;
    /**
     * Label index the last setRoomMode was called with.
     */
    private int tabPosition;
    /**
     * Chat lines built from the last draw result. They are held here until the spin-finished
     * callback posts them.
     */
    private List<ChatMessage> gameMessages;
    /**
     * Built once by showInstructions and reused. onClick dismisses it for the close button.
     */
    private PopupWindow instructionPopup;

    @Override
    public void closePanel() {
        // Both branches set finishing, and onPause releases the sockets and the timer only when
        // it is set. With more than one back-stack entry, d() is called instead. Both
        // broadcasts go out on either path.
        FragmentManager fragmentManager = getFragmentManager();
        finishing = true;

        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {

            Log.e(TAG, fragmentManager.getBackStackEntryCount() + "STACK");
            fragmentManager.popBackStack();

        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        EventBus.getInstance().post("action_closeing_liveroom", EventBus.DEFAULT_CODE, null);
        EventBus.getInstance().post("action_refersh_badge", EventBus.DEFAULT_CODE, null);
    }

    @Override
    public void addUser(UserBase user) {
        if (onlineUserManager != null) {
            onlineUserManager.addRecentUser(user);
        }
    }

    @Override
    public void removeUser(UserBase user) {
        if (onlineUserManager != null) {
            onlineUserManager.addRecentUser(user);
        }
        if (giftPanelManager != null) {
            giftPanelManager.setTargetUser(user);
        }
    }

    @Override
    public void scrollToBottom() {
        giftPanelManager.show();
    }

    @Override
    public void sendMessage(String msg) {
    }

    @Override
    public ArrayList<UserBase> getUserList() {
        return onlineUserManager.getRecentUsers();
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
        return ZalvoTiaApplication.mUserBase;
    }

    @Override
    public ViewStub getEmptyStub() {
        return luckDrawStub;
    }

    public void setGiftStub(ViewStub giftStub) {
        this.luckDrawStub = giftStub;
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitPending) {
                exitPending = true;
                ToastUtils.show(getActivity(), "再按一次退出游戏房");
                handler.sendEmptyMessageDelayed(EXIT_RESET_MSG, EXIT_DELAY_MS);
                return false;
            } else {
                closePanel();
                return false;
            }
        }
        return true;
    }

    @Override
    public ChatController getMessageList() {
        return onlineUserManager;
    }

    @Override
    public UserBase getAnchorUser() {
        if (onlineUserManager == null) {
            return null;
        }
        return onlineUserManager.getPublicTarget();
    }

    @Override
    public void blockUser(UserBase user) {
        onlineUserManager.setPublicTarget(user);
    }

    @Override
    public void kickUser(UserBase user) {
    }

    @Override
    public void setCurrentPage(int page) {
    }

    @Override
    public LiveChatFragment2 getDataStore() {
        return chatFragment;
    }

    @Override
    public UserBase getOwnerUser() {
        return onlineUserManager.getPrivateTarget();
    }

    @Override
    public void updateUser(UserBase user) {
        onlineUserManager.setPrivateTarget(user);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause under the same page name.
        StatsTracker.onPageStart("十二生肖");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsTracker.onPageEnd("十二生肖");
        if (finishing) {

            if (gameSocketManager != null) {
                gameSocketManager.release();
            }
            if (gameConnection != null) {
                gameConnection.release();
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void closeDrawer() {
    }

    @Override
    public boolean isMuted() {
        return true;
    }

    @Override
    public void setMicEnabled(boolean enabled) {
    }

    @Override
    public void onRefresh() {
    }

    public void onHide() {
    }

    @Override
    public void hideKeyboard() {
        pager.setCurrentItem(0);
    }

    @Override
    public void dismissDialog() {
        pager.setCurrentItem(1);
    }

    /** whether the chat is on its private page (the input sends privately then) */
    @Override
    public boolean isShowingPanel() {
        return chatFragment != null ? chatFragment.isOnSecondPage() : false;
    }

    @Override
    public boolean isInputShown() {
        return isShowingPanel();
    }

    @Override
    public void showToast(String msg) {
    }

    @Override
    public int getOnlineCount() {
        return keyboardHeight;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void scrollToBottomIfNeeded() {
        refreshUserList();
    }

    @Override
    public void refreshUserList() {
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
        return panelOpen;
    }

    @Override
    public ViewPager getViewPager() {
        return pager;
    }

    @Override
    public void setLoading(final boolean isDelayed) {
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (!isDelayed && (currentTab == 0 || currentTab == 1)) {
                    chatFragment.isInputActive();
                }
                // A fresh LayoutParams has no BELOW rule, which drops the rule that reloadRoom
                // sets.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0);
                chatPositionLayout.setLayoutParams(params);
                broadcastLayout
                        .setBackgroundResource(R.color.ns_live_broadcast_bg);

                if (chatFragment != null) {
                    chatFragment.getViewPager()
                            .setBackgroundColor(
                                    getResources().getColor(
                                            R.color.ns_live_bg_trans));
                }
                pager.setBackgroundColor(getResources().getColor(
                        R.color.ns_live_bg_trans));
                pager.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                panelOpen = true;
            }
        });
    }

    @Override
    public void reloadRoom() {
        pager.post(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.moretab_indicator);

                chatPositionLayout.setLayoutParams(layoutParams);
                broadcastLayout.setBackgroundColor(broadcastLayout
                        .getResources().getColor(R.color.ns_live_broadcast_bg));
                pager.setBackgroundColor(getResources().getColor(
                        R.color.live_bg));

                if (chatFragment != null) {
                    chatFragment.getViewPager().setBackgroundColor(
                            getResources().getColor(R.color.live_bg));
                }
                pager.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                if (currentTab == 0 || currentTab == 1) {
                    if (chatFragment != null) {
                        chatFragment.scrollChatsToBottom();
                    }
                }
                panelOpen = false;
            }
        });
    }

    @Override
    public LiveGiftPanel getGiftPanel() {
        return giftPanelManager;
    }

    /**
     * Counts second seconds with one-second ticks. The first call builds the ticker and its
     * listener, and later calls restart the same ticker with the new length, so every round shares
     * one listener.
     */
    private void startCountdown(int second) {
        if(countdownTimer == null) {
            countdownTimer = new CountdownTicker(second * 1000, 1000);
            countdownTimer.setListener(new CountdownTicker.CountdownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 最后 18 秒为开奖阶段
                    long betMillis = millisUntilFinished - 18000;
                    if (betMillis > 0) {
                        countdownEnded = false;
                        countdownDescription.setImageResource(R.drawable.zodiac_countdowning);
                        // Shows the whole seconds left before the draw phase as two digit images.
                        // For example, 15400 ms gives 15, so 1 and 5 are shown.
                        int value = (int)betMillis / 1000;
                        int first = value / 10;
                        int second = value % 10;
                        countdownOne.setVisibility(View.VISIBLE);
                        countdownTwo.setVisibility(View.VISIBLE);
                        setCountdownDigit(countdownOne, first);
                        setCountdownDigit(countdownTwo, second);
                    } else {
                        // The first tick in the draw phase closes betting, hides the digits and
                        // starts the wheel. Later ticks show the remaining seconds on the bet
                        // popup only once a spin has finished or a status message reopened it.
                        if (!countdownEnded) {
                            countdownEnded = true;
                            if (null != betController) {
                                betController.onCountdownStart();
                            }
                            countdownOne.setVisibility(View.GONE);
                            countdownTwo.setVisibility(View.GONE);
                            countdownDescription.setImageResource(R.drawable.zodiac_drawing);
                            betOpen = false;
                            zodiacView.startSpin();
                        } else {
                            if(betOpen && null != betController) {
                                betController.showCountdown((int) (millisUntilFinished / 1000));
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            });
            countdownTimer.start();
        } else {
            countdownTimer.restart(second * 1000);
        }
    }

    /**
     * Reads the zodiac raw resource as JSON and fills innerPositions and outerPositions from the
     * id and position fields of game.inner and game.outer. A failure is printed and the lists keep
     * whatever was read before it.
     */
    private void parseZodiacConfig() {
        String config = CommonUtils.readStream(getResources().openRawResource(R.raw.zodiac));
        if(config != null) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                JSONObject count = jsonObject.optJSONObject("game");
                JSONArray inner =  count.optJSONArray("inner");
                innerPositions = new ArrayList<>();
                for(int i = 0; i < inner.length(); i++) {
                    JSONObject json = inner.getJSONObject(i);
                    ZodiacPositionEntity entry = new ZodiacPositionEntity();
                    entry.setId(json.optInt("id"));
                    entry.setPosition(json.optInt("position"));
                    innerPositions.add(entry);
                }
                JSONArray outer =  count.optJSONArray("outer");
                outerPositions = new ArrayList<>();
                for(int i = 0; i < outer.length(); i++) {
                    JSONObject json = outer.getJSONObject(i);
                    ZodiacPositionEntity entry = new ZodiacPositionEntity();
                    entry.setId(json.optInt("id"));
                    entry.setPosition(json.optInt("position"));
                    outerPositions.add(entry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public GameSocketManager getRankAdapter() {
        return gameConnection;
    }

    @Override
    public void playEntryAnimation() {
        if (betController == null) {
            betController = new ZodiacBetsPopup(this);
        }
        betController.show();
    }

    /**
     * Three pages backed by the pages array. The titles only fix the count, since the visible
     * labels are the four TextViews above the pager.
     */
    public class ZodiacPagerAdapter extends FragmentPagerAdapter {

        private String[] titles = new String[]{"聊天", "观众(10000)", "更多"};

        public ZodiacPagerAdapter(FragmentManager fm) {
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
            return pages[position];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                if(null != instructionPopup && instructionPopup.isShowing()) {
                    instructionPopup.dismiss();
                }
                break;
            case R.id.ns_live_video_rela:
                onVideoClicked();
                break;
            case R.id.tab_00:
                if (currentTab != 0) {
                    currentTab = 0;
                    pager.setCurrentItem(0);
                    getDataStore().viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tab_01:
                // Label 1 is the chat page's second inner page, so the outer pager goes to page 0
                // and the inner pager to page 1.
                if (currentTab != 1) {
                    currentTab = 1;
                    pager.setCurrentItem(0);
                    getDataStore().viewPager.setCurrentItem(1);
                }
                break;
            case R.id.tab_02:
                // For labels 2 and 3 the inner pager is parked on page 1 before the outer pager
                // moves.
                if (currentTab != 2) {
                    currentTab = 2;
                    getDataStore().viewPager.setCurrentItem(1);
                    pager.setCurrentItem(1);
                }
                break;
            case R.id.tab_03:
                if (currentTab != 3) {
                    currentTab = 3;
                    getDataStore().viewPager.setCurrentItem(1);
                    pager.setCurrentItem(2);
                }
                break;
            case R.id.zodiac_effects:
                // Flips the stored effects setting and its icon. Gift and wealth effects read the
                // setting when each message arrives.
                if(effectsManager.isEffectsEnabled()) {
                    effectsManager.setEffectsEnabled(false);
                    effectsButton.setImageResource(R.drawable.zodiac_close_effects);
                } else {
                    effectsManager.setEffectsEnabled(true);
                    effectsButton.setImageResource(R.drawable.zodiac_open_effectse);
                }
                break;
            case R.id.zodiac_history:
                showHistory();
                break;
            case R.id.zodiac_instruction:
                showInstructions();
                break;
            default:
                break;
        }
    }

    private void onVideoClicked() {
        // Only labels 0 and 1 show the chat input, so a tap on the video does nothing on the other
        // labels.
        if (currentTab == 0 || currentTab == 1) {
            if (chatFragment.getInputManager().isFaceBoardShown()) {
                // isFacePanelShown hides the face board
                chatFragment.getInputManager().isFacePanelShown();
            }
        }
    }

    /**
     * Sets one digit image for values 0 to 9. Any other value leaves the image unchanged.
     */
    private void setCountdownDigit(ImageView view, int zodiac) {
        switch (zodiac) {
            case 0:
                view.setImageResource(R.drawable.zodiac_countdown_zero);
                break;
            case 1:
                view.setImageResource(R.drawable.zodiac_countdown_one);
                break;
            case 2:
                view.setImageResource(R.drawable.zodiac_countdown_two);
                break;
            case 3:
                view.setImageResource(R.drawable.zodiac_countdown_three);
                break;
            case 4:
                view.setImageResource(R.drawable.zodiac_countdown_four);
                break;
            case 5:
                view.setImageResource(R.drawable.zodiac_countdown_five);
                break;
            case 6:
                view.setImageResource(R.drawable.zodiac_countdown_six);
                break;
            case 7:
                view.setImageResource(R.drawable.zodiac_countdown_seven);
                break;
            case 8:
                view.setImageResource(R.drawable.zodiac_countdown_eight);
                break;
            case 9:
                view.setImageResource(R.drawable.zodiac_countdown_nine);
                break;
        }
    }
    private void showInstructions() {
        // The popup is built once with its close button wired to onClick and is then shown centred
        // over the root layout each time.
        if(null == instructionPopup) {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.zodiac_instruction, null);
            instructionPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            instructionPopup.setTouchable(true);
            instructionPopup.setOutsideTouchable(true);
            instructionPopup.setFocusable(true);
            instructionPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupView.findViewById(R.id.close).setOnClickListener(this);

        }
        instructionPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);

    }

    @Override
    public void resetState() {
        currentTab = 0;
        pager.setCurrentItem(0);
        getDataStore().viewPager.setCurrentItem(1);

    }

    @SuppressLint("NewApi")
    public void updateTabIndicator(int index) {
        ViewGroup.LayoutParams params = tabIndicator.getLayoutParams();
        int width = 0;
        switch (index) {
            case 0:
                width = CommonUtils.getTextWidth(chatTab, chatTab.getText().toString());
                break;
            case 1:
                width = CommonUtils.getTextWidth(gameTab, gameTab.getText().toString());
                break;
            case 2:
                width = CommonUtils.getTextWidth(audienceTab, audienceTab.getText().toString());
                break;

            case 3:
                width = CommonUtils.getTextWidth(moreTab, moreTab.getText().toString());
                break;
        }

        params.width = width + 8;
        tabIndicator.setLayoutParams(params);
        int left = calcIndicatorX(index, width);
        animateIndicator(indicatorX, calcIndicatorX(index, width));
        indicatorX = left;
    }

    /**
     * Runs for 100 ms and keeps the view at the end offset, because the layout position itself
     * never moves.
     */
    private void animateIndicator(int fromX, int toX) {
        indicatorAnimation = new TranslateAnimation(
                fromX, toX, 0, 0);
        indicatorAnimation.setDuration(100);// 设置动画持续时间
        /** 当前View停在最后位置 */
        indicatorAnimation.setFillEnabled(true);
        indicatorAnimation.setFillAfter(true);

        tabIndicator.startAnimation(indicatorAnimation);
    }
    public int calcIndicatorX(int index, int textWidth) {
        // Centres the indicator in one of four equal cells. For example, tabWidth 1080, index 2
        // and text width 100 give cell 270, centre 675 and offset 675-50-4 = 621, so the 108-pixel
        // bar spans 621 to 729.
        int cellWidth = tabWidth / 4;
        int textHalf = textWidth / 2;
        int left = cellWidth * index;
        int center = left + cellWidth / 2;
        return center - textHalf - 4;
    }

    @Override
    public void onBetEnded() {
        stopAnimation();
    }

    /** back to the public chat: outer page 0, inner page 0 */
    @Override
    public void stopAnimation() {
        currentTab = 0;
        pager.setCurrentItem(0);
        getDataStore().viewPager.setCurrentItem(0);
    }
    /**
     * Builds a fresh popup under the top of the fragment, 113 dp down. It dims the activity window
     * to 0.39 alpha until dismissal and binds a new adapter over historyItems.
     */
    private void showHistory() {
        layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.zodiac_history, null);
        historyList = (ListView) view.findViewById(R.id.zodiac_history_lv);
        historyEmptyView = (LinearLayout) view.findViewById(R.id.zodiac_history_nodata_rl);
        final RelativeLayout zodiacHistoryView = (RelativeLayout) view
                .findViewById(R.id.zodiac_history_view);
        final ImageView close = (ImageView) view.findViewById(R.id.btn_close);
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(000000000));
        popupWindow.setAnimationStyle(R.style.popShowZodiacHistoryAnimStyle);
        int top = CommonUtils.dip2px(getActivity(), 113f);
        popupWindow.showAtLocation(getView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, top);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // The dimming is undone in the dismiss listener, so both the close button and a dismissal
        // from outside restore full alpha.
        lp.alpha = 0.39f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the adapter stops result messages from notifying a list that is no
                // longer shown.
                popupWindow.dismiss();
                if(null != historyAdapter) {
                    historyAdapter = null;
                }
            }
        });
        // An adapter is always created, so results arriving while the popup is open are shown.
        if(historyItems == null || historyItems.size() <= 0) {
            historyEmpty  = true;
            historyList.setVisibility(View.INVISIBLE);
            historyEmptyView.setVisibility(View.VISIBLE);
        } else {
            historyEmpty = false;
            historyList.setVisibility(View.VISIBLE);
            historyEmptyView.setVisibility(View.INVISIBLE);
        }
        historyAdapter = new ZodiacHistoryAdapter(getActivity(), historyItems, layoutInflater, outerIcons);
        historyList.setAdapter(historyAdapter);
    }
    /**
     * Fetches the betting record with no parameters. A 200 reply replaces historyItems, with a
     * null data list becoming empty, and any failure is only logged.
     */
    private void loadBetHistory(){
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        client.get("https://api.liveshow.example/game/bet/getBetRecord", params,
                new BaseJsonHttpResponseHandler<ZodiacHistoryInfos>() {

                    @Override
                    protected ZodiacHistoryInfos parseResponse(String rawJsonData,
                                                               boolean isFailure) throws Throwable {
                        // A failed reply yields null. A successful empty body returns historyInfos
                        // unchanged, which may hold an earlier reply.
                        if (isFailure) {
                            return null;
                        } else {
                            if (!TextUtils.isEmpty(rawJsonData)) {
                                Gson gson = new Gson();
                                historyInfos =  gson.fromJson(rawJsonData,ZodiacHistoryInfos.class);
                                LogUtil2.i("zodiac_history","size="+(historyInfos.getData() == null ? 0 : historyInfos.getData().size()));
                            }
                        }
                        return historyInfos;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonData, ZodiacHistoryInfos zodiacHistoryInfos) {

                        // Only code 200 replaces the list. Any other reply keeps the live results
                        // gathered so far.
                        if (zodiacHistoryInfos != null
                                && zodiacHistoryInfos.getCode() == 200) {
                            historyItems = zodiacHistoryInfos.getData();
                            if(historyItems == null) {
                                historyItems = new ArrayList<>();
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData, ZodiacHistoryInfos zodiacHistoryInfos) {
                        LogUtil2.d("zodiac_history", "statusCode" + statusCode);
                    }
                });
    }
}
