/*
 * Lets the user pick a video through the system chooser, previews it with TXVideoEditer, and cuts
 * out a 10 to 30 second range before handing it to the edit screen. setContentView launches the
 * chooser, and onActivityResult passes the resolved path to init, which reads the duration, sets
 * the window of time the strip shows (fillWithTime), starts thumbnail extraction and wires up the
 * views. Two draggable handles over the thumbnail strip are turned into millisecond offsets by
 * calculateRange. Scrolling the strip adds exceedTime, so those offsets become absolute positions
 * in the file. mCurrentState tracks the player so that pause, resume and stop only call the editor
 * from matching states. onDone cuts and generates the file at recordPath, and onGenerateComplete
 * registers it and opens TXUGCVideoEditActivity.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FrameThumbnailAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.NativeVideo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.view.AutoHorizontalView;
import com.ixvavel.sixninexiu.view.txugc.FrameCache;
import com.ixvavel.sixninexiu.view.txugc.MusicCacheConfig;
import com.ixvavel.sixninexiu.view.txugc.PreprocessListener;
import com.ixvavel.sixninexiu.view.txugc.PreprocessManager;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TXUGCVideoTrimActivity extends NoTitleBaseActivity
        implements TXVideoEditer.TXVideoGenerateListener, TXVideoEditer.TXVideoPreviewListener {

    private static final String TAG = "ZalvoTia";
    /**
     * Total length of the chosen video in ms, read from the editor in init.
     */
    private long videoDuration;
    private AutoHorizontalView recyleview;
    private View mHandlerLeft;
    private View mHandlerRight;
    /**
     * Selection start in ms, measured from the left edge of the visible strip rather than the
     * file; exceedTime is added before playing or cutting.
     */
    private long mSelectedBeginMs;
    private long mSelectedEndMs;
    /**
     * Output file under the music cache directory, named with videoIndex.
     */
    private String recordPath;

    private TXVideoEditer mTXVideoEditer;

    private FrameLayout mPreview;
    private KeyguardManager mKeyguardManager;

    public static final int SLICE_COUNT = 7;   //缩略图的数量

    /**
     * Set once from the strip's measured width in the global layout callback; every conversion
     * between ms and pixels scales by this value.
     */
    private int mSlicesTotalLength;     //缩略图控件的宽度
    /**
     * Taken from the launching extras, -1 when absent, and forwarded unchanged to the edit screen.
     */
    private int actid = -1;
    /**
     * Time span the full strip width represents: 30 000 ms for videos longer than 30 s, otherwise
     * the whole duration.
     */
    private long fillWithTime;
    private FrameThumbnailAdapter coverListAdapter;
    private List<FrameCache.FrameItem> frameList = new ArrayList<>();
    private View trim_content;
    private Dialog mProcessingDialog;
    /**
     * Timestamp string that names the output file and identifies the NativeVideo handed on.
     */
    private String videoIndex;
    TextView trim_time;
    /**
     * Message codes handled by handler below; TRIME_START places the handles, TRIME_RESET
     * recomputes the range, UPDATA_COVER_BG refreshes the thumbnails.
     */
    private final int TRIME_START = 10;
    private final int TRIME_RESET = 11;
    private final int UPDATA_COVER_BG = 12;
    /**
     * Thumbnail count for the whole video, chosen so that SLICE_COUNT thumbnails span
     * fillWithTime.
     */
    int totalCount;
    PreprocessManager txugcPreprocessManager;
    /**
     * 视频播放器状态
     **/
    private static final int CODE_VIDEO_PLAY = 1;
    private static final int CODE_VIDEO_RESUME = 2;
    private static final int CODE_VIDEO_PAUSE = 3;
    private static final int CODE_VIDEO_STOP = 4;
    private static final int CODE_VIDEO_EDIT_ING = 8;
    //滑动的item 所占总时间
    private int exceedTime = 0 ;

    @Override
    protected void setContentView() {
       // The real layout is set later in init, only after a video is chosen; here only the chooser
       // is started.
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");

        if (getIntent().getExtras() !=null){
            actid = getIntent().getExtras().getInt("actid",-1);
        }
        // Request code 0; onActivityResult handles any result without checking it.
        startActivityForResult(Intent.createChooser(intent, "选择要导入的视频"), 0);
        mKeyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        mProcessingDialog = CommonUtils.createLoadingDialog(this, "正在处理", false);

        // Drops frames from an earlier session so the strip starts empty.
        FrameCache.getInstance().clear();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRIME_START:
                    // -1000 is clamped to a margin of 0, pinning the left handle to the strip
                    // start.
                    updateHandlerLeftPosition(-1000);
                    // Converts mSelectedEndMs to pixels, e.g. strip 700 px, end 30 000 of 30 000
                    // ms gives 700. The strip's x is then added because updateHandlerRightPosition
                    // expects a raw x and subtracts it.
                    float percent = ((1.0f) * mSlicesTotalLength) * (mSelectedEndMs * 1.0f / fillWithTime);
                    percent += recyleview.getX();
                    updateHandlerRightPosition(percent);
                    // Waits for the new layout params to apply, then reads the handles' real
                    // positions back into the range.
                    handler.sendEmptyMessageDelayed(TRIME_RESET,200);
                    break;
                case TRIME_RESET:
                    // Neither adjust flag is set, so the range is only recomputed and played.
                    calculateRange(false, false);
                    break;
                case UPDATA_COVER_BG:
                    // Posted by the preprocess callback; copies the cached frames into the shared
                    // list, creating the adapter on first use.
                    frameList.clear();
                    frameList.addAll(FrameCache.getInstance().getFrames());
                    if (coverListAdapter == null){
                        coverListAdapter = new FrameThumbnailAdapter(frameList);
                        recyleview.setAdapter(coverListAdapter);
                    }else{
                        coverListAdapter.notifyDataSetChanged();
                    }
                    break;

            }

        }
    };

    private int mCurrentState = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when the screen is not locked and onPause had paused the player.
        boolean isLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
        if (!isLocked && mCurrentState == CODE_VIDEO_PAUSE) {
            resumePlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The editor is null when the chooser was cancelled before init ran.
        if (mTXVideoEditer != null) {
            stopPlay();
            mTXVideoEditer.setVideoGenerateListener(null);
            mTXVideoEditer.cancel();
            mTXVideoEditer.release();
        }
        FrameCache.getInstance().clear();
        if (txugcPreprocessManager != null) {
            txugcPreprocessManager.release();
        }
        // Removes pending handle and thumbnail messages so none touch views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private void play() {
        // Holds the end time, not a length. For example, exceedTime 8571 with selection 0 to 30
        // 000 plays 8571 to 38 571.
        int length = exceedTime+ (int)mSelectedEndMs ;
        startPlay(exceedTime + (int)mSelectedBeginMs, length);
    }

    private void init(String inputPath) {
        setContentView(R.layout.activity_trim);

        mPreview = findViewById(R.id.preview);
        videoIndex =  ""+System.currentTimeMillis();
        recordPath = MusicCacheConfig.CACHE_DIR + "/trimmed_" + videoIndex + ".mp4";

        mTXVideoEditer = new TXVideoEditer(this);
        mTXVideoEditer.setVideoPath(inputPath);

        videoDuration = mTXVideoEditer.getTXVideoInfo().duration;
        Log.i(TAG, "video duration: " + videoDuration + "  宽 = " + mTXVideoEditer.getTXVideoInfo().width + " 高 = " + mTXVideoEditer.getTXVideoInfo().height);
        // Over 30 s the strip shows 30 s and the selection starts as 0 to 30 000. From 10 to 30 s
        // it shows the whole video. Otherwise a toast is shown and the activity finishes; the
        // return skips the remaining setup.
        if (videoDuration > 30 * 1000) {
            fillWithTime = 30 * 1000;
            mSelectedEndMs = 30 * 1000;
        } else if (videoDuration > 10 * 1000) {
            mSelectedEndMs = videoDuration;
            fillWithTime = videoDuration;
        } else {
            ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "导入的视频时长必须大于10秒");
            this.finish();
            return ;
        }


        // E.g. a 60 000 ms video gives 60 000 × 7 / 30 000 = 14 thumbnails, while a 20 s video
        // gives 7.
        totalCount = (int)(videoDuration  * SLICE_COUNT/fillWithTime);

        txugcPreprocessManager = new PreprocessManager(this, inputPath, totalCount, new PreprocessListener() {
            @Override
            public void process() {
                // Each progress report schedules a thumbnail refresh 300 ms later; success does
                // nothing extra.
                handler.sendEmptyMessageDelayed(UPDATA_COVER_BG,300);
            }
            @Override
            public void success() {

            }
        });

        // The preview must be initialised before initVideoFrameList posts TRIME_START, which leads
        // to play().
        initPlayerLayout();
        initVideoFrameList();

    }

    private void initPlayerLayout() {

        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = mPreview;
        param.renderMode = TXVideoEditConstants.PREVIEW_RENDER_MODE_FILL_EDGE;
        mTXVideoEditer.initWithPreview(param);
        // The preview listener lets onPreviewFinished restart the selection when playback ends.
        mTXVideoEditer.setTXVideoPreviewListener(this);
    }

    private void initVideoFrameList() {

        recyleview  = (AutoHorizontalView)findViewById(R.id.recyleview);
        mHandlerLeft = findViewById(R.id.handler_left);
        mHandlerRight = findViewById(R.id.handler_right);
        trim_content = findViewById(R.id.trim_content);
        trim_time = (TextView)findViewById(R.id.tv_trim_time);
        //添加滑动监听
        mHandlerLeft.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // The handle's x plus the touch offset inside it gives the new left margin in
                // parent coordinates.
                float newMarginLeft = v.getX() + ev.getX();
                updateHandlerLeftPosition(newMarginLeft);
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // The range is only recomputed on release; adjustLeft makes an over-long
                    // selection move this handle.
                    calculateRange(true, false);
                }
                return true;
            }
        });

        mHandlerRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // The right handle uses the raw screen x, which updateHandlerRightPosition
                // converts by subtracting the strip's x.
                updateHandlerRightPosition(ev.getRawX());
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    calculateRange(false, true);
                }
                return true;
            }
        });
        recyleview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Width is unknown until the first layout; the listener removes itself so it runs
                // once.
                recyleview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mSlicesTotalLength = recyleview.getWidth();
                Log.i(TAG, "slice edge: " + mSlicesTotalLength / SLICE_COUNT);
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

                frameList.clear();
                frameList.addAll(FrameCache.getInstance().getFrames());
                if (coverListAdapter == null){
                    coverListAdapter = new FrameThumbnailAdapter(frameList);
                    recyleview.setAdapter(coverListAdapter);
                }else{
                    coverListAdapter.notifyDataSetChanged();
                }
            }
        });

        recyleview.setOnSelectedPositionChangedListener(new AutoHorizontalView.OnSelectedPositionChangedListener() {

            // Filters repeated reports of the same item so playback is restarted only on a real
            // change.
            private int oldSelect = 0;

            @Override
            public void selectedPositionChanged(int selected) {
                if (oldSelect != selected) {
                    oldSelect = selected;
                    LogUtil2.d(TAG ,"滑动 选择的item "+ selected);
                    //视频总时长/ 帧图片数
                    exceedTime = (int)(selected * ((float) videoDuration / totalCount));
                    if (exceedTime<0){
                        exceedTime = 0 ;
                    }
                    LogUtil2.d(TAG ,"listview 滑出屏幕所占的时间" + exceedTime);
                    play();
                }
            }
        });
        // The 300 ms delay gives the layout time to run before the handles are placed.
        handler.sendEmptyMessageDelayed(TRIME_START,300);
    }

    /**
     * Bounds a fraction to 0..1 so handles past the strip edges map to 0 or fillWithTime.
     */
    private float clamp(float percent) {
        if (percent < 0) {
            return 0.0f;
        } else if (percent > 1) {
            return 1.0f;
        }
        return percent;
    }

    private void updateHandlerLeftPosition(float newMarginLeft) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHandlerLeft.getLayoutParams();
        // Keeps the left handle between 0 and the right handle; if its right edge would pass the
        // right handle, it sits flush against it.
        if (newMarginLeft + mHandlerLeft.getWidth() > mHandlerRight.getX()) {
            lp.leftMargin = (int) (mHandlerRight.getX() - mHandlerLeft.getWidth());
        } else if (newMarginLeft < 0) {
            lp.leftMargin = 0;
        } else {
            lp.leftMargin = (int)(newMarginLeft);
        }
        mHandlerLeft.setLayoutParams(lp);
    }

    private void updateHandlerRightPosition(float rawX) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHandlerRight.getLayoutParams();
        // The handle is placed by rightMargin, so the x becomes an offset in the strip and then a
        // distance from its right end. E.g. strip x 20, width 700, handle 30, rawX 420 gives
        // offset 400 and rightMargin 270.
        int newMarginLeft = (int) (rawX - recyleview.getX());
        // A touch left of the left handle's right edge gets a margin derived from the left
        // handle's position instead.
        if (newMarginLeft < mHandlerLeft.getX() + mHandlerLeft.getWidth()) {
            int margin = recyleview.getWidth() - (int) mHandlerLeft.getX() - mHandlerLeft.getWidth();
            newMarginLeft = margin - mHandlerLeft.getWidth();
        } else if (newMarginLeft > mSlicesTotalLength - mHandlerRight.getWidth()) {
            // Past the strip end the margin snaps to 0, aligning the handle with the strip's right
            // edge.
            newMarginLeft = 0;
        } else {
            newMarginLeft = mSlicesTotalLength - newMarginLeft - mHandlerRight.getWidth();
        }
        lp.rightMargin = newMarginLeft;
        mHandlerRight.setLayoutParams(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Converts the content URI to a file path. A null or empty path, or a cancelled pick,
            // finishes the activity since nothing has been laid out.
            String selectPath = CommonUtils.getPathFromUri(this, data.getData());
            Log.i(TAG, "Select file: " + selectPath);
            if (selectPath != null && !"".equals(selectPath)) {
                init(selectPath);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void calculateRange(boolean adjustLeft, boolean adjustRight) {
        //Calculate the position to the video file.
        float leftPercent = (mHandlerLeft.getX() - recyleview.getX()) * 1.0f / mSlicesTotalLength;
        float rightPercent = ((mHandlerRight.getX() + mHandlerRight.getWidth() - recyleview.getX()) * 1.0f / mSlicesTotalLength);
        float percentStart = clamp(leftPercent);
        float percentEnd = clamp(rightPercent);
        Log.i(TAG, "begin percent: " + percentStart + " end percent: " + percentEnd);
        mSelectedBeginMs = (long) (fillWithTime * percentStart);
        mSelectedEndMs = (long) (fillWithTime * percentEnd);
        Log.i(TAG, "new range: " + mSelectedBeginMs + "-" + mSelectedEndMs);
        updateRangeText();

        //超过极限值
        if ((mSelectedEndMs - mSelectedBeginMs) > 30 * 1000) {

            // The handle just released is moved so the span is exactly 30 s, and TRIME_RESET
            // recomputes after layout instead of playing now.
            if (adjustLeft) {
                //自动调整左滑块的位置
                updateHandlerLeftPosition(((float) mSlicesTotalLength) * (mSelectedEndMs - 30 * 1000) / fillWithTime);
                handler.sendEmptyMessageDelayed(TRIME_RESET,300);
                return ;
            } else if (adjustRight) {
                //自动调整右滑块的位置
                float pos = (((float) mSlicesTotalLength) * (mSelectedBeginMs + 30 * 1000) / fillWithTime+ recyleview.getX());
                updateHandlerRightPosition(pos);
                handler.sendEmptyMessageDelayed(TRIME_RESET,300);
                return ;
            }
        }
        // Otherwise the new range is previewed immediately.
        play();
    }

    public void onDone(View view) {
        Log.i(TAG, "trim to file path: " + recordPath + " range: " + mSelectedBeginMs + " - " + mSelectedEndMs);
        long second = 0 ;
         // Length is rounded up to whole seconds: 10 001 ms is 11 s, 30 000 is 30 and 30 001 is
         // 31, which is rejected.
         if(((mSelectedEndMs - mSelectedBeginMs)%1000) > 0){
             second =  (mSelectedEndMs - mSelectedBeginMs)/1000  + 1;
         }else{
             second =  (mSelectedEndMs - mSelectedBeginMs)/1000 ;
         }
        if (second>=10 && second<=30) {
            if (mProcessingDialog != null && !mProcessingDialog.isShowing()) {
                mProcessingDialog.show();
            }
            // Absolute cut points add the strip's scroll offset to the handle range.
            long trimStartTime = mSelectedBeginMs + exceedTime ;
            long trimEndTime = mSelectedEndMs + exceedTime ;
            stopPlay();
            // EDIT_ING makes pausePlay and stopPlay do nothing until onGenerateComplete resets the
            // state to 0.
            mCurrentState = CODE_VIDEO_EDIT_ING;
            //从startTime到endTime剪裁,时间单位是ms
            LogUtil2.d(TAG," trimStartTime = "+trimStartTime +" trimEndTime = "+ trimEndTime);
            mTXVideoEditer.setCutFromTime(trimStartTime, trimEndTime);
            mTXVideoEditer.setVideoGenerateListener(this);
            //通过反射将 mPreProcessStart 置为 false
            try {
                Field preProcess = TXVideoEditer.class.getDeclaredField("mPreProcessStart");
                preProcess.setAccessible(true);
                preProcess.set(mTXVideoEditer, false);
                preProcess.setAccessible(false);
            } catch (Exception e) {
            }
            // Runs asynchronously; the result arrives in onGenerateComplete.
            mTXVideoEditer.generateVideo(TXVideoEditConstants.VIDEO_COMPRESSED_720P, recordPath);
        } else {
            ToastUtils.showShortToast(this, "裁剪的视频时长要在10-30秒");
        }
    }

    public void startPlay(long startTime, long endTime) {
        mTXVideoEditer.startPlayFromTime(startTime, endTime);
        mCurrentState = CODE_VIDEO_PLAY;
    }

    public void pausePlay() {
        // Pauses only an active player, so a pause while idle, stopped or editing has no effect.
        if (mCurrentState == CODE_VIDEO_RESUME || mCurrentState == CODE_VIDEO_PLAY) {
            mTXVideoEditer.pausePlay();
            mCurrentState = CODE_VIDEO_PAUSE;
        }
    }

    public void resumePlay() {
        if (mCurrentState == CODE_VIDEO_PAUSE) {
            mTXVideoEditer.resumePlay();
            mCurrentState = CODE_VIDEO_RESUME;
        }
    }

    public void stopPlay() {
        // Stops from every state except idle (0) and editing.
        if (mCurrentState == CODE_VIDEO_RESUME || mCurrentState == CODE_VIDEO_PLAY
                || mCurrentState == CODE_VIDEO_STOP || mCurrentState == CODE_VIDEO_PAUSE) {
            mTXVideoEditer.stopPlay();
            mCurrentState = CODE_VIDEO_STOP;
        }
    }

    @Override
    public void onPreviewProgress(int time) {
    }

    @Override
    public void onPreviewFinished() {
        // Restarts the current selection, so the preview loops.
        play();
    }

    public void onCancle(View view) {
        this.finish();
    }

    private void updateRangeText() {
        // Uses the same round-up as onDone so the label matches the 10 to 30 s check.
        if (((mSelectedEndMs - mSelectedBeginMs)%1000)> 0){
            trim_time.setText("时长: " + ((mSelectedEndMs - mSelectedBeginMs) / 1000+1) + "s");
        }else {
            trim_time.setText("时长: " + ((mSelectedEndMs - mSelectedBeginMs) / 1000) + "s");
        }

    }

    @Override
    public void onGenerateProgress(float progress) {
    }

    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
        if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
            mProcessingDialog.dismiss();
        }
        // On success the file is stored as an imported NativeVideo, and videoIndex and actid go to
        // the edit screen before this one closes.
        if (result.retCode == TXVideoEditConstants.GENERATE_RESULT_OK) {
            NativeVideo nativeVideo = new NativeVideo();
            nativeVideo.setVideoIndex(videoIndex);
            nativeVideo.setNativeRecordPath(recordPath);
            nativeVideo.setImportVideo("1");
            ZalvoTiaApplication.setVideoDataInfo(nativeVideo);

            Intent intent = new Intent(TXUGCVideoTrimActivity.this, TXUGCVideoEditActivity.class);
            intent.putExtra("videoIndex", videoIndex);
            intent.putExtra("actid", actid);
            startActivity(intent);
            TXUGCVideoTrimActivity.this.finish();
        } else {
            // On failure the SDK's message is shown and the user stays here to retry.
            ToastUtils.showToast(ZalvoTiaApplication.applicationContext, result.descMsg);
        }
        // Returns to idle so later play() calls set PLAY again.
        mCurrentState = 0;
    }

}
