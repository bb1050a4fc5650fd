/*
 * Plays recommended short videos in a vertical pager, one page per video, with a single ijk player
 * container (roomView) moved into whichever page has settled on screen. A pull-to-refresh layout
 * wraps the pager: refresh is allowed only on the first page and load-more only on the last. Both
 * call the same recommend endpoint, and currentPosition decides whether the results replace or
 * extend the list. onPageSelected records the selected page and video, and the page transformer
 * then attaches the player and starts it. Hide, resume, pause and broadcast callbacks pause or
 * resume that player and keep the screen on only while the feed is visible, and a logout broadcast
 * clears the feed and reloads it.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ijkplayer.widget.media.IjkVideoViewNew;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.VideoRoomPagerAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MicroVideoRecommendBean;
import com.ixvavel.sixninexiu.bean.VideoRoomBean;
import com.ixvavel.sixninexiu.common.AppConfig;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.GuidePageHelper;
import com.ixvavel.sixninexiu.common.util.GuideViewUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.VerticalViewPager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.apache.http.Header;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MicroVideoRecommendFragment extends BaseLazyFragment implements OnLoadmoreListener, OnRefreshListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {


    private View rootView;
    private VideoRoomPagerAdapter pagerAdapter;
    private VerticalViewPager viewPager;
    private SmartRefreshLayout refreshLayout;
    /**
     * Index of the selected page; set by onPageSelected and reset to 0 by onRefresh.
     */
    private int currentPosition = 0;
    /**
     * Index of the page that now holds the player. -1 means none, which lets the transformer
     * attach it to the next settled page.
     */
    private int playingPosition = -1;
    /**
     * Container holding the player; it has at most one parent page at a time and is moved between
     * pages.
     */
    View roomView;
    VideoRoomBean.VideoInfo currentVideo;
    IjkVideoViewNew player;
    View guideView;
    /**
     * Starts true so onResume does not start playback before onHiddenChanged or a "recommend_hide"
     * broadcast reports the feed as shown.
     */
    boolean hidden = true;
    /**
     * Set by the logout broadcast and cleared by the next resumePlayback, which then skips
     * starting the player once.
     */
    boolean logout = false;

    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil2.d("-----onCreateView----");
        // Inflation and setup run only on the first call; later calls return the same view with
        // its pager, adapter and player intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mv_recommend_layout, null);
            initViewPager(inflater);
            initAdapter();
        }

        return rootView;
    }

    private void initViewPager(LayoutInflater inflater) {

        viewPager = (VerticalViewPager) rootView.findViewById(R.id.vvp_content);

        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Only records the selection; the player is moved later in transformPage, once the
                // page is fully in place.
                currentVideo = pagerAdapter.getVideo(currentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Moves the shared player into the page once it has settled fully on screen
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                ViewGroup layout = (ViewGroup) page;
                if (currentVideo != null) {
                    LogUtil2.d("---------------------" + position);
                    // The page's tag must be an Integer holding its video id; it is unboxed here
                    // to compare with the current video. position is exactly 0 only when the page
                    // sits fully on screen. The playingPosition check stops the player from being
                    // reattached and restarted on every later transform of the same page.
                    if ((Integer) layout.getTag() == currentVideo.getVideoid() && position == 0 && currentPosition != playingPosition) {

                        LogUtil2.d("enter == ");
                        // A View can have only one parent, so the container is taken off the
                        // previous page before addView.
                        if (roomView.getParent() != null && roomView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) roomView.getParent()).removeView(roomView);
                        }

                        updatePlayerLayout();
                        // Index 0 places the player below the page's other children, which are
                        // drawn over it.
                        layout.addView(roomView, 0);
                        startPlay(currentVideo.getVideourl());
                        playingPosition = currentPosition;
                    }
                }
            }
        });

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.swr_pull_root);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                // Pull-to-refresh is possible only at the first page.
                if (currentPosition == 0) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean canLoadmore(View content) {
                // Load-more is possible only at the last page; with an empty adapter the last
                // index is -1, so only refresh is possible.
                if (currentPosition == pagerAdapter.getCount() - 1) {
                    return true;
                }
                return false;
            }
        });

        initPlayerView(inflater);

    }


    private void initPlayerView(LayoutInflater inflater) {
        roomView = inflater.inflate(R.layout.ns_video_room_container, null);
        player = (IjkVideoViewNew) roomView.findViewById(R.id.ijkPlayer);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
    }

    private void updatePlayerLayout() {
        // The player view is sized to the video only when source is 1 and both dimensions are
        // positive; otherwise it fills its parent.
        if (currentVideo == null) return;
        int winWidth = ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext);
        int winHeight = ZalvoTiaApplication.getScreenHeight(ZalvoTiaApplication.applicationContext);
        int width = currentVideo.getW();
        int height = currentVideo.getH();

        float videoRatio = 0;
        ViewGroup.LayoutParams lp = player.getLayoutParams();
        LogUtil2.d("source  = " + currentVideo.getSource() + "h" + currentVideo.getH() + "w" + currentVideo.getW());
        if (currentVideo.getSource() == 1 && width > 0 && height > 0) {
            videoRatio = width / (float) height;
            float deviceRatio = winWidth / (float) winHeight;
            LogUtil2.d("videoRatio  = " + videoRatio + "deviceRatio = " + deviceRatio);
            // Wide videos (ratio over 0.75) and videos no taller than the screen fit by width;
            // taller portrait videos fit by height and are cropped at the sides. Example: on a
            // 1080x1920 screen, a 1280x720 video gives width max(1080, 1280) = 1280 and height
            // 1280*720/1280 = 720. On a 1080x2340 screen (about 0.46), a 1080x1920 video (0.5625)
            // takes the height branch: height 2340, width 2340*1080/1920 = 1316.
            if (videoRatio > 0.75f || videoRatio <= deviceRatio) {

                // The larger of the screen size and the video size is used, so the fitted side is
                // never smaller than either.
                width = winWidth > width ? winWidth : width;
                height = width * currentVideo.getH() / currentVideo.getW();
                lp.width = width;
                lp.height = height;
            } else {
                height = winHeight > height ? winHeight : height;
                width = height * currentVideo.getW() / currentVideo.getH();
                lp.height = height;
                lp.width = width;
            }
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        player.setLayoutParams(lp);
    }


    private void initAdapter() {
        // The adapter is given this fragment's child FragmentManager rather than the activity's.
        pagerAdapter = new VideoRoomPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void loadRecommendList() {
        NSHttpClient client = NSHttpClient.getInstance();
        // No parameters are sent, so refresh and load-more make identical requests; handleSuccess
        // tells them apart by currentPosition.
        client.get("http://api.videoapp.example/dynamic/videoshort/recommendList", new RequestParams(), new BaseJsonHttpResponseHandler<MicroVideoRecommendBean>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, MicroVideoRecommendBean o) {
                handleFailure(i, headers, throwable, s, o);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, MicroVideoRecommendBean microVideoRecommendBean) {
                handleSuccess(i, headers, s, microVideoRecommendBean);
            }

            @Override
            protected MicroVideoRecommendBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseRecommendBean(rawJsonData, isFailure);
            }

            public void handleSuccess(int i, Header[] headers, String s, MicroVideoRecommendBean microVideoRecommendBean) {
                if (microVideoRecommendBean != null) {
                    if (microVideoRecommendBean.getCode() == 200) {
                        // A 200 reply with an empty or missing list only shows the "no more"
                        // toast; the pages already loaded are kept.
                        if (microVideoRecommendBean.getData() != null && microVideoRecommendBean.getData().size() > 0) {
                            LogUtil2.d("----getdata----");
                            if (pagerAdapter != null) {


                                // currentPosition 0 (first load, or after onRefresh() resets it) replaces
                                // the list. playingPosition is reset so the transformer attaches
                                // the player again. Any other position appends the new videos and
                                // moves one page forward after 1200 ms.
                                if (currentPosition == 0) {
                                    playingPosition = -1;
                                    currentVideo = microVideoRecommendBean.getData().get(0);
                                    pagerAdapter.replaceVideos(microVideoRecommendBean.getData());
                                } else {

                                    pagerAdapter.addVideos(microVideoRecommendBean.getData());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // currentPosition is read when the delayed runnable
                                            // runs, so the pager moves one page past wherever the
                                            // user is at that moment.
                                            viewPager.setCurrentItem(currentPosition + 1, true);
                                            pagerAdapter.notifyDataSetChanged();
                                        }
                                    }, 1200);
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "没有更多了，今天的推荐打烊了~");
                        }
                    } else {
                        // Uses the server message when present, else a fixed fallback.
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, TextUtils.isEmpty(microVideoRecommendBean.getMessage()) ? "获取视频失败!" : microVideoRecommendBean.getMessage());
                    }

                } else {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "服务器异常！");
                }
                // Runs on every path, including the toast-only ones, so the indicator that started
                // the request is always closed.
                finishRefresh();

            }

            public void handleFailure(int i, Header[] headers, Throwable throwable, String s, MicroVideoRecommendBean microVideoRecommendBean) {
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "服务器异常！");
                finishRefresh();
            }

            protected MicroVideoRecommendBean parseRecommendBean(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                MicroVideoRecommendBean recommendBean = null;
                try {
                    recommendBean = gson.fromJson(rawJsonData, MicroVideoRecommendBean.class);
                } catch (JsonSyntaxException e) {
                    // The null result, when it reaches handleSuccess for a successful reply, shows
                    // the generic server error toast.
                    e.printStackTrace();
                }
                return recommendBean;
            }

        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil2.d("-----onHiddenChanged----");
        if (!hidden) {
            // Showing the feed with no pages triggers a refresh, which loads the first batch
            // through onRefresh.
            if (pagerAdapter != null && pagerAdapter.getCount() == 0) {
                refreshLayout.autoRefresh();
            }
        }
        // Stored before pausing or resuming so that onResume, onPause and the delayed guide check
        // see the new visibility.
        this.hidden = hidden;
        if (hidden) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    private void resumePlayback() {

        // The screen stays on while the feed is visible; pausePlayback clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // After a logout the list has been cleared and is reloading, so the old video is not
        // restarted; the flag is consumed here.
        if (logout) {
            logout = false;
            return;
        }

        if (player != null) {
            if (currentVideo != null) {
                player.start();
            }
        }
    }

    private void pausePlayback() {

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.d("onResume = false");
        // Playback restarts only if the feed is visible and a video has been chosen.
        if (!hidden) {
            if (currentVideo != null) {
                player.start();
            }
        }
        if (AppConfig.getInstance().isFirstShortVideo()) {
            // The guide shows 500 ms later, and only if the feed is still visible then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!hidden) {
                        showGuide();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil2.d("onResume = false");
        // When the feed is hidden, pausePlayback has already paused the player.
        if (!hidden) {
            if (player != null && player.isPlaying()) {
                player.pause();

            }
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // currentPosition is left as it is, so the results are appended. With a one-page list the
        // last page is also position 0, so load-more there replaces the list instead.
        loadRecommendList();
    }

    /**
     * Setting currentPosition to 0 makes handleSuccess replace the list. onLoadmore() keeps the position,
     * so its results are appended.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        currentPosition = 0;
        loadRecommendList();
    }

    public void finishRefresh() {
        // Both states are checked because either a refresh or a load-more may have started the
        // request.
        if (refreshLayout.isLoading()) {
            LogUtil2.d("load");
            refreshLayout.finishLoadmore();
        }
        if (refreshLayout.isRefreshing()) {
            LogUtil2.d("refresh");
            refreshLayout.finishRefresh();
        }
    }

    private void showGuide() {

        // Checked again because the delayed runnable may run after the guide has been completed
        // and the flag cleared.
        if (AppConfig.getInstance().isFirstShortVideo()) {
            guideView = LayoutInflater.from(getActivity()).inflate(R.layout.mirco_video_room_guide_pic, null);
            RelativeLayout guide1 = (RelativeLayout) guideView.findViewById(R.id.guide_page1);
            RelativeLayout guide2 = (RelativeLayout) guideView.findViewById(R.id.guide_page2);
            GuidePageHelper.showGuidePages(getActivity(), guideView, guide1, guide2, new GuidePageHelper.GuidePageCallback() {
                @Override
                public void onGuideFinished() {
                    // The guide is marked as seen only when its callback reports it finished.
                    AppConfig.getInstance().setFirstShortVideo(false);
                }
            });

        }
    }

    // Loop the current video
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        player.seekTo(0);
        player.start();
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        // Returns false, leaving the error unhandled here.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        switch (i) {
            // Once the first frame renders, "mv_hide_cover" is posted after 200 ms with the video
            // id, so listeners can tell which video it refers to. currentVideo is read when the
            // runnable runs, not when the frame rendered.
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("video_id",currentVideo.getVideoid());
                        EventBus.getInstance().post("mv_hide_cover", bundle);
                    }
                }, 200);
                break;


        }


        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {

    }

    private void startPlay(String url) {
        LogUtil2.d("startPlay url  = " + url);

        // Stops the previous clip before loading the new path.
        if (player.isPlaying()) {
            player.stopPlayback();
        }
        // The URL is passed through the application's proxy, and the player gets the proxied URL.
        String temUrl = ZalvoTiaApplication.getProxy().getProxyUrl(url);
        player.setVideoPath(temUrl);
        player.start();
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    public void releasePlayer() {
        if (player != null) {
            player.stopPlayback();
            player.release(true);
            // Nulled so that the null checks elsewhere skip the released player.
            player = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void setBroadcastFilter(IntentFilter intentFilter) {
        // Three actions, all handled in onReceive.
        intentFilter.addAction("recommend_hide");
        intentFilter.addAction("com.zalvotia.logout");
        intentFilter.addAction("mv_follow_change");
    }


    @Override
    public void onReceive(String action, int code, Bundle bundle) {
        if ("recommend_hide".equals(action)) {
            // The bundle must be present and carry "isHiddenRecomend"; its value replaces hidden
            // just as in onHiddenChanged.
            hidden = bundle.getBoolean("isHiddenRecomend");
            if (hidden) {
                pausePlayback();
                GuideViewUtils.dismiss(guideView); // the feed's guide goes with the feed
            } else {
                resumePlayback();
            }
        } else if ("com.zalvotia.logout".equals(action)) {

            if (pagerAdapter != null) {
                // Set before clearing so the next resumePlayback does not restart the cleared
                // video. autoRefresh leads to onRefresh, which resets currentPosition so that the
                // reply replaces the list.
                logout = true;
                pagerAdapter.clearVideos();
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            }

        } else if ("mv_follow_change".equals(action)) {

            if (pagerAdapter != null && currentVideo != null) {
                LogUtil2.d("RRRRRR", "receive");
                int status = bundle.getInt("status");
                long uid = bundle.getLong("id");
                // Only the current page's follow state is updated, and only when the changed user
                // uploaded the current video; other pages by the same user are left unchanged
                // here.
                if (uid == currentVideo.getUid()) {
                    pagerAdapter.setFollowState(currentPosition, status);
                }
            }
        }
    }

}
