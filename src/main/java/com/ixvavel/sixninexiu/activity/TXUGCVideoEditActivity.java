/*
 * Edits one recorded short video before it is saved or published. It plays a looping preview
 * through the TXVideoEditer SDK and lets the user add timed visual effects, pick and trim
 * background music, balance music against the original sound, choose a cover frame and a share
 * channel, and then encodes the result to a local file. Each tool lives in a ViewStub panel that
 * is inflated on first use and shown over the bottom bar rl_record_operation, which stays hidden
 * while a panel is open. The preview follows a small state machine in mCurrentState that every
 * play, pause, seek and generate call checks and updates. Saving runs generateVideo, then
 * onGenerateComplete, then onSaveVideoSuccess; publishing goes on to fetch an upload token over
 * HTTP, uploads with PLShortVideoUploader, and reports the outcome back through mHandler messages,
 * so timer, SDK and uploader threads touch views only via mHandler or runOnUiThread.
 */
package com.ixvavel.sixninexiu.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FrameThumbnailAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.bean.NativeVideo;
import com.ixvavel.sixninexiu.bean.UploadToken;
import com.ixvavel.sixninexiu.bean.UploadTokenResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ViewImageHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.KeyboardVisibilityWatcher;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.AutoLocateHorizontalView;
import com.ixvavel.sixninexiu.view.CustomerDialog;
import com.ixvavel.sixninexiu.view.MusicTrimView;
import com.ixvavel.sixninexiu.view.NSGifView;
import com.ixvavel.sixninexiu.view.txugc.ColorfulProgress;
import com.ixvavel.sixninexiu.view.txugc.VideoProgressView;
import com.ixvavel.sixninexiu.view.txugc.MusicCacheConfig;
import com.ixvavel.sixninexiu.view.txugc.FrameCache;
import com.ixvavel.sixninexiu.view.txugc.PreprocessManager;
import com.ixvavel.sixninexiu.view.txugc.PreprocessListener;
import com.ixvavel.sixninexiu.view.txugc.VideoProgressController;
import com.qiniu.pili.droid.shortvideo.PLShortVideoUploader;
import com.qiniu.pili.droid.shortvideo.PLUploadProgressListener;
import com.qiniu.pili.droid.shortvideo.PLUploadResultListener;
import com.qiniu.pili.droid.shortvideo.PLUploadSetting;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.lang.reflect.Field;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The activity implements the click, touch, upload-progress, upload-result, generate and preview
 * listener interfaces itself, so one instance is registered with the views, the uploader and the
 * editor, and the callbacks below tell their sources apart by view id or result code.
 */
public class TXUGCVideoEditActivity extends NoTitleBaseActivity implements View.OnClickListener, View.OnTouchListener, PLUploadProgressListener, PLUploadResultListener, TXVideoEditer.TXVideoGenerateListener, TXVideoEditer.TXVideoPreviewListener {
    ImageView trim_close;
    /**
     * This is the stored record whose videoIndex matches the intent extra. It supplies the source
     * path and takes the cover time, title, encoded path and status, and it is written back with
     * ZalvoTiaApplication.setVideoDataInfo after each of those changes.
     */
    private NativeVideo nativeVideo;
    String videoIndex;
    /**
     * The value -1 means no topic was passed in the intent; only other values add a topicid
     * parameter to the upload-token request.
     */
    private int actid = -1;

    private View coverContentView;//覆盖控件内容页
    private ViewStub cover_stub;
    private View musicTrimContentview;//音乐裁剪的View
    private ViewStub music_stub;
    private View effectContentView;//特效控件内容页
    private ViewStub effect_stub;
    private View soundContentView;//声音控件内容页
    private ViewStub sound_stub;

    //底部视频操作栏
    private ImageView iv_edit_back;
    private TextView record_effects;
    private TextView record_music;
    private TextView record_sound;
    private TextView record_musicedit;

    /**
     * This is the target file of generateVideo, built in init from the music cache directory and
     * videoIndex, so every recording gets its own edited file name.
     */
    private String nativeEncordPath;
    /**
     * The save button sets this to false and the send button sets it to true before generation
     * starts; onSaveVideoSuccess reads it to store status 1 and upload, or to store status 2 and
     * only report the path.
     */
    private boolean isPublish = false;

    //#################### 封面相关
    private ImageView iv_cover;
    private TextView tv_change_cover;
    private EditText ed_title;
    //cover page start
    private ImageView cover_close;//封面关闭页面的按钮
    private ImageView cover_ok;//封面确定
    private AutoLocateHorizontalView recyleview;
    private ImageView iv_select_frame;
    private FrameThumbnailAdapter coverListAdapter;
    /**
     * This list backs the cover adapter. It is cleared and refilled in place from FrameCache and
     * never replaced, so an adapter built on it sees every refresh once notifyDataSetChanged runs.
     */
    private List<FrameCache.FrameItem> frameList = new ArrayList<>();
    /**
     * This frame is currently shown as the cover. UPDATA_COVER_BG sets it to the first cached
     * frame, the cover list later sets it to the centred item, and cover_ok stores its time.
     */
    private FrameCache.FrameItem selectFrame;
    private View handler_view;
    /**
     * The default cover is set only once, from the first frame that arrives; the flag stays true
     * while FrameCache is still empty, so a later refresh can still set the cover.
     */
    private boolean isFirst = true;

    private static final String TAG = "ZalvoTia";
    public static final int UPDATA_COVER_BG = 2001;
    //#################### 裁剪相关
    ImageView musictrim_ok;//音乐裁剪确定按钮
    private ImageView share_qq;
    private ImageView share_wx;
    private ImageView share_wxc;
    private ImageView share_qqzone;
    private ImageView share_sina;
    private LinearLayout ll_save;
    private LinearLayout ll_send;
    private View rl_record_operation;
    private TextView tv_recordedit_send;

    /**
     * These are message ids for mHandler. They share one switch with the upload and cover ids
     * below, so every value must stay distinct.
     */
    public final int MUSIC_PLAY_PROGRESS = 10;
    public final int MUSIC_PLAY_ATART = 11;
    public static final int MUSIC_PLAY_RESET = 15;
    public static final int UPLOADVIDEO_SUCCESS = 1003;//视频上传成功
    public static final int UPLOADVIDEO_FAIL = 1004;//视频上传失败

    private PLShortVideoUploader mVideoUploadManager;//七牛上传管理器

    /**
     * This holds the fraction drawn by the previous MUSIC_PLAY_PROGRESS tick. The value -1 means
     * there is none, so after a full-width draw the repeat check cannot fire twice in a row.
     */
    private float lastProgress = -1;

    private CustomerDialog mProcessingDialog;//正在处理的dialog

    public TextView tv_01;//PopWindow相关
    public TextView tv_02;
    public TextView tv_cancel;
    public LinearLayout ll_pop;
    public PopupWindow popupWindow;
    public View popView;

    /**
     * These are pixel positions of the selection's start and end inside the music track view,
     * computed in calculateRange; the progress handler passes them to updateProgress as the bounds
     * to draw within.
     */
    private int rightX;//裁剪的最大位置
    private int leftX;//裁剪最小位置
    /**
     * The selected music range in milliseconds of the music file is the handle fraction times
     * musicMs. It is reset to 0..musicMs when new music is chosen or trimming is cancelled, and
     * passed to setBGMStartTime.
     */
    private long mSelectedBeginMs = 0;//裁剪最小时间
    private long mSelectedEndMs = 0;//裁剪最大时间
    private NSGifView mBtnSpirit;
    private NSGifView mBtnSplit;
    private NSGifView mBtnLightWave;
    private NSGifView mBtnDark;
    private ColorfulProgress mColorfulProgress;
    private VideoProgressView mVideoProgressView;
    private VideoProgressController mVideoProgressController;
    private ImageView effect_close;//特效
    private ImageView effect_ok;//特效
    private ImageView effect_playstatus;
    /**
     * This is true once pressMotion has actually started an effect, so upMotion only closes marks
     * that were opened; a press while the cursor sits exactly at videoDuration leaves it false.
     */
    private boolean mStartMark;
    private RelativeLayout mRlDelete;
    //####################

    private long videoDuration;//源视频的时长
    private String musicPath;//配乐的本地路径
    /**
     * This is the duration metadata of the chosen music file, and it is set to 0 when the music is
     * removed. It is the divisor when handle positions and playback time become fractions of the
     * music.
     */
    private int musicMs;//配乐的时长
    private View mHandlerLeft;
    private View mHandlerRight;
    /**
     * The timer and its task tick every 400 ms while the trim panel plays. stopTimer sets both to
     * null because a cancelled Timer or TimerTask cannot be scheduled again, so startTimer then
     * builds fresh ones.
     */
    Timer mTimer;
    TimerTask mTimerTask;
    private TextView tv_musictrim_time;
    /**
     * This is true between ACTION_DOWN and ACTION_UP or ACTION_CANCEL on one effect button, so
     * onTouch ignores a second button's ACTION_DOWN while one effect is held.
     */
    private boolean mIsOnTouch;
    private TXVideoEditer mTXVideoEditer;
    TXVideoEditConstants.TXPreviewParam param;
    String videoPath = "";
    private FrameLayout mVideoPlayerLayout;
    private KeyguardManager mKeyguardManager;
    /**
     * This is the width of the music track view in pixels, refreshed on every layout pass. It is
     * the denominator that turns handle positions into fractions of the music.
     */
    private int mSlicesTotalLength;
    // 当前播放状态，没有播放状态，播放状态，暂停状态，播放完成状态
    private static final int CURRENT_STATE_IDLE = 0;
    private static final int CURRENT_STATE_PREVIEW = 1;
    private static final int CURRENT_STATE_PREVIEW_ING = 2;
    private static final int CURRENT_STATE_PREVIEW_PAUSE = 3;
    private static final int CURRENT_STATE_PREVIEW_STOP = 4;
    private static final int CURRENT_STATE_PREVIEW_SEEKING = 6;
    private static final int CURRENT_STATE_GENERATE = 8;

    /**
     * stopGenerate and onGenerateComplete return the state to IDLE; startPlay moves it to PREVIEW
     * from any state.
     */
    private int mCurrentState = CURRENT_STATE_IDLE;
    /**
     * This is the elapsed preview time assumed by the trim panel. Each timer tick adds 400, and
     * the value wraps back by videoDuration when the video loops.
     */
    private long currentvideoTime;
    /**
     * This gates the cover and effect panels, which read frames and thumbnails from FrameCache;
     * the PreprocessManager success callback sets it to true.
     */
    private boolean prestrainSuccess = false;//预处理是否成功  默认为否

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MUSIC_PLAY_PROGRESS:
                    // Each tick stands for one 400 ms timer period, so the counter estimates the
                    // preview position without asking the player.
                    currentvideoTime += 400;
                    // The music position is the playback time plus the trim start, as a fraction
                    // of the music. For example, with musicMs 60000, begin 10000 and
                    // currentvideoTime 8000, progress is 18000/60000 = 0.3.
                    float progress = (float) (currentvideoTime + mSelectedBeginMs) / musicMs;
                    float maxPrograss = (float) mSelectedEndMs / musicMs;
                    LogUtil2.d(TAG, "进度：" + progress + " 最大进度： " + maxPrograss + " 视频播放的时间：" + currentvideoTime + " 裁剪开始的时间 = " + mSelectedBeginMs + " 配乐的时长：" + musicMs);
                    // Once the cursor reaches the end of the selection, the track view restarts
                    // its playback drawing.
                    if (progress >= maxPrograss) {
                        music_tracks.resetPlay();
                    }
                    // A past-the-end fraction is folded back into the selection by subtracting its
                    // length as a fraction. For example, with begin 10000, end 40000 and musicMs
                    // 60000, max is 0.667; a progress of 0.7 becomes 0.7 − 0.667 + 0.167 = 0.233,
                    // which is 14 s.
                    while (progress > maxPrograss) {
                        progress = progress - maxPrograss + (float) mSelectedBeginMs / musicMs;
                    }
                    // If the same nonzero fraction arrives twice in a row, the bar is drawn full
                    // width once and lastProgress is cleared, so the next repeat is drawn
                    // normally.
                    if (progress == lastProgress && progress != 0) {//防止多次运行
                        music_tracks.updateProgress(leftX, mSlicesTotalLength, rightX);
                        lastProgress = -1;
                    } else {
                        music_tracks.updateProgress(leftX, (int) (mSlicesTotalLength * progress), rightX);
                        lastProgress = progress;
                    }
                    // When the counter passes the video length, the preview has looped. The
                    // counter drops by videoDuration, and the bar is redrawn from the trim start
                    // plus the overshoot; for example, 15200 with a 15000 ms video becomes 200.
                    if (currentvideoTime > videoDuration) {//播放完毕
                        music_tracks.resetPlay();
                        currentvideoTime = currentvideoTime - videoDuration;
                        float cuurentProgress = (float) (currentvideoTime + mSelectedBeginMs) / musicMs;
                        music_tracks.updateProgress(leftX, (int) (mSlicesTotalLength * cuurentProgress), rightX);
                    }

                    break;
                case MUSIC_PLAY_ATART://配乐开始播放
                    // This message is sent 500 ms after initMusicTrim, so the track has been laid
                    // out. calculateRange(false, false) then applies the handle range, restarts
                    // the preview and starts the timer.
                    music_tracks.startPlay();
                    calculateRange(false, false);
                    break;
                case MUSIC_PLAY_RESET://配乐播放重置
                    // This message is sent 300 ms after calculateRange has moved a handle. Running
                    // calculateRange again reads the handle positions after layout and applies the
                    // corrected range.
                    music_tracks.resetPlay();
                    calculateRange(false, false);
                    break;
                case UPLOADVIDEO_SUCCESS:
                    // The upload is finished, so the local record is dropped from the stored list.
                    // The event sent depends on whether a share channel is selected, and the
                    // screen then closes.
                    if (nativeVideo != null) {
                        ZalvoTiaApplication.removeVideoDataInfo(nativeVideo);
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "短视频上传成功!");
                        // When a share channel is selected, its number travels in the bundle under
                        // share_type; with no channel, the close event is sent instead.
                        if (shareChannel != -1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("share_type", shareChannel);
                            EventBus.getInstance().post("vd_up_ok", bundle);
                        } else {
                            EventBus.getInstance().post("vd_r_e_close");
                        }

                        finish();
                    }
                    break;
                case UPLOADVIDEO_FAIL:
                    // A failed publish keeps the encoded file as status 2 and stores that. The
                    // dialog turns into a failure message, and the send button is relabelled so it
                    // can be tapped again.
                    if (nativeVideo != null) {
                        nativeVideo.setStatus(2);
                        ZalvoTiaApplication.setVideoDataInfo(nativeVideo);
                    }
                    mProcessingDialog.goneProgress();
                    mProcessingDialog.setContent("发布失败  \n已保存至主页", true);
                    tv_recordedit_send.setText("重新发布");
                    break;
                case UPDATA_COVER_BG:
                    // The first frame to reach FrameCache becomes the default cover; if the cache
                    // is still empty, isFirst stays true so a later refresh can try again.
                    if (isFirst) {
                        if (FrameCache.getInstance().getFrameList().size() > 0) {
                            selectFrame = FrameCache.getInstance().getFrameList().get(0);
                            iv_cover.setImageBitmap(selectFrame.bitmap);
                            isFirst = false;
                        }
                    }
                    // The list can only be refreshed once the cover panel has been inflated,
                    // because recyleview exists only after that; before then, findViewByCover
                    // fills it when it is first laid out.
                    if (coverContentView != null) {
                        frameList.clear();
                        frameList.addAll(FrameCache.getInstance().getFrameList());
                        if (coverListAdapter == null) {
                            coverListAdapter = new FrameThumbnailAdapter(frameList);
                            recyleview.setAdapter(coverListAdapter);
                        } else {
                            coverListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void setContentView() {
        // This runs as the base class's layout hook: a fullscreen window, the edit layout,
        // keyboard tracking, and the keyguard service that onResume checks, after which init wires
        // everything.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record_edit);
        KeyboardVisibilityWatcher.listen(this);
        mKeyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        init();
    }

    private void init() {
        mVideoPlayerLayout = (FrameLayout) findViewById(R.id.editer_fl_video);
        // The extras name the recording and an optional topic. The edited output path is derived
        // from the same videoIndex.
        videoIndex = getIntent().getStringExtra("videoIndex");
        actid = getIntent().getIntExtra("actid", -1);
        nativeEncordPath = MusicCacheConfig.CACHE_PATH + "edited_" + videoIndex + ".mp4";
        List<NativeVideo> history = ZalvoTiaApplication.getVideoDataInfo();
        // The first stored record with a matching videoIndex supplies both the source path and the
        // nativeVideo that later edits update.
        for (NativeVideo nativeVideo : history) {
            if (TextUtils.equals(nativeVideo.getVideoIndex(), videoIndex)) {
                videoPath = nativeVideo.getNativeRecordPath();
                this.nativeVideo = nativeVideo;
                break;
            }
        }
        Log.i("ZalvoTia", "editing file: " + videoPath);

        // With no matching record or no recorded path, nothing can be edited, so the activity
        // closes before the editor is created.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }

        mProcessingDialog = new CustomerDialog(this, R.style.loading_dialog);
        mProcessingDialog.init();
        // Cancelling the dialog has no side effect; any generation or upload in progress keeps
        // running.
        mProcessingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        mTXVideoEditer = new TXVideoEditer(this);
        mTXVideoEditer.setVideoPath(videoPath);
        // The duration comes from the SDK's info for the source file and bounds every preview, cut
        // and progress calculation below.
        videoDuration = mTXVideoEditer.getTXVideoInfo().duration;
        initPlayerLayout();
        initFindViewById();
        // Preprocessing starts one second later. Until its success callback runs, prestrainSuccess
        // stays false and the cover and effect buttons only show a wait message.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prestrainSuccess = false;
                // The cast binds before the division, so the length passed is whole units of 1000
                // rounded down; for example, 15999 gives 15.
                txugcPreprocessManager = new PreprocessManager(TXUGCVideoEditActivity.this, videoPath, (int) videoDuration / 1000, new PreprocessListener() {
                    @Override
                    public void process() {
                        // Each process callback schedules a cover refresh 300 ms later, so the
                        // default cover and the cover list fill in as frames arrive.
                        mHandler.sendEmptyMessageDelayed(UPDATA_COVER_BG, 300);
                    }

                    @Override
                    public void success() {
                        prestrainSuccess = true;
                    }
                });
            }
        }, 1000);

    }

    private void initPlayerLayout() {
        param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = mVideoPlayerLayout;
        param.renderMode = 2;
        mTXVideoEditer.initWithPreview(param);
        // Registering this activity routes preview progress and end-of-preview events to
        // onPreviewProgress and onPreviewFinished.
        mTXVideoEditer.setTXVideoPreviewListener(this);
    }

    private void initFindViewById() {
        //底部操作
        iv_edit_back = (ImageView) findViewById(R.id.iv_edit_back);
        record_effects = (TextView) findViewById(R.id.record_effects);
        record_music = (TextView) findViewById(R.id.record_music);
        record_musicedit = (TextView) findViewById(R.id.record_musicedit);
        record_sound = (TextView) findViewById(R.id.record_sound);
        //封面
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        tv_change_cover = (TextView) findViewById(R.id.tv_change_cover);
        //输入框
        ed_title = (EditText) findViewById(R.id.ed_title);

        //分享
        share_qq = (ImageView) findViewById(R.id.share_qq);
        share_wx = (ImageView) findViewById(R.id.share_wx);
        share_wxc = (ImageView) findViewById(R.id.share_wxc);
        share_qqzone = (ImageView) findViewById(R.id.share_qqzone);
        share_sina = (ImageView) findViewById(R.id.share_sina);
        //底部相关操作
        ll_save = (LinearLayout) findViewById(R.id.ll_save);
        ll_send = (LinearLayout) findViewById(R.id.ll_send);
        tv_recordedit_send = (TextView) findViewById(R.id.tv_recordedit_send);
        rl_record_operation = findViewById(R.id.rl_record_operation);

        //各个功能布局
        cover_stub = (ViewStub) findViewById(R.id.change_cover_stub);
        music_stub = (ViewStub) findViewById(R.id.music_stub);
        effect_stub = (ViewStub) findViewById(R.id.effect_stub);
        sound_stub = (ViewStub) findViewById(R.id.sound_stub);

        iv_select_frame = (ImageView) findViewById(R.id.iv_select_frame);

        iv_edit_back.setOnClickListener(this);
        record_effects.setOnClickListener(this);
        record_music.setOnClickListener(this);
        record_musicedit.setOnClickListener(this);
        record_sound.setOnClickListener(this);
        tv_change_cover.setOnClickListener(this);
        share_sina.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        share_wx.setOnClickListener(this);
        share_wxc.setOnClickListener(this);
        share_qqzone.setOnClickListener(this);
        ll_save.setOnClickListener(this);
        ll_send.setOnClickListener(this);

        // Channel 2 is selected by default, which overrides the field's initial value of 1.
        selectShareChannel(2);
        tv_recordedit_send.setText("发布并分享");
        // The trim button appears only when there is music at least as long as the video; shorter
        // music is always used whole.
        if (TextUtils.isEmpty(musicPath)) {
            record_musicedit.setVisibility(View.GONE);
        } else {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(musicPath);
            // The duration metadata is read as a string of milliseconds and parsed to an int.
            musicMs = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (musicMs < videoDuration) {
                record_musicedit.setVisibility(View.GONE);
            } else {
                record_musicedit.setVisibility(View.VISIBLE);
            }
        }
        // The preview starts over the whole video as soon as the views are wired.
        startPlay();

    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        // Adding this action makes onReceive run when it is broadcast.
        filter.addAction("act_key_hide");
    }


    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        LogUtil2.d("-------" + action);
        // The bottom bar is laid out again 500 ms after the broadcast, giving the window time to
        // settle before it measures.
        if (action.equals("act_key_hide")) {
            if (rl_record_operation != null) {
                rl_record_operation.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl_record_operation.requestLayout();
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 100 carries a chosen music file, under the extra
        // locationMusicPath; other results leave the music unchanged.
        if (resultCode == 100) {
            Bundle extras = data.getExtras();
            String locationPath = extras.getString("locationMusicPath");
            LogUtil2.d(TAG, "选择的混音文件地址：" + locationPath);
            if (!TextUtils.isEmpty(locationPath)) {
                musicPath = locationPath;
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(musicPath);
                musicMs = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // New music starts with its whole length selected, so a range trimmed on earlier
                // music does not carry over.
                mSelectedBeginMs = 0;
                mSelectedEndMs = musicMs;
                if (musicMs < videoDuration) {
                    record_musicedit.setVisibility(View.GONE);
                } else {
                    record_musicedit.setVisibility(View.VISIBLE);
                }
                // The BGM is set first, then the volume split and the range, so both apply to the
                // newly set music file.
                mTXVideoEditer.setBGM(musicPath);
                setMixVolume();
                mTXVideoEditer.setBGMStartTime(mSelectedBeginMs,mSelectedEndMs);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer and pending messages are cleared before the editor is stopped and released, so
        // no tick or delayed message reaches a released editor.
        stopTimer();
        mHandler.removeCallbacksAndMessages(null);
        if (mTXVideoEditer != null) {
            stopPlay();
            mTXVideoEditer.setVideoGenerateListener(null);
            mTXVideoEditer.cancel();
            mTXVideoEditer.release();
        }
        //清空缓存的图片
        FrameCache.getInstance().clear();
        if (txugcPreprocessManager != null) {
            txugcPreprocessManager.release();
        }
    }

    public void startPlay() {
        // This plays the whole video, 0..videoDuration.
        startPlay(0, videoDuration);
    }

    public void restartPlay() {
        // Stopping first puts the editor in STOP, so restarting always begins again at 0 instead
        // of resuming.
        stopPlay();
        startPlay(0, videoDuration);
    }


    public void startPlay(long startTime, long endTime) {
        // Every fresh start sets PREVIEW, whatever the earlier state was.
        mTXVideoEditer.startPlayFromTime(startTime, endTime);
        mCurrentState = CURRENT_STATE_PREVIEW;
    }

    public void resumePlay() {
        // Only a paused preview resumes; in any other state the call does nothing.
        if (mCurrentState == CURRENT_STATE_PREVIEW_PAUSE) {
            mTXVideoEditer.resumePlay();
            mCurrentState = CURRENT_STATE_PREVIEW_ING;
        }
    }

    public void pausePlay() {
        // Only a running preview is paused; SEEKING, STOP, IDLE and GENERATE are left as they are.
        if (mCurrentState == CURRENT_STATE_PREVIEW_ING || mCurrentState == CURRENT_STATE_PREVIEW) {
            mTXVideoEditer.pausePlay();
            mCurrentState = CURRENT_STATE_PREVIEW_PAUSE;
        }
    }

    public void stopPlay() {
        // Any preview state counts, including STOP and PAUSE; IDLE, SEEKING and GENERATE skip the
        // editor call.
        if (mCurrentState == CURRENT_STATE_PREVIEW_ING || mCurrentState == CURRENT_STATE_PREVIEW
                || mCurrentState == CURRENT_STATE_PREVIEW_STOP
                || mCurrentState == CURRENT_STATE_PREVIEW_PAUSE) {
            mTXVideoEditer.stopPlay();
            mCurrentState = CURRENT_STATE_PREVIEW_STOP;
        }
    }

    public void startPlayAccordingState(long start, long end) {
        // From STOP, IDLE or SEEKING, play starts at the given range; a paused preview resumes
        // where it was and ignores the range; a running preview is left alone.
        if (mCurrentState == CURRENT_STATE_PREVIEW_STOP || mCurrentState == CURRENT_STATE_IDLE || mCurrentState == CURRENT_STATE_PREVIEW_SEEKING) {
            startPlay(start, end);
        } else if (mCurrentState == CURRENT_STATE_PREVIEW_PAUSE) {
            resumePlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only when the lock screen is not restricting input, so the preview does
        // not play behind a locked screen.
        if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
                if (mCurrentState == CURRENT_STATE_PREVIEW_PAUSE) {
                    resumePlay();
                } else if (mCurrentState == CURRENT_STATE_IDLE) {
                    startPlay();
                }
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses the preview. A running generation is cancelled, so
        // onGenerateComplete will not save a half-done file, and the dialog is closed.
        pausePlay();
        if (mCurrentState == CURRENT_STATE_GENERATE) {
            stopGenerate();
            mProcessingDialog.dismiss();
        }
    }

    //开始合成视频的入口
    private void startGenerateVideo() {
        // The preview is stopped and the state set to GENERATE before the cut and listener are
        // set, so onPause can tell that generation is running.
        stopPlay();
        mCurrentState = CURRENT_STATE_GENERATE;
        mTXVideoEditer.setCutFromTime(0, videoDuration);
        mTXVideoEditer.setVideoGenerateListener(this);
        //通过反射将编辑器的mPreProcessStart置为false
        try {
            // If the field is missing or cannot be written, the exception is dropped and
            // generation runs with the editor as it is.
            Field field = TXVideoEditer.class.getDeclaredField("mPreProcessStart");
            field.setAccessible(true);
            field.set(mTXVideoEditer, false);
            field.setAccessible(false);
        } catch (Exception e) {
        }
        mTXVideoEditer.generateVideo(3, nativeEncordPath);
    }

    private void stopGenerate() {
        // Only a generation in progress is cancelled; the state drops to IDLE before the cancel.
        if (mCurrentState == CURRENT_STATE_GENERATE) {
            mCurrentState = CURRENT_STATE_IDLE;
            if (mTXVideoEditer != null) {
                mTXVideoEditer.cancel();//如果处于合成状态，则取消合成。
            }
        }
    }

    // 视频合成结束
    public void onSaveVideoSuccess() {
        // The encoded path, the status and the title are saved before the UI step, so the record
        // already points at the new file if the upload later fails.
        nativeVideo.setNativeEncordPath(nativeEncordPath);
        if (isPublish) {
            nativeVideo.setStatus(1);
        } else {
            nativeVideo.setStatus(2);
        }
        nativeVideo.setTitle(ed_title.getText().toString());
        ZalvoTiaApplication.setVideoDataInfo(nativeVideo);
        // This method is reached from the generate callback, so the dialog and network work are
        // moved to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPublish) {
                    mProcessingDialog.setContent("正在上传", false);
                    mProcessingDialog.setProgress("0%");
                    mProcessingDialog.show();
                    // The cover time stored by cover_ok and the chosen music path go with the
                    // token request; the music path supplies musicid.
                    getVideoUploadToken(nativeVideo.getNativeEncordPath(), ed_title.getText().toString(), nativeVideo.getCoverTime(), musicPath);
                } else {
                    mProcessingDialog.dismiss();
                    ToastUtils.showMiddleToast(TXUGCVideoEditActivity.this, "视频已保存至" + nativeEncordPath);
                }

            }
        });
    }

    /**
     * 分享到那个平台
     * 1=qq 2=微信 3=微信朋友圈 4=qq空间 5=新浪微博 -1=不分享
     */
    private int shareChannel = 1;

    /**
     * 选择分享渠道
     */
    private void selectShareChannel(int channel) {
        // Exactly one icon shows its selected image when the channel is 1 to 5; -1 shows all of
        // them unselected.
        share_qq.setImageResource(channel == 1 ? R.drawable.share_qq_s : R.drawable.share_qq_n);
        share_wx.setImageResource(channel == 2 ? R.drawable.share_wx_s : R.drawable.share_wx_n);
        share_wxc.setImageResource(channel == 3 ? R.drawable.share_wxc_s : R.drawable.share_wxc_n);
        share_qqzone.setImageResource(channel == 4 ? R.drawable.share_qqzone_s : R.drawable.share_qqzone_n);
        share_sina.setImageResource(channel == 5 ? R.drawable.share_sina_s : R.drawable.share_sina_n);
        shareChannel = channel;
    }

    @Override
    public void onClick(View v) {
        // A second tap in quick succession is ignored for every button handled here.
        if (CommonUtils.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.iv_edit_back:
                finish();
                break;
            case R.id.record_effects:
                // The effect panel needs thumbnails from preprocessing, so it is blocked with a
                // wait message until prestrainSuccess is true.
                if (prestrainSuccess) {
                    showEffectView();
                }else {
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"请稍等，正在加载视频信息");
                }
                break;
            case R.id.record_music:
                // With no music yet, the library opens directly with request code 100; with music
                // already set, the popup offers to change or remove it.
                if (TextUtils.isEmpty(musicPath)) {
                    Intent intent = new Intent(this, MusicLibraryActivity.class);
                    startActivityForResult(intent, 100);
                } else {
                    initPopupWindow(v);
                }

                break;
            case R.id.record_musicedit:
                showMusicTrimView();
                break;
            case R.id.record_sound:
                showSoundView();
                break;
            case R.id.tv_change_cover:
                if (prestrainSuccess) {
                    showCoverView();
                }else {
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"请稍等，正在加载视频信息");
                }
                break;
            case R.id.cover_close:

                goneCoverView();
                break;
            case R.id.cover_ok:
                if (selectFrame != null) {
                    // The selected frame's time is divided by 1000 before storing, so 2500 becomes
                    // 2.5; it is sent as the time parameter on publish.
                    nativeVideo.setCoverTime(selectFrame.time / 1000f);
                    ZalvoTiaApplication.setVideoDataInfo(nativeVideo);
                    goneCoverView();
                }
                break;
            case R.id.share_sina:
                // Tapping the channel that is already selected clears the choice to -1, which
                // makes a successful upload send the close event instead of a share event.
                if (shareChannel == 5) {
                    selectShareChannel(-1);
                } else {
                    selectShareChannel(5);
                }
                break;
            case R.id.share_qq:
                if (shareChannel == 1) {
                    selectShareChannel(-1);
                } else {
                    selectShareChannel(1);
                }
                break;
            case R.id.share_wx:
                if (shareChannel == 2) {
                    selectShareChannel(-1);
                } else {
                    selectShareChannel(2);
                }
                break;
            case R.id.share_wxc:
                if (shareChannel == 3) {
                    selectShareChannel(-1);
                } else {
                    selectShareChannel(3);
                }
                break;
            case R.id.share_qqzone:
                if (shareChannel == 4) {
                    selectShareChannel(-1);
                } else {
                    selectShareChannel(4);
                }
                break;
            case R.id.ll_save:
                // Saving encodes the file but skips the upload, because isPublish is false when
                // onSaveVideoSuccess runs.
                isPublish = false;
                mProcessingDialog.setContent("正在处理",false);
                mProcessingDialog.show();
                isPublish = false;
                startGenerateVideo();
                break;
            case R.id.ll_send:
                // Publishing encodes first; onSaveVideoSuccess then sees isPublish and starts the
                // upload.
                isPublish = true;
                mProcessingDialog.setContent("正在处理",false);
                mProcessingDialog.show();
                startGenerateVideo();
                break;
            //=====================音效======================
            case R.id.effect_close:

            // There is no break after effect_close, so closing and confirming the effect panel run
            // the same code.
            case R.id.effect_ok:
                goneEffectView();
                break;
            case R.id.effect_playstatus:
                // The button pauses a running preview. Otherwise it resumes from PAUSE, restarts
                // from 0 after STOP, or plays from the progress cursor after a seek.
                if (mCurrentState != CURRENT_STATE_PREVIEW && mCurrentState != CURRENT_STATE_PREVIEW_ING) {
                    if (mCurrentState == CURRENT_STATE_PREVIEW_PAUSE) {
                        resumePlay();
                        effect_playstatus.setImageResource(R.drawable.ic_pause);
                    } else if (mCurrentState == CURRENT_STATE_PREVIEW_STOP) {
                        startPlay();
                        effect_playstatus.setImageResource(R.drawable.ic_pause);
                    } else if (mCurrentState == CURRENT_STATE_PREVIEW_SEEKING) {
                        long currentTime = mVideoProgressController.getCurrentTimeMs();
                        startPlayAccordingState(currentTime, videoDuration);
                        effect_playstatus.setImageResource(R.drawable.ic_pause);
                    }
                } else {
                    pausePlay();
                    effect_playstatus.setImageResource(R.drawable.ic_play);
                }

                break;
            case R.id.motion_rl_delete:
                // This removes the most recent effect mark and the matching editor effect.
                deleteLastMotion();
                break;
        }
    }

    //==================音效方法==============

    /**
     * 音效监听
     */
    private SeekBar solo_seekbar;
    /**
     * This is the percentage given to the original sound; the music gets the rest, as setMixVolume
     * computes.
     */
    private int volumeProgress = 50;//默认为50%
    private View sound_touch;
    private ImageView sound_close;
    private ImageView sound_ok;

    private void showSoundView() {
        // The sound panel is inflated once and reused, so the seek bar keeps its position between
        // openings.
        if (soundContentView == null) {
            sound_stub.setLayoutResource(R.layout.record_sound_setting);
            soundContentView = sound_stub.inflate();
            findViewbySound(soundContentView);
        }
        soundContentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
        soundContentView.setVisibility(View.VISIBLE);
        rl_record_operation.setVisibility(View.INVISIBLE);
    }

    private void goneSoundView() {
        // After inflation, setVisibility on a ViewStub is applied to the view it inflated, so this
        // hides the panel itself.
        if (sound_stub != null) {
            sound_stub.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
            sound_stub.setVisibility(View.GONE);
        }
        rl_record_operation.setVisibility(View.VISIBLE);
    }


    /**
     * 初始化声音控件的布局
     */
    private void findViewbySound(View sound) {
        sound_touch = sound.findViewById(R.id.sound_touch);
        sound_close = (ImageView) sound.findViewById(R.id.sound_close);
        sound_ok = (ImageView) sound.findViewById(R.id.sound_ok);
        solo_seekbar = (SeekBar) sound.findViewById(R.id.solo_seekbar);
        // Tapping the backdrop, the close button or the confirm button only hides the panel;
        // volume changes are already applied while the slider moves.
        sound_touch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneSoundView();
            }
        });

        sound_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneSoundView();
            }
        });

        sound_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneSoundView();
            }
        });


        solo_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every slider move updates both volumes at once, so the preview reflects the new
                // mix immediately.
                volumeProgress = progress;
                setMixVolume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The first inflation puts the slider, and so the mix, back at 50.
        solo_seekbar.setProgress(50);
        setMixVolume();
    }

    /**
     * 设置混音音量，配乐默认50%
     */
    private void setMixVolume() {
        // The music gets the complement of the video share; for example, progress 30 gives video
        // volume 0.3 and music volume 0.7, and the default 50 gives 0.5 each.
        mTXVideoEditer.setBGMVolume(1 - ((float) volumeProgress / 100));
        mTXVideoEditer.setVideoVolume(((float) volumeProgress / 100));
    }


    //====================音效方法 start========================

    private void showEffectView() {
        // The preview is stopped while the effect panel opens. isShowEffect makes preview
        // callbacks drive the progress bar and stops automatic looping.
        stopPlay();
        isShowEffect = true;
        if (effectContentView == null) {
            effect_stub.setLayoutResource(R.layout.record_effect_setting);
            effectContentView = effect_stub.inflate();
            findViewByEffect(effectContentView);
        }
        effectContentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
        effectContentView.setVisibility(View.VISIBLE);
        // When the panel is reopened, the delete button reflects marks left from before.
        updataDeleteBtn();
        rl_record_operation.setVisibility(View.INVISIBLE);
    }

    private void goneEffectView() {
        // Closing hides the panel and replays the whole video, and isShowEffect goes back to false
        // so onPreviewFinished loops again.
        if (effect_stub != null) {
            effect_stub.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
            effect_stub.setVisibility(View.GONE);
        }
        rl_record_operation.setVisibility(View.VISIBLE);
        startPlay();
        isShowEffect = false;
    }

    /**
     * 初始化音效控件的布局
     */
    private void findViewByEffect(View effect) {
        effect_playstatus = (ImageView) effect.findViewById(R.id.effect_playstatus);
        mVideoProgressView = (VideoProgressView) effect.findViewById(R.id.editer_video_progress_view);
        mBtnSpirit = (NSGifView) effect.findViewById(R.id.btn_soul);
        mBtnSplit = (NSGifView) effect.findViewById(R.id.btn_split);
        mBtnLightWave = (NSGifView) effect.findViewById(R.id.btn_light_wave);
        mBtnDark = (NSGifView) effect.findViewById(R.id.btn_black);
        effect_close = (ImageView) effect.findViewById(R.id.effect_close);
        effect_ok = (ImageView) effect.findViewById(R.id.effect_ok);
        mRlDelete = (RelativeLayout) effect.findViewById(R.id.motion_rl_delete);
        // Each drawable is looked up by name and its resource id is put into a URI, which the
        // image helper loads into the animated button.
        int spirit = ViewImageHelper.getDrawableIdByName("effect_soul");
        int split = ViewImageHelper.getDrawableIdByName("effect_split");
        int light_wave = ViewImageHelper.getDrawableIdByName("effect_light_wave");
        int black = ViewImageHelper.getDrawableIdByName("effect_black");
        String spirit_uri = "res://resources.example/" + spirit;
        String split_uri = "res://resources.example/" + split;
        String light_wave_uri = "res://resources.example/" + light_wave;
        String black_uri = "res://resources.example/" + black;
        ViewImageHelper.loadUriWithAspectRatio(mBtnSpirit, Uri.parse(spirit_uri));
        ViewImageHelper.loadUriWithAspectRatio(mBtnSplit, Uri.parse(split_uri));
        ViewImageHelper.loadUriWithAspectRatio(mBtnLightWave, Uri.parse(light_wave_uri));
        ViewImageHelper.loadUriWithAspectRatio(mBtnDark, Uri.parse(black_uri));

        // The four effect buttons share this activity as touch listener; onTouch tells them apart
        // by view id.
        effect_playstatus.setOnClickListener(this);
        mBtnSpirit.setOnTouchListener(this);
        mBtnSplit.setOnTouchListener(this);
        mBtnLightWave.setOnTouchListener(this);
        mBtnDark.setOnTouchListener(this);
        mRlDelete = (RelativeLayout) effect.findViewById(R.id.motion_rl_delete);
        mRlDelete.setOnClickListener(this);

        effect_close.setOnClickListener(this);
        effect_ok.setOnClickListener(this);

        initVideoProgressLayout();
    }

    private void initVideoProgressLayout() {
        // The progress strip is the screen width minus 80 dp.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        screenWidth -= CommonUtils.dip2px(ZalvoTiaApplication.applicationContext,80);

        mVideoProgressView.setViewWidth(screenWidth);
        List<Bitmap> bitmapList = FrameCache.getInstance().getThumbnailList();
        // The strip shows the thumbnails preprocessing has cached, which is why this panel waits
        // for prestrainSuccess.
        mVideoProgressView.setThumbnailData(bitmapList);

        mVideoProgressController = new VideoProgressController(videoDuration);
        mVideoProgressController.setVideoProgressView(mVideoProgressView);
        mVideoProgressController.setVideoProgressSeekListener(mVideoProgressSeekListener);
        mVideoProgressController.setViewWidth(screenWidth);
        // 设置特效打点条
        mColorfulProgress = new ColorfulProgress(this);
        mColorfulProgress.setWidthHeight(mVideoProgressController.getDisplayWidth(),
                getResources().getDimensionPixelOffset(R.dimen.video_progress_height));
        mVideoProgressController.addColorfulProgress(mColorfulProgress);
    }

    /**
     * 是否显示特效View
     */
    private boolean isShowEffect = false;

    // 进度条定位拖动监听
    private VideoProgressController.ProgressSeekListener mVideoProgressSeekListener = new VideoProgressController.ProgressSeekListener() {
        @Override
        public void onVideoProgressSeek(long currentTimeMs) {
            TXCLog.i(TAG, "onVideoProgressSeek, currentTimeMs = " + currentTimeMs);
            previewAtTime(currentTimeMs);
        }

        @Override
        public void onVideoProgressSeekFinish(long currentTimeMs) {
            TXCLog.i(TAG, "onVideoProgressSeekFinish, currentTimeMs = " + currentTimeMs);
            previewAtTime(currentTimeMs);
            effect_playstatus.setImageResource(R.drawable.ic_play);
        }
    };

    public void previewAtTime(long timeMs) {
        // The preview is paused first, then moved to the frame, and the state becomes SEEKING, so
        // the play button and startPlayAccordingState start from this time.
        pausePlay();
        mTXVideoEditer.previewAtTime(timeMs);
        mPreviewAtTime = timeMs;
        mCurrentState = CURRENT_STATE_PREVIEW_SEEKING;
    }

    private long mPreviewAtTime;


    //===================音乐裁剪=====================
    private void showMusicTrimView() {
        // The trim panel is inflated once, but initMusicTrim runs on every opening, so the handles
        // go back to the full range each time.
        if (musicTrimContentview == null) {
            music_stub.setLayoutResource(R.layout.record_music_trim);
            musicTrimContentview = music_stub.inflate();
            findViewByMusicTrim(musicTrimContentview);
        }
        initMusicTrim();
        musicTrimContentview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
        musicTrimContentview.setVisibility(View.VISIBLE);
        rl_record_operation.setVisibility(View.INVISIBLE);
    }

    private void goneMusicTrimView() {
        if (music_stub != null) {
            music_stub.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
            music_stub.setVisibility(View.GONE);
        }
        // Closing stops the timer, resets the track drawing and restarts the whole preview so it
        // plays from 0 with the chosen music range.
        stopTimer();
        if (music_tracks != null) {
            music_tracks.resetPlay();
        }
        rl_record_operation.setVisibility(View.VISIBLE);
        restartPlay();
    }

    private MusicTrimView music_tracks;

    /**
     * 音乐裁剪View找id和添加监听
     */
    private void findViewByMusicTrim(View musictrim) {
        trim_close = (ImageView) musictrim.findViewById(R.id.musictrim_close);
        musictrim_ok = (ImageView) musictrim.findViewById(R.id.musictrim_ok);
        tv_musictrim_time = (TextView) musictrim.findViewById(R.id.tv_musictrim_time);
        music_tracks = (MusicTrimView) musictrim.findViewById(R.id.music_tracks);
        mHandlerLeft = musictrim.findViewById(R.id.handler_left);
        mHandlerRight = musictrim.findViewById(R.id.handler_right);

        trim_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling trimming restores the whole music range before the panel closes; the
                // confirm button keeps whatever calculateRange last applied.
                mSelectedBeginMs = 0;
                mSelectedEndMs = musicMs;
                mTXVideoEditer.setBGMStartTime(mSelectedBeginMs, mSelectedEndMs);
                goneMusicTrimView();
            }
        });
        musictrim_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneMusicTrimView();
            }
        });
    }

    /**
     * 监听左右滑动条
     */
    private void initMusicTrim() {
        mHandlerLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The touch x is relative to the handle, so adding the handle's x gives a position
                // in the parent layout.
                float newPos = view.getX() + motionEvent.getX();
                updateHandlerLeftPosition(newPos);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    calculateRange(true, false);
                }
                return true;
            }
        });
        mHandlerRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The right handle uses the raw screen x; updateHandlerRightPosition subtracts the
                // track's x to make it track-relative.
                updateHandlerRightPosition(motionEvent.getRawX());
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    calculateRange(false, true);
                }
                return true;
            }
        });
        // The listener stays registered, so the track width is updated after every layout and the
        // handle maths always use the current width.
        music_tracks.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mSlicesTotalLength = music_tracks.getWidth();
            }
        });

        // The out-of-range positions clamp to the extremes, which selects the whole music.
        updateHandlerLeftPosition(-1000);
        updateHandlerRightPosition(1000);
        // Every pending message is dropped here, including cover refreshes and earlier play
        // messages, before the delayed start is queued.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(MUSIC_PLAY_ATART, 500);
    }

    /**
     * 更新左手柄的位置
     */
    private void updateHandlerLeftPosition(float pos) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHandlerLeft.getLayoutParams();
        // The left margin is clamped between 0 and the point where the handle would touch the
        // right handle; for example, with the right handle at x 600 and a 40 px handle, pos 580
        // gives 560, and pos −1000 gives 0.
        params.leftMargin = mHandlerLeft.getWidth() + pos > mHandlerRight.getX() ? (int) (mHandlerRight.getX() - mHandlerLeft.getWidth()) : pos < 0 ? 0 : (int) pos;
        mHandlerLeft.setLayoutParams(params);
    }

    /**
     * 更新右手柄的位置
     */
    private void updateHandlerRightPosition(float pos) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHandlerRight.getLayoutParams();

        // The handle position is converted into track coordinates before it is compared with the
        // left handle and the track width.
        int handlerPos = (int) (pos - music_tracks.getX());
        int rightMargin;
        // A position left of the left handle's right edge is pinned next to the left handle, one
        // position past the end is pinned flush right, and anything else sets the margin from the
        // right edge; for example, with a total of 600 and a 40 px handle, pos 1000 gives margin
        // 0.
        if (handlerPos < mHandlerLeft.getX() + mHandlerLeft.getWidth()) {
            rightMargin = music_tracks.getWidth() - (int) mHandlerLeft.getX() - mHandlerLeft.getWidth() - mHandlerLeft.getWidth();
        } else if (handlerPos > mSlicesTotalLength - mHandlerRight.getWidth()) {
            rightMargin = 0;
        } else {
            rightMargin = mSlicesTotalLength - handlerPos - mHandlerRight.getWidth();
        }
        params.rightMargin = rightMargin;
        mHandlerRight.setLayoutParams(params);
    }

    /**
     * 计算左右滑动条的位置
     */
    private void calculateRange(boolean lHandle, boolean rHandle) {

        // The start is measured at the left handle's centre, where the width is halved in
        // integers, and the end at the right handle's right edge, both as fractions of the track
        // width.
        float beginPercent = (mHandlerLeft.getX() + mHandlerLeft.getWidth() / 2 - music_tracks.getX()) * 1.0f / (mSlicesTotalLength);
        float endPercent = 1.0f * (mHandlerRight.getX() + mHandlerRight.getWidth() - music_tracks.getX()) / (mSlicesTotalLength);

        // Handles can sit slightly outside the track, so both fractions are clamped to the range 0
        // to 1 before being turned into pixels and milliseconds.
        float clampBeginPercent = clamp(beginPercent);
        float clampEndPercent = clamp(endPercent);

        Log.i(TAG, "总宽度：" + mSlicesTotalLength + "  begin percent: " + clampBeginPercent + " end percent: " + clampEndPercent);
        leftX = (int) (mSlicesTotalLength * clampBeginPercent);
        rightX = (int) (mSlicesTotalLength * clampEndPercent);


        // The fractions scale to music time; for example, 0.25 and 0.75 of a 60000 ms file give
        // the range 15000 to 45000.
        mSelectedBeginMs = (long) (clampBeginPercent * (musicMs));
        mSelectedEndMs = (long) (clampEndPercent * (musicMs));
        Log.i(TAG, "new range: " + mSelectedBeginMs + "-" + mSelectedEndMs);
        updateRangeText();
        int width;
        int position;
        // When the music is longer than the video but the selection is shorter, the dragged handle
        // is pushed back to a span of video length; for example, a 15 s video over 60 s of music
        // on a 600 px track gives a width of 150 px.
        if (musicMs > videoDuration && mSelectedEndMs - mSelectedBeginMs < videoDuration) {
            width = (int) (((float) videoDuration / musicMs) * mSlicesTotalLength);
            if (lHandle) {
                Log.i(TAG, "左指针重置到30s的位置");
                // The left handle is placed so that its centre sits width pixels left of rightX,
                // and it is clamped at 0.
                position = rightX - width - mHandlerLeft.getWidth() / 2;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHandlerLeft.getLayoutParams();
                params.leftMargin = position < 0 ? 0 : position;
                mHandlerLeft.setLayoutParams(params);
                // Returning without applying the range lets the delayed reset re-run
                // calculateRange on the corrected layout, which then applies it.
                mHandler.sendEmptyMessageDelayed(MUSIC_PLAY_RESET, 300);
                ToastUtils.showShortToast(TXUGCVideoEditActivity.this, "裁剪时长小于视频时长,自动定位至最佳位置");
                return;
            } else if (rHandle) {
                Log.i(TAG, "右指针重置到的位置");
                // The right margin is chosen so the span from leftX is width pixels, and it is
                // clamped at 0.
                position = mSlicesTotalLength - leftX - width;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHandlerRight.getLayoutParams();
                params.rightMargin = position < 0 ? 0 : position;
                mHandlerRight.setLayoutParams(params);
                mHandler.sendEmptyMessageDelayed(MUSIC_PLAY_RESET, 300);
                ToastUtils.showShortToast(TXUGCVideoEditActivity.this, "裁剪时长小于视频时长,自动定位至最佳位置");
                return;
            }
        }
        // When the music is shorter than the video, any selection more than 1 ms short of the
        // whole file is undone and both handles go back to the extremes.
        if (mSelectedEndMs - mSelectedBeginMs - musicMs < -1 && musicMs < videoDuration) {
            Log.i(TAG, "左右指针重置到最大位置");
            updateHandlerLeftPosition(-1000);
            updateHandlerRightPosition(1000);
            mHandler.sendEmptyMessageDelayed(MUSIC_PLAY_RESET, 300);
            ToastUtils.showShortToast(TXUGCVideoEditActivity.this, "配乐时长小于30s,自动裁剪最大值");
            return;
        } else {
            // The volume split is applied again before the new range, and the preview restarts
            // from 0 so the music and the timer begin together.
            setMixVolume();
            mTXVideoEditer.setBGMStartTime(mSelectedBeginMs, mSelectedEndMs);
            restartPlay();
            Log.i(TAG, "混音的起始和结束位置 new range: " + mSelectedBeginMs + "-" + mSelectedEndMs);
            //launch the timer
            if (mTimer != null) {
                // A running timer is cancelled before a new one starts, so ticks never come from
                // two timers; stopTimer also clears pending handler messages.
                stopTimer();
            }
            startTimer();
        }
    }

    private void updateRangeText() {
        // Whole seconds are shown, rounded up only when the remainder is over 900 ms; for example,
        // 14950 ms shows 15 s and 14800 ms shows 14 s.
        if ((mSelectedEndMs - mSelectedBeginMs) % 1000 > 900) {
            tv_musictrim_time.setText("时长: " + ((mSelectedEndMs - mSelectedBeginMs) / 1000 + 1) + "s");
        } else {
            tv_musictrim_time.setText("时长: " + ((mSelectedEndMs - mSelectedBeginMs) / 1000) + "s");
        }
    }

    private void startTimer() {
        // A new Timer and task are built whenever stopTimer has set them to null, so a cancelled
        // instance is never scheduled.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread. It only posts a tick; the counter is advanced by
                    // the 400 ms period and drawn on the main thread through mHandler.
                    mHandler.sendEmptyMessage(MUSIC_PLAY_PROGRESS);
                }
            };
        }
        // The counter restarts at 0 to match the restartPlay that comes just before this call.
        currentvideoTime = 0;
        if (mTimer != null && mTimerTask != null) {
            // The first tick fires at once, then every 400 ms, matching the amount each tick adds.
            mTimer.schedule(mTimerTask, 0, 400);
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            // The Timer and the task are both cancelled and set to null, so startTimer creates new
            // ones.
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mHandler != null) {
            // Pending messages are dropped as well, so a tick already queued cannot draw after the
            // timer stops.
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    //===================封面=====================
    private void showCoverView() {
        // The cover panel is inflated once; its list fills on its first layout and afterwards on
        // UPDATA_COVER_BG.
        if (coverContentView == null) {
            cover_stub.setLayoutResource(R.layout.record_cover_setting);
            coverContentView = cover_stub.inflate();
            findViewByCover(coverContentView);
        }
        coverContentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
        coverContentView.setVisibility(View.VISIBLE);
        rl_record_operation.setVisibility(View.INVISIBLE);
    }

    private void findViewByCover(View coverview) {
        handler_view = coverview.findViewById(R.id.handler_view);
        cover_close = (ImageView) coverview.findViewById(R.id.cover_close);
        cover_ok = (ImageView) coverview.findViewById(R.id.cover_ok);

        cover_close.setOnClickListener(this);
        cover_ok.setOnClickListener(this);
        recyleview = (AutoLocateHorizontalView) coverview.findViewById(R.id.recyleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyleview.setLayoutManager(linearLayoutManager);
        recyleview.setOnSelectedPositionChangedListener(new AutoLocateHorizontalView.SelectedPositionListener() {
            // The last position is remembered so repeated reports for the same item do not reload
            // the bitmaps.
            private int lastPos = -1;

            @Override
            public void selectedPositionChanged(int pos) {
                LogUtil2.d(TAG, "pos:" + pos);
                if (lastPos != pos) {
                    if (iv_select_frame.getVisibility() != View.VISIBLE) {
                        iv_select_frame.setVisibility(View.VISIBLE);
                    }
                    // The centred frame becomes both the overlay in the selection box and the
                    // cover preview; cover_ok later stores its time.
                    selectFrame = frameList.get(pos);
                    iv_select_frame.setImageBitmap(selectFrame.bitmap);
                    iv_cover.setImageBitmap(selectFrame.bitmap);
                    lastPos = pos;
                }
            }
        });
        recyleview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //移除LaoutListener
                recyleview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //重新设置selecitem的大小
                int selectWidth = recyleview.getWidth() / 7;
                // The item size is one seventh of the list width. The selection box is made square
                // at that size plus 3 dp, and the list height matches the item size.
                FrameLayout.LayoutParams selectLayoutParams = (FrameLayout.LayoutParams) handler_view.getLayoutParams();
                selectLayoutParams.width = CommonUtils.dip2px(ZalvoTiaApplication.applicationContext,3) + selectWidth;
                selectLayoutParams.height = selectLayoutParams.width;
                handler_view.setLayoutParams(selectLayoutParams);
                //重新设置列表的高度
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyleview.getLayoutParams();
                layoutParams.height = selectWidth;
                recyleview.setLayoutParams(layoutParams);
                // The list is filled here because the adapter can only be sized and set once the
                // list has a width.
                frameList.clear();
                frameList.addAll(FrameCache.getInstance().getFrameList());
                if (coverListAdapter == null) {
                    coverListAdapter = new FrameThumbnailAdapter(frameList);
                    recyleview.setAdapter(coverListAdapter);
                } else {
                    coverListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void goneCoverView() {
        if (cover_stub != null) {
            cover_stub.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
            cover_stub.setVisibility(View.GONE);
        }
        // The overlay frame is hidden on close and shown again on the next selection change.
        iv_select_frame.setVisibility(View.GONE);
        rl_record_operation.setVisibility(View.VISIBLE);
    }


    //七牛
    //上传
    public void getVideoUploadToken(final String videoPath, final String title, float time, String musicPath) {
        // musicid is the part of the music file name before its first underscore; for example,
        // /dir/1234_song.mp3 gives 1234. With no music it stays empty.
        String musicId = "";
        if (!TextUtils.isEmpty(musicPath)) {
            String mId = musicPath.substring(musicPath.lastIndexOf("/") + 1);
            musicId = mId.substring(0, mId.indexOf("_"));
        }
        // source stays "0" unless the record holds an import marker, which is then sent instead.
        String source = "0";
        if (nativeVideo != null && !TextUtils.isEmpty(nativeVideo.getImportVideo()))
            source = nativeVideo.getImportVideo();

        RequestParams params = new RequestParams();
        params.put("id", videoIndex);
        params.put("source", source);
        params.put("musicid", musicId);
        params.put("desc", title);
        params.put("time", Float.valueOf(time));
        // topicid is sent only when the intent supplied an activity id.
        if (actid != -1) {
            params.put("topicid", actid);
        }
        NSHttpClient.getInstance().get("https://api.videoshare.example/dynamic/videoshort/getUploadToken",
                params,
                new BaseJsonHttpResponseHandler<UploadTokenResult>() {
                    @Override
                    protected UploadTokenResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        // Malformed JSON is caught and turned into a null result, which onSuccess
                        // treats as a failure.
                        Gson gson = new GsonBuilder().create();
                        UploadTokenResult data = null;
                        try {
                            data = gson.fromJson(rawJsonData, UploadTokenResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        return data;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UploadTokenResult response) {
                        // Only code 200 with at least one token starts the upload, using the first
                        // token's key and token; anything else shows the server message and its
                        // code, or a default text, and posts UPLOADVIDEO_FAIL.
                        if (response != null && response.getCode() == 200 && response.getData() != null && response.getData().size() > 0) {
                            UploadToken uploadToken = response.getData().get(0);
                            uploadVideo(videoPath, uploadToken.getKey(), uploadToken.getToken());
                        } else {
                            if (response != null) {
                                String msg = response.getMessage();
                                ToastUtils.showToast(TXUGCVideoEditActivity.this, (TextUtils.isEmpty(msg) ? "上传短视频失败" : msg) + "  错误码" + response.getCode());
                            }
                            Message message = mHandler.obtainMessage();
                            message.what = UPLOADVIDEO_FAIL;
                            mHandler.sendMessage(message);

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UploadTokenResult errorResponse) {
                        // A network failure also goes through UPLOADVIDEO_FAIL, so the record is
                        // kept as status 2 and the send button offers a retry.
                        CommonUtils.showToast("网络异常，上传短视频失败");
                        Message message = mHandler.obtainMessage();
                        message.what = UPLOADVIDEO_FAIL;
                        mHandler.sendMessage(message);
                    }
                }
        );
    }

    //七牛上传
    private void uploadVideo(String videoPath, String key, String token) {
        // A new uploader with default settings is built for each upload, and this activity
        // receives its progress and result callbacks.
        PLUploadSetting setting = new PLUploadSetting();
        mVideoUploadManager = new PLShortVideoUploader(getApplicationContext(), setting);
        mVideoUploadManager.setUploadProgressListener(this);
        mVideoUploadManager.setUploadResultListener(this);
        mVideoUploadManager.startUpload(videoPath, key, token);
    }


    @Override
    public void onUploadProgress(String s, final double percent) {
        //上传进度
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fraction becomes a whole percentage without a sign; for example, 0.456 shows
                // 45.
                if (mProcessingDialog != null) {
                    mProcessingDialog.setProgress("" + (int) (percent * 100));
                }
            }
        });
        LogUtil2.d(TAG, "短视频上传路径：" + s + "  上传进度：" + percent);
    }


    @Override
    public void onUploadVideoSuccess(JSONObject jsonObject) {
        // The dialog is dismissed on the main thread; the success message then removes the record,
        // sends the share or close event and finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProcessingDialog != null) {
                    mProcessingDialog.dismiss();
                }
            }
        });
        LogUtil2.d(TAG, "短视频上传成功：" + jsonObject.toString());
        Message message = mHandler.obtainMessage();
        message.what = UPLOADVIDEO_SUCCESS;
        mHandler.sendMessage(message);
    }

    @Override
    public void onUploadVideoFailed(int i, String s) {
        LogUtil2.d(TAG, "短视频上传失败：" + s + "  错误码：" + i);
        // A failed upload posts the same failure message as a failed token request.
        Message message = mHandler.obtainMessage();
        message.what = UPLOADVIDEO_FAIL;
        mHandler.sendMessage(message);
    }

    public void initPopupWindow(View v) {
        // The view and window are created once. The listeners are set again on every call, but
        // they capture no per-call state.
        if (popView == null) {
            popView = getLayoutInflater().inflate(R.layout.popupwindow_recordmusic, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            // Giving the popup a background drawable together with outside touch makes taps
            // outside it dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);

            ll_pop = (LinearLayout) popView.findViewById(R.id.ll_pop);
            tv_01 = (TextView) popView.findViewById(R.id.tv_01);
            tv_02 = (TextView) popView.findViewById(R.id.tv_02);
            tv_cancel = (TextView) popView.findViewById(R.id.tv_cancel);
        }
        // A tap on the dimmed area dismisses the popup without changing the music.
        ll_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Choosing new music reopens the library with request code 100, and onActivityResult
        // applies the result.
        tv_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(TXUGCVideoEditActivity.this, MusicLibraryActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        tv_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Removing the music clears the path and duration, hides the trim button and
                // removes the BGM from the editor.
                musicPath = "";
                musicMs = 0;
                record_musicedit.setVisibility(View.GONE);
                mTXVideoEditer.setBGM(null);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // The popup is anchored to the window of the tapped view and fills it from the bottom.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * This limits a handle fraction to the range 0 to 1, so a handle past either end maps to the
     * start or end of the music.
     */
    private float clamp(float percent) {
        if (percent < 0) {
            return 0;
        } else if (percent > 1) {
            return 1.0f;
        }
        return percent;
    }

    @Override
    public void onGenerateProgress(final float progress) {
        // The fraction is shown as a whole percentage with a sign, on the main thread; for
        // example, 0.37 shows 37%.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProcessingDialog.setProgress((int) (progress * 100) + "%");
            }
        });
    }


    @Override
    public void onGenerateComplete(final TXVideoEditConstants.TXGenerateResult result) {
        // On success the saving or publishing step continues; on any other code the dialog closes
        // and the SDK's message is shown.
        if (result.retCode == TXVideoEditConstants.GENERATE_RESULT_OK) {
            onSaveVideoSuccess();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
                        mProcessingDialog.dismiss();
                    }
                }
            });
            ToastUtils.showToast(ZalvoTiaApplication.applicationContext, result.descMsg);
        }
        // The state returns to IDLE whatever the result, so onResume can start the preview again.
        mCurrentState = CURRENT_STATE_IDLE;
    }

    @Override
    public void onPreviewProgress(int currentTime) {
        // The reported time is divided by 1000 before it moves the cursor, and the cursor only
        // follows while the effect panel is open and the preview is running, so seeks and pauses
        // keep it still.
        int currentTimeMs = currentTime / 1000;
        if (isShowEffect && (mCurrentState == CURRENT_STATE_PREVIEW || mCurrentState == CURRENT_STATE_PREVIEW_ING)) {
            mVideoProgressController.setCurrentTimeMs(currentTimeMs);
        }
    }

    @Override
    public void onPreviewFinished() {
        // Outside the effect panel the preview loops from 0. Inside it, playback stops with the
        // cursor back at 0 and the play icon shown.
        if (mTXVideoEditer != null && !isShowEffect) {
            mTXVideoEditer.startPlayFromTime(0, videoDuration);
        }
        if (isShowEffect) {
            stopPlay();
            mVideoProgressController.setCurrentTimeMs(0);
            effect_playstatus.setImageResource(R.drawable.ic_play);
        }
    }

    // type: 0=灵魂出窍 1=分屏 2=黑暗幻影 3=光波
    private void pressMotion(int type) {
        // An effect starts at the progress cursor. With the cursor exactly at the end there is no
        // room left, so no mark begins.
        long currentTimeMs = mVideoProgressController.getCurrentTimeMs();
        if (currentTimeMs == videoDuration) {
            mStartMark = false;
            return;
        }
        mStartMark = true;
        // Holding an effect button plays from the cursor, or resumes a paused preview, so the
        // effect runs while it is held.
        startPlayAccordingState(currentTimeMs, videoDuration);
        mTXVideoEditer.startEffect(type, currentTimeMs);
        // Each effect type draws its mark in its own colour; type 2 also changes its button's
        // background while pressed.
        if (type == 0) {
            mColorfulProgress.startMark(getResources().getColor(R.color.spirit_out_color_press));
        } else if (type == 1) {
            mColorfulProgress.startMark(getResources().getColor(R.color.screen_split_press));
        } else if (type == 3) {
            mColorfulProgress.startMark(getResources().getColor(R.color.light_wave_press));
        } else if (type == 2) {
            mBtnDark.setBackgroundResource(R.drawable.shape_motion_dark_press);
            mColorfulProgress.startMark(getResources().getColor(R.color.dark_illusion_press));
        }
    }

    private void upMotion(int type) {
        // A release without a started press is ignored, so no empty mark is closed.
        if (!mStartMark) {
            return;
        }
        // Releasing pauses the preview and closes the mark and the editor effect at the same
        // cursor time, so both cover the same span.
        pausePlay();
        mColorfulProgress.endMark();
        long currentTimeMs = mVideoProgressController.getCurrentTimeMs();
        mTXVideoEditer.stopEffect(type, currentTimeMs);
        effect_playstatus.setImageResource(R.drawable.ic_play);
        updataDeleteBtn();
    }

    public void updataDeleteBtn() {
        // The delete button appears only when at least one mark exists.
        if (mColorfulProgress.getMarkListSize() > 0) {
            mRlDelete.setVisibility(View.VISIBLE);
        } else {
            mRlDelete.setVisibility(View.GONE);
        }
    }

    private void deleteLastMotion() {
        // The cursor and the preview jump back to where the removed mark began, so playback can
        // redo the effect from there.
        ColorfulProgress.MotionMark mark = mColorfulProgress.deleteLastMark();
        if (null != mark) {
            mVideoProgressController.setCurrentTimeMs(mark.startTimeMs);
            previewAtTime(mark.startTimeMs);
        }

        // The editor's last effect is removed even when the bar had no mark left.
        mTXVideoEditer.deleteLastEffect();
        updataDeleteBtn();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While one button is held, another ACTION_DOWN is consumed without effect; all other
        // events are dispatched to the matching button's press or release.
        if (!mIsOnTouch || event.getAction() != MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.btn_soul) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressMotion(0);
                    mIsOnTouch = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    upMotion(0);
                    mIsOnTouch = false;
                }
            } else if (v.getId() == R.id.btn_split) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressMotion(1);
                    mIsOnTouch = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    upMotion(1);
                    mIsOnTouch = false;
                }
            } else if (v.getId() == R.id.btn_light_wave) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressMotion(3);
                    mIsOnTouch = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    upMotion(3);
                    mIsOnTouch = false;
                }
            } else if (v.getId() == R.id.btn_black) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressMotion(2);
                    mIsOnTouch = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    upMotion(2);
                    mIsOnTouch = false;
                }
            } else {
                // Views other than the four effect buttons are not handled and their events are
                // not consumed.
                return false;
            }
        }
        return true;
    }

    private PreprocessManager txugcPreprocessManager;


    @Override
    public boolean registerReceiver() {
        return true;
    }
}
