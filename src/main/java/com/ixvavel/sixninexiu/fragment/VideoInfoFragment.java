/*
 * Plays one anchor video from the Videos object passed in the fragment arguments, and wraps it
 * with anchor details, timed historical barrages, a comment and heat tab pager, and follow,
 * praise, share and gift actions. View creation reads the arguments, builds the views and fires
 * two GET requests. The details response fills the anchor area and then starts playback. The
 * barrage response fills a map keyed by whole seconds. Progress is not polled from the player:
 * uiHandler counts playPositionSec up once per second after the player reports rendering start,
 * and each tick redraws the seek bar and emits that second's barrages. Comments, barrages and
 * gifts are posted with the same second counter, and the gift popup, count chooser and custom
 * count input pass the chosen count back through giftCount.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ijkplayer.widget.media.IjkVideoView;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.AnchorVideoBarrageDatas;
import com.ixvavel.sixninexiu.bean.AnchorVideoDetailsData;
import com.ixvavel.sixninexiu.bean.AnchorVideoDetailsDatas;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.CommentResult;
import com.ixvavel.sixninexiu.bean.DanmuItem;
import com.ixvavel.sixninexiu.bean.GiftInfo;
import com.ixvavel.sixninexiu.bean.ShareAdvertise;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.Videos;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FollowHelper;
import com.ixvavel.sixninexiu.common.util.LiveChatInputPanel;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.PlayerLoadingView;
import com.ixvavel.sixninexiu.common.util.ShareHelper;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.ResizeLayout;
import com.ixvavel.sixninexiu.view.ToggleLayout;
import com.ixvavel.sixninexiu.view.VideoXCDanmuView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Fragment that owns the player, the overlay controls and the network calls for one video; it also
 * receives comment callbacks from the child comment tab and the player's info, error and
 * completion events.
 */
public class VideoInfoFragment extends BaseFragment implements CommentListener, View.OnClickListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
    /**
     * Handler message codes: a once-per-second progress tick, first-frame handling, and a restart
     * after completion.
     */
    private static final int MSG_PROGRESS_UPDATE = 5003;
    private static final int MSG_START_PLAYBACK = 5004;
    private static final int MSG_RESET_PLAYBACK = 5005;

    private View titleLayout;
    private View controlLayout;
    private TextView backButton;
    private TextView hotNumText;
    private ImageView shareButton;
    private ImageView playPauseButton;
    private TextView playingTimeText;
    private TextView endTimeText;
    private CircularImageView anchorAvatar;
    private TextView anchorNameText;
    private TextView anchorDescText;
    private TextView attentionButton;
    private ImageView praiseButton;
    private TextView praiseCountText;
    private Videos videoInfo;
    private AnchorInfo anchorInfo;
    private SeekBar progressSeekBar;
    /**
     * Video length in whole seconds, derived in onInfo from the player's millisecond duration; it
     * stays 0 until rendering starts.
     */
    private int durationSec;
    /**
     * Gates the progress tick. It is set true when playback starts, false while the user drags the
     * seek bar, and false again when the video is closed.
     */
    private boolean isPlaybackActive;
    /**
     * Historical barrages keyed by play second as a decimal string, for example "12", and stays
     * null until the barrage request succeeds.
     */
    private Map<String, List<String>> barrageMap;
    private ViewStub giftStub;
    /**选中的gift*/
    protected View selectedGiftView;
    /**选中的礼物*/
    protected GiftInfo selectedGift;
    /**输入框*/
    private EditText giftNumInput;
    /**确定按钮*/
    private TextView giftNumConfirm;
    /**礼物数量*/
    protected int giftCount = 1;
    /**输入礼物数量的视图*/
    public View giftPanelView;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private AnchorVideoDetailsData videoDetails;
    private IjkVideoView videoView;
    private  ViewPager videoPager;
    /**
     * Screen width in pixels, used to give the video area a 4:3 height.
     */
    private int screenWidth;
    private PagerSlidingTabStrip tabStrip;
    private List<Fragment> fragments = new ArrayList<Fragment>();// 详情Tab页数据
    private VideoPagerAdapter pagerAdapter;
    private AnchorVideoCommentFragment commentFragment;
    private AnchorVideoHotFragment rankFragment;
    private LiveChatInputPanel commentPanel;
    /**
     * Current reply target for comments. When not replying, uid holds the video id and nickname is
     * empty; a non-empty nickname is what makes sendComment add a touid.
     */
    private UserBase userBase = new UserBase();
    private PopupWindow giftPopup;
    private TextView giftMoneyText;
    private TextView giftCoinText;
    private TextView giftPayText;
    private TextView giftCountText;
    private Button giftGiveButton;
    private LinearLayout giftContainer;
    private ArrayList<GiftInfo> giftList = new ArrayList<GiftInfo>();
    /**
     * Index into giftList of the highlighted gift; it starts at 0, so the first gift is
     * preselected when the panel is built.
     */
    private int selectedGiftIndex;
    /**
     * Second counter that drives the seek bar, the barrage lookup and the "times" value sent with
     * comments and barrages; it is advanced by the handler, not read from the player on each tick.
     */
    private int playPositionSec = 0;
    /**
     * Lets only the first completion callback of a play cycle schedule a restart; the restart
     * message sets it back to true.
     */
    private AtomicBoolean completionFlag = new AtomicBoolean(true);
    /**
     * Runs all progress and restart steps on the main thread; closeVideo sets this field to null,
     * which is why several callers check it before use.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    // Ticks that arrive while playback is inactive (during a seek drag) do nothing
                    // and do not reschedule, which ends the chain.
                    if (isPlaybackActive) {
                        updateProgress(playPositionSec);
                        // Barrage keys are strings, so the int second is turned into text, e.g. 7
                        // becomes "7".
                        showBarragesAt("" + playPositionSec);
                        // The chain stops once the counter reaches the duration: with durationSec
                        // 30, the tick at 30 redraws the bar but schedules nothing more.
                        if (playPositionSec < durationSec) {
                            playPositionSec++;
                            // Pause, resume, seek and buffering also send this message; clearing
                            // pending copies first keeps a single tick chain so seconds are not
                            // counted twice.
                            uiHandler.removeMessages(MSG_PROGRESS_UPDATE);    // 移除未处理的进度更新
                            uiHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 1000);
                        }
                    }
                    break;
                case MSG_RESET_PLAYBACK:
                    // Loops the video: completion schedules this one second later, and re-arming
                    // the flag lets the next completion restart again.
                    startPlayback();
                    completionFlag.set(true);
                    break;
                case MSG_START_PLAYBACK:
                    // The first frame is on screen, so the loader is hidden and the tick chain
                    // begins; the counter is advanced here because second 0 has just been drawn.
                    updateProgress(playPositionSec);
                    updatePlayButton();
                    loadingStub.setVisibility(View.GONE);
                    loadingHelper.stopAnimation();
                    playPositionSec++;
                    uiHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 1000);
                    break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this fragment's activity is visible, since video is watched
        // without touching the screen.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        imageLoader = ImageLoader.getInstance();
        // Shared image options for the avatar and gift icons: RGB_565 halves memory per pixel
        // compared with ARGB_8888, and images are cached on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ns_live_gift_default)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle aBundle = getArguments();
        // Without a "videoInfo" argument no requests are made and startPlayback returns early, so
        // the screen stays empty.
        if (aBundle != null )  videoInfo = (Videos) aBundle.get("videoInfo");
        // resetUserBase reads the video id, so it may only run once videoInfo is known.
        if (videoInfo != null) resetUserBase();
        initViews(view);
        return view;
    }

    private ViewStub loadingStub;
    private PlayerLoadingView loadingHelper;


    /**
     * Looks up and wires every view, builds the two tab fragments, and starts the details and
     * barrage requests; it runs on each onCreateView.
     */
    private void initViews(View view) {
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        commentPanel = new LiveChatInputPanel(getActivity(), view, this);
        // Child fragments live in fields and survive a view rebuild, so the list is cleared and
        // refilled with the same instances rather than appended to.
        fragments.clear();
        giftStub = (ViewStub) view.findViewById(R.id.vs_giftnum_input);
        ResizeLayout resizeLayout = (ResizeLayout) view.findViewById(R.id.rszl_root);
        // Each tab fragment is created once and given the video and this listener; later rebuilds
        // reuse it.
        if (commentFragment == null) {
            commentFragment = new AnchorVideoCommentFragment();  // 评论
            commentFragment.setVideos(videoInfo);
            commentFragment.setCommentListener(this);
        }
        fragments.add(commentFragment);
        if (rankFragment == null) {
            rankFragment = new AnchorVideoHotFragment(); // 视频热度排行
            rankFragment.setVideos(videoInfo);
        }

        fragments.add(rankFragment);
        loadingStub = (ViewStub) view.findViewById(R.id.player_loading_stub);
        if (loadingHelper == null && getActivity() != null) {
            // The loader is only created once and needs an attached activity; startPlayback and
            // the start message call into it later.
            loadingHelper = new PlayerLoadingView(this, loadingStub,"1");
        }
        attentionHelper = new FollowHelper();
        FrameLayout videoArea = (FrameLayout) view.findViewById(R.id.fl_videoarea);
        // The video area height is set from the screen width before layout.
        adjustVideoHeight(videoArea);
        titleLayout = view.findViewById(R.id.rl_videoinfo_titlte);
        controlLayout = view.findViewById(R.id.rl_videoinfo_ctrl_layout);
        // The title and control bars are shown briefly and then hidden after one second; tapping
        // the click area toggles them back.
        titleLayout.postDelayed(new Runnable() {
            public void run() {
                titleLayout.setVisibility(View.INVISIBLE);
                controlLayout.setVisibility(View.INVISIBLE);
            };
        }, 1000);

        View clickAreas = view.findViewById(R.id.click_areas);
        clickAreas.setOnClickListener(this);
        videoView = (IjkVideoView) view.findViewById(R.id.ijk_videoview);
        videoView.setOnInfoListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        backButton = (TextView) view.findViewById(R.id.tv_videoinfo_back);
        hotNumText = (TextView) view.findViewById(R.id.tv_videoinfo_hotNum);
        shareButton = (ImageView) view.findViewById(R.id.iv_videoinfo_share);
        playPauseButton = (ImageView) view.findViewById(R.id.iv_playorstop);
        playPauseButton.setOnClickListener(this);
        playingTimeText = (TextView) view.findViewById(R.id.tv_video_playingTime);
        endTimeText = (TextView) view.findViewById(R.id.tv_video_endTime);
        progressSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        anchorAvatar = (CircularImageView) view.findViewById(R.id.iv_anthoricon);
        anchorNameText = (TextView) view.findViewById(R.id.tv_anthor_name);
        anchorDescText = (TextView) view.findViewById(R.id.tv_anthor_describe);
        attentionButton = (TextView) view.findViewById(R.id.tv_add_attention);
        praiseButton = (ImageView) view.findViewById(R.id.iv_add_praise);
        praiseCountText = (TextView) view.findViewById(R.id.tv_praiseNum);
        attentionButton.setOnClickListener(this);
        videoPager = (ViewPager) view.findViewById(R.id.videoinfo_viewPager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.videoinfo_indicator);
        pagerAdapter = new VideoPagerAdapter(getChildFragmentManager());
        videoPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both tabs alive while switching, so the comment tab can be refreshed
        // after posting even when hidden.
        videoPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(videoPager);
        tabStrip.setTabTextColors(R.color.public_selece_textcolor, R.color.livehall_tab_text_unselected);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
        tabStrip.setTextSelectSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textselect_size));
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int index) {
            }

            public void onPageScrolled(int state, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Both requests use the video id as a string; playback only starts once the details
        // request succeeds.
        if (videoInfo != null) {
            loadVideoDetails(videoInfo.getVideoid() + ""); // 播放视频详情
            loadBarrages(videoInfo.getVideoid() + "");    // 获取历史弹幕
        }

        danmuView = (VideoXCDanmuView) view.findViewById(R.id.rl_video_danmu);
        danmuToggle = (ToggleLayout) view.findViewById(R.id.tl_video_danmu_switch);
        // Flips the barrage toggle once shortly after creation; the barrage view's own visibility
        // is set separately, in startPlayback and in the switch handler below.
        danmuToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                danmuToggle.onClick();
            }
        }, 200);
        view.findViewById(R.id.rl_video_danmu_switch_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Rapid repeated taps are ignored so the toggle and the barrage view cannot get
                // out of step.
                if (CommonUtils.isFastClick()) return;
                danmuToggle.onClick();
                if (danmuToggle.isChecked()) {
                    danmuView.show();
                } else {
                    danmuView.hide();
                }
            }
        });
        // When the soft keyboard closes while the custom gift count input is visible, that input
        // is dismissed and the gift panel reopened.
        resizeLayout.setOnKeyboardShowListener(new ResizeLayout.KeyboardListener() {
            public void onKeyboardHide() {
                if (giftPanelView != null && giftPanelView.isShown()) {
                    hideGiftNumInput();
                }
            }

            public void onKeyboardHeight(int height) {
            }

            public void onKeyboardShow() {
            }
        });
    }

    /**
     * Forces a 4:3 area the full screen width, e.g. 1080 px wide gives 1080 * 3 / 4 = 810 px high.
     */
    private void adjustVideoHeight(FrameLayout videoArea) {
        ViewGroup.LayoutParams params = videoArea.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = screenWidth * 3 / 4;
        videoArea.setLayoutParams(params);
    }

    private ToggleLayout danmuToggle;
    private VideoXCDanmuView danmuView;
    private FollowHelper attentionHelper;

    /**
     * 更新播放进度条
     *
     * @param curPosition 当前播放时间
     */
    public void updateProgress(int curPosition) {
        // The seek bar works in percent (max 100) and the time labels show the current and total
        // seconds via CommonUtils.formatTime.
        playingTimeText.setText(CommonUtils.formatTime(getContext(), curPosition));
        endTimeText.setText(CommonUtils.formatTime(getContext(), durationSec));
        progressSeekBar.setEnabled(true);
        progressSeekBar.setMax(100);
        // Before onInfo has read the duration it is 0, and this branch avoids dividing by it.
        if (durationSec == 0) {
            progressSeekBar.setProgress(0);
        } else {
            // Integer percent: 45 s of a 180 s video gives 45 * 100 / 180 = 25.
            progressSeekBar.setProgress(curPosition * 100 / durationSec);
        }
    }

    /**
     * 显示主播信息
     */
    private void showAnchorInfo() {
        // Runs only after a successful details response; it fills the anchor area and is the point
        // where playback starts.
        if (videoDetails == null) return;
        hotNumText.setText("热度：" + videoDetails.getVideoHot());
        anchorInfo = videoDetails.getAnchorinfo();
        if (anchorInfo != null) {
            imageLoader.displayImage(anchorInfo.getHeadimage120(), anchorAvatar, displayOptions);
            anchorNameText.setText(anchorInfo.getNickname());
            // getResources needs the fragment to be attached, so the level icon is only set while
            // added.
            if (isAdded()) {
                int resId = CommonUtils.getAnchorLevelIcon(anchorInfo.getCreditLevel());
                Drawable d = getResources().getDrawable(resId);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                anchorNameText.setCompoundDrawables(d, null, null, null);// 在昵称左边显示等级图标
                infoLoaded = true;
            }
            anchorDescText.setText(anchorInfo.getPublicnotice());
            // The follow button is hidden when the viewer is already a fan.
            attentionButton.setVisibility(videoDetails.isIsfans() ? View.GONE : View.VISIBLE);
            // A praised value of 0 means not yet praised: the button shows the un-praised icon and
            // is clickable; otherwise it shows the praised icon and has no listener.
            praiseButton.setImageResource(videoDetails.getPraised() == 0 ? R.drawable.video_cancel_praise : R.drawable.video_praise);
            praiseButton.setOnClickListener(videoDetails.getPraised() == 0 ? this : null);
            // The like count comes from the list item's Videos object, which praise() also
            // increments locally.
            praiseCountText.setText(videoInfo.getUpnum() + " 赞");
        }
        // Called even when the response has no anchor info, so the video still plays.
        startPlayback();
    }

    /**
     * Method: playUrl
     * @param url 视频地址
     */
    private void playUrl(String url) {
        // Stops any current stream before switching the source, so a restart does not overlap the
        // old one.
        if (videoView.isPlaying()) videoView.stopPlayback();
        videoView.setVideoPath(url); // 设置播放源
        videoView.start();    // 开始播放视频
    }

    public void releasePlayer() {
        if (videoView != null) {
            videoView.stopPlayback();
            // After release the field is nulled, and startPlayback, onPause, onResume and the seek
            // listener then skip player work.
            videoView.release(true);
            videoView = null;
        }
    }

    public void startPlayback() {
        // Does nothing after the player has been released or when no video was passed in.
        if (videoView != null) {
            if (videoInfo == null) return;
            playUrl(videoInfo.getVideourl());
            LogUtil2.d("play url = " + videoInfo.getVideourl());
            // The loader stays visible until the MSG_START_PLAYBACK handler hides it on the first
            // rendered frame.
            loadingStub.setVisibility(View.VISIBLE);
            loadingHelper.startAnimation();
            isPlaybackActive = true;
            danmuView.show();
        }
    }

    /**
     * 显示某一时间点的历史弹幕
     *
     * @param time 弹幕时间点
     */
    public void showBarragesAt(String time) {
        // Barrages for a second are sent only if the history has already loaded; seconds that are
        // not in the map show nothing.
        if (barrageMap == null) return;
        List<String> barrages = barrageMap.get(time);
        if (barrages != null) {
            for (String anchorVideoBarrage : barrages) {
                addDanmu(anchorVideoBarrage);
            }
        }
    }

    /**
     * 添加一条弹幕
     *
     * @param postContent 弹幕文本
     */
    public void addDanmu(String postContent) {
        DanmuItem item = new DanmuItem();
        // Each item is keyed by the current time in milliseconds.
        item.key = System.currentTimeMillis() + "";
        item.postContent = postContent;
        danmuView.sendDanmu(item); // 发送弹幕
    }

    /**
     * 加载视频详情
     *
     * @param videoId 视频ID
     */
    private void loadVideoDetails(String videoId) {
        // Fetches play info for the video by id; on success it replaces the gift list and starts
        // playback through showAnchorInfo.
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("id", videoId);
        client.get("http://api.liveshow.example/dynamic/video/getPlayVideoInfo", params, new BaseJsonHttpResponseHandler<AnchorVideoDetailsDatas>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected AnchorVideoDetailsDatas parseResponse(String rawJsonData, boolean isFailure) {
                LogUtil2.d(rawJsonData + "rawjson");
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, AnchorVideoDetailsDatas.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorVideoDetailsDatas response) {
                String errorMsg;
                // Only a response with data and code 200 is applied; any other code shows the
                // server's message, and a missing body shows a generic toast.
                if (response != null && response.getData() != null) {
                    if (200 == response.getCode()) {
                        videoDetails = response.getData();
                        giftList.clear();
                        // The gift list is replaced in place; fillGiftItems reads it when the gift
                        // panel is first built.
                        giftList.addAll(videoDetails.getGiftlist());
                        showAnchorInfo();
                        // Runs after showAnchorInfo and replaces the uid set by resetUserBase with
                        // the id from the details' video object.
                        userBase.setUid(videoDetails.getVideo().getId());
                        return;
                    }
                    errorMsg = response.getMessage();
                } else {
                    errorMsg = "服务器数据异常～";
                }
                CommonUtils.showToast(errorMsg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, AnchorVideoDetailsDatas response) {
                throwable.printStackTrace();
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    /**
     * 加载历史弹幕
     *
     * @param subId 视频ID
     */
    private void loadBarrages(String subId) {
        // Loads the historical barrages once; the map is then only read by the progress tick.
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("subid", subId);
        client.get("http://api.liveshow.example/dynamic/comment/getBarrage", params, new BaseJsonHttpResponseHandler<AnchorVideoBarrageDatas>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected AnchorVideoBarrageDatas parseResponse(String rawJsonData, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, AnchorVideoBarrageDatas.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorVideoBarrageDatas response) {
                // Failures and empty data leave barrageMap null, so no historical barrages appear.
                if (response != null && response.getData() != null) {
                    barrageMap = response.getData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, AnchorVideoBarrageDatas response) {
                throwable.printStackTrace();
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    /**
     * Marks that onPause, not the user, paused the video, so onResume only restarts what it
     * stopped.
     */
    private boolean pausedInBackground;

    public void onPause() {
        super.onPause();
        StatsTracker.onPageEnd(getFragmentTag());
        // Only an actively playing video is paused and flagged, and its tick chain is stopped so
        // the counter freezes.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            if (uiHandler != null) uiHandler.removeMessages(MSG_PROGRESS_UPDATE);
            pausedInBackground = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A video the user paused before leaving stays paused, because the flag is only set when
        // it was playing.
        if (pausedInBackground && videoView != null) {
            pausedInBackground = false;
            videoView.start();
            // An immediate tick redraws the position at once, and the chain then continues every
            // second.
            if (uiHandler != null) uiHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
            updatePlayButton();
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // A null token clears every pending message and callback, so no delayed restart or tick
        // runs after destruction.
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent view.
        return inflater.inflate(R.layout.ns_anchorvideo_info_layout, null);
    }

    /**
     * Page name passed to StatsTracker when the page ends in onPause.
     */
    public String getFragmentTag() {
        return "视频详情";
    }

    // 准备完成时不做任何操作
    public void onPrepared(IMediaPlayer iMediaPlayer) {
    }

    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // The flag lets only the first completion callback of a cycle act.
        if (completionFlag.get()) {
            // The bar is reset and ticks stopped before scheduling a restart one second later, so
            // the video loops.
            updateProgress(0);
            uiHandler.removeMessages(MSG_PROGRESS_UPDATE);    // 停止进度更新
            uiHandler.sendEmptyMessageDelayed(MSG_RESET_PLAYBACK, 1000);    // 重新开始下一次播放
            completionFlag.set(false);
        }
    }

    public boolean onError(IMediaPlayer iMediaPlayer, int errorCode, int extra) {
        // Returns false, reporting the error as not handled here.
        return false;
    }

    public boolean onInfo(IMediaPlayer iMediaPlayer, int infoCode, int extra) {
        LogUtil2.i("OnInfo", " what == " + infoCode);
        switch (infoCode) {
            // Each new playback resets the counter and converts the duration to whole seconds,
            // e.g. 95 500 ms becomes 95.
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                playPositionSec = 0;
                durationSec = videoView.getDuration() / 1000;
                // The start message hides the loader and begins ticking after a short delay.
                uiHandler.sendEmptyMessageDelayed(MSG_START_PLAYBACK, 80);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                // After buffering, the counter is resynced from the player's real position in
                // seconds before ticking resumes.
                playPositionSec = videoView.getCurrentPosition() / 1000;
                uiHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 80);
                break;
        }
        return false;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    /**
     * 设置被回复的用户并弹出键盘
     *
     * @param userBase 被回复的用户
     */
    public void updateUserBase(UserBase userBase) {
        // Copies the fields into the fragment's own reply target rather than keeping the caller's
        // object.
        this.userBase.setUid(userBase.getUid());
        this.userBase.setNickname(userBase.getNickname());
        // The input hint shows who is being replied to, and the keyboard opens for typing.
        commentPanel.updateHint(this.userBase);
        commentPanel.showKeyboard();
    }

    @Override
    public void replyToUser(UserBase user) {
        updateUserBase(user);
    }

    public void resetUserBase() {
        // Clears the reply target: uid goes back to the video id and the empty nickname tells
        // sendComment not to add a touid.
        userBase.setUid(videoInfo.getVideoid());
        userBase.setNickname("");
    }

    public void sendComment(String text) {
        // The text appears as a barrage on screen at once, before the server replies.
        addDanmu(text);
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        // Type 3 is used for comments here and type 4 in sendBarrage; both carry the current play
        // second as "times".
        params.put("type", 3);
        params.put("subid", videoInfo.getVideoid());   // 视频id
        params.put("times", playPositionSec);   // 视频播放时间
        // The target uid is sent only while replying, which is marked by a non-empty nickname.
        if (!TextUtils.isEmpty(userBase.getNickname())) {
            params.put("touid", userBase.getUid());   // 被评论人uid，未被@时不加
        }
        params.put("content", text);
        client.post("https://api.liveshow.example/dynamic/comment/addComment", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                String errorMessage;
                LogUtil2.d("-----rawJsonResponse = " + rawJsonResponse);
                if (response == null) {
                    errorMessage = "网络连接失败，请重试";
                } else if(response.getCode() == 200) {
                    CommonUtils.showToast("评论成功");
                    resetUserBase(); // 清空被回复用户
                    commentPanel.updateHint(getUserBase());
                    commentPanel.clearInput();
                    if (commentFragment != null) {
                        commentFragment.refresh();
                    }
                    return;
                } else {
                    errorMessage = "评论失败：" + response.getMessage();
                }
                CommonUtils.showToast(errorMessage);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, BaseResultInfo response) {
                throwable.printStackTrace();
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    // 添加弹幕
    public void sendBarrage(String text) {
        // Like sendComment but with type 4 and no reply target; it is also used to announce sent
        // gifts.
        addDanmu(text);
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("type", 4);
        params.put("subid", videoInfo.getVideoid());   // 视频id
        params.put("times", playPositionSec);   // 视频播放时间
        params.put("content", text);
        client.post("http://api.liveshow.example/dynamic/comment/addBarrage", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                LogUtil2.d("--rawJsonResponse--" + rawJsonResponse);
                String errorMessage;
                if (response != null) {
                    // Success only reloads the comment tab; there is no success toast, unlike
                    // comments.
                    if (response.getCode() == 200) {
                        if (commentFragment != null) {
                            commentFragment.refresh();
                        }
                        return;
                    }
                    errorMessage = "操作失败：" + response.getMessage();
                } else {
                    errorMessage = "网络连接失败，请重试";
                }
                CommonUtils.showToast(errorMessage);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, BaseResultInfo response) {
                throwable.printStackTrace();
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    /**
     * 礼物赠送
     *
     * @param gift 赠送的礼物
     * @param count 赠送数量
     */
    public void sendGift(final GiftInfo gift, final int count) {
        // Posts the gift id and count for this video; on code 200 it posts a barrage that
        // announces the gift.
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("videoId", videoInfo.getVideoid());
        params.put("gid", gift.getGid());   // 礼物id
        params.put("count", count);   // 数量(每次赠送数量)
        client.post("https://api.liveshow.example/dynamic/video/sendGift", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                String errorMessage;
                if (response != null) {
                    if (response.getCode() == 200) {
                        CommonUtils.showToast("赠送成功");
                        // The announcement uses the sender's nickname, gift name, "x" plus the
                        // count, and the total price, e.g. price 10 and count 5 give "x5" and
                        // "50".
                        String barrage = getContext().getString(R.string.video_send_gift_content ,
                                ZalvoTiaApplication.mUserBase.getNickname(),
                                gift.getName(),
                                "x" + count,
                                (gift.getPrice()*count) + "");
                        // The barrage goes through sendBarrage, so it shows on screen at once and
                        // is also stored on the server.
                        sendBarrage(barrage);
                        return;
                    }
                    errorMessage = "赠送失败：" + response.getMessage();
                } else {
                    errorMessage = "网络连接失败，请重试";
                }
                CommonUtils.showToast(errorMessage);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, BaseResultInfo response) {
                throwable.printStackTrace();
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    /**
     * 删除评论
     *
     * @param id 评论ID
     */
    public void deleteComment(String id) {
        // Deletes a comment by id for this video with a GET request and reloads the comment tab on
        // success.
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("type", 3);
        params.put("subid", videoInfo.getVideoid());   // 视频id
        params.put("id", id);   // 评论id
        client.get("http://api.liveshow.example/dynamic/comment/delComment", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                String errorMessage;
                if (response != null) {
                    if (response.getCode() == 200) {
                        CommonUtils.showToast("删除成功");
                        if (commentFragment != null) {
                            commentFragment.refresh();
                        }
                        return;
                    }
                    errorMessage = "删除失败：" + response.getMessage();
                } else {
                    errorMessage = "网络连接失败，请重试";
                }
                CommonUtils.showToast(errorMessage);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, BaseResultInfo response) {
                throwable.printStackTrace();
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    public void showGiftPanel() {
        // Hides the keyboard so the bottom popup is not covered by it.
        CommonUtils.hideSoftInput(getContext());    // 隐藏键盘
        // The gift popup is built once and reused on later opens.
        if (giftPopup == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ns_anchorvideo_gift, null);  // 弹出框底部礼物
            giftPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            giftPopup.setTouchable(true);
            giftPopup.setOutsideTouchable(true);
            giftPopup.setFocusable(true);
            // A background drawable is set so the outside-touch settings take effect and a tap
            // outside closes the popup.
            giftPopup.setBackgroundDrawable(new ColorDrawable(0));
            giftPopup.setAnimationStyle(R.style.bottomAnimation);
            giftPopup.update();
        }
        // Gift items are built the first time, or again if the container is still empty, e.g. when
        // giftList was empty on an earlier open.
        if (giftContainer == null || giftContainer.getChildCount() < 1) {
            initGiftPanel(giftPopup.getContentView());
            fillGiftItems();
        } else {
            // On later opens only the balance texts are refreshed from the logged-in user.
            if (ZalvoTiaApplication.mUserBase != null) {
                giftMoneyText.setText(ZalvoTiaApplication.mUserBase.getMoney() + "");
                giftCoinText.setText(ZalvoTiaApplication.mUserBase.getTokencoin() + "");
            }
        }
        // Tapping the count area opens the quantity chooser above the panel.
        giftPopup.getContentView().findViewById(R.id.count_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showGiftCountPopup(); // 礼物的数量popuWindow
            }
        });
        giftPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void initGiftPanel(View view) {
        giftContainer = (LinearLayout) view.findViewById(R.id.giftcontainer);
        giftMoneyText = (TextView) view.findViewById(R.id.anchorvideo_gift_money); // 用户身上余额
        giftCoinText = (TextView) view.findViewById(R.id.anchorvideo_gift_coin);  // 用户代币余额
        giftPayText = (TextView) view.findViewById(R.id.anchorvideo_gift_pay);
        giftCountText = (TextView) view.findViewById(R.id.anchorvideo_gift_count); // 赠送礼物数量
        giftGiveButton = (Button) view.findViewById(R.id.iv_giftGiveing_button);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) giftContainer.getLayoutParams();
        // The gift row is given a fixed 100 dp height.
        params.height = CommonUtils.dip2px(getContext(), 100);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        giftContainer.setLayoutParams(params);
        giftGiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sending requires a logged-in user; if not logged in and an activity is attached,
                // a login prompt is shown instead.
                if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
                    if (getActivity() != null) { CommonUtils.showLoginDialog(getActivity(), getString(R.string.anchor_dynamic_tips)); return;  }//用户未登录提示登录
                }
                // Sends the highlighted gift with the current count; giftCount starts at 1.
                if (selectedGift != null) sendGift(selectedGift, giftCount); // 发送礼物
            }
        });
    }

    /**
     * Adds one item view per gift, highlights the one at selectedGiftIndex, and sets selectedGift
     * and selectedGiftView from it.
     */
    private void fillGiftItems() {
        final int count = giftList.size();
        for (int i = 0; i < count; i++) {
            View item = View.inflate(getContext(), R.layout.ns_live_gift_item, null);
            final GiftInfo gift = giftList.get(i);
            LinearLayout layout = (LinearLayout) item.findViewById(R.id.gift_ll);
            final FrameLayout flItem = (FrameLayout) item.findViewById(R.id.fl_gift_item);
            ImageView tag = (ImageView) item.findViewById(R.id.gift_tag);
            ImageView icon = (ImageView) item.findViewById(R.id.gift_thumb);
            TextView name = (TextView) item.findViewById(R.id.gift_name);
            TextView price = (TextView) item.findViewById(R.id.gift_price);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            // Each item is 80 dp high with 15 dp side margins.
            layoutParams.height = CommonUtils.dip2px(getContext(), 80);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.leftMargin = CommonUtils.dip2px(getContext(),15);
            layoutParams.rightMargin = CommonUtils.dip2px(getContext(),15);
            layout.setLayoutParams(layoutParams);
            if (selectedGiftIndex == i) {
                flItem.setBackgroundResource(R.drawable.shape_gift_rbtn_press);
                selectedGiftView = flItem;
                selectedGift = gift;
            } else {
                flItem.setBackgroundResource(R.drawable.shape_gift_rbtn_normal);
            }
            price.setText(gift.getPrice() + "九币");
            name.setText(gift.getName());
            name.setVisibility(View.VISIBLE);
            tag.setVisibility(View.GONE);
            // The icon address is built from the gift id.
            loadImage(icon, "http://static.giftcdn.example/resource/mobile/image/gift/mgift" + gift.getGid() + ".png");
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Selecting a gift needs a logged-in user, the same as sending.
                    if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
                        if (getActivity() != null) { CommonUtils.showLoginDialog(getActivity(), getString(R.string.anchor_dynamic_tips)); return;  }//用户未登录提示登录
                    }
                    // Removes the highlight from the previous item before highlighting this one.
                    if (selectedGiftView != null) selectedGiftView.setBackgroundResource(R.drawable.shape_gift_rbtn_normal);
                    selectedGift = gift;
                    // The index is kept so a rebuild highlights the same gift again.
                    selectedGiftIndex = giftList.indexOf(gift);
                    flItem.setBackgroundResource(R.drawable.shape_gift_rbtn_press);
                    selectedGiftView = flItem;
                }
            });
            giftContainer.addView(item);
        }
    }

    /**
     * Shows a small list of preset quantities over the count area; the first entry opens the
     * custom input instead of setting a number.
     */
    private void showGiftCountPopup() {
        final String[] counts = getContext().getResources().getStringArray(R.array.gift_group_count);
        View anchorView = giftPopup.getContentView().findViewById(R.id.count_layout);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.room_pop_chat_to, null);
        ListView listView = (ListView) view.findViewById(R.id.chat_list);
        // The list is at least 13 dp * 6 = 78 dp wide.
        int width = CommonUtils.dip2px(getActivity(), 13) * 6;
        int anchorWidth = anchorView.getWidth();
        int x;
        // A wider anchor gives the list its width at its left edge; otherwise the list is centred
        // on it, e.g. a 50 px anchor and 78 px list give x = left - 14.
        if (anchorWidth > width) {
            width = anchorWidth;
            x = anchorView.getLeft();
        } else {
            x = anchorView.getLeft() - (width - anchorWidth) / 2;
        }
        int height = (int) getContext().getResources().getDimension(R.dimen.pop_group_gift_height);
        final PopupWindow popupWindow = new PopupWindow(view, width, height);
        listView.setAdapter(new BaseAdapter() {
            public int getCount() {
                return counts.length;
            }

            public Object getItem(int arg0) {
                return null;
            }

            public long getItemId(int arg0) {
                return 0;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Rows are recycled through the holder stored in the view's tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(getContext(), R.layout.ns_live_pop_chat_to_item1, null);
                    holder.label = (TextView) convertView.findViewById(R.id.text1);
                    holder.icon = (ImageView) convertView.findViewById(R.id.image);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.label.setText(counts[position] + "");
                holder.icon.setVisibility(View.GONE);
                return convertView;
            }

            class ViewHolder {
                public ImageView icon;
                public TextView label;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 closes both popups and opens the custom number input.
                if (position == 0) {
                    popupWindow.dismiss();
                    if (giftPopup != null && giftPopup.isShowing()) {
                        giftPopup.dismiss();
                    }
                    showGiftNumInput(); // 自定义输入数量
                } else {
                    giftCountText.setText(counts[position] + "");
                    // The other entries are parsed as integers and become the send count.
                    giftCount = Integer.valueOf(counts[position]);
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        View anchor = giftPopup.getContentView().findViewById(R.id.gift_count_layout);
        // The list is placed from the bottom-left of the window, raised by the count layout's
        // height minus its top padding.
        popupWindow.showAtLocation(this.view, (Gravity.BOTTOM | Gravity.LEFT), x, anchor.getHeight() - anchor.getPaddingTop());
    }

    private void loadImage(ImageView view, String uri) {
        if (imageLoader == null) return;
        imageLoader.displayImage(uri, view, displayOptions, null);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_videoinfo_back:  // 返回
                closeVideo();
                break;
            case R.id.iv_playorstop:
                // The play button toggles the player and starts or stops the tick chain to match.
                if (videoView.isPlaying()) {
                    uiHandler.removeMessages(MSG_PROGRESS_UPDATE);
                    videoView.pause();
                } else {
                    uiHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
                    videoView.start();
                }
                updatePlayButton();
                break;
            case R.id.click_areas:
                commentPanel.hideKeyboard();
                // A tap on the video hides the keyboard and shows or hides the title and control
                // bars together.
                if (titleLayout.getVisibility() == View.INVISIBLE) {
                    titleLayout.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.INVISIBLE);
                    controlLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.iv_videoinfo_share:  // 分享
                // Sharing needs the share URL from the details response, so it does nothing before
                // that response arrives.
                if (videoInfo == null || videoDetails == null) return;
                ShareAdvertise shareAdvertise = new ShareAdvertise();
                shareAdvertise.setShareTitle(videoInfo.getVideo_title());
                shareAdvertise.setShareUrl(videoDetails.getShareurl());
                ShareHelper.shareAdvertiseToAll(getActivity(), shareAdvertise);
                break;
            case R.id.tv_add_attention:  // 关注
                // When the user is not logged in and an activity is attached, a login prompt is
                // shown instead of the action.
                if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
                    if (getActivity() != null) { CommonUtils.showLoginDialog(getActivity(), getString(R.string.anchor_dynamic_tips)); return;  }//用户未登录提示登录
                }
                if (getActivity() == null || videoDetails == null) return;
                // Follows the anchor by uid; the result comes back through attentionCallback.
                attentionHelper.sendFollow(getActivity(), videoDetails.getAnchorinfo().getUid() + "", false, attentionCallback);
                break;
            case R.id.iv_add_praise:  // 点赞
                if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
                    if (getActivity() != null) { CommonUtils.showLoginDialog(getActivity(), getString(R.string.anchor_dynamic_tips)); return;  }//用户未登录提示登录
                }
                praise();
                break;
        }
    }

    private void updatePlayButton() {
        // Shows the stop icon while playing and the play icon while paused.
        playPauseButton.setImageResource(videoView.isPlaying() ? R.drawable.video_stop : R.drawable.video_play);
    }

    private FollowHelper.FollowListener attentionCallback = new FollowHelper.FollowListener() {

        @Override
        public void onFollowChanged(boolean followed) {
            // The callback may arrive after the view is gone, and a missing button ends it.
            if (attentionButton == null) {
                return;
            }
            // Only a successful follow is handled: the details are marked as fan, the button
            // hidden, and an event posted for other screens.
            if (followed) {
                videoDetails.setIsfans(true);
                attentionButton.setVisibility(View.GONE);
                EventBus.getInstance().post("action_attention_success", EventBus.DEFAULT_CODE, null);
            }
        }
    };
    /**
     * Set in showAnchorInfo once the level icon has been applied.
     */
    private boolean infoLoaded = false;

    /**
     * Lets the user seek by percent; while dragging, ticks stop and the time label previews the
     * target second.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            // Updates only while the user is dragging, e.g. duration 200 s at progress 30 shows 60
            // s.
            if (!isPlaybackActive) {
                uiHandler.removeMessages(MSG_PROGRESS_UPDATE);
                playingTimeText.setText(CommonUtils.formatTime(getContext(), durationSec * progress / 100));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Marking playback inactive makes any queued tick end the chain.
            isPlaybackActive = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isPlaybackActive = true;
            int progress = seekBar.getProgress();
            if (videoView != null) {
                // Converts percent to milliseconds: 200 s at 30 gives 200 * 30 / 100 = 60 s, then
                // 60 000 ms.
                videoView.seekTo(durationSec * progress / 100 * 1000);
                // The counter jumps to the same second, so later barrages and comments match the
                // new position.
                playPositionSec = durationSec * progress / 100;
                updateProgress(playPositionSec);
                uiHandler.removeMessages(MSG_PROGRESS_UPDATE);
                // Ticking restarts only if the video is playing; a paused video waits for play.
                if (videoView.isPlaying()) uiHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
            }
        }
    }

    /**
     * Sends a praise of type 3 for this video, adding the user's token when one is known.
     */
    public void praise() {
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("subid", videoInfo.getVideoid());
        params.put("type", 3);
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token",ZalvoTiaApplication.mUserBase.getToken());
        }
        client.get("https://api.liveshow.example/dynamic/praise/addPraise", params, new BaseJsonHttpResponseHandler<CommentResult>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            protected CommentResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, CommentResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommentResult response) {
                if (response != null && 200 == response.getCode()) {
                    // On success the praise is kept locally: the flag is set, the count
                    // incremented and redrawn, and the icon switched.
                    videoDetails.setPraised(1);
                    videoInfo.setUpnum(videoInfo.getUpnum() + 1);
                    praiseCountText.setText(videoInfo.getUpnum() + "赞");
                    praiseButton.setImageResource(R.drawable.video_praise);
                    // Swaps in a listener that does nothing, so later taps no longer send a
                    // praise.
                    praiseButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                        }
                    });
                } else {
                    if (response != null) {
                        // A non-200 reply shows the raw code and message.
                        ToastUtils.showToast(getActivity(), "code == " + response.getCode() + " message == " + response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, CommentResult response) {
                ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
            }
        });
    }

    /**ViewPager适配器*/
    public class VideoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The titles array sets the tab count; it must match the order of the fragments list.
         */
        private String[] titles = { "弹幕评论", "热度排行" };

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public String[] getTitles() {
            return titles;
        }

        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the comment tab and 1 the heat ranking tab.
            switch (position) {
                case 0:
                    return fragments.get(0);
                case 1:
                    return fragments.get(1);
            }
            return null;
        }
    }

    /**
     * Back closes the video; the method returns true for every key code.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {  // 处理返回键
            closeVideo();
        }
        return true;
    }

    public void closeVideo() {
        // Releases the player, stops ticking by dropping the handler, clears barrages on screen
        // and finishes the host activity.
        releasePlayer();
        if (uiHandler != null) {
            isPlaybackActive = false;
            // After this, the null checks in onPause, onResume and onDestroy skip the handler.
            uiHandler = null;
        }
        danmuView.clear();
        if (getActivity() != null) getActivity().finish();
    }

    private void showGiftNumInput() {
        // Needs an attached activity and an existing gift popup; the count display it updates
        // lives in that popup.
        if (getActivity() == null || giftPopup == null) {
            return;
        }
        // The stub is inflated once; later calls only show the same panel again.
        if (giftPanelView == null) {
            giftStub.setLayoutResource(R.layout.live_custom_giftnum_layout);
            giftPanelView = giftStub.inflate();
            giftNumInput = (EditText) giftPanelView.findViewById(R.id.et_gift_othernum);
            giftNumConfirm = (TextView) giftPanelView.findViewById(R.id.btn_giftnum_confirm);
            giftNumInput.addTextChangedListener(new TextWatcher() {
                /***************************************
                 * 记录输入框修改之前的值
                 ***************************************/
                private int temp = 0;

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    // The value before the edit, or -1 when the box was empty.
                    temp = TextUtils.isEmpty(s) ? -1 : Integer.valueOf(s.toString());
                    LogUtil2.d("sch", "temp=" + temp);
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) { }

                public void afterTextChanged(Editable s) {
                    // Clearing a box that was already empty changes nothing.
                    if (TextUtils.isEmpty(s) && temp == -1) {
                        return;
                    }
                    // Setting the text again from here re-enters this watcher; a pass whose value
                    // matches the value before the edit, and is not a multi-digit zero, is left
                    // alone, which ends the loop.
                    if (TextUtils.isEmpty(s)
                            || (Integer.valueOf(s.toString()) == 0 && s.toString().length() > 1)
                            || temp != Integer.valueOf(s.toString())) {

                        // Leading zeros are removed but one digit is kept, e.g. "007" becomes "7"
                        // and "00" becomes "0".
                        while (s.toString().length() > 1 && s.toString().startsWith("0")) {
                            s.delete(0, 1);
                        }

                        // More than five digits are capped at 99999, e.g. "123456" becomes
                        // "99999"; the toast appears only when the value was already 99999.
                        if (s.length() > 5) {
                            if (temp == 99999) {
                                CommonUtils.showToast("已到最大数量99999个");
                                giftNumInput.setText("99999");
                            } else {
                                giftNumInput.setText("99999");
                            }
                            giftNumInput.setSelection(5);
                        } else {
                            giftNumInput.setText(s);
                            giftNumInput.setSelection(s.length());
                        }
                    }
                }
            });
            giftNumInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // The Done key hides the keyboard and accepts a non-zero number as the send
                    // count; empty or zero input is refused.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        String number = giftNumInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(number) && Integer.valueOf(number) != 0) {
                            giftCountText.setText(number);
                            giftCount = Integer.valueOf(number);
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
            giftNumConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String num = giftNumInput.getText().toString().trim();
                    // Empty or zero input is ignored and the panel stays open.
                    if (TextUtils.isEmpty(num)) {
                        return;
                    } else {
                        if (Integer.valueOf(num) == 0) {
                            return;
                        }
                    }
                    // Hides the input, reopens the gift panel and applies the number as the send
                    // count.
                    giftPanelView.setVisibility(View.INVISIBLE);
                    showGiftPanel();
                    giftCountText.setText(num);
                    giftCount = Integer.valueOf(giftCountText.getText().toString().trim());
                    giftNumInput.setText("");
                    CommonUtils.hideSoftInput(getActivity());
                }
            });
            // Tapping the panel outside the input cancels it, clears the text and goes back to the
            // gift panel.
            giftPanelView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    giftPanelView.setVisibility(View.INVISIBLE);
                    giftNumInput.setText("");
                    showGiftPanel();
                    CommonUtils.hideSoftInput(getActivity());
                }
            });
        }
        giftPanelView.setVisibility(View.VISIBLE);
        giftNumInput.setFocusable(true);
        giftNumInput.requestFocus();
        // The keyboard is requested 200 ms later on a timer thread, after the panel is visible and
        // focused.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                CommonUtils.showSoftInput(giftNumInput.getContext());
                // The timer is cancelled after its single run.
                timer.cancel();
            }
        }, 200);
    }

    public void hideGiftNumInput() {
        // Requires the input panel to have been inflated; the keyboard-hide listener calls this
        // only while the panel is shown.
        giftPanelView.setVisibility(View.INVISIBLE);
        giftNumInput.setText("");
        showGiftPanel();
    }
}
