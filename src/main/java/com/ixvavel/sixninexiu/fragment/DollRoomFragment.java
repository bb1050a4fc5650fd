/*
 * Runs the screen of a live game room: the user watches up to two camera streams of a remote
 * machine, queues for a turn, pays, plays under a 30-second countdown and sees the result.
 * initRoom reads the room id and calls the enter-room HTTP endpoint. Its response logs into a Zego
 * room, where the streams are played and the anchor user's custom commands are received, and
 * connects the chat socket, whose messages arrive through handler. Game progress is tracked by the
 * shared GameBoardManager state and sequence/session values. The command handlers, queue, payment
 * and result requests all read and move that state, so their order matters. exitRoom (also reached
 * through closePanel) tears down streams, the Zego login, the board manager, timers and chat in
 * one place.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ShareAdapter;
import com.ixvavel.sixninexiu.adapter.UpQueueAdapter;
import com.ixvavel.sixninexiu.adapter.ViewerListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.DanmuItem;
import com.ixvavel.sixninexiu.bean.MBUserBaseResult;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.WwjAnchor;
import com.ixvavel.sixninexiu.bean.WwjConfigResp;
import com.ixvavel.sixninexiu.bean.WwjEnterRoomResp;
import com.ixvavel.sixninexiu.bean.WwjQueueUpResp;
import com.ixvavel.sixninexiu.bean.WwjRoomInfo;
import com.ixvavel.sixninexiu.common.callback.BackPressable;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.BadgeListBuilder;
import com.ixvavel.sixninexiu.common.util.ChatConnection;
import com.ixvavel.sixninexiu.common.util.ChatController;
import com.ixvavel.sixninexiu.common.util.ChatInputPanel;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.GameSocketManager;
import com.ixvavel.sixninexiu.common.util.LiveFloatPanel;
import com.ixvavel.sixninexiu.common.util.LiveGiftPanel;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ShareHelper;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.ViewAnimations;
import com.ixvavel.sixninexiu.common.util.ViewImageHelper;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.net.ChatClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;
import com.ixvavel.sixninexiu.login.LoginErrorHandler;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.thridfunc.wwjsupport.GameBoardManager;
import com.ixvavel.sixninexiu.thridfunc.wwjsupport.RoomOptionPanel;
import com.ixvavel.sixninexiu.thridfunc.wwjsupport.WwjSupportDialogs;
import com.ixvavel.sixninexiu.thridfunc.wwjsupport.ZegoLiveManager;
import com.ixvavel.sixninexiu.thridfunc.wwjsupport.ZegoStream;
import com.ixvavel.sixninexiu.thridfunc.wwjsupport.util.BoardState;
import com.ixvavel.sixninexiu.view.ShareAlerDialog;
import com.ixvavel.sixninexiu.view.XCDanmuView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

public class DollRoomFragment extends BaseFragment implements View.OnClickListener, BackPressable, LiveRoomHost
{
    /**
     * Command codes carried in the numeric "cmd" field of anchor custom commands;
     * handleCustomCommand switches on them to pick a handler, and unknown codes are ignored.
     */
    private static final int CMD_GAME_INFO_UPDATE = 257;
    private static final int CMD_GAME_READY = 258;
    private static final int CMD_GAME_RESULT = 260;
    private static final int CMD_REPLY_APPLY = 272;
    private static final int CMD_REPLY_CONFIRM_BOARD = 273;
    private static final int CMD_REPLY_CANCEL_APPLY = 274;
    private static final int CMD_RESPONSE_GAME_INFO = 275;

    private View moneyInfoLayout, footerLayout, floatClickView;
    private View loadingLayout;
    private TextureView mainTextureView, secondTextureView;

    private View queueUpLayout;
    private TextView queueUpTitle, queueUpApplyButton;
    private ListView queueUpList;
    private ViewStub inputLayoutStub, floatLayoutStub, optLayoutStub;

    private ImageView loadingPoster, loadingIcon;
    private TextView loadingTipsText;

    private TextView userCountText, moneyText, wantPlayButton, countdownText;
    private ImageView danmuSwitchImage;
    private XCDanmuView danmuView;
    private HorizontalListView viewerListView;
    private View chatButton, mineButton;

    private LiveFloatPanel floatLayerHelper;
    private RoomOptionPanel boardController;
    private ChatInputPanel inputLayoutHelper;

    /**
     * Set only by handleEnterResult from the enter-room response. updateWantPlayButton checks it
     * for null, while dispatchMessage, payment, result and share paths use it directly and so rely
     * on enter-room having succeeded first.
     */
    private WwjRoomInfo roomInfo;

    private ViewerListAdapter viewerAdapter;
    private UpQueueAdapter queueUpAdapter;

    private ZegoLiveRoom liveRoom;
    /**
     * Chat socket singleton, initialised with handler as its message sink. exitRoom releases it
     * and sets it to null, which is why the reconnect branch in handler checks for null.
     */
    private ChatConnection chatController;
    /**
     * Created after chat connects in handleEnterResult and exposed through getMessageList; stays
     * null if entering the room stops early.
     */
    public ChatController chatManager;

    /**
     * Set by a want-play click and consumed by updateQueueState, so the next game-info update
     * opens the queue list even if it is hidden.
     */
    private boolean wantPlayClicked = false;

    /**
     * Mirrors the soft keyboard state reported by ChatInputPanel; the float-click handler uses it
     * to choose between hiding the keyboard and dismissing the whole input panel.
     */
    private boolean isInputShowing = false;

    /**
     * Lets onResume start the streams only once per fragment instance; later resumes leave
     * playback as it is.
     */
    private boolean firstResume = true;

    /**
     * -1 means no room was found in the arguments; initRoom finishes the activity in that case,
     * and getRoomId reports "-1" until a value is parsed.
     */
    private int roomId = -1;
    private String roomImage = "";

    /**
     * Routes context lookups to the host activity, so this returns null once the fragment is
     * detached.
     */
    @Override
    public Context getContext() {
        return getHostActivity();
    }

    /**
     * Filled on a background thread by loadPreviewUsers and read by fillViewerList to top up a
     * short viewer list; it may be replaced by whatever the builder returns, including null.
     */
    private List<UserBase> cachedUsers = new ArrayList<UserBase>();
    /**
     * Backing list handed to ViewerListAdapter; it is cleared and refilled on each successful
     * viewer-list response.
     */
    private List<UserBase> viewerUsers = new ArrayList<UserBase>();
    /**
     * Message code sent by the preview-user thread once cached users exist; it shares handler with
     * the ChatClient codes.
     */
    private static final int MSG_UPDATE_VIEWERS = -1128;

    /**
     * Boarding countdown; replaced on each successful board confirmation and cancelled by the
     * catch callback, by a new confirmation and in releaseRoom.
     */
    private CountDownTimer boardTimer = null;
    /**
     * True while the result dialog is open, so a repeated result command does not show a second
     * dialog or save the result twice.
     */
    private boolean isShowingResult = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case ChatClient.MSG_CODE_80000:
                    // 收到聊天内容
                    ChatMessage sourceInfo = new ChatMessage();
                    String jsonStr = (String) msg.obj;
                    // An empty payload is dropped before parsing; return leaves handleMessage at
                    // once, like break would here.
                    if ("".equals(jsonStr))
                        return;
                    sourceInfo.parseJson(jsonStr);
                    DollRoomFragment.this.dispatchMessage(sourceInfo);
                    break;
                case ChatClient.MSG_CODE_80004: //聊天服务器连接异常
                    Log.i("ChatClient", "网络异常，聊天服务器连接断开");
                    break;
                case MSG_UPDATE_VIEWERS:
                case ChatClient.MSG_CODE_80002:
                    break;
                case ChatClient.MSG_CODE_80001:
                    // Asks the existing connection to reconnect on this code; after exitRoom has
                    // nulled the connection, the message is ignored.
                    if (chatController != null) {
                        chatController.reconnect();
                    }
                    break;
            }
        }
    };

    /**
     * Routes a parsed chat message by its id: 3 becomes a danmu, 2 updates the head count, 24 and
     * 1001 update the signed-in user and room info, and 19 reports the login status of the chat
     * link. Any other id is ignored.
     */
    public void dispatchMessage(ChatMessage message)
    {
        switch (message.getMsgId()) {
            case 3:
                showDanmu(message);
                break;
            case 2:
                // optInt yields 0 when "roomcount" is absent, so a message without it sets the
                // shown count to "0人".
                int usercount = message.getJsonObj().optInt("roomcount");
                roomInfo.setUsercount(usercount);
                updateUserCount(roomInfo.getUsercount());
                break;
            case 24:
                // 用户余额变化
                if (ZalvoTiaApplication.mUserBase != null
                        && message.getUpdateUsers() != null) {
                    // Only the entry whose uid equals the signed-in user changes the global money
                    // and token balance; other users in the list are skipped.
                    for (UserBase user : message.getUpdateUsers()) {
                        if (ZalvoTiaApplication.mUserBase.getUid() == user.getUid()) {
                            ZalvoTiaApplication.mUserBase.setMoney(user.getMoney());
                            ZalvoTiaApplication.mUserBase.setTokencoin(user.getTokencoin());
                            updateMoneyBalance();
                        }
                    }
                }
                break;
            case 1001:
                // 我的等级更新
                if (ZalvoTiaApplication.mUserBase != null
                        && ZalvoTiaApplication.mUserBase.getUid() == message
                        .getUid()) {
                    // The stored wealth level is derived from the wealth value through
                    // CommonUtils, while the raw wealth is stored alongside it.
                    ZalvoTiaApplication.mUserBase.setWealthlevel(CommonUtils.getWealthLevel(message.getWealth()));
                    ZalvoTiaApplication.mUserBase.setWealth(message.getWealth());
                    ZalvoTiaApplication.mUserBase.setManagerLevel(message.getManagerLevel());
                    ZalvoTiaApplication.mUserBase.setMoney(message.getMoney());
                    ZalvoTiaApplication.mUserBase.setTokencoin(message.getTokencoin());
                    ZalvoTiaApplication.mUserBase.setDan(message.getDan());
                    ZalvoTiaApplication.mUserBase.setGrade(message.getGrade());
                    ZalvoTiaApplication.mUserBase.setStar(message.getStar());
                    ZalvoTiaApplication.mUserBase.setIdentity(message.getSrcidentity());

                    roomInfo.setLoveLevel(message.getLoveLevel());
                    roomInfo.setScore(message.getScore());
                    roomInfo.setGuardId(message.getGuardId());
                    roomInfo.setGuardLevel(message.getGuardLevel());
                }

                // A roomcount of 0 or less leaves the current count unchanged, unlike message id
                // 2, which writes whatever it receives.
                if(message.getRoomcount()>0)
                {
                    roomInfo.setUsercount(message.getRoomcount());
                    updateUserCount(roomInfo.getUsercount());
                }

                // For uids below 10000000 the method returns here, so neither the viewer avatar
                // nor the danmu is added for that message.
                if (message.getUid() < 10000000) {
                    return;
                }

                // 隐身状态下只显示进入信息，不显示头像
                if (viewerAdapter != null && message.getStealthCard() != 1) {
                    viewerAdapter.addTopViewer(message);
                }
                showDanmu(message);

                break;

            case 19:
                int code = message.getCode();
                // Code 200 needs no action; 2 and every other code toast and leave the room
                // through closePanel, and the other codes add the number to the toast.
                switch (code){
                    case 2:
                        ToastUtils.showToast(getActivity(), "您的帐号在其他地方登录了，直播间连接已断开。");
                        closePanel();
                        break;
                    case 200:
                        break;
                    default:
                        ToastUtils.showToast(getActivity(), "账号异常，请重新登陆" + "   code = " +code);
                        closePanel();
                        break;
                }
                break;
        }
    }

    public void showDanmu(ChatMessage message) {
        // The key is the current time in milliseconds as text, so two messages posted within the
        // same millisecond get the same key.
        DanmuItem item = new DanmuItem();
        item.key = System.currentTimeMillis() + "";
        // Messages with id 1001 always show a fixed "entered room" text instead of their content.
        if (message.getMsgId() == 1001) {
            item.postContent = "进入房间";
        } else {
            item.postContent = message.getContent();
        }
        item.posterName = message.getNickname();
        item.posterAvatarUrl = message.getAvatarUrl120();
        item.wealthlevel = message.getSrclevel();
        danmuView.postChatMessage(item);
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout params come from the fragment container
        // rather than the XML.
        return inflater.inflate(R.layout.wwj_room_layout, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the screen on for the whole stay in the room, because play is driven by live video
        // and socket commands rather than by touch.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StatsTracker.recordEventAndSend("93102");
        // initViews must run first: initRoom hands the view stubs to the panels and shows the
        // loading layout that initViews looks up.
        initViews();
        initRoom();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume tries to play; playStreams does nothing unless exactly two streams
        // have been built by then.
        if (firstResume) {
            firstResume = false;
            playStreams();
        }
    }

    /**
     * Starts each of the two streams that is not already playing and syncs the option panel to the
     * visible camera; with zero, one or three streams nothing happens.
     */
    private void playStreams() {
        if (streams.size() == 2) {
            if (!streams.get(0).isPlaying()) {
                streams.get(0).startPlay();
            }
            if (!streams.get(1).isPlaying()) {
                streams.get(1).startPlay();
            }
            if (boardController != null) {
                boardController.setMode(currentShowIndex);
            }
        }
    }

    private void initViews() {
        // Binds every view and click listener in the inflated layout and sizes the video area.
        // Nothing here depends on room data, apart from the want-play label, which is refreshed
        // again after entering the room.
        View surface = this.view;
        surface.findViewById(R.id.iv_back).setOnClickListener(this);
        surface.findViewById(R.id.iv_share).setOnClickListener(this);
        surface.findViewById(R.id.tv_go_ww_detial).setOnClickListener(this);
        surface.findViewById(R.id.vv_queue_up_empty).setOnClickListener(this);
        loadingLayout = surface.findViewById(R.id.il_loading);
        // The loading overlay neither takes focus nor consumes clicks.
        loadingLayout.setFocusable(false);
        loadingLayout.setClickable(false);
        loadingPoster = (ImageView) surface.findViewById(R.id.loading_poster);
        loadingIcon = (ImageView) surface.findViewById(R.id.loading_icon);
        loadingTipsText = (TextView) surface.findViewById(R.id.tv_loading_tips);
        loadingTipsText.setText(R.string.wwj_room_loading_tips);
        // showLoading casts this drawable to AnimationDrawable, so the resource set here must stay
        // an animation list.
        loadingIcon.setImageResource(R.drawable.player_loading_anim);

        mainTextureView = (TextureView) surface.findViewById(R.id.ttv_main);
        secondTextureView = (TextureView) surface.findViewById(R.id.ttv_sec);

        View tvContainer = surface.findViewById(R.id.fl_wwj_preview_parent);
        View videoBackground = surface.findViewById(R.id.vv_video_bg);
        View previewContainer = surface.findViewById(R.id.fl_pv);

        // All five video-related views get the same computed size, so the two texture views
        // overlay each other exactly when switching cameras.
        fitViewToScreen(tvContainer);
        fitViewToScreen(previewContainer);
        fitViewToScreen(videoBackground);
        fitViewToScreen(mainTextureView);
        fitViewToScreen(secondTextureView);

        View switchLineView = surface.findViewById(R.id.iv_switch_camera_line);
        switchLineView.setOnClickListener(this);
        // The camera-switch button is placed three quarters of the way down the video area
        // computed by fitViewToScreen.
        setPreviewTopMargin(switchLineView);

        footerLayout = surface.findViewById(R.id.il_wwj_footer);
        floatClickView = surface.findViewById(R.id.vv_float_click);
        floatClickView.setOnClickListener(this);
        chatButton = surface.findViewById(R.id.iv_chat);
        chatButton.setOnClickListener(this);
        mineButton = surface.findViewById(R.id.iv_mine);
        mineButton.setOnClickListener(this);
        moneyInfoLayout = surface.findViewById(R.id.ll_money_info);
        moneyInfoLayout.setOnClickListener(this);
        userCountText = (TextView) surface.findViewById(R.id.tv_user_count);
        moneyText = (TextView) surface.findViewById(R.id.tv_money_info);
        wantPlayButton = (TextView) surface.findViewById(R.id.tv_want_play);
        wantPlayButton.setOnClickListener(this);
        countdownText = (TextView) surface.findViewById(R.id.tv_catch_countdown_time);
        danmuSwitchImage = (ImageView) surface.findViewById(R.id.iv_danmu_switch);
        danmuSwitchImage.setOnClickListener(this);
        // Besides showing danmu, this stores the Boolean tag that the danmu switch click unboxes,
        // so it must run before the first click.
        setDanmuEnabled(true);

        viewerListView = (HorizontalListView) surface.findViewById(R.id.hlv_viewer_list);

        inputLayoutStub = (ViewStub) surface.findViewById(R.id.vs_input_layout);
        floatLayoutStub = (ViewStub) surface.findViewById(R.id.vs_float_layout);
        optLayoutStub = (ViewStub) surface.findViewById(R.id.vs_opt_layout);

        queueUpLayout = surface.findViewById(R.id.il_wwj_queue_up);
        queueUpTitle = (TextView) surface.findViewById(R.id.tv_wwj_queue_up_title);
        queueUpApplyButton = (TextView) surface.findViewById(R.id.tv_wwj_queue_up_apply);
        queueUpList = (ListView) surface.findViewById(R.id.lv_wwj_queue_up);
        queueUpApplyButton.setOnClickListener(this);

        danmuView = (XCDanmuView) surface.findViewById(R.id.rl_liveroom_danmu);

        // When the input panel hides, the transparent click catcher over the room is removed as
        // well.
        inputLayoutHelper = new ChatInputPanel(getActivity(), inputLayoutStub, this, new ChatInputPanel.InputHideCallback() {
            @Override
            public void onHide() {
                setFloatClickVisible(false);
            }
        });
        inputLayoutHelper.setListener(new ChatInputPanel.InputListener() {
            @Override
            public void clearInput() {
                // The footer returns 60 ms after the input is cleared rather than at once, so it
                // reappears after the input panel's own hide.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 恢复底部视图
                        footerLayout.setVisibility(View.VISIBLE);
                    }
                }, 60);
            }

            @Override
            public void onKeyboardChanged(boolean isShowing) {
                isInputShowing = isShowing;
            }
        });

        // roomInfo is still null here, so in the Ended state the button shows the plain label
        // without a price until handleEnterResult refreshes it.
        updateWantPlayButton();
        updateMoneyBalance();
    }

    /**
     * Width is screen width minus 24 dp; height is screen height minus 178 dp minus the status
     * bar. For example, on a 1080×1920 screen at density 3 with a 72 px status bar: 1080−72 = 1008
     * wide and 1920−534−72 = 1314 high.
     */
    public void fitViewToScreen(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = ZalvoTiaApplication.getScreenWidth(getActivity()) - CommonUtils.dip2px(getActivity(), 24);
        params.height = ZalvoTiaApplication.getScreenHeight(getActivity()) - CommonUtils.dip2px(getActivity(), 178)
                - ZalvoTiaApplication.getStatusBarHeight(getActivity());
        v.setLayoutParams(params);
    }

    public void setPreviewTopMargin(View v) {
        // The view must sit in a FrameLayout, or this cast throws. With the 1314 px video height
        // from the example above, the top margin is 1314*3/4 = 985 px in integer math.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        params.topMargin = (ZalvoTiaApplication.getScreenHeight(getActivity())
                - CommonUtils.dip2px(getActivity(), 178) - ZalvoTiaApplication.getStatusBarHeight(getActivity())) * 3 / 4;
        v.setLayoutParams(params);
    }

    public void setFloatClickVisible(boolean visible) {
        // Null until initViews has run.
        if (floatClickView == null) {
            return;
        }
        floatClickView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the first stream whose user id and name are both present and whose name starts with
     * "WWJS", and registers that user as the anchor. Only custom commands from this user are
     * handled later, so without a match no game commands get through.
     */
    private void registerAnchorUser(ZegoStreamInfo[] infos) {
        for (ZegoStreamInfo streamInfo : infos) {
            String userId = streamInfo.userID;
            String userName = streamInfo.userName;
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
                continue;
            }
            if (userName.startsWith("WWJS")) {
                ZegoUser anchorUser = new ZegoUser();
                anchorUser.userID = userId;
                anchorUser.userName = userName;
                GameBoardManager.getInstance().setAnchorUser(anchorUser);
                break;
            }
        }
    }

    /**
     * 流相关
     */
    public List<String> streamIds = new ArrayList<String>();

    // 播放的流列表
    private List<ZegoStream> streams = new ArrayList<ZegoStream>();
    // 当前显示的流下标
    public int currentShowIndex = 0;

    /**
     * Appends every stream id from the login result in order; the list is not cleared first.
     */
    private void collectStreamIds(ZegoStreamInfo[] infos) {
        for (ZegoStreamInfo info : infos) {
            LogUtil2.d("-----" + info.streamID);
            streamIds.add(info.streamID);
        }
    }

    /**
     * Keeps at most the first two ids, then makes sure an id ending in "_2" is not first. For
     * example, ["r_2","r","x"] becomes ["r_2","r"] and then ["r","r_2"], so index 0 is the main
     * camera shown on mainTextureView.
     */
    private void trimStreamIds() {
        if (streamIds.size() > 2) {
            for (int i = streamIds.size(); i > 2; i --) {
                streamIds.remove(i - 1);
            }
        }
        if (streamIds.size() == 2) {
            if (streamIds.get(0).endsWith("_2")) {
                String tempStreamId = streamIds.remove(1);
                streamIds.add(0, tempStreamId);
            }
        }
    }

    /**
     * 游戏板相关
     */
    private void updateWantPlayButton() {
        // In the Ended state the button offers play at the room price; in WaitingBoard it reads as
        // a queue button. Other states leave the current label as it is.
        BoardState state = GameBoardManager.getInstance().getState();
        if (state == BoardState.Ended) {
            if (roomInfo != null) {
                String text = getString(R.string.wwj_room_want_play, "" + roomInfo.getPrice());
                SpannableString sp = new SpannableString(text);
                // The first three characters of the formatted text are drawn at 16 dp and the
                // rest, which includes the price, at 10 dp. The format string must therefore start
                // with the three-character label.
                sp.setSpan(new AbsoluteSizeSpan(CommonUtils.dip2px(getActivity(), 16)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new AbsoluteSizeSpan(CommonUtils.dip2px(getActivity(), 10)), 3, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wantPlayButton.setText(sp);
                wantPlayButton.setEnabled(true);
            } else {
                wantPlayButton.setText("我要玩");
            }
        } else if (state == BoardState.WaitingBoard) {
            wantPlayButton.setText(R.string.wwj_btn_queue_up);
        }
    }

    private void updateMoneyBalance() {
        // Shows the global user's money; with no signed-in user the text keeps its previous
        // content.
        if (ZalvoTiaApplication.mUserBase != null) {
            String money_balance = getString(R.string.wwj_room_money_balance, "" + ZalvoTiaApplication.mUserBase.getMoney());
            moneyText.setText(money_balance);
        }
    }

    private void updateUserCount(int count) {
        // Safe to call before initViews only because of this null check; chat messages can arrive
        // at any time after connecting.
        if (userCountText != null) {
            userCountText.setText(count + "人");
        }
    }

    /**
     * Reads the room from the "wwj_anchor" argument and leaves at once if none was given.
     * Otherwise it starts Zego, the stream list, enter-room, the cached and real viewer lists and
     * the two panels, then shows the loading overlay until the main stream reports.
     */
    private void initRoom() {
        Bundle args = getArguments();
        if (args != null) {
            Object object = args.get("wwj_anchor");
            if (object != null) {
                WwjAnchor anchor = (WwjAnchor) object;
                // The anchor's rid must be a decimal integer string; it becomes the room id for
                // every later request.
                roomId = Integer.parseInt(anchor.getRid());
                roomImage = anchor.getImage();
            }
        }

        // Without a valid room the activity is finished first, and the toast is shown afterwards
        // with the same activity reference.
        if (roomId == -1) {
            getActivity().finish();
            ToastUtils.showShortToast(getActivity(), "娃娃机列表数据异常！");
            return;
        }

        // The shared Zego instance must be set up before getLiveRoom, because loginZego and
        // releaseRoom call straight into it.
        ZegoLiveManager.getInstance().initialize();
        liveRoom = ZegoLiveManager.getInstance().getLiveRoom();

        // streamIds is still empty at this point, so this builds no streams; the real streams are
        // built in the Zego login callback.
        initStreams();
        enterRoom(roomId);
        // Passes a random value from 0 to 99 to the badge builder used for the cached viewer
        // fallback.
        loadPreviewUsers(new Random().nextInt(100));
        loadViewerList();

        floatLayerHelper = new LiveFloatPanel(getActivity(), floatLayoutStub, this, getFragmentManager());
        boardController = new RoomOptionPanel(getActivity(), optLayoutStub);
        // When the player triggers a catch, the boarding countdown stops and its label clears, so
        // the timer's finish can no longer run the timeout.
        boardController.setCallback(new RoomOptionPanel.OptionCallback() {
            @Override
            public void onCatch() {
                if (boardTimer != null) {
                    boardTimer.cancel();
                    if (countdownText != null) {
                        countdownText.setText("");
                    }
                }
            }
        });
        // The overlay stays up until onPlayStateUpdate reports on the main stream.
        showLoading(true);
    }

    /**
     * 进入房间
     */
    public void enterRoom(int rid) {
        // Asks the server to enter room rid. Any parse problem, empty result, error code or
        // network failure ends in closePanel; only a parsed body moves on to handleEnterResult.
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams param = new RequestParams();
        param.put("rid", rid);
        client.get("https://api.liveshow.example/game/doll/enterRoom", param, new BaseJsonHttpResponseHandler<WwjEnterRoomResp>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, WwjEnterRoomResp wwjEnterRoomResp) {
                handleFailure(statusCode, headers, throwable, s, wwjEnterRoomResp);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s, WwjEnterRoomResp wwjEnterRoomResp) {
                handleSuccess(statusCode, headers, s, wwjEnterRoomResp);
            }

            @Override
            protected WwjEnterRoomResp parseResponse(String s, boolean b) throws Throwable {
                return parseBody(s, b);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            // Malformed JSON is logged and toasted, and null is returned, which handleSuccess
            // treats as an error body.
            protected WwjEnterRoomResp parseBody(String data, boolean isFailure) throws Throwable {
                LogUtil2.d("json" + "  = " + data);
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(data, WwjEnterRoomResp.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                }

                return null;
            }

            // A null body with non-empty text is handed to LoginErrorHandler to interpret, and the
            // room is closed either way.
            public void handleSuccess(int statusCode, Header[] headers, String data, WwjEnterRoomResp info) {
                if (null != info) {
                    handleEnterResult(info);
                } else {
                    if (!TextUtils.isEmpty(data)) {
                        new LoginErrorHandler().handleErrorJson(getActivity(), data);
                    }
                    closePanel();
                }
            }

            // The toast appends the HTTP status code, for example 0 when no response arrived.
            public void handleFailure(int code, Header[] hearders, Throwable t, String msg, WwjEnterRoomResp info) {
                ToastUtils.showToast(getActivity(), "网络连接超时，请重试" + code);
                closePanel();
            }
        });
    }


    /**
     * Applies the enter-room result. On code 200 it stores the room, starts the Zego login,
     * rejects blocked or kicked users, may show the closing dialog, and connects chat with the
     * anchor as the private chat target. Known error codes and any other code close the room with
     * a toast.
     */
    private void handleEnterResult(final WwjEnterRoomResp result) {

        // The response may arrive after the fragment has been detached; nothing is applied then.
        if (getActivity() == null) {
            return;
        }
        if (handler == null) {
            return;
        }

        if (200 == result.getCode()) {
            // 登录成功
            roomInfo = result.getData();

            if (roomInfo == null) {
                ToastUtils.showToast(getActivity(), "房间信息初始化失败，请联系客服");
                closePanel();
                return;
            }

            roomInfo.initShare();
            // The Zego login starts before the block and kick checks, so those exits rely on
            // exitRoom's releaseRoom to log out again.
            loginZego(roomInfo);

            // 已被封禁
            if (roomInfo.isIs_block()) {
                ToastUtils.showToast(getActivity(), "你已被封禁，请联系官方人员解禁");
                closePanel();
                return;
            }

            // 房间被踢出
            if (roomInfo.isIs_kicked()) {
                ToastUtils.showToast(getActivity(), "你已被踢出房间");
                closePanel();
                return;
            }
            String id = roomInfo.getChannel_id();
            int status = roomInfo.getStatus();

            // An empty channel id or status 2 opens the dialog of type 1, whose confirm closes the
            // room; the rest of this setup still runs behind the dialog.
            if (TextUtils.isEmpty(id) || status == 2) {
                startPayFlow(1);
            }

            if (danmuView != null) {
                danmuView.show();
            }

            updateWantPlayButton();

            ZalvoTiaApplication.is_black = roomInfo.getIsBlack();
            // The chat connection needs both the signed-in user and roomInfo; its messages then
            // reach dispatchMessage through handler.
            chatController = ChatConnection.getInstance();
            chatController.init(ZalvoTiaApplication.mUserBase, handler, roomInfo);
            chatController.connect();
            chatManager = new ChatController(getActivity(), chatController, this, true);
            // 全局禁言状态
            if (roomInfo.isbanspeek()) {
                // Room-wide muting is copied into the chat controller right after it is created,
                // before any input can be sent.
                chatManager.muted = true;
            }
            // 设置立即对话对象
            UserBase privateUser = new UserBase(Long.valueOf(roomInfo.getArtistuid()),
                    roomInfo.getNickname());
            // The room's artist uid and nickname become the default private chat target.
            chatManager.selectPrivateTarget(privateUser);

            int stat = roomInfo.getStatus();

        } else if (4401 == result.getCode()) {    // 您已被拉黑了
            ToastUtils.showToast(getActivity(), "已在黑名单");
            closePanel();
        } else if (4402 == result.getCode()) {    // 您已在房间中
            ToastUtils.showToast(getActivity(), "已在房间中");
            closePanel();
        } else if (4000 == result.getCode()) {    // 网络异常
            ToastUtils.showToast(getActivity(),
                    "网络异常，请检查网络连接");
            closePanel();
        } else {
            // Falls back to a generic text when the server sends no message; the code is always
            // appended.
            String message = result.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = "初始化信息失败，请重试";
            }
            ToastUtils.showToast(getActivity(), message + " 错误码：" + result.getCode());
            closePanel();
        }
    }

    /**
     * Resets the board state and logs into the Zego room named by the channel id. On success it
     * registers the anchor, builds and plays the streams, and tells GameBoardManager. It also
     * installs the player callbacks and the room callbacks that feed anchor commands into
     * handleCustomCommand.
     */
    private void loginZego(final WwjRoomInfo roomInfo) {

        GameBoardManager.getInstance().reset();
        LogUtil2.d("getChannel_id = " + roomInfo.getChannel_id());
        final String channelId = roomInfo.getChannel_id();
        boolean loginResult = liveRoom.loginRoom(channelId, 2, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int result, ZegoStreamInfo[] zegoStreamInfos) {
                LogUtil2.d("result  = " + result + "length  = " + zegoStreamInfos.length);
                // The stream steps run only for result 0; on any other result no streams are built
                // and the loading overlay stays up.
                if (result == 0) {
                    registerAnchorUser(zegoStreamInfos);
                    collectStreamIds(zegoStreamInfos);
                    initStreams();
                    playStreams();
                    GameBoardManager.getInstance().onLoginSuccess();
                }
            }
        }
        );
        LogUtil2.d("loginResult  = " + loginResult);

        // Enabled when entering and set back to 0 in releaseRoom, so the setting does not carry
        // over after leaving.
        ZegoLiveRoom.setConfig("prefer_play_ultra_source=1");

        liveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int errCode, String streamID) {
                // A non-zero errCode marks the matching stream as failed and shows a retry toast;
                // the toast is shown whichever camera failed.
                if (errCode != 0) {
                    for (ZegoStream stream : streams) {
                        if (stream.getStreamId().equals(streamID)) {
                            stream.setState(ZegoStream.StreamState.PlayFail);
                            break;
                        }
                    }
                    ZegoStream currentStream = streams.get(currentShowIndex);
                    if (currentStream.getStreamId().equals(streamID)) {
                    }
                    ToastUtils.showMiddleToast(getActivity(), "拉流失败,请重试");
                }
                // 关闭loading
                if (!streamID.endsWith("_2")) {
                    // Any update for a stream whose id does not end in "_2" hides the loading
                    // overlay, including a failed one.
                    showLoading(false);
                }
                GameBoardManager.getInstance().log("[onPlayStateUpdate], streamID: " + streamID + " ,errorCode: " + errCode + ", currentShowIndex: ");
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoStreamQuality zegoStreamQuality) {
                LogUtil2.d("质量  ： " + zegoStreamQuality.quality);
                // Keeps the last reported quality; a want-play click checks it for value 3.
                netQuality = zegoStreamQuality.quality;
            }

            @Override
            public void onInviteJoinLiveRequest(int i, String s, String s1, String s2) {
            }

            @Override
            public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {
            }

            @Override
            public void onVideoSizeChangedTo(String streamID, int width, int height) {
                // The first video size report marks the stream as playing; only the stream at
                // currentShowIndex is made visible, the other stays hidden until switchCamera.
                for (ZegoStream stream : streams) {
                    if (stream.getStreamId().equals(streamID)) {
                        stream.setState(ZegoStream.StreamState.PlaySuccess);
                        break;
                    }
                }
                // streams must hold an entry at currentShowIndex here; this holds once initStreams
                // has built at least that many streams.
                ZegoStream currentStream = streams.get(currentShowIndex);
                if (currentStream.getStreamId().equals(streamID)) {
                    currentStream.show();
                }
                GameBoardManager.getInstance().log("[onVideoSizeChanged], streamID: " + streamID + ", currentShowIndex: ");
            }
        });

        liveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomID) {
            }

            @Override
            public void onDisconnect(int errorCode, String roomID) {
            }

            @Override
            public void onReconnect(int errorCode, String roomID) {
            }

            @Override
            public void onTempBroken(int errorCode, String roomID) {
            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID) {
            }

            @Override
            public void onRecvCustomCommand(String fromUserID, String fromUserName, String content, String roomID) {
                LogUtil2.d("zego  Recv  =  " + content);
                // Commands are accepted only from the registered anchor user, only for this
                // channel and only when non-empty.
                if (GameBoardManager.getInstance().isAnchorUser(fromUserID)) {
                    // 只处理主播的消息
                    if (TextUtils.equals(channelId, roomID) && !TextUtils.isEmpty(content)) {
                        handleCustomCommand(content);
                    }
                }
            }
        });
    }

    // 观众列表
    private void loadViewerList() {
        // Loads the first page of viewers for this room with os "1", sending the user's token only
        // when signed in; failures are silently ignored.
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("os", "1");
        params.put("page", 0);
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }

        client.get("https://api.liveshow.example/live/userlist/getLiveRoomUserList", params, new BaseJsonHttpResponseHandler<MBUserBaseResult>() {

            protected MBUserBaseResult parse(String json) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(json, MBUserBaseResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected MBUserBaseResult parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                return parse(rawJsonData);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, MBUserBaseResult errorResponse) {
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  MBUserBaseResult response) {
                LogUtil2.d("getViewerList---onSuccess--" + rawJsonResponse);
                // Only a parsed response with code 200 and a non-null user list replaces the
                // strip; anything else keeps the current viewers.
                if (response != null && response.getCode() == 200) {
                    if (response.getData() != null
                            && response.getData().getUser() != null) {
                        viewerUsers.clear();
                        viewerUsers.addAll(response.getData().getUser());
                        fillViewerList();
                        // A new adapter is built on each success and replaces the one that
                        // dispatchMessage adds top viewers to.
                        viewerAdapter = new ViewerListAdapter(getHostActivity(), viewerUsers);
                        viewerListView.setAdapter(viewerAdapter);
                    }
                }
            }
        });
    }

    // 如果在线人数小于3, 用缓存填充
    private void fillViewerList() {
        // Duplicates are removed first. If fewer than 3 viewers remain and more than 3 cached
        // users exist, the first cached users fill the gap up to 3. For example, with 1 viewer and
        // 10 cached users, count = 2, so cached entries 0 and 1 are appended.
        CommonUtils.removeDuplicates(viewerUsers);
        if (viewerUsers.size() < 3 && cachedUsers != null
                && cachedUsers.size() > 3) {
            int count = 3 - viewerUsers.size();
            for (int i = 0; i < count; i++) {
                viewerUsers.add(cachedUsers.get(i));
            }
        }
    }

    // 获取备用观众列表
    private void loadPreviewUsers(final int width) {
        // The badge list is built off the main thread; the handler message goes out only when at
        // least one user was built.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BadgeListBuilder builder = new BadgeListBuilder();
                cachedUsers = builder.build(width);
                if (cachedUsers != null && cachedUsers.size() > 0) {
                    handler.sendEmptyMessage(MSG_UPDATE_VIEWERS);
                }
            }
        }).start();
    }

    /**
     * Showing starts the poster and loading animation at once. Hiding waits 300 ms, then stops the
     * animation and fades the overlay out, and only if it is still visible.
     */
    private void showLoading(final boolean loading) {
        if (loadingLayout != null) {
            if (loading) {
                loadingLayout.setVisibility(View.VISIBLE);
                // The poster comes from the anchor image read in initRoom, which stays empty if no
                // anchor was passed.
                ZalvoTiaApplication.displayImage(loadingPoster, roomImage);
                ((AnimationDrawable) loadingIcon.getDrawable()).start();
            } else {
                if (ViewImageHelper.isVisible(loadingLayout)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil2.d("isshow  loading  = " + loading);

                            ((AnimationDrawable) loadingIcon.getDrawable())
                                    .stop();
                            ViewAnimations.fadeOutAndHide(loadingLayout);
                        }
                    }, 300);
                }
            }
        }
    }

    /***********************
     * 游戏
     *************************/
    private void handleCustomCommand(String content) {
        // Parses an anchor command and routes it by "cmd", passing on "seq", "session_id" and the
        // "data" object as each handler needs. Commands with unparsable JSON or no data object are
        // only logged.
        GameBoardManager.getInstance().log("handler cmd = " + content);
        Map<String, Object> map = parseCommandJson(content);
        if (map == null) {
            GameBoardManager.getInstance().log("[handleRecvCustomCMD] error, map is null");
        } else {
            // Gson maps JSON numbers in an untyped Map to Double, so they are cast to Double
            // before taking the int value. A missing "cmd" or "seq" makes this unboxing throw.
            int command = ((Double) map.get("cmd")).intValue();
            int sequence = ((Double) map.get("seq")).intValue();
            String sessionID = (String) map.get("session_id");
            @SuppressWarnings("unchecked")
            Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
            // Nested JSON objects arrive as Gson LinkedTreeMap instances, which is why the
            // handlers later cast "player" to LinkedTreeMap.
            if (dataMap != null) {
                switch (command) {
                    case CMD_RESPONSE_GAME_INFO:
                        handleResponseGameInfo(sequence, dataMap);
                        break;
                    case CMD_GAME_INFO_UPDATE:
                        handleGameInfoUpdate(dataMap);
                        break;
                    case CMD_REPLY_APPLY:
                        handleApplyResult(sequence, dataMap);
                        break;
                    case CMD_REPLY_CANCEL_APPLY:
                        handleReplyCancelApply(sequence, sessionID, dataMap);
                        break;
                    case CMD_GAME_READY:
                        handleGameReady(sequence, sessionID, dataMap);
                        break;
                    case CMD_REPLY_CONFIRM_BOARD:
                        handleConfirmBoardReply(sequence, sessionID, dataMap);
                        break;
                    case CMD_GAME_RESULT:
                        handleGameResult(sequence, sessionID, dataMap);
                        break;
                    default:
                        break;
                }
            } else {
                GameBoardManager.getInstance().log("[handleRecvCustomCMD] error, data is null");
            }
        }
    }

    /**
     * Returns null for empty text or for any parse exception, which handleCustomCommand logs as a
     * missing map.
     */
    private Map<String, Object> parseCommandJson(String json) {
        Map<String, Object> map = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                // The raw HashMap class is used as the target type, so values get Gson's default
                // types: Double, String, ArrayList or LinkedTreeMap.
                TypeToken<?> jsonType = TypeToken.get(new HashMap<String, Object>().getClass());
                map = gson.fromJson(json, jsonType.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * True while a "play again" round is in progress. It makes handleGameReady pay at once without
     * a dialog and keeps handleGameInfoUpdate from redrawing the queue; resetApplyState and
     * handleGameReady clear it.
     */
    boolean isContinuePlaying = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                exitRoom();
                break;
            case R.id.tv_want_play:
                // Rapid repeat taps on want-play are dropped before any request is sent.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                StatsTracker.recordEventAndSend("93103");
                wantPlayClicked = true;
                // A last reported quality of 3 only warns the user; the request still goes ahead.
                if (netQuality == 3) {
                    ToastUtils.showMiddleToast(getActivity(), "当前网络状态差，会影响您的操作。");
                }
                // While already waiting for a board, a tap opens the queue list instead of
                // applying again.
                if (GameBoardManager.getInstance().getState() == BoardState.WaitingBoard) {
                    queueUpLayout.setVisibility(View.VISIBLE);
                } else {
                    applyForGame();
                }
                break;
            case R.id.vv_float_click:
                // The keyboard is hidden first if it is up; otherwise the input panel is
                // dismissed. The footer comes back only when no keyboard was showing.
                if (inputLayoutHelper != null) {
                    if (isInputShowing) {
                        inputLayoutHelper.hideKeyboard();
                    } else {
                        inputLayoutHelper.dismissPanel();
                    }
                }
                if (!isInputShowing) {
                    footerLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_danmu_switch:
                // Flips the state stored in the switch's tag by setDanmuEnabled.
                setDanmuEnabled(!(((Boolean) danmuSwitchImage.getTag()).booleanValue()));
                break;
            case R.id.iv_share:
                showShareDialog(getActivity());
                break;
            case R.id.iv_switch_camera_line:
                switchCamera();
                break;
            case R.id.tv_wwj_queue_up_apply:
                LogUtil2.d("click---");
                StatsTracker.recordEventAndSend("93108");
                // The button stays disabled until setApplyButtonState re-enables it when a reply
                // arrives. Its selected flag, set there as well, decides between cancelling and
                // applying.
                queueUpApplyButton.setEnabled(false);
                if (queueUpApplyButton.isSelected()) {
                    cancelApply();
                } else {
                    applyForGame();
                }
                break;
            case R.id.vv_queue_up_empty:
                hideQueueUp();
                break;
            case R.id.tv_go_ww_detial:
                Bundle bundle = new Bundle();
                bundle.putString("rid", roomId + "");
                // Opens the room detail page in the float panel with the room id as text.
                floatLayerHelper.show(7, bundle);
                break;
            case R.id.iv_chat:
                StatsTracker.recordEventAndSend("93106");
                // Hides the footer and shows the click catcher, so a tap outside the input panel
                // reaches the vv_float_click branch.
                footerLayout.setVisibility(View.GONE);
                setFloatClickVisible(true);
                inputLayoutHelper.showInputWithFocus(false, false);
                break;
            case R.id.iv_mine:
                if (CommonUtils.isFastClick()) {
                    return;
                }
                StatsTracker.recordEventAndSend("93107");
                openMine();
                break;
            case R.id.ll_money_info:
                startActivity(new Intent(getActivity(), ZhifuActivity.class));
                break;
        }
    }

    private void openMine() {
        CommonUtils.openMinePage(getActivity());
    }

    private void switchCamera() {
        // Needs both streams. It swaps which texture is shown, updates currentShowIndex and passes
        // the new index to the option panel.
        if (streams.size() > 1) {
            if (currentShowIndex == 0) {
                currentShowIndex = 1;
                streams.get(1).show();
                streams.get(0).hide();
            } else {
                currentShowIndex = 0;
                streams.get(0).show();
                streams.get(1).hide();
            }
            if (boardController != null) {
                boardController.setMode(currentShowIndex);
            }
        }
    }

    private void setDanmuEnabled(boolean enable) {
        // Image level 1 marks danmu on and 0 marks it off; the Boolean tag keeps the same state
        // for the click handler.
        if (enable) {
            danmuSwitchImage.setImageLevel(1);
            ViewImageHelper.showView(danmuView);
        } else {
            ViewImageHelper.hideView(danmuView);
            danmuSwitchImage.setImageLevel(0);
        }
        danmuSwitchImage.setTag(enable);
    }

    private void applyForGame() {
        LogUtil2.d("--------applayOpt------");
        // Sends the apply request, or the continue request when isContinuePlaying is set. If
        // sending goes wrong, the board state is reset and the user is asked to apply again.
        GameBoardManager.getInstance().applyOpt(isContinuePlaying, new GameBoardManager.FailListener() {
            @Override
            public void onFail() {
                GameBoardManager.getInstance().reset();
                ToastUtils.showMiddleToast(getActivity(), "预约失败，请重新预约");
            }
        });
    }

    private void cancelApply() {
        // Asks to leave the queue; the queue UI itself changes only when the cancel reply command
        // arrives in handleReplyCancelApply.
        GameBoardManager.getInstance().cancelOpt(new GameBoardManager.FailListener() {
            @Override
            public void onFail() {
                GameBoardManager.getInstance().reset();
                ToastUtils.showMiddleToast(getActivity(), "取消预约失败");
            }
        });
    }

    private void exitRoom() {
        // Releases media and game state before finishing the activity; then clears danmu, drops
        // all pending handler work so no delayed runnable touches the views, and releases chat.
        releaseRoom();
        if (getActivity() != null) {
            getActivity().finish();
        }
        if (danmuView != null) {
            danmuView.clearDanmu();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (chatController != null) {
            chatController.release();
            chatController = null;
        }
    }
    private void releaseRoom() {
        // Undoes the config set in loginZego, stops both streams, leaves the Zego room, releases
        // the board manager and cancels any countdown.
        ZegoLiveRoom.setConfig("prefer_play_ultra_source=0");

        for (ZegoStream stream : streams) {
            stream.stopPlay();
        }
        liveRoom.stopPublishing();
        liveRoom.logoutRoom();
        GameBoardManager.getInstance().release();
        if (boardTimer != null) {
            boardTimer.cancel();
        }
    }
    @Override
    public boolean onBackPressed() {
        // Back closes the float panel first, then the queue list, and only then considers leaving
        // the room.
        if (floatLayerHelper != null && floatLayerHelper.isShowing()) {
            floatLayerHelper.hide();
            return true;
        }
        if (ViewImageHelper.isVisible(queueUpLayout)) {
            queueUpLayout.setVisibility(View.GONE);
            return true;
        }
        // Outside a game, back leaves at once and returns false to let the host finish too. During
        // a game a confirm dialog is shown, and exitRoom runs only from its cancle callback.
        if (GameBoardManager.getInstance().getState() == BoardState.Ended) {
            exitRoom();
            return false;
        } else {
            CommonUtils.showConfirmDialog(getActivity(), getString(
                    R.string.hall_cacle), getString(
                    R.string.ensure), getString(
                    R.string.wwj_exit_tips_in_game),
                    DialogConstants.CONFIRM_DIALOG_TYPE, new CommonUtils.ConfirmCallback() {

                        @Override
                        public void cancle() {
                            exitRoom();
                        }

                        @Override
                        public void confirm(String msg) {
                        }
                    });
        }
        return true;
    }

    @Override
    public void closePanel() {
        exitRoom();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public Activity getActivity2() {
        return getActivity();
    }

    /**
     * Replies must carry the sequence number GameBoardManager last issued or recorded; a mismatch
     * is logged and the command is ignored.
     */
    private boolean checkSeq(int rspSeq) {
        if (GameBoardManager.getInstance().getSeq() != rspSeq) {
            GameBoardManager.getInstance().log("Error, seq mismatch, rspSeq: " + rspSeq + ", currentSeq: " + GameBoardManager.getInstance().getSeq());
            return false;
        }
        return true;
    }

    private boolean checkSessionId(String sessionId) {
        // An empty session id, or one different from the stored session, is rejected.
        if (TextUtils.isEmpty(sessionId) || !sessionId.equals(GameBoardManager.getInstance().getSessionId())) {
            GameBoardManager.getInstance().log("Error, sessionID not equal, my sessionID: " + GameBoardManager.getInstance().getSessionId() + ", sessionID: " + sessionId);
            return false;
        }
        return true;
    }

    /**
     * Compares the signed-in uid as decimal text with the player's "id" string; for example, uid
     * 12345678 matches "12345678" only. With no user signed in, or a null player, the result is
     * false.
     */
    private boolean isSelfPlayer(LinkedTreeMap<String,String> player) {
        if (player == null) {
           GameBoardManager.getInstance().log("Error, player is null");
            return false;
        }

        return null != ZalvoTiaApplication.mUserBase
                && TextUtils.equals(
                "" + ZalvoTiaApplication.mUserBase.getUid(),
                player.get("id"));
    }

    private void resetApplyState() {
        // Returns everything to the idle state: no continue flag, a reset board manager, normal
        // footer buttons and an empty countdown.
        isContinuePlaying = false;
        GameBoardManager.getInstance().reset();
        setBoardingUi(false);
        countdownText.setText("");
    }

    /**
     * Latest stream quality from onPlayQualityUpdate; 0 until the first report.
     */
    private int netQuality = 0;

    /**
     * Handles the reply to an apply request, only for the current seq, for this user and while
     * still Applying. Result 0 stores the session, moves to WaitingBoard, books the game with the
     * server and switches the queue button to cancel. Any other result shows a failure toast and
     * resets.
     */
    private void handleApplyResult(int seq, Map<String, Object> dataMap) {
        if (!checkSeq(seq)) {
            return;
        }

        if (!isSelfPlayer((LinkedTreeMap<String,String>) dataMap.get("player"))) {
            return;
        }

        if (GameBoardManager.getInstance().getState() != BoardState.Applying) {
            return;
        }

        int result = ((Double) dataMap.get("result")).intValue();
        if (result == 0) {
            String sessionID = (String) dataMap.get("session_id");
            // Without a session id the reply is logged and dropped, so the state stays Applying.
            if (TextUtils.isEmpty(sessionID)) {
                GameBoardManager.getInstance().log("[handleApplyResult] error, sessionID is null");
                return;
            }
            GameBoardManager.getInstance().setSessionId(sessionID);
            GameBoardManager.getInstance().setState(BoardState.WaitingBoard);
            appointGame(sessionID);
            setApplyButtonState(true);
        } else {
            Toast.makeText(getActivity(), getString(R.string.wwj_apply_faile), Toast.LENGTH_SHORT).show();
            resetApplyState();
        }
    }

    private void handleReplyCancelApply(int seq, String sessionId, Map<String, Object> dataMap) {
        GameBoardManager.getInstance().log("[handleReplyCancelApply] enter");
        if (!checkSeq(seq)) {
            return;
        }

        if (!checkSessionId(sessionId)) {
            return;
        }

        GameBoardManager.getInstance().log("[handleReplyCancelApply], currentSate: " + GameBoardManager.getInstance().getState());
        if (GameBoardManager.getInstance().getState() != BoardState.WaitingBoard) {
            GameBoardManager.getInstance().log("[handleReplyCancelApply] error, state mismatch");
            return;
        }

        // On a confirmed cancel, the user is removed from the open queue list, the button goes
        // back to apply, and the board state returns to idle.
        resetQueueUpView();
        setApplyButtonState(false);
        resetApplyState();
    }

    /**
     * Called when the machine is ready for this player. An Applying state is moved to
     * WaitingBoard, because this command can arrive before the apply reply. The command's seq is
     * then adopted, and payment starts either through the confirm dialog or, when continuing,
     * straight away.
     */
    private void handleGameReady(int seq, String sessionId, Map<String, Object> dataMap) {
        GameBoardManager.getInstance().log("[handleGameReady] enter");
        if (!checkSessionId(sessionId)) {
            return;
        }

        if (!isSelfPlayer((LinkedTreeMap<String,String>) dataMap.get("player"))) {
            return;
        }

        GameBoardManager.getInstance().log("[handleGameReady], currentSate: " + GameBoardManager.getInstance().getState());

        if (GameBoardManager.getInstance().getState() == BoardState.Applying) {
            GameBoardManager.getInstance().log("[handleGameReady], fix state");
            GameBoardManager.getInstance().setState(BoardState.WaitingBoard);
        }

        if (GameBoardManager.getInstance().getState() != BoardState.WaitingBoard) {
            GameBoardManager.getInstance().log("[handleGameReady] error, state mismatch");
            return;
        }

        // This seq does not go through checkSeq; it becomes the current seq that later replies
        // must match.
        GameBoardManager.getInstance().setSeq(seq);

        // No second dialog is opened while one is already pending, and a continue round skips the
        // dialog.
        if (!isStartingGame) {
            if (!isContinuePlaying) {
                startPayFlow(0);
            }
        }
        if (isContinuePlaying) {
            isContinuePlaying = false;
            GameBoardManager.getInstance().log("[handleGameReady], continue to play");
            continueGame();
        }
    }
    /**
     * Handles the reply to the board confirmation, for the current seq and session only and only
     * in ConfirmBoard. Result 0 moves to Boarding, shows the play controls and starts the
     * 30-second countdown when GameBoardManager allows boarding. Any other result shows a short
     * failure toast.
     */
    private void handleConfirmBoardReply(int seq, String sessionId, Map<String, Object> dataMap) {
        GameBoardManager.getInstance().log("handleConfirmBoardReply enter");
        if (!checkSeq(seq)) {
            return;
        }

        if (!checkSessionId(sessionId)) {
            return;
        }

        GameBoardManager.getInstance().log("[handleConfirmBoardReply], currentSate: " + GameBoardManager.getInstance().getState());
        LogUtil2.d("thread  info  : " + Thread.currentThread().getName());
        if (GameBoardManager.getInstance().getState() != BoardState.ConfirmBoard) {
            GameBoardManager.getInstance().log("[handleConfirmBoardReply] error, state mismatch");
            return;
        }

        int result = ((Double) dataMap.get("result")).intValue();
        if (result == 0) {

            // Any previous countdown is stopped, so two timers never update the label at once.
            if (boardTimer != null) {
                boardTimer.cancel();
            }
            if (GameBoardManager.getInstance().canBoard()) {
                GameBoardManager.getInstance().setState(BoardState.Boarding);
                setBoardingUi(true);

                // Ticks every 500 ms for 30 s, showing whole seconds rounded up. For example,
                // 29600 ms left shows 29+1 = "30s", and 400 ms left shows "1s".
                boardTimer = new CountDownTimer(30 * 1000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks after the state has moved on, for example after a catch, leave the
                        // label untouched.
                        if (GameBoardManager.getInstance().getState() == BoardState.Boarding) {
                            countdownText.setVisibility(View.VISIBLE);
                            countdownText.setText(millisUntilFinished / 1000+1 + "s");
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Only a countdown that ends while still Boarding is reported as a timeout
                        // to GameBoardManager.
                        if (GameBoardManager.getInstance().getState() == BoardState.Boarding) {
                            countdownText.setText("");
                            GameBoardManager.getInstance().onCountdownTimeout();
                        }
                    }
                }.start();
            }
        } else {
            ToastUtils.showShortToast(getActivity(), "上机校验失败");
        }
    }

    /**
     * Handles the game result for this session and player. Outside WaitingGameResult, it reports
     * the result back with the current continue flag and stops. Otherwise it shows the result
     * dialog once and saves the result with the server.
     */
    private void handleGameResult(int seq, String sessionId, Map<String, Object> dataMap) {
        GameBoardManager.getInstance().log("[handleGameResult] enter");

        if (!checkSessionId(sessionId)) {
            return;
        }

        LinkedTreeMap<String, String> player = (LinkedTreeMap<String, String>) dataMap.get("player");
        if (!isSelfPlayer(player)) {
            return;
        }

        GameBoardManager.getInstance().log("[handleGameResult], currentSate: " + GameBoardManager.getInstance().getState());
        if (!(GameBoardManager.getInstance().getState() == BoardState.WaitingGameResult)) {
            GameBoardManager.getInstance().reportResult(seq, isContinuePlaying);
            GameBoardManager.getInstance().log("[handleGameResult], remain handleGameResult from Server");
            return;
        }

        int result = ((Double) dataMap.get("result")).intValue();
        // The encrypted result from the command is passed on unchanged for the server to check.
        if (!isShowingResult) {
            showGameResult(result, seq);
            saveGameResult(result, sessionId, (String) dataMap.get("encrypted_result"));
        }
    }

    /**
     * Stores the game duration from a reply that matches the current seq; a missing "game_time"
     * makes the Double unboxing throw.
     */
    private void handleResponseGameInfo(int seq, Map<String, Object> dataMap) {
        GameBoardManager.getInstance().log("[handleResponseGameInfo] enter");
        if (!checkSeq(seq)) {
            return;
        }
        int gameTime = ((Double) dataMap.get("game_time")).intValue();
        GameBoardManager.getInstance().setGameTime(gameTime);
    }

    /**
     * Queue updates are ignored during a continue round, so the queue list does not open between
     * rounds.
     */
    private void handleGameInfoUpdate(Map<String, Object> dataMap) {
        GameBoardManager.getInstance().log("[handleGameInfoUpdate] enter is continue :" + isContinuePlaying);
        if (!isContinuePlaying) {
            updateQueueState(dataMap);
        }
    }

    private void resetQueueUpView() {
        // Only an open list with an adapter is changed.
        if (ViewImageHelper.isVisible(queueUpLayout) && queueUpAdapter != null) {
            // 移除自己在列表中的位置
            queueUpAdapter.removeSelfFromTop();
        }
    }

    /**
     * Redraws the queue only after a want-play click or while the list is open, and clears the
     * click flag. The current player is put at the head of the queue. For example, player "7" with
     * queue ["9"] gives ["7","9"], whose size 2 shows the list.
     */
    private void updateQueueState(Map<String, Object> dataMap) {
        GameBoardManager.getInstance().log("[handleGameInfoUpdate] enter = " + wantPlayClicked);
        if (wantPlayClicked || ViewImageHelper.isVisible(queueUpLayout)) {
            wantPlayClicked = false;
            Map<String, Object> player = (Map<String, Object>) dataMap.get("player");
            String playerID = (String) player.get("id");
            ArrayList<Map<String, Object>> queue = (ArrayList<Map<String, Object>>) dataMap.get("queue");
            // A player map without "id" throws here. A player with an empty id is not added, so an
            // idle machine with an empty queue leaves just the waiting users.
            if (!TextUtils.isEmpty(playerID) && queue != null) {
                queue.add(0, player);
            }
            // A queue of one entry opens nothing unless the list is already visible. An empty
            // queue is only possible while the list is visible, and it closes the list after 300
            // ms.
            if (queue != null && (queue.size() > 1 || ViewImageHelper.isVisible(queueUpLayout))) {
                if (queue.size() == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideQueueUp();
                        }
                    }, 300);
                } else {
                    showQueueUp(queue, playerID);
                }
            }
        }

        if (GameBoardManager.getInstance().getState() == BoardState.Ended || GameBoardManager.getInstance().getState() == BoardState.Applying) {
            GameBoardManager.getInstance().getState();
        } else if (GameBoardManager.getInstance().getState() == BoardState.WaitingBoard || GameBoardManager.getInstance().getState() == BoardState.ConfirmBoard) {
            GameBoardManager.getInstance().getState();
            return;
        }
    }

    /**
     * Loads user details for the queue ids and fills the queue list with them. The result decides
     * whether the button offers cancel (the returned list starts with this user) or apply.
     */
    private void showQueueUp(final ArrayList<Map<String, Object>> queue, final String playingID) {
        GameBoardManager.getInstance().log("[showQueueUpView] enter ");
        NSHttpClient client = NSHttpClient.getInstance();
        StringBuffer sb = new StringBuffer();
        RequestParams params = new RequestParams();
        // Joins the ids with commas and no spaces, for example ids "11","22","33" become
        // "11,22,33".
        for (int i = 0; i < queue.size(); i ++) {
            String uid = (String) queue.get(i).get("id");
            if (i > 0) {
                sb.append(",");
                sb.append(uid);
            } else {
                sb.append(uid);
            }
        }
        params.put("que_uids", sb.toString());
        client.post("https://api.liveshow.example/game/doll/userlist", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int httpCode, Header[] headers, String s) {
                LogUtil2.d(" requestQueueUpUserInfo onSuccess = " + s);
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    WwjQueueUpResp resp = gson.fromJson(s,
                            WwjQueueUpResp.class);
                    if (resp.getCode() == 200) {
                        if (queueUpAdapter == null) {
                            queueUpAdapter = new UpQueueAdapter(getActivity());
                            queueUpList.setAdapter(queueUpAdapter);
                        }
                        queueUpAdapter.setPlayingUid(playingID);
                        queueUpAdapter.setUsers(resp.getData());
                        queueUpLayout.setVisibility(View.VISIBLE);

                        // The first returned user is compared with the signed-in uid, so the
                        // response must contain at least one user and someone must be signed in.
                        if (queueUpAdapter.users.get(0).getUid() == ZalvoTiaApplication.mUserBase
                                .getUid()) {

                            // 第一个是自己,设置为取消预约
                            setApplyButtonState(true);
                        } else {
                            setApplyButtonState(false);
                        }

                    } else {
                        ToastUtils.showMiddleToast(getActivity(),"获取排队列表失败:" + resp.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showMiddleToast(getActivity(),"服务器异常，获取排队信息出错!");
            }
        });
    }

    private void hideQueueUp() {
        // Hides the queue list without changing the apply state; the user stays queued.
        ViewImageHelper.hideView(queueUpLayout);
    }

    private void setApplyButtonState(boolean start) {
        // Always re-enables the button disabled by the click handler. Selected means the next
        // click cancels; unselected means it applies.
        LogUtil2.d("--switchQuqueUpApplyBtnState---");
        if (queueUpApplyButton != null) {
            queueUpApplyButton.setEnabled(true);
            if (start) {
                queueUpApplyButton.setSelected(true);
                queueUpApplyButton.setText("取消排队");
            } else {
                queueUpApplyButton.setSelected(false);
                queueUpApplyButton.setText("申请游戏");
            }
        }
    }

    // payForGame
    private void continueGame() {
        // Calls the payGame endpoint for the current session with a millisecond time stamp. On
        // code 200 it confirms payment with the returned config and that same time stamp. On an
        // error code it declines payment and resets; on network failure it resets the apply state.
        NSHttpClient client = NSHttpClient.getInstance();
        final long timeStamp = System.currentTimeMillis();
        RequestParams params = new RequestParams();
        params.put("rid", roomInfo.getRid());
        params.put("session_id", GameBoardManager.getInstance().getSessionId());
        params.put("time_stamp", timeStamp);

        client.post("https://api.liveshow.example/game/doll/payGame", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int httpCode, Header[] headers, String s) {

                LogUtil2.d(" payForGame  onSuccess = " + s);
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    WwjConfigResp resp = gson.fromJson(s, WwjConfigResp.class);
                    if (resp.getCode() == 200) {
                        GameBoardManager.getInstance().confirmPay(true, resp
                                .getData().getConfig(), timeStamp, new GameBoardManager.FailListener() {
                            @Override
                            public void onFail() {
                                LogUtil2.d("onSendFail 上机失败，请联系客服。");
                                GameBoardManager.getInstance().reset();
                            }
                        });
                    } else {
                        // The decline carries a fresh time stamp rather than the one sent in the
                        // request, and the board state is reset right after it.
                        GameBoardManager.getInstance().confirmPay(false, null,System.currentTimeMillis(), new GameBoardManager.FailListener() {
                            @Override
                            public void onFail() {
                                resetApplyState();
                            }
                        });
                        GameBoardManager.getInstance().reset();
                        ToastUtils.showMiddleToast(getActivity(),
                                "支付失败 :" + resp.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                LogUtil2.d("onFailure = " + s);
                resetApplyState();
                ToastUtils.showMiddleToast(getActivity(),
                        "开始游戏请求失败请重新预约!");
            }
        });

    }

    // appointGame
    private void appointGame(String sessionID) {
        // Books the game with the server for the new session; the reply is only logged, and the
        // board flow does not wait for it.
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomInfo.getRid());
        params.put("session_id", sessionID);

        client.post("https://api.liveshow.example/game/doll/appointGame", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int httpCode, Header[] headers, String s) {
                LogUtil2.d("onSuccess = " + s);
            }

            @Override
            public void onFailure(int httpCode, Header[] headers, String s, Throwable throwable) {
                LogUtil2.d("onFailure = " + s);
            }
        });
    }

    /**
     * True while the pay dialog is open, so handleGameReady does not open another one.
     */
    private boolean isStartingGame = false;

    /**
     * 弹出是否支付开始游戏的对话框
     */
    private void startPayFlow(int dialogType) {
        // Shows the start dialog of the given type. Confirming type 0 pays through continueGame,
        // and confirming type 1 leaves the room. Giving up declines payment and resets the apply
        // state.
        isStartingGame = true;
        WwjSupportDialogs.showConfirmDialog(getActivity(), dialogType, false, new WwjSupportDialogs.PlayDialogListener() {

            @Override
            public void onConfirm(int type) {
                isStartingGame = false;
                if (type == 0) {
                    LogUtil2.d("----payForGame");
                    StatsTracker.recordEventAndSend("93104");
                    continueGame();
                } else if (1 == type) {
                    LogUtil2.d("----finish");
                    closePanel();
                }
            }

            @Override
            public void onGiveUp() {
                // The apply state is reset right after declining, without waiting for the decline
                // to go through.
                isStartingGame = false;
                GameBoardManager.getInstance().confirmPay(false, null,System.currentTimeMillis(),new GameBoardManager.FailListener() {
                    @Override
                    public void onFail() {
                        resetApplyState();
                    }
                });
                resetApplyState();
            }

        });
    }

    /**
     * While boarding, the chat, balance, profile and want-play controls are hidden, the play
     * controls are shown and the queue list is closed. Ending restores the footer controls and
     * hides the play controls, but does not reopen the queue.
     */
    private void setBoardingUi(boolean isBeginning) {
        if (isBeginning) {
            chatButton.setVisibility(View.GONE);
            moneyInfoLayout.setVisibility(View.GONE);
            mineButton.setVisibility(View.GONE);
            wantPlayButton.setVisibility(View.GONE);
            if (boardController != null) {
                boardController.show();
            }
            if (ViewImageHelper.isVisible(queueUpLayout)) {
                queueUpLayout.setVisibility(View.GONE);
            }
        } else {
            chatButton.setVisibility(View.VISIBLE);
            moneyInfoLayout.setVisibility(View.VISIBLE);
            mineButton.setVisibility(View.VISIBLE);
            wantPlayButton.setVisibility(View.VISIBLE);
            if (boardController != null) {
                boardController.hide();
            }
        }
    }

    /**
     * Builds the win or loss text and shows the result dialog. Its buttons report the outcome for
     * this seq and either start another round or reset. The flag that blocks a second dialog is
     * cleared only by those two buttons.
     */
    private void showGameResult(final int result, final int seq) {
        LogUtil2.d("____showGameResult___");
        isShowingResult = true;
        SpannableString messageSpan = null;
        if (result == 1) {
            String message = getString(R.string.wwj_dialog_gm_result_success, roomInfo.getNickname());
            messageSpan = new SpannableString(message);

            // The highlight covers the last nickname-length characters of the message. For
            // example, a 12-character message with the nickname "Ann" colours characters 9 to 11,
            // which matches the name only if the format string ends with it.
            int start = messageSpan.length()-roomInfo.getNickname().length();
            int end = messageSpan.length();
            messageSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.wwj_award_name_color)),
                    start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            String message = getString(R.string.wwj_dialog_gm_result_fial);
            messageSpan = new SpannableString(message);
        }
        WwjSupportDialogs.showGameResultDialog(getActivity(), result, messageSpan, new WwjSupportDialogs.ResultDialogListener() {

            @Override
            public void onPlayAgain() {
                LogUtil2.d("继续游戏");
                StatsTracker.recordEventAndSend("93105");
                // Reports that the player continues, then re-applies with isContinuePlaying set,
                // so the next game-ready pays without a dialog.
                GameBoardManager.getInstance().reportResult(seq, true);
                continueGameFlag();
                isShowingResult = false;
            }

            @Override
            public void onNext() {
                LogUtil2.d("取消----");
                GameBoardManager.getInstance().reportResult(seq, false);
                resetApplyState();
                isShowingResult = false;
            }

            @Override
            public void onShare(int shareType) {
                ShareHelper.shareRoomByType(getActivity(), shareType,roomInfo);
            }
        });
    }

    /**
     * Sends the result, the session and the encrypted result from the command to the server. Only
     * problems are shown to the user; a code 200 reply needs no action.
     */
    private void saveGameResult(int result, String sessionID, String token) {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomInfo.getRid());
        params.put("result", result);
        params.put("session_id", sessionID);
        params.put("encrypted_result", token);

        client.post("https://api.liveshow.example/game/doll/saveResult", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            protected BaseResultInfo parseResponse(String s, boolean b) throws Throwable {
                return parseBody(s, b);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, BaseResultInfo baseResultInfo) {
                handleSuccess(i, headers, s, baseResultInfo);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, BaseResultInfo baseResultInfo) {
                handleFailure(i, headers, throwable, s, baseResultInfo);
            }

            public void handleSuccess(int code, Header[] header, String str, BaseResultInfo result) {
                if (null != result) {
                    if (200 == result.getCode()) {
                    } else {

                        ToastUtils.showShortToast(getActivity(), "异常 :" + result.getCode() + "msg :" + result.getMessage());
                    }
                } else {
                    ToastUtils.showShortToast(getActivity(), "结果校验异常，请联系客服");
                }
            }

            public void handleFailure(int code, Header[] hearders, Throwable t, String msg, BaseResultInfo result) {
                ToastUtils.showShortToast(getActivity(), "结果校验请求异常，请联系客服");
            }

            protected BaseResultInfo parseBody(String data, boolean isFailure) throws Throwable {
                LogUtil2.d("parseResponse = " + data);
                // An empty body yields null, which handleSuccess reports as a check error;
                // malformed JSON makes Gson throw out of this parse.
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    return gson.fromJson(data, BaseResultInfo.class);
                }
                return null;
            }
        });
    }

    private void showWinToast() {
        ToastUtils.showShortToast(getActivity(), "恭喜中奖了");
    }


    /*******************
     * zego  api
     ***********************/
    private ZegoStream createStream(int index, String streamId) {
        // Index 0 binds the main texture view and the first set of state texts; any other index
        // uses the second view and texts.
        String[] states;
        TextureView view;
        if (index == 0) {
            states = getResources().getStringArray(R.array.video1_state);
            view = mainTextureView;
        } else {
            states = getResources().getStringArray(R.array.video2_state);
            view = secondTextureView;
        }
        return new ZegoStream(streamId, view, states);
    }

    /**
     * Builds streams from at most the first two trimmed ids and never rebuilds once two exist. For
     * example, ids ["a"] give a single stream on the main view, and playStreams still refuses to
     * play it.
     */
    private void initStreams() {
        trimStreamIds();
        int count = streamIds.size() >= 2 ? 2 : streamIds.size();
        // Once two streams exist, later calls keep the existing objects, so a second login does
        // not replace streams that may still be playing.
        if (streams.size() >= 2) {
            return;
        }
        streams.clear();
        for (int i = 0; i < count; i ++) {
            ZegoStream stream = createStream(i, streamIds.get(i));
            streams.add(stream);
        }
    }

    private void continueGameFlag() {
        // The flag must be set before applyForGame, which passes it on to the apply request.
        isContinuePlaying = true;
        GameBoardManager.getInstance().prepareContinue();
        applyForGame();
    }

    /**
     * Shows a bottom share sheet with five fixed share targets. A tap dismisses the sheet and
     * shares roomInfo to the platform matching the tapped type key; the cancel text only
     * dismisses.
     */
    private void showShareDialog(final Activity ac) {
        final List<String> shareTypes = new ArrayList<String>();
        shareTypes.add("wx_frend");
        shareTypes.add("wx_circle");
        shareTypes.add("qq_frend");
        shareTypes.add("qq_zone");
        shareTypes.add("wb");
        ShareAlerDialog dialog = null;
        dialog = new ShareAlerDialog(ac, R.style.share_dialog);
        dialog.show();
        // The layout is set after show, because the dialog window is sized and styled only once
        // the dialog exists.
        dialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(ac),
                CommonUtils.dip2px(ac, 190.5f));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        View dialogView = LayoutInflater.from(ac).inflate(
                R.layout.ns_share_dialog, null);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(dialogView);
        window.setWindowAnimations(R.style.bottomAnimation);

        GridView otherGridView = (GridView) dialogView.findViewById(R.id.gv_share);
        TextView tv_cancle = (TextView) dialogView
                .findViewById(R.id.tv_share_cache);

        otherGridView.setAdapter(new ShareAdapter(ac, shareTypes));
        final ShareAlerDialog theDialog = dialog;
        // 分享
        otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                if (null != theDialog) {
                    theDialog.dismiss();
                }
                // The position indexes shareTypes directly, so the adapter must list the targets
                // in the same order.
                String type = shareTypes.get(position);
                if ("wx_frend".equals(type)) {
                    ShareHelper.shareRoomToAll(ac, SHARE_MEDIA.WEIXIN, roomInfo);
                } else if ("wx_circle".equals(type)) {
                    ShareHelper.shareRoomToAll(ac, SHARE_MEDIA.WEIXIN_CIRCLE, roomInfo);
                } else if ("qq_frend".equals(type)) {
                    ShareHelper.shareRoomToAll(ac, SHARE_MEDIA.QQ, roomInfo);
                } else if ("qq_zone".equals(type)) {

                    ShareHelper.shareRoomToAll(ac, SHARE_MEDIA.QZONE, roomInfo);
                } else if ("wb".equals(type)) {
                    ShareHelper.shareRoomToAll(ac, SHARE_MEDIA.SINA, roomInfo);
                }
            }
        });
        // 取消
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != theDialog) {
                    theDialog.dismiss();
                }
            }
        });
    }

    @Override
    public int getOnlineCount() {
        // Reports 0 to callers through LiveRoomHost; the shown head count comes from roomInfo in
        // dispatchMessage instead.
        return 0;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public UserBase getAnchorUser() {
        return null;
    }

    @Override
    public UserBase getOwnerUser() {
        return null;
    }

    /**
     * From here to the end of the class, empty bodies and fixed null, false or 0 returns mean that
     * calls through LiveRoomHost change nothing in this room, and callers get those fixed values
     * back.
     */
    @Override
    public void setRoomMode(int mode) {

    }

    @Override
    public void setLoading(boolean active) {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public RoomInfo getRoomInfo() {
        // Returns the WwjRoomInfo set by enter-room, or null before that response arrives.
        return this.roomInfo;
    }

    @Override
    public void closeDrawer() {
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public void removeUser(UserBase leaveUser) {

    }

    @Override
    public void addUser(UserBase enterUser) {

    }

    @Override
    public void updateUser(UserBase updateUser) {

    }

    @Override
    public ArrayList<UserBase> getUserList() {
        return null;
    }

    @Override
    public void playEntryAnimation() {

    }

    @Override
    public void showToast(String toastText) {

    }

    @Override
    public void setCurrentPage(int index) {
    }

    @Override
    public UserBase getCurrentUser() {
        return null;
    }

    @Override
    public void reloadRoom() {

    }

    @Override
    public void sendMessage(String noticeMsg) {

    }

    @Override
    public void blockUser(UserBase blockUser) {

    }

    @Override
    public void kickUser(UserBase user) {

    }

    @Override
    public boolean isShowingPanel() {
        return false;
    }

    @Override
    public void dismissDialog() {

    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public void setMicEnabled(boolean enabled) {

    }

    @Override
    public String getRoomId() {
        // Reports the numeric room id as text, "-1" when no room argument was parsed.
        return roomId+"";
    }

    @Override
    public View getRootView() {
        return null;
    }

    @Override
    public void stopAnimation() {
    }

    @Override
    public void scrollToBottom() {
    }

    @Override
    public void refreshUserList() {
    }

    @Override
    public void resetState() {
    }

    @Override
    public ViewPager getViewPager() {
        return null;
    }

    @Override
    public ViewStub getEmptyStub() {
        return null;
    }

    @Override
    public ChatController getMessageList() {
        // Exposes the chat controller created in handleEnterResult; null until chat has been
        // connected.
        return this.chatManager;
    }

    @Override
    public GameSocketManager getRankAdapter() {
        return null;
    }

    @Override
    public LiveChatFragment2 getDataStore() {
        return null;
    }

    @Override
    public void onRefresh() {
    }
    @Override
    public LiveGiftPanel getGiftPanel() {
        return null;
    }
}
