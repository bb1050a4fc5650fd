/*
 * Runs a multi-anchor live room screen. It enters the room over HTTP, loads the anchors on the
 * mics and plays up to three video streams: main for mic "0", left for "1" and right for "2".
 * After the first anchor load it opens the chat connection, whose messages arrive on uiHandler and
 * drive the chat list, audience counts, gifts, mic changes, PK popups and room closing. The
 * fragment also serves as the LiveRoomHost for its chat, audience and more child pages and for the
 * helper managers. It relies on this call order: onCreateView, then onActivityCreated, then the
 * chain enterRoom → handleEnterRoom → loadRoomUsers → playAnchorStreams.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ijkplayer.widget.media.IjkVideoView;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.EnterRoomInputPwdActivity;
import com.ixvavel.sixninexiu.activity.LiveRoomActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.DeluxePKDateInfo;
import com.ixvavel.sixninexiu.bean.DeluxePKDateResultInfo;
import com.ixvavel.sixninexiu.bean.DeluxeRoomAnchorInfo;
import com.ixvavel.sixninexiu.bean.DeluxeRoomGetPwdResult;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.MicMuteResultInfo;
import com.ixvavel.sixninexiu.bean.RedPacket;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.InfoParser;
import com.ixvavel.sixninexiu.common.util.ChatConnection;
import com.ixvavel.sixninexiu.common.util.ChatLayoutManager;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.DeluxePkPopup;
import com.ixvavel.sixninexiu.common.util.LiveGiftEffects;
import com.ixvavel.sixninexiu.common.util.LiveGiftManager;
import com.ixvavel.sixninexiu.common.util.RunwayMessageRenderer;
import com.ixvavel.sixninexiu.common.util.LiveGiftViewManager;
import com.ixvavel.sixninexiu.common.util.GuideViewUtils;
import com.ixvavel.sixninexiu.common.util.InputPanelManager;
import com.ixvavel.sixninexiu.common.util.LiveExtraManager;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.ChatController;
import com.ixvavel.sixninexiu.common.util.GameSocketManager;
import com.ixvavel.sixninexiu.common.util.LiveGiftPanel;
import com.ixvavel.sixninexiu.common.util.LiveRoomState;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.LiveLuckDrawManager;
import com.ixvavel.sixninexiu.common.util.LiveRoomSeatPanel;
import com.ixvavel.sixninexiu.common.util.PlayerLoadingView;
import com.ixvavel.sixninexiu.common.util.PrivateMessageManager;
import com.ixvavel.sixninexiu.common.util.RedPacketView;
import com.ixvavel.sixninexiu.common.util.RoomInitHelper;
import com.ixvavel.sixninexiu.common.util.ScreenLockManager;
import com.ixvavel.sixninexiu.common.util.ShareHelper;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.config.AnchorMessageReader;
import com.ixvavel.sixninexiu.settings.EgeSettingsStore;
import com.ixvavel.sixninexiu.event.BroadcastManager;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.net.ChatClient;
import com.ixvavel.sixninexiu.view.ResizeLayout;
import com.ixvavel.sixninexiu.view.TextViewRunway;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * All three players report to this one object through the media listeners. Only onInfo does
 * anything: it schedules hiding of the loading view when a player reports info code 3.
 */
public class DeluxeRoomLiveFragment extends Fragment
        implements
        View.OnClickListener,
        BroadcastManager.BroadcastListener,
        LiveRoomHost,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener {

    /**
     * Handler codes from 5001 to 5005 share the uiHandler switch with MSG_PLAY_MAIN_STREAM and the
     * chat client's codes. Each one must stay distinct from those case labels, because a duplicate
     * constant label would not compile.
     */
    private static final int MSG_EXIT_CONFIRM_RESET = 5001;// 退出清除标志
    private static final int MSG_MIC_UPDATE = 5002;// 上下麦更新
    private static final int MSG_PK_POPUP_DISMISS = 5003;
    private static final int MSG_MIC_ORDER_SHOW = 5004;//显示或隐藏麦序
    private static final int MSG_PLAYER_LOADING_HIDE = 5005;//隐藏loading 布局
    /**
     * handleKeyDown schedules MSG_EXIT_CONFIRM_RESET after this delay. A second back press inside
     * this window closes the room; after it, the next press only shows the hint again.
     */
    private static final int EXIT_CONFIRM_DELAY_MS = 2000;// 退出房间延时时间
    /**
     * Shared delay for mic-up handling, mic-order toggling and PK popup auto-dismiss. Each sender
     * first removes its pending message, so several triggers inside the window collapse into the
     * last one.
     */
    private static final int MESSAGE_DELAY_MS = 3000;// 消息持续时间
    /**
     * The raw chat payload is compared against this value, so an empty payload is dropped before
     * ChatMessage parsing.
     */
    private static final String EMPTY_TEXT = "";

    /**
     * An instance constant rather than a static one, used as a handler code. On receipt, the
     * handler replays playUrl1 on the main player.
     */
    private final int MSG_PLAY_MAIN_STREAM = 100;

    /**
     * True while the overlay layout applied by setLoading is in force. reloadRoom clears it,
     * setKeyboardShowing can set it directly, and isLoggedIn reports it to the host's callers.
     */
    public boolean overlayShown = false;
    private ChatLayoutManager chatLayoutManager = null;
    private RoomInfo roomInfo;
    private String roomId;// 房间ID
    /**
     * The raw "isPlay" argument. It is passed unchanged to PlayerLoadingView and is not
     * interpreted here.
     */
    private String playFlag;
    private AudioManager audioManager;// 音量控制
    /**
     * Holds the last known music-stream volume. onClick saves it just before muting so that the
     * unmute branch can restore that level.
     */
    private int currentVolume;// 当前音量大小
    private Dialog loadingDialog;// 加载动画
    private RelativeLayout videoLayout;// 视频布局

    /**
     * Child page 1. It is told about users entering, leaving, being kicked and gaining or losing
     * manager status from the chat handler, and handleEnterRoom asks it to load its list.
     */
    private LiveAudienceFragment micFragment;
    private LiveChatFragment2 chatFragment;// 聊天fragment
    /**
     * Child page 2, created in mode 1 with this fragment as its live room.
     */
    private LiveMoreFragment audienceFragment;

    private LiveGiftEffects giftAnimManager;// 礼物控制
    private PrivateMessageManager statusManager;// 私信控制
    private LiveLuckDrawManager seatRankManager;// 幸运抽奖
    private View guideView;// 引导页面
    private LiveGiftViewManager giftShowManager;// 礼物展示管理类
    private FrameLayout redPacketLayout;// 红包
    /**
     * Created lazily, either on the first red-packet chat message or at the end of the first
     * playAnchorStreams when roomInfo already carries a packet. Later packets only update it.
     */
    private RedPacketView redPacketManager;
    private RunwayMessageRenderer marqueeManager;
    /**
     * Rebuilt on each successful loadPkRank. startPk, stopPk and the PK-off chat message touch it
     * only when it is non-null.
     */
    private DeluxePkPopup pkManager;
    //ijkplayer
    private IjkVideoView mainPlayer;
    /**
     * Players by mic position: main for "0", left for "1", right for "2". playUrl1 to playUrl3
     * hold the last URL built for each, formed as the anchor's video_linedown followed by
     * getStreamName.
     */
    private IjkVideoView leftPlayer;
    private IjkVideoView rightPlayer;
    private String playUrl1;
    private String playUrl2;
    private String playUrl3;

    /**
     * Read from the "notificationtype" argument. Only the value 0 lets handleNotification clear
     * the stored anchor notifications.
     */
    private int notificationType;

    private RelativeLayout rootLayout;// 根布局
    private LinearLayout anchorInfoLayout;// 主播信息布局
    private ImageView currentRankIcon;// 当前等级图标
    private RelativeLayout rankProgressLayout;// 等级进度
    private ImageView rankLeftIcon;// 进度左边图标
    private TextView rankProgressText;// 进度文字
    private View rankProgressFill;// 进度填充颜色
    private ImageView nextRankIcon;// 下一等级图标
    private ImageView rankRightIcon;// 进度右边图标
    private TextView anchorNameText;// 主播名字
    private TextView anchorTimeText;// 主播开播时间
    private ImageView volumeBtn;// 声音按钮
    private FrameLayout groupGiftLayout;// 连击礼物布局
    private TextViewRunway giftMarquee;// 礼物走马灯

    private ViewStub inputLayoutStub;// 输入框布局
    private InputPanelManager inputPanelManager;
    private LiveGiftManager giftBagManager;// 礼包管理
    private View chatPositionLayout;
    private View clickView;
    private ViewStub occupySeatStub;// 抢座布局
    private LiveRoomSeatPanel occupySeatManager;// 抢座管理
    private ViewStub luckDrawStub;// 幸运抽奖
    private ViewStub playerLoadingStub;// 播放加载
    private PlayerLoadingView playerLoadingManager;// 播放加载管理
    public ViewPager viewPager;
    private LinearLayout broadcastLayout;// 广播布局
    private TextViewRunway broadcastRunway;// 广播走马灯
    private ViewStub giftShowStub;// 礼物展示

    private View liveButtonsView;
    private ImageView backBtn;// 返回按钮
    private LinearLayout fullscreenLayout;// 全屏按钮布局

    private RelativeLayout rightTopLayout;// 右上布局
    private LinearLayout rightBtnLayout;
    private LinearLayout centerBtnLayout;
    private ImageView micBtn;// 麦按钮
    private LinearLayout leftBtnLayout;

    private RelativeLayout heartLayout;// 主播爱心
    private TextView heartNumText;// 主播爱心数

    private TextView chatTab;
    private TextView micTab;
    private TextView audienceTab;
    private TextView moreTab;
    private View tabIndicator;

    private ImageView landscapeBtn;// 取消横屏
    private ImageView flywordBtn;//飞屏
    private ImageView fullGiftBtn;

    /**
     * Mirrors the count shown on the audience tab. It is set from roomInfo's user count and from
     * the room count carried by leave (2) and login (1001) messages.
     */
    private int audienceCount;
    /**
     * Running sum of the gift counts from message 11, shown in heartNumText. It starts at 0 for
     * every new fragment instance, so it counts only what arrived since entering.
     */
    private int giftTotal;
    /**
     * The logical tab, from 0 to 3: chat, mic, audience, more. It differs from the pager page
     * because pager page 0 holds both chat and mic, which are told apart by the chat fragment's
     * inner pager.
     */
    private int currentTab;
    /**
     * At most one PK popup is kept. showPkPopup dismisses the previous one before creating the
     * next, and MSG_PK_POPUP_DISMISS closes it later.
     */
    private PopupWindow pkPopup;
    /**
     * Set only by closePanel when it finishes the activity instead of popping the back stack.
     * onPause then releases the players and the chat connection, and handleKeyDown ignores further
     * back presses.
     */
    private boolean exiting = false;
    private ChatConnection chatConnection;
    /**
     * The last height reported by onKeyboardShow, or 0 once the keyboard hides without the emotion
     * panel. getOnlineCount returns it.
     */
    private int keyboardHeight;
    private UserBase currentUser;
    private String logTag = "DeluxeRoomLiveFragment";
    /**
     * Screen width in pixels, read once in initView. The overlay height, the guide image widths
     * and the tab indicator math are all derived from it.
     */
    private int screenWidth;
    /**
     * Height of the effects area, three quarters of the screen width. The gift, gift-animation and
     * flying-text effects receive it.
     */
    private int overlayHeight;
    /**
     * Width used to split the tab strip into four equal parts. setRoomMode fills it from
     * screenWidth the first time it is still 0.
     */
    private int tabAreaWidth;
    /**
     * The previous logical tab, passed as the start of the tab animation before currentTab
     * changes.
     */
    private int lastTab;
    private UMShareAPI shareApi;
    /**
     * The indicator's last target x. The next slide animation starts from it.
     */
    private int lastIndicatorX = 0;
    TranslateAnimation indicatorAnimation;
    private ScreenLockManager screenLockManager;// 锁屏控制
    private EgeSettingsStore liveConfig;
    /**
     * True while the music stream is audible and the button shows ns_live_mute1. A click while
     * true saves and zeroes the volume; a click while false restores it.
     */
    private boolean muted = true;// 声音开关
    /**
     * False only while a fade of the top and bottom controls runs. onRefresh ignores taps until
     * onAnimationEnd sets it back, so fades never overlap.
     */
    private boolean bottomIdle = true;// 底部动画是否结束
    /**
     * Whether the controls are currently visible. It is flipped at the start of each fade, not at
     * its end.
     */
    private boolean isShowBottom = true;//是否显示底部
    /**
     * Cleared in landscape and set again in portrait. While it is false, the chat handler skips
     * the gift display, gift animation and wealth-god effects.
     */
    private boolean giftPanelEnabled = true;
    private boolean isLandscape = false;// 是否横屏标志位
    /**
     * Gates the flying text from message 13 only; message 21 of type "1" shows flying text
     * regardless of it. Portrait forces it on.
     */
    private boolean flywordEnabled = true;
    private boolean exitConfirmPending;// 提示一次退出房间标志位
    /**
     * Whether the side mic renders are wanted. playAnchorStreams reads it to decide between
     * playing or stopping the left and right players.
     */
    private boolean isShowMic = false;//是否显示麦序
    /**
     * While true, playAnchorStreams connects chat and builds the chat-side managers. It is then
     * cleared, so later calls only replay streams and refresh anchor info.
     */
    private boolean firstLoadFlag = true;//首次加载
    /**
     * Set by reloadUser when it closes an open chat connection. The next non-first
     * playAnchorStreams reconnects chat with the new user and clears the flag.
     */
    private boolean chatReconnectNeeded = false;//重新登录后需重连聊天
    /**
     * One value per mic, indexed 0 to 2. It is reset to [1, 0, 0] on view creation and after every
     * user-list load, and loadMicMute and message 48 replace single slots by index.
     */
    private List<Integer> micStatusList = new ArrayList<Integer>();
    /**
     * Uids of the anchors last placed on mics 0, 1 and 2. MSG_MIC_UPDATE compares an incoming uid
     * against these to choose between a new anchor and a seat switch.
     */
    private String anchorUid1;
    private String anchorUid2;
    private String anchorUid3;

    /**
     * Four slots, but only indices 0 to 2 are filled, matching the three pages TabPagerAdapter
     * reports.
     */
    private Fragment[] mFragments = new Fragment[4];

    /**
     * Anchors known to be on the mics, each tagged with a mic string. InfoParser fills it from the
     * user-list response, and the mic messages edit it in place.
     */
    private List<DeluxeRoomAnchorInfo> anchorList = new ArrayList<>();

    /**
     * Maps a streamer id to the highest tier already seen, "1" or "2". shouldPlayGiftAnimation
     * uses it so each tier animates only once per id.
     */
    private Map<String, String> streamerTypes = new HashMap<>();

    /**
     * Created and registered in onCreate when shouldRegisterReceiver allows it, and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver actionReceiver;

    /**
     * Bound to the looper of the thread that constructs the fragment. playAnchorStreams passes it
     * to ChatConnection.connect, so chat traffic and the local delayed messages are all handled
     * here in order.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_MAIN_STREAM:
                    playMainStream(playUrl1);
                    break;
                case MSG_EXIT_CONFIRM_RESET:
                    exitConfirmPending = false;
                    break;
                // Runs MESSAGE_DELAY_MS after the last mic-up message. A uid that matches none of
                // the three stored mic uids is treated as a new anchor; otherwise the anchor is
                // moving seats. The comparison is on strings, so "" + uid must equal the stored
                // uid text exactly.
                case MSG_MIC_UPDATE: {// 上下麦监听
                    ChatMessage micMessage = (ChatMessage) msg.obj;
                    Log.e(logTag, "上麦  uid = " + micMessage.getUid());
                    if (!("" + micMessage.getUid()).equals(anchorUid1)
                            && !("" + micMessage.getUid()).equals(anchorUid2)
                            && !("" + micMessage.getUid()).equals(anchorUid3)) {
                        onAnchorUpMic(micMessage.getUid(), micMessage.getMicIndex());
                    } else {
                        onAnchorSwitchMic(micMessage.getUid(), micMessage.getMicIndex());
                    }
                    break;
                }
                case MSG_PK_POPUP_DISMISS:// pk隐藏
                    if (pkPopup != null) {
                        pkPopup.dismiss();
                    }
                    break;
                // Applied once the delay after the last mic-order tap has passed. true restarts
                // every stream by mic; false leaves only the main render visible without stopping
                // the side players.
                case MSG_MIC_ORDER_SHOW:
                    if ((Boolean) msg.obj) {
                        Log.e(logTag, "显示麦序 = ");
                        playAllStreams();
                    } else {
                        Log.e(logTag, "隐藏麦序 = ");
                        showMainRenderOnly();
                    }
                    break;
                // Sent 500 ms after a player reports info code 3. It relies on the loading stub
                // and its manager having been created in initView.
                case MSG_PLAYER_LOADING_HIDE:
                    playerLoadingStub.setVisibility(View.GONE);
                    playerLoadingManager.stopAnimation();
                    break;
                // Each chat payload is parsed once into a ChatMessage, appended to the chat list
                // unless filtered, and then dispatched on msgId. Unknown ids only appear in the
                // chat.
                case ChatClient.MSG_CODE_80000: {
                    ChatMessage message = new ChatMessage();
                    String data = (String) msg.obj;
                    if (EMPTY_TEXT.equals(data)) {
                        break;
                    }

                    message.parseJson(data);
                    // Login notices (1001) from uids below 10000000 are kept out of the chat list;
                    // every other message is shown, including every other message from those uids.
                    if (!(message.getMsgId() == 1001 && message.getUid() < 10000000L)) {
                        chatFragment.addChatMessage(message);
                    }
                    switch (message.getMsgId()) {
                        // The count comes from the JSON "roomcount" field. For uids below 10000000
                        // the whole handleMessage returns here, so the mic fragment and seat panel
                        // never hear about them.
                        case 2: {// 用户离开房间
                            JSONObject json = message.getJsonObj();
                            audienceCount = json.optInt("roomcount");
                            Log.i(logTag, "用户离房   观众数  == " + audienceCount);
                            audienceTab.setText("观众(" + audienceCount + ")");
                            if (message.getUid() < 10000000L) {
                                return;
                            }
                            micFragment.onUserLeft(message);
                            if (occupySeatManager != null) {
                                occupySeatManager.onCarMessage(1, message);
                            }
                            break;
                        }
                        // Puts a red marker on the mic tab while the user is on another tab.
                        // setRoomMode removes it when tab 1 is selected.
                        case 4:
                        case 35:
                            if (currentTab != 1) {
                                micTab.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                        getResources().getDrawable(R.drawable.ns_talk_red), null);
                            }
                            break;
                        case 8:// 礼物信息
                            // Only gifts to the room's artist move the level bar, and gift ids
                            // 2000084 to 2000086 are left out. Both the progress text and the
                            // level icons are derived from the receiver's dstcredit.
                            if (message.getDstuid() == roomInfo.getArtistuid()
                                    && message.getGid() != 2000084 && message.getGid() != 2000085
                                    && message.getGid() != 2000086) {
                                updateLevelProgress(message.getDstcredit());
                                setAnchorLevelIcons(CommonUtils.getAnchorLevel("" + message.getDstcredit()));
                            }
                            // The gift is queued, a display slot is requested for its key, and the
                            // animation plays. This happens only when gift display is enabled in
                            // the stored settings and the screen is in portrait.
                            if (liveConfig.isGiftShowEnabled() && giftPanelEnabled) {
                                giftShowManager.getGiftQueueManager().sendAddMessage(message);
                                showGiftDisplay(giftShowManager.getGiftQueueManager().buildKey(message));
                                giftAnimManager.handleGiftMessage(message, screenWidth, overlayHeight);
                            }
                            // Keeps the global user's balance in step. If the current user sent
                            // the gift, the sender's money and tokencoin are taken; if they
                            // received it, the dst values are taken. Anyone else changes nothing.
                            if (currentUser != null) {
                                if (currentUser.getUid() == message.getUid()) {
                                    // 送礼人
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getMoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getTokencoin());
                                } else if (currentUser.getUid() == message.getDstuid()) {
                                    // 接受礼物人
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getDstmoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getDsttokencoin());
                                }
                            }
                            break;
                        case 9:// 幸运礼物中奖
                            // The wealth-god effect needs a win multiplier of at least 500. For
                            // example, 499 shows nothing and 500 plays it, provided lucky gifts
                            // are enabled and the screen is in portrait.
                            if (message.getWin_beishu() >= 500 && liveConfig.isLuckyGiftEnabled() && giftPanelEnabled) {
                                giftAnimManager.showWealthGodEffect(rootLayout, message.getWin_beishu());
                            }
                            break;
                        case 11: {// 爱心数
                            // Totals of 100000 or more are shown in tens of thousands with one
                            // truncated decimal. For example, 123456 gives wan 12 and qian 3,
                            // shown as "12.3W"; 99999 is shown in full.
                            giftTotal = message.getGiftCount() + giftTotal;
                            if (giftTotal >= 100000) {
                                int wan = giftTotal / 10000;
                                int qian = giftTotal % 10000 / 1000;
                                heartNumText.setText(wan + "." + qian + "W");
                            } else {
                                heartNumText.setText("" + giftTotal);
                            }
                            break;
                        }
                        case 12:// 广播
                            // Broadcast messages always run on the broadcast strip, then the same
                            // sender/receiver balance sync as for gifts.
                            giftAnimManager.showChatRunway(broadcastLayout, broadcastRunway, message,
                                    DeluxeRoomLiveFragment.this);
                            if (currentUser != null) {
                                if (currentUser.getUid() == message.getUid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getMoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getTokencoin());
                                } else if (currentUser.getUid() == message.getDstuid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getDstmoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getDsttokencoin());
                                }
                            }
                            break;
                        case 13: {// 飞屏
                            // The nickname is added as a prefix when present. The text flies only
                            // while flywords are enabled, but the balance sync runs either way.
                            String bullets = message.getNickname() != null
                                    ? message.getNickname() + ":" + message.getContent()
                                    : message.getContent();
                            if (flywordEnabled) {
                                giftAnimManager.showFlyingText(videoLayout, bullets, screenWidth, overlayHeight);
                            }
                            if (currentUser != null) {
                                if (currentUser.getUid() == message.getUid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getMoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getTokencoin());
                                } else if (currentUser.getUid() == message.getDstuid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(message.getDstmoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getDsttokencoin());
                                }
                            }
                            break;
                        }
                        case 14:// 设为管理
                            // Manager status is stored as the string "1" on every anchor whose uid
                            // matches, not only the first. Each uid is parsed with Long.valueOf,
                            // which throws on non-numeric text.
                            for (int i = 0; i < anchorList.size(); i++) {
                                if (Long.valueOf(anchorList.get(i).getUid()).longValue() == message.getDstuid()) {
                                    anchorList.get(i).setManagerlevel("1");
                                }
                            }
                            micFragment.onManagerAdded(message);
                            break;
                        case 15:// 取消管理
                            for (int i = 0; i < anchorList.size(); i++) {
                                if (Long.valueOf(anchorList.get(i).getUid()).longValue() == message.getDstuid()) {
                                    anchorList.get(i).setManagerlevel("0");
                                }
                            }
                            micFragment.onManagerRemoved(message);
                            break;
                        case 16:// 禁言
                            // Only the targeted current user is affected. The ban flag on
                            // chatLayoutManager is what the chat controls read.
                            if (currentUser != null && currentUser.getUid() == message.getDstuid()) {
                                CommonUtils.showToast("您被禁言");
                                chatLayoutManager.isBanned = true;
                            }
                            break;
                        case 17:// 解除禁言
                            if (currentUser != null && currentUser.getUid() == message.getDstuid()) {
                                CommonUtils.showToast("您被解除禁言");
                                chatLayoutManager.isBanned = false;
                            }
                            break;
                        case 18:// 用户被踢出房间
                            micFragment.onUserBanned(message);
                            // The mic fragment is always told about the kick. The uids are
                            // compared as strings, and a kicked current user leaves the room
                            // through closePanel.
                            if (currentUser != null
                                    && ("" + currentUser.getUid()).equals("" + message.getDstuid())) {
                                CommonUtils.showToast("您被踢出房间");
                                closePanel();
                            }
                            break;
                        case 19: {
                            //code  200正常
                            int code = message.getCode();
                            // 200 leaves the session alone. Code 2 and every other non-200 code
                            // both close the room; they differ only in the toast shown.
                            if (200 != code) {
                                if (2 == code) {// 其它地方登录
                                    ToastUtils.show(getActivity(), "您的帐号在其他地方登录了，直播间连接已断开。");
                                    closePanel();
                                } else {// 其它原因
                                    ToastUtils.show(getActivity(), "账号异常，请重新登录   code = " + code);
                                    closePanel();
                                }
                            }
                            break;
                        }
                        case 21:
                            // Type "1" shows flying text without checking flywordEnabled, type "2"
                            // overwrites the global balance, and type "3" refreshes the anchor
                            // level from dstcredit. Other types do nothing.
                            if ("1".equals(message.getType())) {
                                String content = message.getContent();
                                giftAnimManager.showFlyingText(videoLayout, content, screenWidth, overlayHeight);
                            } else if ("2".equals(message.getType())) {
                                ZalvoTiaApplication.mUserBase.setMoney(message.getMoney());
                                ZalvoTiaApplication.mUserBase.setTokencoin(message.getTokencoin());
                            } else if ("3".equals(message.getType())) {
                                updateLevelProgress(message.getDstcredit());
                                setAnchorLevelIcons(CommonUtils.getAnchorLevel(message.getDstcredit() + ""));
                            }
                            break;
                        case 23:
                            // Seat-grab results update the seat panel when it exists. The level
                            // bar is refreshed from dstcredit even when the panel is absent.
                            if (occupySeatManager != null) {
                                occupySeatManager.updateSeat(message.getGid(), message.getNickname(),
                                        message.getAvatarUrl120(), message.getGiftCount());
                            }
                            updateLevelProgress(message.getDstcredit());
                            setAnchorLevelIcons(CommonUtils.getAnchorLevel(message.getDstcredit() + ""));
                            break;
                        case 25:
                            marqueeManager.show(message);
                            break;
                        case 26:// 用户资料更新
                            if (ZalvoTiaApplication.mUserBase != null) {
                                // Bag updates for other users are dropped. The current user's new
                                // gift count reaches both the input panel and the gift bag, each
                                // only if it has been built.
                                if (ZalvoTiaApplication.mUserBase.getUid() != message.getUid()) {
                                    break;
                                }
                                if (inputPanelManager != null) {
                                    inputPanelManager.updateBagGift(message.getGid(), message.getGiftCount(),
                                            message.getGiftName());
                                }
                                if (giftBagManager != null) {
                                    giftBagManager.addStoreGift(message.getGid(), message.getGiftCount(),
                                            message.getGiftName());
                                }
                            }
                            break;
                        case 31:
                        case 41:
                            break;
                        case 36:// 用户使用礼包礼物
                            if (inputPanelManager != null) {
                                inputPanelManager.onBagGiftUsed(message.getGid(), message.getGiftCount());
                            }
                            if (giftBagManager != null) {
                                giftBagManager.updateStoreGiftCount(message.getGid(), message.getGiftCount());
                            }
                            break;
                        // PK switch. With 0, the end popup is shown, the chat tabs are reset to 0
                        // and the PK view is hidden, but only when pkManager exists. With 1, the
                        // start popup is shown and the rank is reloaded, which rebuilds pkManager.
                        // Other values change nothing.
                        case 38: {// pk开关状态
                            Log.e(logTag, "房间pk模式ChatMessage   data  == " + data);
                            if (message.getSwitchPk() == 0) {
                                Log.e(logTag, "PK模式已关闭");
                                if (pkManager != null) {
                                    showPkPopup(message.getSwitchPk());
                                    chatFragment.updateTabs(0);
                                    pkManager.dismiss();
                                }
                            } else if (message.getSwitchPk() == 1) {
                                Log.e(logTag, "PK模式已开启");
                                showPkPopup(message.getSwitchPk());
                                loadPkRank();
                            }
                            // The PK popup is closed MESSAGE_DELAY_MS after the latest switch
                            // message; an earlier pending close is cancelled first.
                            Message pkStatus = new Message();
                            pkStatus.what = MSG_PK_POPUP_DISMISS;
                            pkStatus.obj = message;
                            uiHandler.removeMessages(MSG_PK_POPUP_DISMISS);
                            uiHandler.sendMessageDelayed(pkStatus, MESSAGE_DELAY_MS);
                            break;
                        }
                        case 45:
                            Log.e(logTag, "ChatMessage   data  == " + data);
                            refreshRoomUsers();
                            break;
                        // Mic-up messages are debounced. Only the last one within MESSAGE_DELAY_MS
                        // reaches MSG_MIC_UPDATE, and earlier ones in the window are discarded.
                        case 46: {// 上麦
                            Log.e(logTag, "ChatMessage   data  == " + data);
                            Message micMessage = new Message();
                            micMessage.what = MSG_MIC_UPDATE;
                            micMessage.obj = message;
                            uiHandler.removeMessages(MSG_MIC_UPDATE);
                            uiHandler.sendMessageDelayed(micMessage, MESSAGE_DELAY_MS);
                            break;
                        }
                        case 47:// 下麦
                            Log.e(logTag, "ChatMessage   data  == " + data);
                            onAnchorLeave(message.getUid());
                            break;
                        case 48:
                            Log.e(logTag, "ChatMessage   data  == " + data);
                            // Replaces one slot of micStatusList. For example, index "1" with
                            // status "0" turns [1, 1, 0] into [1, 0, 0]. Non-numeric values and
                            // indices outside 0 to size-1 are ignored.
                            if (!TextUtils.isEmpty(message.getMicIndex())) {
                                int micIndex;
                                Integer micStatus;
                                try {
                                    micIndex = Integer.parseInt(message.getMicIndex().trim());
                                    micStatus = Integer.valueOf(message.getMicStatus());
                                } catch (NumberFormatException e) {
                                    Log.e(logTag, "mic status message ignored: " + data);
                                    break;
                                }
                                if (micIndex < 0 || micIndex >= micStatusList.size()) {
                                    break;
                                }
                                micStatusList.remove(micIndex);
                                micStatusList.add(micIndex, micStatus);
                                for (int i = 0; i < micStatusList.size() && i < 3; i++) {
                                }
                            }
                            break;
                        case 49:// 房间状态变化
                            Log.e(logTag, "房间状态变化 ChatMessage   data  == " + data);
                            // Only on_off 0 acts. It empties the anchor list, releases all players
                            // and leaves the room.
                            if (message.getOn_off() == 0) {
                                ToastUtils.show(getActivity(), "房间已关闭");
                                closeAllAnchors();
                                closePanel();
                            }
                            break;
                        case 51:
                            Log.e(logTag, "ChatMessage   data  == " + data);
                            break;
                        case 55: {// 爱心增加
                            JSONObject json = message.getJsonObj();
                            Log.i(logTag, "爱心增加   爱心数  == " + (json != null ? json.optInt("loverCount") : 0));
                            break;
                        }
                        // Asks the user whether to move to another room. On confirm, this room is
                        // closed first; room_type "0" opens a normal live room, while "1", "3" and
                        // "4" go through checkRoomPassword. Any other type just closes this room.
                        case 56: {// 转移观众
                            JSONObject json = message.getJsonObj();
                            final String rid = json.optString("rid");
                            final String roomType = json.optString("room_type");
                            Log.e(logTag, "转移观众   房间号  == " + rid + "房间类型  == " + roomType);
                            CommonUtils.showConfirmDialog(getActivity(), "去瞧瞧", "还是不去了",
                                    rid + "房间精彩活动开始了，赶快来围观吧!", 1,
                                    new CommonUtils.OnDialogListener() {

                                        @Override
                                        public void confirm(String num) {
                                            closePanel();
                                            if ("0".equals(roomType)) {
                                                CommonUtils.startLiveRoom(getActivity(), 0, rid, 1, "");
                                            } else if ("1".equals(roomType) || "3".equals(roomType)
                                                    || "4".equals(roomType)) {
                                                checkRoomPassword(rid);
                                            }
                                        }

                                        @Override
                                        public void cancle() {
                                        }
                                    });
                            break;
                        }
                        case 59:// 聊天模式变更
                            if (roomInfo != null) {
                                roomInfo.setSendType(message.getSendType());
                            }
                            break;
                        // The first red-packet message attaches the packet to roomInfo and builds
                        // the view from it; later messages update the existing view. It needs
                        // roomInfo, which enterRoom sets.
                        case 71: {// 红包
                            RedPacket redpacket = new RedPacket();
                            redpacket.setRedbag_downtime(message.getRedbag_downtime());
                            redpacket.setRedbag_key(message.getRedbag_key());
                            redpacket.setRedbag_count(message.getRedbag_count());
                            redpacket.setRedbag_status(message.getRedbag_status());
                            if (redPacketManager == null) {
                                roomInfo.setRedbag(redpacket);
                                redPacketManager = new RedPacketView(getActivity(), redPacketLayout, roomInfo);
                            } else {
                                redPacketManager.updatePacket(redpacket);
                            }
                            break;
                        }
                        // For the current user, the wealth level is recomputed from the wealth
                        // string, and the manager level and balances are refreshed. The audience
                        // count changes only for a positive roomcount, and users with stealthCard
                        // 1 are not added to the mic fragment or seat panel.
                        case 1001:// 用户登录
                            if (currentUser != null && currentUser.getUid() == message.getUid()) {
                                // 当前用户登录
                                currentUser.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(message.getWealth())));
                                currentUser.setManagerLevel(message.getManagerLevel());
                                currentUser.setMoney(message.getMoney());
                                currentUser.setTokencoin(message.getTokencoin());
                            }
                            if (message.getRoomcount() > 0) {
                                audienceCount = message.getRoomcount();
                                audienceTab.setText("观众(" + audienceCount + ")");
                            }
                            if (message.getUid() < 10000000L) {
                                // 游客
                                return;
                            }
                            if (message.getStealthCard() != 1) {
                                micFragment.onUserEntered(message);
                                if (occupySeatManager != null) {
                                    occupySeatManager.onCarMessage(0, message);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // On a connection failure the chat client reports here, and the current
                // chatConnection reconnects at once. This assumes playAnchorStreams has already
                // set it.
                case ChatClient.MSG_CODE_80001://连接失败，重连
                    chatConnection.reconnect();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the hosting activity through getActivity2, so it is null whenever the fragment is
     * detached.
     */
    @Override
    public Context getContext() {
        return getActivity2();
    }

    /**
     * Marks the app as being inside a room and registers for the close-room broadcast before the
     * superclass runs. The receiver is removed again in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LiveRoomState.inRoom = true;
        ZalvoTiaApplication.roomType = "DeluxeRoomLiveFragment";
        Log.e(logTag, "onCreate");
        if (shouldRegisterReceiver()) {
            actionReceiver = EventBus.getInstance().getBroadcastManager().createReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            addActions(intentFilter);
            EventBus.getInstance().getBroadcastManager().registerReceiver(actionReceiver, intentFilter);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Expects arguments carrying "roomId", "isPlay" and "notificationtype". Views and players are
     * set up before entering the room, and entry is skipped with a toast when the main player view
     * is missing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.e(logTag, "onActivityCreated");
        shareApi = UMShareAPI.get(getActivity());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);// 音量控制
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前音量
        liveConfig = new EgeSettingsStore(getActivity());
        Bundle bundle = getArguments();// 获取传递值
        roomId = bundle.getString("roomId");
        playFlag = bundle.getString("isPlay");
        notificationType = bundle.getInt("notificationtype");
        handleNotification(bundle);

        currentUser = ZalvoTiaApplication.mUserBase;
        initView(getView());

        // Without a main player nothing else starts: there is no room entry, marquee or
        // screen-lock manager.
        if (mainPlayer == null) {
            ToastUtils.show(getActivity(), "视频加载失败，请重新进房试试！");
            return;
        }
        enterRoom();//进入房间
        marqueeManager = new RunwayMessageRenderer(giftMarquee, getActivity(), this);
        if (getActivity() != null) {
            screenLockManager = new ScreenLockManager(getActivity());
        }
        RoomInitHelper.init();
    }

    /**
     * Acts only for type 0 with a notification whose clicked flag is the string "false". It marks
     * every stored anchor notification clicked, cancels each system notification using the anchor
     * uid as its id, zeroes the unread count, marks messages read for a logged-in user and asks
     * the message centre to refresh.
     */
    private void handleNotification(Bundle bundle) {
        if (notificationType == 0) {
            AnchorNotification notification = (AnchorNotification) bundle.getSerializable("notification");
            if (notification != null && TextUtils.equals(notification.getClicked(), "false")) {//还未被点击过
                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                if (ZalvoTiaApplication.anchorNotifications != null) {
                    for (AnchorNotification anchorNotification : ZalvoTiaApplication.anchorNotifications) {
                        anchorNotification.setClicked("true");
                        notificationManager.cancel(Integer.valueOf(anchorNotification.getUid()).intValue());
                    }
                    ZalvoTiaApplication.unreadAnchors = 0;
                }
                if (ZalvoTiaApplication.mUserBase != null) {
                    AnchorMessageReader.getInstance(getActivity()).markAllRead();
                }
                EventBus.getInstance().post("action_refersh_message_center", EventBus.DEFAULT_CODE, null);
            }
        }
    }

    /**
     * The layout is inflated with no parent. The mic slots are seeded as [1, 0, 0] so that later
     * per-index replacement always finds three entries.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.ns_deluxeroom_live_layout, null);
        micStatusList.clear();
        micStatusList.add(1);
        micStatusList.add(0);
        micStatusList.add(0);
        return view;
    }

    /**
     * Picks a display slot for a queued gift. If slot one is free, code 3910 is enqueued. If slot
     * one is busy with a different continuous key and slot two is free, code 3911 is enqueued. In
     * every other case nothing is enqueued.
     */
    private void showGiftDisplay(String showId) {
        if (giftShowManager == null) {
            return;
        }
        if (giftShowManager.slotOneBusy) {
            if (!TextUtils.isEmpty(giftShowManager.firstContinuousKey) && giftShowManager.firstContinuousKey.equals(showId)) {
                return;
            }
            if (giftShowManager.slotTwoBusy) {
                return;
            }
            LogUtil2.d("MBLiveGiftViewManager", "2号展示位   开始却消息");
            giftShowManager.enqueueMessage(3911, "");
        } else {
            LogUtil2.d("MBLiveGiftViewManager", "1号展示位   开始消息");
            giftShowManager.enqueueMessage(3910, "");
        }
    }

    /**
     * 初始化视图
     *
     * @param view view
     */
    private void initView(View view) {
        // Order matters here: the video layout and players come first, screen sizes before any
        // size-based work, child fragments before the adapter, and setRoomMode only after the tab
        // views have been found.
        initVideoLayout(view);// 视频布局
        initPlayers(view);// 播放器
        inputLayoutStub = (ViewStub) view.findViewById(R.id.vs_input_layout);
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();// 手机屏幕宽
        // For example, a 1080 px wide screen gives 810. This is the height the gift and
        // flying-text effects are told to use.
        overlayHeight = screenWidth * 3 / 4;

        rootLayout = (RelativeLayout) view.findViewById(R.id.ns_live_room_root);
        clickView = view.findViewById(R.id.view_click);// 视频点击

        clickView.setOnClickListener(this);

        groupGiftLayout = (FrameLayout) view.findViewById(R.id.ns_groupgiftview);// 礼物动画视图
        giftMarquee = (TextViewRunway) view.findViewById(R.id.ns_live_gift_marquee);// 礼物走马灯
        anchorInfoLayout = (LinearLayout) view.findViewById(R.id.ns_live_anchorInfo);// 主播信息布局
        giftAnimManager = new LiveGiftEffects(videoLayout, groupGiftLayout);// 礼物管理
        viewPager = (ViewPager) view.findViewById(R.id.moretab_viewPager);
        // Keeps all three pages alive, so switching tabs never rebuilds the chat fragment and its
        // adapters.
        viewPager.setOffscreenPageLimit(3);

        chatPositionLayout = view.findViewById(R.id.chat_position_layout);
        chatTab = (TextView) view.findViewById(R.id.tab_00);//聊天
        micTab = (TextView) view.findViewById(R.id.tab_01);
        audienceTab = (TextView) view.findViewById(R.id.tab_02);//观众
        moreTab = (TextView) view.findViewById(R.id.tab_03);//更多
        tabIndicator = view.findViewById(R.id.tab_tag);//指示器

        chatTab.setOnClickListener(this);
        micTab.setOnClickListener(this);
        audienceTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int onPageSelected) {
                // Maps a pager page to a logical tab. Page 0 adds the chat fragment's inner page,
                // giving 0 for chat and 1 for mic; pages 1 and 2 become tabs 2 and 3.
                currentTab = onPageSelected == 0 ? onPageSelected + getDataStore().currentPage : onPageSelected + 1;
                DeluxeRoomLiveFragment.this.setRoomMode(currentTab);// 当前index
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        occupySeatStub = (ViewStub) view.findViewById(R.id.live_occupyseat_stub);// 抢座布局
        playerLoadingStub = (ViewStub) view.findViewById(R.id.player_loading_stub);// 播放加载布局

        // The loading view is built once and starts animating at once. MSG_PLAYER_LOADING_HIDE
        // stops it when the main video begins rendering.
        if (playerLoadingManager == null) {
            if (getActivity() != null) {
                playerLoadingManager = new PlayerLoadingView(this, playerLoadingStub, playFlag);
                playerLoadingManager.startAnimation();
            }
        }

        // Child pages are created here and stored in mFragments before the adapter is attached.
        // Each receives this fragment as its host.
        chatFragment = new LiveChatFragment2();
        chatFragment.setTabType(1);
        chatFragment.setLiveController(this);
        mFragments[0] = chatFragment;

        micFragment = new LiveAudienceFragment();
        micFragment.setRoomSource(this, 1);
        mFragments[1] = micFragment;

        audienceFragment = new LiveMoreFragment();
        audienceFragment.setMode(1);
        audienceFragment.setLiveRoom(this);
        mFragments[2] = audienceFragment;

        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));

        liveButtonsView = view.findViewById(R.id.ns_live_btns);
        backBtn = (ImageView) view.findViewById(R.id.ns_live_back_btn);
        rightTopLayout = (RelativeLayout) view.findViewById(R.id.rel_1_right);
        heartLayout = (RelativeLayout) view.findViewById(R.id.rel_heart);// 爱心
        rightBtnLayout = (LinearLayout) view.findViewById(R.id.rel_2);
        centerBtnLayout = (LinearLayout) view.findViewById(R.id.rel_3);
        micBtn = (ImageView) view.findViewById(R.id.ns_live_mic_btn);// 麦序按钮
        leftBtnLayout = (LinearLayout) view.findViewById(R.id.rel_4);

        fullscreenLayout = (LinearLayout) view.findViewById(R.id.ns_fullscreen_but);
        currentRankIcon = (ImageView) view.findViewById(R.id.ns_live_current_rank);// 当前等级
        rankProgressLayout = (RelativeLayout) view.findViewById(R.id.ns_live_progress_layout);// 等级进度
        rankLeftIcon = (ImageView) view.findViewById(R.id.ns_live_rank_progress_left);// 进度左侧小图标
        rankProgressText = (TextView) view.findViewById(R.id.ns_live_rank_progress_center_text);// 进度文字
        rankProgressFill = view.findViewById(R.id.ns_live_rank_progress_center_width);// 填充颜色View
        nextRankIcon = (ImageView) view.findViewById(R.id.ns_live_next_rank);// 下一个等级
        rankRightIcon = (ImageView) view.findViewById(R.id.ns_live_rank_progress_right);// 进度右侧小图标
        anchorNameText = (TextView) view.findViewById(R.id.ns_live_anchor_name);// 主播名
        anchorTimeText = (TextView) view.findViewById(R.id.ns_live_anchor_time);// 开播时间
        heartNumText = (TextView) view.findViewById(R.id.ns_live_heart_num);// 爱心数

        broadcastLayout = (LinearLayout) view.findViewById(R.id.live_broadcast_linear);// 广播布局
        broadcastRunway = (TextViewRunway) broadcastLayout.findViewById(R.id.runway);// 广播走马灯

        giftShowStub = (ViewStub) view.findViewById(R.id.vs_showgift_layout);

        // roomInfo is still null at this point, because enterRoom has not answered yet.
        giftShowManager = new LiveGiftViewManager(getActivity2(), giftShowStub, roomInfo);

        redPacketLayout = (FrameLayout) view.findViewById(R.id.fl_redpacket); // 红包布局

        backBtn.setOnClickListener(this);
        // 爱心
        view.findViewById(R.id.ns_live_heart).setOnClickListener(this);
        volumeBtn = (ImageView) view.findViewById(R.id.ns_live_close_btn);// 声音
        // 分享
        view.findViewById(R.id.ns_live_share_btn).setOnClickListener(this);
        // 声音控制
        volumeBtn.setOnClickListener(this);
        // 进入横屏
        view.findViewById(R.id.ns_live_volume).setOnClickListener(this);
        // The initial icon follows the current volume: any audible level shows the mute button
        // with muted true, and a silent stream shows the volume button with muted false.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume > 0) {
            muted = true;
            volumeBtn.setImageResource(R.drawable.ns_live_mute1);
        } else {
            muted = false;
            volumeBtn.setImageResource(R.drawable.ns_live_volume1);
        }
        landscapeBtn = (ImageView) view.findViewById(R.id.ns_live_landscape);// 取消横屏
        flywordBtn = (ImageView) view.findViewById(R.id.ns_live_flyword);//横屏时飞屏开关设置
        fullGiftBtn = (ImageView) view.findViewById(R.id.ns_live_fullgift_btn);//横屏礼物
        // Switches the renders at once and then, MESSAGE_DELAY_MS after the last tap, either
        // restarts all streams or leaves only the main render. Repeated taps keep only the last
        // state.
        micBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowMic) {
                    isShowMic = false;
                    showMainRenderOnly();
                } else {
                    isShowMic = true;
                    showAllRenders();
                    playAnchorStreams();
                }
                Message msg = new Message();
                msg.what = MSG_MIC_ORDER_SHOW;
                msg.obj = isShowMic;
                uiHandler.removeMessages(MSG_MIC_ORDER_SHOW);
                uiHandler.sendMessageDelayed(msg, MESSAGE_DELAY_MS);
            }
        });

        // 取消横屏
        landscapeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to portrait. The video height becomes 75% of the display height at that
                // moment; for example, 1080 gives 810. The flying text is forced back on.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.75f));
                videoLayout.setLayoutParams(lp);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isLandscape = false;
                flywordEnabled = true;
                updateOrientationUi();
            }

        });
        flywordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips flywordEnabled. Turning it off sets ns_live_flyword_open as the
                // icon, and turning it on sets ns_live_flyword_close.
                if (flywordEnabled) {
                    flywordEnabled = !flywordEnabled ? true : false;
                    flywordBtn.setImageResource(R.drawable.ns_live_flyword_open);
                } else {
                    flywordEnabled = !flywordEnabled ? true : false;
                    flywordBtn.setImageResource(R.drawable.ns_live_flyword_close);
                }

            }
        });
        fullGiftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs a logged-in user and giftBagManager, which exists only after the first run
                // of playAnchorStreams.
                if (ZalvoTiaApplication.mUserBase != null) {
                    giftBagManager.showGiftPanel();
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 键盘弹出与收起时调整布局
        ResizeLayout resizeLayout = (ResizeLayout) view.findViewById(R.id.resizelayout);
        // The keyboard listener switches the chat area between the overlay layout from setLoading
        // and the normal layout from reloadRoom.
        resizeLayout.setOnKeyboardShowListener(new ResizeLayout.OnKeyboardShowListener() {
            @Override
            public void onKeyboardHide() {
                // If the emotion panel is up, the keyboard hide only closes that panel. Otherwise
                // the height is reset, and on the chat or mic tab the normal layout is restored
                // when the chat input is not visible.
                if (inputPanelManager != null
                        && inputPanelManager.emotionPanel != null
                        && inputPanelManager.emotionPanel.isShown()) {
                    inputPanelManager.hideEmotionPanel();
                } else {
                    keyboardHeight = 0;
                    if (currentTab == 0 || currentTab == 1) {
                        if (!chatFragment.isInputVisible()) {
                            reloadRoom();
                        }
                    }
                }
            }

            @Override
            public void onKeyboardShow(int h) {
                // Ignored while the emotion panel is showing, so moving from the keyboard to emoji
                // does not reapply the overlay layout.
                if (inputPanelManager != null && inputPanelManager.emotionShowing) {
                    return;
                }
                keyboardHeight = h;
                if (currentTab == 0 || currentTab == 1) {
                    setLoading(false);
                }
            }

            @Override
            public void onLayoutChanged() {
            }
        });
        // Applies the initial tab, 0 unless currentTab was changed earlier, so the tab colors and
        // indicator are correct before any page event.
        setRoomMode(currentTab);

        luckDrawStub = (ViewStub) view.findViewById(R.id.live_luckdraw_stub);// 幸运抽奖

        // 首次进入直播间引导页面
        showDeluxeGuide();
    }

    //新手指导
    private void showDeluxeGuide() {
        // Shows the guide at most once, because the flag is cleared whether or not the guide
        // appears. A detached fragment also consumes the flag.
        if (!ZalvoTiaApplication.isShowDeluxeGuidePic() || getActivity() == null) {
            ZalvoTiaApplication.setShowDeluxeGuidePic(false);
            return;
        }
        guideView = LayoutInflater.from(getActivity()).inflate(R.layout.live_room_guide_pic, null);
        final ImageView deluxePic = (ImageView) guideView.findViewById(R.id.deluxePic);
        deluxePic.setVisibility(View.VISIBLE);
        final ImageView pic1 = (ImageView) guideView.findViewById(R.id.guidePicGift1);
        final ImageView pic2 = (ImageView) guideView.findViewById(R.id.guidePicGift2);
        pic1.setVisibility(View.INVISIBLE);
        pic2.setVisibility(View.INVISIBLE);
        final ImageView pic3 = (ImageView) guideView.findViewById(R.id.guidePicGift3);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) pic3.getLayoutParams();
        // Image widths scale from a 720-wide design: 395/720 and 257/720 of the screen. On a 1080
        // px screen that gives 592 and 385.
        rp.width = screenWidth * 395 / 720;
        pic3.setLayoutParams(rp);
        final ImageView pic4 = (ImageView) guideView.findViewById(R.id.guidePicGift4);
        RelativeLayout.LayoutParams rp1 = (RelativeLayout.LayoutParams) pic4.getLayoutParams();
        rp1.width = screenWidth * 257 / 720;
        pic4.setLayoutParams(rp1);
        GuideViewUtils.show(getActivity(), guideView);
        ZalvoTiaApplication.setShowDeluxeGuidePic(false);
    }

    /**
     * Rebuilds URLs from anchorList by mic and restarts players. One anchor plays main only, two
     * play main and left, and three or more play all three. getAnchorByMic returns a blank info
     * for a mic nobody holds.
     */
    private void playAllStreams() {

        switch (anchorList.size()) {
            case 0:
                break;
            case 1:
                DeluxeRoomAnchorInfo anchor001 = getAnchorByMic("0");
                playUrl1 = anchor001.getVideo_linedown() + getStreamName(anchor001);
                anchorUid1 = anchor001.getUid();
                playMainStream(playUrl1);
                break;
            case 2:
                DeluxeRoomAnchorInfo anchor011 = getAnchorByMic("0");
                DeluxeRoomAnchorInfo anchor012 = getAnchorByMic("1");

                playUrl1 = anchor011.getVideo_linedown() + getStreamName(anchor011);
                playUrl2 = anchor012.getVideo_linedown() + getStreamName(anchor012);

                anchorUid1 = anchor011.getUid();
                anchorUid2 = anchor012.getUid();

                Log.i(logTag, "rtmpUrl01 == " + playUrl1);
                Log.i(logTag, "rtmpUrl02 == " + playUrl2);
                Log.i(logTag, "rtmpUrl03 == " + playUrl3);
                playMainStream(playUrl1);
                playLeftStream(playUrl2);
                break;
            default:
                DeluxeRoomAnchorInfo anchor02 = getAnchorByMic("0");
                DeluxeRoomAnchorInfo anchor03 = getAnchorByMic("1");
                DeluxeRoomAnchorInfo anchor04 = getAnchorByMic("2");

                playUrl1 = anchor02.getVideo_linedown() + getStreamName(anchor02);
                playUrl2 = anchor03.getVideo_linedown() + getStreamName(anchor03);
                playUrl3 = anchor04.getVideo_linedown() + getStreamName(anchor04);

                anchorUid1 = anchor02.getUid();
                anchorUid2 = anchor03.getUid();
                anchorUid3 = anchor04.getUid();

                Log.i(logTag, "rtmpUrl01 == " + playUrl1);
                Log.i(logTag, "rtmpUrl02 == " + playUrl2);
                Log.i(logTag, "rtmpUrl03 == " + playUrl3);
                playMainStream(playUrl1);
                playLeftStream(playUrl2);
                playRightStream(playUrl3);
                break;
        }
    }

    //等比例设置视频的显示规格
    @SuppressLint("WrongViewCast")
    private void initVideoLayout(View view) {
        // The video area is full width and three quarters of it tall; for example, a 720 px width
        // gives 540.
        int vwidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();//获取屏幕宽
        int vheight = (int) (vwidth * 0.75f);
        videoLayout = (RelativeLayout) view.findViewById(R.id.ns_live_video_rela);
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = vheight;
        videoLayout.setLayoutParams(layoutParams);
    }


    /**
     * Returns the live list itself, so callers see, and can change, the same anchors this fragment
     * plays.
     */
    public List<DeluxeRoomAnchorInfo> getAnchorList() {
        return anchorList;
    }

    // 横竖屏切换时调整UI显示
    private void updateOrientationUi() {
        // Landscape hides the back, sound, share, mic-order and anchor-info views, shows the exit,
        // flyword and gift buttons, and turns off gift effects. Portrait reverses this and closes
        // the gift panel.
        if (isLandscape) {
            landscapeBtn.setVisibility(View.VISIBLE);// 取消横屏按钮
            flywordBtn.setVisibility(View.VISIBLE);// 飞屏开关
            fullGiftBtn.setVisibility(View.VISIBLE);// 横屏礼物
            giftPanelEnabled = false;
            backBtn.setVisibility(View.GONE);// 返回按钮
            getView().findViewById(R.id.ns_live_close_btn).setVisibility(View.GONE);// 声音
            getView().findViewById(R.id.ns_live_volume).setVisibility(View.GONE);// 进入横屏
            getView().findViewById(R.id.ns_live_share_btn).setVisibility(View.GONE);// 分享
            getView().findViewById(R.id.ns_live_mic_btn).setVisibility(View.GONE);// 麦序按钮
            anchorInfoLayout.setVisibility(View.GONE);// 主播信息布局
            // In landscape the controls fade out after 3 s, but only if no fade is running and
            // they are still shown.
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    if (bottomIdle && isShowBottom) {
                        onRefresh();// 3秒后隐藏底部
                    }
                }
            };
            uiHandler.postDelayed(runnable, 3000L);
        } else {
            landscapeBtn.setVisibility(View.GONE);// 取消横屏按钮
            flywordBtn.setVisibility(View.GONE);//飞屏
            fullGiftBtn.setVisibility(View.GONE);//横屏礼物
            giftPanelEnabled = true;
            getView().findViewById(R.id.ns_live_close_btn).setVisibility(View.VISIBLE);// 声音
            getView().findViewById(R.id.ns_live_mic_btn).setVisibility(View.VISIBLE);// 麦序按钮
            getView().findViewById(R.id.ns_live_volume).setVisibility(View.VISIBLE);// 进入横屏
            getView().findViewById(R.id.ns_live_share_btn).setVisibility(View.VISIBLE);// 分享
            getView().findViewById(R.id.ns_live_anchorInfo).setVisibility(View.VISIBLE);// 主播信息
            anchorInfoLayout.setVisibility(View.VISIBLE);// 主播信息
            // Depends on giftBagManager, which is built in the first run of playAnchorStreams.
            giftBagManager.dismissPanel();
        }
    }

    /**
     * The side players start invisible. All three share this fragment as their info, error and
     * completion listener.
     */
    private void initPlayers(View view) {
        mainPlayer = (IjkVideoView) view.findViewById(R.id.fl_playerview);
        leftPlayer = (IjkVideoView) view.findViewById(R.id.fl_playerview_left);
        rightPlayer = (IjkVideoView) view.findViewById(R.id.fl_playerview_right);

        leftPlayer.setVisibility(View.INVISIBLE);
        rightPlayer.setVisibility(View.INVISIBLE);

        mainPlayer.setOnInfoListener(this);
        mainPlayer.setOnErrorListener(this);
        mainPlayer.setOnCompletionListener(this);

        leftPlayer.setOnInfoListener(this);
        leftPlayer.setOnErrorListener(this);
        leftPlayer.setOnCompletionListener(this);

        rightPlayer.setOnInfoListener(this);
        rightPlayer.setOnErrorListener(this);
        rightPlayer.setOnCompletionListener(this);
    }

    /**
     * Each player is checked for null, so this is still valid after releasePlayers has cleared
     * them.
     */
    private void showMainRenderOnly() {
        if (mainPlayer != null) {
            mainPlayer.setVisibleRenderView(true);
        }
        if (leftPlayer != null) {
            leftPlayer.setVisibleRenderView(false);
        }
        if (rightPlayer != null) {
            rightPlayer.setVisibleRenderView(false);
        }
    }

    /**
     * Assumes all three players are present, which holds until releasePlayers runs.
     */
    private void showAllRenders() {
        mainPlayer.setVisibleRenderView(true);
        leftPlayer.setVisibleRenderView(true);
        rightPlayer.setVisibleRenderView(true);
    }

    /**
     * 主码流播放
     *
     * @param stream 播放地址
     */
    private void playMainStream(String stream) {
        // An empty URL closes the room; the side players only show a toast in that case. A stream
        // that is playing is stopped before the new path is set.
        if (TextUtils.isEmpty(stream)) {
            ToastUtils.show(getActivity(), "播放地址数据异常!");
            closePanel();
            return;
        }
        if (mainPlayer == null) {
            return;
        }
        if (mainPlayer.isPlaying()) {
            mainPlayer.stopPlayback();
        }
        mainPlayer.setVideoPath(stream);
        mainPlayer.start();
    }

    /**
     * 左码流播放
     *
     * @param stream 播放地址
     */
    private void playLeftStream(String stream) {
        // The render is made visible before playback, so a side stream shows even when the mic
        // order is hidden.
        if (TextUtils.isEmpty(stream)) {
            ToastUtils.show(getActivity(), "播放地址数据异常!");
            return;
        }
        if (leftPlayer == null) {
            return;
        }
        leftPlayer.setVisibleRenderView(true);
        if (leftPlayer.isPlaying()) {
            leftPlayer.stopPlayback();
        }
        leftPlayer.setVideoPath(stream);
        leftPlayer.start();
    }

    /**
     * 右码流播放
     *
     * @param stream 播放地址
     */
    private void playRightStream(String stream) {
        if (TextUtils.isEmpty(stream)) {
            ToastUtils.show(getActivity(), "播放地址数据异常!");
            return;
        }
        if (rightPlayer == null) {
            return;
        }
        rightPlayer.setVisibleRenderView(true);
        if (rightPlayer.isPlaying()) {
            rightPlayer.stopPlayback();
        }
        rightPlayer.setVideoPath(stream);
        rightPlayer.start();
    }

    /**
     * Stopping also hides the render. Playing again makes it visible once more.
     */
    private void stopLeftPlayer() {
        if (leftPlayer != null) {
            leftPlayer.stopPlayback();
            leftPlayer.setVisibleRenderView(false);
        }
    }

    private void stopMainPlayer() {
        if (mainPlayer != null) {
            mainPlayer.stopPlayback();
            mainPlayer.setVisibleRenderView(false);
        }
    }

    private void stopRightPlayer() {
        if (rightPlayer != null) {
            rightPlayer.stopPlayback();
            rightPlayer.setVisibleRenderView(false);
        }
    }

    /**
     * Each player is stopped, released and nulled, so later play and stop calls return early. A
     * later playAnchorStreams closes the room because mainPlayer is null.
     */
    private void releasePlayers() {
        stopMainPlayer();
        stopLeftPlayer();
        stopRightPlayer();
        if (mainPlayer != null) {
            mainPlayer.release(true);
            mainPlayer = null;
        }
        if (rightPlayer != null) {
            rightPlayer.release(true);
            rightPlayer = null;
        }
        if (leftPlayer != null) {
            leftPlayer.release(true);
            leftPlayer = null;
        }
    }

    /**
     * 设置视频声音
     *
     * @param pos   麦位
     * @param value 音量
     */
    private void setPlayerVolume(int pos, int value) {
        // value comes from micStatusList, for example 1 or 0, and is used as both channel gains.
        // pos 0 sets main and then falls through to left, so a later pos 1 call overrides left.
        switch (pos) {
            case 0:
                if (mainPlayer != null) {
                    mainPlayer.setVolume((float) value, (float) value);
                }
                // 麦位0继续设置左侧播放器
            case 1:
                if (leftPlayer != null) {
                    leftPlayer.setVolume((float) value, (float) value);
                }
                break;
            case 2:
                if (rightPlayer != null) {
                    rightPlayer.setVolume((float) value, (float) value);
                }
                break;
            default:
                break;
        }
    }

    // Tab选中状态
    @Override
    public void setRoomMode(int page) {
        // Colors the chosen tab, animates from lastTab, clears the mic-tab marker on tab 1 and
        // then resizes and moves the indicator. tabAreaWidth falls back to the screen width the
        // first time.
        if (tabAreaWidth == 0) {
            tabAreaWidth = screenWidth;
        }
        final int selectedColor = getResources().getColor(R.color.public_selece_textcolor);
        final int unSelectColor = getResources().getColor(R.color.live_tab_title_normal);
        chatTab.setTextColor(page == 0 ? selectedColor : unSelectColor);
        micTab.setTextColor(page == 1 ? selectedColor : unSelectColor);
        audienceTab.setTextColor(page == 2 ? selectedColor : unSelectColor);
        moreTab.setTextColor(page == 3 ? selectedColor : unSelectColor);

        startIndicatorAnimation(lastTab, page);// Indicator 动画

        lastTab = page;
        currentTab = page;
        if (currentTab == 1) {
            micTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            micTab.setCompoundDrawablePadding(20);

        }

        updateTabIndicator(page);// 调整宽度
    }

    /**
     * Returning false leaves the player's own handling of the info event in place.
     */
    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        if (what == 3) {
            uiHandler.sendEmptyMessageDelayed(MSG_PLAYER_LOADING_HIDE, 500L);
        }
        return false;
    }

    /**
     * The indicator is 8 px wider than the tab's text. It slides from lastIndicatorX to the new
     * offset and remembers that offset for the next move.
     */
    @SuppressLint("NewApi")
    public void updateTabIndicator(int page) {
        ViewGroup.LayoutParams lp = tabIndicator.getLayoutParams();
        // 根据文字宽度设置指示器宽度
        int indicatorWidth = 0;
        switch (page) {
            case 0:
                indicatorWidth = CommonUtils.getTextWidth(chatTab, chatTab.getText().toString());
                break;
            case 1:
                indicatorWidth = CommonUtils.getTextWidth(micTab, micTab.getText().toString());
                break;
            case 2:
                indicatorWidth = CommonUtils.getTextWidth(audienceTab, audienceTab.getText().toString());
                break;
            case 3:
                indicatorWidth = CommonUtils.getTextWidth(moreTab, moreTab.getText().toString());
                break;
            default:
                break;
        }

        lp.width = indicatorWidth + 8;
        tabIndicator.setLayoutParams(lp);
        int toX = getIndicatorOffset(page, indicatorWidth);

        startIndicatorAnimation(lastIndicatorX, getIndicatorOffset(page, indicatorWidth));
        lastIndicatorX = toX;
    }

    /**
     * Indicator移动动画
     *
     * @param lastX      起点
     * @param indicatorX 终点
     */
    private void startIndicatorAnimation(int lastX, int indicatorX) {
        // The fill settings keep the indicator at the end position after the 100 ms slide instead
        // of snapping back.
        indicatorAnimation = new TranslateAnimation(lastX, indicatorX, 0, 0);
        indicatorAnimation.setDuration(100);
        indicatorAnimation.setFillEnabled(true);
        indicatorAnimation.setFillAfter(true);
        tabIndicator.startAnimation(indicatorAnimation);
    }

    /**
     * 获取指示器偏移量
     *
     * @param tab   tab位置
     * @param width 指示器宽度
     * @return 偏移量
     */
    public int getIndicatorOffset(int tab, int width) {
        // Centers the indicator in one quarter of tabAreaWidth. For a width of 1080, tab 2 and a
        // 100 px indicator: 135 + 540 - 50 - 4 = 621. The 4 matches half of the 8 px padding.
        int segmentEnd = tabAreaWidth / 4;// 每个tab的宽度
        int half = width / 2;// 指示器一半的宽度
        int offsetX = tab * (tabAreaWidth / 4);// 距离左边的偏移量
        return segmentEnd / 2 + offsetX - half - 4;
    }

    /**
     * 点击事件，UI切换
     *
     * @param v v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ns_live_back_btn:
                closePanel();// 退出
                break;
            case R.id.ns_live_close_btn:
                // Muting saves the current level and sets the device's music stream to 0; unmuting
                // sets it back to the saved level. This changes the system volume, not just the
                // players.
                if (muted) {
                    muted = !muted ? true : false;
                    volumeBtn.setImageResource(R.drawable.ns_live_volume1);
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    muted = !muted ? true : false;
                    volumeBtn.setImageResource(R.drawable.ns_live_mute1);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                }
                break;
            case R.id.ns_live_heart:// 爱心
                heartNumText.setVisibility(View.VISIBLE);
                break;
            case R.id.ns_live_share_btn:// 分享
                // Sharing needs roomInfo with a share URL, so it does nothing before enterRoom
                // succeeds.
                if (roomInfo != null && roomInfo.getShare() != null && !TextUtils.isEmpty(roomInfo.getShare().getUrl())) {
                    if (getActivity() == null) {
                        return;
                    }
                    ShareHelper.showRoomDialog(roomInfo, getActivity());
                }
                break;
            case R.id.ns_live_volume:// 进入横屏
                // Enters landscape with the video filling the parent. The flyword icon is reset to
                // the close image even though flywordEnabled is left unchanged.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                videoLayout.setLayoutParams(lp);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isLandscape = true;
                updateOrientationUi();
                flywordBtn.setImageResource(R.drawable.ns_live_flyword_close);
                break;
            case R.id.tab_00://聊天
                // Tabs 0 and 1 both sit on pager page 0 and are told apart by the chat fragment's
                // inner pager. Tabs 2 and 3 use pages 1 and 2 and leave the inner pager on page 1.
                if (currentTab != 0) {
                    currentTab = 0;
                    viewPager.setCurrentItem(0);
                    getDataStore().viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tab_01:
                if (currentTab != 1) {
                    currentTab = 1;
                    viewPager.setCurrentItem(0);
                    getDataStore().viewPager.setCurrentItem(1);
                }
                break;
            case R.id.tab_02://观众
                if (currentTab != 2) {
                    currentTab = 2;
                    getDataStore().viewPager.setCurrentItem(1);
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.tab_03://更多
                if (currentTab != 3) {
                    currentTab = 3;
                    getDataStore().viewPager.setCurrentItem(1);
                    viewPager.setCurrentItem(2);
                }
                break;
            case R.id.title_back:// 返回
                closePanel();
                break;
            case R.id.view_click://点击视频，切换显示其他view
                onRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * 进入房间
     */
    private void enterRoom() {
        // Sends the room id and device code, plus the token when logged in. A parsed result goes
        // to handleEnterRoom; a network failure or a null result closes the room. The loading
        // dialog shown here is dismissed by loadRoomUsers.
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomId);        // 房间ID
        params.put("mac", ZalvoTiaApplication.IMEIcode);
        if (currentUser != null) {
            params.put("token", currentUser.getToken());
        }

        httpClient.get("https://api.showroom.example/v2/room_live/enterRoom", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
            @Override
            protected EnterRoomResultInfo parseResponse(String arg0, boolean arg1)
                    throws Throwable {

                // Returns null on malformed JSON, which makes onSuccess close the room.
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(arg0, EnterRoomResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }


            @Override
            public void onStart() {
                super.onStart();
                if (loadingDialog != null) {
                    loadingDialog.show();
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "初始化房间信息……", false);
                    loadingDialog.show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  String arg3, EnterRoomResultInfo arg4) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.show(getActivity(), "网络连接超时，请重试!");
                closePanel();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2,
                                  EnterRoomResultInfo arg3) {
                if (arg3 != null) {
                    handleEnterRoom(arg3);
                    return;
                }
                closePanel();
            }
        });
    }


    /**
     * Refreshes anchorList from the user and follow lists without replaying streams or touching
     * the dialog. parseResponse returns null, so the body is parsed in onSuccess and any error is
     * only printed.
     */
    public void refreshRoomUsers() {
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomId);        // 房间ID
        if (currentUser != null) {
            params.put("token", currentUser.getToken());
        }
        httpClient.get("http://api.showroom.example/grandroom/getRoomUserList", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
            @Override
            protected EnterRoomResultInfo parseResponse(String arg0, boolean arg1)
                    throws Throwable {
                return null;
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  String arg3, EnterRoomResultInfo arg4) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2,
                                  EnterRoomResultInfo arg3) {
                try {
                    JSONObject jsonObject = new JSONObject(arg2);
                    int code = jsonObject.optInt("code");
                    if (200 == code) {
                        JSONArray users = jsonObject.getJSONObject("data").getJSONArray("user");
                        JSONArray follows = jsonObject.getJSONObject("data").getJSONArray("follow");
                        InfoParser.parseDeluxeRoomAnchors(anchorList, users);
                        InfoParser.mergeFollowStatus(anchorList, follows);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses in parseResponse, which the handler runs before onSuccess, so anchorList is already
     * updated when onSuccess resets the mic slots and calls playAnchorStreams. A non-200 code
     * leaves the list as it was.
     */
    public void loadRoomUsers() {
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomId);        // 房间ID
        if (currentUser != null) {
            params.put("token", currentUser.getToken());
        }
        httpClient.get("http://api.showroom.example/grandroom/getRoomUserList", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
            @Override
            protected EnterRoomResultInfo parseResponse(String arg0, boolean arg1)
                    throws Throwable {
                LogUtil2.i("-----17来看-----" + arg0);
                JSONObject jsonObject = new JSONObject(arg0);
                int code = jsonObject.optInt("code");
                if (200 == code) {
                    JSONArray users = jsonObject.getJSONObject("data").getJSONArray("user");
                    JSONArray follows = jsonObject.getJSONObject("data").getJSONArray("follow");
                    InfoParser.parseDeluxeRoomAnchors(anchorList, users);
                    InfoParser.mergeFollowStatus(anchorList, follows);
                }
                return null;
            }

            @Override
            public void onStart() {
                super.onStart();
                if (loadingDialog != null) {
                    loadingDialog.show();
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "获取多麦主播信息……", false);
                    loadingDialog.show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  String arg3, EnterRoomResultInfo arg4) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.show(getActivity(), "网络连接超时，请重试!!!");
                closePanel();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2,
                                  EnterRoomResultInfo arg3) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The slots are reset before loadMicMute, so its per-index replacement starts
                // again from three entries.
                micStatusList.clear();
                micStatusList.add(1);
                micStatusList.add(0);
                micStatusList.add(0);
                if (anchorList.size() > 0) {
                    loadMicMute();
                }
                // A one-time notice about network needs, controlled by a flag kept by the
                // application.
                if (ZalvoTiaApplication.isFirstIntoDeluxe()) {
                    ToastUtils.showLong(getActivity(), "豪华房多个视频展示需要更高的网络环境哦~");
                    ZalvoTiaApplication.setFirstIntoDeluxe(false);
                }
                playAnchorStreams();
            }
        });
    }

    /**
     * Applies up to three returned values in order. For example, ["1","0","1"] sets main to 1 and
     * left to 1 through the fall-through, then left to 0, then right to 1. Failures and empty data
     * leave everything as it was.
     */
    public void loadMicMute() {
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomId);        // 房间ID
        httpClient.get("http://www.showroom.example/room/user_activity_mic/get_audio_mute", params, new BaseJsonHttpResponseHandler<MicMuteResultInfo>() {
            @Override
            protected MicMuteResultInfo parseResponse(String arg0, boolean arg1)
                    throws Throwable {

                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(arg0, MicMuteResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }


            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  String arg3, MicMuteResultInfo arg4) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2,
                                  MicMuteResultInfo arg3) {
                if (arg3 == null) {
                    return;
                }
                if (arg3.getData() == null) {
                    return;
                }
                for (int i = 0; i < arg3.getData().size() && i < 3; i++) {
                    micStatusList.remove(i);
                    micStatusList.add(i, Integer.valueOf(arg3.getData().get(i)));
                    setPlayerVolume(i, micStatusList.get(i));
                }
            }
        });
    }

    /**
     * On success, a new DeluxePkPopup is built from the data and the chat tabs are set to 1 when
     * on_off is "1", otherwise 0. Failures and missing data leave pkManager unchanged.
     */
    private void loadPkRank() {
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomId);        //房间ID
        httpClient.get("http://api.showroom.example/grandroompk/getGrandRoomPkRank", params, new BaseJsonHttpResponseHandler<DeluxePKDateResultInfo>() {
            @Override
            protected DeluxePKDateResultInfo parseResponse(String arg0, boolean arg1) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(arg0, DeluxePKDateResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }


            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  String arg3, DeluxePKDateResultInfo arg4) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2,
                                  DeluxePKDateResultInfo arg3) {
                if (arg3 != null) {
                    if (arg3.getData() != null) {
                        DeluxePKDateInfo info = arg3.getData();
                        pkManager = new DeluxePkPopup(DeluxeRoomLiveFragment.this, info);
                        chatFragment.updateTabs("1".equals(info.getOn_off()) ? 1 : 0);
                    }
                }
            }
        });
    }


    /**
     * 根据麦上主播播放视频流
     */
    public void playAnchorStreams() {
        // Two paths share the stream logic. Later calls only replay streams, refresh anchor info
        // and chat adapters, and reconnect chat if a re-login asked for it. The first call also
        // connects chat and builds the chat, private-message, input, gift and red-packet managers.
        if (mainPlayer == null) {
            ToastUtils.show(getActivity(), "视频加载失败");
            closePanel();
            return;
        }
        // This is the non-first path. With two or more anchors, mics 0 to 2 are looked up; the
        // side players either play or are stopped according to isShowMic.
        if (!firstLoadFlag) {
            switch (anchorList.size()) {
                case 0:
                    break;
                case 1:
                    DeluxeRoomAnchorInfo anchor001 = getAnchorByMic("0");
                    playUrl1 = anchor001.getVideo_linedown() + getStreamName(anchor001);
                    anchorUid1 = anchor001.getUid();
                    playMainStream(playUrl1);
                    if (isShowMic) {
                        showAllRenders();
                    } else {
                        showMainRenderOnly();
                    }
                    break;
                default:
                    DeluxeRoomAnchorInfo anchor02 = getAnchorByMic("0");
                    DeluxeRoomAnchorInfo anchor03 = getAnchorByMic("1");
                    DeluxeRoomAnchorInfo anchor04 = getAnchorByMic("2");

                    playUrl1 = anchor02.getVideo_linedown() + getStreamName(anchor02);
                    playUrl2 = anchor03.getVideo_linedown() + getStreamName(anchor03);
                    playUrl3 = anchor04.getVideo_linedown() + getStreamName(anchor04);

                    anchorUid1 = anchor02.getUid();
                    anchorUid2 = anchor03.getUid();
                    anchorUid3 = anchor04.getUid();

                    Log.i(logTag, "rtmpUrl01 == " + playUrl1);
                    Log.i(logTag, "rtmpUrl02 == " + playUrl2);
                    Log.i(logTag, "rtmpUrl03 == " + playUrl3);
                    playMainStream(playUrl1);
                    if (isShowMic) {
                        showAllRenders();
                        playLeftStream(playUrl2);
                        playRightStream(playUrl3);
                    } else {
                        Log.i(logTag, "isShowMic == stopNative");
                        showMainRenderOnly();
                        stopLeftPlayer();
                        stopRightPlayer();
                    }
                    break;
            }
            // Anchor info is refreshed and the chat adapters are rebuilt for the current user on
            // each replay, which picks up a re-login.
            updateAnchorInfo();
            chatFragment.initChatAdapters(currentUser);
            // Set by reloadUser. The connection is reopened with the new user, and the handler
            // stays the same.
            if (chatReconnectNeeded) {
                chatReconnectNeeded = false;
                chatConnection = ChatConnection.getInstance();
                chatConnection.connect(currentUser, uiHandler, roomInfo);// 连接聊天服务器
                chatConnection.start();
            }
            return;
        }

        switch (anchorList.size()) {
            case 0:
                break;
            case 1:
                DeluxeRoomAnchorInfo anchor001 = getAnchorByMic("0");
                playUrl1 = anchor001.getVideo_linedown() + getStreamName(anchor001);
                anchorUid1 = anchor001.getUid();
                playMainStream(playUrl1);
                if (isShowMic) {
                    showAllRenders();
                } else {
                    showMainRenderOnly();
                }
                break;
            default:
                DeluxeRoomAnchorInfo anchor02 = getAnchorByMic("0");
                DeluxeRoomAnchorInfo anchor03 = getAnchorByMic("1");
                DeluxeRoomAnchorInfo anchor04 = getAnchorByMic("2");

                playUrl1 = anchor02.getVideo_linedown() + getStreamName(anchor02);
                playUrl2 = anchor03.getVideo_linedown() + getStreamName(anchor03);
                playUrl3 = anchor04.getVideo_linedown() + getStreamName(anchor04);

                anchorUid1 = anchor02.getUid();
                anchorUid2 = anchor03.getUid();
                anchorUid3 = anchor04.getUid();

                Log.i(logTag, "rtmpUrl01 == " + playUrl1);
                Log.i(logTag, "rtmpUrl02 == " + playUrl2);
                Log.i(logTag, "rtmpUrl03 == " + playUrl3);
                playMainStream(playUrl1);
                if (isShowMic) {
                    showAllRenders();
                    playLeftStream(playUrl2);
                    playRightStream(playUrl3);
                } else {
                    Log.i(logTag, "isShowMic == stopNative");
                    showMainRenderOnly();
                    stopLeftPlayer();
                    stopRightPlayer();
                }
                break;
        }
        updateAnchorInfo();
        chatFragment.initChatAdapters(currentUser);

        // The connection comes from ChatConnection.getInstance and reports to uiHandler. It is
        // started before chatLayoutManager is built.
        chatConnection = ChatConnection.getInstance();
        chatConnection.connect(currentUser, uiHandler, roomInfo);// 连接聊天服务器
        chatConnection.start();

        chatLayoutManager = new ChatLayoutManager(getActivity(), chatConnection, this, true);
        chatLayoutManager.setOnForbiddenListener(new ChatLayoutManager.OnForbiddenListener() {
            @Override
            public void onForbidden(String uid, int time) {

            }
        });

        // Applies the room's speak ban at entry. Messages 16 and 17 change it later.
        if (roomInfo.isbanspeek()) {
            chatLayoutManager.isBanned = true;
        }
        // Cleared here, so the manager setup below runs only once per fragment.
        firstLoadFlag = false;
        statusManager = new PrivateMessageManager(this);

        inputPanelManager = new InputPanelManager(this, viewPager, 1, inputLayoutStub);

        giftBagManager = new LiveGiftManager(this, videoLayout);


        if (roomInfo != null && roomInfo.getRedbag() != null && redPacketManager == null) {
            redPacketManager = new RedPacketView(getActivity(), redPacketLayout, roomInfo);
        }

        // The chat's anchor user is the mic-0 anchor when one exists, otherwise the room's artist.
        // Either uid is parsed with Long.valueOf.
        UserBase myUser = getMainAnchor() != null ?
                new UserBase(Long.valueOf(getMainAnchor().getUid()).longValue(), getMainAnchor().getNickname())
                :
                new UserBase(Long.valueOf(roomInfo.getArtistuid()).longValue(), roomInfo.getNickname());

        chatLayoutManager.setAnchorUser(myUser);

        // The PK rank is loaded once at the end of setup. Message 38 with switch 1 loads it again.
        loadPkRank();// 获取pk排行榜信息
    }

    /**
     * Linear search by mic string. It returns a new empty info instead of null when nobody holds
     * the mic, so callers test membership with anchorList.contains.
     */
    private DeluxeRoomAnchorInfo getAnchorByMic(String micIndex) {
        for (int i = 0; i < anchorList.size(); i++) {
            if (micIndex.equals(anchorList.get(i).getMic())) {
                return anchorList.get(i);
            }
        }
        return new DeluxeRoomAnchorInfo();
    }

    /**
     * 解析进入房间结果
     *
     * @param info 进房结果
     */
    private void handleEnterRoom(EnterRoomResultInfo info) {
        // Codes 200 and 5001 both take the success path. Blocked or kicked users leave the room;
        // otherwise roomInfo is stored, the seat panel is created once and shown when controls are
        // visible, and the anchor and audience lists are loaded.
        if (info.getCode() == 200 || 5001 == info.getCode()) {
            RoomInfo values = info.getData();
            if (getActivity() == null) {
                return;
            }
            // 判断用户是否被封禁
            if (values.isIs_block()) {
                ToastUtils.show(getActivity(), "你已被封禁，请联系官方人员解禁");
                closePanel();
                return;
            }
            // 提示是否被踢
            if (values.isIs_kicked()) {
                ToastUtils.show(getActivity(), "你已被踢出房间");
                closePanel();
                return;
            }
            // roomInfo is assigned before anything that reads it, such as the seat panel,
            // updateAnchorInfo and the red-packet view.
            roomInfo = values;// 房间信息
            if (occupySeatManager == null) {
                occupySeatManager = new LiveRoomSeatPanel(getActivity(), occupySeatStub, values, this, 4);
            }
            if (isShowBottom) {
                showOccupySeat();
            }
            if (mainPlayer == null) {
                ToastUtils.show(getActivity(), "视频加载失败");
                closePanel();
                return;
            }
            loadRoomUsers();
            micFragment.loadAudienceList();
        } else {
            // Each known failure code shows its own toast and closes the room. An unknown code
            // shows the server message, or a default text, followed by the code.
            int code = info.getCode();
            if (4401 == code) {
                ToastUtils.show(getActivity(), "已在黑名单");
                closePanel();
                return;
            } else if (4402 == code) {
                ToastUtils.show(getActivity(), "已在房间中");
                closePanel();
                return;
            } else if (4000 == code) {
                ToastUtils.show(getActivity(), "网络异常，请检查网络连接");
                closePanel();
                return;
            } else if (5000 == code) {
                ToastUtils.show(getActivity(), "密码错误");
                closePanel();
                return;
            } else if (5001 == code) {
                ToastUtils.show(getActivity(), "需要输入密码");
                closePanel();
                return;
            } else if (5002 == code) {
                ToastUtils.show(getActivity(), "房间已过期");
                closePanel();
                return;
            } else {
                String msg = info.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    msg = "初始化信息失败，请重试";
                }
                ToastUtils.show(getActivity(), msg + " 错误码：" + info.getCode());
                closePanel();
                return;
            }

        }

    }

    /**
     * 设置主播信息
     */
    private void updateAnchorInfo() {
        // Shows the mic-0 anchor's name. Identity "2" shows the anchor level icons, any other
        // identity hides the progress bar, and progress is then set from the anchor's wealth. This
        // needs roomInfo, because the audience count is reset from its user count.
        DeluxeRoomAnchorInfo anchor02 = getAnchorByMic("0");
        if (!anchorList.contains(anchor02)) {
            anchorNameText.setText("暂无主播");
            rankProgressLayout.setVisibility(View.INVISIBLE);
        } else {
            rankProgressLayout.setVisibility(View.VISIBLE);
            if ("2".equals(anchor02.getIdentity())) {
                setAnchorLevelIcons(CommonUtils.getAnchorLevel(anchor02.getCredit()));
            } else {
                anchorNameText.setText(anchor02.getNickname());
                rankProgressLayout.setVisibility(View.INVISIBLE);
            }
            anchorNameText.setText(anchor02.getNickname());
            updateLevelProgress(anchor02.getWealth());
        }
        anchorTimeText.setVisibility(View.GONE);
        audienceCount = roomInfo.getUsercount();
        audienceTab.setText("观众(" + audienceCount + ")");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (bottomIdle && isShowBottom) {
                    onRefresh(); // 3秒后隐藏底部
                }
            }
        };
        // Each call schedules another control fade 3 s later. The fade only happens if the
        // controls are still shown and idle at that time.
        uiHandler.postDelayed(runnable, 3000L);
    }

    // 显示或隐藏底部按钮
    @Override
    public void onRefresh() {
        // isFacePanelShown hides the chat's face board
        if (currentTab == 0 && chatFragment.getInputManager().isFaceBoardShown()) {
            // While the face board is open on the chat or mic tab, the tap goes to the chat input
            // manager and the controls are left alone.
            chatFragment.getInputManager().isFacePanelShown();
        } else if (currentTab == 1 && chatFragment.getInputManager().isFaceBoardShown()) {
            chatFragment.getInputManager().isFacePanelShown();
        } else {
            // When no fade is running, this fades the controls out over 500 ms and hides the seat
            // panel, or fades them in and shows it. Views are hidden only when fade-out ends and
            // shown as soon as fade-in starts.
            if (bottomIdle) {
                bottomIdle = false;
                if (isShowBottom) {// 隐藏底部
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            backBtn.setVisibility(View.GONE);

                            anchorInfoLayout.setVisibility(View.GONE);
                            rightTopLayout.setVisibility(View.GONE);
                            rightBtnLayout.setVisibility(View.GONE);
                            centerBtnLayout.setVisibility(View.GONE);
                            leftBtnLayout.setVisibility(View.GONE);
                            fullscreenLayout.setVisibility(View.GONE);
                            heartLayout.setVisibility(View.GONE);
                            // Releasing the guard only at the end means taps during the 500 ms
                            // fade are ignored.
                            bottomIdle = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    liveButtonsView.startAnimation(animation);
                    hideOccupySeat();
                    isShowBottom = false; // 设置底部隐藏标识
                } else {// 显示底部
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The heart layout stays hidden even when the other controls reappear.
                            anchorInfoLayout.setVisibility(View.VISIBLE);// 主播信息
                            rightTopLayout.setVisibility(View.VISIBLE);// 右上按钮布局
                            rightBtnLayout.setVisibility(View.VISIBLE);
                            centerBtnLayout.setVisibility(View.VISIBLE);
                            leftBtnLayout.setVisibility(View.VISIBLE);
                            if (isLandscape) {
                                backBtn.setVisibility(View.GONE);// 横屏隐藏返回按钮
                            } else {
                                backBtn.setVisibility(View.VISIBLE);// 竖屏显示返回按钮
                            }

                            fullscreenLayout.setVisibility(View.VISIBLE);
                            heartLayout.setVisibility(View.GONE);// 爱心
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            bottomIdle = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    liveButtonsView.startAnimation(animation);
                    showOccupySeat();
                    isShowBottom = true;
                }
            }
        }
    }

    /**
     * Only the chat controller receives this user as its target, and only once it exists.
     */
    @Override
    public void addUser(UserBase showUser) {
        if (chatLayoutManager != null) {
            chatLayoutManager.setTargetUser(showUser);
        }
    }

    /**
     * Sends the same user as target to the chat controller, the input panel and the gift bag,
     * skipping any of them not yet built.
     */
    @Override
    public void removeUser(UserBase sendUser) {
        if (chatLayoutManager != null) {
            chatLayoutManager.setTargetUser(sendUser);
        }
        // 输入布局对象
        if (inputPanelManager != null) {
            inputPanelManager.setSendUser(sendUser);
        }
        // 礼包对象
        if (giftBagManager != null) {
            giftBagManager.setTargetUser(sendUser);
        }
    }

    // 显示抢座
    private void showOccupySeat() {
        // Builds the seat panel on demand when an activity and roomInfo are both available, then
        // shows it.
        if (occupySeatManager == null) {
            if (getActivity() != null && roomInfo != null) {
                occupySeatManager = new LiveRoomSeatPanel(getActivity(), occupySeatStub, roomInfo, this, 4);
            }
        }
        occupySeatManager.showSeatPanel();
    }

    /**
     * Returns false when no panel exists; otherwise it returns the panel's own result.
     */
    private boolean hideOccupySeat() {
        if (occupySeatManager == null) {
            return false;
        }
        return occupySeatManager.hideSeatPanel();
    }

    /**
     * Resets the input panel once it exists; before the first playAnchorStreams this does nothing.
     */
    @Override
    public void hideKeyboard() {
        if (inputPanelManager != null) {
            inputPanelManager.reset();
        }
    }

    /**
     * 显示抽奖
     */
    public void showLuckyDraw() {
        // LiveLuckDrawManager comes from getInstance and is set up with this room's stub and id
        // the first time this fragment needs it.
        if (seatRankManager == null) {
            seatRankManager = LiveLuckDrawManager.getInstance(); seatRankManager.init(getActivity(), luckDrawStub, roomId);
        }
        if (seatRankManager != null) {
            seatRankManager.show();
        }
    }

    /**
     * 获取私信
     */
    public void loadPrivateMessages() {
        // Private messages load only after the first playAnchorStreams, which creates
        // statusManager.
        if (statusManager != null) {
            statusManager.load();
        }
    }

    /**
     * 获取当前房间用户
     * @return userList
     */
    @Override
    public ArrayList<UserBase> getUserList() {
        // Needs chatLayoutManager, which exists only after the first playAnchorStreams.
        return chatLayoutManager.getUserList();
    }

    /**
     * 获取房间号
     * @return roomId
     */
    @Override
    public String getRoomId() {
        return roomId;
    }

    /**
     * 获取房间信息
     * @return roomInfo
     */
    @Override
    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    /**
     * Returns null rather than the blank placeholder when no anchor holds mic "0".
     */
    public DeluxeRoomAnchorInfo getMainAnchor() {
        DeluxeRoomAnchorInfo anchor02 = getAnchorByMic("0");
        if (anchorList.contains(anchor02)) {
            return anchor02;
        }
        return null;
    }

    /**
     * 获取当前登录用户
     * @return currentUser
     */
    @Override
    public UserBase getCurrentUser() {
        return currentUser;
    }

    /**
     * 获取幸运抽奖布局对象
     */
    @Override
    public ViewStub getEmptyStub() {
        return luckDrawStub;
    }

    public void setLuckDrawStub(ViewStub luckDrawStub) {
        this.luckDrawStub = luckDrawStub;
    }

    /**
     * 主播等级图标
     * @param level 等级
     */
    private void setAnchorLevelIcons(int level) {
        // Shows the current and next level; for example, level 5 shows icons 5 and 6.
        CommonUtils.setAnchorLevelIcon("" + level, currentRankIcon);
        CommonUtils.setAnchorLevelIcon("" + (level + 1), nextRankIcon);
    }

    /**
     * 财富等级图标
     * @param wealthLevel 财富等级
     */
    private void setWealthLevelIcons(int wealthLevel) {
        // Same pattern as the anchor icons, but using the wealth icon set on the same two views.
        CommonUtils.setWealthLevelIcon("" + wealthLevel, currentRankIcon);
        CommonUtils.setWealthLevelIcon("" + (wealthLevel + 1), nextRankIcon);
    }

    /**
     * Plays the ingot effect inside the heart layout at the given level, sized from the progress
     * text's height. It does nothing when detached.
     */
    @Override
    public void setCurrentPage(int level) {
        if (getActivity() == null) {
            return;
        }
        giftAnimManager.showIngotEffect(getActivity(), (RelativeLayout) getView().findViewById(R.id.heartLayout), rankProgressText.getHeight(), level);
    }

    /**
     * 更新升级进度
     * @param wealthLevel 财富值
     */
    private void updateLevelProgress(String wealthLevel) {
        // The fill is progress's share of the text width. With diff 300 and progress 700 on a 200
        // px text, the width is 200 / 1000 × 700 = 140. The left icon is pressed once any progress
        // exists, and the right icon when exactly 1 remains.
        long diff = CommonUtils.getCreditToNextLevel(wealthLevel);
        long progress = CommonUtils.getCoinsInLevel(wealthLevel);
        rankProgressText.setText("升级还差" + diff + "九币");
        if (progress == 0) {
            rankLeftIcon.setImageResource(R.drawable.ns_live_progress_left_nor);
        } else {
            rankLeftIcon.setImageResource(R.drawable.ns_live_progress_left_pre);
        }
        if (diff == 1) {
            rankRightIcon.setImageResource(R.drawable.ns_live_progress_right_pre);
        } else {
            rankRightIcon.setImageResource(R.drawable.ns_live_progress_right_nor);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rankProgressFill.getLayoutParams();
        lp.width = (int) ((rankProgressText.getWidth() + 0.0f) / (diff + progress) * progress);
        rankProgressFill.setLayoutParams(lp);
    }

    /**
     * Back needs two presses within EXIT_CONFIRM_DELAY_MS: the first shows a hint and sets
     * exitConfirmPending, the second closes the room unless it is already exiting. Back always
     * returns false, while the volume keys and every other key return true.
     */
    public boolean handleKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                guideView.setVisibility(View.GONE);
            }
            if (!exitConfirmPending) {
                exitConfirmPending = true;
                ToastUtils.show(getActivity(), "再按一次退出直播间");
                uiHandler.sendEmptyMessageDelayed(MSG_EXIT_CONFIRM_RESET, EXIT_CONFIRM_DELAY_MS);
                return false;
            } else if (!exiting) {
                closePanel();
                return false;
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 音量键
            // The volume keys only sync the icon with the stream. Down at a level of 1 or less
            // shows the unmuted state, and up shows the mute icon.
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && currentVolume <= 1) {
                muted = false;
                volumeBtn.setImageResource(R.drawable.ns_live_volume1);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                muted = true;
                volumeBtn.setImageResource(R.drawable.ns_live_mute1);
            } else {
                return true;
            }
            return true;
        }
        return true;
    }

    /**
     * Forwards every result to the share API first. Result code 20 re-enters the room as the
     * freshly stored user.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() == null) {
            return;
        }
        shareApi.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 20) {
            reloadUser();
        }
    }

    /**
     * 重新登录后重新进房
     */
    private void reloadUser() {
        // Closes chat and flags a reconnect, which playAnchorStreams carries out after enterRoom's
        // chain reloads the anchors. If no connection existed, no reconnect is flagged.
        if (chatConnection != null) {
            chatConnection.close();
            chatReconnectNeeded = true;
        }
        currentUser = ZalvoTiaApplication.mUserBase;// 获取登录用户
        enterRoom();
    }

    public ChatLayoutManager getChatLayoutManager() {
        return chatLayoutManager;
    }

    /** the room chat (public/private targets, sending) */
    @Override
    public ChatController getMessageList() {
        // Exposes chatLayoutManager through its ChatController type. It is null until the first
        // playAnchorStreams.
        return chatLayoutManager;
    }

    /**
     * 获取@用户
     */
    @Override
    public UserBase getAnchorUser() {
        // Both this and blockUser act on the chat controller's at-user, so they require
        // chatLayoutManager to exist.
        return chatLayoutManager.getAtUser();
    }

    /**
     * 设置@用户
     */
    @Override
    public void blockUser(UserBase user) {
        chatLayoutManager.setAtUser(user);
    }

    /**
     * 获取密聊用户
     */
    @Override
    public UserBase getOwnerUser() {
        return chatLayoutManager.getPrivateUser();
    }

    @Override
    public void updateUser(UserBase user) {
        chatLayoutManager.setPrivateUser(user);
    }

    /**
     * 退出房间
     */
    @Override
    public void closePanel() {
        // Pops this fragment when the back stack holds more than one entry; otherwise it marks
        // exiting and finishes the activity. Pending mic updates are dropped, the gift display is
        // reset, and close and badge-refresh events are posted.
        LiveRoomState.inRoom = false;
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            exiting = true;
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        // Only MSG_MIC_UPDATE is removed; other delayed messages already queued still run.
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_MIC_UPDATE);
        }
        if (giftShowManager != null) {
            giftShowManager.reset();
        }
        // 当前房间关闭时通知刷新
        EventBus.getInstance().post("action_closeing_liveroom", EventBus.DEFAULT_CODE, null);
        EventBus.getInstance().post("action_refersh_badge", EventBus.DEFAULT_CODE, null);
    }


    /**
     * Players and chat are released here only when exiting was set by finishing the activity. The
     * popped back-stack path leaves them for onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatsTracker.onPageEnd("活动直播间fragment");
        if (screenLockManager != null) {
            screenLockManager.pause();
        }
        if (exiting) {
            releasePlayers();
            if (chatConnection != null) {
                chatConnection.close();
            }
            releaseOnExit();
        }

    }

    /**
     * Marks the page start and resumes the screen-lock manager created in onActivityCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatsTracker.onPageStart("活动直播间fragment");
        if (screenLockManager != null) {
            screenLockManager.resume();
        }
    }

    /**
     * 主播下麦
     * @param uid 主播uid
     */
    public void onAnchorLeave(long uid) {
        // Stops the player for the leaving anchor's mic, removes the first entry whose uid matches
        // and refreshes anchor info. Unknown uids are ignored.
        if (anchorList != null) {
            for (int i = 0; i < anchorList.size(); i++) {
                if (Long.valueOf(anchorList.get(i).getUid()).longValue() == uid) {
                    if (!TextUtils.isEmpty(anchorList.get(i).getMic())) {
                        if ("0".equals(anchorList.get(i).getMic())) {
                            stopMainPlayer();
                        } else if ("1".equals(anchorList.get(i).getMic())) {
                            stopLeftPlayer();
                        } else if ("2".equals(anchorList.get(i).getMic())) {
                            stopRightPlayer();
                        }
                    }
                    anchorList.remove(i);
                    updateAnchorInfo();
                    return;
                }

            }
        }
    }

    /**
     * Empties the list, shows the no-anchor state and releases all players for good. After this,
     * playAnchorStreams would close the room.
     */
    public void closeAllAnchors() {
        anchorList.clear();
        updateAnchorInfo();
        releasePlayers();
    }

    /**
     * 新主播上麦
     * @param uid      主播uid
     * @param micIndex 麦位
     */
    public void onAnchorUpMic(long uid, String micIndex) {
        // Whoever holds the target mic is removed first. The uid's existing entry is then moved to
        // that mic and re-added at the end, and streams replay. For example, uid 42 moving to "1"
        // drops the mic-1 holder and gives 42 mic "1".
        Log.i(logTag, "uid  == " + uid + "   micindex == " + micIndex);
        DeluxeRoomAnchorInfo anchor001 = getAnchorByMic(micIndex);
        anchorList.remove(anchor001);
        // The mic holder is already removed when an empty index sends this down the full-reload
        // path, but loadRoomUsers refills the list.
        if (TextUtils.isEmpty(micIndex)) {
            loadRoomUsers();
            return;
        }
        DeluxeRoomAnchorInfo anchor01 = new DeluxeRoomAnchorInfo();
        for (int i = 0; i < anchorList.size(); i++) {
            if (Long.valueOf(anchorList.get(i).getUid()).longValue() == uid) {
                anchor01 = anchorList.get(i);
                break;
            }
        }
        int i = -1;
        for (int j = 0; j < anchorList.size(); j++) {
            if (Long.valueOf(anchorList.get(j).getUid()).longValue() == uid) {
                i = j;
                break;
            }
        }
        // A uid not yet in anchorList cannot be placed from this message, so the list is reloaded
        // from the server instead.
        if (i >= 0) {
            anchorList.remove(i);
        } else {
            loadRoomUsers();
            return;
        }
        anchor01.setMic("" + micIndex);
        anchorList.add(anchor01);
        playAnchorStreams();
    }

    /**
     * 麦上主播换麦
     * @param uid      主播uid
     * @param micIndex 麦位
     */
    public void onAnchorSwitchMic(long uid, String micIndex) {
        // Swaps seats. The anchor on the target mic takes the mover's old mic, and the mover takes
        // the target. For example, with A on "0" and B on "2", moving A to "2" leaves B on "0" and
        // A on "2".
        Log.i(logTag, "uid  == " + uid + "   micindex == " + micIndex);
        if (TextUtils.isEmpty(micIndex)) {
            loadRoomUsers();
            return;
        }
        DeluxeRoomAnchorInfo anchor01 = new DeluxeRoomAnchorInfo();
        for (int i = 0; i < anchorList.size(); i++) {
            if (Long.valueOf(anchorList.get(i).getUid()).longValue() == uid) {
                anchor01 = anchorList.get(i);
                break;
            }
        }
        int i = -1;
        for (int j = 0; j < anchorList.size(); j++) {
            if (Long.valueOf(anchorList.get(j).getUid()).longValue() == uid) {
                i = j;
                break;
            }
        }
        // If nobody holds the target mic, getAnchorByMic returns a fresh blank info, so the setMic
        // lands on an object outside the list.
        if (i >= 0) {
            DeluxeRoomAnchorInfo anchor001 = getAnchorByMic("" + micIndex);
            anchor001.setMic(anchor01.getMic());
            anchorList.remove(i);
        } else {
            loadRoomUsers();
            return;
        }
        anchor01.setMic("" + micIndex);
        anchorList.add(anchor01);
        playAnchorStreams();
    }


    /**
     * Full teardown no matter how the room was left: dialog, players, chat connection, chat and
     * input managers, then the broadcast receiver. Finally the stored room type is cleared.
     */
    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        releasePlayers();
        if (chatConnection != null) {
            chatConnection.close();
        }
        if (chatLayoutManager != null) {
            chatLayoutManager.release();
        }
        if (inputPanelManager != null) {
            inputPanelManager.release();
        }

        if (actionReceiver != null) {
            EventBus.getInstance().getBroadcastManager().unregisterReceiver(actionReceiver);
        }
        ZalvoTiaApplication.roomType = "";
        super.onDestroy();
    }

    /**
     * The chat fragment acts as the data store. Its inner pager and current page decide whether
     * tab 0 or 1 is meant.
     */
    @Override
    public LiveChatFragment2 getDataStore() {
        return chatFragment;
    }

    /**
     * Applies the overlay layout on the next pager frame. It collapses the chat position view to
     * height 0, makes backgrounds translucent, makes the pager swallow touches, sets overlayShown
     * and hides the chat input.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setLoading(final boolean isKeyboardShow) {
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                // 保持聊天页面
                if (isKeyboardShow == false && (currentTab == 0 || currentTab == 1)) {
                    // The chat page is kept only when called with false on the chat or mic tab;
                    // onKeyboardShow passes false.
                    chatFragment.keepChatPage();
                }

                // 调整布局大小
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        0);
                chatPositionLayout.setLayoutParams(rp);

                broadcastLayout.setBackgroundResource(R.color.ns_live_broadcast_bg);

                if (chatFragment != null) {
                    chatFragment.getContentView().setBackgroundColor(getResources().getColor(R.color.ns_live_bg_trans));
                }

                viewPager.setBackgroundColor(getResources().getColor(R.color.ns_live_bg_trans));
                viewPager.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                overlayShown = true;
                if (getDataStore() != null) {
                    getDataStore().setInputVisible(false);
                }
            }
        });
    }

    // 判断礼物栏动画标志位
    private boolean shouldPlayGiftAnimation(ChatMessage chatMessage) {
        // Gifts of resType 1 under a count of 50 animate only as combo gifts with streamerNum of
        // at least 99. Everything else returns true.
        if (chatMessage.getResType() == 1 && chatMessage.getGiftCount() < 50) {
            if (chatMessage.getIsGroup() != 1) {
                return false;
            }
            // Each streamer id may animate once per tier: "1" for 99 to 187 and "2" for 188 and
            // above. For id 7, 120 gives true, 150 false, 200 true and 250 false.
            if (chatMessage.getStreamerNum() >= 99 && chatMessage.getStreamerNum() < 188) {
                String giftType = streamerTypes.get("" + chatMessage.getStreamerId());
                if (!TextUtils.isEmpty(giftType) && !"0".equals(giftType)) {
                    return false;
                } else {
                    streamerTypes.put("" + chatMessage.getStreamerId(), "1");
                }
            } else if (chatMessage.getStreamerNum() >= 188) {
                String giftType = streamerTypes.get("" + chatMessage.getStreamerId());
                if (!TextUtils.isEmpty(giftType) && !"0".equals(giftType) && !"1".equals(giftType)) {
                    return false;
                } else {
                    streamerTypes.put("" + chatMessage.getStreamerId(), "2");
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces any open popup with a centered, focusable popup on the root view. It shows the
     * start image for onOff 1 and the end image for any other value.
     */
    public void showPkPopup(int onOff) {
        if (pkPopup != null) {
            pkPopup.dismiss();
        }
        View view = LayoutInflater.from(getActivity2()).inflate(R.layout.ns_live_showpkpic_layout, null);
        pkPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pkPopup.setTouchable(true);
        pkPopup.setOutsideTouchable(true);
        pkPopup.setFocusable(true);

        pkPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                pkPopup.dismiss();
            }
        });
        ImageView iv = (ImageView) view.findViewById(R.id.iv_showpk_icon);
        iv.setImageResource(onOff == 1 ? R.drawable.pk_star : R.drawable.pk_end);
        pkPopup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Undoes setLoading on the next pager frame. The chat area goes back below the indicator,
     * backgrounds become opaque, pager touches pass through, chat is restored on tabs 0 and 1, and
     * overlayShown is cleared.
     */
    @Override
    public void reloadRoom() {
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        0);
                rp.addRule(RelativeLayout.BELOW, R.id.moretab_indicator);
                chatPositionLayout.setLayoutParams(rp);

                broadcastLayout.setBackgroundColor(broadcastLayout.getResources().getColor(R.color.ns_live_broadcast_bg));

                viewPager.setBackgroundColor(getResources().getColor(R.color.live_bg));

                if (chatFragment != null) {
                    chatFragment.getContentView().setBackgroundColor(getResources().getColor(R.color.live_bg));
                }
                viewPager.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                if (currentTab == 0 || currentTab == 1) {
                    if (chatFragment != null) {
                        chatFragment.restoreChat();
                    }
                }
                overlayShown = false;
                if (getDataStore() != null) {
                    getDataStore().setInputVisible(true);
                }
            }
        });
    }

    //获取输入键盘的高度
    @Override
    public int getOnlineCount() {
        // Returns 0 after the keyboard hides, unless the emotion panel was what closed.
        return keyboardHeight;
    }

    /**
     * 获取根布局
     */
    @Override
    public View getRootView() {
        return getView();
    }

    /**
     * 获取活动
     */
    @Override
    public Activity getActivity2() {
        return getActivity();
    }

    /**
     * 是否处于键盘布局
     *
     * @return overlayShown
     */
    @Override
    public boolean isLoggedIn() {
        // True between setLoading and reloadRoom, or whatever setKeyboardShowing last stored.
        return overlayShown;
    }


    /**
     * 是否正在@
     */
    @Override
    public boolean isShowingPanel() {
        // False while the chat fragment has not been created.
        return chatFragment != null ? chatFragment.isOnSecondPage() : false;
    }

    /**
     * Expects a non-null value, because the Boolean is unboxed into overlayShown.
     */
    public void setKeyboardShowing(Boolean showed) {
        overlayShown = showed;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * 获取输入栏
     */
    public InputPanelManager getInputPanelManager() {
        return inputPanelManager;
    }

    /**
     * Created on first request only, and kept for the fragment's lifetime.
     */
    private LiveGiftPanel giftPanel;

    /**
     * The room's gift panel (user cards and the PK rank open it at a user; the gift-bag popup reuses
     * its loaded pages).
     */
    @Override
    public LiveGiftPanel getGiftPanel() {
        // Returns null while detached and no panel was built earlier.
        if (giftPanel == null && getActivity() != null) {
            giftPanel = new LiveGiftPanel(this, viewPager, 1, null);
        }
        return giftPanel;
    }

    /**
     * Both this and stopAnimation go to tab 0 and pager page 0. This one leaves the chat
     * fragment's inner pager on page 1, while stopAnimation sets it to 0.
     */
    @Override
    public void resetState() {
        currentTab = 0;
        viewPager.setCurrentItem(0);
        getDataStore().viewPager.setCurrentItem(1);
    }

    @Override
    public void stopAnimation() {
        currentTab = 0;
        viewPager.setCurrentItem(0);
        getDataStore().viewPager.setCurrentItem(0);
    }

    /**
     * Asks whether the target room needs a password and opens either the password screen or a new
     * LiveRoomActivity hosting this fragment class. Both receive the room id, isPlay "1" and
     * roomType 1.
     */
    private void checkRoomPassword(final String rid) {
        // The application context and the new-task flag let the next screen start even though
        // closePanel may already be finishing this activity.
        final Context context = getActivity().getApplicationContext();
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", rid);        //房间Id
        params.put("mac", ZalvoTiaApplication.IMEIcode);
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());  //用户Token
        }

        httpClient.get("https://api.showroom.example/room/checkUserInitRoomPassword", params, new BaseJsonHttpResponseHandler<DeluxeRoomGetPwdResult>() {
            @Override
            protected DeluxeRoomGetPwdResult parseResponse(String s, boolean b) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(s, DeluxeRoomGetPwdResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2,
                                  DeluxeRoomGetPwdResult arg3) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (arg3 != null) {
                    // Password flag "1" leads to the password screen and any other value to a
                    // direct entry. This assumes getData is present whenever the parsed result is
                    // non-null.
                    if ("1".equals(arg3.getData().getPassword())) {
                        Intent intent = new Intent(context, EnterRoomInputPwdActivity.class);// 输入密码房间
                        Bundle bundle = new Bundle();
                        bundle.putString("roomId", rid);
                        bundle.putString("isPlay", "1");
                        bundle.putInt("roomType", 1);
                        intent.putExtra("bundle", bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LiveRoomActivity.class);// 正常房间
                        intent.putExtra("CLASSFRAMENT", DeluxeRoomLiveFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomId", rid);
                        bundle.putString("isPlay", "1");
                        bundle.putInt("roomType", 1);
                        intent.putExtra("bundle", bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Reuses the room's loading dialog when one exists, otherwise creates one.
                // onSuccess or onFailure dismisses it.
                if (loadingDialog != null) {
                    loadingDialog.show();
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "获取房间信息……", false);
                    loadingDialog.show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  String arg3, DeluxeRoomGetPwdResult arg4) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.show(getActivity(), "网络连接超时，请重试");
            }
        });
    }

    /**
     * The only broadcast action registered; onReceive answers it by closing the room.
     */
    public void addActions(IntentFilter intentFilter) {
        intentFilter.addAction("action_gotoclose_liveroom");
    }

    @Override
    public void onReceive(String action, int type, Bundle obj) {
        if ("action_gotoclose_liveroom".equals(action)) {
            closePanel();
        }
    }

    /**
     * Both this and stopPk act only after loadPkRank has built pkManager.
     */
    public void startPk() {
        if (pkManager != null) {
            pkManager.show();
        }
    }

    public void stopPk() {
        if (pkManager != null) {
            pkManager.dismiss();
        }
    }

    // 拼接流名称，优先使用video_flow
    private String getStreamName(DeluxeRoomAnchorInfo info) {
        // video_flow wins when it is non-empty; otherwise the rid is used. For example, linedown
        // "a/" with flow "b" gives "a/b".
        if (!TextUtils.isEmpty(info.getVideo_flow())) {
            return info.getVideo_flow();
        }
        return info.getRid();
    }

    /**
     * These host callbacks are no-ops or fixed answers for this room type.
     */
    @Override
    public void refreshUserList() {
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void dismissDialog() {
    }

    /**
     * Always reports true, whatever the muted field holds.
     */
    @Override
    public boolean isMuted() {
        return true;
    }

    /**
     * Hook run by onPause after the players and chat are closed when exiting; it does nothing
     * here.
     */
    public void releaseOnExit() {
    }

    /**
     * Always true, so onCreate always registers the close-room receiver.
     */
    public boolean shouldRegisterReceiver() {
        return true;
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void sendMessage(String msg) {
    }

    @Override
    public void setMicEnabled(boolean enabled) {
    }

    /** after a gift target was picked: opens the gift panel */
    @Override
    public void scrollToBottom() {
        // Opens the gift panel once a gift target is picked, if the gift bag manager exists.
        if (giftBagManager != null) {
            giftBagManager.showGiftPanel();
        }
    }

    @Override
    public void closeDrawer() {
    }

    @Override
    public void kickUser(UserBase user) {
    }

    /**
     * The completion and error callbacks do nothing. onError returns false, leaving error handling
     * to the player.
     */
    @Override
    public void onCompletion(IMediaPlayer player) {
    }

    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
    }

    /**
     * No extra manager exists for this room, so callers receive null.
     */
    public LiveExtraManager getExtraManager() {
        return null;
    }

    /** the deluxe room has no game socket */
    @Override
    public GameSocketManager getRankAdapter() {
        return null;
    }

    //私信
    @Override
    public void playEntryAnimation() {

    }

    /**
     * Pages come straight from mFragments by position. The fixed titles are not shown in the tab
     * strip; audienceTab's text is set from audienceCount instead.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private String[] tabTitles = {"聊天", "观众(10000)", "更多"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * Returns the same instances created in initView, so the adapter never builds fragments
         * itself.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }
    }

}
