/*
 * Builds a home-page anchor list in an ExpandableListView, with an ad banner pager as the list
 * header and a floating poster ad above it. loadMainData fills the source lists (excelRecommend,
 * recommend, newRecommend, pkAnchor, pkShow, hot, room666, room999). It then picks the featured
 * rooms and the top anchor, and calls assembleLists, which draws random, de-duplicated groups and
 * hands them to a new adapter in bindAdapter. Pull-to-refresh either reloads from the server or,
 * within two minutes of the last load, only reruns assembleLists on the stored lists through
 * handler message 2. Load-more pages of hot rooms are appended to hotRemainder, the list the
 * adapter already holds. A single-thread scheduler advances the banner by posting message 1 to the
 * handler; it is shut down in onDestroyView and recreated in onCreateView.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.AdvertisePagerAdapter;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter3;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AdvertiseInfo;
import com.ixvavel.sixninexiu.bean.AdvertiseMent;
import com.ixvavel.sixninexiu.bean.AdvertiseResultInfo;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.MoreTypeResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.AccountManager;
import com.ixvavel.sixninexiu.common.util.AdvertiseMentManager;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.CustomViewPager;
import com.ixvavel.sixninexiu.view.StickyHeaderListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * 颜值/最新/PK模块页面
 */
public class HomeHotFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Pull-to-refresh container. Its refresh handler drives loadMainData or a reshuffle, and its
     * load-more handler drives loadHotRooms.
     */
    private PtrClassicFrameLayout refreshLayout;
    private ExpandableListView listView;
    /**
     * Passed to refreshLayout as its scroll listener; loadAdvertise later gives it the poster
     * image as its header view.
     */
    StickyHeaderListener scrollListener;
    private View rootView, loadingView, adHeaderView;
    /**
     * Replaced by a fresh instance on every assembleLists run through bindAdapter; loadHotRooms
     * only notifies it and advances the page when it is non-null.
     */
    private AnchorListAdapter3 adapter;
    /**
     * Page number sent to getHotRoom. It starts at 1, is reset to 1 on a full pull-to-refresh, and
     * grows only after a non-empty hot page arrives while an adapter exists.
     */
    private int currentPage;
    /**
     * 广告banner页面
     * **/
    private CustomViewPager adPager;
    /**
     * One view per ad, built by createDots and read by selectDot; it stays null until ads have
     * loaded.
     */
    private View[] dotViews;
    private LinearLayout dotsLayout;

    /**
     * Ads from the banner endpoint. It is replaced only by a non-empty response, and its size also
     * decides whether onCreateView restarts the auto-scroll.
     */
    private List<AdvertiseInfo> adList = new ArrayList<AdvertiseInfo>();
    /**颜值 用户数组 **/
    private ArrayList<AnchorInfo> excelRecommend = new ArrayList<AnchorInfo>();
    /** 推荐 用户数组 **/
    private ArrayList<AnchorInfo> recommend = new ArrayList<AnchorInfo>();
    /**热门中除去已选用户后的额外热门，用于补足最新*/
    private ArrayList<AnchorInfo> extraHot = new ArrayList<AnchorInfo>();
    /**颜值与推荐中已选出的用户*/
    private ArrayList<AnchorInfo> mainSelection = new ArrayList<AnchorInfo>();
    /** 候选池，所有非热门数据，用于排除热门中的重复用户*/
    private ArrayList<AnchorInfo> candidatePool = new ArrayList<AnchorInfo>();
    /**
     * Every anchor placed in topPicks, secondPicks and newPicks. Each new hot page is reduced by
     * it before joining hotRemainder, so anchors already shown higher up are not listed again.
     */
    private ArrayList<AnchorInfo> displayedAll = new ArrayList<AnchorInfo>();
    /**最新 用户数组 **/
    private ArrayList<AnchorInfo> newRecommend = new ArrayList<AnchorInfo>();
    /**PK主播**/
    private ArrayList<AnchorInfo> pkAnchor = new ArrayList<AnchorInfo>();
    /**PK秀场**/
    private ArrayList<AnchorInfo> pkShow = new ArrayList<AnchorInfo>();
    /**热门*/
    private ArrayList<AnchorInfo> hot = new ArrayList<AnchorInfo>();
    /**
     * Top group of up to RANDOM_PICK_COUNT anchors, drawn from excelRecommend, then recommend,
     * then hot.
     */
    private List<AnchorInfo> topPicks = new ArrayList<>();
    /**
     * Recommend group: six slots, less one for each featured room or top anchor, which are then
     * put in front of the group.
     */
    private List<AnchorInfo> secondPicks = new ArrayList<>();
    /**
     * Newest group of up to four anchors, filled from extraHot when newRecommend has fewer than
     * four.
     */
    private List<AnchorInfo> newPicks = new ArrayList<>();
    /**
     * Hot anchors not shown elsewhere. assembleLists reassigns it before bindAdapter, so the
     * adapter holds this same list object and load-more additions reach it.
     */
    private List<AnchorInfo> hotRemainder = new ArrayList<>();
    /**
     * Hot anchors whose uid is in none of the non-hot lists; it is the pool for filling short
     * recommend slots.
     */
    private List<AnchorInfo> hotCandidates = new ArrayList<>();
    /**
     * Filled from the main response only so pickFeaturedRoom666 can search it; assembleLists does
     * not draw from it.
     */
    private ArrayList<AnchorInfo> room666 = new ArrayList<>();
    private ArrayList<AnchorInfo> room999 = new ArrayList<>();
    /**颜值池中已选择的下标，用于确定随机选择用户的唯一性*/
    List<Integer> excelPickedIndex = new ArrayList<Integer>();
    /**推荐池中，选择好的用户下标，用于确定唯一性与多余用户的重复判定*/
    List<Integer> recommendPickedIndex = new ArrayList<Integer>();
    /**最新*/
    List<Integer> newPickedIndex = new ArrayList<Integer>();
    /**热门*/
    List<Integer> hotPickedIndex = new ArrayList<Integer>();
    /**
     * Banner pager position. AutoScrollTask increments it on the scheduler thread, onPageSelected
     * overwrites it on swipes, and handler message 1 applies it to the pager.
     */
    private int currentAdIndex = 0;
    /**
     * Runs AutoScrollTask 2 s after scheduling and then every 5 s; shutdownNow in onDestroyView
     * ends it.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Recomputed on a main load only when the response carries a recommend list; otherwise the
     * values from the previous load stay.
     */
    private AnchorInfo topAnchor, featuredRoom666, featuredRoom999;
    /**
     * 2 * 60 * 1000 = 120000 ms. Pull-to-refresh and onResume compare the time since lastLoadTime
     * against it.
     */
    private final int REFRESH_INTERVAL_MS = 2 * 60 * 1000;
    /**
     * Target size of topPicks and the pick count the top-group branches test sizes against.
     */
    private static final int RANDOM_PICK_COUNT = 2;
    private static final long CACHE_TIMEOUT_SECONDS = 30;
    private static final int MAX_DISPLAY_COUNT = 20;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call rootView is null, so this is skipped and loadAds schedules the task
        // once its response arrives.
        if (rootView != null && adList.size() > 0 && (scheduler == null || scheduler.isShutdown())) {
            // The executor is shut down with the view, so the auto-scroll starts again here.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new AutoScrollTask(), 2, 5, TimeUnit.SECONDS);
        }
        // The view hierarchy is built only once per fragment instance; later calls return the kept
        // rootView, which onDestroyView detached from its old parent.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.ns_livehall_mainpage_list, container, false);
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            listView = (ExpandableListView) rootView.findViewById(R.id.expand_listview);
            /**滚动监听 **/
            scrollListener = new StickyHeaderListener(ZalvoTiaApplication.mImageLoader, false, false);
            refreshLayout.setOnScrollXYListener(scrollListener);
            refreshLayout.setLoadMoreEnable(true);
            refreshLayout.setAutoLoadMoreEnable(true);
            loadingView = rootView.findViewById(R.id.loading_layout);
            /**广告banner **/
            adHeaderView = inflater.inflate(R.layout.ns_livehall_ad_viewpager, null);
            adPager = (CustomViewPager) adHeaderView.findViewById(R.id.pager);
            adPager.setmPager(adPager);
            // The banner is added as a list header here, before bindAdapter first sets an adapter
            // on the list.
            listView.addHeaderView(adHeaderView);
            dotsLayout = (LinearLayout) adHeaderView.findViewById(R.id.plan);
            posterImage = (ImageView) rootView.findViewById(R.id.iv_poster);
            posterImage.setOnClickListener(this);
            // Initial loads: banner ads, the main lists with the full loading view (isRefresh
            // false), then the cached floating ad.
            currentPage = 1;
            loadAds();
            loadMainData(false);
            //悬浮按钮
            loadAdvertise();
            refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {

                @Override
                public void loadMore() {
                    // Requests the page after the last one that loaded; currentPage advances only
                    // in the load-more success path.
                    loadHotRooms(currentPage);
                }
            });
            refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    /**如果距离上次刷新大于最小刷新时间值则重新下载
                     * 否则对已有数据重新随机筛选
                     */
                    long currentRefreshTime = System.currentTimeMillis();
                    // lastLoadTime is 0 until a main load succeeds, so any pull before that
                    // reloads. Example: a pull 90000 ms after the last load is not above 120000,
                    // so it only reshuffles the stored lists.
                    if(currentRefreshTime - lastLoadTime > REFRESH_INTERVAL_MS){
                        Log.i("HotNewFragment", "下拉重新刷新");
                        currentPage = 1;
                        refreshLayout.loadMoreComplete(true);
                        loadMainData(true);
                    }else {
                        try {
                            Log.i("HotNewFragment", "随机筛选刷新");
                            // Message 2 makes the handler stop the refresh indicator and rerun
                            // assembleLists on the UI thread, with no network request.
                            Message message = handler.obtainMessage();
                            message.what = 2;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
        return rootView;
    }
    /**
     * Reads the floating-ad JSON kept by AdvertiseMentManager and uses only its first entry. The
     * poster is shown when show_icon is 1 and ad_type is not "3". A non-empty rid other than "0"
     * triggers loadRoomInfo, whose result onClick uses.
     */
    private void loadAdvertise(){
        String str = AdvertiseMentManager.getInstance().loadJson();
        if(!TextUtils.isEmpty(str)){
            ArrayList<AdvertiseMent> listAdvertise = AdvertiseMentManager.getInstance().parseAdResponse(str).getData();
            if(listAdvertise != null && listAdvertise.size() > 0){
                //默认显示第一个广告
                advertise = listAdvertise.get(0);
                if(advertise.getShow_icon() == 1 && !TextUtils.equals(advertise.getAd_type(), "3")){
                    posterImage.setVisibility(View.VISIBLE);
                    scrollListener.setHeaderView(posterImage);
                    ZalvoTiaApplication.displayImage(posterImage, advertise.getIcon_url());
                    if(!TextUtils.isEmpty(advertise.getRid()) && !"0".equals(advertise.getRid())){
                        loadRoomInfo(advertise.getRid());
                    }
                }
            }
        }
    }
    /**
     * Fetches the room for the ad's rid and stores its data in adRoom for onClick. A failed
     * request or unparsable body leaves adRoom as it was.
     */
    private  void loadRoomInfo(String rid){
        RequestParams params = new RequestParams();
        params.put("rid", rid);
        NSHttpClient.getInstance().get("http://api.liveshow.example/v2/room_live/getRoomInfo", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>(){

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected EnterRoomResultInfo parseResponse(String rawJsonData,
                                                        boolean isFailure) throws Throwable {
                return parseBody(rawJsonData, isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  EnterRoomResultInfo response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, EnterRoomResultInfo errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
            // Returns null on malformed JSON, which handleSuccess treats as no response.
            protected EnterRoomResultInfo parseBody(String rawJsonData,
                                                    boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, EnterRoomResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                      EnterRoomResultInfo response) {
                if(response != null){
                    adRoom = response.getData();
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
                                      String responseBody, EnterRoomResultInfo errorResponse) {
            }
        });
    }
    /**
     * Time of the last main load that returned code 200 with data; 0 means no such load yet.
     */
    private long lastLoadTime;
    @Override
    public void onResume() {
        /**第一条是可见的再刷新*/
        LogUtil2.d("expandableListView  第一条显示条目 == " + listView.getFirstVisiblePosition());
        if(lastLoadTime != 0 && System.currentTimeMillis() - lastLoadTime > REFRESH_INTERVAL_MS && rootView != null && listView != null && listView.getFirstVisiblePosition() < 4){
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 1000);
        }
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (scheduler != null && !scheduler.isShutdown()) {
            // Stops the ad auto-scroll task. onCreateView starts a new executor when the kept
            // view is returned again.
            scheduler.shutdownNow();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * isRefresh selects the indicator: a pull keeps the pull-to-refresh header and hides the full
     * loading view, while the first load shows the loading view. Only code 200 with data replaces
     * the source lists and reassembles the groups.
     */
    private void loadMainData(final boolean isRefresh) {
        NSHttpClient.getInstance().get("http://api.liveshow.example/v2/main", new RequestParams(), new BaseJsonHttpResponseHandler<MoreTypeResultInfo>() {

            @Override
            public void onStart() {
                super.onStart();
                if (isRefresh) {
                    loadingView.setVisibility(View.GONE);
                }else{
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected MoreTypeResultInfo parseResponse(String rawJsonData,
                                                       boolean isFailure) throws Throwable {
                return parseBody(rawJsonData, isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  MoreTypeResultInfo response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, MoreTypeResultInfo errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
            protected MoreTypeResultInfo parseBody(String rawJsonData,
                                                   boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, MoreTypeResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // A parse failure returns null, so handleSuccess only stops the indicators and
                    // leaves the old lists on screen.
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                }
                return null;
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                      MoreTypeResultInfo response) {
                if (isRefresh) {
                    if (refreshLayout != null) {
                        refreshLayout.refreshComplete();
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                }

                if (response != null) {
                    int code = response.getCode();
                    if (code == 200) {
                        if (response.getData() != null) {
                            // Stamped before the lists are rebuilt; both the two-minute pull check
                            // and onResume read it.
                            lastLoadTime = System.currentTimeMillis();
                            // All source lists are cleared first so a field missing from the
                            // response leaves that list empty rather than stale.
                            excelRecommend.clear();
                            recommend.clear();
                            newRecommend.clear();
                            pkAnchor.clear();
                            pkShow.clear();
                            hot.clear();
                            room666.clear();
                            room999.clear();
                            // room666 and room999 are filled before the recommend branch because
                            // the featured pickers below read them.
                            if (response.getData().getRoom666() != null) {
                                room666.addAll(response.getData().getRoom666());
                            }
                            if (response.getData().getRoom999() != null) {
                                room999.addAll(response.getData().getRoom999());
                            }
                            if (response.getData().getExcelRecommend() != null) {
                                excelRecommend.addAll(response.getData().getExcelRecommend());
                            }
                            if (response.getData().getRecommend() != null) {
                                recommend.addAll(response.getData().getRecommend());
                                /**筛出 推荐列表头位置主播*/
                                pickFeaturedRoom666();
                                pickFeaturedRoom999();
                                pickTopAnchor();
                            }
                            if (response.getData().getNewRecommend() != null) {
                                newRecommend.addAll(response.getData().getNewRecommend());
                            }
                            if (response.getData().getPkAnchor() != null) {
                                pkAnchor.addAll(response.getData().getPkAnchor());
                            }
                            if (response.getData().getPkShow() != null) {
                                pkShow.addAll(response.getData().getPkShow());
                            }
                            if (response.getData().getHot() != null) {
                                hot.addAll(response.getData().getHot());
                            }
                            // Runs only after every source list is filled, since its pools combine
                            // excelRecommend, recommend, newRecommend and hot.
                            assembleLists();

                        } else {
                            ToastUtils.showToast(getActivity(), "暂无数据");
                        }
                    } else if (code != 200) {
                        ToastUtils.showToast(getActivity(), "服务器异常   code = " + code + "  " + response.getMessage());
                    }
                }

            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
                                      String responseBody, MoreTypeResultInfo errorResponse) {
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
                loadingView.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Takes the first room666 entry whose room type is 8, or null. Example: types [3, 8, 8] pick
     * the entry at index 1.
     */
    private void pickFeaturedRoom666() {
        if (room666.size() == 0) {
            featuredRoom666 = null;
            return;
        }
        for (int i = 0; i < room666.size(); i++) {
            if (room666.get(i).getRoomType() == 8) {
                featuredRoom666 = room666.get(i);
                return;
            }
        }
        featuredRoom666 = null;
    }

    /**
     * Same rule as pickFeaturedRoom666 applied to room999: the first entry with room type 8, or
     * null.
     */
    private void pickFeaturedRoom999() {
        if (room999.size() == 0) {
            featuredRoom999 = null;
            return;
        }
        for (int i = 0; i < room999.size(); i++) {
            if (room999.get(i).getRoomType() == 8) {
                featuredRoom999 = room999.get(i);
                return;
            }
        }
        featuredRoom999 = null;
    }

    /**
     * Appends one page of hot rooms. The new anchors join hot and, less those already in
     * displayedAll, join hotRemainder, which the current adapter shows.
     */
    private void loadHotRooms(final int page) {
        NSHttpClient mClient = NSHttpClient.getInstance();
        mClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("page", page);
        mClient.get("http://api.liveshow.example/v2/main/getHotRoom", params, new BaseJsonHttpResponseHandler<MoreTypeResultInfo>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected MoreTypeResultInfo parseResponse(String rawJsonData,
                                                       boolean isFailure) throws Throwable {
                return parseBody(rawJsonData, isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  MoreTypeResultInfo response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, MoreTypeResultInfo errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
            protected MoreTypeResultInfo parseBody(String rawJsonData,
                                                   boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, MoreTypeResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                }
                return null;
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                      MoreTypeResultInfo response) {
                loadingView.setVisibility(View.GONE);
                // An empty hot page keeps success true; only a non-200 code ends load-more with
                // false.
                boolean success = true;
                if (response != null) {
                    int code = response.getCode();
                    if (code == 200 && response.getData() != null && response.getData().getHot() != null) {
                        if (response.getData().getHot().size() > 0) {
                            hot.addAll(response.getData().getHot());
                            // Only the new page is reduced by displayedAll; anchors repeated
                            // between hot pages are not removed from hotRemainder.
                            hotRemainder.addAll(subtractAnchors(response.getData().getHot(), displayedAll));
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                currentPage++;
                            }
                        } else {
                            success = true;
                        }
                    } else if (code != 200) {
                        success = false;
                        ToastUtils.showToast(getActivity(), "服务器异常   code = " + code + "  " + response.getMessage());
                    }
                }
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(success);
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
                                      String responseBody, MoreTypeResultInfo errorResponse) {
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                loadingView.setVisibility(View.GONE);

            }
        });
        mClient.setTimeout(8000);
    }


    /**加载广告轮播图*/
    private void loadAds() {
        NSHttpClient mClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        mClient.get("http://api.liveshow.example/channel/main/ad", params, new BaseJsonHttpResponseHandler<AdvertiseResultInfo>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected AdvertiseResultInfo parseResponse(String rawJsonData,
                                                        boolean isFailure) throws Throwable {
                return parseBody(rawJsonData, isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  AdvertiseResultInfo response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, AdvertiseResultInfo errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
            protected AdvertiseResultInfo parseBody(String rawJsonData,
                                                    boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, AdvertiseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                }
                return null;
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                      AdvertiseResultInfo response) {
                loadingView.setVisibility(View.GONE);
                if (response != null) {
                    int code = response.getCode();
                    if (code == 200) {
                        if (response.getData() != null && response.getData().size() > 0) {
                            adList.clear();
                            adList.addAll(response.getData());
                        }else{
                            listView.removeHeaderView(adHeaderView);
                            return;
                        }
                        // getActivity is null once the fragment is detached; returning then avoids
                        // building a pager adapter without a context.
                        if(adList == null || adList.size() == 0 || getActivity() == null)  return;
                        adPager.setAdapter(new
                                AdvertisePagerAdapter(adList, getActivity()));
                        createDots(dotsLayout, adList.size());
                        adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrollStateChanged(int pos) {
                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1,
                                                       int arg2) {
                            }

                            @Override
                            public void onPageSelected(int pos) {
                                currentAdIndex = pos;
                                if(adList.size() == 0) return;
                                // The pager position can exceed the ad count, so it is reduced
                                // modulo the size. Example: with 3 ads, position 7 selects dot 1.
                                selectDot(pos % adList.size());
                            }
                        });
                        // The executor is shut down once the view is destroyed; a response
                        // arriving after that schedules nothing.
                        if (scheduler != null && !scheduler.isShutdown()) {
                            scheduler.scheduleAtFixedRate(new AutoScrollTask(),
                                    2, 5, TimeUnit.SECONDS);
                        }
                    } else if (code != 200) {
                        ToastUtils.showToast(getActivity(), "服务器异常   code = " + code + "  " + response.getMessage());
                    }
                }

            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
                                      String responseBody, AdvertiseResultInfo errorResponse) {
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                loadingView.setVisibility(View.GONE);

            }
        });
        mClient.setTimeout(8000);
    }

    /**
     * Rebuilds all displayed groups from the stored source lists and then a new adapter. A
     * reshuffle reruns it on the same lists, so each run first clears every working list and
     * picked-index list. Picks are random, and uid de-duplication runs through subtractAnchors.
     */
    private void assembleLists() {
        topPicks.clear();
        secondPicks.clear();
        newPicks.clear();
        hotRemainder.clear();
        hotCandidates.clear();
        excelPickedIndex.clear();
        recommendPickedIndex.clear();
        newPickedIndex.clear();
        hotPickedIndex.clear();
        displayedAll.clear();
        candidatePool.clear();
        mainSelection.clear();
        extraHot.clear();
        /**
         * 置顶主播先从热门和推荐中移除，之后从颜值、推荐、最新中随机选取用户，
         * 不足部分从热门中补齐
         * **/
        if (topAnchor != null) {
            hot.remove(topAnchor);
            recommend.remove(topAnchor);
        }
        /**非热门候选池*/
        candidatePool.addAll(excelRecommend);
        candidatePool.addAll(recommend);
        candidatePool.addAll(newRecommend);
        // Hot anchors whose uid also appears in a non-hot list are excluded from the fill pool, so
        // the recommend fill never repeats them.
        hotCandidates = subtractAnchors(hot, candidatePool);
        Random r = new Random();
        int pickNum = 0;
        /**
         * 从颜值和推荐中随机选取
         * **/
        if (excelRecommend.size() >= RANDOM_PICK_COUNT) {
            /**颜值判断是否有2个以上用户*/
            for (int i = 0; i < RANDOM_PICK_COUNT + pickNum; i++) {
                int x = r.nextInt(excelRecommend.size());
                if (!excelPickedIndex.contains(x)) {
                    excelPickedIndex.add(x);
                    topPicks.add(excelRecommend.get(x));
                } else {
                    pickNum++;
                }
            }
        } else if (excelRecommend.size() == 1) {
            /**颜值有一个用户*/
            topPicks.addAll(excelRecommend);
            if (recommend.size() >= 1) {
                /**推荐判断是否有1个以上用户*/
                for (int i = 0; i < 1 + pickNum; i++) {
                    int x = r.nextInt(recommend.size());
                    if (!recommendPickedIndex.contains(x)) {
                        recommendPickedIndex.add(x);
                        topPicks.add(recommend.get(x));
                    } else {
                        pickNum++;
                    }
                }
            } else if (hot.size() >= 1) {
                /**推荐不足1个时，判断热门是否有1个以上用户*/
                for (int i = 0; i < 1 + pickNum; i++) {
                    int x = r.nextInt(hot.size());
                    if (!hotPickedIndex.contains(x)) {
                        hotPickedIndex.add(x);
                        topPicks.add(hot.get(x));
                    } else {
                        pickNum++;
                    }
                }
            }
        } else {
            /**颜值没有用户*/
            if (recommend.size() >= RANDOM_PICK_COUNT) {
                /**推荐判断是否有2个以上用户*/
                for (int i = 0; i < RANDOM_PICK_COUNT + pickNum; i++) {
                    int x = r.nextInt(recommend.size());
                    if (!recommendPickedIndex.contains(x)) {
                        recommendPickedIndex.add(x);
                        topPicks.add(recommend.get(x));
                    } else {
                        pickNum++;
                    }
                }
            } else if (recommend.size() == 1) {
                /**推荐只有一个用户*/
                topPicks.addAll(recommend);
                // Index 0 is marked used so the recommend group below skips this anchor, which is
                // already in topPicks.
                recommendPickedIndex.add(0);
                if (hot.size() >= 1) {
                    /**热门判断是否有1个以上用户*/
                    for (int i = 0; i < 1 + pickNum; i++) {
                        int x = r.nextInt(hot.size());
                        if (!hotPickedIndex.contains(x)) {
                            hotPickedIndex.add(x);
                            topPicks.add(hot.get(x));
                        } else {
                            pickNum++;
                        }
                    }
                }
            } else {
                /**颜值及推荐都没有用户，全部从热门中随机选取*/
                if (hot.size() >= RANDOM_PICK_COUNT) {
                    /**热门判断是否有2个以上用户*/
                    for (int i = 0; i < RANDOM_PICK_COUNT + pickNum; i++) {
                        int x = r.nextInt(hot.size());
                        if (!hotPickedIndex.contains(x)) {
                            hotPickedIndex.add(x);
                            topPicks.add(hot.get(x));
                        } else {
                            pickNum++;
                        }
                    }
                }
            }
        }
        
        /**推荐位前几个用户因为顺序置顶需要移出来，2个直播间固定一起推在推荐位最上面*
         */
        int pickCountSub = 0;
        if (featuredRoom999 != null) pickCountSub++;
        if (featuredRoom666 != null) pickCountSub++;
        if (topAnchor != null) pickCountSub++;
        // Example: with featuredRoom999 and topAnchor set and no featuredRoom666, the count is 2
        // and 6 - 2 = 4 recommend slots remain for random draws.
        pickCountSub = 6 - pickCountSub;
        pickNum = 0;
        // Branches on unused recommend anchors against free slots. Example: 10 recommend anchors
        // with 2 used leaves 8, more than 4 slots, so 4 are drawn at random.
        if (recommend.size() - recommendPickedIndex.size() > pickCountSub) {
            /**推荐中未选过的用户多于需要数量，随机抽取，抽到已选过的用户则多循环一次*/
            for (int i = 0; i < pickCountSub + pickNum; i++) {
                int x = r.nextInt(recommend.size());
                if (!recommendPickedIndex.contains(x)) {
                    recommendPickedIndex.add(x);
                    secondPicks.add(recommend.get(x));
                } else {
                    pickNum++;
                }
            }
        } else if (recommend.size() - recommendPickedIndex.size() < pickCountSub) {
            /**推荐中未选过的用户少于需要数量*/
            secondPicks.addAll(recommend);
            if (recommendPickedIndex.size() > 0) {
                for (int i = 0; i < recommendPickedIndex.size(); i++) {
                    /**剔除推荐列表中具有随机选择过的用户
                     * 推荐列表用户不足部分从热门中随机填补
                     */
                    secondPicks.remove(recommend.get(recommendPickedIndex.get(i)));
                }
            }
            pickNum = 0;
            // Copies are passed, and topPicks is removed by uid because topPicks may hold hot
            // anchors drawn in the hot fallback branches.
            ArrayList<AnchorInfo> fillPool = subtractAnchors(new ArrayList<AnchorInfo>(hotCandidates), new ArrayList<AnchorInfo>(topPicks));
            List<Integer> fillPickedIndex = new ArrayList<Integer>();
            // The loop runs once per missing anchor plus once per repeated draw. Example: 4
            // recommend anchors with 1 used and 4 slots leaves 3, so 1 is missing. When
            // hotCandidates, less the top picks, holds no more than the shortfall, no pass adds
            // anything and secondPicks stays short.
            for (int i = 0; i < pickCountSub + pickNum - (recommend.size() - recommendPickedIndex.size()); i++) {
                /**不足用户从热门候选中填入*/
                if (fillPool.size() > pickCountSub - (recommend.size() - recommendPickedIndex.size())) {
                    int x = r.nextInt(fillPool.size());
                    if (!fillPickedIndex.contains(x)) {
                        fillPickedIndex.add(x);
                        secondPicks.add(fillPool.get(x));
                    } else {
                        pickNum++;
                    }
                }
            }

        } else {
            // Unused count equals the slots: every unused recommend anchor is taken in list order,
            // with no random draw.
            secondPicks.addAll(recommend);
            if (recommendPickedIndex.size() > 0) {
                for (int i = 0; i < recommendPickedIndex.size(); i++) {
                    secondPicks.remove(recommend.get(recommendPickedIndex.get(i)));
                }
            }
        }
        // Each insert goes to index 0, so the final head order is featuredRoom666,
        // featuredRoom999, topAnchor, then the drawn anchors.
        if (topAnchor != null) {
            secondPicks.add(0, topAnchor);
        }
        if (featuredRoom999 != null) {
            secondPicks.add(0, featuredRoom999);
        }
        if (featuredRoom666 != null) {
            secondPicks.add(0, featuredRoom666);
        }

        //归整已选主播列表
        mainSelection.addAll(topPicks);
        mainSelection.addAll(secondPicks);
        //归整所有额外主播
        extraHot.addAll(subtractAnchors(hot, mainSelection));
        pickNum = 0;
        /**最新 从列表中随机选择4个不同用户*/
        if (newRecommend.size() >= 4) {
            for (int i = 0; i < 4 + pickNum; i++) {
                int x = r.nextInt(newRecommend.size());
                if (!newPickedIndex.contains(x)) {
                    newPickedIndex.add(x);
                    newPicks.add(newRecommend.get(x));
                } else {
                    pickNum++;
                }
            }
        } else if (newRecommend.size() >= 1) {
            /**4个用户不足，从额外热门中挑选补足不足的数量部分
             * 
             */
            newPicks.addAll(newRecommend);
            List<Integer> extraPickedIndex = new ArrayList<Integer>();
            for (int i = 0; i < 4 + pickNum - newRecommend.size(); i++) {
                if (extraHot.size() > 4 - newRecommend.size()) {
                    int x = r.nextInt(extraHot.size());
                    if (!extraPickedIndex.contains(x)) {
                        extraPickedIndex.add(x);
                        newPicks.add(extraHot.get(x));
                    } else {
                        pickNum++;
                    }
                }

            }

        }
        /**已显示列表，用于添加新热门列表
         * 
         */
        displayedAll.addAll(topPicks);
        displayedAll.addAll(secondPicks);
        displayedAll.addAll(newPicks);
        // Reassigned before bindAdapter so the new adapter holds this exact list, which
        // loadHotRooms later appends to.
        hotRemainder = subtractAnchors(hot, displayedAll);
        bindAdapter();
    }

    /**数组剔除用 (来源，移除列表)*/
    private ArrayList<AnchorInfo> subtractAnchors(ArrayList<AnchorInfo>src, ArrayList<AnchorInfo> remove) {
        ArrayList<AnchorInfo> result = new ArrayList<>();
        ArrayList<AnchorInfo> temp = new ArrayList<>();
        result.addAll(src);
        temp.addAll(remove);

        for (int i = 0; i < temp.size(); i++) {
            AnchorInfo item = temp.get(i);
            for (int j = 0; j < result.size(); j++) {
                AnchorInfo item1 = result.get(j);
                if (item.getUid().equals(item1.getUid())) {
                    result.remove(item1);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds a new adapter over the current group lists and expands every group. The group click
     * listener returns true in all cases, which consumes the click so tapping a header opens a
     * detail page instead of collapsing the group.
     */
    private void bindAdapter() {
        adapter = new AnchorListAdapter3(getParentFragment().getActivity(),
                topPicks, secondPicks, newPicks, pkAnchor, pkShow, hotRemainder);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        // 展开所有组
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Most types open HotTableFragment with the full hot list as "table" and the
                // type's own list as "table01"; type 3 opens the PK page instead.
                int type = adapter.getAnchorGroupType(groupPosition);
                Bundle bundle = null;
                Intent intent = new Intent(getActivity(), SubPageActivity.class);
                intent.putExtra("CLASSFRAMENT", HotTableFragment.class);
                bundle = new Bundle();
                bundle.putInt("channelType", type);
                bundle.putSerializable("table", hot);
                switch (type) {
                    //颜值更多
                    case 0:
                        // Puts the featured room at the front of excelRecommend itself, so the
                        // change persists in the stored list.
                        if (featuredRoom666 != null && !excelRecommend.contains(featuredRoom666)) {
                            excelRecommend.add(0, featuredRoom666);
                        }
                        bundle.putSerializable("table01", excelRecommend);
                        break;
                    //推荐
                    case 1:
                        // Puts topAnchor back at the front of recommend for the detail page; the
                        // next assembleLists run removes it from recommend again.
                        if (topAnchor != null && !recommend.contains(topAnchor)) {
                            recommend.add(0, topAnchor);
                        }
                        bundle.putSerializable("table01", recommend);
                        break;
                    //最新
                    case 2:
                        bundle.putSerializable("table01", newRecommend);
                        break;
                    //PK
                    case 3:
                        intent = new Intent(getActivity(), SubPageActivity.class);
                        intent.putExtra("CLASSFRAMENT", PkPrefectureFragment.class);
                        if (pkAnchor != null && pkAnchor.size() > 0) {
                            // pkIndex 0 when PK anchors exist, otherwise 1.
                            intent.putExtra("pkIndex", 0);
                        } else {
                            intent.putExtra("pkIndex", 1);
                        }
                        startActivity(intent);
                        return true;
                    //热门
                    case 4:
                        // The hot group passes an empty "table01"; the full hot list travels in
                        // "table".
                        bundle.putSerializable("table01", new ArrayList<AnchorInfo>());
                        break;
                    default:
                        break;
                }

                intent.putExtra("bundle", bundle);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Floating poster image. It is shown only by loadAdvertise, and its clicks are handled by
     * onClick.
     */
    private ImageView posterImage;
    /**
     * Room data for the floating ad's rid, filled asynchronously by loadRoomInfo; it stays null
     * until that succeeds.
     */
    private RoomInfo adRoom;
    /**
     * First entry of the cached floating-ad list, set in loadAdvertise and read by onClick.
     */
    AdvertiseMent advertise;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_poster:
                //链接
                if (advertise != null && TextUtils.equals(advertise.getAd_type(), "1")) {
                    Intent intent = new Intent(getActivity(), AdvertiseActivity.class);
                    Bundle bundle = new Bundle();
                    if(adRoom != null){
                        bundle.putString("roomId", adRoom.getRid() + "");
                        bundle.putInt("roomType", adRoom.getRoomType());
                        bundle.putInt("isPlay", adRoom.getStatus());
                        bundle.putString("anchorId", adRoom.getUid() + "");
                    }else{
                        bundle.putString("url", advertise.getLink_url());
                        bundle.putString("title", advertise.getTitle());
                        bundle.putBoolean("pushOutActivity", true);
                        bundle.putString("advertiseMentTitle", advertise.getTitle());
                        AccountManager mAccountManager = ZalvoTiaApplication.mAccountManager;
                        bundle.putInt("notificationtype", 99);
                        bundle.putBoolean("isLoginIn", true);
                    }
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
                //直播间
                else if (advertise != null && TextUtils.equals(advertise.getAd_type(), "2")) {
                    if (adRoom != null) {
                        Intent intent = new Intent(getActivity(), AdvertiseActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomId", advertise.getRid());
                        bundle.putInt("roomType", adRoom.getRoomType());
                        bundle.putInt("isPlay", adRoom.getStatus());
                        bundle.putString("anchorId", adRoom.getUid() + "");
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }
                }
                break;
        }
    }
    /**
     * 创建指示点
     */
    private void createDots(LinearLayout group, int count) {
        if (count == 0)
            return;
        group.removeAllViews();
        dotViews = new View[count];
        for (int i = 0; i < count; i++) {
            // Inflates through the parent fragment's activity, as bindAdapter does, since this
            // fragment sits inside another fragment.
            View dot = getParentFragment().getActivity().getLayoutInflater().inflate(R.layout.ns_livehall_ad_dot, null);
            dotViews[i] = dot;
            group.addView(dot);
        }
        selectDot(0);
    }

    /**
     * 选中指示点
     */
    private void selectDot(int position) {
        for (int i = 0; i < dotViews.length; i++) {
            if (i == position)
                dotViews[i].setSelected(true);
            else
                dotViews[i].setSelected(false);
        }
    }

    /**
     * Runs on the scheduler thread, so it only advances the index and leaves the pager change to
     * the handler on the handler's thread. The index wraps to 0 instead of overflowing at
     * Integer.MAX_VALUE.
     */
    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            if (currentAdIndex < Integer.MAX_VALUE) {
                currentAdIndex++;
            } else {
                currentAdIndex = 0;
            }
            Message message = handler.obtainMessage();
            message.what = 1;
            message.sendToTarget();
        }
    }

    /**
     * Created without a Looper argument in a field initializer, so it handles messages on the
     * looper of the thread that constructs the fragment. Message 1 moves the banner pager with
     * animation, and message 2 performs the local reshuffle from onRefreshBegin.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adPager.setCurrentItem(currentAdIndex, true);
                    break;
                case 2:
                    // 刷新
                    refreshLayout.refreshComplete();
                    assembleLists();
                    break;
            }
        }
    };
    @Override
    public String getFragmentTag() {
        // Tag string this fragment returns from getFragmentTag.
        return "首页热门";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    /*
     * 筛选出 推荐列表头位置主播
     */
    private void pickTopAnchor() {
        if (recommend.size() == 0) {
            topAnchor = null;
            return;
        }
        for (int i = 0; i < recommend.size(); i++) {
            if (recommend.get(i).getIsTop() == 1) {
                topAnchor = recommend.get(i);
                return;
            }
        }
        topAnchor = null;
    }

    /**
     * Ignored while a refresh is running. When the list is past position 6 it first jumps to 6 so
     * the smooth scroll to the top stays short. After 200 ms autoRefresh goes through
     * onRefreshBegin, which reloads or reshuffles depending on lastLoadTime.
     */
    public void scrollToTopAndRefresh() {
        if (refreshLayout != null && listView != null && !refreshLayout.isRefreshing()) {
            //如果已滚动到第6条以后，先跳到第6条再平滑滚动到顶部
            if (listView.getFirstVisiblePosition() >= 6) {
                listView.setSelection(6);
                listView.smoothScrollToPosition(0);
            }
            //然后开始刷新列表
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 200);
        }
    }

    @Override
    public void onReceive(String action, int state, Bundle bundle) {
        super.onReceive(action, state, bundle);
        if ("action_main_page_double_click".equals(action)) {
            scrollToTopAndRefresh();
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("action_main_page_double_click");
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }
}
