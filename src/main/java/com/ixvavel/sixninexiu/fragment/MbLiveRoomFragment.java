/*
 * Viewer-side phone live room: it reads the room from its arguments, calls the enter-room API and,
 * on success, connects the chat socket, hands the room to the chat layer and plays the room
 * stream. LiveChatFragment sits on page 1 of a pager over the video; the chat socket's messages go
 * to it through chatHandler, and it calls back into the public methods here to switch the video to
 * a mic anchor, to show the PK opponent beside the anchor, or to change the screen mode and
 * settings. Timed work (retrying playback, reconnecting chat, waiting for the chat view, the
 * double-back window) runs through uiHandler messages. The exiting flag, set once by exitRoom or
 * onDestroy, makes every later callback a no-op.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ijkplayer.widget.media.IjkVideoView;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.LiveMoreAdapter2;
import com.ixvavel.sixninexiu.view.ScaleLinearLayout;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.PKAnchorInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ChatConnection;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.PlayEndDialog;
import com.ixvavel.sixninexiu.common.util.RtmpUrlHelper;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.config.AnchorMessageReader;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.net.ChatClient;
import com.ixvavel.sixninexiu.settings.EgeSettingsStore;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 手机直播间（观众端）
 * <p>
 * Hosted by MBLiveRoomActivity ("CLASSFRAMENT"), its arguments are the "bundle" extra: roomId
 * (String), roomType (int), isPlay (String, "1" = live), nickname, mb_anchor (AnchorInfo),
 * notificationtype and notification (opened from a push). It enters the room through the
 * backend's enterRoom, plays the room stream in the player, connects the room chat socket and
 * hosts LiveChatFragment (chat, gifts, audience, PK panel), which calls back into this fragment
 * for the video area (screen mode, mic-anchor video, PK video) and the room settings.
 */
public class MbLiveRoomFragment extends BaseFragment implements View.OnClickListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener {

    /** Set by PhoneStatReceiver while a call that rang in is going on. */
    public static boolean sLiveVisible = false;

    private static final String TAG = "MbLiveRoomFragment";
    private static final String PREFS = "mb_live_room";
    private static final String KEY_SHOW_TIP = "show_tip";

    private static final int ROOM_TYPE_DOUBLE_VIDEO = 6;// 手机竖屏直播（全屏视频）
    private static final int ROOM_TYPE_VOICE = 8;// 语音直播间

    private static final int MSG_EXIT_CONFIRM_RESET = 5001;// 退出清除标志
    private static final int MSG_RETRY_PLAY = 5002;// 播放失败重试
    private static final int MSG_RECONNECT_CHAT = 5003;// 聊天重连
    private static final int MSG_DELIVER_ROOM = 5004;// 房间信息交给聊天层
    /**
     * Together with MAX_DELIVER_TRIES, the room is offered to the chat view up to 50 more times,
     * 100 ms apart, about five seconds in all.
     */
    private static final int DELIVER_DELAY_MS = 100;
    private static final int MAX_DELIVER_TRIES = 50;
    private static final int PAGE_CLEAN = 0;// 清屏页
    private static final int PAGE_CHAT = 1;// 聊天页
    private static final int EXIT_CONFIRM_DELAY_MS = 2000;
    private static final int RETRY_PLAY_DELAY_MS = 3000;
    private static final int RECONNECT_DELAY_MS = 5000;
    /**
     * Three retries after the first error; the fourth error in a row on one stream is reported as
     * failed.
     */
    private static final int MAX_PLAY_RETRY = 3;

    // arguments
    private String roomId;
    private int roomType;
    private String isPlay;
    private String nickname;
    private AnchorInfo anchorInfo;
    private int notificationType;

    private RoomInfo roomInfo;
    private EgeSettingsStore effectSettings;
    private SharedPreferences prefs;
    private ChatConnection chatConnection;
    private LiveChatFragment chatFragment;
    private Dialog loadingDialog;
    private PlayEndDialog playEndDialog;

    // views
    private FrameLayout videoLayout;// 视频区域
    private ViewPager contentPager;// 清屏页 + 聊天页
    private IjkVideoView mainPlayer;// 主播视频
    private FrameLayout pkVideoLayout;// PK对方视频区域
    private IjkVideoView pkPlayer;
    private ImageView pkCloseButton;
    private ImageView coverImage;// 加载时的封面
    private TextView loadingText;
    private View anchorBar;// 主播信息栏
    private ImageView anchorAvatar;
    private TextView anchorNameText;
    private TextView followButton;
    private ImageView closeButton;

    // state
    private String roomPlayUrl;// 房间自己的视频流
    private String currentPlayUrl;// 主播放器当前播放的流
    private String micRid;// 当前连麦主播的房间，null = 房间主播
    private boolean pkPlaying = false;
    private boolean fullScreen = false;
    private int videoMode = 0;
    private boolean barVisible = true;
    private boolean showTip = true;
    private boolean exiting = false;
    private boolean exitConfirmPending = false;
    private boolean callMuted = false;
    private boolean following = false;
    private int playRetryCount = 0;
    private int deliverTries = 0;

    /**
     * Runs the delayed steps; removeCallbacksAndMessages(null) in exitRoom and onDestroy drops any
     * still pending.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXIT_CONFIRM_RESET:
                    exitConfirmPending = false;
                    break;
                case MSG_RETRY_PLAY:
                    // A retry is skipped once the room is closing or if no stream was ever chosen.
                    if (!exiting && !TextUtils.isEmpty(currentPlayUrl)) {
                        playMain(currentPlayUrl);
                    }
                    break;
                case MSG_DELIVER_ROOM:
                    deliverRoomToChat();
                    break;
                case MSG_RECONNECT_CHAT:
                    if (!exiting && chatConnection != null) {
                        chatConnection.reconnect();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /** Room chat socket messages (80000 message, 8000x connection state), handed to the chat. */
    private Handler chatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (exiting) {
                return;
            }
            if (chatFragment != null && chatFragment.isAdded()) {
                chatFragment.handleChatMessage(msg);
            }
            // Older pending reconnects are removed first, so a burst of disconnect messages leaves
            // a single reconnect five seconds after the last one.
            if (msg.what == ChatClient.MSG_CODE_80004) {// 连接断开，稍后重连
                uiHandler.removeMessages(MSG_RECONNECT_CHAT);
                uiHandler.sendEmptyMessageDelayed(MSG_RECONNECT_CHAT, RECONNECT_DELAY_MS);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this screen as the current room; onDestroy clears it only if it still holds this
        // value.
        ZalvoTiaApplication.roomType = TAG;
        Bundle bundle = getArguments();
        // An empty bundle lets every getter below fall back to its default instead of failing.
        if (bundle == null) {
            bundle = new Bundle();
        }
        roomId = bundle.getString("roomId");
        roomType = bundle.getInt("roomType");
        isPlay = bundle.getString("isPlay");
        nickname = bundle.getString("nickname");
        // -1 when the key is missing, so handleNotification only acts on an explicit 0.
        notificationType = bundle.getInt("notificationtype", -1);
        Object anchor = bundle.getSerializable("mb_anchor");
        // The anchor object fills any of room id, nickname and live state that the arguments left
        // empty; isPlay becomes the status as text.
        if (anchor instanceof AnchorInfo) {
            anchorInfo = (AnchorInfo) anchor;
            if (TextUtils.isEmpty(roomId)) {
                roomId = anchorInfo.getRid();
            }
            if (TextUtils.isEmpty(nickname)) {
                nickname = anchorInfo.getNickname();
            }
            if (TextUtils.isEmpty(isPlay)) {
                isPlay = String.valueOf(anchorInfo.getStatus());
            }
        }
        // Falls back to the application context when the fragment is not yet attached.
        Context context = getActivity() != null ? getActivity() : ZalvoTiaApplication.applicationContext;
        effectSettings = new EgeSettingsStore(context);
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The tip setting is kept across rooms in the private preferences and defaults to showing
        // tips.
        showTip = prefs.getBoolean(KEY_SHOW_TIP, true);
        handleNotification(bundle);
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_mb_live_room, null);
    }

    @Override
    protected boolean containTitleBar() {
        return false;
    }

    @Override
    public String getFragmentTag() {
        return "手机直播间fragment";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        showAnchorFromArgs();
        // A missing id or "0" cannot be entered, so the screen closes before any request is made.
        if (TextUtils.isEmpty(roomId) || "0".equals(roomId)) {
            ToastUtils.show(getActivity(), "房间不存在");
            exitRoom();
            return;
        }
        // The chat fragment is created before the request so it exists when the room arrives; its
        // view may still be missing, which deliverRoomToChat waits for.
        addChatFragment();
        enterRoom();
    }

    private void initView(View view) {
        videoLayout = (FrameLayout) view.findViewById(R.id.fl_mb_video_layout);
        mainPlayer = (IjkVideoView) view.findViewById(R.id.ijk_videoview);
        pkVideoLayout = (FrameLayout) view.findViewById(R.id.fl_pk_videoview);
        pkPlayer = (IjkVideoView) view.findViewById(R.id.ijk_pk_videoview);
        pkCloseButton = (ImageView) view.findViewById(R.id.iv_pkvideo_close);
        coverImage = (ImageView) view.findViewById(R.id.iv_player_cover);
        loadingText = (TextView) view.findViewById(R.id.tv_loading_tips);
        anchorBar = view.findViewById(R.id.ll_mb_anchor_bar);
        anchorAvatar = (ImageView) view.findViewById(R.id.iv_mb_anchor_avatar);
        anchorNameText = (TextView) view.findViewById(R.id.tv_mb_anchor_name);
        followButton = (TextView) view.findViewById(R.id.tv_mb_anchor_follow);
        closeButton = (ImageView) view.findViewById(R.id.iv_mblive_close);
        contentPager = (ViewPager) view.findViewById(R.id.vp_mb_live_content);

        mainPlayer.setOnPreparedListener(this);
        mainPlayer.setOnInfoListener(this);
        mainPlayer.setOnErrorListener(this);
        mainPlayer.setOnCompletionListener(this);

        pkVideoLayout.setVisibility(View.GONE);
        pkCloseButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Only room type 6 starts full screen; every other type starts with the half-height video
        // at the top.
        fullScreen = roomType == ROOM_TYPE_DOUBLE_VIDEO;
        videoMode = roomType;
        layoutVideo();
    }

    /** Name, avatar and poster from the arguments, shown while the room loads. */
    private void showAnchorFromArgs() {
        anchorNameText.setText(TextUtils.isEmpty(nickname) ? "" : nickname);
        followButton.setVisibility(View.GONE);
        if (anchorInfo != null) {
            String head = !TextUtils.isEmpty(anchorInfo.getHeadimage120()) ? anchorInfo.getHeadimage120() : anchorInfo.getHeadimage();
            if (!TextUtils.isEmpty(head)) {
                ZalvoTiaApplication.displayImage(anchorAvatar, head);
            }
            if (!TextUtils.isEmpty(anchorInfo.getPhonehallposter())) {
                ZalvoTiaApplication.displayImage(coverImage, anchorInfo.getPhonehallposter());
            }
        }
        // An isPlay of "0" shows the resting text; any other value, empty included, shows the
        // entering text.
        showCover("0".equals(isPlay) ? "主播正在休息" : "正在进入直播间...");
    }

    /**
     * The chat layer sits on page 1 of a pager over the video; swiping to page 0 clears the screen.
     */
    private void addChatFragment() {
        chatFragment = new LiveChatFragment();
        Bundle chatArgs = new Bundle();
        chatArgs.putString("roomId", roomId);
        chatArgs.putInt("roomType", roomType);
        chatFragment.setArguments(chatArgs);
        chatFragment.setChatBarManager(this);
        chatFragment.setViewPager(contentPager);
        chatFragment.anchorInfo = anchorInfo;
        // Starting on PAGE_CHAT makes the chat visible first; page 0 is the blank clean-screen
        // page.
        contentPager.setAdapter(new ContentPagerAdapter(getChildFragmentManager()));
        contentPager.setCurrentItem(PAGE_CHAT);
    }

    /** Hands the entered room to the chat once its view is up (the pager creates it on layout). */
    private void deliverRoomToChat() {
        // Clears any pending delivery so each call does at most one attempt and schedules at most
        // one more.
        uiHandler.removeMessages(MSG_DELIVER_ROOM);
        if (exiting || chatFragment == null || roomInfo == null) {
            return;
        }
        // The room is given only once the chat's view exists; the local anchor bar is then hidden.
        if (chatFragment.isAdded() && chatFragment.getView() != null) {
            chatFragment.setEnterRoom(roomInfo);
            // the chat shows the anchor header from now on
            anchorBar.setVisibility(View.GONE);
            return;
        }
        // The counter is reset in handleEnterRoom, so each entered room gets its own 50 attempts;
        // after that the room is not delivered.
        if (deliverTries++ < MAX_DELIVER_TRIES) {
            uiHandler.sendEmptyMessageDelayed(MSG_DELIVER_ROOM, DELIVER_DELAY_MS);
        }
    }

    private void handleNotification(Bundle bundle) {
        // Only notificationType 0 counts as opened from a push; the default of -1 returns here.
        if (notificationType != 0) {
            return;
        }
        AnchorNotification notification = (AnchorNotification) bundle.getSerializable("notification");
        // Only a notification still marked unclicked triggers the mark-all-read below, so opening
        // the same one again does nothing.
        if (notification == null || !TextUtils.equals(notification.getClicked(), "false")) {
            return;
        }
        // 从通知栏进入：所有主播开播通知标为已读
        Context context = getActivity() != null ? getActivity() : ZalvoTiaApplication.applicationContext;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ZalvoTiaApplication.anchorNotifications != null) {
            for (AnchorNotification anchorNotification : ZalvoTiaApplication.anchorNotifications) {
                anchorNotification.setClicked("true");
                try {
                    // The anchor's uid is used as the notification id; a non-numeric uid skips the
                    // cancel but the entry is still marked clicked.
                    notificationManager.cancel(Integer.valueOf(anchorNotification.getUid()).intValue());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            ZalvoTiaApplication.unreadAnchors = 0;
        }
        if (ZalvoTiaApplication.mUserBase != null) {
            AnchorMessageReader.getInstance(context).markAllRead();
        }
        // Tells the message center to reload, since its unread state changed above.
        EventBus.getInstance().post("action_refersh_message_center", EventBus.DEFAULT_CODE, null);
    }

    /**
     * 进入房间
     */
    private void enterRoom() {
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomId);// 房间ID
        params.put("mac", ZalvoTiaApplication.IMEIcode);
        // Guests enter without a token; a logged-in user's token is added.
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        httpClient.get("https://api.liveroom.example/v2/room_live/enterRoom", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
            @Override
            protected EnterRoomResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, EnterRoomResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is created once and reused when the room is entered again
                // after login.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "初始化房间信息……", false);
                }
                loadingDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, EnterRoomResultInfo response) {
                dismissLoading();
                // A late reply after the user has already left is ignored instead of closing the
                // room twice.
                if (getActivity() == null || exiting) {
                    return;
                }
                ToastUtils.show(getActivity(), "网络连接超时，请重试!");
                exitRoom();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, EnterRoomResultInfo response) {
                dismissLoading();
                if (getActivity() == null || exiting) {
                    return;
                }
                handleEnterRoom(response);
            }
        });
    }

    /**
     * 解析进入房间结果
     */
    private void handleEnterRoom(EnterRoomResultInfo info) {
        if (info == null) {
            ToastUtils.show(getActivity(), "数据解析异常，请重试");
            exitRoom();
            return;
        }
        // 4401, 4402 and 4000 have fixed messages; any other code uses the server message, or a
        // default, with the code appended, and every case closes the room.
        if (info.getCode() != 200) {
            String msg;
            switch (info.getCode()) {
                case 4401:
                    msg = "已在黑名单";
                    break;
                case 4402:
                    msg = "已在房间中";
                    break;
                case 4000:
                    msg = "网络异常，请检查网络连接";
                    break;
                default:
                    msg = info.getMessage();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "初始化信息失败，请重试";
                    }
                    msg = msg + " 错误码：" + info.getCode();
                    break;
            }
            ToastUtils.show(getActivity(), msg);
            exitRoom();
            return;
        }
        RoomInfo values = info.getData();
        if (values == null) {
            ToastUtils.show(getActivity(), "数据异常,初始化房间失败");
            exitRoom();
            return;
        }
        // Blocked and kicked users are turned away before the room is stored, so no chat or
        // playback starts for them.
        if (values.isIs_block()) {// 判断用户是否被封禁
            ToastUtils.show(getActivity(), "你已被封禁，请联系官方人员解禁");
            exitRoom();
            return;
        }
        if (values.isIs_kicked()) {// 提示是否被踢
            ToastUtils.show(getActivity(), "你已被踢出房间");
            exitRoom();
            return;
        }
        // From here roomInfo is non-null, which the follow, mic and PK paths check for.
        roomInfo = values;
        // A non-zero room type from the server replaces the one from the arguments; 0 keeps the
        // argument.
        if (roomInfo.getRoomType() != 0) {
            roomType = roomInfo.getRoomType();
        }
        bindAnchorBar();
        connectChat();
        // Reset so a re-entry after login gets a full set of delivery attempts.
        deliverTries = 0;
        deliverRoomToChat();
        roomPlayUrl = buildPlayUrl(roomInfo);
        // A fresh entry plays the room's own stream, so onCompletion treats its end as the live
        // ending.
        micRid = null;
        // Status 1 is live; anything else shows the resting cover and the play-end dialog without
        // starting the player.
        if (roomInfo.getStatus() == 1) {// 正在直播
            playMain(roomPlayUrl);
        } else {
            showCover("主播正在休息，先去别的直播间看看吧");
            showPlayEnd();
        }
    }

    /** Anchor name, avatar and follow state of the room. */
    private void bindAnchorBar() {
        // The server name wins; the argument nickname is the fallback, and an empty string if both
        // are missing.
        String name = roomInfo.getNickname();
        if (TextUtils.isEmpty(name)) {
            name = nickname;
        }
        anchorNameText.setText(TextUtils.isEmpty(name) ? "" : name);
        if (!TextUtils.isEmpty(roomInfo.getHeadimage())) {
            ZalvoTiaApplication.displayImage(anchorAvatar, roomInfo.getHeadimage());
        }
        // The poster from the arguments is kept if there was one; the room's poster only fills a
        // blank cover.
        if ((anchorInfo == null || TextUtils.isEmpty(anchorInfo.getPhonehallposter()))
                && !TextUtils.isEmpty(roomInfo.getPhonehallposter())) {
            ZalvoTiaApplication.displayImage(coverImage, roomInfo.getPhonehallposter());
        }
        updateFollowButton();
    }

    private void updateFollowButton() {
        // Both ids are compared as strings, so an anchor watching their own room sees no follow
        // button.
        boolean self = ZalvoTiaApplication.mUserBase != null && roomInfo != null
                && String.valueOf(roomInfo.getArtistuid()).equals(String.valueOf(ZalvoTiaApplication.mUserBase.getUid()));
        followButton.setVisibility(roomInfo == null || roomInfo.isfollow() || self ? View.GONE : View.VISIBLE);
    }

    /** 连接聊天服务器 */
    private void connectChat() {
        // Closes any earlier connection first, as happens when enterRoom runs again after login.
        if (chatConnection != null) {
            chatConnection.close();
        }
        chatConnection = ChatConnection.getInstance();
        chatConnection.init(ZalvoTiaApplication.mUserBase, chatHandler, roomInfo);
        chatConnection.connect();
    }

    /**
     * 播放地址：videoline 是完整地址时直接用，否则 video_domain + 流名（video_flow，没有时用房间ID）。
     */
    private String buildPlayUrl(RoomInfo info) {
        String line = info.getVideoline();
        // A videoline with a scheme is a full address and is used as it is, apart from the
        // conversion.
        if (!TextUtils.isEmpty(line) && line.contains("://")) {
            return RtmpUrlHelper.toHttpFlvUrl(line);
        }
        String domain = info.getVideo_domain();
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        // Without video_flow the room id is the stream name; room 123 plays stream "123".
        String stream = !TextUtils.isEmpty(info.getVideo_flow()) ? info.getVideo_flow() : String.valueOf(info.getRid());
        // A bare domain gets the rtmp scheme, the port if one is given, and the /live/ path before
        // the stream name is appended.
        if (!domain.contains("://")) {
            String port = info.getVideo_port();
            domain = "rtmp://" + domain + (TextUtils.isEmpty(port) ? "" : ":" + port) + "/live/";
        }
        return RtmpUrlHelper.toHttpFlvUrl(domain + stream);
    }

    /** 主播放器播放 */
    private void playMain(String url) {
        // An empty address, for example when buildPlayUrl found no domain, shows an error cover
        // instead of playing.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(getActivity(), "播放地址数据异常!");
            showCover("播放地址数据异常");
            return;
        }
        if (mainPlayer == null) {
            return;
        }
        // The retry count belongs to one stream: switching streams starts it at 0, while a retry
        // of the same address keeps it.
        if (!url.equals(currentPlayUrl)) {
            playRetryCount = 0;
        }
        currentPlayUrl = url;
        showCover("视频加载中...");
        // A running stream is stopped before the new path is set, so switching between room and
        // mic streams replaces the playback.
        if (mainPlayer.isPlaying()) {
            mainPlayer.stopPlayback();
        }
        mainPlayer.setVisibleRenderView(true);
        mainPlayer.setVideoPath(url);
        mainPlayer.start();
        // Applied after start so a call that is still ringing keeps the new stream muted.
        applyVolume();
    }

    private void showCover(String tips) {
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }
        if (loadingText != null) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(tips);
        }
    }

    private void hideCover() {
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
        }
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
    }

    private void applyVolume() {
        float volume = callMuted ? 0f : 1f;
        if (mainPlayer != null) {
            mainPlayer.setVolume(volume, volume);
        }
        if (pkPlayer != null) {
            pkPlayer.setVolume(volume, volume);
        }
    }

    private void showPlayEnd() {
        // Not shown while closing or once the activity is gone.
        if (getActivity() == null || getActivity().isFinishing() || exiting) {
            return;
        }
        if (playEndDialog == null) {
            playEndDialog = new PlayEndDialog();
        }
        playEndDialog.show(getActivity(), roomInfo, anchorInfo, this);
    }

    /**
     * 视频区域布局：全屏铺满；半屏在顶部，高为屏宽的3/4；PK时主播和对方各占一半宽度。
     */
    private void layoutVideo() {
        if (videoLayout == null || getActivity() == null) {
            return;
        }
        int screenWidth = ZalvoTiaApplication.getScreenWidth(getActivity());
        ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
        if (lp != null) {
            // Full screen is dropped while PK plays, so the two videos always share the
            // half-height area.
            if ((fullScreen || videoMode == ROOM_TYPE_DOUBLE_VIDEO) && !pkPlaying) {
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
                }
            } else {
                // Half screen is three quarters of the width high; a 1080-pixel-wide screen gives
                // 810 pixels.
                lp.height = screenWidth * 3 / 4;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin = (int) getResources().getDimension(R.dimen.mb_live_video_margin_top);
                }
            }
            videoLayout.setLayoutParams(lp);
        }
        FrameLayout.LayoutParams mainLp;
        // In PK each player gets half the width, 540 pixels on a 1080 screen, main on the left and
        // opponent on the right.
        if (pkPlaying) {
            mainLp = new FrameLayout.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
            FrameLayout.LayoutParams pkLp = new FrameLayout.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
            pkVideoLayout.setLayoutParams(pkLp);
        } else {
            mainLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mainPlayer.setLayoutParams(mainLp);
    }

    /**
     * 切换全屏/半屏
     *
     * @param isFullScreen      是否全屏
     * @param screenModeButton  屏幕模式按钮
     * @param isChangeButtonBg  是否同时切换按钮图标
     */
    public void setScreenMode(boolean isFullScreen, View screenModeButton, boolean isChangeButtonBg) {
        fullScreen = isFullScreen;
        layoutVideo();
        if (isChangeButtonBg && screenModeButton instanceof ImageView) {
            ((ImageView) screenModeButton).setImageResource(isFullScreen ? R.drawable.mb_live_btn_halfscreen : R.drawable.mb_live_btn_fullscreen);
        }
    }

    /** 是否在聊天区显示礼物、进场等提示消息（更多功能里切换） */
    public boolean isShowTip() {
        return showTip;
    }

    /** 视频模式（房间类型）：6 为竖屏全屏视频，其他为顶部半屏视频 */
    public void setVideoMode(int mode) {
        videoMode = mode;
        layoutVideo();
    }

    /**
     * 连麦主播上麦：主播放器切到连麦主播的视频流
     *
     * @param rid       连麦主播房间ID
     * @param lineDown  连麦主播的下行线路
     * @param videoUrl  连麦主播的视频流地址
     * @param videoLine 连麦主播的线路类型
     */
    public void switchVideo(String rid, String lineDown, String videoUrl, String videoLine) {
        Log.i(TAG, "switchVideo rid = " + rid + " line = " + videoLine + " url = " + videoUrl);
        String url = videoUrl;
        // Without a full address the stream is built as the down line followed by the room id.
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(lineDown) && !TextUtils.isEmpty(rid)) {
            url = lineDown + rid;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Set before playing so that when this stream ends, onCompletion goes back to the room
        // stream.
        micRid = rid;
        playMain(RtmpUrlHelper.toHttpFlvUrl(url));
    }

    /** 连麦主播下麦：播回房间自己的视频流 */
    public void restoreVideo() {
        micRid = null;
        if (roomInfo == null) {
            return;
        }
        // Rebuilt if the first build found nothing, in case the stored room now yields an address.
        if (TextUtils.isEmpty(roomPlayUrl)) {
            roomPlayUrl = buildPlayUrl(roomInfo);
        }
        playMain(roomPlayUrl);
    }

    /** 主播进入了语音直播间：跟随进入 */
    public void enterVoiceLive(String inRid) {
        // Ignores the current room and anything after the room has started closing.
        if (TextUtils.isEmpty(inRid) || inRid.equals(roomId) || getActivity() == null || exiting) {
            return;
        }
        ToastUtils.show(getActivity(), "主播正在语音直播间直播，正在为您跳转");
        String name = roomInfo != null && !TextUtils.isEmpty(roomInfo.getNickname()) ? roomInfo.getNickname() : nickname;
        // Opens the voice room (type 8) first, then closes this one.
        CommonUtils.startLiveRoom(getActivity(), ROOM_TYPE_VOICE, inRid, 1, name);
        exitRoom();
    }

    /**
     * PK：对方主播的视频在右半边播放
     */
    public void playPkVideo(PKAnchorInfo anchor, String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(getActivity(), "播放地址数据异常!");
            return;
        }
        if (pkPlayer == null) {
            ToastUtils.show(getActivity(), "直播间状态异常");
            return;
        }
        if (anchor != null) {
            Log.i(TAG, "PK with " + anchor.getNickname() + " url = " + url);
        }
        // Set before layoutVideo so the layout switches to the split half-height form.
        pkPlaying = true;
        pkVideoLayout.setVisibility(View.VISIBLE);
        layoutVideo();
        if (pkPlayer.isPlaying()) {
            pkPlayer.stopPlayback();
        }
        pkPlayer.setVisibleRenderView(true);
        pkPlayer.setVideoPath(RtmpUrlHelper.toHttpFlvUrl(url));
        pkPlayer.start();
        applyVolume();
    }

    /** 结束PK视频，主播视频恢复原来的大小 */
    public void stopPkVideo(View v) {
        if (pkPlayer != null) {
            pkPlayer.stopPlayback();
            pkPlayer.setVisibleRenderView(false);
        }
        // The PK player is always stopped, but the layout is only restored if PK was on.
        if (!pkPlaying) {
            return;
        }
        pkPlaying = false;
        if (pkVideoLayout != null) {
            pkVideoLayout.setVisibility(View.GONE);
        }
        layoutVideo();
    }

    /** 是否双视频（PK）模式 */
    public boolean isDoubleVideo() {
        return pkPlaying;
    }

    /** 回到聊天：关掉PK视频，显示聊天区 */
    public void showChat(View v) {
        stopPkVideo(v);
        // Goes back to the chat page if the screen was cleared.
        if (contentPager != null && contentPager.getCurrentItem() != PAGE_CHAT) {
            contentPager.setCurrentItem(PAGE_CHAT);
        }
        if (chatFragment != null && chatFragment.isAdded()) {
            chatFragment.setChatVisible(true);
        }
    }

    /** 显示或隐藏顶部栏（关闭按钮） */
    public void setBarVisible(boolean visible) {
        barVisible = visible;
        if (closeButton != null) {
            closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** 特效开关 */
    public EgeSettingsStore getEffectSettings() {
        return effectSettings;
    }

    /** 更多功能：消息提示、礼物特效、中奖特效开关 */
    public void showMoreFunction() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // 更多：广播、点歌、守护、商城、充值、客服、改昵称、网络检测 (LiveChatFragment.onMoreItemClick), 特效开关
        java.util.List<Integer> icons = java.util.Arrays.asList(R.drawable.live_more_broadcast, R.drawable.live_more_song,
                R.drawable.live_more_guard, R.drawable.live_more_shop, R.drawable.live_more_charge,
                R.drawable.live_more_service, R.drawable.live_more_edit, R.drawable.ns_live_more_netchek, R.drawable.ns_live_more_luck);
        java.util.List<String> labels = java.util.Arrays.asList("广播", "点歌", "守护", "商城", "充值", "客服", "改昵称", "网络检测", "幸运转盘");
        android.widget.GridView grid = new android.widget.GridView(getActivity());
        grid.setNumColumns(4);
        LiveMoreAdapter2 adapter = new LiveMoreAdapter2(getActivity(), icons, labels, 0);
        final AlertDialog moreDialog = new AlertDialog.Builder(getActivity()).setTitle("更多").setView(grid)
                .setNeutralButton("特效设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showEffectSettings();
                    }
                }).create();
        // The clicked cell's tag holds its icon resource; the lucky wheel needs a login and is
        // opened here, and all other items go to the chat's own handler.
        adapter.setClickListener(new ScaleLinearLayout.OnLayoutClickListener() {
            @Override
            public void onLayoutClick(View view) {
                moreDialog.dismiss();
                if (chatFragment == null || !chatFragment.isAdded()) {
                    return;
                }
                if ((Integer) view.getTag(R.id.tag_live_more) != R.drawable.ns_live_more_luck) {
                    chatFragment.onMoreItemClick((Integer) view.getTag(R.id.tag_live_more));
                } else if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                } else {
                    chatFragment.openLuckDraw(); // 幸运转盘 (as LiveMoreFragment opens it)
                }
            }
        });
        grid.setAdapter(adapter);
        moreDialog.show();
    }

    /** 消息提示、礼物特效、中奖特效开关 */
    private void showEffectSettings() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Read when the dialog opens, so the labels and the toggles below both act on the state at
        // that moment.
        final boolean giftEffect = effectSettings.isGiftEffectOn();
        final boolean winEffect = effectSettings.isWinEffectEnabled();
        String[] items = new String[]{
                showTip ? "屏蔽礼物和进场消息" : "显示礼物和进场消息",
                giftEffect ? "关闭礼物特效" : "开启礼物特效",
                winEffect ? "关闭中奖特效" : "开启中奖特效"
        };
        new AlertDialog.Builder(getActivity())
                .setTitle("更多功能")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                showTip = !showTip;
                                // Kept in the preferences so the choice holds for later rooms; the
                                // other two switches go through the settings store.
                                prefs.edit().putBoolean(KEY_SHOW_TIP, showTip).apply();
                                CommonUtils.showToast(showTip ? "已显示礼物和进场消息" : "已屏蔽礼物和进场消息");
                                break;
                            case 1:
                                effectSettings.setShowGiftEffect(!giftEffect);
                                CommonUtils.showToast(!giftEffect ? "礼物特效已开启" : "礼物特效已关闭");
                                break;
                            case 2:
                                effectSettings.setShowPrizeEffect(!winEffect);
                                CommonUtils.showToast(!winEffect ? "中奖特效已开启" : "中奖特效已关闭");
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** 关注主播 */
    private void followAnchor() {
        if (ZalvoTiaApplication.mUserBase == null) {
            CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_sub));
            return;
        }
        // The following flag allows one request at a time; both callbacks clear it.
        if (roomInfo == null || following) {
            return;
        }
        // When isBlack is 1 a toast is shown and no request is sent.
        if (roomInfo.getIsBlack() == 1) {
            CommonUtils.showToast(getResources().getString(R.string.blacktips_success));
            return;
        }
        following = true;
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("followuid", roomInfo.getArtistuid());
        params.put("identify", 1);// 1添加关注
        params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        client.get("https://api.starlive.example/user/subscribeFollow", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo response) {
                following = false;
                ToastUtils.show(getActivity(), "网络连接超时，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                following = false;
                if (response == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                String toast;
                if (response.getCode() == 200) {
                    // Updating the stored room hides the button through updateFollowButton; other
                    // screens hear of it through the event.
                    roomInfo.setIsfollow(true);
                    updateFollowButton();
                    EventBus.getInstance().post("action_attention_success", EventBus.DEFAULT_CODE, null);
                    toast = "关注成功！";
                } else if (4403 == response.getCode()) {
                    toast = "不是主播，无法关注！";
                } else if (4404 == response.getCode()) {
                    toast = "用户在您的黑名单列表，无法关注！";
                } else if (4405 == response.getCode()) {
                    toast = "您被对方拉黑了，无法关注！";
                } else {
                    toast = response.getMessage();
                    if (TextUtils.isEmpty(toast)) {
                        toast = "关注失败！ 错误码 = " + response.getCode();
                    }
                }
                ToastUtils.show(getActivity(), toast);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mblive_close:
                exitRoom();
                break;
            case R.id.tv_mb_anchor_follow:
                followAnchor();
                break;
            case R.id.iv_pkvideo_close:
                // When the chat has a PK manager, closing goes through it to reset the PK; without
                // one only the video is stopped here.
                if (chatFragment != null && chatFragment.getPkManager() != null) {
                    chatFragment.getPkManager().resetPk();
                } else {
                    stopPkVideo(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回键：先交给聊天区收起输入框、面板；否则再按一次退出直播间
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // The chat layer gets the key first, to close its input or panels, then its activity page.
        if (chatFragment != null && chatFragment.isAdded()) {
            if (chatFragment.onKeyDown(keyCode, event)) {
                return true;
            }
            if (chatFragment.hideActivityPage()) {
                return true;
            }
        }
        // While PK plays, back closes it as the close button would.
        if (pkPlaying) {
            onClick(pkCloseButton);
            return true;
        }
        // From the clean-screen page, back only returns to the chat page.
        if (contentPager != null && contentPager.getCurrentItem() != PAGE_CHAT) {// 清屏时先回到聊天页
            contentPager.setCurrentItem(PAGE_CHAT);
            return true;
        }
        // The first press opens a 2000 ms window and posts the back event; a second press inside
        // it exits, otherwise MSG_EXIT_CONFIRM_RESET closes the window.
        if (!exitConfirmPending) {
            exitConfirmPending = true;
            EventBus.getInstance().post("action_mblive_back", EventBus.DEFAULT_CODE, null);
            ToastUtils.show(getActivity(), "再按一次退出直播间");
            uiHandler.sendEmptyMessageDelayed(MSG_EXIT_CONFIRM_RESET, EXIT_CONFIRM_DELAY_MS);
            return true;
        }
        // Reached only on the second press inside the window.
        exitRoom();
        return true;
    }

    /**
     * 退出房间：停止播放、断开聊天，关闭直播间
     */
    public void exitRoom() {
        // Guards against running twice, since a failed reply, a broadcast and the close button can
        // all lead here.
        if (exiting) {
            return;
        }
        exiting = true;
        // Pending retries, reconnects and deliveries are dropped so none of them starts again
        // during teardown.
        uiHandler.removeCallbacksAndMessages(null);
        dismissLoading();
        releasePlayers();
        if (chatConnection != null) {
            chatConnection.close();
            chatConnection = null;
        }
        // When the chat layer is present its closePanel does the closing, and the method returns
        // before the pop, finish and events below.
        if (chatFragment != null && chatFragment.isAdded()) {
            // finishes the activity and tells the app the room is closing
            chatFragment.closePanel();
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        // More than one back-stack entry means a screen lies under this one, so the fragment is
        // popped instead of finishing the activity.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
        EventBus.getInstance().post("action_closeing_liveroom", EventBus.DEFAULT_CODE, null);
        EventBus.getInstance().post("action_refersh_badge", EventBus.DEFAULT_CODE, null);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void releasePlayers() {
        if (mainPlayer != null) {
            mainPlayer.stopPlayback();
            mainPlayer.release(true);
        }
        if (pkPlayer != null) {
            pkPlayer.stopPlayback();
            pkPlayer.release(true);
        }
        pkPlaying = false;
    }

    // player callbacks

    @Override
    public void onPrepared(IMediaPlayer player) {
        // A stream that got ready clears the count, so later errors get three new retries.
        playRetryCount = 0;
    }

    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        // The cover stays until the first video frame is drawn, not just until the player is
        // ready.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            hideCover();
        }
        // False leaves the info to the player's default handling.
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        Log.e(TAG, "play error what = " + what + " extra = " + extra);
        if (exiting) {
            return true;
        }
        // Errors 1 to 3 schedule a retry after 3000 ms; the fourth without a prepare in between
        // shows the failure.
        if (playRetryCount < MAX_PLAY_RETRY) {
            playRetryCount++;
            showCover("视频加载中...");
            uiHandler.removeMessages(MSG_RETRY_PLAY);
            uiHandler.sendEmptyMessageDelayed(MSG_RETRY_PLAY, RETRY_PLAY_DELAY_MS);
        } else {
            showCover("视频加载失败");
            ToastUtils.show(getActivity(), "视频加载失败，请重新进房试试！");
        }
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        if (exiting) {
            return;
        }
        // A mic anchor's stream ending means they left the mic, so playback goes back to the room
        // stream rather than ending.
        if (micRid != null) {// 连麦主播的流结束，播回房间主播
            restoreVideo();
            return;
        }
        // 直播流结束：主播下播
        showCover("直播已结束");
        showPlayEnd();
    }

    // local broadcasts

    @Override
    public boolean registerReceiver() {
        return true;
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("action_gotoclose_liveroom");
        filter.addAction("action_hide_mblive_close_btn");
        filter.addAction("action_show_mblive_close_btn");
        filter.addAction("action_phone_comein");
        filter.addAction("action_phone_cacel");
        filter.addAction("action_login_success");
    }

    @Override
    public void onReceive(String action, int event, Bundle bundle) {
        if ("action_gotoclose_liveroom".equals(action)) {
            exitRoom();
        } else if ("action_hide_mblive_close_btn".equals(action)) {
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
        } else if ("action_show_mblive_close_btn".equals(action)) {
            // The close button only returns if the top bar has not been hidden by setBarVisible.
            if (closeButton != null && barVisible) {
                closeButton.setVisibility(View.VISIBLE);
            }
        } else if ("action_phone_comein".equals(action)) {// 来电静音
            callMuted = true;
            applyVolume();
        } else if ("action_phone_cacel".equals(action)) {
            callMuted = false;
            applyVolume();
        } else if ("action_login_success".equals(action)) {// 登录后用新身份重新进房
            // Entering again with the new token updates the viewer's identity; this only happens
            // after a first successful entry.
            if (!exiting && getActivity() != null && roomInfo != null) {
                enterRoom();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Set first so callbacks that arrive during teardown are ignored.
        exiting = true;
        uiHandler.removeCallbacksAndMessages(null);
        chatHandler.removeCallbacksAndMessages(null);
        dismissLoading();
        releasePlayers();
        if (chatConnection != null) {
            chatConnection.close();
            chatConnection = null;
        }
        // Cleared only when it still names this screen, so a room opened in the meantime keeps its
        // value.
        if (TAG.equals(ZalvoTiaApplication.roomType)) {
            ZalvoTiaApplication.roomType = "";
        }
        super.onDestroy();
    }

    private class ContentPagerAdapter extends FragmentPagerAdapter {

        ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 1 is always the same chat fragment instance; page 0 is a new blank view, with
            // only the video behind it.
            return position == PAGE_CHAT ? chatFragment : new CleanScreenFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /** 清屏页：空白，只留视频 */
    public static class CleanScreenFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }
}
