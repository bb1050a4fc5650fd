/*
 * Runs the full-screen page for one short video. It shows the author, counters, topic, music title
 * and cover, and handles like, follow, comment, share, delete, download, double-tap likes and
 * horizontal flings. onCreateView reads the "mv" argument and calls initViews to wire the views.
 * It then calls bindDefaultVideo followed by bindVideo to fill them. Clicks and gestures start
 * NSHttpClient requests whose callbacks update views and show toasts. Broadcasts arrive in
 * onReceive and pass through the shared handler. That handler also drives the once-a-second symbol
 * refresh, so clearing it stops both. Most actions use videoInfo and fall back to defaultVideo
 * when videoInfo is null.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.adapter.ShareAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.MicroVideoLikeBean;
import com.ixvavel.sixninexiu.bean.NativeVideo;
import com.ixvavel.sixninexiu.bean.VideoRoomBean;
import com.ixvavel.sixninexiu.config.VideoDownloadState;
import com.ixvavel.sixninexiu.common.callback.VisibilityListener;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommentPopup;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FacePanel2;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.MbOperationDialog;
import com.ixvavel.sixninexiu.common.util.ShareHelper;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.ViewImageHelper;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.moen.UserHomepageFragment;
import com.ixvavel.sixninexiu.service.DownLoadVideoService;
import com.ixvavel.sixninexiu.view.BothLineProgress;
import com.ixvavel.sixninexiu.view.CustomerDialog;
import com.ixvavel.sixninexiu.view.ShareAlerDialog;
import com.ixvavel.sixninexiu.view.SymbolLayout;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Of the player callbacks, only onInfo does any work. onCompletion and onPrepared are empty, and
 * onError returns false. VisibilityListener's onShow and onHide are reached through the more
 * menu's own-video popup, and they delete or download the video.
 */
public class MvPlayFragment extends BaseLazyFragment implements View.OnClickListener,VisibilityListener,
        IMediaPlayer.OnCompletionListener,IMediaPlayer.OnErrorListener,IMediaPlayer.OnInfoListener,IMediaPlayer.OnPreparedListener{

    private View rootView;
    /**
     * Current video data. bindVideo replaces it whenever it is given a non-null argument, and
     * onReceive mutates it for follow changes.
     */
    private VideoRoomBean.VideoInfo videoInfo;
    private ImageView backButton;
    private TextView playCountText;
    private View liveView;
    private TextView commentCountText;
    private TextView heartCountText;
    private View topicView;
    private TextView topicText;
    private TextView nameText;
    private TextView contentText;
    private View leftPanel;
    private RelativeLayout rightPanel;
    private CircularImageView avatarImage;
    private ImageView likeButton;
    private ImageView liveStreamIcon;
    private ImageView attentionButton;
    private ImageView commentButton;
    private Button sendButton;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions coverOptions;
    private EditText commentInput;
    private ImageView faceButton;
    private CommentPopup commentDialog;
    private TextView shareCountText;
    private View shareView;
    private FacePanel2 faceHelper;
    private MbOperationDialog moreMenu;
    private ImageView moreButton;
    /**
     * Mirrors the server's like state for this user. onClick uses it to choose like type 1 (like)
     * or 2 (unlike), and it flips only after the server answers with code 200.
     */
    private boolean isLiked = false;
    private ImageView heartIcon;
    private GestureDetector gestureDetector;
    private Animation likeAnimation;
    private FrameLayout heartLayout;
    /**
     * False while the heart animation runs. A double tap during that time still sends a like but
     * does not restart the animation.
     */
    private boolean canShowHeart = true;
    /**
     * Read from the "from" argument, with 0 when absent. Only the value 1 enables the avatar click
     * and the left fling that open the author's homepage.
     */
    private int fromType = 0;
    private ImageView musicRecordIcon;
    private BothLineProgress loadingProgress; //加载进度条
    private Animation rotateAnimation; //唱片旋转动画
    private TextView musicTitleText;
    private AnimationDrawable liveAnimation; //正在直播动画
    private boolean hasLoaded = false;
    private SymbolLayout symbolLayout; //播放状态
    /**
     * The video passed in the arguments, kept as a fallback id source whenever videoInfo is null.
     */
    private VideoRoomBean.VideoInfo defaultVideo;
    private ImageView coverImage; //封面
    private boolean isPaused = false;
    /**
     * Last known download percentage for this page's video. It falls back to 100 when
     * VideoDownloadState has no entry for the id.
     */
    private int downloadProgress = 0;
    private CustomerDialog downloadDialog;
    /**
     * 下载进度消息
     */
    private static final int MSG_DOWNLOAD_PROGRESS = 98;
    /**
     * The three download codes are sent from onReceive. MSG_SHOW_SYMBOL is sent by showSymbol to
     * itself, which forms a one-second loop.
     */
    private static final int MSG_DOWNLOAD_FAILED = 99;
    private static final int MSG_DOWNLOAD_SUCCESS = 100;
    private static final int MSG_SHOW_SYMBOL = 50;
    /**
     * 下载进度更新消息handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SHOW_SYMBOL:
                    showSymbol();
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    if (videoInfo != null) {
                        // Progress is keyed by the video id as a string. For example, id 42 looks
                        // up "42"; if there is no such key, the dialog shows 100.
                        downloadProgress = VideoDownloadState.downloadProgress.containsKey(videoInfo.getVideoid()+"") ? VideoDownloadState.downloadProgress.get(videoInfo.getVideoid()+"") : 100;
                    }else if(defaultVideo != null){
                        downloadProgress = VideoDownloadState.downloadProgress.containsKey(defaultVideo.getVideoid()+"") ? VideoDownloadState.downloadProgress.get(defaultVideo.getVideoid()+"") : 100;
                    }
                    // The dialog only becomes visible once progress is above 0. A first message
                    // reporting 0 only updates the hidden dialog.
                    if (!downloadDialog.isShowing() && downloadProgress > 0){
                        downloadDialog.show();
                    }
                    downloadDialog.setContent("正在下载",false);
                    Log.e("RRRRRR","progress =="+downloadProgress );
                    downloadDialog.setProgress(downloadProgress+"");
                    // Back cannot dismiss the dialog mid-download. Only the success or failed
                    // message closes it.
                    downloadDialog.setCancelable(false);
                    break;
                case MSG_DOWNLOAD_FAILED:
                    if(downloadDialog != null){
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "下载失败!!");
                        downloadDialog.dismiss();
                    }
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    if(downloadDialog != null) {
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "下载成功!已保存到SD卡nineShow/Download目录下!");
                        downloadDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * No shown code changes this from true. When it is false, opening the topic or the live room,
     * or a right fling, also finishes the hosting activity.
     */
    boolean allowFinish = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is cached, so when the host asks for the view again the existing tree is
        // returned without re-reading arguments or re-binding.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mv_play_layout, container, false);
            Bundle bundle = getArguments();
            // Arguments must be present and hold a serializable "mv" entry. Otherwise getArguments
            // or getVideoid throws here.
            fromType = bundle.getInt("from", 0);
            videoInfo = (VideoRoomBean.VideoInfo) bundle.getSerializable("mv");
            defaultVideo = videoInfo;
            // Tagging the root with the video id lets a container find this page's view by id.
            rootView.setTag(videoInfo.getVideoid());
            initViews();
            // Placeholder values are bound first. bindVideo is then called with the same object
            // and overwrites counts, live state, like and follow state with the real fields.
            bindDefaultVideo(videoInfo);
            bindVideo(videoInfo);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Must run before either bind method, because both read these fields without null checks. It
     * also switches the window to adjust-resize so the comment input stays above the soft
     * keyboard.
     */
    private void initViews() {
        coverImage = (ImageView) rootView.findViewById(R.id.iv_cover);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        moreButton = (ImageView) rootView.findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);
        liveStreamIcon = (ImageView) rootView.findViewById(R.id.iv_live_streaming);

        symbolLayout = (SymbolLayout) rootView.findViewById(R.id.symblol_layout);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        liveView = rootView.findViewById(R.id.ll_live);
        liveView.setOnClickListener(this);
        playCountText = (TextView) rootView.findViewById(R.id.tv_play_count);
        topicView = rootView.findViewById(R.id.ll_topic);
        topicView.setOnClickListener(this);

        leftPanel = rootView.findViewById(R.id.ll_left);
        rightPanel = (RelativeLayout) rootView.findViewById(R.id.rl_right);
        loadingProgress = (BothLineProgress) rootView.findViewById(R.id.loading_progress);
        loadingProgress.setVisibility(View.GONE);
        commentCountText = (TextView) rootView.findViewById(R.id.tv_video_comments);
        heartCountText = (TextView) rootView.findViewById(R.id.tv_video_hearts);
        topicText = (TextView) rootView.findViewById(R.id.tv_topic);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        musicTitleText = (TextView) rootView.findViewById(R.id.tv_music_title);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        avatarImage = (CircularImageView) rootView.findViewById(R.id.live_avatar);
        likeButton = (ImageView) rootView.findViewById(R.id.iv_like);
        likeButton.setImageResource(R.drawable.micro_video_heart);


        // The live-stream icon's drawable must be an AnimationDrawable. bindVideo starts it when
        // the video is live, and onDestroy stops it.
        liveAnimation = (AnimationDrawable) liveStreamIcon.getDrawable();

        attentionButton = (ImageView) rootView.findViewById(R.id.iv_attention);
        sendButton = (Button) rootView.findViewById(R.id.bt_mb_liveroom_input_send);
        faceButton = (ImageView) rootView.findViewById(R.id.iv_input_face);
        commentInput = (EditText) rootView.findViewById(R.id.et_input);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Either the keyboard's send action or a hardware Enter key submits the comment,
                // and the event is reported as handled so the IME does not act on it further.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendComment();
                    handled = true;
                }
                return handled;
            }
        });
        heartIcon = (ImageView) rootView.findViewById(R.id.iv_heart);
        heartLayout = (FrameLayout) rootView.findViewById(R.id.fl_heart);

        moreMenu = new MbOperationDialog();
        commentButton = (ImageView) rootView.findViewById(R.id.iv_comment_bt);
        likeButton = (ImageView) rootView.findViewById(R.id.iv_like);
        shareCountText = (TextView) rootView.findViewById(R.id.tv_share_num);
        shareView = (LinearLayout) rootView.findViewById(R.id.ll_share);
        musicRecordIcon = (ImageView) rootView.findViewById(R.id.iv_music_record);

        faceButton.setOnClickListener(this);

        shareView.setOnClickListener(this);

        commentCountText.setOnClickListener(this);
        likeButton.setOnClickListener(this);

        attentionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);

        // Avatar and cover images each use their own placeholder for loading, empty URL and
        // failure. RGB_565 and in-sample scaling keep decoded bitmaps smaller.
        avatarOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren)
                .showImageForEmptyUri(R.drawable.anthor_moren)
                .showImageOnFail(R.drawable.anthor_moren)
                .showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        coverOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.mb_phonelive_bg)
                .showImageForEmptyUri(R.drawable.mb_phonelive_bg)
                .showImageOnFail(R.drawable.mb_phonelive_bg)
                .showStubImage(R.drawable.mb_phonelive_bg).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // The emoji panel is inflated lazily from the ViewStub and inserts into commentInput.
        faceHelper = new FacePanel2(getActivity(), commentInput, (ViewStub) rootView.findViewById(R.id.live_face_stub));
        AnimationUtils animationUtils = new AnimationUtils();
        likeAnimation = animationUtils.loadAnimation(getActivity(), R.anim.micro_video_like_enter_anim);

        // Every touch on the root is fed to the gesture detector. Taps on child buttons are
        // consumed by those buttons and do not reach it.
        gestureDetector = new GestureDetector(getActivity(), new MvGestureListener());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Created once here and reused for every download message. This is why the handler only
        // null-checks it on the success and failure paths.
        downloadDialog = new CustomerDialog(getActivity(),R.style.loading_dialog);
        downloadDialog.init();
    }

    /**
     * The rotation animation is loaded lazily and given a linear interpolator so the record spins
     * at constant speed. cancel before start restarts it from the beginning if it was already
     * running. showSymbol then starts the bar refresh loop.
     */
    private void startRotate(){
        if(rotateAnimation == null) {
            //旋转动画

            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.short_video_record_rotate_animation);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
        }
        rotateAnimation.cancel();
        musicRecordIcon.startAnimation(rotateAnimation);

        /* 模拟条形图显示 */
        showSymbol();
    }

    /**
     * hideSymbol clears every pending handler message and runnable, not only symbol ticks. A
     * queued download update or the delayed cover hide from onInfo is dropped as well.
     */
    private void stopRotate(){
        if (rotateAnimation != null){
            rotateAnimation.cancel();
        }

        /* 隐藏模拟条形图 */
        hideSymbol();
    }
    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.d("onResume  = ");
    }

    boolean isUserVisible = false;
    @Override
    public void setUserVisibleHint(boolean b) {
        super.setUserVisibleHint(b);
        // Kept in step with the pager's visibility hint for this page.
        isUserVisible = b;
    }

    private void showCover(){
        if (coverImage != null){
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    private void loadVideo(int videoId){
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("videoid" , videoId);
        nsHttpClient.get("http://api.shortvideo.example/dynamic/videoshort/playVideo", params, new BaseJsonHttpResponseHandler<VideoRoomBean>() {
            @Override
            protected VideoRoomBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, VideoRoomBean response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, VideoRoomBean errorResponse) {

            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        LogUtil2.d("onPause  = ");
    }

    /*
        绑定数据
     */
    public void bindVideo(VideoRoomBean.VideoInfo videoInfo){
        hasLoaded = true;
        if (videoInfo == null){
            return;
        }
        this.videoInfo = videoInfo;

        // Any value other than 1 hides the live badge, but the animation started by an earlier
        // bind keeps running until onDestroy.
        if (videoInfo.getLive() == 1){
            liveView.setVisibility(View.VISIBLE);
            liveAnimation.start();
        }else{
            liveView.setVisibility(View.INVISIBLE);
        }
        playCountText.setText(getResources().getString(R.string.mv_play_count, CommonUtils.formatCount(videoInfo.getViewnum())));
        commentCountText.setText("" + videoInfo.getReplynum());
        heartCountText.setText("" + videoInfo.getLikenum());
        if (TextUtils.isEmpty(videoInfo.getActitle())){
            topicView.setVisibility(View.GONE);
        }else{
            topicView.setVisibility(View.VISIBLE);
            topicText.setText(videoInfo.getActitle());
        }
        nameText.setText("@"+videoInfo.getNickname());
        if(TextUtils.isEmpty(videoInfo.getDesc())){
            contentText.setVisibility(View.GONE);
        }else{
            contentText.setVisibility(View.VISIBLE);
        }
        contentText.setText(videoInfo.getDesc());
        if (videoInfo.getIslike() == 1){ //喜欢
            isLiked = true;
            likeButton.setImageResource(R.drawable.micro_video_heart_clicked);
        }else{ //没喜欢过
            isLiked = false;
            likeButton.setImageResource(R.drawable.micro_video_heart);
        }
        if (videoInfo.getIsfollow() == 0) { //未关注
            attentionButton.setVisibility(View.VISIBLE);
        }else{
            attentionButton.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(videoInfo.getMusicname())){
            musicTitleText.setText(videoInfo.getMusicname());
        }
        else {
            musicTitleText.setText(getResources().getString(R.string.mv_play_music_dec, videoInfo.getNickname()));
        }

        // With no logged-in user, mUserBase is null and the follow button keeps the state chosen
        // from isfollow.
        if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getUid() == videoInfo.getUid()){
            attentionButton.setVisibility(View.INVISIBLE);
        }

        shareCountText.setText(videoInfo.getSharenum()+"");
        ZalvoTiaApplication.displayImage(avatarImage,videoInfo.getHeadimage(),avatarOptions);
        // Only bindVideo loads the cover. bindDefaultVideo leaves the cover placeholder in place.
        ZalvoTiaApplication.displayImage(coverImage,videoInfo.getImageurl(),coverOptions);
    }

    /**
     * Shows a neutral state while real data is pending: zero counts, no live badge, an empty
     * heart, the follow button invisible, topic, name and description from the argument, and the
     * avatar. Returns early on null.
     */
    public void bindDefaultVideo(VideoRoomBean.VideoInfo videoInfo){
        if (videoInfo == null){
            return;
        }
        liveView.setVisibility(View.INVISIBLE);
        commentCountText.setText("0");
        heartCountText.setText("0");
        if (TextUtils.isEmpty(videoInfo.getActitle())){
            topicView.setVisibility(View.GONE);
        }else{
            topicView.setVisibility(View.VISIBLE);
            topicText.setText(videoInfo.getActitle());
        }
        nameText.setText("@"+videoInfo.getNickname());
        contentText.setText(videoInfo.getDesc());
        isLiked = false;
        likeButton.setImageResource(R.drawable.micro_video_heart);
        attentionButton.setVisibility(View.VISIBLE);
        attentionButton.setVisibility(View.INVISIBLE);

        if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getUid() == videoInfo.getUid()){
            attentionButton.setVisibility(View.INVISIBLE);
        }

        shareCountText.setText("0");
        ZalvoTiaApplication.displayImage(avatarImage,videoInfo.getHeadimage(),avatarOptions);
    }


    @Override
    public void onDestroy() {
        // The handler is cleared and then nulled. After this, showSymbol and hideSymbol do nothing
        // because both check it.
        super.onDestroy();
        if (liveAnimation != null){
            liveAnimation.stop();
        }
        if (commentDialog != null){
            commentDialog.dismiss();
        }
        if (rotateAnimation != null){
            rotateAnimation.cancel();
        }
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.ll_share: //分享

                // Sharing needs a live activity and non-null videoInfo. It does not fall back to
                // defaultVideo, unlike the other actions.
                if (getActivity() == null || videoInfo == null){
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "分享获取失败,请重试!您的视频可能正在审核中或已被删除!");
                    return;
                }

                StatsTracker.recordEventAndSend("930006");
                // The title depends on whether the viewer is the author. The content uses the
                // server share title, or a fixed slogan when it is empty. The image is the
                // author's head image rather than the cover.
                NativeVideo video = new NativeVideo();
                if (ZalvoTiaApplication.mUserBase != null && videoInfo.getUid() == ZalvoTiaApplication.mUserBase.getUid()) {
                    video.setTitle("我在魔音发布了一个精彩短视频，快来围观吧！！!");
                } else {
                    video.setTitle(videoInfo.getNickname() + "在魔音发布了一个精彩短视频，快来围观吧！！!");
                }
                video.setContent(TextUtils.isEmpty(videoInfo.getSharetitle()) ? "精彩短视频，记录每一刻  你想看的，尽在魔音!" : videoInfo.getSharetitle());
                video.setImage(videoInfo.getHeadimage());
                video.setUrl(videoInfo.getShareurl());
                showShareDialog(getActivity(), video);
                break;
            case R.id.ll_topic:
                if (videoInfo != null && getActivity() != null){
                    CommonUtils.openTopic(getActivity() , videoInfo.getTopicid());
                    // With allowFinish false, leaving for the topic page also closes this page.
                    if (!allowFinish){
                        getActivity().finish();
                    }
                    StatsTracker.recordEventAndSend("930010");
                }
                break;
            case R.id.ll_live:
                if (videoInfo != null && getActivity() != null) {
                    CommonUtils.startLiveRoom(getActivity(), 0, videoInfo.getRid() + "", 1, videoInfo.getNickname());
                    if (!allowFinish){
                        getActivity().finish();
                    }
                    StatsTracker.recordEventAndSend("930007");
                }
                break;
            case R.id.iv_attention:
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                    return;
                }
                followUser();
                break;
            case R.id.iv_input_face:
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                    return;
                }else {
                    // The emoji panel toggles. When opening, the keyboard is hidden first and the
                    // panel appears 100 ms later so the keyboard's close and the panel's open do
                    // not overlap. The side bars are hidden while the panel is up and restored
                    // when it closes.
                    if (isFaceShowing()) {
                        faceHelper.hide();
                        showBars();
                    } else {
                        CommonUtils.hideSoftInput(getActivity(), commentInput);
                        faceButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                faceHelper.showWithColor(getActivity().getResources()
                                        .getColor(R.color.mb_live_gift_count_stroke), getActivity().getResources().getColor(R.color.white));
                                hideBars();
                            }
                        }, 100);
                    }
                }
                break;
            case R.id.bt_mb_liveroom_input_send:
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                    return;
                }
                sendComment();
                break;
            case R.id.iv_comment_bt:
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                    return;
                }
                if (commentDialog == null) {
                    // The comment popup is created once, anchored to the comment button, and
                    // reused. It receives the video id as a string and an empty second argument.
                    commentDialog = new CommentPopup(getActivity() , commentButton);
                }
                if (videoInfo != null) {
                    commentDialog.show(videoInfo.getVideoid() + "", "");
                }else if (defaultVideo != null){
                    commentDialog.show(defaultVideo.getVideoid() + "", "");
                }
                StatsTracker.recordEventAndSend("930005");
                break;
            case R.id.iv_like:
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                    return;
                }
                // The icon and count do not change here. They change only in giveLike's callback
                // after the server returns code 200.
                if (isLiked){ //已点击喜欢,点击取消喜欢
                    giveLike(2);
                }else{ //未点击,点击喜欢
                    giveLike(1);
                    StatsTracker.recordEventAndSend("930003");
                }
                break;
            case R.id.iv_more:
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                    return;
                }
                if (moreMenu == null){
                    moreMenu = new MbOperationDialog();
                }
                // For the viewer's own video, the popup receives this fragment as its
                // VisibilityListener, so its callbacks reach onShow and onHide. For anyone else's
                // video, a report popup for that uid is shown.
                if (videoInfo != null){
                    if (videoInfo.getUid() == ZalvoTiaApplication.mUserBase.getUid()){
                        moreMenu.showVideoPopup(rootView , getActivity(), this);
                    }else{
                        moreMenu.showReportPopupForUid(rootView, getActivity(), videoInfo.getUid());
                    }
                }else if (defaultVideo != null){ //如果videoInfo为空、 则用defaultVideo
                    if (defaultVideo.getUid() == ZalvoTiaApplication.mUserBase.getUid()){
                        moreMenu.showVideoPopup(rootView, getActivity(), this);
                    }else{
                        moreMenu.showReportPopupForUid(rootView , getActivity(), defaultVideo.getUid());
                    }
                }
                break;
            case R.id.live_avatar:
                // The avatar only opens the homepage when the page was opened with from == 1.
                // Otherwise the click does nothing.
                if (fromType != 1){
                    return;
                }
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                    return;
                }
                if (videoInfo != null){
                    //进入用户主页
                    Intent intent = new Intent(getActivity() , TranslucentSubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", videoInfo.getUid() + "");
                    bundle.putBoolean("isMinePage", false);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    StatsTracker.recordEventAndSend("930004");
                }
                break;
        }
    }

    public boolean isFaceShowing() {
        return faceHelper != null && faceHelper.isShowing();
    }

    /**
     * The bars are restored even when the panel was not showing.
     */
    public void hideFacePanel() {
        if (faceHelper != null) {
            faceHelper.hide();
        }
        showBars();
    }


    /*
        喜欢
     */
    private void giveLike(final int likeType) {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        if (videoInfo != null) {
            params.put("videoid", videoInfo.getVideoid());
        }else if (defaultVideo != null){
            params.put("videoid", defaultVideo.getVideoid());
        }
        params.put("like", likeType);
        nsHttpClient.get("http://api.shortvideo.example/dynamic/videoshort/giveLike", params, new BaseJsonHttpResponseHandler<MicroVideoLikeBean>() {

            @Override
            protected MicroVideoLikeBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseLikeResponse(rawJsonData , isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, final MicroVideoLikeBean response) {
                if (response != null && response.getCode() == 200 && getActivity() != null){ //点赞成功
                    // The update is posted to the UI thread so that view changes happen on the
                    // main thread wherever this callback runs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (likeType == 2){
                                //取消
                                isLiked = false;
                                likeButton.setImageResource(R.drawable.micro_video_heart);
                            }else{
                                isLiked = true;
                                likeButton.setImageResource(R.drawable.micro_video_heart_clicked);
                            }
                            heartCountText.setText(response.getData().getLikenum()+"");
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MicroVideoLikeBean errorResponse) {

            }


            // Malformed JSON shows a parse-error toast and yields null, which onSuccess treats as
            // "do nothing".
            protected MicroVideoLikeBean parseLikeResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, MicroVideoLikeBean.class);
                } catch (JsonSyntaxException e) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析异常!");
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Public reset used when the page should be clean: it dismisses the comment popup, closes the
     * emoji panel, restores the bars and stops any heart animation.
     */
    public void hidePanels() {
        if (commentDialog != null){
            commentDialog.dismiss();
        }
        if(isFaceShowing() && faceHelper != null) {
            faceHelper.hide();
        }
        showBars();
        cancelHeartAnimation();
    }

    /**
     * The trimmed input must be non-empty. It is posted as comment type 5 with the video id as
     * subid. The response code is read as a string, so {"code":200} and {"code":"200"} both count
     * as success. On success the input is cleared, the keyboard is hidden, and the emoji panel is
     * closed with the bars restored.
     */
    private void sendComment() {
        String content = commentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "请输入评论");
            return;
        }

        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        if (videoInfo != null) {
            params.put("subid", videoInfo.getVideoid() + "");
        }else if(defaultVideo != null){
            params.put("subid", defaultVideo.getVideoid() + "");
        }
        params.put("content", commentInput.getText().toString().trim());
        params.put("type", 5);
        client.post("https://api.shortvideo.example/dynamic/comment/addComment", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                if (arg2 != null){
                    try {
                        JSONObject rootJo = new JSONObject(arg2);
                        String code = rootJo.optString("code");
                        String message = rootJo.optString("message");
                        if ("200".equals(code)) {
                            CommonUtils.showToast("评论成功");
                            commentInput.setText("");
                            CommonUtils.hideSoftInput(getActivity(), commentInput);
                            if(isFaceShowing()) {
                                faceHelper.hide();
                                showBars();
                            }
                        }else{
                            CommonUtils.showToast("评论失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast("评论失败，请重试！");
                    }
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                CommonUtils.showToast("网络连接失败，请重试！");
            }
        });
    }

    /*
        关注用户
     */
    private void followUser(){
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("followuid" , videoInfo.getUid());
        nsHttpClient.get("http://api.shortvideo.example/dynamic/videoshort/followUser", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseFollowResponse(rawJsonData , isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                if (response != null) {
                    if (response.getCode() == 200){
                        attentionButton.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 1);
                        bundle.putLong("id", videoInfo.getUid());
                        EventBus.getInstance().post("mv_follow_change", bundle);
                    }
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, response.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接失败!请重试!");
            }


            protected BaseResultInfo parseFollowResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }


    @Override
    public void onShow() {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        if (videoInfo != null) {
            params.put("videoid", videoInfo.getVideoid());
        }else if(defaultVideo != null){
            params.put("videoid", defaultVideo.getVideoid());
        }
        nsHttpClient.get("http://api.shortvideo.example/dynamic/videoshort/deleteVideo", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseDeleteResponse(rawJsonData , isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                if (response != null){
                    if (response.getCode() == 200){
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext , TextUtils.isEmpty(response.getMessage()) ? "删除成功!" : response.getMessage());
                        if (getActivity() != null){
                            getActivity().finish();
                            StatsTracker.recordEventAndSend("930000");
                        }
                    }else{
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext , TextUtils.isEmpty(response.getMessage()) ? "删除失败!" : response.getMessage());
                    }
                }else{
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext , "删除失败!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext , "网络连接失败!");
            }


            protected BaseResultInfo parseDeleteResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析异常!");
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    @Override
    public void onHide() {
        if (getActivity() == null){
            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext , "下载失败!请重试!");
            return;
        }
        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext , "开始下载");
        Intent downLoadService = new Intent(getActivity() , DownLoadVideoService.class);
        if (videoInfo != null) {
            downLoadService.putExtra("videoId" , videoInfo.getVideoid()+"");
            downLoadService.putExtra("videoUrl" , videoInfo.getVideourl()+"");
        }else if (defaultVideo != null){
            downLoadService.putExtra("videoId" , defaultVideo.getVideoid()+"");
            downLoadService.putExtra("videoUrl" , defaultVideo.getVideourl()+"");
        }
        getActivity().startService(downLoadService);
        StatsTracker.recordEventAndSend("930001");
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {

    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * When the first video frame renders, the cover is hidden 200 ms later so it is removed only
     * after the frame is on screen. Returning false leaves the event to other listeners.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what){
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: //渲染开始
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (coverImage != null){
                            coverImage.setVisibility(View.GONE);
                        }
                    }
                } , 200);

                break;
        }
        return false;
    }

    /**
     * Interprets gestures on the page background. A double tap likes the video, a left fling opens
     * the author's homepage, and a right fling may close the page.
     */
    private class MvGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A like request with type 1 is sent on every double tap, even if the video is already
            // liked. The heart animation only plays when none is running.
            if (canShowHeart){
                showHeartAnimation();
            }
            giveLike(1);
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        /**
         * Returning true here makes the detector keep receiving the rest of the gesture. Without
         * it, double taps and flings would never be recognised.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A left swipe needs more than 120 px of travel and more than 200 px/s of horizontal
            // speed. For example, a swipe from x=500 to x=300 at -900 px/s qualifies: 200 > 120
            // and 900 > 200. That opens the homepage only when fromType is 1, yet any qualifying
            // left swipe is consumed.
            if ((e1.getX()-e2.getX())>120.0F && Math.abs(velocityX)>200.0F){
                LogUtil2.d("fling  --- ");

                if ( videoInfo != null && fromType == 1){
                    StatsTracker.recordEventAndSend("930004");
                    Intent intent = new Intent(getActivity() , TranslucentSubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", videoInfo.getUid() + "");
                    bundle.putBoolean("isMinePage", false);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    return true;
                }
                return true;
            }
            else if ((e2.getX()-e1.getX())>120.0F && Math.abs(velocityX)>200.0F){
                // A right swipe with the same thresholds closes the activity only when allowFinish
                // is false. Otherwise it falls through and is not consumed.
                if (getActivity() != null && !allowFinish){
                    getActivity().finish();
                    return true;
                }

            }
            return false;
        }
    }

    /**
     * Makes the heart layer visible and plays the enter animation on the heart. The listener
     * blocks new hearts until the animation ends, then hides the layer again.
     */
    private void showHeartAnimation(){
        heartLayout.setVisibility(View.VISIBLE);
        heartIcon.startAnimation(likeAnimation);
        likeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                canShowHeart = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                heartLayout.setVisibility(View.GONE);
                canShowHeart = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The flag and visibility are reset here directly, so the page is left in the idle state
     * whether or not the listener's end callback runs.
     */
    private void cancelHeartAnimation(){
        if (likeAnimation != null){
            likeAnimation.cancel();
            canShowHeart = true;
            heartLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Refreshes the bars and schedules MSG_SHOW_SYMBOL one second later. handleMessage calls back
     * here, which repeats the refresh every second until hideSymbol or onDestroy clears the
     * handler.
     */
    private void showSymbol() {
        if (symbolLayout != null && handler != null) {
            symbolLayout.bringToFront();
            symbolLayout.refresh();
            handler.sendEmptyMessageDelayed(MSG_SHOW_SYMBOL, 1000);
        }
    }

    /**
     * Stops the loop by clearing the whole handler queue rather than only MSG_SHOW_SYMBOL.
     */
    private void hideSymbol() {
        if (symbolLayout != null && handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onPrepared(IMediaPlayer mp) {

    }

    /**
     * Shows a bottom sheet with five share targets. The grid position indexes shareTypes, so the
     * list order must match the adapter's order. Each key is passed to ShareHelper as its own type
     * number, with shareListener receiving the outcome. The dialog is shown before its window is
     * sized to full screen width by 190.5 dp and given its content.
     */
    private void showShareDialog(final Activity activity, final NativeVideo video) {
        final List<String> shareTypes = new ArrayList<>();
        shareTypes.add("wx_frend");
        shareTypes.add("wx_circle");
        shareTypes.add("qq_frend");
        shareTypes.add("qq_zone");
        shareTypes.add("wb");
        final ShareAlerDialog dialog = new ShareAlerDialog(activity, R.style.share_dialog);
        dialog.show();// 显示dialog
        dialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(activity), CommonUtils.dip2px(activity, 190.5f));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        View view = LayoutInflater.from(activity).inflate(R.layout.ns_share_dialog, null);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);
        window.setWindowAnimations(R.style.bottomAnimation);
        final GridView shareGrid = (GridView) view.findViewById(R.id.gv_share);
        TextView shareCache = (TextView) view.findViewById(R.id.tv_share_cache);
        shareGrid.setAdapter(new ShareAdapter(activity, shareTypes));
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a target closes the sheet before the share starts.
                if (dialog != null) {
                    dialog.dismiss();
                }
                String s = shareTypes.get(i);
                if ("wx_frend".equals(s)) {
                    ShareHelper.shareVideoWithListener(activity, 2, video, shareListener);
                } else if ("wx_circle".equals(s)) {
                    ShareHelper.shareVideoWithListener(activity, 3, video, shareListener);
                } else if ("qq_frend".equals(s)) {
                    ShareHelper.shareVideoWithListener(activity, 1, video, shareListener);
                } else if ("qq_zone".equals(s)) {
                    ShareHelper.shareVideoWithListener(activity, 4, video, shareListener);
                } else if ("wb".equals(s)) {
                    ShareHelper.shareVideoWithListener(activity, 5, video, shareListener);
                }
            }
        });
        shareCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }



    UMShareAPI shareApi;

    /**
     * Handles the result of any share started from this page. Success shows a toast and reports
     * the share through statisticShare. An error or a cancel only shows a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ZalvoTiaApplication.applicationContext,"分享成功啦",Toast.LENGTH_SHORT).show();
            statisticShare();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ZalvoTiaApplication.applicationContext,
                    " 分享失败啦",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ZalvoTiaApplication.applicationContext,
                    " 分享取消",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };




    /**
     * The side panels are hidden while the emoji panel is open and shown again when it closes.
     */
    private void hideBars() {
        leftPanel.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
    }

    private void showBars() {
        leftPanel.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Reports a completed share with the app channel. It skips the report when videoInfo is null
     * and ignores the response.
     */
    public void statisticShare() {
        if(videoInfo == null) {
            return;
        }
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("videoid", videoInfo.getVideoid());
        params.put("channel" , ZalvoTiaApplication.UMENG_CHANNEL);
        nsHttpClient.get("http://api.shortvideo.example/dynamic/videoshort/statisticShare", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }
        });
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("action_follow_change"); //关注状态改变
        filter.addAction("short_video_download"); //开始下载
        filter.addAction("short_video_download_success"); //下载成功
        filter.addAction("short_video_download_failed"); //下载失败
        filter.addAction("recommend_hide"); //相关推荐隐藏
        filter.addAction("mv_hide_cover");
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, final int resultCode, Bundle extra) {
        if (TextUtils.equals(action, "action_follow_change")){ //关注状态改变
            if (extra != null){
                boolean attention_status = extra.getBoolean("attention_status");
                String notifyUid = extra.getString("uid");
                String announcerUid = String.valueOf(videoInfo.getUid());
                // Only a matching author uid updates isfollow. The rebind runs either way and
                // redraws all fields from videoInfo.
                if (announcerUid.equals(notifyUid)) {
                    videoInfo.setIsfollow(attention_status ? 1 : 0);
                }
                bindVideo(videoInfo);
            }

        }else if (TextUtils.equals(action, "short_video_download")){ //开始下载
            if (extra != null){
                if (videoInfo != null) {
                    // The broadcast must carry a "videoId" string. Pages showing a different video
                    // return without touching their dialogs.
                    if(!extra.getString("videoId").equals(videoInfo.getVideoid()+"")){
                        return;
                    }
                    handler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
                }else if(defaultVideo != null){
                    if(!extra.getString("videoId").equals(defaultVideo.getVideoid()+"")){
                        return;
                    }
                    handler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
                }
            }

        }else if (TextUtils.equals(action , "short_video_download_success")){ //下载成功
            handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
        }else if (TextUtils.equals(action , "short_video_download_failed")){ //下载失败
            handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
        }else if (TextUtils.equals(action , "mv_hide_cover")){
            int videoId = extra.getInt("video_id");
            // One broadcast switches every page: the page whose video id matches hides its cover
            // and starts the record spin and bars, while all others show their cover and stop.
            if (videoInfo.getVideoid() == videoId){
                ViewImageHelper.hideView(coverImage);
                startRotate();
            }else{
                ViewImageHelper.showView(coverImage);
                stopRotate();
            }
        }
        else if ("recommend_hide".equals(action)){
            boolean show = extra.getBoolean("isShowRecomend");
            LogUtil2.d("------- show  = "+show);
            // When the recommendation panel reports it is hidden, any running heart animation is
            // cancelled.
            if (!show){
                cancelHeartAnimation();
            }
        }


    }
}
