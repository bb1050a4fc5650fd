/*
 * Records a short video made of one or more camera segments through the TXUGCRecord SDK,
 * optionally with a background song, and passes the finished file to TXUGCVideoEditActivity.
 * Lifecycle callbacks start, pause and stop the camera preview. The record button moves a small
 * state machine (isRecording, mPause) between start, pause and resume, and the SDK calls back into
 * onRecordProgress and onRecordComplete to drive the progress bar and the hand-off. A music-trim
 * panel turns two drag handles over a track view into mSelectedBeginMs and mSelectedEndMs, the
 * song range that starts playing whenever recording starts or resumes. mHandler runs the timed
 * polling loops that preview the trimmed song.
 */
package com.ixvavel.sixninexiu.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.NativeVideo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.music.MusicPlayer;
import com.ixvavel.sixninexiu.view.MusicTrimView;
import com.ixvavel.sixninexiu.view.txugc.FaceBeautyViewNew;
import com.ixvavel.sixninexiu.view.txugc.MusicCacheConfig;
import com.ixvavel.sixninexiu.view.txugc.RecordProgressView;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for every button and its own SDK record listener, so
 * onClick and the onRecord callbacks all read and write the fields below.
 */
public class TXUGCVideoRecordActivity extends NoTitleBaseActivity implements View.OnClickListener, TXRecordCommon.ITXVideoRecordListener {
    private static final String TAG = "Video_Record";

    private TXCloudVideoView mVideoView;
    private ImageView        record_close;
    private ImageView        record_import;
    private ImageView        record_countdown;//倒计时
    private ImageView        record_camera;
    private ImageView        record_flashlight;
    private TextView         record_music;
    private TextView         record_musicedit;
    private TextView         record_speed1, record_speed2, record_speed3, record_speed4, record_speed5;
    private LinearLayout     ll_record_speed;//快慢速
    private ImageView        record_del;
    private ImageView        record_star;
    private TextView         record_beauty;
    private RecordProgressView mRecordProgressView;

    private ViewStub                beauty_stub;
    private ViewStub                filter_stub;//滤镜
    private ViewStub                mengyan_stub;
    private ViewStub                paster_stub;
    private ViewStub                music_stub;//背景音乐调整
    private ViewStub                sound_stub;//变声
    private RelativeLayout          rl_record_operation;
    private FrameLayout             beauty_touch;
    private FrameLayout             filter_touch;
    private FaceBeautyViewNew       face_beauty_view;
    private RecyclerView            recycler_view;
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusListener;
    private AudioManager            mAudioManager;

    /**
     * Time of the last accepted record toggle; switchRecord ignores any toggle that comes less
     * than 200 ms after it.
     */
    private long                    mLastClickTime;              // 上次点击时间
    private String                  mSelectedFilter;
    private TXUGCRecord             mTXCameraRecord;
    private Dialog                  mProcessingDialog;
    /**
     * Last result delivered to onRecordComplete; a negative retCode makes that callback show the
     * SDK's descMsg and stay on this screen.
     */
    private TXRecordCommon.TXRecordResult mTXRecordResult;
    private boolean                 mNeedEditer;

    /**
     * Millisecond timestamp string set once in setContentView; it names the record and cover files
     * and is passed to the editor as the "videoIndex" extra.
     */
    private String                  videoIndex;

    /**
     * Path of the song picked in the music library; null or empty means recording runs without
     * background music. The second popup option clears it.
     */
    private String                  locationMusicPath;
    /**
     * Song path last given to setBGM. startRecord and resumeRecord compare it with
     * locationMusicPath to choose between restarting the song and resuming it.
     */
    private String                  mBGMPlayingPath;
    private String                  recordPath;//保存视频文件的位置
    private String                  coverPath;//保存封面文件的位置
    /**
     * Total length of the recorded parts, read from the parts manager when a recording completes
     * successfully.
     */
    private int                     mDuration;
    /**
     * Pixel width of music_tracks, captured by a layout listener; every handle-to-percent
     * conversion divides by it.
     */
    private int                     mSlicesTotalLength;
    /**
     * Start of the chosen song range in ms, within 0..mDurationMs; it is reset to 0 whenever a new
     * song is picked or the trim panel is closed with its close button.
     */
    private int                     mSelectedBeginMs;
    /**
     * End of the chosen song range in ms; it defaults to mDurationMs so the whole song is used.
     */
    private int                     mSelectedEndMs;
    /**
     * Read only by the record button's touch listener, which handles touches only while this value
     * is below 30 000 ms.
     */
    private long                    videoTotalTime = 0;
    /**
     * Recorded length in ms, updated by onRecordProgress and after a part is deleted; record_ok is
     * shown only once it reaches 10 000 ms.
     */
    private long                    mVideoTotalTime;
    /**
     * Length of the chosen song in ms from its metadata; the popup's remove option sets it back to
     * 0.
     */
    private int                     mDurationMs;
    //背景音乐
    ImageView musictrim_ok;
    private TextView tv_musictrim_time;
    /**
     * Message codes for mHandler. The three music-trim codes are sent from the trim panel and
     * calculateRange to drive its playback preview.
     */
    public static final int MUSIC_PLAY_END = 12;
    public static final int MUSIC_PLAY_RESET = 15;
    private final int MUSIC_PLAY_PROGRESS = 10;
    private final int MUSIC_PLAY_ATART = 11;
    private View musicTrimContentview;
    private View musictrim_touch;
    /**
     * Song progress fraction seen on the previous poll, or -1 when no poll has run since the loop
     * was restarted.
     */
    private float lastProgress = -1;
    ImageView trim_close;
    private MusicTrimView music_tracks;
    /**
     * Action codes passed to showHaveVideoTips to choose which step runs after the user answers.
     */
    private static final int TIPS_ACTION_IMPORT = 0;
    private static final int TIPS_ACTION_CLOSE = 1;
    private View mHandlerLeft;
    private View mHandlerRight;
    /**
     * Pixel offsets of the selection start and end inside music_tracks, set by calculateRange and
     * used to draw the progress bar.
     */
    private int leftX;
    private int rightX;

    /**
     * Music options popup, built on first use by initPopupWindow and reused after that.
     */
    public PopupWindow popupWindow;
    public View popView;
    public LinearLayout ll_pop;
    public TextView tv_01;
    public TextView tv_02;
    public TextView tv_cancel;

    /**
     * Handler codes for a loop that restarts the song from mSelectedBeginMs each time MusicPlayer
     * reaches mSelectedEndMs.
     */
    public static final int RECORD_MUSIC_START = 13;
    public static final int RECORD_MUSIC_PROGRESS = 14;

    /**
     * Activity id from the launching intent, -1 when absent; it is forwarded to the edit and trim
     * screens.
     */
    private int actid = -1;
    /**
     * mHomeOrientation is recomputed from the display rotation by onActivityRotation and handed to
     * setHomeOrientation; mRenderRotation is reset to 0 on each pass.
     */
    private int                       mHomeOrientation = 1;
    private int                       mRenderRotation  = 0;
    private boolean mFlashOpen = false;
    /**
     * Bitrate, frame rate and GOP copied into customConfig each time the preview starts.
     */
    private int  mBiteRate   = 1800;
    private int  mFps        = 20;
    private int  mGop        = 2;
    /**
     * True for the front camera; the flashlight button is shown only while this is false.
     */
    private boolean mFront       = true;
    /**
     * With mPause this forms three states: idle (both false), recording (isRecording only) and
     * paused (mPause only).
     */
    private boolean isRecording;
    /**
     * First step of the two-tap delete: true once the last part has been highlighted and is
     * waiting for a second tap.
     */
    private boolean isSelected = false;
    /**
     * Index 0..4 of the highlighted speed button, passed unchanged to the SDK's setRecordSpeed;
     * the default 2 highlights the third button.
     */
    private int     mRecordSpeed = 2;
    private boolean mPause = false;

    /**
     * Time of ACTION_DOWN on the record button, used on ACTION_UP to tell a tap from a hold.
     */
    long touchDownTime;

    /**
     * Beauty settings shared with FaceBeautyViewNew and reapplied each time the preview starts, so
     * they survive preview restarts.
     */
    private MusicCacheConfig.BeautyParams mBeautyParams = new MusicCacheConfig.BeautyParams();
    /**
     * Rebuilt on every startCameraPreview call; its min and max durations also bound the progress
     * view.
     */
    private TXRecordCommon.TXUGCCustomConfig customConfig;

    private int mFocusIndicatorX;
    private int mFocusIndicatorY;

    @Override
    protected void setContentView() {
        // The fullscreen flags are set before the layout is inflated so the preview fills the
        // screen from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record);
        // 生成视频和封面文件路径
        videoIndex = "" + System.currentTimeMillis();
        // With a timestamp of 1000 this gives RECORD_DIR/record_1000.mp4 and
        // COVER_DIR/cover_1000.png. Every startRecord in this activity instance reuses this one
        // pair of paths.
        recordPath = MusicCacheConfig.RECORD_DIR + "/record_" + videoIndex + ".mp4";
        coverPath = MusicCacheConfig.COVER_DIR + "/cover_" + videoIndex + ".png";

        // Views must be looked up after setContentView has inflated the layout, and before onStart
        // uses record_flashlight.
        initFindViewById();
        // Without extras actid stays -1.
        if (getIntent().getExtras() != null) {
            actid = getIntent().getExtras().getInt("actid", -1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The orientation is refreshed first so the preview gets the current home orientation. If
        // permissions are still missing, hasPermission asks for them and the preview starts later
        // from onRequestPermissionsResult.
        onActivityRotation();
        if (hasPermission()) {
            startCameraPreview();
        }
        if (!mFront) {
            record_flashlight.setVisibility(View.VISIBLE);
        } else {
            record_flashlight.setVisibility(View.GONE);
        }

        // The flash icon is brought back in line with mFlashOpen, which onStop sets to false.
        record_flashlight.setActivated(mFlashOpen);
    }

    /**
     * Maps the display rotation to mHomeOrientation: ROTATION_0 gives 1, ROTATION_90 gives 0,
     * ROTATION_270 gives 2, and ROTATION_180 or any other value keeps the default 1 set above.
     */
    protected void onActivityRotation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        mRenderRotation = 0;
        mHomeOrientation = 1;
        switch (rotation) {
            case Surface.ROTATION_0:
                mHomeOrientation = 1;
                break;
            case Surface.ROTATION_90:
                mHomeOrientation = 0;
                break;
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                mHomeOrientation = 2;
                break;
            default:
                break;
        }
    }

    /**
     * On API 23 and later it collects whichever of CAMERA and RECORD_AUDIO are not granted. If any
     * are missing it requests them with code 100 and returns false so the caller holds off on the
     * preview. Below API 23 permissions are granted at install, so it returns true.
     */
    private boolean hasPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needRequest = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(Manifest.permission.CAMERA);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(Manifest.permission.RECORD_AUDIO);
            }
            int permissionSize = needRequest.size();
            if (permissionSize == 0) {
                return true;
            } else {
                String[] requestPermission = needRequest.toArray(new String[]{});
                // Request code 100 is the one onRequestPermissionsResult checks; it lives in a
                // separate namespace from the activity result code 100 used for the music library.
                ActivityCompat.requestPermissions(this, requestPermission, 100);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The preview starts only if every requested permission came back granted. An empty result
        // array, which Android delivers when the request is interrupted, or any denial leaves the
        // preview off.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 100 || grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        startCameraPreview();
    }

    /**
     * Guard that keeps onStart and the permission callback from starting the preview twice.
     * onStop, onConfigurationChanged, onDestroy and exitRecordAct clear it.
     */
    private boolean mStartPreview = false;
    private void startCameraPreview() {
        if (mStartPreview) {
            return;
        }
        mStartPreview = true;
        // Uses the application context so the recorder does not hold this activity as its context.
        mTXCameraRecord = TXUGCRecord.getInstance(this.getApplicationContext());
        mTXCameraRecord.setVideoRecordListener(this);
        mTXCameraRecord.setHomeOrientation(mHomeOrientation);
        mTXCameraRecord.setRenderRotation(mRenderRotation);
        //配置自定义设置
        customConfig = new TXRecordCommon.TXUGCCustomConfig();
        customConfig.videoResolution = 1;//视频分辨率
        // The 10 s minimum and 30 s maximum are also the thresholds behind record_ok visibility
        // and the touch listener's 30 000 ms check.
        customConfig.minDuration = 10 * 1000;//视频最短时长
        customConfig.maxDuration = 30 * 1000;//视频最长时长
        customConfig.videoBitrate = mBiteRate;
        customConfig.videoGop = mGop;
        customConfig.videoFps = mFps;
        customConfig.isFront = mFront;
        customConfig.needEdit = true;
        mTXCameraRecord.setRecordSpeed(mRecordSpeed);
        // setRecordSpeed restores the button highlight and sets the SDK speed again. It needs
        // mTXCameraRecord, so it must come after getInstance above.
        setRecordSpeed(mRecordSpeed);
        mTXCameraRecord.startCameraCustomPreview(customConfig, mVideoView);
        mTXCameraRecord.setAspectRatio(0);
        // Reapplies the saved beauty parameters to the new preview.
        mTXCameraRecord.setBeautyDepth(mBeautyParams.beautyStyle, mBeautyParams.beautyLevel, mBeautyParams.whiteningLevel, mBeautyParams.ruddyLevel);

        mRecordProgressView.setMinDuration(customConfig.minDuration);
        mRecordProgressView.setMaxDuration(customConfig.maxDuration);
    }

    /**
     * Toggle used by taps, holds and the countdown. Idle calls startRecord, recording calls
     * pauseRecord, and paused calls either resumeRecord or, when no parts are left, startRecord.
     * The button state is then refreshed.
     */
    private void switchRecord() {
        long now = System.currentTimeMillis();
        if ((now - mLastClickTime) < 200) {
            return;
        }
        if (isRecording || mPause) {
            if (mPause) {
                // After every part has been deleted, there is nothing to resume onto, so a fresh
                // recording starts.
                if (this.mTXCameraRecord.getPartsManager().getPartsPathList().size() == 0) {
                    startRecord();
                } else {
                    resumeRecord();
                }
            } else {
                pauseRecord();
            }
        } else {
            startRecord();
        }
        // The debounce time advances only for accepted toggles, so a burst of taps within 200 ms
        // counts as one.
        mLastClickTime = now;
        updateRecordingBtns();
    }

    /**
     * A nonzero return from the SDK shows a toast for -4 or -1 and leaves the pause state as it
     * was, so the user can try again.
     */
    private void resumeRecord() {
        if (this.mTXCameraRecord == null) return;

        int ret = this.mTXCameraRecord.resumeRecord();
        if (ret != 0) {
            TXCLog.i(TAG, "resumeRecord, startResult = " + ret);
            switch (ret) {
                case -4:
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "别着急，画面还没出来");
                    break;
                case -1:
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "还有录制的任务没有结束");
                    break;
                default:
                    break;
            }
            return;
        }

        // A song that differs from the one last loaded is set and played over the selected range;
        // the same song is just resumed from where pauseRecord stopped it.
        if (!TextUtils.isEmpty(locationMusicPath)) {
            if (mBGMPlayingPath == null || !locationMusicPath.equals(this.mBGMPlayingPath)) {
                mTXCameraRecord.setBGM(locationMusicPath);
                mTXCameraRecord.playBGMFromTime(mSelectedBeginMs, mSelectedEndMs);
                this.mBGMPlayingPath = locationMusicPath;
            } else {
                mTXCameraRecord.resumeBGM();
            }
        }
        // Audio focus is requested only after the SDK has accepted the resume; losing focus later
        // pauses the recording through the focus listener.
        requestAudioFocus();

        isRecording = true;
        mPause = false;
        // A pending delete highlight is dropped so a later delete tap starts again from the
        // highlight step.
        isSelected = false;
    }

    /**
     * The flags and audio focus are updated even when the recorder is null, so the UI always ends
     * in the paused state.
     */
    private void pauseRecord() {
        if (this.mTXCameraRecord != null) {
            // Background music is paused only if a song was loaded into the SDK.
            if (!TextUtils.isEmpty(this.mBGMPlayingPath)) {
                mTXCameraRecord.pauseBGM();
            }
            mTXCameraRecord.pauseRecord();
        }

        abandonAudioFocus();
        mPause = true;
        isRecording = false;
    }

    /**
     * Called from the record_ok click after it shows mProcessingDialog; onRecordComplete later
     * dismisses that dialog and moves to the editor.
     */
    private void stopRecord() {
        if (this.mTXCameraRecord != null) {
            mTXCameraRecord.stopBGM();
            mTXCameraRecord.stopRecord();
        }

        abandonAudioFocus();
        isRecording = false;
        mPause = false;
        updateRecordingBtns();
    }

    private void startRecord() {
        int orientation = this.getResources().getConfiguration().orientation;
        // Locks the screen to its current orientation so the recording cannot rotate partway
        // through; this class sets no other requested orientation afterwards.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Covers a start before the preview has created the recorder.
        if (mTXCameraRecord == null) {
            mTXCameraRecord = TXUGCRecord.getInstance(this.getApplicationContext());
        }
        int result = mTXCameraRecord.startRecord(recordPath, coverPath);
        // Codes -4, -1, -2 and -3 each get a toast; any other nonzero code returns without one. In
        // every failure case the flags stay idle.
        if (result != 0) {
            switch (result) {
                case -4:
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "别着急，画面还没出来");
                    break;
                case -1:
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "还有录制的任务没有结束");
                    break;
                case -2:
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "传入的视频路径为空");
                    break;
                case -3:
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "版本太低");
                    break;
            }
            return;
        }
        // Same song logic as resumeRecord: a new path is loaded and played from mSelectedBeginMs
        // to mSelectedEndMs, and the current path is resumed.
        if (!TextUtils.isEmpty(locationMusicPath)) {
            if (mBGMPlayingPath == null || !locationMusicPath.equals(this.mBGMPlayingPath)) {
                mTXCameraRecord.setBGM(locationMusicPath);
                mTXCameraRecord.playBGMFromTime(mSelectedBeginMs,mSelectedEndMs);
                this.mBGMPlayingPath = locationMusicPath;
            } else {
                mTXCameraRecord.resumeBGM();
            }
        }
        requestAudioFocus();

        isRecording = true;
        mPause = false;
        isSelected = false;
    }

    /**
     * Handler created with the activity on the main thread, so every case runs on the UI thread.
     * Most cases call removeCallbacksAndMessages(null) before scheduling the next message so only
     * one polling loop is alive; that call also drops any Runnable posted through mHandler.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Polls MusicPlayer every 200 ms and draws its position as a fraction of the song
                // across the track. With a 60 000 ms song, position 15 000 and width 600, progress
                // is 0.25 and the bar is drawn to 150 px.
                case MUSIC_PLAY_PROGRESS:
                    float musicPlayProgress = MusicPlayer.getInstance().getCurrentPosition();
                    LogUtil2.d(TAG,
                            "当前播放的进度： "+musicPlayProgress
                            +" 结束时间："+mSelectedEndMs
                                    +" 视频总长度："+mDurationMs
                                    +" 进度百分比："+musicPlayProgress/mDurationMs);
                    if (musicPlayProgress < mSelectedEndMs) {
                        float progress =  musicPlayProgress/mDurationMs;
                        // The same nonzero fraction on two polls in a row means playback has
                        // stopped moving, so polling stops and the bar is drawn full. Zero is
                        // excluded so a song that has not started yet is not taken as finished.
                        if (progress == lastProgress&&progress != 0) {
                            mHandler.removeCallbacksAndMessages(null);
                            music_tracks.updateProgress(leftX,mSlicesTotalLength ,rightX);
                            lastProgress = -1;
                        }else{
                            music_tracks.updateProgress(leftX,(int)(mSlicesTotalLength*progress) ,rightX);
                            lastProgress = progress;
                            mHandler.sendEmptyMessageDelayed(MUSIC_PLAY_PROGRESS,200);
                        }
                    } else {
                        MusicPlayer.getInstance().stop();
                        lastProgress = -1;
                    }
                    break;
                case MUSIC_PLAY_END:
                    mHandler.removeCallbacksAndMessages(null);
                    music_tracks.updateProgress(leftX,mSlicesTotalLength ,rightX);
                    lastProgress = -1;
                    break;
                // Starts the track view, then calculateRange plays from the current selection. The
                // clear that follows drops anything calculateRange queued and restarts one poll
                // loop.
                case MUSIC_PLAY_ATART:
                    music_tracks.start();
                    calculateRange(false,false);
                    lastProgress = -1;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(MUSIC_PLAY_PROGRESS);
                    break;

                case RECORD_MUSIC_START:
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(RECORD_MUSIC_PROGRESS);
                    break;
                // Before the selected end it clears the queue and only reschedules itself; at or
                // past the end it restarts the song from mSelectedBeginMs. Either way it polls
                // again after 200 ms, so the selected range keeps looping.
                case RECORD_MUSIC_PROGRESS:
                    float recordPlayProgress = MusicPlayer.getInstance().getCurrentPosition();
                    if (recordPlayProgress < mSelectedEndMs) {
                        mHandler.removeCallbacksAndMessages(null);
                    } else {
                        MusicPlayer.getInstance().play(locationMusicPath,mSelectedBeginMs,false);
                    }
                    mHandler.sendEmptyMessageDelayed(RECORD_MUSIC_PROGRESS,200);
                    break;

                case MUSIC_PLAY_RESET://使用自动裁剪的最大值
                    // Resets the track drawing and recomputes the range from the handles that
                    // calculateRange just moved, then restarts the poll.
                    music_tracks.reset();
                    calculateRange(false,false);
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(MUSIC_PLAY_PROGRESS);
                    break;
            }
        }
    };

    /**
     * Posts to mHandler, so the scan runs on the main thread. It deletes every plain file in
     * RECORD_DIR whose name starts with "pl-section-"; a removeCallbacksAndMessages(null) before
     * it runs cancels it.
     */
    private void startDelFileThread(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                File file = new File(MusicCacheConfig.RECORD_DIR);
                if (file != null) {
                    File[] files = file.listFiles();
                    // listFiles returns null when the directory is missing or unreadable, in which
                    // case nothing is deleted.
                    if (files != null)
                        for (File f : files) {
                            if (f.isFile() && f.getName().startsWith("pl-section-")) {
                                f.delete();
                                LogUtil2.d(TAG,"删除缓存文件  "+f.getName());
                            }
                        }
                }
            }
        });
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Adds two actions to the base class's filter; onReceive below finishes this screen when
        // either arrives.
        super.setBroadcastFilter(filter);
        filter.addAction("vd_r_e_close");
        filter.addAction("vd_up_ok");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        // Either action closes the recorder, the same way for both.
        super.onReceive(action, type, bundle);
        if ("vd_r_e_close".equals(action) || "vd_up_ok".equals(action)) {
            finish();
        }
    }

    /**
     * Finds the views, wires every button to onClick, and sets the starting visibility.
     * record_musicedit stays hidden until a song of at least 30 s is picked, and record_ok stays
     * hidden until 10 s are recorded.
     */
    private void initFindViewById() {
        mVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        mVideoView.enableHardwareDecode(true);
        rl_record_operation = (RelativeLayout) findViewById(R.id.rl_record_operation);
        mRecordProgressView = (RecordProgressView) findViewById(R.id.record_progressbar);
        record_close = (ImageView) findViewById(R.id.record_close);
        record_import = (ImageView) findViewById(R.id.record_import);
        record_countdown = (ImageView) findViewById(R.id.record_countdown);
        record_camera = (ImageView) findViewById(R.id.record_camera);
        record_flashlight = (ImageView) findViewById(R.id.record_flashlight);
        record_beauty = (TextView) findViewById(R.id.record_beauty);
        record_filter = (TextView) findViewById(R.id.record_filter);
        record_music = (TextView) findViewById(R.id.record_music);
        record_musicedit = (TextView) findViewById(R.id.record_musicedit);
        ll_record_speed = (LinearLayout) findViewById(R.id.ll_record_speed);
        record_speed1 = (TextView) findViewById(R.id.record_speed1);
        record_speed2 = (TextView) findViewById(R.id.record_speed2);
        record_speed3 = (TextView) findViewById(R.id.record_speed3);
        record_speed4 = (TextView) findViewById(R.id.record_speed4);
        record_speed5 = (TextView) findViewById(R.id.record_speed5);
        mFlSpeed1 = findViewById(R.id.fl_speed1);
        mFlSpeed2 = findViewById(R.id.fl_speed2);
        mFlSpeed3 = findViewById(R.id.fl_speed3);
        mFlSpeed4 = findViewById(R.id.fl_speed4);
        mFlSpeed5 = findViewById(R.id.fl_speed5);
        record_del = (ImageView) findViewById(R.id.record_del);
        record_star = (ImageView) findViewById(R.id.record_star);
        record_ok = (ImageView) findViewById(R.id.record_ok);
        beauty_stub = (ViewStub) findViewById(R.id.beauty_stub);
        filter_stub = (ViewStub) findViewById(R.id.filter_stub);
        mengyan_stub = (ViewStub) findViewById(R.id.mengyan_stub);
        paster_stub = (ViewStub) findViewById(R.id.paster_stub);
        music_stub = (ViewStub) findViewById(R.id.music_stub);
        sound_stub = (ViewStub) findViewById(R.id.sound_stub);
        iv_countdown = (ImageView) findViewById(R.id.iv_countdown);

        record_close.setOnClickListener(this);
        record_import.setOnClickListener(this);
        record_countdown.setOnClickListener(this);
        record_camera.setOnClickListener(this);
        record_flashlight.setOnClickListener(this);
        record_del.setOnClickListener(this);
        record_ok.setOnClickListener(this);

        mFlSpeed1.setOnClickListener(this);
        mFlSpeed2.setOnClickListener(this);
        mFlSpeed3.setOnClickListener(this);
        mFlSpeed4.setOnClickListener(this);
        mFlSpeed5.setOnClickListener(this);

        record_beauty.setOnClickListener(this);
        record_filter.setOnClickListener(this);
        record_music.setOnClickListener(this);
        record_musicedit.setOnClickListener(this);
        record_musicedit.setVisibility(View.GONE);

        record_ok.setVisibility(View.INVISIBLE);

        // Built once and reused for every stop; onRecordComplete dismisses it.
        mProcessingDialog = CommonUtils.createLoadingDialog(this, "正在处理", false);
        mProcessingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Pressing calls switchRecord, so a quick tap starts or pauses. Releasing after more than
        // 300 ms while recording calls it again, which gives hold-to-record. A 100 ms tap starts
        // recording and leaves it running; a 2 s hold starts on press and pauses on release.
        // Returning false lets the button go on handling the event itself.
        record_star.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (videoTotalTime < 30*1000) {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownTime = System.currentTimeMillis();
                            switchRecord();
                            break;
                        case MotionEvent.ACTION_UP:
                            long duration = System.currentTimeMillis()-touchDownTime;
                            if (isRecording && duration > 300) {
                                switchRecord();
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Highlights the button at index 0..4, turns the others transparent with white text, and sends
     * the speed to the SDK. An index outside 0..4 leaves mRecordSpeed unchanged but still sends
     * it. mTXCameraRecord must already be set, as it is once startCameraPreview has run.
     */
    private void setRecordSpeed(int index) {
        record_speed1.setBackgroundResource(index == 0 ? R.drawable.record_speed_select_shape : R.color.transparent);
        record_speed1.setTextColor(index == 0 ? getResources().getColor(R.color.record_speed_select) : getResources().getColor(R.color.white));
        record_speed2.setBackgroundResource(index == 1 ? R.drawable.record_speed_select_shape : R.color.transparent);
        record_speed2.setTextColor(index == 1 ? getResources().getColor(R.color.record_speed_select) : getResources().getColor(R.color.white));
        record_speed3.setBackgroundResource(index == 2 ? R.drawable.record_speed_select_shape : R.color.transparent);
        record_speed3.setTextColor(index == 2 ? getResources().getColor(R.color.record_speed_select) : getResources().getColor(R.color.white));
        record_speed4.setBackgroundResource(index == 3 ? R.drawable.record_speed_select_shape : R.color.transparent);
        record_speed4.setTextColor(index == 3 ? getResources().getColor(R.color.record_speed_select) : getResources().getColor(R.color.white));
        record_speed5.setBackgroundResource(index == 4 ? R.drawable.record_speed_select_shape : R.color.transparent);
        record_speed5.setTextColor(index == 4 ? getResources().getColor(R.color.record_speed_select) : getResources().getColor(R.color.white));
        switch (index) {
            case 0:
                mRecordSpeed = 0;
                break;
            case 1:
                mRecordSpeed = 1;
                break;
            case 2:
                mRecordSpeed = 2;
                break;
            case 3:
                mRecordSpeed = 3;
                break;
            case 4:
                mRecordSpeed = 4;
                break;
        }
        mTXCameraRecord.setRecordSpeed(mRecordSpeed);
        LogUtil2.v(TAG,"mRecordSpeed = "+mRecordSpeed);
    }

    /**
     * While recording, the operation row and delete button are hidden, the button shows the pause
     * icon, and camera switch, import and countdown are disabled. When not recording they all come
     * back.
     */
    private void updateRecordingBtns() {
        if (isRecording) {
            rl_record_operation.setVisibility(View.INVISIBLE);
            record_del.setVisibility(View.INVISIBLE);
            record_star.setImageResource(R.drawable.record_pause);
        } else {
            rl_record_operation.setVisibility(View.VISIBLE);
            record_del.setVisibility(View.VISIBLE);
            record_star.setImageResource(R.drawable.record_star);
        }
        // At 9 500 ms record_ok is invisible; at 10 000 ms it appears, matching minDuration.
        record_ok.setVisibility(mVideoTotalTime < 10 * 1000 ? View.INVISIBLE : View.VISIBLE);

        record_camera.setEnabled(!isRecording);
        record_import.setEnabled(!isRecording);
        record_countdown.setEnabled(!isRecording ? true : false);
        record_star.setActivated(isRecording);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; the result code picks the route. RESULT_OK is taken as a
        // chosen video whose URI becomes a path and goes to the editor. Result code 100 is taken
        // as a chosen song and loaded for the music features. data is read without a null check.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            final String path = CommonUtils.getPathFromUri(this, data.getData());
            Log.i(TAG, "Select file: " + path);
            if (path != null && !"".equals(path)) {
                NativeVideo videoObject = new NativeVideo();
                videoObject.setVideoIndex(videoIndex);
                videoObject.setNativeRecordPath(path);
                // Same hand-off as onRecordComplete: the path goes through
                // ZalvoTiaApplication.setVideoDataInfo, and videoIndex and actid go as extras.
                ZalvoTiaApplication.setVideoDataInfo(videoObject);
                Intent upload = new Intent(TXUGCVideoRecordActivity.this, TXUGCVideoEditActivity.class);
                upload.putExtra("actid", actid);
                upload.putExtra("videoIndex", videoIndex);
                startActivity(upload);
            }
        } else if (resultCode == 100) {
            String	musicPath = data.getExtras().getString("locationMusicPath");
            LogUtil2.d(TAG, "选择的混音文件地址：" + musicPath);
            if (!TextUtils.isEmpty(musicPath)) {
                // 获取音乐时长
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                if (mediaMetadataRetriever==null) ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "本地音乐文件丢失，请重新下载");

                // A bad path, or a missing duration that makes parseInt throw
                // NumberFormatException, ends in a toast and an early return that keeps any
                // earlier song. The finally block still releases the retriever.
                try {
                    mediaMetadataRetriever.setDataSource(musicPath);
                    mDurationMs = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (RuntimeException e) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "本地音乐文件丢失，请重新下载");
                    return;
                } finally {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A new song always starts with its whole length selected.
                locationMusicPath = musicPath;
                mSelectedBeginMs = 0;
                mSelectedEndMs = mDurationMs;
                // Trimming is offered only for songs at least as long as the 30 s recording limit:
                // 25 000 ms hides the button, 45 000 ms shows it.
                if (mDurationMs < 30 * 1000) {
                    record_musicedit.setVisibility(View.GONE);
                } else {
                    record_musicedit.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Stops the preview whenever the screen is no longer visible and clears the guard so
        // onStart can restart it. An active recording is paused and the song is paused. mFlashOpen
        // is set to false so onStart shows the flash icon as off.
        super.onStop();
        if (mTXCameraRecord != null) {
            mTXCameraRecord.setVideoProcessListener(null);
            mTXCameraRecord.stopCameraPreview();
            mStartPreview = false;
            if (mFlashOpen) {
                mFlashOpen = false;
            }
        }

        if (isRecording && !mPause) {
            pauseRecord();
        }
        if (mTXCameraRecord!=null) mTXCameraRecord.pauseBGM();
        updateRecordingBtns();
    }

    @Override
    protected void onDestroy() {
        // Clears queued handler work and stops MusicPlayer, then tears down the recorder.
        // deleteAllParts runs before release, so unsaved segments are thrown away when the
        // activity dies.
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        MusicPlayer.getInstance().stop();
        if (mRecordProgressView!=null) mRecordProgressView.release();
        if (mTXCameraRecord != null) {
            mTXCameraRecord.stopBGM();
            mTXCameraRecord.stopCameraPreview();
            mTXCameraRecord.setVideoRecordListener(null);
            mTXCameraRecord.getPartsManager().deleteAllParts();
            mTXCameraRecord.release();
            mTXCameraRecord = null;
            mStartPreview = false;
        }
        abandonAudioFocus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pauses any active recording, restarts the preview with the new orientation, and clears
        // mStartPreview first so the guard in startCameraPreview lets the restart run.
        super.onConfigurationChanged(newConfig);
        onActivityRotation();
        if (mTXCameraRecord!=null) mTXCameraRecord.stopCameraPreview();
        if (isRecording && !mPause) {
            pauseRecord();
        }
        if (mTXCameraRecord!=null) mTXCameraRecord.pauseBGM();
        mStartPreview = false;
        startCameraPreview();
    }

    /**
     * Creates the AudioManager and the listener once and reuses them. Any focus change other than
     * AUDIOFOCUS_GAIN, such as permanent, transient or duck-able loss, pauses the recording and
     * refreshes the buttons. Exceptions from the focus calls are logged and ignored.
     */
    private void requestAudioFocus() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (mOnAudioFocusListener == null) {
            mOnAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    try {
                        TXCLog.i(TAG, "requestAudioFocus, onAudioFocusChange focusChange = " + focusChange);
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS){
                            pauseRecord();
                        } else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
                            pauseRecord();
                        } else if(focusChange == AudioManager.AUDIOFOCUS_GAIN){
                        } else {
                            pauseRecord();
                        }
                        updateRecordingBtns();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        try {
            mAudioManager.requestAudioFocus(mOnAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when focus was never requested, because the manager or the listener is still
     * null.
     */
    private void abandonAudioFocus() {
        try {
            if (mAudioManager != null && mOnAudioFocusListener != null) {
                mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflated filter and beauty panels; each stays null until its panel is opened for the first
     * time.
     */
    private View filterContentView;
    private View beautyContentView;

    @Override
    public void onRecordEvent(int event, Bundle bundle) {
        // Event 1 tells the progress view a clip has ended; events 3 and 4 report that the camera
        // or microphone failed to open. Other events are only logged.
        LogUtil2.i(TAG,"onRecordEvent event id = "+event);
        if (event == 1) {
            mRecordProgressView.clipComplete();
        } else if (event == 3) {
            ToastUtils.showToast(this, "摄像头打开失败，请检查权限");
        } else if (event == 4) {
            ToastUtils.showToast(this, "麦克风打开失败，请检查权限");
        }
    }

    @Override
    public void onRecordProgress(long milliSecond) {
        // milliSecond is the total recorded so far. It drives the progress bar and flips record_ok
        // at the 10 s mark, changing visibility only when it differs to avoid needless view
        // updates.
        LogUtil2.i(TAG,"onRecordProgress, mRecordProgressView = "+milliSecond);
        if (mRecordProgressView == null)
            return;
        mVideoTotalTime = milliSecond;
        mRecordProgressView.setProgress((int) milliSecond);
        if (milliSecond < 10 * 1000) {
            if (record_ok.getVisibility() != View.INVISIBLE)
                record_ok.setVisibility(View.INVISIBLE);
        } else {
            if (record_ok.getVisibility() != View.VISIBLE)
                record_ok.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        // On failure only isRecording is reset and a toast shows the SDK message; the user stays
        // on this screen.
        if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
            mProcessingDialog.dismiss();
        }
        mTXRecordResult = result;
        TXCLog.i(TAG, "onRecordComplete, result retCode = " + mTXRecordResult.retCode
                + ", descMsg = " + mTXRecordResult.descMsg + ", videoPath + " + result.videoPath + ", coverPath = " + result.coverPath);

        if (mTXRecordResult.retCode < 0) {
            isRecording = false;
            ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "录制失败，原因：" + mTXRecordResult.descMsg);
            return;
        }
        // On success the parts' total duration is stored and the editor is opened from a UI-thread
        // Runnable, so it works whichever thread the SDK calls back on.
        mDuration = (int) mTXCameraRecord.getPartsManager().getDuration();

        // The hand-off to the editor goes through ZalvoTiaApplication.setVideoDataInfo plus the
        // videoIndex and actid extras.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing a second time here is harmless if the dialog was already closed
                // above.
                mProcessingDialog.dismiss();
                NativeVideo videoObject = new NativeVideo();
                videoObject.setVideoIndex(videoIndex);
                videoObject.setNativeRecordPath(recordPath);
                ZalvoTiaApplication.setVideoDataInfo(videoObject);
                Intent intent = new Intent(TXUGCVideoRecordActivity.this, TXUGCVideoEditActivity.class);
                intent.putExtra("videoIndex", videoIndex);
                intent.putExtra("actid", actid);
                startActivity(intent);
            }
        });
    }

    /**
     * Inflates the filter panel from its stub only the first time, then slides the same view in on
     * later opens and hides the operation buttons.
     */
    private void showFilterView() {
        if (filterContentView == null) {
            filter_stub.setLayoutResource(R.layout.record_filter_setting);
            filterContentView = filter_stub.inflate();
            findViewByFilter(filterContentView);
        }
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        filterContentView.startAnimation(anim);
        filterContentView.setVisibility(View.VISIBLE);
        changeOptBtnVisible(false);
    }

    /**
     * Runs the slide-out animation on filter_stub, sets it GONE, and shows the operation buttons
     * again.
     */
    private void goneFilerView() {
        if (filter_stub != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
            filter_stub.startAnimation(anim);
            filter_stub.setVisibility(View.GONE);
        }
        changeOptBtnVisible(true);
    }

    /**
     * Same show-once pattern as the filter panel; findViewByBeauty hooks the panel to the recorder
     * only on that first inflation.
     */
    private void showBeautyView() {
        if (beautyContentView == null) {
            beauty_stub.setLayoutResource(R.layout.record_beauty_setting);
            beautyContentView = beauty_stub.inflate();
            findViewByBeauty(beautyContentView);
        }
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        beautyContentView.startAnimation(anim);
        beautyContentView.setVisibility(View.VISIBLE);
        changeOptBtnVisible(false);
    }

    private void goneBeautyView() {
        if (beauty_stub != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
            beauty_stub.startAnimation(anim);
            beauty_stub.setVisibility(View.GONE);
        }
        changeOptBtnVisible(true);
    }

    /**
     * initMusicTrim runs on every open, so the handles go back to the full range and the preview
     * replays after 500 ms each time.
     */
    private void showMusicTrimView() {
        if (musicTrimContentview == null) {
            music_stub.setLayoutResource(R.layout.record_music_trim);
            musicTrimContentview = music_stub.inflate();
            findViewByMusicTrim(musicTrimContentview);
        }
        initMusicTrim();
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.push_bottom_in);
        musicTrimContentview.startAnimation(anim);
        musicTrimContentview.setVisibility(View.VISIBLE);
        changeOptBtnVisible(false);
    }

    /**
     * Besides hiding the panel, it resets the track drawing, stops MusicPlayer and clears
     * mHandler, so no preview loop keeps running after the panel closes.
     */
    private void goneMusicTrimView(){
        if (music_stub != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
            music_stub.startAnimation(anim);
            music_stub.setVisibility(View.GONE);
        }
        if (music_tracks !=null) {
            music_tracks.reset();
        }
        MusicPlayer.getInstance().stop();
        mHandler.removeCallbacksAndMessages(null);
        changeOptBtnVisible(true);
    }

    /**
     * Hides or shows the operation row, record and delete buttons together; when shown, record_ok
     * still follows the 10 s rule.
     */
    private void changeOptBtnVisible(boolean show) {
        if (show) {
            rl_record_operation.setVisibility(View.VISIBLE);
            record_star.setVisibility(View.VISIBLE);
            record_del.setVisibility(View.VISIBLE);
            record_ok.setVisibility(mVideoTotalTime < 10 * 1000 ? View.INVISIBLE : View.VISIBLE);
        } else {
            rl_record_operation.setVisibility(View.INVISIBLE);
            record_star.setVisibility(View.INVISIBLE);
            record_del.setVisibility(View.INVISIBLE);
            record_ok.setVisibility(View.INVISIBLE);
        }
    }

    private void findViewByMusicTrim(View view) {
        //裁剪音乐
        musictrim_touch = view.findViewById(R.id.musictrim_touch);
        // Close throws away the trim and restores the full song range. Tapping outside the panel
        // or tapping OK keeps whatever calculateRange last stored.
        trim_close = (ImageView) view.findViewById(R.id.musictrim_close);
        musictrim_ok = (ImageView) view.findViewById(R.id.musictrim_ok);
        tv_musictrim_time = (TextView) view.findViewById(R.id.tv_musictrim_time);
        music_tracks = (MusicTrimView) view.findViewById(R.id.music_tracks);
        mHandlerLeft = view.findViewById(R.id.handler_left);
        mHandlerRight = view.findViewById(R.id.handler_right);
        trim_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedBeginMs = 0;
                mSelectedEndMs = mDurationMs;
                goneMusicTrimView();
            }
        });
        musictrim_touch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private void initMusicTrim() {
        //处理左右竖线滑动
        mHandlerLeft.setOnTouchListener(new View.OnTouchListener() {
            // The left handle works in parent coordinates (the view's x plus the touch offset),
            // while the right handle converts the raw screen x. On release each calls
            // calculateRange with the flag of the handle that moved.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = v.getX() + event.getX();
                updateHandlerLeftPosition(x);

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    calculateRange(true,false);
                }
                return true;
            }
        });
        mHandlerRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateHandlerRightPosition(event.getRawX());

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    calculateRange(false,true);
                }
                return true;
            }
        });

        //当view加载完成之后再获取view的大小
        music_tracks.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The track width is known only after layout, so it is captured here and reread on
                // each layout pass.
                mSlicesTotalLength = music_tracks.getWidth();
            }
        });

        //设置左右图标初始位置
        updateHandlerLeftPosition(-1000);
        // -1000 and 1000 are far enough out to hit the clamps, so the left handle goes to margin 0
        // and the right to margin 0, selecting the whole song. The 500 ms delay gives layout time
        // to finish before MUSIC_PLAY_ATART reads handle positions.
        updateHandlerRightPosition(1000);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(MUSIC_PLAY_ATART,500);
    }

    private void  updateHandlerLeftPosition(float rawX){
        // The left margin is clamped to 0..(right handle x - left width). With width 20 and the
        // right handle at x=300: x=290 gives 280, x=-5 gives 0, and x=100 gives 100.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHandlerLeft.getLayoutParams();
        params.leftMargin = (int) (mHandlerLeft.getWidth() + rawX > mHandlerRight.getX() ? mHandlerRight.getX() - mHandlerLeft.getWidth() : rawX < 0 ? 0 : rawX);
        mHandlerLeft.setLayoutParams(params);
    }
    private void  updateHandlerRightPosition(float rawX){
        // Converts screen x into track x and sets a margin from the track's right edge. Past the
        // end gives margin 0; otherwise margin = width - realX - handle width. With width 600,
        // handle width 20 and realX 400, the margin is 180, so the handle spans 400..420. Left of
        // the left handle, it snaps to just right of it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHandlerRight.getLayoutParams();
        int realX = (int) (rawX - music_tracks.getX());
        params.rightMargin =realX < mHandlerLeft.getX() + mHandlerLeft.getWidth()
                ? music_tracks.getWidth() - (int) mHandlerLeft.getX() - mHandlerLeft.getWidth() - mHandlerLeft.getWidth()
                : realX > mSlicesTotalLength - mHandlerRight.getWidth() ? 0
                : mSlicesTotalLength - realX - mHandlerRight.getWidth();
        mHandlerRight.setLayoutParams(params);
    }

    private void calculateRange(boolean leftTrim,boolean rightTrim) {
        // The start is taken from the left handle's centre and the end from the right handle's
        // right edge, both relative to the track, divided by the width and clamped to 0..1. With
        // width 600, a 20 px left handle at 90 and a right edge at 420, a 60 000 ms song gives
        // 0.1667 to 0.7, or 10 000 to 42 000 ms.
        float preStartPercent = (mHandlerLeft.getX() + mHandlerLeft.getWidth() / 2 - music_tracks.getX()) * 1f / mSlicesTotalLength;
        float preEndPercent = (mHandlerRight.getX() + mHandlerRight.getWidth() - music_tracks.getX()) * 1f / mSlicesTotalLength;
        float startPercent = clamp(preStartPercent);
        float endPercent = clamp(preEndPercent);

        Log.i(TAG, "总宽度："+mSlicesTotalLength+"  begin percent: " + startPercent + " end percent: " + endPercent);
        leftX = (int) (mSlicesTotalLength * startPercent);
        rightX = (int) (mSlicesTotalLength * endPercent);
        mSelectedBeginMs = (int) (startPercent * mDurationMs);
        mSelectedEndMs = (int) (endPercent * mDurationMs);
        Log.i(TAG, "new range: " + mSelectedBeginMs + "-" + mSelectedEndMs);
        updateRangeText();

        //左右指针重置到30s的位置
        if (mDurationMs > 30*1000 && (mSelectedEndMs - mSelectedBeginMs < 30*1000)) {
            // For songs over 30 s, a selection shorter than 30 s is widened by moving the handle
            // just dragged back to 30 s from the other one. offset is 30 s in pixels:
            // 30000/60000*600 = 300. For the left handle with rightX 420 and width 20, the margin
            // becomes 420-300-10 = 110. MUSIC_PLAY_RESET then recomputes from the new positions.
            int offset = (int) (30*1000*1f/mDurationMs * mSlicesTotalLength);
            if (leftTrim) {
                Log.i(TAG,"左指针重置到30s的位置");
                int leftRight = rightX - offset - mHandlerLeft.getWidth()/2;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHandlerLeft.getLayoutParams();
                params.leftMargin = leftRight < 0 ? 0 : leftRight;
                mHandlerLeft.setLayoutParams(params);
                mHandler.sendEmptyMessageDelayed(MUSIC_PLAY_RESET,300);
                ToastUtils.showShortToast(TXUGCVideoRecordActivity.this, "裁剪时长小于30s,自动定位至30s位置");
                return;
            } else if (rightTrim) {
                Log.i(TAG,"右指针重置到30s的位置");
                // The right margin becomes the track width minus leftX minus the 30 s offset. With
                // leftX 100 and offset 300 on a 600 px track, the margin is 200 and the right edge
                // sits at 400, 300 px or 30 s after the start.
                int rightRight = mSlicesTotalLength - leftX - offset;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHandlerRight.getLayoutParams();
                params.rightMargin = rightRight<0?0:rightRight;
                mHandlerRight.setLayoutParams(params);
                mHandler.sendEmptyMessageDelayed(MUSIC_PLAY_RESET,300);
                ToastUtils.showShortToast(TXUGCVideoRecordActivity.this, "裁剪时长小于30s,自动定位至30s位置");
                return;
            }
        }

        //配乐短于30s且未选满时，左右指针重置到最大的位置
        if (mSelectedEndMs - mSelectedBeginMs - mDurationMs >= -1 || mDurationMs>=30*1000) {
            mHandler.removeCallbacksAndMessages(null);
            MusicPlayer.getInstance().play(locationMusicPath,mSelectedBeginMs,false);
            mHandler.sendEmptyMessage(MUSIC_PLAY_PROGRESS);
        } else {
            Log.i(TAG,"左右指针重置到最大位置");
            updateHandlerLeftPosition(-1000);
            updateHandlerRightPosition(1000);
            mHandler.sendEmptyMessageDelayed(MUSIC_PLAY_RESET,300);
            ToastUtils.showShortToast(TXUGCVideoRecordActivity.this, "配乐时长小于30s,自动裁剪最大值");
        }
    }

    private void updateRangeText() {
        // Shows whole seconds and rounds up only when the remainder is over 900 ms: 29 950 ms
        // reads 30 s, and 29 800 ms reads 29 s.
        if ((mSelectedEndMs - mSelectedBeginMs) % 1000 > 900 )
            tv_musictrim_time.setText("时长: " + ((mSelectedEndMs - mSelectedBeginMs)/1000+1) + "s");
        else
            tv_musictrim_time.setText("时长: " + (mSelectedEndMs - mSelectedBeginMs)/1000 + "s");
    }

    private void findViewByFilter(View view) {
        // A horizontal list of filter icons; tapping filter_touch outside the list closes the
        // panel through onClick.
        filter_touch = (FrameLayout) view.findViewById(R.id.filter_touch);
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view.setLayoutManager(linearLayoutManager);
        FilterListAdapter filterListAdapter = new FilterListAdapter();
        recycler_view.setAdapter(filterListAdapter);
        filter_touch.setOnClickListener(this);
    }

    /**
     * mFilters holds nine icons with position 0 as the original image; FILTER_ARR holds the eight
     * matching filter bitmaps, shifted down by one index. The selected position and its row view
     * are kept in the adapter.
     */
    private class FilterListAdapter extends RecyclerView.Adapter<FilterItemViewHolder> {

        private int[] mFilters = new int[]{
                R.drawable.filter_icon_orginal,
                R.drawable.filter_icon_langman,
                R.drawable.filter_icon_qingxin,
                R.drawable.filter_icon_weimei,
                R.drawable.filter_icon_fennen,
                R.drawable.filter_icon_huaijiu,
                R.drawable.filter_icon_landiao,
                R.drawable.filter_icon_qingliang,
                R.drawable.filter_icon_rixi,
        };

        @Override
        public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
            return new FilterItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FilterItemViewHolder holder, final int position) {
            // Each tap moves the highlight from the previously tapped row to this one and applies
            // the filter to the live preview at once.
            int drawableId = mFilters[position];
            holder.mIcon.setImageResource(drawableId);
            holder.mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectViewPosition = position;
                    if (lastSelectView != null) {
                        lastSelectView.setBackgroundResource(R.drawable.transparent);
                    }
                    lastSelectView = holder.parentView;
                    holder.parentView.setBackgroundResource(R.drawable.filter_item_select_shape);

                    // 第0项为原图，不加滤镜
                    Bitmap bitmap = position != 0 ? BitmapFactory.decodeResource(getResources(), FILTER_ARR[position - 1]) : null;
                    // Position 3 decodes FILTER_ARR[2]; position 0 passes null, which clears the
                    // filter. The bitmap is decoded anew on every tap.
                    mTXCameraRecord.setFilter(bitmap);
                }
            });

            // Until the first tap, bound rows keep their layout background. After that, recycled
            // rows are repainted from selectViewPosition so the highlight follows the selected
            // item while scrolling.
            if (lastSelectView == null) return;
            holder.parentView.setBackgroundResource(selectViewPosition == position ? R.drawable.filter_item_select_shape : R.drawable.transparent);
        }

        @Override
        public int getItemCount() {
            // Nine items, one per entry in mFilters.
            return mFilters == null ? 0 : mFilters.length;
        }

        private View lastSelectView;
        private int selectViewPosition;
        private final int[] FILTER_ARR = {
                R.drawable.filter_langman,
                R.drawable.filter_qingxin,
                R.drawable.filter_weimei,
                R.drawable.filter_fennen,
                R.drawable.filter_huaijiu,
                R.drawable.filter_landiao,
                R.drawable.filter_qingliang,
                R.drawable.filter_rixi,
        };
    }

    private class FilterItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIcon;
        public TextView  mName;
        public View      parentView;

        public FilterItemViewHolder(View itemView) {
            super(itemView);
            // The name view is looked up here but the adapter only sets the icon and background.
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mName = (TextView) itemView.findViewById(R.id.name);
            parentView = itemView;
        }
    }

    private void findViewByBeauty(View view) {
        beauty_touch = (FrameLayout) view.findViewById(R.id.beauty_touch);
        face_beauty_view = (FaceBeautyViewNew) view.findViewById(R.id.face_beauty_view);
        // The beauty view gets the recorder that exists when the panel is first inflated, and it
        // shares mBeautyParams so later preview restarts reapply its settings.
        face_beauty_view.setup(mTXCameraRecord, mBeautyParams);
        beauty_touch.setOnClickListener(this);
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks that CommonUtils.isFastClick flags are ignored, and the rest are dispatched by
        // view id.
        if (CommonUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.record_musicedit:
                showMusicTrimView();
                break;
            case R.id.fl_speed1:
                setRecordSpeed(0);
                break;
            case R.id.fl_speed2:
                setRecordSpeed(1);
                break;
            case R.id.fl_speed3:
                setRecordSpeed(2);
                break;
            case R.id.fl_speed4:
                setRecordSpeed(3);
                break;
            case R.id.fl_speed5:
                setRecordSpeed(4);
                break;
            case R.id.record_close:
                // If any segment has been recorded, closing or importing first asks for
                // confirmation, since both throw the segments away or leave them behind.
                if (mRecordProgressView.getProgressTimes() > 0) {
                    showHaveVideoTips(TIPS_ACTION_CLOSE);
                } else {
                    exitRecordAct();
                }
                break;
            case R.id.record_import:
                if (mRecordProgressView.getProgressTimes() > 0) {
                    showHaveVideoTips(TIPS_ACTION_IMPORT);
                } else {
                    enterImportAct();
                }
                break;
            case R.id.record_countdown:
                // Starts the countdown at drawable level 4; see countdownRecord for the timing.
                countdownRecord(4);

                break;
            case R.id.record_camera:
                switchCamera();
                break;
            case R.id.record_flashlight:
                switchFlash();
                break;
            case R.id.record_beauty:
                showBeautyView();
                break;
            case R.id.beauty_touch:
                goneBeautyView();
                break;
            case R.id.record_filter:
                showFilterView();
                break;
            case R.id.filter_touch:
                goneFilerView();
                break;
            case R.id.record_music:
                // With no song, the music library opens with request code 100. With a song already
                // chosen, the popup offers to change or remove it.
                if (TextUtils.isEmpty(locationMusicPath)) {
                    Intent it = new Intent(this, MusicLibraryActivity.class);
                    startActivityForResult(it,100);
                } else {
                    initPopupWindow(v);
                }
                break;
            case R.id.record_del:
                deleteLastPart();
                break;
            case R.id.record_ok:
                // The dialog covers the wait between stopRecord and onRecordComplete.
                mProcessingDialog.show();
                stopRecord();
                break;
        }
    }
    
    private View        mFlSpeed1;
    private View        mFlSpeed2;
    private View        mFlSpeed3;
    private View        mFlSpeed4;
    private View        mFlSpeed5;
    private ImageView record_ok;
    private TextView         record_filter;
    private ImageView  iv_countdown;

    private void deleteLastPart() {
        // Deleting is blocked only while actively recording. The first tap highlights the last
        // segment and the second deletes it from both the progress view and the SDK's parts.
        // Starting or resuming clears the highlight, so a stale one never deletes.
        if (isRecording && !mPause)
            return;

        if (!isSelected) {
            isSelected = true;
            mRecordProgressView.selectLast();
        } else {
            isSelected = false;
            mRecordProgressView.deleteLast();
            this.mTXCameraRecord.getPartsManager().deleteLastPart();
            // The total is reread from the parts manager so record_ok reflects the remaining
            // length; deleting from 12 s down to 8 s hides it again.
            mVideoTotalTime = mTXCameraRecord.getPartsManager().getDuration();
            record_ok.setVisibility(mVideoTotalTime < 10 * 1000 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * 倒计时录制
     */
    private void countdownRecord(int cdDrawableId) {
        // Uses the drawable level as the counter, taking one step each second. Starting at 4 it
        // shows levels 4, 3, 2, 1 and 0, one second each, then hides the image and calls
        // switchRecord about five seconds after the tap. The operation buttons stay hidden until
        // switchRecord refreshes them.
        iv_countdown.setVisibility(View.VISIBLE);
        changeOptBtnVisible(false);
        iv_countdown.setImageLevel(cdDrawableId);
        iv_countdown.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next level is read back from the drawable, not taken from the enclosing
                // parameter.
                int cdDrawableId = iv_countdown.getDrawable().getLevel() - 1;
                LogUtil2.d("resetCountDownTimeNumber = " + cdDrawableId);
                if (cdDrawableId >= 0) {
                    iv_countdown.setImageLevel(cdDrawableId);
                    countdownRecord(cdDrawableId);
                } else {
                    record_star.setVisibility(View.VISIBLE);
                    iv_countdown.setVisibility(View.GONE);
                    switchRecord();
                }

            }
        }, 1000);

    }

    /**
     * 前后摄像头切换
     */
    public void switchCamera() {
        // Flips the camera and shows the flashlight button only for the rear camera; mFlashOpen
        // itself is left as it was.
        mFront = !mFront;
        mTXCameraRecord.switchCamera(mFront);
        if (mFront) {
            record_flashlight.setVisibility(View.GONE);
        } else {
            record_flashlight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换闪光灯
     */
    public void switchFlash() {
        // The icon state and the SDK torch are driven from the same toggled flag.
        mFlashOpen = !mFlashOpen;
        record_flashlight.setActivated(mFlashOpen);
        mTXCameraRecord.toggleTorch(mFlashOpen);
    }

    /**
     * 退出拍摄界面
     */
    public void exitRecordAct() {
        // Same recorder teardown as onDestroy, including deleting all parts. Because
        // mTXCameraRecord is set to null here, the onDestroy that follows finish skips its own
        // teardown.
        if (mRecordProgressView!=null) mRecordProgressView.release();
        if (mTXCameraRecord != null) {
            mTXCameraRecord.stopBGM();
            mTXCameraRecord.stopCameraPreview();
            mTXCameraRecord.setVideoRecordListener(null);
            mTXCameraRecord.getPartsManager().deleteAllParts();
            mTXCameraRecord.release();
            mTXCameraRecord = null;
            mStartPreview = false;
        }
        finish();
    }

    /**
     * 导入视频
     */
    public void enterImportAct() {
        // Opens the trim screen for an existing video and forwards actid; this screen stays on the
        // back stack.
        Intent intent = new Intent(TXUGCVideoRecordActivity.this, TXUGCVideoTrimActivity.class);
        intent.putExtra("actid", actid);
        startActivity(intent);
    }

    /**
     * 进入导入页面前提示提示框
     *
     * @param action 0-import 1-close
     */
    public void showHaveVideoTips(final int action) {
        // The chosen import or close runs from the cancle callback; confirm does nothing.
        CommonUtils.showConfirmDialog(this, "取消","确定",
                getString(R.string.video_record_hasv_tips),
                DialogConstants.TYPE_TIPS, new CommonUtils.ConfirmCallback() {

                    @Override
                    public void confirm(String foldName) {

                    }

                    @Override
                    public void cancle() {
                        if (action == TIPS_ACTION_IMPORT) {
                            enterImportAct();
                        } else if (action == TIPS_ACTION_CLOSE) {
                            exitRecordAct();
                        }
                    }
                });
    }

    //弹出选择音乐（删除音乐？）
    public void initPopupWindow(View v){
        // The popup and its views are built once, while the click listeners are attached again on
        // every call. tv_01 reopens the music library, and tv_02 clears the song, its duration and
        // the trim button, so later starts and resumes skip every BGM call.
        if(popView==null){
            popView = getLayoutInflater().inflate(R.layout.popupwindow_recordmusic, null );
        }
        if(popupWindow==null){
            popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);	// 取得焦点
            //注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            //点击外部弹框消失
            popupWindow.setOutsideTouchable(true);
            ll_pop = (LinearLayout) popView.findViewById(R.id.ll_pop);
            tv_01 = (TextView) popView.findViewById(R.id.tv_01);
            tv_02 = (TextView) popView.findViewById(R.id.tv_02);
            tv_cancel = (TextView) popView.findViewById(R.id.tv_cancel);
        }
        ll_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow!=null) popupWindow.dismiss();
            }
        });
        tv_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow!=null) popupWindow.dismiss();
                Intent intent = new Intent(TXUGCVideoRecordActivity.this, MusicLibraryActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        tv_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow!=null) popupWindow.dismiss();
                locationMusicPath = "";
                mDurationMs = 0;
                record_musicedit.setVisibility(View.GONE);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow!=null) popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button; super is not called, so the screen closes only
        // through exitRecordAct.
        if (mRecordProgressView.getProgressTimes() > 0) {
            showHaveVideoTips(TIPS_ACTION_CLOSE);
        } else {
            exitRecordAct();
        }
    }

    /**
     * Limits a fraction to 0..1: -0.05 becomes 0, 1.2 becomes 1, and 0.4 is returned as is.
     */
    private float clamp(float valu){
        if (valu < 0) return 0;
        if (valu > 1) return 1;
        return valu;
    }
}
