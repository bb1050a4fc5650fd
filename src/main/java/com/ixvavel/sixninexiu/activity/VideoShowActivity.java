/*
 * Plays a vertically swiped list of short videos, passed in through the intent, one at a time in a
 * single shared player. One inflated container holds the IjkVideoViewNew and is moved between
 * pages by the page transformer. When a page settles at offset 0 and is not the page already
 * loaded, the container leaves its old parent and joins the new page, and the player is resized
 * from the video's width and height. The stream then starts through the application proxy URL. A
 * MicroVideoRoomFragment is added once; after that it is only refreshed by handler message 1,
 * which binds whatever the playVideo request stored in currentVideInfo. When the activity was
 * opened with from equal to 1, scrolling near the end of the list can append the next newList
 * page.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ijkplayer.widget.media.IjkVideoViewNew;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.VideoPagerAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MicroVideoHallBean;
import com.ixvavel.sixninexiu.bean.VideoRoomBean;
import com.ixvavel.sixninexiu.bean.Videos;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.MicroVideoRoomFragment;
import com.ixvavel.sixninexiu.im.IMAppContext;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.VerticalViewPager;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoShowActivity extends AppCompatActivity implements IMediaPlayer.OnCompletionListener,IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener
{
    protected IjkVideoViewNew mIjkVideoView;

    /**
     * The same key names the list extra read from the intent and the single-video argument handed
     * to the fragment.
     */
    public static final String VIDEO_SHOW_DATA = "live_show_data";
    public static final String VIDEO_SHOW_INDEX = "live_show_index";
    /**
     * Tag under which the room fragment is added in the one-time transaction in
     * loadVideoAndChatRoom.
     */
    public static final String TAG_ROOM_FRAGMENT = "RoomFragment";
    private VerticalViewPager mViewPager;
    private ArrayList<Videos> listObj;
    private VideoPagerAdapter liveShowPagerAdapter;
    /**
     * Index of the selected page. onPageSelected updates it, and the transformer, loaders and
     * handler all read it.
     */
    private int mCurrentIndex;
    /**
     * Index of the page that now hosts mContainer. It starts at -1 so the first page, even at
     * index 0, passes the transformer's change check.
     */
    private int mLastRoomIndex = -1;
    /**
     * Set after the fragment is added, so later pages reuse it instead of adding another.
     */
    private boolean isInited = false;
    /**
     * Single view holding the player. It is reparented into whichever page is current rather than
     * inflated per page.
     */
    private View mContainer;
    private String currentVideoUrl;
    private MicroVideoRoomFragment videoPlayFragment;
    private int screenWidth;
    private int currentid=0;
    /**
     * Page number for the next newList request. It starts at the intent's count plus one and grows
     * after each non-empty successful response.
     */
    private int mCount=0;
    /**
     * Gate against overlapping list requests. It is cleared when a request is fired and set again
     * on success or failure.
     */
    private boolean canLoadMore=true;
    /**
     * Set when a qualifying scroll triggers loading. Fetched items are appended only while it is
     * still true.
     */
    private boolean isUP=false;
    private boolean isDown=false;
    private AudioManager audioManager;
    /**
     * Origin flag from the intent. Paging more videos is attempted only when it equals 1.
     */
    private int from=0;
    ImageView iv_bg;
    private static final String TAG = "VideoShowActivity";

    @Override
    protected void onPause()
    {
        StatsTracker.onObjectPause((Object) this);
        StatsTracker.onActivityPause(this);

        // Pauses only an actually playing player; onResume calls start again whether or not
        // anything was paused.
        if (mIjkVideoView != null && mIjkVideoView.isPlaying())
        {

            mIjkVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        StatsTracker.onObjectResume((Object) this);
        StatsTracker.onActivityResume(this);

        if (mIjkVideoView != null)
        {
            mIjkVideoView.start();
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ns_activity_video_show);
        UMShareAPI.get(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A missing or empty list cannot be shown, so a short toast appears and the activity
        // closes before any view setup.
        listObj = (ArrayList<Videos>) getIntent().getSerializableExtra(VIDEO_SHOW_DATA);
        if (listObj == null || listObj.size() <= 0)
        {
            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"获取视频出错!");
            this.finish();
            return;
        }

        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        // The "id" extra carries the starting list index as text. Integer.parseInt throws on
        // non-numeric text, and the value must lie within listObj's bounds.
        if(TextUtils.isEmpty(id)){
            finish();
            return;
        }
        position = Integer.parseInt(id);
        currentid = listObj.get(position).getVideoid();
        LogUtil2.d("oncreate  = "+currentid);
        // The caller's count names pages already fetched, so a count of 2 makes the first request
        // ask for page 3.
        mCount = intent.getIntExtra("count",0) + 1;
        from = intent.getIntExtra("from",0);
        mCurrentIndex = position;

        // initUI must run first because initData's transformer uses mContainer and the pager found
        // there.
        initUI();
        initData();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        IMAppContext.getInstance().pushActivity(this);
        screenWidth = ZalvoTiaApplication.getScreenWidth(this);
    }

    private void initData()
    {
        liveShowPagerAdapter = new VideoPagerAdapter(listObj);
        mViewPager.setAdapter(liveShowPagerAdapter);
        // Scroll callbacks drive both the current index and the decision to fetch more videos.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {

                mCurrentIndex = position;
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Loading is considered only when the reported position is below mCurrentIndex and
                // within three items of the end. With 10 items, position 7 gives 10 - 7 = 3 and
                // qualifies, while position 6 does not.
                if(mCurrentIndex>position){
                    if (listObj.size() - position <= 3 && canLoadMore) {
                        isUP = true;
                        isDown = false;
                        // For other origins isUP is set but no request is made.
                        if(from == 1){
                            canLoadMore = false;
                            getData();
                        }
                    }
                }else if(mCurrentIndex<position){
                    isUP = false;
                    isDown=true;
                }else{
                    int i = mCurrentIndex;
                }


            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // All page placement work happens here: the transformer is called for every visible page
        // on each scroll step, and it picks out the one settled page.
        mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position)
            {
                ViewGroup pageContainer = (ViewGroup) page;

                Log.w("RRRRRR", "page.id == " + page.getId() + ", position == " + position
                        + ", mCurrentIndex == " + mCurrentIndex + ", mLastRoomIndex == " + mLastRoomIndex);
                // Matches the page whose view id equals mCurrentIndex, so page ids must equal
                // their list index. Requiring offset 0 waits until the page is fully settled.
                // Comparing with mLastRoomIndex stops the repeated transform calls from reloading
                // the same page.
                if ((pageContainer.getId() == mCurrentIndex)
                        && position == 0
                        && mCurrentIndex != mLastRoomIndex)
                {
                    // A view can have only one parent, so the container must leave the previous
                    // page before addView below. The old page's cover image is shown again for
                    // when the user swipes back to it.
                    if (mContainer.getParent() != null && mContainer.getParent() instanceof ViewGroup)
                    {
                        ViewGroup parent = (ViewGroup) mContainer.getParent();
                        parent.removeView(mContainer);
                        ImageView imageView = (ImageView) parent.findViewById(R.id.iv_bg);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.bringToFront();
                        Log.w(getClass().getSimpleName() + "RRRRRR", "transformPage: 符合条件2 被完全划出去，先进行移除");
                    }

                    Log.w(getClass().getSimpleName() + "RRRRRR", "符合条件3 进行添加");
                    loadVideoAndChatRoom(pageContainer);
                }
            }
        });
        // Jumps to the starting index without animation.
        mViewPager.setCurrentItem(mCurrentIndex, false);
    }

    /**
     * Fetches details for one video id. On code 200 it stores the data, keeping the previous value
     * when data is null, and sends message 1 after 300 ms to bind it into the fragment. Failures
     * are ignored.
     */
    private void checkLiveStatus(int id)
    {
        LogUtil2.d("id");
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("videoid", id);

        client.get("http://api.liveshow.example/dynamic/videoshort/playVideo", params, new BaseJsonHttpResponseHandler<VideoRoomBean>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, VideoRoomBean response) {
                if(response != null && response.getCode() == 200){
                    if(response.getData() != null  ){
                        currentVideInfo = response.getData();
                    }
                    handler.sendEmptyMessageDelayed(1, 300);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, VideoRoomBean errorResponse) {
            }

            @Override
            protected VideoRoomBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Malformed JSON is logged and yields null, which onSuccess skips.
                Gson gson = new GsonBuilder().create();
                VideoRoomBean data = null;
                try {
                    data = gson.fromJson(rawJsonData, VideoRoomBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
    }

    private void loadVideoAndChatRoom(ViewGroup pageContainer)
    {
        Videos videos = listObj.get(mCurrentIndex);
        // The detail request is asynchronous, so on the first load currentVideInfo below normally
        // is still null and the fragment gets the list item instead.
        checkLiveStatus(videos.getVideoid());
        //处理 fragment
        if (!isInited)
        {
            if (videoPlayFragment == null)
            {
                videoPlayFragment =  new MicroVideoRoomFragment();
            }
            Bundle bungle = new Bundle();

            if (currentVideInfo == null) {
                bungle.putSerializable(VIDEO_SHOW_DATA, videos);
            }
            else
            {
                bungle.putSerializable(VIDEO_SHOW_DATA, currentVideInfo);
            }
            bungle.putInt(VIDEO_SHOW_INDEX, mCurrentIndex);
            bungle.putInt("from", from);
            videoPlayFragment.setArguments(bungle);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_show_frag, videoPlayFragment, TAG_ROOM_FRAGMENT)
                    .commit();
            isInited = true;
        }
        else
        {
            videoPlayFragment.dismissPanels();
            if (videoPlayFragment != null)
            {
                handler.sendEmptyMessage(1);
            }
        }




        // Stops the previous video before the container moves to the new page.
        if (mIjkVideoView.isPlaying())
        {
            mIjkVideoView.stopPlayback();
        }

        String url = videos.getVideourl();
        reLayoutIjkView(videos);
        // With an empty URL nothing is attached and mLastRoomIndex stays the same, so the
        // transformer tries this page again on its next call.
        if (!TextUtils.isEmpty(url))
        {
            iv_bg = (ImageView) pageContainer.findViewById(R.id.iv_bg);
            startPlay(url);
            pageContainer.addView(mContainer);
            // The cover stays on top of the player until onInfo hides it 200 ms after the first
            // video frame renders.
            iv_bg.setVisibility(View.VISIBLE);
            iv_bg.bringToFront();
            mLastRoomIndex = mCurrentIndex;
        }
    }

    /**
     * 根据视频宽高比例重新设置视频显示界面
     */
    private void reLayoutIjkView(Videos videos)
    {
        if (videos == null)
        {
            return;
        }
        int screenWidth = ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext);
        int screenHeight = ZalvoTiaApplication.getScreenHeight(ZalvoTiaApplication.applicationContext);
        int videoWidth = videos.getW();
        int videoHeight = videos.getH();
        ViewGroup.LayoutParams params = mIjkVideoView.getLayoutParams();
        // Only source 1 with known dimensions gets an explicit size; anything else fills the
        // parent.
        if (videos.getSource() == 1 && videoWidth > 0 && videoHeight > 0) {
            float videoRatio = videoWidth / (float) videoHeight;
            float deviceRatio = screenWidth / (float) screenHeight;
            LogUtil2.d("videoRatio  = "+videoRatio+"deviceRatio = "+deviceRatio);
            // A tall video that is still wider in ratio than the screen takes at least the screen
            // height, and its width follows the ratio. On a 1080x1920 screen (0.5625), a 720x1080
            // video (0.667) gets height max(1920, 1080) = 1920 and width 1920 * 720 / 1080 = 1280.
            if (videoRatio <= 0.75 && videoRatio > deviceRatio) {
                params.height = screenHeight <= videos.getH() ? videos.getH() : screenHeight;
                params.width = params.height * videos.getW() / videos.getH();
            } else {
                params.width = screenWidth <= videoWidth ? videoWidth : screenWidth;
                params.height = params.width * videoHeight / videoWidth;
            }
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mIjkVideoView.setLayoutParams(params);
    }



    private void initUI()
    {
        mViewPager = (VerticalViewPager) findViewById(R.id.view_pager);
        // Inflated without a parent because it is attached to a page only later, in
        // loadVideoAndChatRoom.
        mContainer = LayoutInflater.from(this).inflate(R.layout.ns_video_room_container, null);
        mIjkVideoView = (IjkVideoViewNew) mContainer.findViewById(R.id.ijkPlayer);
        ViewGroup.LayoutParams rlp = mIjkVideoView.getLayoutParams();
        if (currentVideInfo!=null&&listObj.get(mCurrentIndex).getSource()==1){
            rlp.height = listObj.get(mCurrentIndex).getH();
        }else{
            rlp.width = ZalvoTiaApplication.getScreenHeight(ZalvoTiaApplication.applicationContext);
        }
        // Width ends as the screen width here; reLayoutIjkView sets the final size for each video
        // before playback.
        rlp.width = ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext);
        mIjkVideoView.setLayoutParams(rlp);
        // This activity receives info, error and completion events from the player.
        mIjkVideoView.setOnInfoListener(this);
        mIjkVideoView.setOnErrorListener(this);
        mIjkVideoView.setOnCompletionListener(this);
        videoPlayFragment = new MicroVideoRoomFragment();
    }

    /**
     * Latest details from playVideo. The network callback, the handler and loadVideoAndChatRoom
     * all share it.
     */
    private VideoRoomBean.VideoInfo currentVideInfo;
    /**
     * Runs on the thread that creates the activity, so the binding and playback work it triggers
     * happens there rather than on the HTTP callback's thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    if (videoPlayFragment != null)
                    {
                        videoPlayFragment.bindVideoInfo(currentVideInfo);
                    }
                    break;
                case 2:
                    startPlay(listObj.get(mCurrentIndex).getVideourl());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Starting index parsed from the "id" extra in onCreate.
     */
    private int position = 0;

    private void startPlay(String url)
    {
        if (mIjkVideoView.isPlaying())
        {
            mIjkVideoView.stopPlayback();
        }
        // Plays the proxy's URL for the source rather than the source URL itself, and keeps it in
        // currentVideoUrl.
        currentVideoUrl = ZalvoTiaApplication.getProxy().getProxyUrl(url);
        mIjkVideoView.setVideoPath(currentVideoUrl);
        mIjkVideoView.start();
    }

    public void stopPlay()
    {
        if (mIjkVideoView != null)
        {
            // Stops and releases the player, then clears the field; the lifecycle methods check
            // for null before touching it.
            mIjkVideoView.stopPlayback();
            mIjkVideoView.release(true);
            mIjkVideoView = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mIjkVideoView != null)
        {
            // Stops playback and takes the activity off the IM activity stack it joined in
            // onCreate.
            mIjkVideoView.stopPlayback();
        }
        IMAppContext.getInstance().popActivity(this);
    }



    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        LogUtil2.d("VideoShow","短视频播放完成");
        mIjkVideoView.seekTo(0);
        mIjkVideoView.start();
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra)
    {
        switch (what)
        {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                Log.e(TAG, "MEDIA_INFO_BUFFERING_START:");
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.e(TAG, "MEDIA_INFO_BUFFERING_END:");
                break;
            case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                Log.e(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                break;
            case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                Log.e(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                break;
            case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                Log.e(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                break;
            case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                Log.e(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                break;
            case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                Log.e(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                break;
            case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                Log.e(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                Log.e(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                break;
            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                Log.e(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                Log.e(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // Hides the cover 200 ms after the first frame renders. iv_bg is null until a page
                // has started playback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (iv_bg != null) {
                            iv_bg.setVisibility(View.GONE);
                        }
                    }
                },200);
                break;
        }
        return false;
    }

    private void getData()
    {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        // Asks the list endpoint for page mCount.
        params.put("page", mCount);
        client.get("http://api.liveshow.example/dynamic/videoshort/newList", params, new BaseJsonHttpResponseHandler<MicroVideoHallBean>()
        {
            @Override
            public void onStart() {
                super.onStart();
                // Cleared again at request start, so scrolls during the request cannot fire
                // another.
                canLoadMore = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MicroVideoHallBean response)
            {
                canLoadMore = true;
                if (response != null && response.getCode() == 200)
                {
                    if (response.getData() != null)
                    {
                        if (response.getData().size() > 0) {
                            ArrayList<Videos> videos = new ArrayList<Videos>();
                            for (int i = 0; i < response.getData().size(); i++) {
                                // Items with isAct equal to 1 are dropped. If 20 come back and 2
                                // are flagged, 18 remain.
                                if (response.getData().get(i).getIsAct() != 1) {
                                    videos.add(response.getData().get(i));
                                }
                            }
                            // Results are appended only if isUP is still set; a downward scroll in
                            // the meantime clears it and the batch is discarded. mCount still
                            // advances either way.
                            if (isUP) {
                                VideoShowActivity.this.listObj.addAll(videos);
                                VideoShowActivity.this.liveShowPagerAdapter.notifyDataSetChanged();
                                mViewPager.getAdapter().notifyDataSetChanged();
                                isUP = false;
                            }
                            mCount++;
                        }
                    }
                }else if(response != null){
                    if(response.getCode()==400){
                        if(TextUtils.isEmpty(response.getMessage())){
                            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"获取视频失败!");
                        }else{
                            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,response.getMessage());

                        }
                    }else{
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"获取视频失败!"+"错误代码:" + response.getCode());

                    }
                    VideoShowActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MicroVideoHallBean errorResponse)
            {
                // A transport failure only reopens the gate, so the next qualifying scroll retries
                // the same page.
                canLoadMore = true;
            }

            @Override
            protected MicroVideoHallBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable
            {
                Gson gson = new GsonBuilder().create();
                MicroVideoHallBean data = null;
                try
                {
                    data = gson.fromJson(rawJsonData, MicroVideoHallBean.class);
                }
                catch (JsonSyntaxException e)
                {
                    e.printStackTrace();
                }
                return data;
            }
        });
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a fragment any key closes the activity.
        if (videoPlayFragment == null) {
            finish();
            return super.onKeyDown(keyCode, event);
        } else {
            // Back first closes the face panel if it is open and otherwise finishes. super is not
            // called, so the default back handling does not run.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (videoPlayFragment.isFaceVisible()) {
                    videoPlayFragment.closeFacePanel();
                } else {
                    finish();
                }
                return false;
            }
            AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            switch (keyCode) {
                // Volume keys adjust STREAM_MUSIC with the system volume panel shown, and the key
                // is consumed so the default handling does not adjust it again.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_DTMF, AudioManager.ADJUST_RAISE, 0);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_DTMF, AudioManager.ADJUST_LOWER, 0);
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share SDK set up in onCreate.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
