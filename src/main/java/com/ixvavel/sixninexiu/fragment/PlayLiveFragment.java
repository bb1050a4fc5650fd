/*
 * Runs the broadcaster's side of a mobile live room. It captures camera and microphone, publishes
 * them over RTMP through `MediaStreamingManager`, and tells the backend the room is live with a
 * "go live" request of type 0; a type 1 request is sent on close. While live, a heartbeat request
 * loop keeps the room registered. Chat-socket messages reach `mainHandler` and are dispatched by
 * message id in `onChatMessageReceived`, which updates viewer counts, gifts, balances, private
 * chat, mute state, red packets and PK (anchor versus anchor) state, and passes displayable
 * messages to `handleChatMessage` for the public chat list. Setup order matters: `bindViews` runs
 * before `initLiveData`, and `initLiveData` computes `serverHost` and then `publishUrl` before
 * `initStreaming` reads `publishUrl`. The streaming state callback drives the start: READY posts a
 * delayed start, and STREAMING sets the flag that the heartbeat loop checks.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ijkplayer.widget.media.IjkVideoView;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.GuardListAdapter2;
import com.ixvavel.sixninexiu.adapter.PublicChatAdapter;
import com.ixvavel.sixninexiu.adapter.ShareAdapter;
import com.ixvavel.sixninexiu.adapter.ViewerListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.DanmuItem;
import com.ixvavel.sixninexiu.bean.DynamicAnchorInfo;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.bean.MBUserBaseResult;
import com.ixvavel.sixninexiu.bean.PKAnchorInfo;
import com.ixvavel.sixninexiu.bean.PKBlackHouse;
import com.ixvavel.sixninexiu.bean.PKStatusInfo;
import com.ixvavel.sixninexiu.bean.RedPacket;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.common.CountDownController;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.AnimUtils;
import com.ixvavel.sixninexiu.common.util.BeautyPanelManager;
import com.ixvavel.sixninexiu.common.util.ChatConnection;
import com.ixvavel.sixninexiu.common.util.ChatInputManager;
import com.ixvavel.sixninexiu.common.util.ChatManager;
import com.ixvavel.sixninexiu.common.util.FollowHelper;
import com.ixvavel.sixninexiu.common.util.LiveFloatPanel;
import com.ixvavel.sixninexiu.common.util.LiveGiftManager2;
import com.ixvavel.sixninexiu.common.util.LiveGiftPanel;
import com.ixvavel.sixninexiu.common.util.LiveGiftViewManager;
import com.ixvavel.sixninexiu.common.util.LiveGiftEffects;
import com.ixvavel.sixninexiu.fragment.LiveChatFragment2;
import com.ixvavel.sixninexiu.common.util.GameSocketManager;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.PkCompetitionPopup;
import com.ixvavel.sixninexiu.common.util.PkPanel;
import com.ixvavel.sixninexiu.common.util.PkResultDialog;
import com.ixvavel.sixninexiu.common.util.PrivateChatListManager;
import com.ixvavel.sixninexiu.common.util.PrivateChatViewManager;
import com.ixvavel.sixninexiu.common.util.RedPacketView;
import com.ixvavel.sixninexiu.common.util.LiveRoomSeatPanel;
import com.ixvavel.sixninexiu.common.util.ShareHelper;
import com.ixvavel.sixninexiu.common.util.RtmpUrlHelper;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.MbOperationDialog;
import com.ixvavel.sixninexiu.common.util.ViewStateUtil;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.lib.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.net.ChatClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.settings.EgeSettingsStore;
import com.ixvavel.sixninexiu.track.CameraPreviewFrameView;
import com.ixvavel.sixninexiu.view.ResizeLayout;
import com.ixvavel.sixninexiu.view.ShareAlerDialog;
import com.ixvavel.sixninexiu.view.XCDanmuView;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as the live-room host that the chat, gift, seat, private-chat and PK helpers call back
 * into, and as every listener the streaming SDK needs (state, session, stream status, audio
 * source, surface texture, preview frames) plus the camera preview's touch listener. Many host
 * methods here are empty or return fixed values, so helpers that depend on them get null, 0 or
 * false from this screen.
 */
public class PlayLiveFragment extends BaseFragment implements View.OnClickListener, LiveRoomHost, CameraPreviewFrameView.TouchListener, AudioSourceCallback, StreamStatusCallback, StreamingPreviewCallback, StreamingSessionListener, StreamingStateChangedListener, SurfaceTextureCallback {

    /**
     * `what` code handled by `mainHandler`; it clears `resetFlag`.
     */
    private static final int MSG_RESET_FLAG = 5001;
    /**
     * `what` code of the heartbeat check: `sendHeartbeat` posts it 80 s after each request, and
     * the handler either sends the next heartbeat or reports a stale stream.
     */
    private static final int MSG_HEARTBEAT = 5002;
    private static final int MSG_RETRY_DELAY = 2000;
    /**
     * `what` code that bumps `pkStatus` and shows the PK badge on the PK button.
     */
    private static final int MSG_PK_COUNT = 993;
    /**
     * These two codes reach `streamHandler` but fall into a case that does nothing; starting and
     * stopping go through `STREAM_START_MSG` and `STREAM_STOP_MSG` instead.
     */
    private static final int MSG_START_STREAMING = 8195;
    private static final int MSG_STOP_STREAMING = 8196;
    /**
     * Each time it is handled, this code flips `beautyEnabled` and applies either the beauty
     * filter or no filter.
     */
    private static final int MSG_TOGGLE_BEAUTY = 8197;
    /**
     * Posted by `startStreamingDelayed` and `stopStreamingDelayed` with a 50 ms delay;
     * `streamHandler` turns them into `startStreaming` and `stopStreaming` calls.
     */
    protected static final int STREAM_START_MSG = 8193;
    protected static final int STREAM_STOP_MSG = 8194;

    private ImageView pkCloseVoiceButton;
    private ImageView pkCloseVideoButton;
    private LinearLayout anchorCoinLayout;
    private ImageView moreButton2;
    private PKAnchorInfo pkAnchorInfo;
    private ImageView pkPunishmentView;
    private TextView pkRecordView;
    /**
     * Wall-clock time of the last `sendHeartbeat` call; the heartbeat check treats the stream as
     * broken once this is 170 s old.
     */
    private long lastHeartbeatTime;
    /**
     * Set true when the SDK reports STREAMING and false in `onPause`; the heartbeat check sends a
     * new heartbeat only while it is true.
     */
    private boolean liveStarted;
    private ViewStub vsInputStub;
    private ViewStub initViewsRef;
    private ViewStub floatContentStub;
    private ChatInputManager chatInputManager;
    private ListView chatListView;
    private PublicChatAdapter publicChatAdapter;
    private EgeSettingsStore effectSettingsStore;
    private CircularImageView roomUserIcon;
    private ImageView roomUserBackButton;
    private ImageView roomUserLevelIcon;
    private TextView roomUserNameText;
    private TextView roomUserIdText;
    private PopupWindow userPopup;
    private ViewStub giftShowStub;
    private ViewStub guardListStub;
    private LiveGiftViewManager giftViewManager;
    private LinearLayout coinLayout;
    private View clickMaskView;
    private CircularImageView anchorIcon;
    private ImageView anchorBackButton;
    private TextView anchorNameView;
    private TextView anchorWealthView;
    private TextView anchorFansView;
    private TextView anchorNoticeView;
    private LinearLayout attentionLayout;
    private TextView attentionText;
    private TextView reportText;
    private PopupWindow anchorPopup;
    private String unusedText;
    private int unusedCount;
    private String defaultNotice;
    /**
     * Adapter over `roomUsers`; it is replaced whenever the server user list loads, and chat
     * messages add viewers to it or remove them.
     */
    private ViewerListAdapter viewerAdapter;
    private HorizontalListView viewerListView;
    private View liveInfoLayout;
    private TextView userCountText;
    private TextView anchorCoinText;
    private View pkButton;
    private View moreFunctionButton;
    private View shareButton;
    private View chatButton;
    private View moreButton;
    private ImageView anchorAvatarView;
    private View footerView;
    private CountDownController countdownManager;
    private MvRecordPanel mvRecordPanel;
    private NSHttpClient httpClient;
    private String slogan;
    private String location;
    private String province;
    private double latitude;
    private double longitude;
    private boolean extraFlag;
    private ViewStub privateChatStub;
    /**
     * Anchor details from `loadAnchorInfo`; it stays null until that request succeeds, so
     * operation dialogs opened earlier receive null.
     */
    private AnchorInfo anchorInfo;
    private MbOperationDialog operationDialog;
    private StreamingProfile streamingProfile;
    /**
     * Ordinal of the current camera facing id; `SwitchCameraTask` advances it modulo the number of
     * cameras.
     */
    private int cameraFacingId;
    private CameraStreamingSetting cameraSetting;
    /**
     * Tracks whether the beauty video filter is applied. `initStreaming` sets it true to match the
     * initial filter, so the first toggle turns the filter off.
     */
    private boolean beautyEnabled;
    private MicrophoneStreamingSetting microphoneSetting;
    private MediaStreamingManager streamingManager;
    private BeautyPanelManager beautyManager;
    private ImageView beautyButton;
    private ImageView filterButton;
    private View pkAnchorInfoLayout;
    private ViewStub giftNumInputStub;
    private PopupWindow unusedPopup;
    private XCDanmuView danmuView;
    private View guardListView;
    private ListView guardListContent;
    /**
     * Gift panel and balance holder; gift messages refresh its balance, and `scrollToBottom` opens
     * it.
     */
    private LiveGiftManager2 giftCountManager;
    private PopupWindow.OnDismissListener onMenuItemDismissListener;
    /**
     * Seat panel created in mode 2; it doubles as the "more" menu and receives the anchor level,
     * upgrade progress and viewer entry/exit ("car") notices.
     */
    private LiveRoomSeatPanel giftPanelManager;
    private ViewStub occupySeatStub;
    private ViewStub pkCompetitionStub;
    /**
     * PK matchmaking popup. It is created lazily by several message handlers and by the PK button,
     * and `loadPkStatus` replaces it with one built from the server's match status.
     */
    private PkCompetitionPopup pkManager;
    private TextView anchorNameText;
    private TextView addAttentionText;
    private FrameLayout rightButtonLayout;
    private ImageView loverFansIcon;
    private RelativeLayout topLayer;
    private FrameLayout groupGiftView;
    private FrameLayout shootMvLayout;
    private FrameLayout redPacketLayout;
    private RedPacketView redPacketManager;
    private LiveGiftEffects groupGiftManager;
    private View overlayView;
    private ImageView privateChatButton;
    private ImageView privateChatFlag;
    private ImageView pkFlag;
    private PrivateChatListManager privateChatManager;
    private PrivateChatViewManager privateChatViewManager;
    private ViewStub latelyPrivateChatStub;
    private ViewStub magicLayoutStub;
    private RoomInfo roomInfo;
    private ChatConnection chatConnection;
    private UserBase loginUser;
    /**
     * Users waiting to be appended to `roomUsers` once the server list has loaded;
     * `pendingUsersMerged` keeps them from being appended twice.
     */
    private ArrayList<UserBase> pendingUsers;
    private LiveFloatPanel followMenuManager;
    private PkResultDialog pkResultManager;
    private PkPanel pkPlayerManager;
    private FrameLayout pkVideoLayout;
    private IjkVideoView mainVideoView;
    private IjkVideoView pkVideoView;
    private View pkVideoClickView;
    private ChatManager chatManager = null;
    private FollowHelper followManager = new FollowHelper();
    /**
     * Backing list of `viewerAdapter`. It is rebuilt from the server list and stripped of stealth
     * users, so list positions map directly to adapter rows.
     */
    private List<UserBase> roomUsers = new ArrayList<UserBase>();
    /**
     * Connection defaults. `parseServerHost` replaces `serverHost` and `buildPublishUrl` replaces
     * `publishUrl` from room data, while `appName` and `pageUrl` are used as they are.
     */
    String serverHost = "videoup.live.example";
    String roomId = "";
    String roomIdCache = "";
    String publishUrl = "rtmp://videoup.live.example/liveapp";
    String appName = "liveapp";
    String pageUrl = "http://www.live.example/";
    /**
     * `usersLoaded` becomes true when the server user list arrives; the handler's case 0 appends
     * pending users only after that and only if the load callback has not already merged them.
     */
    private boolean roomJoined = false;
    private boolean usersLoaded = false;
    private boolean pendingUsersMerged = false;
    /**
     * PK match status passed to every `PkCompetitionPopup` built here; it keeps the default 1
     * until `loadPkStatus` succeeds.
     */
    private int pkStatusCode = 1;
    private int pkStatus = 0;
    /**
     * Same 170 000 ms value that the heartbeat check writes inline as its staleness limit.
     */
    private final int startTimeLimit = 170000;
    /**
     * One shared task instance, so `switchCamera` can cancel a pending switch with
     * `removeCallbacks` before posting it again.
     */
    private SwitchCameraTask switchCameraTask = new SwitchCameraTask();
    private boolean resetFlag = false;
    private boolean swapEnabled = false;
    private boolean hasChatShown = false;
    private boolean isJoined = false;
    private IntBuffer frameBuffer = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int[] frameData = null;
    /**
     * True while the seat panel is open as the "more" menu; `onRefresh` closes the panel only
     * while this is set.
     */
    private boolean moreMenuOpen = false;
    /**
     * How often the love-fans guide has been shown, persisted in `UserConfig`; the guide appears
     * only while this is below 1.
     */
    private int guideShownCount = 0;
    /**
     * Set true on READY and false in `onPause`; tap-to-focus in `onTouch` works only while it is
     * true.
     */
    protected boolean streamingStarted = false;
    private StreamingState streamingState = StreamingState.PREPARING;
    /**
     * Current PK video sound state. The sound button passes it to `setPkVideoSound` as `isMute`,
     * so each click flips the sound: while it is on the click mutes, and while it is off the click
     * unmutes.
     */
    private boolean pkVideoSoundOn = true;

    /**
     * Main-thread handler shared by the chat connection (raw JSON and reconnect requests), the
     * heartbeat timer and small flag resets; `closePanel` and `onDestroy` clear its queue, and
     * `closePanel` also sets it to null.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Appends pending users only after the server list has loaded and only if the
                    // load callback has not already merged them.
                    if (usersLoaded && !pendingUsersMerged) {
                        roomUsers.addAll(pendingUsers);
                        if (viewerAdapter == null) {
                            viewerAdapter = new ViewerListAdapter(getActivity2(), roomUsers);
                        }
                        viewerAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_PK_COUNT:
                    pkStatus++;
                    pkFlag.setVisibility(View.VISIBLE);
                    break;
                case MSG_RESET_FLAG:
                    resetFlag = false;
                    break;
                case MSG_HEARTBEAT: {
                    // the heartbeat is considered alive while the last one is younger than 170 s
                    boolean heartbeatAlive = System.currentTimeMillis() - lastHeartbeatTime < 170000L;
                    // Worked example: a heartbeat at t=0 and a check at t=80 s is fresh, so while
                    // live the next heartbeat is sent and reschedules itself. If `onPause` cleared
                    // `liveStarted`, no request is sent and the check is re-posted for t=160 s
                    // (still fresh) and then t=240 s. At 240 s the gap exceeds 170 s, so the
                    // stream-break message appears.
                    if (liveStarted && heartbeatAlive) {
                        sendHeartbeat();
                        return;
                    }
                    if (!heartbeatAlive) {
                        // The dialog needs an attached, visible fragment, but the toast uses the
                        // application context and appears regardless.
                        if (isAdded() && isVisible()) {
                            showExitDialog(getString(R.string.mb_stream_break));
                        }
                        ToastUtils.show(ZalvoTiaApplication.applicationContext, getString(R.string.mb_stream_break));
                    }
                    mainHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 80000L);
                    break;
                }
                // The chat client delivers each socket message as a JSON string in `msg.obj`.
                case ChatClient.MSG_CODE_80000:
                    onChatMessageReceived((String) msg.obj);
                    break;
                case ChatClient.MSG_CODE_80001:
                    chatConnection.reconnect();
                    break;
                default:
                    break;
            }
        }
    };

    private Handler streamHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STREAM_START_MSG:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil2.i("开始推流  结果  =  res  " + streamingManager.startStreaming());
                        }
                    }).start();
                    break;
                case STREAM_STOP_MSG:
                    boolean r = streamingManager.stopStreaming();
                    LogUtil2.i("停止推流 ------res  = " + r);
                    break;
                case MSG_START_STREAMING:
                case MSG_STOP_STREAMING:
                    break;
                case MSG_TOGGLE_BEAUTY:
                    beautyEnabled = !beautyEnabled;
                    streamingManager.setVideoFilterType(beautyEnabled ? CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE);
                    break;
            }
        }
    };

    private FollowHelper.FollowListener followCallback = new FollowHelper.FollowListener() {
        @Override
        public void onFollowChanged(boolean isFollow) {
            if (attentionText == null || anchorFansView == null) {
                return;
            }
            if (isFollow) {
                attentionText.setText("已关注");
                roomInfo.setIsfollow(true);
            } else {
                attentionText.setText("关注");
                roomInfo.setIsfollow(false);
            }
        }
    };

    /**
     * Parses one socket message, first passes it to `handleChatMessage` for the public chat list
     * (except low-uid entry messages), then switches on the message id to update room state.
     * Several branches return early, and some handlers (case 19, case 20) close the whole room.
     */
    private void onChatMessageReceived(String json) {
        ChatMessage chatMessage = new ChatMessage();
        // An empty payload is dropped before parsing.
        if ("".equals(json)) {
            return;
        }
        chatMessage.parseJson(json);
        // Entry messages (1001) from uids below 10,000,000 are kept out of the public chat; every
        // other message goes to `handleChatMessage`, which filters further. For example, uid
        // 9,999,999 entering is not shown, while uid 10,000,000 is.
        if (chatMessage.getMsgId() != 1001 || chatMessage.getUid() >= 10000000L) {
            handleChatMessage(chatMessage);
        }
        switch (chatMessage.getMsgId()) {
            case 2: {
                // Id 2 is handled as a viewer leaving: the count is updated only for a positive
                // `roomcount`, the viewer is removed from the strip, and the seat panel gets
                // `onCarMessage` with 1, where entry (1001) passes 0.
                int roomCount = chatMessage.getJsonObj().optInt("roomcount");
                if (roomCount > 0 && userCountText != null) {
                    roomInfo.setUsercount(roomCount);
                    if (isAdded()) {
                        userCountText.setText(getResources().getString(R.string.mb_liveroom_anchorinfo, "" + roomInfo.getUsercount()));
                    }
                }
                if (viewerAdapter != null) {
                    viewerAdapter.removeViewer(chatMessage.getUid());
                }
                if (giftPanelManager != null) {
                    giftPanelManager.onCarMessage(1, chatMessage);
                }
                break;
            }
            case 4: //私聊， 如果是给自己发的消息，则提示有新消息
            {
                // The unread badge and recent-chat list react only to private messages addressed
                // to the logged-in user, but the open conversation view receives every private
                // message.
                if (chatMessage.getDstuid() == ZalvoTiaApplication.mUserBase.getUid()) {
                    if (privateChatManager != null) {
                        privateChatManager.onMessage(chatMessage);
                    }
                    if (privateChatFlag != null) {
                        privateChatFlag.setVisibility(View.VISIBLE);
                    }
                }

                if (privateChatViewManager != null) {
                    privateChatViewManager.onMessage(chatMessage);
                }
            }
            break;
            case 8:// 送礼消息
            {
                // Gift animations run only when gift effects are enabled in settings. The message
                // is queued, a display slot is chosen by `showGiftMessage`, and the group-gift
                // effect is sized to screen width by three quarters of it (1080 px gives 810 px).
                if (effectSettingsStore.isGiftEffectOn()) {
                    LogUtil.debug("MBLiveGiftViewManager", "添加到消息队列  chatMsg = " + giftViewManager.getGiftQueueManager().buildKey(chatMessage));
                    giftViewManager.getGiftQueueManager().sendAddMessage(chatMessage);
                    showGiftMessage(giftViewManager.getGiftQueueManager().buildKey(chatMessage));
                    groupGiftManager.handleGiftMessage(chatMessage, ZalvoTiaApplication.getScreenWidth(getActivity()), ZalvoTiaApplication.getScreenWidth(getActivity()) * 3 / 4);
                }

                // Balance sync: if the current user sent the gift, the sender's money and token
                // coins are taken; if the user received it, the recipient's values are taken.
                if (ZalvoTiaApplication.mUserBase != null) {
                    if (ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getUid()) {
                        ZalvoTiaApplication.mUserBase.setMoney(chatMessage.getMoney());
                        ZalvoTiaApplication.mUserBase.setTokencoin(chatMessage.getTokencoin());
                        giftCountManager.refreshBalance();
                    } else if (ZalvoTiaApplication.mUserBase.getUid() == chatMessage.getDstuid()) {
                        ZalvoTiaApplication.mUserBase.setMoney(chatMessage.getDstmoney());
                        ZalvoTiaApplication.mUserBase.setTokencoin(chatMessage.getDsttokencoin());
                        giftCountManager.refreshBalance();
                    }
                }

                if (roomInfo != null) {
                    roomInfo.setHotprice(chatMessage.getHotprice());
                }

                // The coin counter, upgrade progress and anchor level change only for gifts
                // addressed to this room's anchor whose gift id is not 2000084, 2000085 or
                // 2000086.
                if (chatMessage.getDstuid() == roomInfo.getArtistuid() && chatMessage.getGid() != 2000084 && chatMessage.getGid() != 2000085 && chatMessage.getGid() != 2000086) {
                    updateCoinCount(chatMessage.getHotprice());
                    giftPanelManager.setUpgradeProgress(chatMessage.getDstcredit());
                    giftPanelManager.setAnchorLevel(CommonUtils.getAnchorLevel(chatMessage.getDstcredit() + ""));
                }
            }
            break;
            case 13://弹幕数据
                showDanmu(chatMessage);
                roomInfo.setHotprice(chatMessage.getHotprice());
                updateCoinCount(roomInfo.getHotprice());
                break;
            case 16:// 禁言
                // Mute and unmute apply only when the target is the logged-in user; the flag lives
                // on `chatManager`, which checks it when sending.
                if (loginUser != null && loginUser.getUid() == chatMessage.getDstuid()) {
                    CommonUtils.showToast("您被禁言");
                    chatManager.isBanned = true;
                }
                break;
            case 17:// 解除禁言
                if (loginUser != null && loginUser.getUid() == chatMessage.getDstuid()) {
                    CommonUtils.showToast("您被解除禁言");
                    chatManager.isBanned = false;
                }
                break;
            case 18:
                if (viewerAdapter != null) {
                    viewerAdapter.removeViewer(chatMessage.getUid());
                }
                break;
            case 19:// 服务器断开信息
                // Code 200 is ignored. Code 2 means the account connected elsewhere, and any other
                // code is treated as an account error; both close the room and return before any
                // later handling.
                switch (chatMessage.getCode()) {
                    case 200:
                        break;
                    case 2:
                        ToastUtils.show(getActivity(), "您的帐号在其他地方登录了，直播间连接已断开。");
                        closePanel();
                        return;
                    default:
                        ToastUtils.show(getActivity(), "账号异常，请重新登录   code = " + chatMessage.getCode());
                        closePanel();
                        return;
                }
                break;
            case 20:
                closePanel();
                ToastUtils.show(getActivity(), "您已被网站管理者强制下播。");
                return;
            case 23:
                if (giftPanelManager == null) {
                    return;
                }
                if (giftPanelManager != null) {
                    // A stealth user's seat is shown without an avatar by passing an empty URL.
                    if (chatMessage.getStealthState() == 1) {//隐身
                        giftPanelManager.updateSeat(chatMessage.getGid(), chatMessage.getNickname(), "", chatMessage.getGiftCount());
                    } else {
                        giftPanelManager.updateSeat(chatMessage.getGid(), chatMessage.getNickname(), chatMessage.getAvatarUrl120(), chatMessage.getGiftCount());
                    }
                }

                giftPanelManager.setUpgradeProgress(chatMessage.getDstcredit());
                giftPanelManager.setAnchorLevel(CommonUtils.getAnchorLevel(chatMessage.getDstcredit() + ""));
                break;
            case 31://关注主播
            {
                if (roomInfo != null) {
                    roomInfo.setFans_count(chatMessage.getAttCount());
                }
                if (anchorFansView != null) {
                    // `roomInfo.getFans_count()` is read here even when `roomInfo` was null in the
                    // check above; the fan text updates only if the anchor popup has been built.
                    anchorFansView.setText(getResources().getString(R.string.mb_live_anchor_fans, roomInfo.getFans_count() + ""));
                }
                if (chatMessage.getAttCount() > 0 && userCountText != null) {
                    userCountText.setText(getResources().getString(R.string.mb_liveroom_anchorinfo, roomInfo.getUsercount() + ""));
                }
            }
            break;
            case 36:
                if (giftCountManager == null) {
                    break;
                }
                giftCountManager.updateGiftCount(chatMessage.getGid(), chatMessage.getGiftCount());
                break;
            case 71: {
                RedPacket redPacket = new RedPacket();
                redPacket.setRedbag_downtime(chatMessage.getRedbag_downtime());
                redPacket.setRedbag_key(chatMessage.getRedbag_key());
                redPacket.setRedbag_count(chatMessage.getRedbag_count());
                redPacket.setRedbag_status(chatMessage.getRedbag_status());
                // The first red-packet message creates the view from `roomInfo` carrying the new
                // packet; later messages only update the existing view.
                if (redPacketManager == null) {
                    roomInfo.setRedbag(redPacket);
                    redPacketManager = new RedPacketView(getActivity(), redPacketLayout, roomInfo);
                } else {
                    redPacketManager.updatePacket(redPacket);
                }

                break;
            }

            case 92: {
                if (pkManager == null) {
                    pkManager = new PkCompetitionPopup(getActivity2(), pkCompetitionStub, pkStatusCode);
                }
                // `gepktype` 1 shows a fresh invite and the PK badge; 2 and 3 only close the
                // popup.
                if (chatMessage.getGepktype() == 1) {
                    pkFlag.setVisibility(View.VISIBLE);
                    pkManager.dismiss();
                    pkManager.showInvite();
                } else if (chatMessage.getGepktype() == 2) {
                    pkManager.dismiss();
                } else if (chatMessage.getGepktype() == 3) {
                    pkManager.dismiss();
                }
            }
            break;
            case 93: // PK申请（主播收到）
                if (pkManager == null) {
                    pkManager = new PkCompetitionPopup(getActivity2(), pkCompetitionStub, pkStatusCode);
                }
                // The type string is parsed as an integer: 1 closes the popup, 2 is a rejected
                // request (close, toast, reset the buttons), and 3 is a timeout (toast only).
                if (Integer.parseInt(chatMessage.getType()) == 1) {
                    pkManager.dismiss();
                } else if (Integer.parseInt(chatMessage.getType()) == 2) {
                    pkManager.dismiss();
                    ToastUtils.show(ZalvoTiaApplication.applicationContext, "PK申请被拒绝");
                    pkManager.resetButtons();
                } else if (Integer.parseInt(chatMessage.getType()) == 3) {
                    ToastUtils.show(ZalvoTiaApplication.applicationContext, "PK申请超时,请重试");
                }
                break;
            case 94:
                // `is_pk` 1 starts a PK: the countdown panel and PK score panel are filled from
                // the PK data and the countdown starts with `timer_num`. `is_pk` 2 ends it: the PK
                // panel and opponent video close, the result dialog shows only while attached, and
                // the header is refreshed.
                if (chatMessage.getIs_pk() == 1) {//开始

                    if (pkManager == null) {
                        pkManager = new PkCompetitionPopup(getActivity2(), pkCompetitionStub, pkStatusCode);
                    }
                    pkManager.showCountdownPanel(chatMessage.getmPkData());
                    pkPlayerManager.updatePk(chatMessage.getmPkData());
                    pkManager.onMatchStopped(false);
                    pkManager.startRichCountdown(chatMessage.getTimer_num());
                } else if (chatMessage.getIs_pk() == 2) {//结束
                    pkPlayerManager.hidePk();
                    closePkVideo();
                    if (!isDetached()) {
                        pkResultManager.showEndResultDialog(chatMessage.getPkresult());
                    }
                    if (pkManager != null) {
                        pkManager.showCountdownPanel(chatMessage.getmPkData());
                        pkManager.finishPk();
                    }
                    refreshAnchorInfo();
                }
                break;
            case 95:
                pkPlayerManager.startCountdown(chatMessage.getTimer_num());
                if (pkManager == null) {
                    pkManager = new PkCompetitionPopup(getActivity2(), pkCompetitionStub, pkStatusCode);
                }
                pkManager.showCountdownPanel(chatMessage.getmPkData());
                pkManager.startRichCountdown(chatMessage.getTimer_num());
                break;
            case 96: //PK礼物(返回双方PK礼物值)
                pkPlayerManager.updatePrice(chatMessage.getPkPriceAnchorUid() + "", chatMessage.getPkPrice());
                break;
            case 97:
                // Save types 1 and 2 rescue an anchor from punishment, clearing this room's
                // black-house state only when the rescued room id matches ours. Types 3 and 4
                // carry a new black-house record, where status "1" means punished. An empty rescue
                // room id returns before `finishPk`.
                if (chatMessage.getSaveType() == 1 || chatMessage.getSaveType() == 2) {
                    if (TextUtils.isEmpty(chatMessage.getSaveRid())) {
                        return;
                    }
                    if (chatMessage.getSaveRid().equals(roomInfo.getRid() + "")) {
                        roomInfo.setBlackHouse(0);
                        roomInfo.setBhouse(null);
                    }
                    pkResultManager.onAnchorSaved(chatMessage.getSaveRid() + "");
                    refreshAnchorInfo();
                } else if (chatMessage.getSaveType() == 3 || chatMessage.getSaveType() == 4) {
                    PKBlackHouse bhouse = chatMessage.getBhouse();
                    if ("1".equals(bhouse.getStatus())) {
                        roomInfo.setBlackHouse(1);
                    } else {
                        roomInfo.setBlackHouse(0);
                    }
                    roomInfo.setBhouse(bhouse);
                    refreshAnchorInfo();
                }
                if (pkManager != null) {
                    pkManager.finishPk();
                }
                break;
            case 1001://用户进入房间
                // Entry of the logged-in user refreshes their wealth level, manager level,
                // balances, dan and grade from the server's copy.
                if (loginUser != null && loginUser.getUid() == chatMessage.getUid()) {
                    loginUser.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(chatMessage.getWealth())));
                    loginUser.setManagerLevel(chatMessage.getManagerLevel());
                    loginUser.setMoney(chatMessage.getMoney());
                    loginUser.setTokencoin(chatMessage.getTokencoin());
                    loginUser.setDan(chatMessage.getDan());
                    loginUser.setGrade(chatMessage.getGrade());
                }
                if (chatMessage.getRoomcount() > 0 && userCountText != null && getActivity() != null && !getActivity().isFinishing()) {
                    roomInfo.setUsercount(chatMessage.getRoomcount());
                    userCountText.setText(getResources().getString(R.string.mb_liveroom_anchorinfo, "" + roomInfo.getUsercount()));
                }
                // Low uids stop here, after the count update, so they never reach the viewer strip
                // or the seat panel's entry notice.
                if (chatMessage.getUid() < 10000000L) {
                    return;
                }
                // Users with a stealth card are counted but not listed or announced.
                if (chatMessage.getStealthCard() != 1) {
                    if (!roomUsers.contains(chatMessage) && viewerAdapter != null) {
                        viewerAdapter.addViewer(chatMessage);
                    }
                    if (giftPanelManager != null) {
                        giftPanelManager.onCarMessage(0, chatMessage);
                    }
                }
                break;
            case 1100:
                if (chatMessage.getRoomcount() > 0 && userCountText != null && getActivity() != null && !getActivity().isFinishing()) {
                    roomInfo.setUsercount(chatMessage.getRoomcount());
                    userCountText.setText(ZalvoTiaApplication.applicationContext.getResources().getString(R.string.mb_liveroom_anchorinfo, "" + roomInfo.getUsercount()));
                }
                break;
            case 1101: {
                // Id 1101 reads the count from the raw JSON field instead of the parsed
                // `roomcount`; only positive counts are shown, and only while the activity is not
                // finishing.
                int roomCount = chatMessage.getJsonObj().optInt("roomcount");
                if (roomCount > 0 && userCountText != null && getActivity() != null && !getActivity().isFinishing()) {
                    roomInfo.setUsercount(roomCount);
                    userCountText.setText(getResources().getString(R.string.mb_liveroom_anchorinfo, "" + roomInfo.getUsercount()));
                }
                break;
            }
            case 3001:
                ToastUtils.show(getActivity(), "您已经触发了网站的底线，聊天失败。");
                break;
            default:
                break;
        }
    }

    @Override
    public Context getContext() {
        return getActivity2();
    }

    /**
     * `bindViews` must run first because `initLiveData` uses the views and stubs it looks up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        initLiveData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes capture paused in `onPause` and, one second later, shows the countdown and the
        // one-time guide.
        streamingManager.resume();
        scheduleGuideTip();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both flags stops tap-to-focus and stops heartbeats; the heartbeat check keeps
        // running and reports a break if the pause outlasts 170 s.
        streamingStarted = false;
        liveStarted = false;
        streamingManager.pause();
    }

    /**
     * Builds all per-room state in dependency order: room arguments, then PK status, anchor info
     * and stream address, then the streaming engine, then chat input, backend registration, the
     * chat socket, and the gift, seat, private-chat, beauty and PK helpers.
     */
    private void initLiveData() {
        danmuView.show();
        loginUser = ZalvoTiaApplication.mUserBase;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The room is passed in as a serialized `RoomInfo` under "roominfo"; most of this
            // method assumes it is present.
            roomInfo = (RoomInfo) getArguments().getSerializable("roominfo");
            roomId = roomInfo.getRid() + "";
            roomIdCache = roomId;
            slogan = bundle.getString("slogan");
            location = bundle.getString("location");
            province = bundle.getString("province");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            // The broadcaster is the logged-in user, so the room's avatar and nickname come from
            // that user.
            if (ZalvoTiaApplication.mUserBase != null) {
                roomInfo.setHeadimage(ZalvoTiaApplication.mUserBase.getAvatarUrl120());
                roomInfo.setNickname(ZalvoTiaApplication.mUserBase.getNickname());
            }
            loadPkStatus();
            loadAnchorInfo(roomId);
            // `serverHost` must be parsed before `buildPublishUrl` combines it with the stream
            // key, and both must finish before `initStreaming` reads `publishUrl`.
            parseServerHost();
            buildPublishUrl();
            refreshAnchorInfo();
        }
        initStreaming();

        chatInputManager = new ChatInputManager(getActivity(), vsInputStub, this,
                null);
        publicChatAdapter = new PublicChatAdapter(getActivity(), this);

        if (publicChatAdapter != null) {
            publicChatAdapter.setRoomInfo(roomInfo);
        }
        chatListView.setAdapter(publicChatAdapter);

        countdownManager = new CountDownController(getActivity(), initViewsRef);

        mvRecordPanel = new MvRecordPanel(getActivity(), shootMvLayout, roomInfo, countdownManager);
        httpClient = NSHttpClient.getInstance();
        // Type 0 registers the room as live; on success the first heartbeat follows 10 s later.
        requestGoLive(0);
        chatConnection = ChatConnection.getInstance();
        // Passing `mainHandler` is what routes socket messages and reconnect requests into the
        // handler above.
        chatConnection.init(loginUser, mainHandler, roomInfo);
        chatConnection.connect();
        chatManager = new ChatManager(getActivity(), chatConnection, this, true);
        if (roomInfo != null && roomInfo.getRedbag() != null && redPacketManager == null) {
            redPacketManager = new RedPacketView(getActivity(), redPacketLayout, roomInfo);
        }
        if (roomInfo.isbanspeek()) {
            chatManager.isBanned = true;
        }

        // Chat and gifts default to targeting the anchor.
        UserBase anchorUser = new UserBase(Long.valueOf(roomInfo.getArtistuid()), roomInfo.getNickname());
        chatManager.setAnchorUser(anchorUser);

        giftCountManager = new LiveGiftManager2(getActivity(), view, roomInfo, giftNumInputStub, this);
        giftCountManager.setTargetUser(anchorUser);

        // Shared dismiss listener that restores the chat list and footer when a menu panel closes.
        onMenuItemDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setControlsVisible(true);
            }
        };
        if (giftPanelManager == null) {
            giftPanelManager = new LiveRoomSeatPanel(getActivity(), occupySeatStub,
                    roomInfo,
                    this,
                    2);
        }
        if (privateChatManager == null) {
            privateChatManager = new PrivateChatListManager(getActivity(), roomId, latelyPrivateChatStub, this);
            anchorUser.setHeadimage120(roomInfo.getHeadimage());
            anchorUser.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(roomInfo
                    .getWealth())));
            privateChatManager.setUser(anchorUser);
        }

        if (privateChatViewManager == null) {
            privateChatViewManager = new PrivateChatViewManager(getActivity(), privateChatStub, this);
        }
        operationDialog = new MbOperationDialog();

        loadRoomUsers();
        viewerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // `isFastClick` drops rapid repeat taps.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (position < roomUsers.size()) {
                    // Tapping the anchor's own entry opens the anchor card (mode 4) with
                    // `anchorInfo`; any other viewer opens the user card (mode 5).
                    if (roomInfo != null && roomUsers.get(position).getUid() == roomInfo.getArtistuid()) {
                        operationDialog.showOperationDialog(getActivity(), 1, 4, roomInfo, null, roomId, "", null, anchorInfo,
                                null, PlayLiveFragment.this, 2);
                        return;
                    }
                    operationDialog.showOperationDialog(getActivity(), 1, 5, null, roomUsers.get(position), roomId, "", null,
                            null, null, PlayLiveFragment.this, 2);
                    LogUtil.debug("MBPlayLiveFragment", "管理等级" + roomUsers.get(position).getManagerLevel() + "::"
                            + roomUsers.get(position).getNickname());
                }
            }
        });

        effectSettingsStore = new EgeSettingsStore(getActivity().getApplicationContext());
        guideShownCount = UserConfig.getInstance().getShowMagicNew();
        rightButtonLayout.setVisibility(View.VISIBLE);
        loverFansIcon.setVisibility(View.VISIBLE);

        beautyManager = new BeautyPanelManager(getActivity(), magicLayoutStub);
        beautyManager.setLevelListener(new BeautyPanelManager.BeautyLevelListener() {
            // Maps the panel level onto beauty, whitening and redness equally: level 1.5 gives 0.5
            // for all three.
            @Override
            public void onLevelChanged(float level) {
                CameraStreamingSetting.FaceBeautySetting fs = cameraSetting.getFaceBeautySetting();
                float value = level / 3.0F;
                fs.beautyLevel = value;
                fs.whiten = value;
                fs.redden = value;
                streamingManager.updateFaceBeautySetting(fs);
            }
        });

        pkPlayerManager = new PkPanel(getActivity(), pkAnchorInfoLayout, this, roomInfo);
        pkResultManager = new PkResultDialog(getActivity(), this, roomInfo);
    }

    /**
     * INVISIBLE rather than GONE keeps the chat list and footer's layout space, so the surrounding
     * layout does not shift when panels cover them.
     */
    public void setControlsVisible(boolean visible) {
        if (chatListView == null || footerView == null) {
            return;
        }
        if (visible) {
            chatListView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        } else {
            chatListView.setVisibility(View.INVISIBLE);
            footerView.setVisibility(View.INVISIBLE);
        }
    }

    private void parseServerHost() {
        if (roomInfo == null || TextUtils.isEmpty(roomInfo.getLiveup_domain())) {
            Toast.makeText(getActivity(), "开播失败，流地址异常", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = roomInfo.getLiveup_domain();
        serverHost = url.substring("rtmp://".length(), url.indexOf(":1935"));

    }

    /**
     * Runs one second after each resume: shows countdown 2 and, the first time ever, the love-fans
     * guide, then stores the count so later resumes skip it.
     */
    private void scheduleGuideTip() {
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownManager.showCountDown(2);
                if (guideShownCount < 1) {
                    guideShownCount++;
                    showLoveFansGuide(view);
                    UserConfig.getInstance().setShowMagicNew(guideShownCount);
                }
            }
        }, 1000);
    }

    /**
     * Two on-screen gift slots. If slot one is busy with the same combo key, that running combo
     * absorbs the gift. If both slots are busy, nothing is started and the queue keeps the gift.
     * Otherwise code 3911 starts slot two, or 3910 starts slot one when it is free.
     */
    private void showGiftMessage(String newStr) {
        if (giftViewManager != null) {
            if (giftViewManager.slotOneBusy) {
                if (!TextUtils.isEmpty(giftViewManager.firstContinuousKey) && giftViewManager.firstContinuousKey.equals(newStr)) {
                    return;
                }
                if (giftViewManager.slotTwoBusy) {
                    return;
                }
                LogUtil.debug("MBLiveGiftViewManager", "2号展示位   开始却消息");
                giftViewManager.enqueueMessage(3911, "");
            } else {
                LogUtil.debug("MBLiveGiftViewManager", "1号展示位   开始消息");
                giftViewManager.enqueueMessage(3910, "");
            }
        }
    }

    /**
     * Black-house 0 means not punished: the punishment icon is hidden and the win record shows
     * only from 3 wins up. For example "5" is shown as " 5" and "12" unchanged. Any other
     * black-house value shows the punishment icon. Avatar, coin count, viewer count and name are
     * always refreshed.
     */
    public void refreshAnchorInfo() {
        if (roomInfo.getBlackHouse() == 0) {
            pkPunishmentView.setVisibility(View.GONE);
            pkRecordView.setVisibility(View.GONE);
            if (roomInfo.getBhouse() != null && !TextUtils.isEmpty(roomInfo.getBhouse().getSuccnum())
                    && Integer.valueOf(roomInfo.getBhouse().getSuccnum()) >= 3) {
                pkRecordView.setVisibility(View.VISIBLE);
                // single digit counts get a leading space
                if (Integer.valueOf(roomInfo.getBhouse().getSuccnum()) >= 10) {
                    pkRecordView.setText(roomInfo.getBhouse().getSuccnum());
                } else {
                    pkRecordView.setText(" " + roomInfo.getBhouse().getSuccnum());
                }
            }
        } else {
            pkPunishmentView.setVisibility(View.VISIBLE);
        }
        ZalvoTiaApplication.displayImage(anchorAvatarView, roomInfo.getHeadimage());
        anchorCoinText.setText("" + roomInfo.getHotprice());
        userCountText.setText(getResources().getString(R.string.mb_liveroom_anchorinfo, "" + roomInfo.getUsercount()));
        anchorNameText.setText(roomInfo.getNickname());
    }

    /**
     * Loads the first page of viewers. A parse error returns null and a non-200 code is ignored,
     * as is a network failure, so the strip keeps its current contents.
     */
    private void loadRoomUsers() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("os", "1");
        params.put("page", 0);
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        client.get(NSHttpClient.backendUrl("http://api.live.example/live/userlist/getLiveRoomUserList"), params, new BaseJsonHttpResponseHandler<MBUserBaseResult>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, MBUserBaseResult result) {
                if (result != null && result.getCode() == 200 && result.getData() != null
                        && result.getData().getUser() != null) {
                    // The server list replaces the local one, stealth users are removed, and then
                    // pending users are appended once and marked merged so the handler's case 0
                    // does not add them again.
                    roomUsers.clear();
                    roomUsers.addAll(result.getData().getUser());
                    removeStealthUsers();
                    LogUtil.debug("MBLCF", "roomUser.size=" + roomUsers.size());
                    usersLoaded = true;
                    if (pendingUsers != null && pendingUsers.size() > 0) {
                        pendingUsersMerged = true;
                        roomUsers.addAll(pendingUsers);
                    }
                    viewerAdapter = new ViewerListAdapter(getActivity2(), roomUsers);
                    viewerListView.setAdapter(viewerAdapter);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, MBUserBaseResult result) {
            }

            @Override
            protected MBUserBaseResult parseResponse(String s, boolean b) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(s, MBUserBaseResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Removes users with a stealth card or stealth state in place. The index steps back after each
     * removal so the element that shifted into the slot is checked too: for [A stealthy, B
     * stealthy, C], both A and B are removed and C stays.
     */
    private void removeStealthUsers() {
        if (roomUsers.size() > 0) {
            for (int i = 0; i < roomUsers.size(); i++) {
                UserBase user = roomUsers.get(i);
                if (user.getStealthCard() == 1 || user.getStealthState() == 1) {
                    roomUsers.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Looks up every view and stub from the inflated root, wires most clicks to `onClick`, and
     * builds the group-gift and gift-display managers. `initLiveData` and `initStreaming` rely on
     * the fields set here.
     */
    private void bindViews() {
        chatListView = (ListView) view.findViewById(R.id.lv_chat_list);
        viewerListView = (HorizontalListView) view.findViewById(R.id.hlv_viewer_list);
        anchorAvatarView = (ImageView) view.findViewById(R.id.iv_anchor_avatar);
        anchorAvatarView.setOnClickListener(this);
        pkPunishmentView = (ImageView) view.findViewById(R.id.iv_pk_punishment);
        pkPunishmentView.setOnClickListener(this);
        pkRecordView = (TextView) view.findViewById(R.id.tv_pk_record);
        liveInfoLayout = view.findViewById(R.id.ll_liveroom_liveinfo);
        liveInfoLayout.setOnClickListener(this);
        userCountText = (TextView) view.findViewById(R.id.tv_anchor_fans);
        coinLayout = (LinearLayout) view.findViewById(R.id.ll_liveroom_coin);
        coinLayout.setOnClickListener(this);
        anchorCoinText = (TextView) view.findViewById(R.id.tv_anchor_coin);
        anchorNameText = (TextView) view.findViewById(R.id.tv_anchor_name);
        rightButtonLayout = (FrameLayout) view.findViewById(R.id.fl_right_button);

        addAttentionText = (TextView) view.findViewById(R.id.tv_add_attention);

        loverFansIcon = (ImageView) view.findViewById(R.id.iv_lovefans);
        // The add-attention text and love-fans icon start hidden; `initLiveData` shows the icon
        // once room data is ready.
        addAttentionText.setVisibility(View.GONE);
        loverFansIcon.setVisibility(View.GONE);
        loverFansIcon.setOnClickListener(this);

        shootMvLayout = (FrameLayout) view.findViewById(R.id.fl_liveroom_shootmv);
        redPacketLayout = (FrameLayout) view.findViewById(R.id.fl_redpacket);
        pkButton = view.findViewById(R.id.iv_mb_liveroom_pk);
        privateChatButton = (ImageView) view.findViewById(R.id.iv_mb_liveroom_privatechat);
        privateChatFlag = (ImageView) view.findViewById(R.id.mb_privatechat_flag);
        pkFlag = (ImageView) view.findViewById(R.id.mb_pk_flag);
        pkFlag.setVisibility(View.GONE);
        moreFunctionButton = view.findViewById(R.id.iv_mb_liveroom_more_function);
        moreButton = view.findViewById(R.id.iv_mb_playroom_more);
        chatButton = view.findViewById(R.id.iv_mb_liveroom_chat);
        beautyButton = (ImageView) view.findViewById(R.id.iv_mb_liveroom_camera_beautyface);
        filterButton = (ImageView) view.findViewById(R.id.iv_mb_liveroom_camera_filter);
        beautyButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        privateChatButton.setOnClickListener(this);
        moreFunctionButton.setOnClickListener(this);
        pkButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        View closeButton = view.findViewById(R.id.iv_mblive_close);
        closeButton.setOnClickListener(this);
        topLayer = (RelativeLayout) view.findViewById(R.id.rl_mb_liveroom_top_layer);
        topLayer.setOnClickListener(this);
        clickMaskView = view.findViewById(R.id.click);

        clickMaskView.setOnClickListener(this);
        clickMaskView.setVisibility(View.GONE);
        floatContentStub = (ViewStub) view.findViewById(R.id.vs_content_float);
        vsInputStub = (ViewStub) view.findViewById(R.id.vs_input_layout);
        pkCompetitionStub = (ViewStub) view.findViewById(R.id.live_pk_competition_stub);

        occupySeatStub = (ViewStub) view.findViewById(R.id.live_occupyseat_stub);

        initViewsRef = (ViewStub) view.findViewById(R.id.vs_play_live_countdown);
        latelyPrivateChatStub = (ViewStub) view.findViewById(R.id.live_lately_privatechat_stub);
        magicLayoutStub = (ViewStub) view.findViewById(R.id.vs_magic_layout);
        privateChatStub = (ViewStub) view.findViewById(R.id.live_privatechat_stub);
        giftNumInputStub = (ViewStub) view.findViewById(R.id.giftnum_input_stub);
        groupGiftView = (FrameLayout) view.findViewById(R.id.ns_groupgiftview);
        groupGiftManager = new LiveGiftEffects(topLayer, groupGiftView);
        giftShowStub = (ViewStub) view.findViewById(R.id.vs_showgift_layout);
        guardListStub = (ViewStub) view.findViewById(R.id.vs_guard_list_layout);

        giftViewManager = new LiveGiftViewManager(getActivity2(), giftShowStub, roomInfo);
        footerView = view.findViewById(R.id.ll_mb_liveroom_footer);

        pkAnchorInfoLayout = view.findViewById(R.id.mb_play_pk_anchorinfo);
        ViewGroup.LayoutParams pkAnchorLayoutParams = pkAnchorInfoLayout.getLayoutParams();
        // The PK info area is sized to the video band, three quarters of the screen width minus 25
        // dp; a 1080 px wide screen gives 810 px minus 25 dp in pixels.
        pkAnchorLayoutParams.height = ZalvoTiaApplication.getScreenWidth(getActivity()) * 3 / 4 - CommonUtils.dip2px(getActivity2(), 25.0F);
        pkAnchorInfoLayout.setLayoutParams(pkAnchorLayoutParams);
        ((ResizeLayout) view.findViewById(R.id.rszl_root)).setOnKeyboardShowListener(new ResizeLayout.KeyboardListener() {

            @Override
            public void onKeyboardShow(int h) {
                // While the keyboard is up, a full-screen click mask lets a tap outside close the
                // input, and the footer is hidden.
                if (clickMaskView != null) {
                    clickMaskView.setVisibility(View.VISIBLE);
                }
                if (footerView != null) {
                    footerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onKeyboardHide() {
                if (clickMaskView != null) {
                    clickMaskView.setVisibility(View.GONE);
                }
                // When the keyboard closes, the footer returns only if no private conversation is
                // open.
                if (privateChatViewManager == null || !privateChatViewManager.isShowing()) {
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (footerView != null) {
                        footerView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onKeyboardChanged() {
            }
        });
        danmuView = (XCDanmuView) view.findViewById(R.id.rl_liveroom_danmu);
        bindPkViews();
    }

    /**
     * Builds the streaming profile (URL, audio/video quality, DNS, adaptive bitrate, RTMP page
     * URL, buffers), the camera and microphone settings, and the `MediaStreamingManager` bound to
     * the preview views. It prepares the manager and registers this fragment for every callback.
     * Streaming itself starts later, when the SDK reports READY.
     */
    public void initStreaming() {
        String publishUrl = "URL:" + this.publishUrl;
        streamingProfile = new StreamingProfile();

        // The "URL:" prefix is added and then stripped, so the published URL is exactly
        // `this.publishUrl`. A `URISyntaxException` is only logged, leaving the profile without a
        // publish URL.
        if (publishUrl.startsWith("URL:")) {
            try {
                streamingProfile.setPublishUrl(publishUrl.substring("URL:".length()));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showLong(getActivity(), "Invalid Publish Url");
        }

        // Audio is 44.1 kHz at 96 kbps; video is 30 fps at 1000 kbps.
        StreamingProfile.AudioProfile audioProfile = new StreamingProfile.AudioProfile(44100, 96 * 1024);
        StreamingProfile.VideoProfile videoProfile = new StreamingProfile.VideoProfile(30, 1000 * 1024, 48);
        new StreamingProfile.AVProfile(videoProfile, audioProfile);
        streamingProfile.setVideoQuality(21)
                .setAudioQuality(11)
                .setEncodingSizeLevel(1)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY)
                .setDnsManager(getMyDnsManager())
                .setAdaptiveBitrateEnable(true)
                .setFpsControllerEnable(true)
                .setRtmpOptions("pageUrl", this.pageUrl)
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));

        // The chosen facing's ordinal seeds `cameraFacingId`, which `SwitchCameraTask` cycles
        // from.
        CameraStreamingSetting.CAMERA_FACING_ID facingId = chooseCameraFacingId();
        cameraFacingId = facingId.ordinal();
        cameraSetting = new CameraStreamingSetting();
        cameraSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setContinuousFocusModeEnabled(true)
                .setRecordingHint(false)
                .setCameraFacingId(facingId)
                .setResetTouchFocusDelayInMs(3000)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                .setBuiltInFaceBeautyEnabled(true) // Using sdk built in face beauty algorithm
                .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(1.0f, 1.0f, 0.8f)) // sdk built in face beauty settings
                .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);
        //打开美颜
        beautyEnabled = true;

        microphoneSetting = new MicrophoneStreamingSetting();
        microphoneSetting.setBluetoothSCOEnabled(false);

        AspectFrameLayout afl = (AspectFrameLayout) view.findViewById(R.id.cameraPreview_afl);
        afl.setOnClickListener(this);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);

        CameraPreviewFrameView cameraPreviewFrameView = (CameraPreviewFrameView) view.findViewById(R.id.cameraPreview_surfaceView);
        cameraPreviewFrameView.setListener(this);

        AVCodecType codecType = AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC;
        streamingManager = new MediaStreamingManager(getActivity(), afl, cameraPreviewFrameView, codecType);

        // Settings must be complete before `prepare`; the listeners registered after it receive
        // the READY state that triggers publishing.
        streamingManager.prepare(cameraSetting, microphoneSetting, null, streamingProfile);

        streamingManager.setStreamingStateListener(this);
        streamingManager.setSurfaceTextureCallback(this);
        streamingManager.setStreamingSessionListener(this);
        streamingManager.setStreamStatusCallback(this);
        onStreamingReady();
    }

    /**
     * DNS lookups for the stream host try a DNSPod resolver, then the system resolver, then a
     * fixed public resolver. If building the fixed resolver throws, its slot in the array is null.
     */
    private static DnsManager getMyDnsManager() {
        IResolver dnspodResolver = new DnspodFree();
        IResolver systemResolver = AndroidDnsServer.defaultResolver();
        IResolver publicResolver = null;
        try {
            publicResolver = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new DnsManager(NetworkInfo.normal, new IResolver[]{dnspodResolver, systemResolver, publicResolver});
    }

    /**
     * Prefers a third camera, then the front camera, then falls back to the back camera.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID chooseCameraFacingId() {
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        } else if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {

            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.mb_fragment_playliveroom, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Private chat requires login; without it the login screen opens with request code 20.
            case R.id.iv_mb_liveroom_privatechat:
                if (ZalvoTiaApplication.mUserBase == null) {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                    return;
                }
                privateChatFlag.setVisibility(View.GONE);
                refreshUserList();
                // falls through: opening the private chat also closes the input and panels
            case R.id.cameraPreview_afl:
            case R.id.click:
            case R.id.rl_mb_liveroom_top_layer:
                if (chatInputManager != null) {
                    chatInputManager.hideInput();
                }
                if (beautyManager != null && beautyManager.isShowing()) {
                    beautyManager.hide();
                }
                if (clickMaskView != null) {
                    clickMaskView.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_anchor_avatar:
            case R.id.iv_pk_punishment:
            case R.id.ll_liveroom_liveinfo:
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // While punished (black-house not 0), the avatar, punishment icon and info area
                // open the punishment dialog instead of the anchor card.
                if (roomInfo.getBlackHouse() == 0) {
                    if (roomInfo != null && getActivity() != null) {
                        operationDialog.showOperationDialog(getActivity(),
                                1, 4, roomInfo, null,
                                roomId, "", null, anchorInfo,
                                null, PlayLiveFragment.this, 2);
                    }
                } else {
                    pkResultManager.showPunishmentDialog();
                }
                break;
            case R.id.iv_lovefans:
                if (followMenuManager == null) {
                    followMenuManager = new LiveFloatPanel(getActivity(), floatContentStub, this, getActivity()
                            .getSupportFragmentManager());
                }
                // The love-fans panel is created on first use and opened in mode 5.
                followMenuManager.show(5, null);
                break;
            case R.id.iv_mb_liveroom_camera_beautyface:
                if (beautyManager != null) {
                    beautyManager.showBeauty();
                }
                break;
            case R.id.iv_mb_liveroom_camera_filter:
                if (beautyManager != null) {
                    beautyManager.showFilter();
                    // The click mask goes up so a tap elsewhere closes the filter panel through
                    // the shared close case above.
                    clickMaskView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_mb_liveroom_camera_switch:
                switchCamera();
                break;
            case R.id.iv_mb_liveroom_chat:
                if (chatInputManager != null) {
                    // The public chat button targets everyone: a uid-0 user is selected and the
                    // input is labelled accordingly.
                    chatInputManager.showInput(true, false);
                    blockUser(new UserBase(0L, "所有人"));
                    chatInputManager.setTargetName("大家");
                }
                break;
            case R.id.iv_mb_liveroom_more_function:
                showMoreMenu();
                break;
            case R.id.iv_mb_liveroom_pk:
                // Only signed anchors (`is_anchor` not 0) may open PK; opening it clears the PK
                // badge.
                if (ZalvoTiaApplication.mUserBase.getIs_anchor() == 0) {
                    ToastUtils.showLong(ZalvoTiaApplication.applicationContext, "成为签约主播才能使用该功能哦~");
                    return;
                }
                pkFlag.setVisibility(View.GONE);
                if (pkManager == null) {
                    pkManager = new PkCompetitionPopup(getActivity2(), pkCompetitionStub, pkStatusCode);
                }
                pkManager.show();
                break;
            case R.id.iv_mb_liveroom_share:
                if (roomInfo == null || roomInfo.getShare() == null || TextUtils.isEmpty(roomInfo.getShare().getUrl())) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                showShareDialog(getActivity());
                break;
            case R.id.iv_mb_playroom_more:
                if (moreButton != null) {
                    AnimUtils.playClickAnim(moreButton);
                    showMorePopup(moreButton);
                }

                break;
            case R.id.iv_mblive_close:
                showExitDialog(getString(R.string.mb_exit_play_live));
                break;
            case R.id.iv_pk_close_voide:
                // Passing the current sound state as the mute argument makes each click flip it.
                setPkVideoSound(pkVideoSoundOn);
                break;
            case R.id.iv_pkvideo_close:
                closePkVideo();
                break;
            case R.id.ll_liveroom_coin:
                if (getActivity() != null) {
                    openShopPage();
                }
                break;
            case R.id.view_video_click:
                break;
            default:
                break;
        }
    }

    /**
     * Opens `SubPageActivity` hosting `MbRankFragment`, with the room id nested in a bundle under
     * "bundle".
     */
    private void openShopPage() {
        Intent intent = new Intent(getActivity(), SubPageActivity.class);
        intent.putExtra("CLASSFRAMENT", MbRankFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("roomId", roomId);
        intent.putExtra("bundle", bundle);
        getActivity().startActivity(intent);
        CommonUtils.overrideTransition(getActivity(), false);
    }

    /**
     * Cancels pending handler work first so no heartbeat, reconnect or chat message runs against a
     * dying fragment, then closes the socket and releases chat, and destroys the streaming engine
     * last.
     */
    @Override
    public void onDestroy() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (chatConnection != null) {
            chatConnection.close();
        }

        if (giftCountManager != null) {
            giftCountManager.unregisterListener();
        }

        if (chatManager != null) {
            chatManager.release();
        }
        super.onDestroy();

        if (pkManager != null) {
            pkManager.dismiss();
        }

        streamingManager.destroy();
    }

    /**
     * Back closes the topmost layer first: the guard list, then the beauty panel, and only then
     * asks whether to end the broadcast. It always returns false.
     */
    public boolean onKeyBack(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (ViewStateUtil.isVisible(guardListView)) {
                hideGuardList(getActivity());
            } else if (beautyManager != null && beautyManager.isShowing()) {
                beautyManager.hide();
            } else {
                showExitDialog(getString(R.string.mb_exit_play_live));
            }

        }
        return false;
    }

    /**
     * With more than one back-stack entry only a nested fragment is popped. Otherwise it ends the
     * broadcast: tells the backend (type 1), closes the more menu, schedules the stream stop,
     * resets gift displays, finishes the activity, stops the handler, clears the barrage and posts
     * the closing event.
     */
    @Override
    public void closePanel() {
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
            return;
        }
        // Type 1 reports the room closed; only a network failure is reported back, as a toast.
        requestGoLive(1);
        closeMoreMenu();
        stopStreamingDelayed();
        if (giftViewManager != null) {
            giftViewManager.reset();
        }

        if (getActivity() != null) {
            getActivity().finish();
        }

        // Clearing the queue and nulling the handler stops the heartbeat loop and any queued chat
        // messages.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        danmuView.clearDanmu();

        EventBus.getInstance().post("action_closeing_liveroom", EventBus.DEFAULT_CODE, null);
    }

    @Override
    public ChatManager getMessageList() {
        return chatManager;
    }

    @Override
    public View getRootView() {
        return getView();
    }

    @Override
    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    /**
     * Despite its name, this opens the gift panel; login is required, and the chat and footer stay
     * hidden until the shared dismiss listener restores them.
     */
    @Override
    public void scrollToBottom() {
        if (ZalvoTiaApplication.mUserBase == null) {
            getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
            return;
        }
        setControlsVisible(false);
        giftCountManager.show();
        giftCountManager.setOnDismissListener(onMenuItemDismissListener);
        if (ZalvoTiaApplication.mUserBase == null) {
            getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
        }
    }

    /**
     * Points both the chat target and the gift recipient at the same user.
     */
    public void dispatchUser(UserBase userBase) {
        if (chatManager != null) {
            chatManager.setTargetUser(userBase);
        }
        if (giftCountManager != null) {
            giftCountManager.setTargetUser(userBase);
        }
    }

    /**
     * Opens the seat panel as the "more" menu, creating it if needed, and hides the chat and
     * footer while it is open.
     */
    public void showMoreMenu() {
        if (giftPanelManager == null && getActivity() != null) {
            giftPanelManager = new LiveRoomSeatPanel(getActivity(), occupySeatStub,
                    roomInfo,
                    this,
                    2);
        }
        giftPanelManager.showSeatPanel();

        setControlsVisible(false);
        moreMenuOpen = true;
    }

    /**
     * Returns whatever the seat panel reports from hiding, or false when the panel was never
     * created.
     */
    private boolean closeMoreMenu() {
        if (giftPanelManager == null) {
            return false;
        }

        moreMenuOpen = false;
        setControlsVisible(true);
        return giftPanelManager.hideSeatPanel();
    }

    @Override
    public ArrayList<UserBase> getUserList() {
        return chatManager.getUserList();
    }

    @Override
    public void onRefresh() {
        if (moreMenuOpen) {
            closeMoreMenu();
        }
    }

    @Override
    public void addUser(UserBase current) {
        dispatchUser(current);
    }

    @Override
    public void removeUser(UserBase current) {
        dispatchUser(current);
    }

    @Override
    public UserBase getCurrentUser() {
        return loginUser;
    }

    @Override
    public void blockUser(UserBase current) {
        chatManager.selectUser(current);
    }

    @Override
    public Activity getActivity2() {
        return getActivity();
    }

    /**
     * Opens chat input; a non-empty text becomes the target label, and the click mask lets a tap
     * outside close the input.
     */
    @Override
    public void sendMessage(String text) {
        if (chatInputManager != null) {
            chatInputManager.showInput(true, false);
            if (!TextUtils.isEmpty(text)) {
                chatInputManager.setTargetName(text);
            }
        }
        if (clickMaskView != null) {
            clickMaskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds displayable messages to the public chat list and scrolls to the end. Entry messages
     * from stealth-card users are skipped, while other entries fall through to the shared list of
     * displayable ids.
     */
    public synchronized void handleChatMessage(ChatMessage chatMessage) {
        switch (chatMessage.getMsgId()) {
            case 1001:
                if (chatMessage.getStealthCard() == 1) {
                    break;
                }
            case -7:
            case -5:
            case -4:
            case -1:
            case 3:
            case 8:
            case 9:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 23:
            case 26:
            case 34:
            case 90:
            case 1100:
                // Gifts with ids 2000084, 2000085, 2000086 or 2000240 are not shown in chat; every
                // other listed message passes.
                if (chatMessage.getMsgId() != 8 || chatMessage.getGid() != 2000084 && chatMessage.getGid() != 2000085
                        && chatMessage.getGid() != 2000086 && chatMessage.getGid() != 2000240) {
                    // A non-empty type must parse to 1 through 6, otherwise the message is
                    // dropped; an empty type is allowed.
                    if (!TextUtils.isEmpty(chatMessage.getType())) {
                        switch (Integer.valueOf(chatMessage.getType())) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                break;
                            default:
                                return;
                        }
                    }
                    // If the adapter is missing, it is rebuilt, but the current message is not
                    // added to it.
                    if (publicChatAdapter == null) {
                        LogUtil.debug("ChatFragment", "publicChatAdapter 被销毁");
                        publicChatAdapter = new PublicChatAdapter(getActivity(), this);
                        if (publicChatAdapter != null) {
                            publicChatAdapter.setRoomInfo(roomInfo);
                        }
                    } else {
                        publicChatAdapter.addMessage(chatMessage);
                        chatListView.setSelection(publicChatAdapter.getCount());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The anchor card popup is built once and kept. Its text is refreshed from `roomInfo` on every
     * call, and the follow button sends the current follow state so `followCallback` can flip it.
     */
    public void showAnchorPopup() {
        if (anchorPopup == null) {
            // 对应的布局文件
            View v = LayoutInflater.from(getActivity2()).inflate(
                    R.layout.mb_live_roomanchor_pop, null);

            anchorIcon = (CircularImageView) v.findViewById(R.id.anchor_icon);
            anchorBackButton = (ImageView) v.findViewById(R.id.iv_back);
            anchorNameView = (TextView) v.findViewById(R.id.anchor_name);
            anchorWealthView = (TextView) v.findViewById(R.id.anchor_wealth);
            anchorFansView = (TextView) v.findViewById(R.id.anchor_fans);
            anchorNoticeView = (TextView) v.findViewById(R.id.anchor_notice);
            attentionLayout = (LinearLayout) v.findViewById(R.id.ll_attention);
            attentionText = (TextView) v.findViewById(R.id.tv_attention);
            reportText = (TextView) v.findViewById(R.id.tv_report);

            anchorPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            anchorPopup.setTouchable(true);
            anchorPopup.setOutsideTouchable(true);
            anchorPopup.setFocusable(true);
            anchorPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            anchorPopup.setAnimationStyle(R.style.bottomAnimation);
            anchorPopup.update();
        }

        ZalvoTiaApplication.displayImage(anchorIcon, roomInfo.getHeadimage());
        anchorNameView.setText(roomInfo.getNickname());
        anchorWealthView.setText(getResources().getString(R.string.mb_live_anchor_coin, roomInfo.getHotprice() + ""));
        anchorFansView.setText(getResources().getString(R.string.mb_live_anchor_fans, roomInfo.getFans_count() + ""));

        if (!TextUtils.isEmpty(roomInfo.getPublicnotice())) {
            anchorNoticeView.setText(roomInfo.getPublicnotice());
        }
        attentionText.setText(roomInfo.isfollow() ? "已关注" : "关注");

        attentionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Following requires login and loaded room data.
                if (ZalvoTiaApplication.mUserBase == null) {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                    return;
                }

                if (roomInfo != null) {
                    followManager.sendFollow(getActivity2(), roomInfo.getArtistuid() + "", roomInfo.isfollow(), followCallback);
                } else {
                    ToastUtils.show(getActivity(), "数据尚未获取完整，您暂时无法使用该功能");
                }
            }
        });
        anchorBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (anchorPopup != null) {
                    anchorPopup.dismiss();
                }
            }
        });

        reportText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveGiftEffects.reportUser(1, 1L);
            }
        });

        // 设置好参数之后再show
        anchorPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);

    }

    /**
     * The user card popup is built once and reused; each call refreshes avatar, wealth-level icon,
     * name and account id for the given user.
     */
    public void showUserPopup(UserBase userBase) {
        if (userPopup == null) {
            // 对应的布局文件
            View v = LayoutInflater.from(getActivity2()).inflate(
                    R.layout.mb_live_roomuser_pop, null);

            roomUserIcon = (CircularImageView) v.findViewById(R.id.roomuser_icon);
            roomUserBackButton = (ImageView) v.findViewById(R.id.iv_back);
            roomUserLevelIcon = (ImageView) v.findViewById(R.id.roomuser_level);
            roomUserNameText = (TextView) v.findViewById(R.id.roomuser_name);
            roomUserIdText = (TextView) v.findViewById(R.id.roomuser_id);

            userPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            userPopup.setTouchable(true);
            userPopup.setOutsideTouchable(true);
            userPopup.setFocusable(true);
            userPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            userPopup.setAnimationStyle(R.style.bottomAnimation);
            userPopup.update();
        }

        ZalvoTiaApplication.displayImage(roomUserIcon, userBase.getHeadimage120());
        CommonUtils.setWealthLevelIcon(userBase.getWealthlevel() + "", roomUserLevelIcon);
        roomUserNameText.setText(userBase.getNickname());
        roomUserIdText.setText("靓号：" + userBase.getAccountid());
        roomUserBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userPopup != null) {
                    userPopup.dismiss();
                }
            }
        });

        // 设置好参数之后再show
        userPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);

    }

    /**
     * Records the time first, so the 170 s check measures from this attempt whether or not the
     * request succeeds. Without a logged-in user nothing is sent and no next check is scheduled,
     * which ends the loop.
     */
    public void sendHeartbeat() {
        lastHeartbeatTime = System.currentTimeMillis();
        if (ZalvoTiaApplication.mUserBase == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        // The signature is md5 of (md5 of uid followed by room id, plus a fixed suffix); for uid
        // 123 and room "456" the inner hash covers "123456". `requestGoLive` signs the same way.
        String check = ZalvoTiaApplication.mUserBase.getUid() + roomId;
        check = CommonUtils.md5(CommonUtils.md5(check) + "SIGN_SALT_PLACEHOLDER");
        params.put("str", check);

        httpClient.get("http://api.live.example/live/usermic/heartLive", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil2.i("onFailure responseString = " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil2.i("onSuccess responseString = " + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    Gson gson = new Gson();
                    BaseResultInfo baseResultInfo = gson.fromJson(responseString, BaseResultInfo.class);
                    // Any non-200 reply asks the anchor whether to exit, showing the server's
                    // message.
                    if (baseResultInfo != null && baseResultInfo.getCode() != 200) {
                        showExitDialog(baseResultInfo.getMessage());
                    }
                }
            }
        });

        // Queues the next check in 80 s; the handler then decides between another heartbeat and a
        // stream-break warning.
        mainHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 80000);
    }

    /**
     * Both buttons close the room, so failure dialogs always end the broadcast.
     */
    private void showAlertDialog(String title, String message) {
        CommonUtils.showAlertDialog(getActivity(), title, message,
                new CommonUtils.ConfirmCallback() {

                    @Override
                    public void cancle() {
                        closePanel();
                    }

                    @Override
                    public void confirm(String string) {
                        closePanel();
                    }
                });
    }

    /**
     * Registers (type 0) or unregisters (type 1) the room with the backend, sending the slogan,
     * location and coordinates from the arguments. Only type 0 inspects the reply: code 200
     * schedules the first heartbeat after 10 s, and anything else shows a dialog whose buttons
     * close the room.
     */
    public void requestGoLive(final int type) {
        if (ZalvoTiaApplication.mUserBase == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("type", type);
        params.put("slogan", slogan);
        params.put("location", location);
        params.put("province", province);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        String check = ZalvoTiaApplication.mUserBase.getUid() + roomId;
        check = CommonUtils.md5(CommonUtils.md5(check) + "SIGN_SALT_PLACEHOLDER");
        params.put("str", check);

        httpClient.get("http://api.live.example/live/usermic/live", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed start ends the broadcast through the dialog; a failed stop only shows a
                // toast.
                if (type == 0) {
                    showAlertDialog("开播提醒", "上麦失败，服务器忙，请重试");
                }
                CommonUtils.showToast("服务器忙，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (type == 0) {
                    try {
                        LogUtil2.i("--responseString---" + responseString);
                        Gson gson = new Gson();
                        BaseResultInfo baseResultInfo = gson.fromJson(responseString, BaseResultInfo.class);
                        if (baseResultInfo != null) {
                            if (baseResultInfo.getCode() == 200) {
                                mainHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        sendHeartbeat();
                                    }
                                }, 10000);
                            } else {
                                showAlertDialog("开播提醒", "上麦失败，" + baseResultInfo.getMessage());
                            }
                        } else {
                            showAlertDialog("开播提醒", "上麦失败，上麦数据异常，请重新开播");
                            CommonUtils.showToast("上麦数据异常，请重新开播");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlertDialog("开播提醒", "上麦失败，服务器数据异常，请重试");
                        CommonUtils.showToast("服务器数据异常，请重试");
                    }
                }
            }
        });
    }

    public void buildPublishUrl() {
        if (roomInfo == null || TextUtils.isEmpty(roomInfo.getM_s())) {
            Toast.makeText(getActivity(), "服务器流地址返回错误！", Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuffer buffer = new StringBuffer();
        publishUrl = buffer.append("rtmp").append("://").append(serverHost).append(":1935").append(File.separator).append(appName).append(File.separator).append(roomInfo.getM_s()).toString();
        LogUtil2.i("e ===== " + publishUrl);
    }

    /**
     * The `cancle` callback closes the room; `confirm` does nothing, so the broadcast continues.
     */
    public void showExitDialog(String message) {
        CommonUtils.showConfirmDialog(getActivity(), getString(R.string.mb_exit_dialog_cancle), getString(R.string.ensure), message, DialogConstants.DEFAULT_TITLE, new CommonUtils.ConfirmCallback() {
            @Override
            public void cancle() {
                closePanel();
            }

            @Override
            public void confirm(String string) {
            }
        });

    }

    public void updateCoinCount(long hotcount) {
        anchorCoinText.setText(hotcount + "");
    }

    /**
     * Centers the tip above the given view with a 15 px gap. For example, a view at x=100 that is
     * 80 px wide with a 200 px popup gives x = 100 + 40 - 100 = 40, and y = the view's top minus
     * the popup height minus 15.
     */
    public void showCameraTip(View view) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflate = getActivity().getLayoutInflater();
        if (inflate == null) {
            return;
        }
        View contentView = inflate
                .inflate(R.layout.pop_new_camera_tips, null, false);

        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0x0000));

        View pop = window.getContentView();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        pop.measure(0, 0);
        int w = pop.getMeasuredWidth();
        int h = pop.getMeasuredHeight();
        int xPos = location[0] + view.getWidth() / 2 - w / 2;
        int yPos = location[1] - h - 15;
        window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * Full-screen guide whose arrow image is moved horizontally to center on the anchor view; a
     * tap anywhere dismisses it.
     */
    public void showFirstCameraTip(View anchor) {

        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflate = getActivity().getLayoutInflater();
        if (inflate == null) {
            return;
        }
        View contentView = inflate.inflate(R.layout.pop_new_camera_tips, null,
                false);
        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setFocusable(true);

        View pop = window.getContentView();
        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        View iv_guide_info = pop.findViewById(R.id.iv_guide_info);
        iv_guide_info.measure(0, 0);
        int w = iv_guide_info.getMeasuredWidth();
        iv_guide_info.setX(location[0] + anchor.getWidth() / 2 - w / 2);

        window.showAtLocation(anchor, Gravity.TOP, 0, 0);
    }

    /**
     * Full-screen guide shown once by `scheduleGuideTip`; a tap anywhere dismisses it.
     */
    public void showLoveFansGuide(View anchor) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflate = getActivity().getLayoutInflater();
        if (inflate == null) {
            return;
        }
        View contentView = inflate.inflate(R.layout.pop_new_play_love_fans_guide, null, false);

        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setFocusable(true);

        window.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        window.showAtLocation(anchor, Gravity.TOP, 0, 0);
    }

    /**
     * Adds this screen's actions to the base fragment's broadcast filter; `onReceive` maps each
     * one to closing the room or showing or hiding panels.
     */
    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("action_gotoclose_liveroom");
        filter.addAction("action_show_chat_and_footer_view");
        filter.addAction("action_hide_background_view");
        filter.addAction("action_hide_mblive_close_btn");
        filter.addAction("action_hide_audience_view");
        filter.addAction("by_doutu_refersh");
    }

    @Override
    public void onReceive(String action, int what, Bundle data) {
        super.onReceive(action, what, data);
        if ("action_gotoclose_liveroom".equals(action)) {
            closePanel();
        } else if ("action_show_chat_and_footer_view".equals(action)) {
            setControlsVisible(true);
        } else if ("action_hide_chat_and_footer_view".equals(action)) {
            setControlsVisible(false);
        } else if ("action_hide_background_view".equals(action)) {
            setControlsVisible(false);
        } else if ("action_show_background_view".equals(action)) {
            setControlsVisible(true);
            // Showing the background also hides the love-fans panel, if it exists.
            if (followMenuManager == null) {
                return;
            }
            followMenuManager.hide();
        } else if ("action_hide_audience_view".equals(action)) {
            if (followMenuManager == null) {
                return;
            }
            followMenuManager.hide();
        } else if ("by_doutu_refersh".equals(action)) {
            if (chatInputManager != null) {
                chatInputManager.refreshDoutu();
            }
        }
    }

    /**
     * Barrage items are keyed by the current time in milliseconds.
     */
    public void showDanmu(ChatMessage chatMessage) {
        DanmuItem item = new DanmuItem();
        item.key = "" + System.currentTimeMillis();
        item.postContent = chatMessage.getContent();
        item.posterName = chatMessage.getNickname();
        item.posterAvatarUrl = chatMessage.getAvatarUrl120();
        danmuView.postDanmu(item);
    }

    /**
     * Opens a private conversation with the user: hides the recent-chat list, marks the user read,
     * and hides the chat and footer behind the conversation view.
     */
    @Override
    public void updateUser(UserBase userBase) {
        if (privateChatManager != null) {
            privateChatManager.setUser(userBase);
            privateChatManager.hide();
        }
        if (privateChatViewManager == null && getActivity() != null) {
            privateChatViewManager = new PrivateChatViewManager(getActivity(), privateChatStub, this);
        }
        setControlsVisible(false);
        userBase.setUnRead(0);

        privateChatViewManager.openChat(userBase);
    }

    /**
     * Closes the conversation view and restores the chat and footer.
     */
    @Override
    public void closeDrawer() {
        if (privateChatViewManager == null) {
            return;
        }
        privateChatViewManager.close();
        setControlsVisible(true);
    }

    /** shows the recent private-chat list (also the private chat's back) */
    @Override
    public void refreshUserList() {
        if (privateChatManager == null && getActivity() != null) {
            privateChatManager = new PrivateChatListManager(getActivity(), roomId, latelyPrivateChatStub, this);
        }

        if (privateChatFlag != null) {
            privateChatFlag.setVisibility(View.GONE);
        }
        setControlsVisible(false);

        privateChatManager.show();
    }

    /**
     * Hides the recent private-chat list and restores the controls, returning whether the list was
     * hidden.
     */
    @Override
    public boolean isMuted() {

        if (privateChatManager == null) {
            return false;
        }
        boolean res = privateChatManager.hide();
        setControlsVisible(true);
        return res;
    }

    @Override
    public String getFragmentTag() {
        return "手机直播MBPlayLive";
    }

    /**
     * Fetches anchor details for the room; only a 200 reply with data replaces `anchorInfo`, while
     * parse errors and failures leave it unchanged.
     */
    private void loadAnchorInfo(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        client.get("http://api.live.example/v2/room_userlist/getAnchorInfo", params, new BaseJsonHttpResponseHandler<DynamicAnchorInfo>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            protected DynamicAnchorInfo parseAnchorInfo(String rawJsonData, boolean isFailure) {
                LogUtil2.i("anchorInfo", "rawJsonData=" + rawJsonData);
                Gson gson = new GsonBuilder().create();
                DynamicAnchorInfo dynamicAnchorInfo = null;
                try {
                    dynamicAnchorInfo = gson.fromJson(rawJsonData, DynamicAnchorInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return dynamicAnchorInfo;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, DynamicAnchorInfo dynamicAnchorInfo) {
                if (dynamicAnchorInfo != null && dynamicAnchorInfo.getCode() == 200 && dynamicAnchorInfo.getData() != null) {
                    anchorInfo = dynamicAnchorInfo.getData();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, DynamicAnchorInfo dynamicAnchorInfo) {
                throwable.printStackTrace();
            }

            @Override
            protected DynamicAnchorInfo parseResponse(String s, boolean b) throws Throwable {
                return parseAnchorInfo(s, b);
            }
        });

    }

    /**
     * The guard list is inflated on first use at three quarters of the screen height (1920 px
     * gives 1440 px). Each call slides it in with a new adapter over the given guards and hides
     * the chat and footer.
     */
    public void showGuardList(List<GuardEntity> guards) {
        if (guardListView == null) {
            if (guardListStub == null) {
                guardListStub = (ViewStub) getView().findViewById(R.id.vs_guard_list_layout);
            }
            guardListStub.setLayoutResource(R.layout.live_guard_list_layout);
            guardListView = guardListStub.inflate();
            guardListContent = (ListView) guardListView.findViewById(R.id.mbop_guard_list_lv);
            guardListView.findViewById(R.id.click_guard_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideGuardList(getActivity());
                }
            });


            LinearLayout ll_guard_list_View = (LinearLayout) guardListView.findViewById(R.id.ll_guard_list_View);
            int screenHeight = ZalvoTiaApplication.getScreenHeight(getActivity());
            int height = screenHeight * 3 / 4;
            ViewGroup.LayoutParams layoutParams = ll_guard_list_View.getLayoutParams();
            layoutParams.height = height;
            ll_guard_list_View.setLayoutParams(layoutParams);
        }
        guardListView.setVisibility(View.VISIBLE);
        guardListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_games_bottom_in));
        GuardListAdapter2 guardListAdapter = new GuardListAdapter2(getActivity(), guards, LayoutInflater.from(getActivity()));
        if (guardListAdapter != null) {
            guardListContent.setAdapter(guardListAdapter);
        }
        setControlsVisible(false);
    }

    /**
     * The list is hidden and the controls restored only when the slide-out animation ends, so the
     * animation stays visible until then.
     */
    private void hideGuardList(Context mContext) {
        Animation hideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_games_bottom_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                guardListView.setVisibility(View.GONE);
                setControlsVisible(true);
            }
        });
        guardListView.startAnimation(hideAnimation);
    }

    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
        LogUtil2.d("notifyStreamStatusChanged " + streamStatus.toString());
    }

    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int size, long l, boolean b) {
        LogUtil2.i("onAudioSourceAvailable ----");
    }

    /**
     * Tap-to-focus works only after the SDK reported READY. The tap coordinates go to the SDK and
     * the touch is consumed; before that the touch is left for other handlers.
     */
    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        if (streamingStarted) {
            onStreamingReady();
            streamingManager.doSingleTapUp((int) motionEvent.getX(), (int) motionEvent.getY());
            return true;
        }
        return false;
    }

    /**
     * When audio recording fails, it switches to video-only hardware encoding and restarts
     * publishing, reporting the failure as handled.
     */
    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        streamingManager.updateEncodingType(AVCodecType.HW_VIDEO_CODEC);
        streamingManager.startStreaming();
        return true;
    }

    @Override
    public boolean onRestartStreamingHandled(int i) {
        return streamingManager.startStreaming();
    }

    /**
     * Picks the first preview size, in the SDK's list order, whose height is at least 480; for
     * heights 240, 480 and 720 that is the 480 size. It returns null when none qualifies or the
     * list is null.
     */
    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        if (list != null) {
            for (Camera.Size size : list) {
                if (size.height >= 480) {
                    return size;
                }
            }
        }

        return null;

    }

    /**
     * Records each SDK state. READY starts publishing after a short delay and STREAMING enables
     * heartbeats. User-facing errors are shown as toasts through `runOnUiThread`, since this
     * callback may arrive off the main thread.
     */
    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        LogUtil2.i("StreamingState streamingState:" + streamingState + ",extra:" + extra);
        this.streamingState = streamingState;

        switch (streamingState) {
            case PREPARING:
                break;
            case READY:
                // READY is the point where `startStreaming` may be called; marking it here also
                // enables tap-to-focus.
                streamingStarted = true;
                startStreamingDelayed();
                break;
            case CONNECTING:
                LogUtil2.i("CONNECTING ----------");
                break;
            case STREAMING:
                liveStarted = true;
                break;
            case SHUTDOWN:
                break;
            case IOERROR:
                break;
            case OPEN_CAMERA_FAIL:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLong(getActivity(), "相机开启失败.");
                    }
                });
                break;
            case DISCONNECTED:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLong(getActivity(), "视频流断开.正在重连");
                        }
                    });
                }
                break;
            case UNKNOWN:
                break;
            case SENDING_BUFFER_EMPTY:
                break;
            case SENDING_BUFFER_FULL:
                break;
            case AUDIO_RECORDING_FAIL:
                break;
            case CAMERA_SWITCHED:
                if (extra != null) {
                    LogUtil2.d("current camera id:" + (Integer) extra);
                }
                LogUtil2.d("camera switched");
                int id = (Integer) extra;
                break;
            case TORCH_INFO:
                if (extra != null) {
                    boolean isSupportedTorch = (Boolean) extra;
                    LogUtil2.d("isSupportedTorch=" + isSupportedTorch);
                }
                break;
            case INVALID_STREAMING_URL:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLong(getActivity(), "推流地址错误，请重新开播获取.");
                        }
                    });
                }
                break;
            case UNAUTHORIZED_STREAMING_URL:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLong(getActivity(), "未经验证的地址，请联系客服。");
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clearing pending messages first means only the latest start or stop request runs, 50 ms
     * later.
     */
    protected void startStreamingDelayed() {
        streamHandler.removeCallbacksAndMessages(null);
        streamHandler.sendMessageDelayed(
                streamHandler.obtainMessage(STREAM_START_MSG), 50);
    }

    protected void stopStreamingDelayed() {
        streamHandler.removeCallbacksAndMessages(null);
        streamHandler.sendMessageDelayed(
                streamHandler.obtainMessage(STREAM_STOP_MSG), 50);
    }

    /**
     * The "more" popup offers record, camera reverse and share, and sits centered above the button
     * the same way as `showCameraTip`.
     */
    public void showMorePopup(View v) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflate = getActivity().getLayoutInflater();
        if (inflate == null) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_playroom_more_list, null);

        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        contentView.findViewById(R.id.tv_playroom_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null) {
                    window.dismiss();
                }
                // Record toggles the MV panel only when no recording is running; opening it first
                // checks the remaining record count.
                if (!mvRecordPanel.recording) {
                    if (mvRecordPanel.isVisible()) {
                        mvRecordPanel.hide();
                    } else {
                        mvRecordPanel.checkRecordTimes();
                    }
                } else {
                    ToastUtils.show(getActivity(), "正在录制状态!");
                }
            }
        });
        contentView.findViewById(R.id.tv_playroom_reverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null) {
                    window.dismiss();
                }
                switchCamera();
                ToastUtils.show(getActivity(), "切换成功!");
            }
        });
        contentView.findViewById(R.id.tv_playroom_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null) {
                    window.dismiss();
                }
                if (roomInfo == null || roomInfo.getShare() == null || TextUtils.isEmpty(roomInfo.getShare().getUrl())) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                showShareDialog(getActivity());
            }
        });
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0x0000));

        View pop = window.getContentView();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        pop.measure(0, 0);
        int w = pop.getMeasuredWidth();
        int h = pop.getMeasuredHeight();
        int xPos = location[0] + v.getWidth() / 2 - w / 2;
        int yPos = location[1] - h - 15;
        window.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * Debounces camera switches: taps within 100 ms of each other collapse into one switch.
     */
    private void switchCamera() {
        mainHandler.removeCallbacks(switchCameraTask);
        mainHandler.postDelayed(switchCameraTask, 100);
    }

    /**
     * The opponent's PK video area starts hidden; `startPk` or `startPkPlayback` show it.
     */
    private void bindPkViews() {
        pkVideoLayout = (FrameLayout) view.findViewById(R.id.fl_pk_videoview);
        pkVideoView = (IjkVideoView) view.findViewById(R.id.ijk_pk_videoview);
        pkVideoClickView = view.findViewById(R.id.view_video_click);
        pkCloseVoiceButton = (ImageView) view.findViewById(R.id.iv_pk_close_voide);
        pkCloseVideoButton = (ImageView) view.findViewById(R.id.iv_pkvideo_close);
        pkCloseVoiceButton.setOnClickListener(this);
        pkCloseVideoButton.setOnClickListener(this);
        pkVideoClickView.setOnClickListener(this);
        pkVideoLayout.setVisibility(View.GONE);
    }

    public void startPk(PKAnchorInfo pkAnchorInfo, String url) {
        this.pkAnchorInfo = pkAnchorInfo;
        pkVideoLayout.setVisibility(View.VISIBLE);
        playPkVideo(url);
    }

    public void hidePk() {
        if (pkPlayerManager != null) {
            pkPlayerManager.hidePk();
        }
    }

    /**
     * Stops the opponent stream only while it is playing, and always hides the PK score panel.
     */
    public void closePkVideo() {
        pkVideoLayout.setVisibility(View.GONE);
        if (pkVideoView != null && pkVideoView.isPlaying()) {
            pkVideoView.stopPlayback();
        }
        hidePk();
    }

    public void startPkPlayback(PKAnchorInfo pkAnchorInfo, String rtmpUrl) {
        this.pkAnchorInfo = pkAnchorInfo;
        pkVideoLayout.setVisibility(View.VISIBLE);
        playPkVideo(rtmpUrl);
    }

    /**
     * Stops any current playback, converts the RTMP address to its HTTP-FLV form through
     * `RtmpUrlHelper`, and plays it; an empty address only shows a toast.
     */
    private void playPkVideo(String rtmpUrl) {
        if (TextUtils.isEmpty(rtmpUrl)) {
            ToastUtils.show(getActivity(), "播放地址数据异常!");
            return;
        }
        if (pkVideoView != null) {
            if (pkVideoView.isPlaying()) {
                pkVideoView.stopPlayback();
            }
            rtmpUrl = RtmpUrlHelper.toHttpFlvUrl(rtmpUrl);
            pkVideoView.setVideoPath(rtmpUrl);
            pkVideoView.start();

        } else {
            ToastUtils.show(getActivity(), "直播间状态异常");
        }
    }

    /**
     * Sound changes apply only while the PK video is playing; otherwise both the volume and
     * `pkVideoSoundOn` stay as they are.
     */
    public void setPkVideoSound(boolean isMute) {
        if (pkVideoView != null) {
            if (pkVideoView.isPlaying()) {
                if (isMute) {
                    pkVideoView.setVolume(0.0F, 0.0F);
                    pkVideoSoundOn = false;
                    pkCloseVoiceButton.setImageResource(R.drawable.pkvideo_close);
                } else {
                    pkVideoView.setVolume(1.0F, 1.0F);
                    pkCloseVoiceButton.setImageResource(R.drawable.pkvideo_open);
                    pkVideoSoundOn = true;
                }
            }
        }

    }

    /**
     * Reads the PK match status and replaces `pkManager` with a popup built for that status; a
     * failure keeps the default status 1.
     */
    public void loadPkStatus() {
        NSHttpClient.getInstance().get("http://api.live.example/live/roompk/getPkMatchStatus", null, new BaseJsonHttpResponseHandler<PKStatusInfo>() {
            @Override
            public void onSuccess(int i, Header[] headers, String s, PKStatusInfo pkStatusInfo) {
                if (pkStatusInfo != null && pkStatusInfo.getCode() == 200) {
                    pkStatusCode = pkStatusInfo.getData().getStatus();
                    pkManager = new PkCompetitionPopup(getActivity(), pkCompetitionStub, pkStatusCode);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, PKStatusInfo pkStatusInfo) {

            }

            @Override
            protected PKStatusInfo parseResponse(String s, boolean b) throws Throwable {
                return parsePkStatus(s, b);
            }
        });
    }

    /**
     * A malformed reply returns null after a parse-error toast, and the caller's null check then
     * ignores it.
     */
    protected PKStatusInfo parsePkStatus(final String rawJsonData, boolean isFailure) throws Throwable {
        Gson gson = new GsonBuilder().create();
        PKStatusInfo pkStatusInfo = null;
        try {
            pkStatusInfo = gson.fromJson(rawJsonData, PKStatusInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            ToastUtils.show(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
        }
        return pkStatusInfo;
    }

    /**
     * Offers five share targets. The grid position indexes `shareTypes`, and each key maps to one
     * share platform; the dialog is screen-wide and 190.5 dp tall at the bottom.
     */
    private void showShareDialog(final Activity context) {
        final List<String> shareTypes = new ArrayList<String>();
        shareTypes.add("wx_frend");
        shareTypes.add("wx_circle");
        shareTypes.add("qq_frend");
        shareTypes.add("qq_zone");
        shareTypes.add("wb");
        final ShareAlerDialog dialog = new ShareAlerDialog(context, R.style.share_dialog);
        dialog.show();

        dialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(context), CommonUtils.dip2px(context, 190.5f));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.ns_share_dialog, null);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(dialogView);
        window.setWindowAnimations(R.style.bottomAnimation);
        GridView gv_share = (GridView) dialogView.findViewById(R.id.gv_share);
        TextView tv_cacle = (TextView) dialogView.findViewById(R.id.tv_share_cache);

        ShareAdapter shareAdapter = new ShareAdapter(context, shareTypes);
        gv_share.setAdapter(shareAdapter);
        gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View parent2, int position, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String shareType = shareTypes.get(position);
                if ("wx_frend".equals(shareType)) {
                    ShareHelper.shareRoomToAll(context, SHARE_MEDIA.WEIXIN, roomInfo);
                } else if ("wx_circle".equals(shareType)) {
                    ShareHelper.shareRoomToAll(context, SHARE_MEDIA.WEIXIN_CIRCLE, roomInfo);
                } else if ("qq_frend".equals(shareType)) {
                    ShareHelper.shareRoomToAll(context, SHARE_MEDIA.QQ, roomInfo);
                } else if ("qq_zone".equals(shareType)) {
                    ShareHelper.shareRoomToAll(context, SHARE_MEDIA.QZONE, roomInfo);
                } else if ("wb".equals(shareType)) {
                    ShareHelper.shareRoomToAll(context, SHARE_MEDIA.SINA, roomInfo);
                }
            }
        });

        tv_cacle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void reloadRoom() {
    }

    @Override
    public boolean isShowingPanel() {
        return false;
    }

    /**
     * Extension hook, empty here, called at the end of `initStreaming` and on each tap after
     * streaming has started.
     */
    protected void onStreamingReady() {
    }

    @Override
    public void setCurrentPage(int position) {
    }

    @Override
    public void showToast(String msg) {
    }

    @Override
    public void setLoading(boolean b) {
    }

    public boolean setBeautyLevel(float level) {
        return false;
    }

    @Override
    public void setRoomMode(int spareFlag) {
    }

    @Override
    public void setMicEnabled(boolean enabled) {
    }

    @Override
    public void dismissDialog() {
    }

    /** the user card's private chat: opens the conversation with the user */
    @Override
    public void kickUser(UserBase userBase) {
        updateUser(userBase);
    }

    @Override
    public void resetState() {
    }

    @Override
    public int getOnlineCount() {
        return 0;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public void playEntryAnimation() {
    }

    @Override
    public ViewPager getViewPager() {
        return null;
    }

    @Override
    public ViewStub getEmptyStub() {
        return null;
    }

    /**
     * Returns the camera texture unchanged, so no extra GPU processing is applied to frames.
     */
    @Override
    public int onDrawFrame(int texId, int width, int height, float[] floats) {

        return texId;
    }

    /**
     * Returning false leaves preview frames unmodified.
     */
    @Override
    public boolean onPreviewFrame(byte[] bytes, int i, int i2, int i1, int i3, long l) {
        return false;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {

    }

    @Override
    public void onSurfaceCreated() {

    }

    @Override
    public void onSurfaceDestroyed() {

    }

    @Override
    public LiveGiftPanel getGiftPanel() {
        return null;
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    @Override
    public LiveChatFragment2 getDataStore() {
        return null;
    }

    @Override
    public void hideKeyboard() {
        if (chatInputManager != null) chatInputManager.hideSoftKeyboard();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /** the anchor's screen has no game socket */
    @Override
    public GameSocketManager getRankAdapter() {
        return null;
    }

    @Override
    public UserBase getAnchorUser() {
        return null;
    }

    @Override
    public UserBase getOwnerUser() {
        return null;
    }

    @Override
    public void stopAnimation() {
    }

    /**
     * Advances to the next camera index modulo the camera count; with two cameras, index 1 becomes
     * (1 + 1) % 2 = 0. An index matching neither the back nor the front ordinal maps to the third
     * facing.
     */
    private class SwitchCameraTask implements Runnable {

        @Override
        public void run() {
            cameraFacingId = (cameraFacingId + 1) % CameraStreamingSetting.getNumberOfCameras();

            CameraStreamingSetting.CAMERA_FACING_ID facingId;
            if (cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
            } else if (cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
            } else {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
            }

            streamingManager.switchCamera(facingId);
        }

    }
}
