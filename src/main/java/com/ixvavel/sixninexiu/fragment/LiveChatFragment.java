/*
 * Runs the chat layer of a live room: the public chat list, the viewer strip, the footer buttons,
 * and the gift, seat, private-chat, PK, red-packet, luck-draw, screenshot and share panels over
 * the video. Its setup takes several steps. newInstance stores the room id and type, onCreate
 * reads them back, and onCreateView inflates the layout once, running initView and then initData.
 * The owner must call setChatBarManager and setViewPager, and setEnterRoom builds the room-bound
 * managers once a RoomInfo exists. Chat-socket events enter through handleChatMessage, which first
 * offers every payload to addChatMessage for the public list and then applies side effects by
 * message id. Timed and cross-thread UI work goes through uiHandler, and the fragment shares
 * roomInfo and the application-wide user object with the panels it creates.
 */
package com.ixvavel.sixninexiu.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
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
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.FeedbackActivity;
import com.ixvavel.sixninexiu.activity.ServiceCenterActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.PublicChatAdapter;
import com.ixvavel.sixninexiu.adapter.ShareAdapter;
import com.ixvavel.sixninexiu.adapter.ViewerListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ActivityInformation;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.CallBack;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.DanmuItem;
import com.ixvavel.sixninexiu.bean.DynamicAnchorInfo;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.bean.HtmlUserInfo;
import com.ixvavel.sixninexiu.bean.MBUserBaseResult;
import com.ixvavel.sixninexiu.bean.PKAnchorInfo;
import com.ixvavel.sixninexiu.bean.PKBlackHouse;
import com.ixvavel.sixninexiu.bean.RedPacket;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.RoomSystemMessage;
import com.ixvavel.sixninexiu.bean.ShareAdvertise;
import com.ixvavel.sixninexiu.bean.ShareInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.AdBannerController;
import com.ixvavel.sixninexiu.common.util.AnchorInfoPanel;
import com.ixvavel.sixninexiu.common.util.BadgeListBuilder;
import com.ixvavel.sixninexiu.common.util.ChatConnection;
import com.ixvavel.sixninexiu.common.util.ChatManager;
import com.ixvavel.sixninexiu.common.util.LiveRoomState;
import com.ixvavel.sixninexiu.common.util.ChatPanelController;
import com.ixvavel.sixninexiu.common.util.ChatController;
import com.ixvavel.sixninexiu.common.util.ChatInputPanel;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.EggImageUtils;
import com.ixvavel.sixninexiu.common.util.EnterRoomHelper2;
import com.ixvavel.sixninexiu.common.util.ImageUtils;
import com.ixvavel.sixninexiu.common.util.LatelyUserPanel;
import com.ixvavel.sixninexiu.common.util.LiveFloatPanel;
import com.ixvavel.sixninexiu.common.util.LiveGiftEffects;
import com.ixvavel.sixninexiu.common.util.LiveGiftManager2;
import com.ixvavel.sixninexiu.common.util.LiveGiftPanel;
import com.ixvavel.sixninexiu.common.util.LiveGiftView;
import com.ixvavel.sixninexiu.common.util.LiveLuckDrawManager;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.MbOperationDialog;
import com.ixvavel.sixninexiu.common.util.NicknameEditDialog;
import com.ixvavel.sixninexiu.common.util.SofaSeatManager;
import com.ixvavel.sixninexiu.common.util.PageNavigator;
import com.ixvavel.sixninexiu.common.util.PkAnchorPanel;
import com.ixvavel.sixninexiu.common.util.PkResultDialog;
import com.ixvavel.sixninexiu.common.util.PrivateChatPanel;
import com.ixvavel.sixninexiu.common.util.QrCodeGenerator;
import com.ixvavel.sixninexiu.common.util.GameSocketManager;
import com.ixvavel.sixninexiu.common.util.RechargeGuideDialog;
import com.ixvavel.sixninexiu.common.util.RedPacketView;
import com.ixvavel.sixninexiu.common.util.RunwayMessageRenderer;
import com.ixvavel.sixninexiu.common.util.ScreenCaptureHelper;
import com.ixvavel.sixninexiu.common.util.ShareHelper;
import com.ixvavel.sixninexiu.common.util.ThreadPoolManager;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.ViewImageHelper;
import com.ixvavel.sixninexiu.common.util.WebViewInterface;
import com.ixvavel.sixninexiu.game.MySharedPrefs;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.net.ChatClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;
import com.ixvavel.sixninexiu.lib.view.widget.PeriscopeLayout;
import com.ixvavel.sixninexiu.view.RoundProgressBar;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.service.LuckDrawDownLoadService;
import com.ixvavel.sixninexiu.settings.EgeSettingsStore;
import com.ixvavel.sixninexiu.view.ShareAlerDialog;
import com.ixvavel.sixninexiu.view.TextViewRunway;
import com.ixvavel.sixninexiu.view.XCDanmuView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Besides driving its own views, this class serves as the host and panel controller passed into
 * the helpers it creates. Several of those interface methods are empty here or return null, 0 or
 * false (getRankAdapter, getGiftPanel, getOnlineCount, isLoggedIn, getDataStore, getAnchorUser and
 * others), so helpers get nothing useful back from those calls.
 */
public class LiveChatFragment extends BaseLazyFragment implements View.OnClickListener, LiveRoomHost, ChatPanelController {
    /**
     * The uiHandler "what" code for one tick of the heart progress ring. It is kept well apart
     * from the small codes 0 to 6 that the handler also uses.
     */
    private static final int MSG_PROGRESS_UPDATE = 4000;
    /**
     * Request code checked in onActivityResult. requestScreenCapture starts the capture intent
     * through the hosting activity with this code.
     */
    private static final int REQUEST_SCREENSHOT = 14;

    private AnchorInfoPanel roomHeaderManager;
    /**
     * Set from outside through setChatBarManager. addChatMessage (via isShowTip),
     * switchScreenMode, openChatPanel and several message cases call it without a null check, so
     * it must be set before chat messages or screen-mode changes arrive.
     */
    public MbLiveRoomFragment chatBarManager;
    private ViewStub inputStub, occupySeatStub, privateChatStub, giftNumInputStub,
            recentPrivateChatStub, webViewStub, pkCompetitionStub,
            lockViewStub, luckDrawStub, floatContentStub;
    private SofaSeatManager giftNoticeManager;
    private AdBannerController activityPosterManager;
    private PrivateChatPanel privateChatManager;
    private LiveGiftManager2 giftPanelManager;
    private ChatInputPanel inputManager;
    private LiveLuckDrawManager luckDrawManager;
    private LiveFloatPanel sidePanelManager;
    private PkAnchorPanel pkManager;
    private PkResultDialog pkResultManager;
    /**
     * Stays null until setEnterRoom receives the room. Many click and message paths read it, so
     * they assume the room has already been entered.
     */
    public RoomInfo roomInfo;
    /**
     * Created in setEnterRoom. getMessageList, getOwnerUser, getUserList and updateUser all go
     * through it, so those calls need the room to have been entered first.
     */
    public ChatManager roomUserManager;
    private PeriscopeLayout periscopeLayout;
    private TextView heartNumText;
    private RoundProgressBar heartProgress;
    public RelativeLayout heartLayout, natureStarLayout;
    public ImageView natureStarImage;
    private LatelyUserPanel recentPrivateChatManager;
    private NicknameEditDialog roomEditManager;
    private MbOperationDialog purchaseManager;
    private RechargeGuideDialog firstChargeGuide;
    private View footerLayout, shareButton, sofaButton, giftButton, chatButton;
    private ImageView privateChatButton, screenModeButton, screenshotButton,
            privateChatFlag, firstChargeImage;
    public ImageView starNumImage;
    private XCDanmuView danmuView;
    private ListView chatListView;
    private ViewPager viewPager;

    private PublicChatAdapter publicChatAdapter;
    RunwayMessageRenderer liveMessageManager;
    /**
     * Filled by loadViewerList with the server's viewers, after stealth users are removed. Robot
     * users are then appended either right away or later by uiHandler message 0, whichever
     * finishes last.
     */
    private List<UserBase> viewerList = new ArrayList<>();
    private HorizontalListView viewerListView;
    private ViewerListAdapter viewerAdapter;
    /**
     * Panel indices passed to LiveFloatPanel.show. PANEL_PROFILE is the one showSongPanel uses;
     * other callers pass the literals 2 to 6 directly.
     */
    private final int PANEL_PROFILE = 1;
    private final int PANEL_GIFT = 2;
    private final int PANEL_SHARE = 3;
    private String roomId;
    private int roomType;
    private FrameLayout groupGiftLayout, redPacketLayout;
    LinearLayout broadcastLayout, pkAnchorInfoLayout;
    TextViewRunway giftMarqueeView, broadcastMarqueeView;
    private AnimationDrawable firstChargeAnim, natureStarAnim;
    /**
     * True while the video is in full-screen layout. It is toggled by the screen-mode button, set
     * once by initScreenMode, and read by switchScreenMode and message 46.
     */
    public boolean fullScreen = false;
    public boolean activityLoaded = false;
    /**
     * viewerListLoaded and robotsAdded work together to merge robot users into the viewer list
     * exactly when both lists are ready. bottomPanelShown tracks whether the sofa-seat panel is
     * open, so that the back key and onRefresh can close it.
     */
    private boolean viewerListLoaded = false, robotsAdded = false, bottomPanelShown;
    /**
     * True while a LiveFloatPanel page opened by this class is showing. The back key and the
     * action_mblive_back broadcast use it to hide that panel first.
     */
    private boolean sidePanelOpen = false;
    public PopupWindow.OnDismissListener popupDismissListener;
    private RedPacketView redPacketManager;
    private UserBase anchorUser;
    public AnchorInfo anchorInfo;
    private ArrayList<UserBase> robotUsers;
    boolean inputPanelShown;
    /**
     * Cleared while a share-data request is in flight, so repeated share clicks do not start
     * overlapping requests. It is set back to true on both success and failure.
     */
    private boolean shareEnabled = true;
    private boolean activityPosterShown = false;
    /**
     * Effect settings that decide whether gift and win effects play. It starts as a store built
     * from the activity in initData and is replaced by the chat bar's settings in setEnterRoom.
     */
    public EgeSettingsStore chatManager;
    private WebView activityWebView;
    private View pkAnchorInfoView, floatClickView, activityPosterView;
    /**
     * Set in onDestroy and cleared in onCreateView. Message handlers check it before creating red
     * packets, PK result dialogs and love-fans hints, so no UI is built for a dead fragment.
     */
    private boolean destroyed = false;

    /**
     * Current value of the heart progress ring. It runs from 0 to 101: the handler draws values up
     * to 100, then stops once the value passes 100.
     */
    private int progressValue = 0;
    private String screenshotFileName;
    private Dialog screenshotDialog;
    /**
     * screenshotBitmap holds the composed share image. It is null until composeScreenshot
     * finishes, so the share buttons ignore taps until then. The qr* bitmaps are cached after
     * their first use.
     */
    Bitmap screenshotBitmap, qrCodeBitmap, qrBackgroundBitmap, qrIconBitmap;
    /**
     * Count of hearts shown next to the heart button. It is updated by messages 55, the lover
     * listener and showToast, and parsed as an int when the heart button sends hearts.
     */
    private String loverCountText = "5";
    /**
     * True while the "unread messages" bar is shown. New chat lines are then appended without
     * scrolling, and the bar's counter goes up.
     */
    private boolean lockViewShown = false;
    private View lockView;
    private TextView lockText;
    /**
     * Number of lines that arrived while the unread bar was up. showLockView sets it to 1,
     * updateLockView adds to it, and hideLockView sets it to 0.
     */
    private int unreadCount;
    /**
     * Set for two seconds after the unread bar is tapped (cleared by uiHandler message 6). While
     * it is set, addChatMessage will not bring the bar back as the list scrolls to the bottom.
     */
    private boolean lockViewClicking = false;
    /**
     * True while the unread bar's hide animation runs. While it is set, taps, counter updates and
     * scroll-triggered hides are ignored.
     */
    private boolean lockViewAnimating = false;
    /**
     * Room type that starts in full-screen layout and hides the screen-mode button.
     */
    private final int ROOM_TYPE_DOUBLE_VIDEO = 6;
    private PopupWindow menuPopup;
    private int menuWidth, menuHeight;
    public String starKey = "";
    public int starValue = 0;
    /**
     * Time of the last line added while the unread bar was hidden. A new line more than 200 ms
     * later, arriving while the user is scrolled up, shows the bar instead of scrolling.
     */
    long lastMessageTime = 0L;

    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that creates the
     * fragment. Background callbacks (robot loading, share data, screenshot composition,
     * shareAdvertise) post through it to reach that thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Handles robots that arrive after the viewer list. They are appended only
                    // once the server list has loaded and if loadViewerList has not already
                    // appended them. If the adapter does not exist yet, it is created over the
                    // same list.
                    if (viewerListLoaded && !robotsAdded) {
                        viewerList.addAll(robotUsers);
                        if (viewerAdapter == null) {
                            viewerAdapter = new ViewerListAdapter(getActivity2(), viewerList);
                        }
                        viewerAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // One floating heart per message. setCurrentPage sends these 200 ms apart.
                    periscopeLayout.addHeart();
                    break;
                case 2: {
                    // Stores the share info parsed by loadShareData. loadShareData has already set
                    // it once from its own callback.
                    ShareInfo shareInfo = (ShareInfo) msg.getData().getSerializable("shareinfo");
                    roomInfo.setShare(shareInfo);
                    break;
                }
                case 3:
                    // Sent five seconds after message 99 shows the love-fans hint, so the hint
                    // goes away by itself.
                    if (roomHeaderManager != null && getActivity() != null) {
                        roomHeaderManager.hideLoveFansHint(getActivity(), destroyed);
                    }
                    break;
                case 6:
                    // Ends the two-second window after an unread-bar tap during which
                    // addChatMessage will not show the bar again.
                    lockViewClicking = false;
                    break;
                case MSG_PROGRESS_UPDATE:
                    // Each tick draws the current value and the heart count, then schedules the
                    // next tick 1.2 s later. Starting from 0, values 0 to 100 are drawn over 120
                    // s. The tick after 100 sees 101 and stops the loop.
                    if (progressValue <= 100) {
                        if (heartProgress != null) heartProgress.setProgress(progressValue);
                        if (heartNumText != null) heartNumText.setText(loverCountText);
                        progressValue = progressValue + 1;
                        Message progressMsg = uiHandler.obtainMessage();
                        progressMsg.what = MSG_PROGRESS_UPDATE;
                        uiHandler.sendMessageDelayed(progressMsg, 1200L);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getActivity2();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set, as newInstance does. Without them getArguments() is null and
        // this line throws.
        Bundle b = getArguments();
        roomId = b.getString("roomId");
        roomType = b.getInt("roomType");
    }

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so initView and initData run once per
        // fragment instance and managers keep their views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mb_liveroom_chat_layout, null);
            initView();
            initData();
        }
        // Reset here because onDestroy set it. A fragment whose view is created again counts as
        // live.
        destroyed = false;
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the screen-capture request is handled. Any other request code leaves the screenshot
        // button as it is.
        if (requestCode != REQUEST_SCREENSHOT) return;
        if (resultCode == Activity.RESULT_OK && data != null) {
            new ScreenCaptureHelper(getActivity(), data).capture(new ScreenCaptureHelper.CaptureCallback() {
                @Override
                public void onCaptured(Bitmap bitmap) {
                    // The raw capture is shown in the preview dialog at once. composeScreenshot
                    // then builds the shareable poster in the background, and screenshotBitmap is
                    // cleared first so the share buttons wait for the new poster.
                    if (bitmap != null) {
                        ToastUtils.show(ZalvoTiaApplication.applicationContext, "截屏成功");
                        screenshotBitmap = null;
                        showScreenshotDialog(bitmap);
                        composeScreenshot(bitmap);
                    } else {
                        ToastUtils.show(ZalvoTiaApplication.applicationContext, "截屏失败");
                    }
                    // The screenshot click disabled the button. Both the success and cancel paths
                    // re-enable it, or the button would stay dead.
                    screenshotButton.setEnabled(true);
                }
            }, screenshotFileName);
        } else {
            screenshotButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (giftPanelManager != null) giftPanelManager.unregisterListener();
        if (luckDrawManager != null) luckDrawManager.clearInstance();
        if (firstChargeAnim != null && firstChargeAnim.isRunning()) {
            firstChargeAnim.stop();
            firstChargeAnim = null;
        }
        if (activityPosterManager != null) activityPosterManager.stopScrolling();
        // Drops queued heart ticks, hint timers and delayed posts, so none of them touch views
        // after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        // The action strings must match those tested in onReceive. An action added here without a
        // branch there is received and ignored.
        filter.addAction("action_mblive_back");
        filter.addAction("action_hide_background_view");
        filter.addAction("action_show_background_view");
        filter.addAction("action_show_chat_and_footer_view");
        filter.addAction("action_hide_audience_view");
        filter.addAction("action_hide_footer_and_show_clickbg");
        filter.addAction("action_hide_chat_and_footer_view");
        filter.addAction("action_attention_success");
        filter.addAction("action_click_luck");
        filter.addAction("action_refersh");
        filter.addAction("by_doutu_refersh");
    }

    @Override
    public void onReceive(String action, int c, Bundle args) {
        super.onReceive(action, c, args);
        LogUtil2.d("onReceive", "action   = " + action.toString());
        if ("action_mblive_back".equals(action)) {
            if (luckDrawManager != null) luckDrawManager.hide();
            if (sidePanelOpen) {
                // The flag is true here, so this always clears it. It is cleared before the null
                // check, so the flag resets even when no side panel exists.
                sidePanelOpen = !sidePanelOpen;
                if (sidePanelManager == null) return;
                sidePanelManager.hide();
            }
        } else if ("action_show_chat_and_footer_view".equals(action)) {
            setChatVisible(true);
        } else if ("action_hide_chat_and_footer_view".equals(action)) {
            setChatVisible(false);
        } else if ("action_hide_background_view".equals(action)) {
            setChatVisible(false);
            hideBackgroundViews();
        } else if ("action_show_background_view".equals(action)) {
            setChatVisible(true);
            showBackgroundViews();
        } else if ("action_hide_audience_view".equals(action)) {
            if (sidePanelManager == null) return;
            sidePanelManager.hide();
        } else if ("action_hide_footer_and_show_clickbg".equals(action)) {
            hideFooter();
            setFloatClickVisible(true);
        } else if ("action_attention_success".equals(action)) {
            if (roomHeaderManager != null) {
                roomHeaderManager.updateFollowState(roomInfo);
            }
            roomInfo.setIsfollow(true);
        } else if ("action_click_luck".equals(action)) {
            openLuckDraw();
        } else if ("action_refersh".equals(action)) {
            // Marks the mic anchor as followed in voice rooms (type 8 or 10) and in room "666",
            // then refreshes the follow button.
            if (roomId.equals("666") || (roomInfo != null && roomInfo.getRoomType() == 8) || roomInfo.getRoomType() == 10) {
                roomInfo.getVoiceMicInfo().setIsFollow(1);
                roomHeaderManager.updateFollowState(roomInfo);
            }
        } else if ("by_doutu_refersh".equals(action)) {
            if (inputManager == null) return;
            inputManager.refreshDoutu();
        }
    }

    /**
     * Must be called before onCreateView first runs, because initView passes this pager to the
     * viewer strip.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Fetches page 0 of the room's viewer list. It first clears viewerListLoaded and the robot
     * list, so a stale merge cannot happen while the request runs. The token is sent only when a
     * user is logged in.
     */
    private void loadViewerList() {
        viewerListLoaded = false;
        if (robotUsers != null) robotUsers.clear();
        NSHttpClient c = NSHttpClient.getInstance();
        // Turns off URL encoding on the shared client before this call.
        c.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("os", "1");
        params.put("page", 0);
        if (ZalvoTiaApplication.mUserBase != null)
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        c.get("https://api.starlive.example/v2/room_userlist/getUserList", params, new BaseJsonHttpResponseHandler<MBUserBaseResult>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected MBUserBaseResult parseResponse(String result, boolean isFailure) throws Throwable {
                // Malformed JSON yields null instead of an exception, so onSuccess must check for
                // null.
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(result, MBUserBaseResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // On failure the list and flags stay as they are. viewerListLoaded stays false, so
            // uiHandler message 0 will not merge robots into an empty list.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String response,
                                  MBUserBaseResult userBaseResult) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response,
                                  MBUserBaseResult userBaseResult) {
                // Requires code 200 and a non-null user array. Any other reply leaves the current
                // viewer list shown.
                if (userBaseResult != null && userBaseResult.getCode() == 200 && userBaseResult.getData() != null
                        && userBaseResult.getData().getUser() != null) {
                    viewerList.clear();
                    viewerList.addAll(userBaseResult.getData().getUser());
                    // Stealth users are filtered before robots are appended, so robots are never
                    // filtered out.
                    removeStealthUsers();
                    viewerListLoaded = true;
                    // Robots that loaded first are merged here. robotsAdded stops message 0 from
                    // merging them again.
                    if (robotUsers != null && robotUsers.size() > 0) {
                        robotsAdded = true;
                        viewerList.addAll(robotUsers);
                    }
                    // A new adapter is created on each load, even when one exists, because the
                    // handler may have made one earlier over the same list.
                    viewerAdapter = new ViewerListAdapter(getActivity2(), viewerList);
                    viewerListView.setAdapter(viewerAdapter);
                }
            }
        });
    }

    /**
     * Builds count robot viewers and tells the handler to merge them. An empty or null result
     * sends nothing.
     */
    private void loadRobotUsers(final int count) {
        Thread robotThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BadgeListBuilder builder = new BadgeListBuilder();
                robotUsers = builder.buildRobotUsers(count);
                if (robotUsers != null && robotUsers.size() > 0) {
                    uiHandler.sendEmptyMessage(0);
                }
            }
        });
        // run() is called directly instead of start(), so the Runnable executes on the calling
        // thread before this method returns.
        robotThread.run();
    }

    /**
     * Returns false when the seat manager was never created. Otherwise it clears bottomPanelShown
     * and returns whatever hideSofa reports.
     */
    private boolean hideOccupySeatPanel() {
        if (giftNoticeManager == null) return false;
        bottomPanelShown = false;
        return giftNoticeManager.hideSofa();
    }

    /**
     * Runs once from onCreateView after initView, because it needs the list views that initView
     * found. Anchor info is not fetched for room "666".
     */
    private void initData() {
        if (roomId != null && !roomId.equals("666")) loadAnchorInfo(roomId);
        liveMessageManager = new RunwayMessageRenderer(giftMarqueeView, getActivity(), this);
        purchaseManager = new MbOperationDialog();
        publicChatAdapter = new PublicChatAdapter(getActivity(), this);
        chatListView.setAdapter(publicChatAdapter);
        chatListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Used only to hide the unread bar once the user scrolls back to the bottom.
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is visible when the first visible index plus the visible count
                // equals the total. For example, 10 rows visible from index 40 of 50 gives 50,
                // which hides the bar.
                if (lockViewShown && firstVisibleItem + visibleItemCount == totalItemCount && !lockViewAnimating) {
                    hideLockView();
                }
            }
        });
        loadViewerList();
        // A viewer tap opens the viewer panel only for a logged-in user and a valid position. A
        // logged-out tap shows the login dialog and returns before the stat is logged. A logged-in
        // tap past the list end logs the stat only.
        viewerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastDoubleClick()) return;
                // The position is checked against the list because the strip's adapter may include
                // positions beyond viewerList.
                if (position < viewerList.size() && ZalvoTiaApplication.mUserBase != null) {
                    showViewerPanel();
                } else if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                    return;
                }
                StatsTracker.onEvent("90028");
            }
        });
        // A provisional settings store. setEnterRoom replaces it with the chat bar's settings.
        chatManager = new EgeSettingsStore(getActivity());
        addSystemMessages();
    }

    /**
     * Puts each application-level room system notice at the top of the public chat as a msgId -8
     * line. That id passes addChatMessage's type filter whatever the notice's type is.
     */
    private void addSystemMessages() {
        for (RoomSystemMessage roomSystemMessage : ZalvoTiaApplication.sgetRoomSystemMessageList()) {
            ChatMessage mMessage = new ChatMessage();
            mMessage.setMsgId(-8);
            mMessage.setContent(roomSystemMessage.getTitle());
            mMessage.setRid("0");
            // The rid defaults to "0". A URL containing "http:" becomes an activity link.
            // Otherwise a URL containing "/" becomes a room id with the slashes removed, so "/888"
            // gives "888". A URL beginning "https:" does not contain "http:", so it takes the
            // slash branch.
            if (!TextUtils.isEmpty(roomSystemMessage.getUrl())) {
                if (roomSystemMessage.getUrl().contains("http:"))
                    mMessage.setActivityUrl(roomSystemMessage.getUrl());
                else if (roomSystemMessage.getUrl().contains("/"))
                    mMessage.setRid(roomSystemMessage.getUrl().replace("/", ""));
            }
            // The notice id is stored in the type field. Because the message id is -8,
            // addChatMessage skips its type check for these lines.
            mMessage.setType(roomSystemMessage.getId() + "");
            addChatMessage(mMessage);
        }
    }

    /**
     * Looks up all views, sets up the footer by room type, and creates the managers that do not
     * need RoomInfo. Room-bound managers are left to setEnterRoom.
     */
    private void initView() {
        LogUtil2.v("---LiveChatFragment  void initView--");
        RelativeLayout root = (RelativeLayout) rootView.findViewById(R.id.rszl_root);
        roomHeaderManager = new AnchorInfoPanel(this, getActivity(), rootView);
        giftMarqueeView = (TextViewRunway) rootView.findViewById(R.id.ns_live_gift_marquee);
        broadcastLayout = (LinearLayout) rootView.findViewById(R.id.ll_broadcast_layout);
        broadcastMarqueeView = (TextViewRunway) broadcastLayout.findViewById(R.id.runway);
        chatListView = (ListView) rootView.findViewById(R.id.lv_chat_list);
        viewerListView = (HorizontalListView) rootView.findViewById(R.id.hlv_viewer_list);
        // Receives whatever setViewPager stored. If that has not been called yet, the strip gets
        // null.
        viewerListView.setOutViewPager(viewPager);
        viewerListView.setCanScroll(false);
        giftButton = rootView.findViewById(R.id.iv_mb_liveroom_gift);
        sofaButton = rootView.findViewById(R.id.iv_mb_liveroom_sofa);
        shareButton = rootView.findViewById(R.id.iv_mb_liveroom_share);
        chatButton = rootView.findViewById(R.id.iv_mb_liveroom_chat);
        // A long press on the chat button opens the sticker/face menu. The normal click path opens
        // plain text input.
        chatButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                StatsTracker.onEvent("921000");
                showChatMenu(v);
                return true;
            }
        });
        privateChatButton = (ImageView) rootView.findViewById(R.id.iv_mb_liveroom_privatechat);
        screenModeButton = (ImageView) rootView.findViewById(R.id.iv_mb_liveroom_screenmod);
        screenshotButton = (ImageView) rootView.findViewById(R.id.iv_mb_liveroom_screenshot);
        screenshotButton.setVisibility(View.VISIBLE);
        // Room type 6 starts in full screen, so the toggle is hidden and its icon is preset to the
        // half-screen image.
        if (roomType == ROOM_TYPE_DOUBLE_VIDEO) {
            screenModeButton.setVisibility(View.GONE);
            screenModeButton.setImageResource(R.drawable.mb_live_btn_halfscreen);
        } else {
            screenModeButton.setVisibility(View.VISIBLE);
        }
        // Type 8 rooms and room "666" get neither the sofa nor private chat. Type 10 keeps private
        // chat but not the sofa. Other types leave both as in the layout.
        if (roomType == 8 || roomId.equals("666")) {
            sofaButton.setVisibility(View.GONE);
            privateChatButton.setVisibility(View.GONE);
        } else if (roomType == 10) {
            sofaButton.setVisibility(View.GONE);
            privateChatButton.setVisibility(View.VISIBLE);
        }
        privateChatFlag = (ImageView) rootView.findViewById(R.id.mb_privatechat_flag);
        moreFunctionButton = rootView.findViewById(R.id.iv_mb_liveroom_more_function);
        moreFunctionButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        sofaButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        privateChatButton.setOnClickListener(this);
        screenModeButton.setOnClickListener(this);
        floatClickView = rootView.findViewById(R.id.vv_float_click);
        floatClickView.setOnClickListener(this);
        // These stubs are inflated later by their panels. Holding the stubs lets each panel be
        // created only when first opened.
        inputStub = (ViewStub) rootView.findViewById(R.id.vs_input_layout);
        occupySeatStub = (ViewStub) rootView.findViewById(R.id.live_occupyseat_stub);
        recentPrivateChatStub = (ViewStub) rootView.findViewById(R.id.live_lately_privatechat_stub);
        privateChatStub = (ViewStub) rootView.findViewById(R.id.live_privatechat_stub);
        webViewStub = (ViewStub) rootView.findViewById(R.id.viewstub_webview);
        giftNumInputStub = (ViewStub) rootView.findViewById(R.id.giftnum_input_stub);
        pkCompetitionStub = (ViewStub) rootView.findViewById(R.id.live_pk_competition_stub);
        lockViewStub = (ViewStub) rootView.findViewById(R.id.vs_lock_layout);
        groupGiftLayout = (FrameLayout) rootView.findViewById(R.id.ns_groupgiftview);
        // Handles group-gift and full-screen effects over the root layout. handleChatMessage cases
        // 8, 9, 12, 98 and 1006 drive it.
        groupGiftController = new LiveGiftEffects(root, groupGiftLayout);
        showGiftStub = (ViewStub) rootView.findViewById(R.id.vs_showgift_layout);
        giftViewManager = new LiveGiftView(getActivity2(), showGiftStub, roomInfo);
        footerLayout = rootView.findViewById(R.id.ll_footer);
        liveFooterLayout = rootView.findViewById(R.id.ll_mb_liveroom_footer);
        luckDrawStub = (ViewStub) rootView.findViewById(R.id.mblive_luckdraw_stub);
        floatContentStub = (ViewStub) rootView.findViewById(R.id.vs_content_float);
        // When the input panel closes, the transparent click-catcher is hidden so taps reach the
        // chat again.
        inputManager = new ChatInputPanel(getActivity(), inputStub, this, new ChatInputPanel.InputHideCallback() {

            @Override
            public void onHide() {
                setFloatClickVisible(false);
            }
        });
        inputManager.setListener(new ChatInputPanel.InputListener() {

            @Override
            public void onKeyboardChanged(boolean isShown) {
                inputPanelShown = isShown;
            }

            @Override
            public void clearInput() {
                // Shows the footer 60 ms after the input is cleared, not at once.
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showFooter();
                    }
                }, 60L);
            }
        });
        heartProgress = (RoundProgressBar) rootView.findViewById(R.id.heart_progress);
        heartLayout = (RelativeLayout) rootView.findViewById(R.id.rl_heart_layout);
        natureStarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_natureStar);
        natureStarImage = (ImageView) rootView.findViewById(R.id.iv_natureStar);
        starNumImage = (ImageView) rootView.findViewById(R.id.iv_star_num);
        // Voice rooms (8 and 10) hide the heart button. Other rooms show it and hide the
        // nature-star button, which only voice rooms use.
        if (roomType == 8 || roomType == 10) {
            heartLayout.setVisibility(View.GONE);
        } else {
            heartLayout.setVisibility(View.VISIBLE);
            natureStarLayout.setVisibility(View.GONE);
        }

        heartLayout.setOnClickListener(this);
        natureStarLayout.setOnClickListener(this);
        heartNumText = (TextView) rootView.findViewById(R.id.heart_num_tv);
        heartNumText.setText(loverCountText);

        periscopeLayout = (PeriscopeLayout) rootView.findViewById(R.id.heart2);
        ViewGroup.LayoutParams layoutParams = periscopeLayout.getLayoutParams();
        // The floating-heart area is half the screen height. On a 1920 px tall screen that is 960
        // px.
        layoutParams.height = ZalvoTiaApplication.getScreenHeight(ZalvoTiaApplication.applicationContext) / 2;
        periscopeLayout.setLayoutParams(layoutParams);
        danmuView = (XCDanmuView) rootView.findViewById(R.id.rl_liveroom_danmu);
        firstChargeImage = (ImageView) rootView.findViewById(R.id.iv_firstCharge);
        firstChargeImage.setOnClickListener(this);
        // The first-charge badge animates for logged-out users. For a logged-in user who has never
        // charged, it animates unless today's date is already saved for this uid and
        // showFirstCharge is false. In every other case it is hidden.
        if (ZalvoTiaApplication.mUserBase != null) {
            if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getIsCharge() == 0) {
                String hitDateString = MySharedPrefs.read(ZalvoTiaApplication.applicationContext, ZalvoTiaApplication.mUserBase.getUid() + "", "ChargeGuideHitData");
                // The date saved when the guide is dismissed (see the iv_firstCharge click) hides
                // the badge for the rest of that day. A different date, or showFirstCharge being
                // true, brings it back.
                if (!CommonUtils.getCurrentDate().equals(hitDateString) || ZalvoTiaApplication.showFirstCharge) {
                    firstChargeImage.setVisibility(View.VISIBLE);
                    firstChargeImage.setImageResource(R.drawable.first_charge_anim);
                    firstChargeAnim = (AnimationDrawable) firstChargeImage.getDrawable();
                    firstChargeAnim.start();
                } else {
                    firstChargeImage.setVisibility(View.GONE);
                    if (firstChargeAnim != null && firstChargeAnim.isRunning()) {
                        firstChargeAnim.stop();
                    }
                }
            } else {
                firstChargeImage.setVisibility(View.GONE);
                if (firstChargeAnim != null && firstChargeAnim.isRunning()) {
                    firstChargeAnim.stop();
                }
            }
        } else {
            // With no logged-in user, the badge is shown unconditionally.
            firstChargeImage.setVisibility(View.VISIBLE);
            firstChargeImage.setImageResource(R.drawable.first_charge_anim);
            firstChargeAnim = (AnimationDrawable) firstChargeImage.getDrawable();
            firstChargeAnim.start();
        }
        firstChargeGuide = new RechargeGuideDialog(getActivity());
        redPacketLayout = (FrameLayout) rootView.findViewById(R.id.fl_redpacket);
        activityPosterView = rootView.findViewById(R.id.vs_activity_poster);
        pkAnchorInfoView = rootView.findViewById(R.id.pk_anchorinfo);
        ViewGroup.LayoutParams params = pkAnchorInfoView.getLayoutParams();
        // The PK info area fills the 4:3 video height less 25 dp. On a 1080 px wide screen at
        // density 3 that is 810 - 75 = 735 px.
        params.height = ZalvoTiaApplication.getScreenWidth(getActivity()) * 3 / 4 - CommonUtils.dip2px(getActivity2(), 25f);
        pkAnchorInfoView.setLayoutParams(params);
        pkAnchorInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_pk_anchor_info);
    }

    /**
     * Builds the popup on first use and reuses it afterwards. A second long press while it is
     * showing closes it.
     */
    private void showChatMenu(View v) {
        if (menuPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity2().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView = inflater.inflate(R.layout.chat_menu_popup_view, null, false);
            menuPopup = new PopupWindow(popView, 300, 400);
            menuPopup.setBackgroundDrawable(new BitmapDrawable());
            menuPopup.setOutsideTouchable(true);
            menuPopup.setTouchable(true);
            // Measuring with unspecified specs (0, 0) gives the content's natural size. That size
            // is used only for the drop-down offsets, since the window itself is fixed at 300 by
            // 400 px.
            popView.measure(0, 0);
            menuWidth = popView.getMeasuredWidth();
            menuHeight = popView.getMeasuredHeight();
            popView.findViewById(R.id.tv_doutu).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatsTracker.onEvent("921001");
                    menuPopup.dismiss();
                    if (ZalvoTiaApplication.mUserBase == null) {
                        CommonUtils.showLoginDialog(getActivity(), ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_more));
                        return;
                    }
                    // Each menu item dismisses the popup, requires a login, opens the input for
                    // private sending, and then selects face panel 3, 1 or 2.
                    showInput(true, true);
                    inputManager.showFacePanel(3);
                }
            });
            popView.findViewById(R.id.tv_vip_face).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    StatsTracker.onEvent("921002");
                    if (ZalvoTiaApplication.mUserBase == null) {
                        CommonUtils.showLoginDialog(getActivity(), ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_more));
                        return;
                    }
                    showInput(true, true);
                    inputManager.showFacePanel(1);
                }
            });
            popView.findViewById(R.id.tv_caitiao).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatsTracker.onEvent("921003 ");
                    menuPopup.dismiss();
                    if (ZalvoTiaApplication.mUserBase == null) {
                        CommonUtils.showLoginDialog(getActivity(), ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_more));
                        return;
                    }
                    showInput(true, true);
                    inputManager.showFacePanel(2);
                }
            });
        }
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            // The offsets are the measured size divided by 5 dp in pixels. A 300 px wide menu at
            // density 3 (15 px) gives an x offset of 20 px.
            menuPopup.showAsDropDown(v, menuWidth / CommonUtils.dip2px(ZalvoTiaApplication.applicationContext, 5f), menuHeight / CommonUtils.dip2px(ZalvoTiaApplication.applicationContext, 5f));
        }
    }

    /**
     * Keeps the two gift display slots fed after a gift is queued. A slot already showing the same
     * continuous gift key is left alone so the combo continues there.
     */
    private void fetchNextGiftMessage(String chatMessage) {
        if (giftViewManager == null) return;
        // When slot 1 is busy with a different key, slot 2 is asked to take the next message,
        // unless slot 2 is busy too. If slot 1 is free, it is asked first.
        if (giftViewManager.isFirstSlotBusy) {
            if (!TextUtils.isEmpty(giftViewManager.firstContinuousKey)
                    && giftViewManager.firstContinuousKey.equals(chatMessage)) {
                return;
            }
            if (giftViewManager.isSecondSlotBusy) return;
            LogUtil2.d("MBLiveGiftViewManager", "2号展示位   开始取消息");
            giftViewManager.forwardToManager(3911, "");
        } else {
            LogUtil2.d("MBLiveGiftViewManager", "1号展示位   开始取消息");
            giftViewManager.forwardToManager(3910, "");
        }
    }

    @Override
    public void addUser(UserBase user) {
        setGiftTarget(user);
    }

    /**
     * Changes visibility only when the footer is GONE, and also hides the click-catcher that
     * covered the chat while input was open.
     */
    private void showFooter() {
        if (liveFooterLayout != null && liveFooterLayout.getVisibility() == View.GONE) {
            liveFooterLayout.setVisibility(View.VISIBLE);
            setFloatClickVisible(false);
        }
    }

    private View liveFooterLayout;

    /**
     * Hides only a VISIBLE footer, so an INVISIBLE footer (set by setChatVisible) is left
     * INVISIBLE.
     */
    private void hideFooter() {
        if (liveFooterLayout != null && liveFooterLayout.getVisibility() == View.VISIBLE) {
            liveFooterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void removeUser(UserBase user) {
        if (roomUserManager != null) roomUserManager.setTargetUser(user);
        setGiftTarget(user);
    }

    /**
     * Decides whether a message appears in the public list and how the list reacts. The switch
     * relies on fall-through: ids 1000 and 1001 drop stealth senders, then join the ids that
     * appear only when the chat bar's isShowTip is true, and all of them end in the common block
     * with the always-shown ids.
     */
    public synchronized void addChatMessage(ChatMessage chatMessage) {
        switch (chatMessage.getMsgId()) {
            case 1000:
            case 1001:
                // A stealth sender's entry or join line is dropped. Other 1000/1001 lines fall
                // through to the isShowTip check below.
                if (chatMessage.getStealthCard() == 1) break;
            case -5:
            case 8:
            case 9:
            case 23:
            case 26:
            case 90:
            case 1100:
                // These ids, together with the non-stealth 1000/1001 lines, are shown only when
                // isShowTip returns true. Otherwise they stop here.
                if (!chatBarManager.isShowTip())
                    break;
            case -8:
            case -7:
            case -4:
            case -1:
            case 3:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 34:
            case 61:
                // Gift messages (id 8) for these four gift ids never appear in the public list.
                // Their other effects in handleChatMessage still run.
                if (chatMessage.getMsgId() == 8 && (chatMessage.getGid() == 2000084 || chatMessage.getGid() == 2000085 || chatMessage.getGid() == 2000086 || chatMessage.getGid() == 2000240)) {
                    break;
                }
                // Apart from -8 system notices, a message with a type string is kept only when
                // that type parses to 1 through 6. Other types return without being added. A
                // message with no type skips this check.
                if (chatMessage.getMsgId() != -8 && !TextUtils.isEmpty(chatMessage.getType())) {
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
                // If the adapter is missing, it is rebuilt and given the room. The message that
                // led here is not added.
                if (publicChatAdapter == null) {
                    LogUtil2.d("MBLiveChatFragment", "publicChatAdapter 被销毁");
                    publicChatAdapter = new PublicChatAdapter(getActivity(), this);
                    if (publicChatAdapter != null) {
                        publicChatAdapter.setRoomInfo(roomInfo);
                    }
                } else {
                    // While the unread bar is up, the line is appended without scrolling and the
                    // bar's count goes up.
                    if (lockViewShown) {
                        publicChatAdapter.addMessage(chatMessage);
                        updateLockView();
                    } else {
                        // The unread bar appears when more than 200 ms have passed since the last
                        // line, the user is scrolled at least six rows above the end, and no bar
                        // tap is settling. With 50 rows before the add, a last visible index of 40
                        // (at most 44) shows the bar, while 46 scrolls instead.
                        if (System.currentTimeMillis() - lastMessageTime > 200L && chatListView.getLastVisiblePosition() <= publicChatAdapter.getCount() - 6 && !lockViewClicking) {
                            publicChatAdapter.addMessage(chatMessage);
                            showLockView();
                        } else {
                            publicChatAdapter.addMessage(chatMessage);
                            CommonUtils.scrollToPosition("MBLiveFragment", chatListView, publicChatAdapter.getCount() - 1);
                        }
                        lastMessageTime = System.currentTimeMillis();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Follows the room's anchor. In voice rooms (type 8 or 10) this is the current mic user
     * through the voice endpoint; otherwise it is the room's artist. On success the follow state
     * and header are updated.
     */
    public void followAnchor(final RoomInfo info, String token) {
        NSHttpClient c = NSHttpClient.getInstance();
        c.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        String url;
        int id;
        // The room type picks both the endpoint and the uid sent as followuid.
        if (info != null && (info.getRoomType() == 8 || info.getRoomType() == 10)) {
            url = "https://api.starlive.example/voiceroom/follow";
            id = info.getVoiceMicInfo().getMicUid();
        } else {
            url = "https://api.starlive.example/user/subscribeFollow";
            id = info.getArtistuid();
        }
        params.put("followuid", id);
        params.put("identify", 1);
        params.put("token", token);
        c.get(url, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected BaseResultInfo parseResponse(String result, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(result, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String response, BaseResultInfo baseResultBean) {
                ToastUtils.show(getActivity(), "网络连接超时，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, BaseResultInfo baseResultBean) {
                // The reply is ignored when it could not be parsed or the activity is gone or
                // finishing, so no toast or state change reaches a closing screen.
                if (baseResultBean == null
                        || getActivity() == null || getActivity().isFinishing())
                    return;
                String toast;
                // 200 marks the right follow flag for the room type. 4403, 4404 and 4405 give
                // fixed messages (the user is not an anchor, the user is on your blacklist, they
                // have blacklisted you). Any other code shows the server message, or a generic
                // failure with the code when that message is empty.
                if (baseResultBean.getCode() == 200) {
                    if (info != null && (info.getRoomType() == 8 || info.getRoomType() == 10)) {
                        info.getVoiceMicInfo().setIsFollow(1);
                    } else {
                        info.setIsfollow(true);
                    }
                    if (roomHeaderManager != null)
                        roomHeaderManager.updateFollowState(info);
                    toast = "关注成功！";
                } else if (4403 == baseResultBean.getCode()) {
                    toast = "不是主播，无法关注！";
                } else if (4404 == baseResultBean.getCode()) {
                    toast = "用户在您的黑名单列表，无法关注！";
                } else if (4405 == baseResultBean.getCode()) {
                    toast = "您被对方拉黑了，无法关注！";
                } else {
                    toast = baseResultBean.getMessage();
                    if (TextUtils.isEmpty(toast)) {
                        toast = "关注失败！ 错误码 = " + baseResultBean.getCode();
                    }
                }
                ToastUtils.show(getActivity(), toast);
            }
        });
    }

    /**
     * Entry point for chat-client events. Code 80000 carries a JSON chat message. Codes 80001,
     * 80002 and 80004 become connection status lines in the public chat. Other codes are ignored.
     */
    public void handleChatMessage(Message msg) {
        switch (msg.what) {
            case ChatClient.MSG_CODE_80000: {
                ChatMessage chatBean = new ChatMessage();
                String data = (String) msg.obj;
                // An empty payload is dropped before parsing.
                if ("".equals(data)) return;
                chatBean.parseJson(data);
                // Every parsed message is offered to the public list first. The exception is a
                // 1001 whose uid is below 10000000, which is never shown. The switch below then
                // adds each id's side effects.
                if (chatBean.getMsgId() != 1001 || chatBean.getUid() >= 10000000L) {
                    addChatMessage(chatBean);
                }
                switch (chatBean.getMsgId()) {
                    case 2: {// 观众数量统计通知
                        // The audience count is applied only when positive and the screen is
                        // alive. A zero or missing count leaves the header as it is.
                        int userCount = chatBean.getJsonObj().optInt("roomcount");
                        if (userCount > 0 && roomHeaderManager != null && getActivity() != null && !getActivity().isFinishing()) {
                            roomInfo.setUsercount(userCount);
                            roomHeaderManager.setFansCount(roomInfo.getUsercount(), roomInfo.getRoomType());
                        }
                        // This message also removes the sender from the viewer strip. When the
                        // sender is the room's artist, outside rooms "666" and "999", the user is
                        // also told the anchor has gone offline.
                        if (viewerAdapter != null)
                            viewerAdapter.removeViewer(chatBean.getUid());
                        if (roomId.equals("666") || roomId.equals("999") || roomInfo == null
                                || chatBean.getUid() != roomInfo.getArtistuid()) {
                            return;
                        }
                        CommonUtils.showToast("主播下播了，去别的房间看看吧。");
                        return;
                    }
                    case 4:// 私聊消息
                        // Only messages addressed to the current user reach the
                        // recent-conversations list. This dereferences the application user, so a
                        // logged-in user is assumed here.
                        if (chatBean.getDstuid() == ZalvoTiaApplication.mUserBase.getUid() && recentPrivateChatManager != null) {
                            recentPrivateChatManager.onNewMessage(chatBean);
                        }
                        if (privateChatManager != null) {
                            String targetUserId = privateChatManager.keyFor(chatBean);
                            if (!TextUtils.isEmpty(targetUserId)) {
                                // The private-chat button gets its unread flag when the message
                                // belongs to a conversation other than the open one, or to the
                                // open one while the panel is hidden. The message is then added to
                                // the panel either way.
                                if (!targetUserId.equals(privateChatManager.getCurrentKey())) {
                                    if (privateChatFlag != null)
                                        privateChatFlag.setVisibility(View.VISIBLE);
                                } else if (!privateChatManager.isShowing() && privateChatFlag != null)
                                    privateChatFlag.setVisibility(View.VISIBLE);
                            }
                            privateChatManager.addMessage(chatBean);
                        }
                        return;
                    case 8:
                        // Gift display and group effects run only when the user's effect setting
                        // allows them. Balance, hot-price and coin updates below run either way.
                        if (chatManager.isGiftEffectEnabled()) {
                            LogUtil2.d("MBLiveGiftViewManager", "添加到消息队列  chatMsg = " + giftViewManager.getGiftManager().buildKey(chatBean));
                            giftViewManager.getGiftManager().sendAddMessage(chatBean);
                            fetchNextGiftMessage(giftViewManager.getGiftManager().buildKey(chatBean));
                            // Full-screen group gift effects are skipped in voice rooms. The
                            // effect area is the screen width by three quarters of it, matching
                            // the 4:3 video.
                            if (roomInfo != null && roomInfo.getRoomType() != 8 && roomInfo.getRoomType() != 10)
                                groupGiftController.handleGiftMessage(chatBean, ZalvoTiaApplication.getScreenWidth(getActivity()), ZalvoTiaApplication.getScreenWidth(getActivity()) * 3 / 4);
                        }
                        if (ZalvoTiaApplication.mUserBase != null) {
                            // When the current user sent or received the gift, their money and
                            // token balances are replaced with the values in the message, and the
                            // gift panel redraws its balance.
                            if (ZalvoTiaApplication.mUserBase.getUid() == chatBean.getUid()) {
                                ZalvoTiaApplication.mUserBase.setMoney(chatBean.getMoney());
                                ZalvoTiaApplication.mUserBase.setTokencoin(chatBean.getTokencoin());
                                giftPanelManager.refreshBalance();
                            } else if (ZalvoTiaApplication.mUserBase.getUid() == chatBean.getDstuid()) {
                                ZalvoTiaApplication.mUserBase.setMoney(chatBean.getDstmoney());
                                ZalvoTiaApplication.mUserBase.setTokencoin(chatBean.getDsttokencoin());
                                giftPanelManager.refreshBalance();
                            }
                        }
                        if (roomInfo != null)
                            roomInfo.setHotprice(chatBean.getHotprice());
                        // Voice rooms always show the room's hot price in the header coin count.
                        if (roomInfo != null && (roomInfo.getRoomType() == 8 || roomInfo.getRoomType() == 10) && roomHeaderManager != null)
                            roomHeaderManager.setCoinCount(roomInfo.getHotprice());
                        // Other rooms update the coin count only for gifts to the room's artist
                        // that are not one of these three gift ids.
                        if (chatBean.getDstuid() == roomInfo.getArtistuid() && chatBean.getGid() != 2000084 && chatBean.getGid() != 2000085 && chatBean.getGid() != 2000086 && roomHeaderManager != null)
                            roomHeaderManager.setCoinCount(roomInfo.getHotprice());
                        return;
                    case 9:
                        // A win multiplier of 500 or more plays the win effect, if the settings
                        // allow it. Smaller wins show nothing extra.
                        if (chatBean.getWin_beishu() >= 500 && chatManager.isWinEffectEnabled()) {
                            groupGiftController.showWealthGodEffect(groupGiftLayout, chatBean.getWin_beishu());
                        }
                        return;
                    case 11:
                        // The message's gift count is the number of floating hearts to release. A
                        // count of 5 sends five hearts about one second apart.
                        setCurrentPage(chatBean.getGiftCount());
                        return;
                    case 12:
                        // Runway broadcasts are muted while group effects are off. startPk turns
                        // them off and openChatPanel turns them on again.
                        if (groupGiftEffectsEnabled) {
                            groupGiftController.showChatRunway(broadcastLayout, broadcastMarqueeView, chatBean, this);
                        }
                        return;
                    case 13:
                        // Shows the message as a danmu line and refreshes the coin count from the
                        // room's stored hot price.
                        showDanmu(chatBean);
                        if (roomHeaderManager != null) {
                            roomHeaderManager.setCoinCount(roomInfo.getHotprice());
                        }
                        return;
                    case 14:
                        // Grants (14) or removes (15) manager level for the current user when they
                        // are the message's target. Other targets change nothing locally.
                        if (ZalvoTiaApplication.mUserBase != null
                                && ZalvoTiaApplication.mUserBase.getUid() == Long.valueOf(chatBean.getDstuid())) {
                            ZalvoTiaApplication.mUserBase.setManagerLevel(1);
                        }
                        return;
                    case 15:
                        if (ZalvoTiaApplication.mUserBase != null
                                && ZalvoTiaApplication.mUserBase.getUid() == Long.valueOf(chatBean.getDstuid())) {
                            ZalvoTiaApplication.mUserBase.setManagerLevel(0);
                        }
                        return;
                    case 16:
                        // Bans (16) or unbans (17) the current user from sending. roomUserManager
                        // holds the flag that the send path reads.
                        if (ZalvoTiaApplication.mUserBase != null
                                && ZalvoTiaApplication.mUserBase.getUid() == chatBean.getDstuid()) {
                            CommonUtils.showToast("您被禁言");
                            roomUserManager.isBanned = true;
                        }
                        return;
                    case 17:
                        if (ZalvoTiaApplication.mUserBase != null
                                && ZalvoTiaApplication.mUserBase.getUid() == chatBean.getDstuid()) {
                            CommonUtils.showToast("您被解除禁言");
                            roomUserManager.isBanned = false;
                        }
                        return;
                    case 18:
                        // If the current user is the one removed, the room closes. Otherwise the
                        // removed user is dropped from the viewer strip. The uids are compared as
                        // strings.
                        if (ZalvoTiaApplication.mUserBase != null
                                && ("" + ZalvoTiaApplication.mUserBase.getUid()).equals("" + chatBean.getDstuid())) {
                            CommonUtils.showToast("您被踢出房间");
                            closePanel();
                            return;
                        }
                        if (viewerAdapter != null) {
                            viewerAdapter.removeViewer(chatBean.getUid());
                        }
                        return;
                    case 19: {
                        // A code other than 200 closes the room. Code 2 says the account logged in
                        // elsewhere, and any other code reports the code.
                        int code = chatBean.getCode();
                        if (code != 200) {
                            if (code == 2) {
                                ToastUtils.show(getActivity(), "您的帐号在其他地方登录了，直播间连接已断开。");
                                closePanel();
                                return;
                            }
                            ToastUtils.show(getActivity(), "账号异常，请重新登陆   code = " + code);
                            closePanel();
                        }
                        return;
                    }
                    // These ids need nothing beyond what addChatMessage already did.
                    case 21:
                    case 26:
                    case 35:
                    case 41:
                    case 56:
                        return;
                    case 23:
                        if (giftNoticeManager == null) return;
                        if (giftNoticeManager != null) {
                            // Stealth occupants update their seat with an empty avatar, so the
                            // avatar is not shown. Others show their 120 px avatar.
                            if (chatBean.getStealthState() == 1) {
                                giftNoticeManager.updateSeat(chatBean.getGid(), chatBean.getNickname(), "", chatBean.getGiftCount());
                                return;
                            }
                            giftNoticeManager.updateSeat(chatBean.getGid(), chatBean.getNickname(), chatBean.getAvatarUrl120(), chatBean.getGiftCount());
                        }
                        return;
                    case 24:// 更新用户信息
                        // Applies the money and token balances of the current user from a batch
                        // update. Entries for other users are ignored.
                        if (ZalvoTiaApplication.mUserBase != null && chatBean.getUpdateUsers() != null) {
                            for (UserBase updateUser : chatBean.getUpdateUsers()) {
                                if (ZalvoTiaApplication.mUserBase.getUid() == updateUser.getUid()) {
                                    ZalvoTiaApplication.mUserBase.setMoney(updateUser.getMoney());
                                    ZalvoTiaApplication.mUserBase.setTokencoin(updateUser.getTokencoin());
                                }
                            }
                        }
                        return;
                    case 25:
                        liveMessageManager.show(chatBean);
                        return;
                    case 31:
                        if (roomInfo != null) {
                            // Stores the follower count. The header is then refreshed with the
                            // room's user count and type, only when the count is positive.
                            roomInfo.setFans_count(chatBean.getAttCount());
                        }
                        if (getActivity() != null && !getActivity().isFinishing() && chatBean.getAttCount() > 0
                                && roomHeaderManager != null) {
                            roomHeaderManager.setFansCount(roomInfo.getUsercount(), roomInfo.getRoomType());
                        }
                        return;
                    case 36:
                        // Updates the stock count of one gift in the gift panel.
                        if (giftPanelManager != null) {
                            giftPanelManager.updateGiftCount(chatBean.getGid(), chatBean.getGiftCount());
                        }
                        return;
                    case 45:
                    case 50:
                        // Both ids only ask listeners to reload the voice room list.
                        EventBus.getInstance().post("action_sounds_room_list");
                        return;
                    case 46: {
                        LogUtil2.d("up ---------");
                        String videoUrl;
                        // Builds the new stream address from the down-line base followed by the
                        // flow name, or by the anchor's room id when no flow is given. A base "L/"
                        // with no flow and room id 123 gives "L/123".
                        if (TextUtils.isEmpty(chatBean.getVideo_flow()))
                            videoUrl = chatBean.getVideo_linedown() + "" + chatBean.getAnchorRid();
                        else
                            videoUrl = chatBean.getVideo_linedown() + "" + chatBean.getVideo_flow();
                        // After switching the stream, the current screen mode is applied again,
                        // the room list is refreshed, and the new mic anchor's info is fetched so
                        // follow and gift targets follow the mic.
                        chatBarManager.switchVideo("" + chatBean.getAnchorRid(), chatBean.getVideo_linedown(), videoUrl, chatBean.getVideo_line());
                        chatBarManager.setScreenMode(fullScreen, screenModeButton, true);
                        EventBus.getInstance().post("action_sounds_room_list");
                        loadMicAnchorInfo("" + chatBean.getAnchorRid());
                        return;
                    }
                    case 47:
                        // Only when the message names the room currently on the mic does the
                        // fragment fall back to the room's own anchor and restore the original
                        // video.
                        if (roomInfo != null && roomInfo.getVoiceMicInfo() != null && !TextUtils.isEmpty(chatBean.getRid())
                                && Integer.parseInt(chatBean.getRid()) == roomInfo.getVoiceMicInfo().getMicRid()) {
                            loadMicAnchorInfo("" + roomInfo.getRid());
                            chatBarManager.restoreVideo();
                        }
                        EventBus.getInstance().post("action_sounds_room_list");
                        return;
                    case 49:
                        Log.e("MBLiveRoomLiveFragment", "房间状态变化 ChatMessage   data  == " + data);
                        // An on_off of 0 closes the room with a toast. Other values are only
                        // logged.
                        if (chatBean.getOn_off() == 0) {
                            ToastUtils.show(getActivity(), "房间已关闭");
                            EventBus.getInstance().post("action_sounds_room_list");
                            closePanel();
                        }
                        return;
                    case 55: {
                        JSONObject valueObj = chatBean.getJsonObj();
                        int isGetLover;
                        // Without a JSON body, the heart count stays as it was and the ring
                        // restarts as if hearts were granted.
                        if (valueObj != null) {
                            loverCountText = "" + valueObj.optInt("loverCount");
                            isGetLover = valueObj.optInt("isGetLover");
                        } else {
                            isGetLover = 1;
                        }
                        // Any running ring loop is stopped and the ring reset to 0 before the new
                        // count is shown, so two loops never overlap.
                        uiHandler.removeMessages(MSG_PROGRESS_UPDATE);
                        progressValue = 0;
                        if (heartProgress != null)
                            heartProgress.setProgress(progressValue);
                        showToast(loverCountText);
                        // Only when hearts were granted does the ring restart its 120-second
                        // climb.
                        if (isGetLover == 1) {
                            Message progressMsg = uiHandler.obtainMessage();
                            progressMsg.what = MSG_PROGRESS_UPDATE;
                            uiHandler.sendMessage(progressMsg);
                        }
                        return;
                    }
                    case 59:
                        if (roomInfo != null) {
                            // Stores the send type on the room for other panels to read.
                            roomInfo.setSendType(chatBean.getSendType());
                        }
                        return;
                    case 62:
                        // Moves the chat bar into the voice-live room named by the message, when
                        // the message says to.
                        if (chatBean.getInVoiceLive() == 1 && chatBarManager != null) {
                            chatBarManager.enterVoiceLive(chatBean.getInRid());
                        }
                        return;
                    case 63:
                        // Nature type 2 hides the star button. Type 1 shows it with the star count
                        // and stores the key the star query needs. Other types are ignored.
                        if (chatBean.getNatureType() == 2) {
                            showNatureStar(false, 0);
                            return;
                        }
                        if (chatBean.getNatureType() == 1) {
                            showNatureStar(true, chatBean.getVoiceStar());
                            starKey = chatBean.getStarKey();
                        }
                        return;
                    case 71: {
                        RedPacket packet = new RedPacket();
                        // The packet's countdown is set two less than the server value before it
                        // is shown.
                        packet.setRedbag_downtime(chatBean.getRedbag_downtime() - 2);
                        packet.setRedbag_key(chatBean.getRedbag_key());
                        packet.setRedbag_count(chatBean.getRedbag_count());
                        packet.setRedbag_status(chatBean.getRedbag_status());
                        // The first red packet creates the view from roomInfo, which is why the
                        // packet is stored there first. Later packets update the existing view.
                        // Nothing is created after the fragment is destroyed.
                        if (redPacketManager == null) {
                            if (!destroyed) {
                                roomInfo.setRedbag(packet);
                                redPacketManager = new RedPacketView(getActivity(), redPacketLayout, roomInfo);
                            }
                            return;
                        }
                        redPacketManager.updatePacket(packet);
                        return;
                    }
                    case 79:
                        // Activity posters are added only when the poster manager exists and the
                        // room is not a voice room.
                        if (activityPosterManager != null && roomInfo.getRoomType() != 8 && roomInfo.getRoomType() != 10) {
                            ActivityInformation information = new ActivityInformation();
                            information.setId(chatBean.getId());
                            information.setActivity_type(chatBean.getActivity_type());
                            information.setCurGeneration(chatBean.getCurGeneration());
                            information.setOpenType(chatBean.getOpenType());
                            information.setPosterbg(chatBean.getPosterbg());
                            information.setPosterurl(chatBean.getPosterurl());
                            information.setTotalGeneration(chatBean.getTotalGeneration());
                            activityPosterManager.addActivity(information);
                        }
                        return;
                    case 94:
                        // is_pk 1 refreshes the PK panel. is_pk 2 ends the PK: the panel is
                        // hidden, the PK video stops, and the result dialog shows if the fragment
                        // is alive.
                        if (chatBean.getIs_pk() == 1) {
                            pkManager.onPkDataUpdated(chatBean.getmPkData());
                            return;
                        }
                        if (chatBean.getIs_pk() == 2) {
                            pkManager.hidePk();
                            chatBarManager.stopPkVideo(null);
                            if (!destroyed) {
                                pkResultManager.showEndResultDialog(chatBean.getPkresult());
                            }
                        }
                        return;
                    case 95:
                        // Starts the PK countdown with the given timer value.
                        pkManager.startCountdown(chatBean.getTimer_num());
                        return;
                    case 96:
                        // Updates one side's contribution, keyed by that anchor's uid as a string.
                        pkManager.updateContribution("" + chatBean.getPkPriceAnchorUid(), chatBean.getPkPrice());
                        return;
                    case 97: {
                        // Save types 3 and 4 carry the punishment-room state: status "1" flags the
                        // room as in it, anything else clears it. Types 1 and 2 report a rescue,
                        // which clears the state only when the rescued room is this one. Other
                        // types change nothing.
                        if (chatBean.getSaveType() != 1 && chatBean.getSaveType() != 2) {
                            if (chatBean.getSaveType() != 3 && chatBean.getSaveType() != 4) {
                                return;
                            }
                            PKBlackHouse bhouse = chatBean.getBhouse();
                            if ("1".equals(bhouse.getStatus())) {
                                roomInfo.setBlackHouse(1);
                            } else {
                                roomInfo.setBlackHouse(0);
                            }
                            roomInfo.setBhouse(bhouse);
                        } else {
                            if (TextUtils.isEmpty(chatBean.getSaveRid())) {
                                return;
                            }
                            if (chatBean.getSaveRid().equals("" + roomInfo.getRid())) {
                                roomInfo.setBlackHouse(0);
                                roomInfo.setBhouse(null);
                            }
                            // The result dialog is told about every rescue, whichever room was
                            // rescued.
                            pkResultManager.onAnchorSaved("" + chatBean.getSaveRid());
                        }
                        // The header is redrawn only while the fragment is attached and the header
                        // exists.
                        if (!isAdded() || roomHeaderManager == null) {
                            return;
                        }
                        roomHeaderManager.bindBlackHouseState(roomInfo);
                        return;
                    }
                    case 98:
                        if (chatBean.getWin_beishu() >= 500 && chatManager.isWinEffectEnabled()) {
                            groupGiftController.showWealthGodEffect(groupGiftLayout, chatBean.getWin_beishu());
                        }
                        if (chatBean.getHotprice() > 0L && roomHeaderManager != null) {
                            roomHeaderManager.setCoinCount(chatBean.getHotprice());
                        }
                        return;
                    case 99:
                        // Only signed rooms react. Exactly 20 points at love level 0 shows the
                        // join hint for five seconds (uiHandler message 3). A positive love level
                        // is stored on the room.
                        if (roomInfo.getSigned() == 1) {
                            if (chatBean.getScore() == 20L && chatBean.getLoveLevel() == 0) {
                                if (roomHeaderManager != null && roomHeaderManager.showLoveFansHint(destroyed)) {
                                    uiHandler.sendEmptyMessageDelayed(3, 5000L);
                                }
                                return;
                            }
                            if (chatBean.getLoveLevel() > 0) {
                                roomInfo.setLoveLevel(chatBean.getLoveLevel());
                            }
                        }
                        return;
                    case 1001:
                        // For the current user's own 1001 message, the profile fields and this
                        // room's love and guard data are refreshed from the server. Reaching 20
                        // points at level 0 starts the love-fans animation.
                        if (ZalvoTiaApplication.mUserBase != null
                                && ZalvoTiaApplication.mUserBase.getUid() == chatBean.getUid()) {
                            ZalvoTiaApplication.mUserBase.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(chatBean.getWealth())));
                            ZalvoTiaApplication.mUserBase.setWealth(chatBean.getWealth());
                            ZalvoTiaApplication.mUserBase.setManagerLevel(chatBean.getManagerLevel());
                            ZalvoTiaApplication.mUserBase.setMoney(chatBean.getMoney());
                            ZalvoTiaApplication.mUserBase.setTokencoin(chatBean.getTokencoin());
                            ZalvoTiaApplication.mUserBase.setDan(chatBean.getDan());
                            ZalvoTiaApplication.mUserBase.setGrade(chatBean.getGrade());
                            ZalvoTiaApplication.mUserBase.setStar(chatBean.getStar());
                            ZalvoTiaApplication.mUserBase.setIdentity(chatBean.getSrcidentity());
                            roomInfo.setLoveLevel(chatBean.getLoveLevel());
                            roomInfo.setScore(chatBean.getScore());
                            roomInfo.setGuardId(chatBean.getGuardId());
                            roomInfo.setGuardLevel(chatBean.getGuardLevel());
                            if (roomInfo.getScore() == 20L && roomInfo.getLoveLevel() == 0 && roomHeaderManager != null) {
                                roomHeaderManager.startLoveFansAnim();
                            }
                        }
                        if (chatBean.getRoomcount() > 0 && roomHeaderManager != null && getActivity() != null && !getActivity().isFinishing()) {
                            roomInfo.setUsercount(chatBean.getRoomcount());
                            roomHeaderManager.setFansCount(roomInfo.getUsercount(), roomInfo.getRoomType());
                        }
                        // A sender uid below 10000000 stops here and is never added to the viewer
                        // strip. Stealth senders are also left out of it.
                        if (chatBean.getUid() < 10000000L) {
                            return;
                        }
                        if (viewerAdapter != null && chatBean.getStealthCard() != 1)
                            viewerAdapter.addViewer(chatBean);
                        return;
                    case 1006:
                        if (roomInfo != null) {
                            LogUtil2.d("MESSAGE_ACHIEVE_EFFECT----- show");
                            // Plays the message's achievement H5 effect once the room is known.
                            groupGiftController.showActivityH5(chatBean);
                        }
                        return;
                    case 1100:
                        // Both ids carry the room's online count and update the header only when
                        // the count is positive.
                        if (chatBean.getRoomcount() > 0 && roomHeaderManager != null && getActivity() != null && !getActivity().isFinishing()) {
                            roomInfo.setUsercount(chatBean.getRoomcount());
                            roomHeaderManager.setFansCount(roomInfo.getUsercount(), roomInfo.getRoomType());
                        }
                        return;
                    case 1101: {
                        int userCount = chatBean.getJsonObj().optInt("roomcount");
                        if (userCount > 0 && roomHeaderManager != null && getActivity() != null && !getActivity().isFinishing()) {
                            roomInfo.setUsercount(userCount);
                            roomHeaderManager.setFansCount(roomInfo.getUsercount(), roomInfo.getRoomType());
                        }
                        return;
                    }
                    case 3001:
                        // Code 3 means sending too fast, and codes 1 and 8 mean the user is
                        // banned. Every other code reports sensitive words.
                        if (chatBean.getCode() == 3) {
                            ToastUtils.show(getActivity(), "您说话太快了,我想静静了～");
                        } else if (chatBean.getCode() != 8 && chatBean.getCode() != 1) {
                            ToastUtils.show(getActivity(), "发送内容包含敏感词");
                        } else {
                            ToastUtils.show(getActivity(), "您已经被禁言了。");
                        }
                        return;
                    case 4001:
                        // Maps send-failure codes to messages. Code 3 offers to remove the other
                        // user from the blacklist, and that user is taken from the current public
                        // chat target.
                        switch (chatBean.getCode()) {
                            case 1:
                                ToastUtils.show(getActivity(), "您已被禁言!");
                                break;
                            case 2:
                                ToastUtils.show(getActivity(), "发送失败，发送内容疑似广告!");
                                break;
                            case 3:
                                CommonUtils.showConfirmDialog(getActivity(), "确定", "取消",
                                        "对方已被您拉黑，是否将其从黑名单内移出？", 1, new CommonUtils.ConfirmCallback() {
                                            @Override
                                            public void confirm(String s) {
                                                LiveGiftEffects.setUserBlacklist(0, getOwnerUser().getUid(), null);
                                            }

                                            @Override
                                            public void cancle() {
                                            }
                                        });
                                break;
                            case 4:
                                ToastUtils.show(getActivity(), "你已被对方拉黑！");
                                break;
                            case 8:
                                ToastUtils.show(getActivity(), "发送失败，发送内容包含敏感词！");
                                break;
                            default:
                                ToastUtils.show(getActivity(), "聊天信息异常！code = " + chatBean.getCode());
                                break;
                        }
                        return;
                    default:
                        return;
                }
            }
            case ChatClient.MSG_CODE_80001: {
                Log.i("ChatClient", "聊天服务器连接成功");
                ChatMessage chatMessage = new ChatMessage();
                // Status lines use id 1000, so addChatMessage shows them only when isShowTip is
                // true and the stealth flag is not 1.
                chatMessage.setMsgId(1000);
                chatMessage.setContent("聊天服务器连接成功");
                addChatMessage(chatMessage);
                break;
            }
            case ChatClient.MSG_CODE_80002: {
                Log.i("ChatClient", "正在连接聊天服务器...");
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMsgId(1000);
                chatMessage.setContent("正在连接聊天服务器...");
                addChatMessage(chatMessage);
                break;
            }
            case ChatClient.MSG_CODE_80004: {
                Log.i("ChatClient", "网络异常，聊天服务器连接断开");
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMsgId(1000);
                chatMessage.setContent("网络异常，聊天服务器连接断开");
                addChatMessage(chatMessage);
                break;
            }
            default:
                break;
        }
    }

    public void openChatPanel(View v) {
        // Opening the chat also re-enables runway effects that a PK turned off, and applies the
        // room type's video and screen mode before the bar is shown.
        setGroupGiftEffectsEnabled(true);
        if (chatBarManager != null) chatBarManager.setVideoMode(roomType);
        if (roomType == ROOM_TYPE_DOUBLE_VIDEO) {
            chatBarManager.setScreenMode(true, screenModeButton, false);
        } else {
            chatBarManager.setScreenMode(false, screenModeButton, false);
        }
        chatBarManager.showChat(v);
    }

    public void showChatBar(boolean show) {
        if (chatBarManager != null) chatBarManager.setBarVisible(show);
    }

    public void setChatVisible(boolean show) {
        // Does nothing before initView has found the views. Hiding uses INVISIBLE, so the list and
        // footer keep their layout space.
        if (chatListView == null || liveFooterLayout == null) return;
        if (show) {
            chatListView.setVisibility(View.VISIBLE);
            liveFooterLayout.setVisibility(View.VISIBLE);
        } else {
            chatListView.setVisibility(View.INVISIBLE);
            liveFooterLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setEnterRoom(RoomInfo roomInfo) {
        LogUtil2.v("---LiveChatFragment  void setEnterRoom--");
        // Ignored until both the room and the chat bar exist, so the owner must call
        // setChatBarManager first.
        if (roomInfo == null || chatBarManager == null) return;
        this.roomInfo = roomInfo;
        if (publicChatAdapter != null) {
            publicChatAdapter.setRoomInfo(this.roomInfo);
        }
        // From here on, effect switches come from the chat bar's settings.
        chatManager = chatBarManager.getEffectSettings();
        if (danmuView != null) { danmuView.clearDanmu(); danmuView.show(); }
        // A new chat manager is created on every entry. Its lover listener updates the heart count
        // and restarts the ring only when hearts were granted.
        roomUserManager = new ChatManager(getActivity(), ChatConnection.getInstance(), this, true);
        roomUserManager.setLoverListener(new ChatController.LoverListener() {
            @Override
            public void onLoverUpdate(String loverCount, int isGetLover) {
                loverCountText = loverCount;
                heartProgress.setProgress(progressValue);
                heartNumText.setText(loverCountText);
                if (isGetLover == 1) {
                    uiHandler.removeMessages(MSG_PROGRESS_UPDATE);
                    Message progressMsg = uiHandler.obtainMessage();
                    progressMsg.what = MSG_PROGRESS_UPDATE;
                    uiHandler.sendMessage(progressMsg);
                }
            }
        });
        if (this.roomInfo.isbanspeek()) {
            roomUserManager.isBanned = true;
        }
        // In voice rooms the gift and chat anchor is the room artist when no one holds the mic
        // (mic rid 0), and the mic user otherwise. The star button is shown only with a mic user,
        // and the star key is taken from the room either way.
        if (this.roomInfo.getRoomType() == 8 || this.roomInfo.getRoomType() == 10) {
            if (this.roomInfo.getVoiceMicInfo().getMicRid() == 0) {
                anchorUser = new UserBase(Long.valueOf(this.roomInfo.getArtistuid()), this.roomInfo
                        .getNickname());
                showNatureStar(false, 0);
            } else {
                anchorUser = new UserBase(Long.valueOf(this.roomInfo.getVoiceMicInfo().getMicUid()), this.roomInfo
                        .getVoiceMicInfo().getMicNickname());
                showNatureStar(true, this.roomInfo.getVoiceStar());
            }
            starKey = this.roomInfo.getVoiceKey();
        } else {
            anchorUser = new UserBase(Long.valueOf(this.roomInfo.getArtistuid()), this.roomInfo
                    .getNickname());
        }
        roomUserManager.setAnchorUser(anchorUser);
        // Any header made in initView is reused, but its views are set up again for this room.
        if (roomHeaderManager == null)
            roomHeaderManager = new AnchorInfoPanel(this, getActivity(), rootView);
        roomHeaderManager.initViews();
        roomHeaderManager.bindBlackHouseState(this.roomInfo);
        giftPanelManager = new LiveGiftManager2(getActivity(), rootView, this.roomInfo, giftNumInputStub, this);
        giftPanelManager.setTargetUser(anchorUser);
        // Panels shown with this listener bring the public chat back when they close.
        popupDismissListener = new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setChatVisible(true);
            }
        };
        // The seat, recent-chat and private-chat panels are created only on the first entry. The
        // recent list is seeded once with the room's artist.
        if (giftNoticeManager == null)
            giftNoticeManager = new SofaSeatManager(getActivity(), occupySeatStub, this.roomInfo, this, 1);
        if (recentPrivateChatManager == null) {
            recentPrivateChatManager = new LatelyUserPanel(getActivity(), roomId, recentPrivateChatStub, this);
            UserBase anthorUser = new UserBase(this.roomInfo.getArtistuid(), this.roomInfo.getNickname());
            anthorUser.setHeadimage120(this.roomInfo.getHeadimage());
            anthorUser.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(this.roomInfo.getWealth())));
            recentPrivateChatManager.addRecentUser(anthorUser);
        }
        if (privateChatManager == null)
            privateChatManager = new PrivateChatPanel(getActivity(), privateChatStub, this);
        // roomType is replaced by the room's real type. initScreenMode acts only on its first
        // call, so later entries keep the screen mode.
        roomType = this.roomInfo.getRoomType();
        initScreenMode(roomType);
        if (this.roomInfo != null && this.roomInfo.getRedbag() != null && redPacketManager == null) {
            redPacketManager = new RedPacketView(getActivity(), redPacketLayout, this.roomInfo);
        }

        // Poster banners appear only for non-voice rooms that have activities. Otherwise the
        // poster area is hidden.
        if (this.roomInfo != null && this.roomInfo.getActivity() != null && this.roomInfo.getActivity().size() > 0 && this.roomInfo.getRoomType() != 8 && this.roomInfo.getRoomType() != 10) {
            activityPosterView.setVisibility(View.VISIBLE);
            if (activityPosterManager == null) {
                activityPosterManager = new AdBannerController(getActivity(), this, this.roomInfo, activityPosterView);
            }
            activityPosterManager.setActivities(this.roomInfo.getActivity());
        } else {
            activityPosterView.setVisibility(View.GONE);
        }

        pkManager = new PkAnchorPanel(getActivity(), pkAnchorInfoView, this, this.roomInfo, rootView);
        // PK state is loaded 1.5 s after entry, and only on Wi-Fi. It is skipped when the room is
        // in voice live with an in-room id of "666" or "999", since && binds tighter than || here.
        if ((this.roomInfo.getInVoiceLive() != 1 || !"666".equals(this.roomInfo.getInrid()) && !"999".equals(this.roomInfo.getInrid()))
                && ZalvoTiaApplication.currentNetType.equals(ZalvoTiaApplication.NetType.WIFI)) {
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pkManager.loadPkState();
                }
            }, 1500L);
        }
        pkResultManager = new PkResultDialog(getActivity(), this, this.roomInfo);
    }

    private void showNatureStar(boolean isShow, int starNum) {
        // The star count is stored even when hiding, so a later star tap sees 0 and skips the
        // query.
        this.starValue = starNum;
        if (isShow) {
            natureStarLayout.setVisibility(View.VISIBLE);
            natureStarImage.setImageResource(R.drawable.nature_star_anim);
            natureStarAnim = (AnimationDrawable) natureStarImage.getDrawable();
            natureStarAnim.start();
            // A zero count hides the number badge and keeps the animated star.
            if (starNum == 0) {
                starNumImage.setVisibility(View.GONE);
            } else {
                starNumImage.setVisibility(View.VISIBLE);
                CommonUtils.showNumberImage(starNum, starNumImage);
            }
        } else {
            natureStarLayout.setVisibility(View.GONE);
        }
    }

    private void showAnchorCard() {
        if (roomInfo == null || ZalvoTiaApplication.mUserBase == null) {
            CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_sub));
        } else {
            // Users with no manager level open the card at level 3, and managers at level 2.
            // Regular rooms pass mode 4 with the room id. Voice rooms and room "666" pass mode 6
            // with the mic room id.
            int level = ZalvoTiaApplication.mUserBase.getManagerLevel() <= 0 ? 3 : 2;
            if (!roomId.equals("666") && roomInfo.getRoomType() != 8 && roomInfo.getRoomType() != 10) {
                purchaseManager.showOperationDialog(getActivity(), level, 4, roomInfo, null, roomId, "", null, anchorInfo, null, this, 1);
            } else {
                purchaseManager.showOperationDialog(getActivity(), level, 6, roomInfo, null, "" + roomInfo.getVoiceMicInfo().getMicRid(), "", null, anchorInfo, null, this, 1);
            }
        }
    }

    public void showPkAnchorCard(PKAnchorInfo mAnchorInfo) {
        purchaseManager.showPkAnchorDialog(getActivity(), mAnchorInfo);
    }

    /**
     * Follows the opposing PK anchor through the standard follow endpoint. On success the given
     * follow button is hidden. The reply codes map to the same messages as followAnchor.
     */
    public void followPkAnchor(final View view, final PKAnchorInfo mAnchorInfo) {
        if (ZalvoTiaApplication.mUserBase == null) {
            CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_sub));
        } else {
            NSHttpClient c = NSHttpClient.getInstance();
            c.setURLEncodingEnabled(false);
            RequestParams params = new RequestParams();
            params.put("followuid", mAnchorInfo.getUid());
            params.put("identify", 1);
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
            c.get("https://api.starlive.example/user/subscribeFollow", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                protected BaseResultInfo parseResponse(String result, boolean isFailure) throws Throwable {
                    Gson gson = new GsonBuilder().create();
                    try {
                        return gson.fromJson(result, BaseResultInfo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String response, BaseResultInfo baseResultBean) {
                    ToastUtils.show(getActivity(), "网络连接超时，请重试");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response, BaseResultInfo baseResultBean) {
                    if (baseResultBean == null
                            || getActivity() == null || getActivity().isFinishing())
                        return;
                    String toast;
                    if (baseResultBean.getCode() == 200) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The view change is posted to the UI thread, whichever thread
                                // delivers the callback.
                                view.setVisibility(View.GONE);
                            }
                        });
                        toast = "关注成功！";
                    } else if (4403 == baseResultBean.getCode()) {
                        toast = "不是主播，无法关注！";
                    } else if (4404 == baseResultBean.getCode()) {
                        toast = "用户在您的黑名单列表，无法关注！";
                    } else if (4405 == baseResultBean.getCode()) {
                        toast = "您被对方拉黑了，无法关注！";
                    } else {
                        toast = baseResultBean.getMessage();
                        if (TextUtils.isEmpty(toast)) {
                            toast = "关注失败！ 错误码 = " + baseResultBean.getCode();
                        }
                    }
                    ToastUtils.show(getActivity(), toast);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click this fragment registered itself for, including views that helper
        // panels wire to it (anchor name, follow, coin, love-fans and PK ids). Most actions need a
        // logged-in user and log a stats event.
        switch (v.getId()) {
            case R.id.fl_souds_anchor_info: {
                if (sidePanelManager == null) {
                    sidePanelManager = new LiveFloatPanel(getActivity(), floatContentStub, this, getActivity().getSupportFragmentManager());
                }
                sidePanelManager.show(6, null);
                break;
            }
            case R.id.iv_pk_punishment:
            case R.id.ll_liveroom_liveinfo:
            case R.id.iv_anchor_avatar: {// 主播信息
                if (CommonUtils.isFastDoubleClick()) return;
                // While the anchor is in the punishment room, the punishment dialog opens instead
                // of the anchor card.
                if (roomInfo.getBlackHouse() == 0) {
                    showAnchorCard();
                } else {
                    pkResultManager.showPunishmentDialog();
                }
                StatsTracker.onEvent("90015");
                break;
            }
            case R.id.iv_firstCharge: {
                if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
                    CommonUtils.showLoginDialog(getActivity2(), getResources().getString(R.string.live_login_more));
                    return;
                }
                if (firstChargeGuide != null) {
                    StatsTracker.onEvent("95111");
                    // When the guide is dismissed by a logged-in user, the badge is hidden and
                    // today's date is saved for that uid, so initView keeps it hidden for the rest
                    // of the day.
                    firstChargeGuide.showGuide(new RechargeGuideDialog.DismissCallback() {
                        @Override
                        public void onDismissed() {
                            if (ZalvoTiaApplication.mUserBase != null) {
                                firstChargeImage.setVisibility(View.GONE);
                                if (firstChargeAnim != null && firstChargeAnim.isRunning()) {
                                    firstChargeAnim.stop();
                                }
                                MySharedPrefs.write(ZalvoTiaApplication.applicationContext, ZalvoTiaApplication.mUserBase.getUid() + "", "ChargeGuideHitData", CommonUtils.getCurrentDate());
                                ZalvoTiaApplication.showFirstCharge = false;
                            }
                        }
                    });
                }
                StatsTracker.onEvent("90026");
                break;
            }
            case R.id.iv_lovefans:
            case R.id.ll_lovefans_hint: {
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_sub));
                    return;
                }
                if (roomHeaderManager != null) {
                    roomHeaderManager.stopLoveFansAnim();
                }
                if (sidePanelManager == null) {
                    sidePanelManager = new LiveFloatPanel(getActivity(), floatContentStub, this, getActivity().getSupportFragmentManager());
                }
                sidePanelManager.show(5, null);
                break;
            }
            case R.id.iv_mb_liveroom_chat: {// 聊天
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                    return;
                }
                showInput(true, false);
                StatsTracker.onEvent("90022");
                break;
            }
            case R.id.iv_mb_liveroom_gift: {// 礼物
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_gift));
                    return;
                }
                if (roomInfo != null && giftPanelManager != null) {
                    // The gift target is reset to the room's anchor, and scrollToBottom then opens
                    // the gift panel and hides the chat.
                    giftPanelManager.setTargetUser(anchorUser);
                    scrollToBottom();
                }
                StatsTracker.onEvent("90019");
                break;
            }
            case R.id.iv_mb_liveroom_more_function: {
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_car));
                    return;
                }
                showMoreFunction();
                StatsTracker.onEvent("90020");
                break;
            }
            case R.id.iv_mb_liveroom_privatechat: {// 私聊
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                    return;
                }
                // Clears the unread flag and opens the recent-conversations list.
                privateChatFlag.setVisibility(View.GONE);
                refreshUserList();
                StatsTracker.onEvent("90023");
                break;
            }
            case R.id.iv_mb_liveroom_screenmod: {// 屏幕模式
                fullScreen = !fullScreen;
                switchScreenMode(true);
                StatsTracker.onEvent(fullScreen ? "97001" : "97002");
                break;
            }
            case R.id.iv_mb_liveroom_screenshot: {// 截屏
                if (CommonUtils.isFastDoubleClick()) return;
                screenshotButton.setEnabled(false);
                // Each capture gets a file name stamped with the current time in milliseconds.
                // onActivityResult passes it to the capture helper.
                screenshotFileName = "screenshot_" + System.currentTimeMillis() + ".png";
                requestScreenCapture();
                break;
            }
            case R.id.iv_mb_liveroom_share: {// 分享
                // Sharing needs a share URL from the room. A room without one ignores the click.
                if (roomInfo == null || roomInfo.getShare() == null) {
                    return;
                } else if (TextUtils.isEmpty(roomInfo.getShare().getUrl())) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                showShareDialog(getActivity());
                // The share data is refetched for later shares unless a fetch is still running.
                if (shareEnabled)
                    loadShareData();
                StatsTracker.onEvent("90018");
                break;
            }
            case R.id.iv_mb_liveroom_sofa: {
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_car));
                    return;
                }
                showOccupySeat();
                StatsTracker.onEvent("90024");
                break;
            }
            case R.id.iv_sounds_attention: {
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_sub));
                } else if (roomInfo.getIsBlack() == 1) {
                    CommonUtils.showToast(getResources().getString(R.string.blacktips_success));
                } else {
                    followAnchor(roomInfo, ZalvoTiaApplication.mUserBase.getToken());
                }
                break;
            }
            case R.id.ll_liveroom_coin: {
                showCoinPanel();
                StatsTracker.onEvent("90025");
                break;
            }
            case R.id.rl_heart_layout: {// 爱心
                if (CommonUtils.isFastDoubleClick()) return;
                if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
                    CommonUtils.showLoginDialog(getActivity2(), getResources().getString(R.string.live_login_more));
                    return;
                }
                // Sends the shown heart count as an int.
                getMessageList().sendGiftToButton(Integer.parseInt(loverCountText), roomId, heartLayout);
                StatsTracker.onEvent("90001");
                break;
            }
            case R.id.rl_natureStar: {// 星星
                if (CommonUtils.isFastDoubleClick()) return;
                if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
                    CommonUtils.showLoginDialog(getActivity2(), getResources().getString(R.string.live_login_more));
                    return;
                }
                playStarAnimation();
                // The star count is queried only in voice rooms that have a star count. The
                // callback stores the new count and hides the badge once it reaches 0.
                if (roomInfo.getVoiceMicInfo() != null && starValue > 0) {
                    getMessageList().queryVoiceStar("" + roomInfo.getVoiceMicInfo().getMicUid(), starKey, "" + roomInfo.getRid(), natureStarLayout, new CallBack() {
                        @Override
                        public void doClick(String starBean, int num) {
                            starValue = num;
                            if (num > 0) {
                                CommonUtils.showNumberImage(num, starNumImage);
                                return;
                            }
                            starNumImage.setVisibility(View.GONE);
                        }
                    });
                }
                StatsTracker.onEvent("90000");
                break;
            }
            case R.id.tv_add_attention: {
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_sub));
                    return;
                }
                if (roomInfo.getIsBlack() == 1) {
                    CommonUtils.showToast(getResources().getString(R.string.blacktips_success));
                    return;
                }
                followAnchor(roomInfo, ZalvoTiaApplication.mUserBase.getToken());
                StatsTracker.onEvent("90021");
                break;
            }
            case R.id.tv_liveroom_anchor_name: {
                if (CommonUtils.isFastDoubleClick()) return;
                showAnchorCard();
                break;
            }
            case R.id.vv_float_click:
                if (inputManager != null) {
                    // A tap outside the input first closes the keyboard. Only when no keyboard is
                    // up is the panel dismissed and the footer brought back.
                    if (inputPanelShown) inputManager.hideSoftKeyboard();
                    else inputManager.dismissPanel();
                }
                if (!inputPanelShown)
                    showFooter();
                break;
            default:
                break;
        }
    }

    /**
     * Screen capture uses MediaProjection, which needs Android 5.0 (API 21) or later. The system
     * permission screen returns to the activity with REQUEST_SCREENSHOT. Older systems re-enable
     * the button and show a toast.
     */
    public void requestScreenCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            getActivity().startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREENSHOT);
            return;
        }
        screenshotButton.setEnabled(true);
        ToastUtils.show(ZalvoTiaApplication.applicationContext, "系统版本过低,无法截屏");
    }

    /**
     * Applies the starting layout once per fragment. Type 6 starts full screen and every other
     * type starts half screen. The flag makes later calls return at once.
     */
    public void initScreenMode(int chosenMode) {
        if (!needInitScreenMode) return;
        needInitScreenMode = !needInitScreenMode;
        switch (chosenMode) {
            case 0:
            case 5:
                fullScreen = false;
                break;
            case ROOM_TYPE_DOUBLE_VIDEO:
                fullScreen = true;
                break;
            default:
                fullScreen = false;
                break;
        }
        switchScreenMode(false);
    }

    /**
     * Refused while the chat bar is in double-video mode. Otherwise the video mode, the chat list
     * height and the toggle icon are set from fullScreen.
     */
    public void switchScreenMode(boolean isChangebuttonBg) {
        if (chatBarManager.isDoubleVideo()) {
            ToastUtils.showWarning(ZalvoTiaApplication.applicationContext, "双视频模式中无法全屏!");
            return;
        }
        chatBarManager.setScreenMode(fullScreen, screenModeButton, isChangebuttonBg);
        adjustChatHeight(fullScreen);
        screenModeButton.setImageResource(fullScreen ? R.drawable.mb_live_btn_halfscreen : R.drawable.mb_live_btn_fullscreen);
    }

    private View moreFunctionButton;

    /**
     * Shows the activity page over the chat in a WebView that is inflated from its stub only on
     * the first call. The page gets JavaScript, a bridge named "myFun" for sharing and closing,
     * and a client that opens every link in AdvertiseActivity.
     */
    public void showActivityPage(ActivityInformation activityInformation) {
        HtmlUserInfo userInfo = CommonUtils.getHtmlUserInfo(roomId);
        CommonUtils.prepareWebContext((Context) getActivity2());
        if (!activityLoaded) {
            webViewStub.setLayoutResource(R.layout.ns_mblive_room_activity_view);
            View v = webViewStub.inflate();
            FrameLayout inter = (FrameLayout) v.findViewById(R.id.interception_touch);
            activityWebView = (WebView) v.findViewById(R.id.webview_activity);

            ViewGroup.LayoutParams lp = activityWebView.getLayoutParams();
            // The WebView fills the space below the 4:3 video, status bar and a 70 dp footer. A
            // 1080 x 1920 screen with a 60 px status bar at density 3 gives 1920 - 810 - 60 - 210
            // = 840 px.
            lp.height = ZalvoTiaApplication.getScreenHeight(getActivity2()) - ZalvoTiaApplication.getScreenWidth(getActivity2()) * 3 / 4 - ZalvoTiaApplication.getStatusBarHeight(getActivity2()) - CommonUtils.dip2px(getActivity(), 70f);
            lp.width = ZalvoTiaApplication.getScreenWidth(getActivity());
            activityWebView.setLayoutParams(lp);

            // A tap on the layer around the page closes it.
            inter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideActivityPage();
                }
            });
            activityLoaded = true;
        }
        WebSettings settings = activityWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Long presses are consumed, so the WebView's text selection menu does not appear.
        activityWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        if (activityWebView != null && activityInformation != null) {
            activityWebView.loadUrl(activityInformation.getPosterurl());
            activityWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps the WebView from loading the link itself. The link
                    // opens in AdvertiseActivity, or nowhere if the fragment is detached.
                    if (getActivity() != null) {
                        Intent intent1 = new Intent(getActivity(), AdvertiseActivity.class);
                        intent1.putExtra("url", url);
                        intent1.putExtra("title", "星播活动");
                        getActivity().startActivity(intent1);
                    }
                    return true;
                }
            });

            WebViewInterface wvi = new WebViewInterface(getActivity(), userInfo, new PageNavigator(getActivity(), String.valueOf(userInfo.getRid()), PageNavigator.LR_PAGE) {
                @Override
                public void doShareavascript(String json) {
                    shareAdvertise(json);
                }

                @Override
                public void resetWebViewBackground() {
                    activityWebView.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void closeWebViewPage() {
                    hideActivityPage();
                }
            });
            activityWebView.addJavascriptInterface(wvi, "myFun");
        }

        activityPosterShown = true;
        webViewStub.startAnimation(AnimationUtils.loadAnimation(ZalvoTiaApplication.applicationContext,
                R.anim.push_bottom_in));
        // After inflation, a ViewStub forwards setVisibility to the view it inflated, so this
        // shows the page.
        webViewStub.setVisibility(View.VISIBLE);
    }

    public boolean hideActivityPage() {
        // Returns true when it started hiding the page. The shown flag is cleared only when the
        // hide animation ends.
        if (webViewStub != null && activityPosterShown) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    webViewStub.setVisibility(View.GONE);
                    activityPosterShown = false;
                }
            });
            activityWebView.startAnimation(animation);
            return true;
        }
        return false;
    }

    /**
     * Parses the share request sent by the page. Malformed JSON is logged and ignored, and nothing
     * happens without an activity or room.
     */
    private void shareAdvertise(String json) {
        if (getActivity() == null || roomInfo == null) {
            return;
        }

        Gson gson = new GsonBuilder().create();
        try {
            final ShareAdvertise advertise = gson.fromJson(json, ShareAdvertise.class);
            // Posted so the dialog opens on the handler's thread, whichever thread the page's call
            // arrives on.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.showAdvertiseDialog(getActivity(), advertise);
                }
            });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    // 逐个发送飘心消息
    @Override
    public void setCurrentPage(final int page) {
        // Releases the hearts from a background thread 200 ms apart, sending one uiHandler message
        // 1 per heart so the view is touched only on the UI thread.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < page; i++) {
                    uiHandler.sendEmptyMessage(1);
                    try {
                        new Random().nextInt(201);
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void stopAnimation() {
    }

    @Override
    public void setLoading(boolean show) {
    }

    @Override
    public boolean isMuted() {
        // Returns the chat bar's isShowTip value.
        return chatBarManager.isShowTip();
    }

    public void setGroupGiftEffectsEnabled(boolean show) {
        groupGiftEffectsEnabled = show;
    }

    @Override
    public void setMicEnabled(boolean isMicEnable) {
    }

    /**
     * A PK turns off runway effects, hides the broadcast bar, and forces video mode 0 at half
     * screen before the PK stream plays.
     */
    public void startPk(PKAnchorInfo mPkData, String path) {
        setGroupGiftEffectsEnabled(false);
        broadcastLayout.setVisibility(View.GONE);
        if (chatBarManager != null) {
            chatBarManager.setVideoMode(0);
            chatBarManager.setScreenMode(false, screenModeButton, false);
            chatBarManager.playPkVideo(mPkData, path);
        }
    }

    public void showPkPanel() {
        if (pkManager != null) pkManager.show();
    }

    public PkAnchorPanel getPkManager() {
        return pkManager;
    }

    /** the hearts left after a send (ChatController reports the count through the host) */
    @Override
    public void showToast(String loverCount) {
        loverCountText = loverCount;
        if (!TextUtils.isEmpty(loverCountText)) {
            heartNumText.setText(loverCountText);
        }
    }

    @Override
    public void kickUser(UserBase user) {
        if (recentPrivateChatManager != null) {
            recentPrivateChatManager.addRecentUser(user);
            recentPrivateChatManager.hide();
        }
        // The panel is created on demand. The show call below needs it, so this path assumes an
        // attached activity.
        if (privateChatManager == null && getActivity() != null)
            privateChatManager = new PrivateChatPanel(getActivity(), privateChatStub, this);
        setChatVisible(false);
        user.setUnRead(0);
        if (roomUserManager != null) roomUserManager.setPrivateTarget(user);
        privateChatManager.show(user);
        EventBus.getInstance().post("action_hide_mblive_close_btn", EventBus.DEFAULT_CODE, null);
    }

    /**
     * Must be called before setEnterRoom, which returns early without it.
     */
    public void setChatBarManager(MbLiveRoomFragment chatBarManager) {
        this.chatBarManager = chatBarManager;
    }

    private ViewStub showGiftStub;
    private LiveGiftView giftViewManager;
    private LiveGiftEffects groupGiftController;
    /**
     * Turned off by startPk and on by openChatPanel. handleChatMessage checks it before showing
     * runway broadcasts.
     */
    private boolean groupGiftEffectsEnabled = true;
    /**
     * Cleared by the first initScreenMode call, so the starting screen mode is applied once per
     * fragment.
     */
    private boolean needInitScreenMode = true;

    @Override
    public void updateUser(UserBase user) {
        // Needs roomUserManager, which exists only after setEnterRoom.
        roomUserManager.setTargetUser(user);
    }

    public void setGiftTarget(UserBase user) {
        if (giftPanelManager != null) giftPanelManager.setTargetUser(user);
    }

    public void showMoreFunction() {
        if (chatBarManager != null)
            chatBarManager.showMoreFunction();
    }

    @Override
    public void scrollToBottom() {
        giftPanelManager.show();
        giftPanelManager.setOnDismissListener(popupDismissListener);
        setChatVisible(false);
    }

    public void showOccupySeat() {
        // The seat manager is created on demand once the room is known.
        if (giftNoticeManager == null && getActivity() != null && roomInfo != null)
            giftNoticeManager = new SofaSeatManager(getActivity(), occupySeatStub, roomInfo, this, 1);
        giftNoticeManager.showSofa();
        bottomPanelShown = true;
    }

    public void setFloatClickVisible(boolean show) {
        if (floatClickView == null) return;
        floatClickView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** the sofa panel's outside touch closes it */
    @Override
    public void onRefresh() {
        if (bottomPanelShown) hideOccupySeatPanel();
    }

    @Override
    public void closePanel() {
        if (getActivity() != null)
            getActivity().finish();
        LiveRoomState.inRoom = false;
        hideOccupySeatPanel();
        dismissDialog();
        closeDrawer();
        if (danmuView != null) danmuView.clearDanmu();
        if (giftViewManager != null) giftViewManager.reset();
        if (giftPanelManager != null) giftPanelManager.unregisterListener();
        if (publicChatAdapter != null)
            publicChatAdapter.clear();
        if (pkManager != null) pkManager.hidePk();
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        EventBus.getInstance().post("action_closeing_liveroom", EventBus.DEFAULT_CODE, null);
        EventBus.getInstance().post("action_refersh_badge", EventBus.DEFAULT_CODE, null);
    }

    @Override
    public GameSocketManager getRankAdapter() {
        return null;
    }

    @Override
    public LiveGiftPanel getGiftPanel() {
        return null;
    }

    @Override
    public void sendMessage(String message) {
        // Opens the input with focus and shows the given text as its hint. Logged-out users get
        // the login dialog instead.
        if (ZalvoTiaApplication.mUserBase == null) {
            CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
            return;
        }
        if (inputManager != null) {
            inputManager.showInputWithFocus(false, false);
            if (!TextUtils.isEmpty(message)) inputManager.updateHint(message);
        }
    }

    /** the room's private chat (ChatPanelController: the recent list loads a conversation in it) */
    @Override
    public PrivateChatPanel getMessageManager() {
        if (privateChatManager == null && getActivity() != null)
            privateChatManager = new PrivateChatPanel(getActivity(), privateChatStub, this);
        return privateChatManager;
    }

    @Override
    public void openPrivateChat(UserBase user) {
        kickUser(user);
    }

    /** the recent list's back/close: close it and show the chat again */
    @Override
    public boolean isFullScreen() {
        return hideRecentPrivateChat();
    }

    /** the private chat's back: shows the recent private-chat list again */
    @Override
    public void refreshUserList() {
        if (recentPrivateChatManager == null && getActivity() != null) {
            recentPrivateChatManager = new LatelyUserPanel(getActivity(), roomId, recentPrivateChatStub, this);
        }
        if (privateChatFlag != null) privateChatFlag.setVisibility(View.GONE);
        setChatVisible(false);
        recentPrivateChatManager.show();
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public void dismissDialog() {
        hideRecentPrivateChat();
    }

    /** closes the recent private-chat list and shows the chat; whether a list was shown */
    private boolean hideRecentPrivateChat() {
        // The public chat is shown again even when the list was not showing.
        if (recentPrivateChatManager == null) return false;
        boolean hidden = recentPrivateChatManager.hide();
        setChatVisible(true);
        return hidden;
    }

    /** closes the private chat and shows the room chat again */
    @Override
    public void closeDrawer() {
        if (privateChatManager == null) return;
        privateChatManager.hide();
        setChatVisible(true);
    }

    @Override
    public void hideKeyboard() {
        if (inputManager != null) inputManager.hideSoftKeyboard();
    }

    /** to the private chat with the private target just chosen (as the other rooms do) */
    @Override
    public void resetState() {
        // Opens private chat only when a private target has been chosen. Without one, or before
        // the room is entered, nothing happens.
        UserBase target = roomUserManager != null ? roomUserManager.getPrivateTarget() : null;
        if (target != null) kickUser(target);
    }

    /** "@" a user: the public chat is said to them */
    @Override
    public void blockUser(UserBase user) {
        if (roomUserManager != null) roomUserManager.setTargetUser(user);
    }

    @Override
    public UserBase getOwnerUser() {
        // Returns the current public chat target, which the blacklist dialog in message 4001 uses.
        // It needs the room to have been entered.
        return roomUserManager.getPublicTarget();
    }

    public void showDanmu(ChatMessage ct) {
        // The danmu key is the current time in milliseconds.
        DanmuItem mDanmuItem = new DanmuItem();
        mDanmuItem.key = System.currentTimeMillis() + "";
        mDanmuItem.postContent = ct.getContent();
        mDanmuItem.posterName = ct.getNickname();
        mDanmuItem.posterAvatarUrl = ct.getAvatarUrl120();
        mDanmuItem.wealthlevel = ct.getSrclevel();
        danmuView.postDanmu(mDanmuItem);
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
    public Activity getActivity2() {
        return getActivity();
    }

    @Override
    public View getRootView() {
        return getView();
    }

    @Override
    public int getOnlineCount() {
        return 0;
    }

    @Override
    public ChatController getMessageList() {
        return roomUserManager;
    }

    @Override
    public void playEntryAnimation() {
    }

    /** the stub the egg (luck draw) panel inflates into */
    @Override
    public ViewStub getEmptyStub() {
        return luckDrawStub;
    }

    @Override
    public ArrayList<UserBase> getUserList() {
        return roomUserManager.getUserList();
    }

    @Override
    public UserBase getCurrentUser() {
        return ZalvoTiaApplication.mUserBase;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes, in order, an open input panel, the seat panel and the side panel.
        // Each returns true so the activity does not also handle it. With none open, it returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inputManager != null && inputManager.dismissPanel()) {
                liveFooterLayout.setVisibility(View.VISIBLE);
                return true;
            }
            if (bottomPanelShown) {
                onRefresh();
                return true;
            }
            if (sidePanelOpen) {
                sidePanelOpen = !sidePanelOpen;
                if (sidePanelManager != null) {
                    sidePanelManager.hide();
                }
                return true;
            }
        }
        return false;
    }

    public void showInput(boolean isShow, boolean isSendprivate) {
        // Opening input covers the chat with the click-catcher and hides the footer. It also
        // resets the chat target to everyone (uid 0) with the anchor as the hint, so a private
        // target from earlier does not carry over.
        if (isShow) {
            setFloatClickVisible(true);
            hideFooter();
            if (inputManager == null) return;
            inputManager.showInputWithFocus(false, isSendprivate);
            updateUser(new UserBase(0L, "所有人"));
            inputManager.updateHint("主播");
        } else {
            // Closing input dismisses the panel and shows the footer again if it was GONE.
            if (inputManager != null) inputManager.dismissPanel();
            if (liveFooterLayout != null && liveFooterLayout.getVisibility() == View.GONE) {
                liveFooterLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Full screen uses the fixed chat height dimension. Half screen gives the chat the space left
     * below the top margin, the 4:3 video with its margin, and the footer.
     */
    public void adjustChatHeight(boolean isFullScreen) {
        int videoHeight = ZalvoTiaApplication.getScreenWidth(getActivity()) * 3 / 4;
        float mbLiveVideoMarginTop = getResources().getDimension(R.dimen.mb_live_video_margin_top);
        float mbLiveChatHeight = getResources().getDimension(R.dimen.mb_live_chat_height);
        ViewGroup.LayoutParams layoutParams = chatListView.getLayoutParams();
        int height;
        if (isFullScreen) {
            height = (int) mbLiveChatHeight;
        } else {
            // A 1080 x 1920 screen gives an 810 px video. With a 30 px chat margin, a 90 px video
            // margin and a 150 px footer that is 1080 px, and after a 60 px status bar the chat
            // gets 1920 - 1080 - 60 = 780 px. Before the footer is laid out, its height reads 0.
            layoutParams.height = (int) (getResources().getDimension(R.dimen.mb_live_chat_margin_top)
                    + (videoHeight + mbLiveVideoMarginTop) + footerLayout.getHeight());
            height = ZalvoTiaApplication.getScreenHeight(getActivity()) - layoutParams.height
                    - ZalvoTiaApplication.getStatusBarHeight(getActivity());
        }
        layoutParams.height = height;
        chatListView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean isShowingPanel() {
        return false;
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    @Override
    public LiveChatFragment2 getDataStore() {
        return null;
    }

    public void showSongPanel() {
        // Opens the side panel at PANEL_PROFILE and marks it open, so the back key closes it.
        sidePanelOpen = true;
        if (sidePanelManager == null) {
            sidePanelManager = new LiveFloatPanel(getActivity(), floatContentStub, this, getActivity().getSupportFragmentManager());
        }
        sidePanelManager.show(PANEL_PROFILE, null);
    }

    /**
     * Caches the room anchor's profile for the anchor card and viewer panel. Failures leave the
     * previous value.
     */
    public void loadAnchorInfo(String rid) {
        if (TextUtils.isEmpty(rid)) return;
        NSHttpClient c = NSHttpClient.getInstance();
        c.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", rid);
        c.get("http://api.starlive.example/v2/room_userlist/getAnchorInfo", params, new BaseJsonHttpResponseHandler<DynamicAnchorInfo>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected DynamicAnchorInfo parseResponse(String result, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(result, DynamicAnchorInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String response,
                                  DynamicAnchorInfo result) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response,
                                  DynamicAnchorInfo result) {
                if (result != null && result.getCode() == 200 && result.getData() != null) {
                    anchorInfo = result.getData();
                }
            }
        });
    }

    /**
     * Loads the profile of the anchor now on the mic. On success it copies the nickname, follow
     * state, uid and room id into the room's mic info on the UI thread, then moves the chat and
     * gift target to that uid.
     */
    public void loadMicAnchorInfo(final String rid) {
        if (TextUtils.isEmpty(rid)) return;
        NSHttpClient c = NSHttpClient.getInstance();
        c.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", rid);
        c.get("http://api.starlive.example/v2/room_userlist/getAnchorInfo", params, new BaseJsonHttpResponseHandler<DynamicAnchorInfo>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected DynamicAnchorInfo parseResponse(String result, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(result, DynamicAnchorInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String response,
                                  DynamicAnchorInfo result) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response,
                                  final DynamicAnchorInfo result) {
                if (result != null && result.getCode() == 200 && result.getData() != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            anchorInfo = result.getData();
                            // These lines assume the room has voice mic info and a numeric uid in
                            // the reply.
                            roomInfo.getVoiceMicInfo().setMicNickname(result.getData().getNickname());
                            roomInfo.getVoiceMicInfo().setIsFollow(result.getData().getIsfollow());
                            roomInfo.getVoiceMicInfo().setMicUid(Integer.parseInt(result.getData().getUid()));
                            roomInfo.getVoiceMicInfo().setMicRid(Integer.parseInt(rid));
                            roomHeaderManager.updateFollowState(roomInfo);
                            anchorUser.setUid(Integer.parseInt(result.getData().getUid()));
                            // Retargets both public chat and gifts to the new mic anchor.
                            removeUser(anchorUser);
                        }
                    });
                }
            }
        });
    }

    public void showGuardList(ArrayList<GuardEntity> guardList) {
        // Opens side-panel page 2 with the guard list passed as a serializable argument.
        sidePanelOpen = true;
        if (sidePanelManager == null) {
            sidePanelManager = new LiveFloatPanel(getActivity(), floatContentStub, this, getActivity().getSupportFragmentManager());
        }
        Bundle args = new Bundle();
        args.putSerializable("guardList", guardList);
        sidePanelManager.show(2, args);
    }

    @Override
    public void reloadRoom() {
    }

    @Override
    public UserBase getAnchorUser() {
        return null;
    }

    /** the room's pager (clean page + chat page), set by MbLiveRoomFragment */
    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void setRoomMode(int page) {
    }

    public void showUserInfo(UserBase user) {
    }

    public void refreshGiftPanel() {
    }

    public void onRoomReady() {
    }

    public void onExitRoom() {
    }

    private void hideBackgroundViews() {
        hideView(danmuView);
        hideView(groupGiftLayout);
    }

    private void showBackgroundViews() {
        showView(danmuView);
        showView(groupGiftLayout);
    }

    private void hideView(View v) {
        // Hides only a view the helper reports visible, using INVISIBLE so showView can bring it
        // back.
        if (ViewImageHelper.isVisible(v)) v.setVisibility(View.INVISIBLE);
    }

    private void showView(View v) {
        // Shows only views that were INVISIBLE, so views another path made GONE stay gone.
        if (v != null && v.getVisibility() == View.INVISIBLE) v.setVisibility(View.VISIBLE);
    }

    /**
     * Pops the star count: 100 ms growing to 1.8 times its size while rising 12 dp, then 300 ms
     * back to normal.
     */
    private void playStarAnimation() {
        ObjectAnimator mMoveInXAnimator = ObjectAnimator.ofFloat(starNumImage, "scaleX", 1.0f, 1.8f);
        mMoveInXAnimator.setDuration(100);
        ObjectAnimator mMoveInXAnimator2 = ObjectAnimator.ofFloat(starNumImage, "scaleY", 1.0f, 1.8f);
        mMoveInXAnimator2.setDuration(100);
        ObjectAnimator mMoveInXAnimator3 = ObjectAnimator.ofFloat(starNumImage, "translationY", 0.0f, CommonUtils.dip2px(getActivity(), -12f));
        mMoveInXAnimator3.setDuration(100);

        AnimatorSet inSet = new AnimatorSet();
        inSet.play(mMoveInXAnimator).with(mMoveInXAnimator2).with(mMoveInXAnimator3);

        ObjectAnimator mMoveOutYAnimator = ObjectAnimator.ofFloat(starNumImage, "scaleX", 1.8f, 1.0f);
        mMoveOutYAnimator.setDuration(300);
        ObjectAnimator mMoveOutYAnimator2 = ObjectAnimator.ofFloat(starNumImage, "scaleY", 1.8f, 1.0f);
        mMoveOutYAnimator2.setDuration(300);
        ObjectAnimator mMoveOutYAnimator3 = ObjectAnimator.ofFloat(starNumImage, "translationY", CommonUtils.dip2px(getActivity(), -12f), 0.0f);
        mMoveOutYAnimator3.setDuration(300);
        AnimatorSet outSet = new AnimatorSet();
        outSet.play(mMoveOutYAnimator).with(mMoveOutYAnimator2).with(mMoveOutYAnimator3);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playSequentially(inSet, outSet);

        mAnimatorSet.start();
    }

    /**
     * Opens side-panel page 3 with the room, the anchor profile and the robot users, so the panel
     * can list the same viewers as the strip.
     */
    private void showViewerPanel() {
        sidePanelOpen = true;
        if (sidePanelManager == null) {
            sidePanelManager = new LiveFloatPanel(getActivity(), floatContentStub, this, getActivity().getSupportFragmentManager());
        }
        Bundle args = new Bundle();
        args.putSerializable("roomInfo", roomInfo);
        args.putSerializable("anchorInfo", anchorInfo);
        args.putSerializable("roomUserRobot", robotUsers);
        sidePanelManager.show(3, args);
    }

    /**
     * Opens side-panel page 4 with the room id.
     */
    private void showCoinPanel() {
        sidePanelOpen = true;
        if (sidePanelManager == null) {
            sidePanelManager = new LiveFloatPanel(getActivity(), floatContentStub, this, getActivity().getSupportFragmentManager());
        }
        Bundle bundle = new Bundle();
        bundle.putString("rid", roomId);
        sidePanelManager.show(4, bundle);
    }

    /**
     * Removes users with a stealth card or stealth state in place. The index and limit both step
     * back after each removal, so neighbours are not skipped: in [a, s1, s2, b] both s entries go
     * and [a, b] remains.
     */
    private void removeStealthUsers() {
        if (viewerList.size() > 0) {
            int l = viewerList.size();
            for (int i = 0; i < l; i++) {
                UserBase userBase = viewerList.get(i);
                if (userBase.getStealthCard() == 1 || userBase.getStealthState() == 1) {
                    viewerList.remove(i);
                    i--;
                    l--;
                }
            }
        }
    }

    /**
     * The only way the room id and type reach onCreate, which reads these keys without checks.
     */
    public static LiveChatFragment newInstance(String roomId, int roomType) {
        LiveChatFragment fragment = new LiveChatFragment();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putInt("roomType", roomType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Refetches the room's share data. The shareEnabled flag blocks overlapping requests until the
     * reply or failure arrives.
     */
    private void loadShareData() {
        if (roomInfo == null) return;

        NSHttpClient c = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomInfo.getRid());

        c.get("http://api.starlive.example/channel/follow/getShareData", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                shareEnabled = false;
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                shareEnabled = true;
                if (response == null) return;
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    String message = json.optString("message");

                    // On code 200 the share info is stored at once and again through uiHandler
                    // message 2. Any other code shows the server message as a toast.
                    if ("200".equals(code)) {
                        JSONObject jsonData = json.optJSONObject("data");
                        Gson gson = new GsonBuilder().create();

                        try {
                            ShareInfo shareinfo = gson.fromJson(jsonData.toString(), ShareInfo.class);
                            roomInfo.setShare(shareinfo);

                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("shareinfo", shareinfo);
                            msg.setData(bundle);
                            msg.what = 2;
                            uiHandler.sendMessage(msg);

                            shareEnabled = true;
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    } else
                        CommonUtils.showToast(message.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                shareEnabled = true;
            }
        });
    }

    /**
     * Shows the raw capture in a non-cancelable dialog with five share targets. Closing the dialog
     * recycles the raw capture. Shares send the composed poster, and each share button ignores
     * taps until that poster is ready.
     */
    private void showScreenshotDialog(final Bitmap bitmap) {
        screenshotDialog = new AlertDialog.Builder(getActivity(), R.style.CustomBgTransparentDialog).create();
        if (!screenshotDialog.isShowing()) {
            screenshotDialog.show();
        }
        Window window = screenshotDialog.getWindow();
        screenshotDialog.setCancelable(false);
        screenshotDialog.setCanceledOnTouchOutside(false);
        screenshotDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            }
        });
        window.setWindowAnimations(R.style.dialogWindowAnim);
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.screenshot_pop, null);
        window.setContentView(rootView);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        ImageView closeImageView = (ImageView) rootView
                .findViewById(R.id.screenshot_pop_del);
        ImageView previewImageView = (ImageView) rootView
                .findViewById(R.id.iv_screenshot);
        LinearLayout shareWeChatLayout = (LinearLayout) rootView
                .findViewById(R.id.share_wx);
        LinearLayout shareWeChatCircleLayout = (LinearLayout) rootView
                .findViewById(R.id.share_wxc);
        LinearLayout shareQQLayout = (LinearLayout) rootView
                .findViewById(R.id.share_qq);
        LinearLayout shareQQKongjianLayout = (LinearLayout) rootView
                .findViewById(R.id.share_qqzone);
        LinearLayout shareWeiBoLayout = (LinearLayout) rootView.findViewById(R.id.share_sina);

        previewImageView.setImageBitmap(bitmap);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenshotDialog != null)
                    screenshotDialog.dismiss();
            }
        });
        // One listener serves every share target. It shows a progress dialog when sharing starts,
        // removes it on every outcome, and closes the screenshot dialog only on success.
        final UMShareListener umShareListener = new UMShareListener() {
            ProgressDialog progressDialog;

            @Override
            public void onResult(SHARE_MEDIA platform) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (screenshotDialog != null) screenshotDialog.dismiss();
                Toast.makeText(
                        ZalvoTiaApplication.applicationContext,
                        "分享成功啦",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(
                        ZalvoTiaApplication.applicationContext,
                        " 分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(
                        ZalvoTiaApplication.applicationContext,
                        " 分享取消", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.setMessage("正在分享中...");
                progressDialog.show();
            }
        };

        shareWeChatLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (screenshotBitmap == null) return;
                ShareHelper.shareBitmapWithListener(getActivity(), SHARE_MEDIA.WEIXIN, screenshotBitmap, umShareListener);
            }
        });
        shareWeChatCircleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (screenshotBitmap == null) return;
                ShareHelper.shareBitmapWithListener(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, screenshotBitmap, umShareListener);
            }
        });
        shareQQLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (screenshotBitmap == null) return;
                ShareHelper.shareBitmapWithListener(getActivity(), SHARE_MEDIA.QQ, screenshotBitmap, umShareListener);
            }
        });
        shareQQKongjianLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (screenshotBitmap == null) return;
                ShareHelper.shareBitmapWithListener(getActivity(), SHARE_MEDIA.QZONE, screenshotBitmap, umShareListener);
            }
        });
        shareWeiBoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (screenshotBitmap == null) return;
                ShareHelper.shareBitmapWithListener(getActivity(), SHARE_MEDIA.SINA, screenshotBitmap, umShareListener);
            }
        });
    }

    // 在截图上合成二维码背景和图标
    public void composeScreenshot(final Bitmap bitmap) {
        // Runs on the thread pool because decoding, scaling and QR generation are slow. The result
        // is handed to the UI thread through uiHandler.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The poster background is scaled to the capture's width and cached. A 1080 px
                // capture over a 720 px background gives a scale of 1.5.
                if (qrBackgroundBitmap == null) {
                    qrBackgroundBitmap = BitmapFactory.decodeResource(getActivity2().getResources(), R.drawable.app_qrcode_bg);
                    float scaleSize = (float) bitmap.getWidth() / qrBackgroundBitmap.getWidth();
                    qrBackgroundBitmap = ImageUtils.scaleBitmap(qrBackgroundBitmap, scaleSize);
                }
                if (qrIconBitmap == null) {
                    qrIconBitmap = BitmapFactory.decodeResource(getActivity2().getResources(), R.drawable.app_qrcode_bgicon);
                    qrIconBitmap = ImageUtils.scaleBitmap(qrIconBitmap, 1.2f);
                }
                // The QR code for this room's page is made once, at 60 dp square, and also written
                // to a timestamped file in the app's folder on external storage.
                if (qrCodeBitmap == null) {
                    File folder = new File(Environment.getExternalStorageDirectory(), "starlive/qrcord/");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    String fileName = Environment.getExternalStorageDirectory() + "/starlive/qrcord/qrcord_" + System.currentTimeMillis() + ".png";
                    qrCodeBitmap = QrCodeGenerator.generate("http://h5.starlive.example/" + roomId, CommonUtils.dip2px(ZalvoTiaApplication.applicationContext, 60.000004f), CommonUtils.dip2px(ZalvoTiaApplication.applicationContext, 60.000004f), null, fileName);
                }
                final Bitmap composed = ImageUtils.composeQrPoster(bitmap, qrBackgroundBitmap, qrIconBitmap, qrCodeBitmap);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        screenshotBitmap = composed;
                    }
                });
            }
        });
    }

    /**
     * The five keys give both the grid order and the share target chosen on a tap. Each share
     * dismisses the dialog first, and the cache text only closes the dialog.
     */
    private void showShareDialog(final Activity activity) {
        final List<String> shares = new ArrayList<String>();
        shares.add("wx_frend");
        shares.add("wx_circle");
        shares.add("qq_frend");
        shares.add("qq_zone");
        shares.add("wb");

        final ShareAlerDialog dialog = new ShareAlerDialog(activity, R.style.share_dialog);
        dialog.show();
        dialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(activity),
                CommonUtils.dip2px(activity, 190.5f));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        View view = LayoutInflater.from(activity).inflate(R.layout.ns_share_dialog, null);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);
        window.setWindowAnimations(R.style.bottomAnimation);

        GridView gridView = (GridView) view.findViewById(R.id.gv_share);
        TextView cacheTextView = (TextView) view.findViewById(R.id.tv_share_cache);
        gridView.setAdapter(new ShareAdapter(activity, shares));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) dialog.dismiss();
                String type = shares.get(position);
                if ("wx_frend".equals(type)) {
                    ShareHelper.shareRoom(activity, SHARE_MEDIA.WEIXIN, roomInfo);
                } else if ("wx_circle".equals(type)) {
                    ShareHelper.shareRoom(activity, SHARE_MEDIA.WEIXIN_CIRCLE, roomInfo);
                } else if ("qq_frend".equals(type)) {
                    ShareHelper.shareRoom(activity, SHARE_MEDIA.QQ, roomInfo);
                } else if ("qq_zone".equals(type)) {
                    ShareHelper.shareRoom(activity, SHARE_MEDIA.QZONE, roomInfo);
                } else if ("wb".equals(type)) {
                    ShareHelper.shareRoom(activity, SHARE_MEDIA.SINA, roomInfo);
                }
            }
        });
        cacheTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    /**
     * Handles items from the "more" menu, identified by the drawable id passed in. The stats event
     * at the end is logged only for cases that break out of the switch, so song refusals, the
     * network check and unknown ids log nothing here.
     */
    public void onMoreItemClick(int drawableId) {
        String event;
        switch (drawableId) {
            case R.drawable.live_more_broadcast:
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_broadcast));
                } else {
                    inputManager.showBroadcastInput();
                    setFloatClickVisible(true);
                }
                event = "90032";
                break;
            case R.drawable.live_more_charge:
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                } else {
                    startActivity(new Intent(getActivity(), ZhifuActivity.class));
                }
                event = "90041";
                break;
            case R.drawable.live_more_edit:
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                } else {
                    if (roomEditManager == null) {
                        roomEditManager = new NicknameEditDialog(this);
                    }
                    roomEditManager.show(2);
                    setChatVisible(false);
                    hideBackgroundViews();
                }
                event = "90030";
                break;
            case R.drawable.live_more_guard:
                showAnchorCard();
                event = "90034";
                break;
            case R.drawable.live_more_service:
                startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
                event = "90033";
                break;
            case R.drawable.live_more_shop:
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                } else {
                    Intent intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", ShopFragment.class);
                    startActivity(intent);
                }
                event = "90029";
                break;
            case R.drawable.live_more_song: {
                // Song requests are refused in type 6 rooms and when the room's status is 0. They
                // also need a login, a room id and a loaded room.
                if (roomInfo != null && roomInfo.getRoomType() == 6) {
                    ToastUtils.show(getActivity(), "亲，主播正在使用手机直播，暂时没法儿接受点歌呢");
                    return;
                }
                if (roomInfo != null && roomInfo.getStatus() == 0) {
                    ToastUtils.show(getActivity(), "亲，主播还没有开播呢，暂时没法儿接受点歌呢");
                    return;
                }
                if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
                    CommonUtils.showLoginDialog(getActivity(), getString(R.string.live_login_more));
                    return;
                }
                if (roomId != null && !roomId.equals("") && roomInfo != null) {
                    showSongPanel();
                } else {
                    ToastUtils.show(getActivity(), "数据尚未获取完整，您暂时无法使用该功能");
                }
                event = "90031";
                break;
            }
            // Opens the network feedback page with the room id, the chat IP and the video host.
            case R.drawable.ns_live_more_netchek: {
                if (roomInfo == null) {
                    return;
                }
                Intent intent = new Intent(getActivity2(), FeedbackActivity.class);
                intent.putExtra("intoType", 1);
                intent.putExtra("roomId", "" + roomInfo.getRid());
                intent.putExtra("chatIp", roomInfo.getG_ip());
                String videoDomain = roomInfo.getVideo_domain();
                // Without a video domain, the page is not opened at all.
                if (TextUtils.isEmpty(videoDomain)) {
                    return;
                }
                // A domain written without a scheme parses with no host, so the raw domain string
                // is sent instead.
                String videoHost = Uri.parse(videoDomain).getHost();
                intent.putExtra("videoIp", TextUtils.isEmpty(videoHost) ? videoDomain : videoHost);
                startActivity(intent);
                return;
            }
            default:
                return;
        }
        StatsTracker.onEvent(event);
    }

    /**
     * Opens the luck draw only when its images are ready. With no image data, it shows a busy
     * toast and fetches the data. When the images need downloading, it shows a busy toast and
     * starts the download service. Both stats events are logged every time.
     */
    public void openLuckDraw() {
        if (ZalvoTiaApplication.eggImageData != null) {
            if (EggImageUtils.needsEggImageDownload(ZalvoTiaApplication.eggImageData, getActivity())) {
                CommonUtils.showToast("系统繁忙，请稍候再试");
                ComponentName componentName = new ComponentName(getActivity(), LuckDrawDownLoadService.class);
                Intent componentIntent = new Intent();
                componentIntent.setComponent(componentName);
                getActivity().startService(componentIntent);
            } else {
                // The shared draw manager is set up once with this room and the user's balance.
                // Later opens only show it.
                if (luckDrawManager == null) {
                    luckDrawManager = LiveLuckDrawManager.getInstance();
                    luckDrawManager.init(getActivity(), luckDrawStub, getRoomId());
                    luckDrawManager.setCoinCount(ZalvoTiaApplication.mUserBase.getMoney());
                }
                luckDrawManager.show();
            }
        } else {
            CommonUtils.showToast("系统繁忙，请稍候再试");
            EggImageUtils.fetchEggImage(getActivity());
        }
        StatsTracker.onEvent("90107");
        StatsTracker.onEvent("90036");
    }

    /**
     * Shows the unread bar, starting the count at 1 for the line that triggered it. The bar is
     * inflated on first use. Nothing happens while the fragment is detached.
     */
    public void showLockView() {
        if (!isAdded()) {
            LogUtil2.d("MBLiveChatFragment showLockView getActivity  = " + getActivity());
            return;
        }
        lockViewShown = true;
        unreadCount = 1;
        if (lockView == null) {
            lockViewStub.setLayoutResource(R.layout.ns_mb_lockview_layout);
            lockView = lockViewStub.inflate();
            lockText = (TextView) lockView.findViewById(R.id.tv_lock);
            lockView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (lockViewAnimating) return;
                    // A tap hides the bar and scrolls to the newest line, with a two-second window
                    // (uiHandler message 6) in which new lines scroll instead of bringing the bar
                    // back.
                    lockViewClicking = true;
                    hideLockView();
                    uiHandler.sendEmptyMessageDelayed(6, 2000L);
                    CommonUtils.scrollToPosition("MBLiveFragment", chatListView, publicChatAdapter.getCount() - 1);
                }
            });
        }
        lockText.setText(getResources().getString(R.string.unread_msg, unreadCount + ""));
        lockView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.lockview_bottom_in);
        lockView.startAnimation(animation);
    }

    /**
     * The count is reset at once, but lockViewShown stays true until the slide-out animation ends.
     * Lines arriving during the animation still count towards a bar about to disappear.
     */
    public void hideLockView() {
        if (lockView != null) {
            lockViewAnimating = true;
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.lockview_bottom_out);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    lockView.setVisibility(View.GONE);
                    lockViewShown = false;
                    lockViewAnimating = false;
                }
            });
            lockView.startAnimation(animation);
        }
        unreadCount = 0;
    }

    public void updateLockView() {
        // The count goes up even when the text cannot be updated yet, so the next successful
        // update shows the full number.
        unreadCount += 1;
        if (CommonUtils.isBusy()) return;
        if (lockViewAnimating) return;
        if (!isAdded()) {
            LogUtil2.d("MBLiveChatFragment updateLockView  getActivity  = " + getActivity());
            return;
        }
        if (lockView == null) return;
        // Counts above 999 are shown as "999+".
        if (unreadCount > 999) {
            lockText.setText(getResources().getString(R.string.unread_msg, "999+"));
        } else {
            lockText.setText(getResources().getString(R.string.unread_msg, "" + unreadCount));
        }
    }

    /**
     * Hides the PK panel if one was created.
     */
    public void hidePkPanel() {
        if (pkManager != null) pkManager.hidePk();
    }

}
