/*
 * Shows the family hall screen: a paged list of families, an auto-scrolling banner header of
 * family activities, and entry points to search, rank, create and the user's own family. On resume
 * it fetches page 0 and rebuilds the list adapter, and later pages are appended when the list is
 * scrolled to the bottom. The shared pageIndex ties these two requests together. Banner pages
 * advance through bannerHandler, fed every five seconds by a scheduler thread. A tapped banner
 * posts a delayed message that checks the room's password before opening either the password
 * activity or the live room.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.EnterRoomInputPwdActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.BannerPagerAdapter;
import com.ixvavel.sixninexiu.adapter.BannerPagerAdapter.OnBannerClickListener;
import com.ixvavel.sixninexiu.adapter.FamilyHallAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.DeluxeRoomGetPwdResult;
import com.ixvavel.sixninexiu.bean.FamilyActivityBean;
import com.ixvavel.sixninexiu.bean.FamilyHallInfo;
import com.ixvavel.sixninexiu.bean.FamilyHallResultInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout.LoadMoreHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * 家族场
 *
 */
@TargetApi(14)
public class FamilyHallFragment extends BaseFragment implements OnClickListener,
        OnBannerClickListener {

    /**
     * Sizing for threadPool in onActivityCreated: 2 core threads, up to 20 threads, idle extras
     * dropped after 30 seconds, with a 50-slot queue; with the default policy a task arriving when
     * 20 threads run and 50 are queued is rejected.
     */
    private static final int CORE_POOL_SIZE = 2;
    private static final long KEEP_ALIVE_SECONDS = 30L;
    private static final int MAX_POOL_SIZE = 20;
    private static final String TAG = "FamilyFragment";
    public static final String USER_FAMILY_TAG = "user_family";

    /**
     * Next page to request; reset to 0 in onResume and advanced by one after each successful list
     * response, so both list requests share it.
     */
    private int pageIndex = 0;
    /**
     * Set from the first-page response and read by onClick, which sends it to the search and
     * detail screens and uses it to block family creation.
     */
    private boolean hasFamily = false;
    private boolean loadingFlag = false;
    /**
     * Turned off in onCreate when the fragment is restored with a matching saved marker, which
     * stops the first-page load from showing the progress dialog.
     */
    private boolean showLoading = true;
    private Dialog progressDialog;
    /**
     * Written to the saved state and compared on restore; only the equality check matters, not the
     * value.
     */
    private long instanceMarker = 1234567;
    private View rootView;
    private TextView titleView;
    private TextView rankView;
    private TextView searchText;
    private TextView createButton;

    private LinearLayout rankLayout;
    private LinearLayout myFamilyLayout;

    private FamilyHallInfo myFamilyInfo;

    private FrameLayout searchLayout;
    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;

    private FamilyHallAdapter familyAdapter;
    private NSHttpClient httpClient;
    private UserBase userBase;

    private CustomViewPager bannerPager;
    private LinearLayout planLayout;
    private View adHeaderView;
    /**
     * Filled in place by loadActivityBanners and handed to BannerPagerAdapter, and the page-change
     * listener reads its size to map pages to dots.
     */
    private List<FamilyActivityBean.FamilyActivities> banners = new ArrayList<FamilyActivityBean.FamilyActivities>();
    /**
     * Runs BannerAutoScrollTask off the UI thread; replaced in onActivityCreated and shut down in
     * onDestroy.
     */
    private ScheduledExecutorService bannerScheduler;
    /**
     * One view per banner indicator dot, rebuilt by initDots and toggled by selectDot.
     */
    private View[] dotViews;
    /**
     * Pager position last selected or auto-advanced; it keeps counting past the banner count
     * because pages are mapped to dots with modulo.
     */
    private int bannerIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment whose saved marker matches skips the loading dialog on its next list
        // load.
        if (savedInstanceState != null) {
            long id = savedInstanceState.getLong("saveId");
            if (id == instanceMarker) {
                showLoading = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the marker that onCreate checks when the fragment is rebuilt from this bundle.
        outState.putLong("saveId", instanceMarker);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops any earlier scheduler before creating a new one, so a repeated onActivityCreated
        // doesn't leave two auto-scroll schedules posting to the handler.
        if (bannerScheduler != null && !bannerScheduler.isShutdown()) {
            bannerScheduler.shutdownNow();
        }
        bannerScheduler = Executors.newSingleThreadScheduledExecutor();
        ArrayBlockingQueue<Runnable> queues = new ArrayBlockingQueue<Runnable>(50);
        threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, queues);
        // The room-check dialog needs an activity context, so it is only created when the fragment
        // is attached; checkRoomPassword tolerates it being null.
        if (getActivity() != null) {
            roomLoadingDialog = CommonUtils.createLoadingDialog(getActivity(), "获取房间信息……", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts paging from page 0 and replaces the whole list, so data changed on
        // the screens opened from onClick is reloaded.
        pageIndex = 0;
        // Re-arms the search entry, which onClick disables after opening search to block a second
        // launch.
        searchLayout.setEnabled(true);
        loadFamilyList(pageIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the stats page started elsewhere, using the same tag string returned by
        // getFragmentTag.
        StatsTracker.onPageEnd(getFragmentTag());
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the scheduler and dropping queued messages keeps auto-scroll and a pending
        // delayed room check from running after the fragment is destroyed.
        if (bannerScheduler != null && !bannerScheduler.isShutdown()) {
            bannerScheduler.shutdownNow();
        }
        if (bannerHandler != null) {
            bannerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 加载家族列表
     */

    private void loadFamilyList(int pageIndex) {
        // Fetches one page of families and rebuilds the adapter from it. It also decides, from the
        // user's own family in the response, whether the "my family" row and the create button are
        // shown. The token is sent only when a user was read in initViews. On success pageIndex is
        // advanced so the next load-more asks for the following page.
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(pageIndex));
        if (userBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }

        httpClient.get("http://api.liveapp.example/family/family/getFamilyList", params,
                new BaseJsonHttpResponseHandler<FamilyHallResultInfo>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog is only used when showLoading is still true, which is the
                        // case unless the fragment was restored.
                        if (showLoading) {
                            showLoading();
                        }
                    }

                    protected FamilyHallResultInfo parseResponse(
                            String rawJsonData, boolean isFailure) {
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        try {
                            // A JSON syntax error returns null rather than failing, so onSuccess
                            // then receives a null response and shows the "no data yet" toast.
                            return gson.fromJson(rawJsonData, FamilyHallResultInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, FamilyHallResultInfo response) {
                        if (showLoading) {
                            hideLoading();
                        }
                        // Resets the load-more footer state after the first page so scrolling to
                        // the bottom can trigger loadMoreFamilies again.
                        refreshLayout.loadMoreComplete(true);
                        // Advances on every success, even with a null body; for example, after a
                        // resume the request for page 0 leaves pageIndex at 1, so the next
                        // load-more asks for page 1.
                        FamilyHallFragment.this.pageIndex++;
                        if (response != null && response.getData() != null) {
                            myFamilyInfo = response.getData().getUserFamily();
                            // The user counts as a family member only when their family has a
                            // non-empty fid; an object with a blank fid is treated as no family.
                            if (myFamilyInfo != null && !TextUtils.isEmpty(myFamilyInfo.getFid())) {
                                hasFamily = true;
                                if (response.getData().getFamilyList() != null) {
                                    // A new adapter replaces the old one, discarding pages
                                    // appended by loadMoreFamilies; the boolean tells the adapter
                                    // whether the user already has a family.
                                    familyAdapter = new FamilyHallAdapter(getActivity(), response.getData().getFamilyList(), true);
                                }
                                setMyFamilyLayoutVisible(true);
                            } else {
                                hasFamily = false;
                                if (response.getData().getFamilyList() != null) {
                                    familyAdapter = new FamilyHallAdapter(getActivity(), response.getData().getFamilyList(), false);
                                }
                                // The create button is shown only in this branch; when the user
                                // has a family, onClick also refuses creation with a toast.
                                createButton.setVisibility(View.VISIBLE);
                                setMyFamilyLayoutVisible(false);
                            }
                            // If the list in the response was null, no new adapter was built and
                            // the previous adapter, possibly null, is set again.
                            listView.setAdapter(familyAdapter);
                        } else {
                            CommonUtils.showToast("还没有数据哦~");
                        }
                    }

                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          FamilyHallResultInfo errorResponse) {
                        Log.i(TAG, "onFailure");
                        if (showLoading) {
                            hideLoading();
                        }
                        CommonUtils.showToast("网络连接超时，请重试");
                        throwable.printStackTrace();
                    }
                });
    }

    private void setMyFamilyLayoutVisible(boolean isVisible) {
        myFamilyLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void loadMoreFamilies(int pageIndex) {

        // Requests the page at pageIndex and appends its families to the existing adapter; unlike
        // loadFamilyList it sends no token and shows no dialog.
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(pageIndex));
        httpClient.get("http://api.liveapp.example/family/family/getFamilyList", params,
                new BaseJsonHttpResponseHandler<FamilyHallResultInfo>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    protected FamilyHallResultInfo parseResponse(
                            String rawJsonData, boolean isFailure) {
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        try {
                            return gson.fromJson(rawJsonData, FamilyHallResultInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, FamilyHallResultInfo response) {
                        if (refreshLayout != null) {
                            // The flag is false only when the server returns a family list that is
                            // empty; a null response, null data or null list all pass true, as
                            // does any non-empty page.
                            refreshLayout.loadMoreComplete(response == null || response.getData() == null
                                    || response.getData().getFamilyList() == null || response.getData().getFamilyList().size() > 0);
                        }
                        if (response != null) {
                            // Items are appended only when loadFamilyList has already built an
                            // adapter; otherwise the page is dropped but pageIndex still advances.
                            if (familyAdapter != null) {
                                if (response.getData() != null && response.getData().getFamilyList() != null) {
                                    familyAdapter.addItems(response.getData().getFamilyList());
                                }
                            }
                            // Advances for any non-null response, including an empty page, so a
                            // later load-more moves on to the next page number.
                            FamilyHallFragment.this.pageIndex++;
                        }
                    }


                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          FamilyHallResultInfo errorResponse) {
                        if (refreshLayout != null) {
                            // Resets the footer on failure without changing pageIndex, so the next
                            // load-more retries the same page.
                            refreshLayout.loadMoreComplete(true);
                        }
                        throwable.printStackTrace();
                        CommonUtils.showToast("网络连接超时，请重试");
                    }
                });
    }

    private void initViews(View rootView) {
        // Besides finding views, reads the shared client and current user that both list requests
        // depend on, so it must run before onResume triggers loadFamilyList.
        httpClient = NSHttpClient.getInstance();
        userBase = ZalvoTiaApplication.mUserBase;
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("家族");

        View mView = rootView.findViewById(R.id.line_shadow);
        mView.setVisibility(View.VISIBLE);
        mView = rootView.findViewById(R.id.title_bottom_splite_view);
        mView.setVisibility(View.VISIBLE);


        createButton = (TextView) rootView.findViewById(R.id.right_tv);
        createButton.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
        createButton.setText(this.getResources().getString(R.string.family_create_btn));
        createButton.setOnClickListener(this);

        myFamilyLayout = (LinearLayout) rootView.findViewById(R.id.family_my_ll);
        myFamilyLayout.setOnClickListener(this);
        rankLayout = (LinearLayout) rootView.findViewById(R.id.family_rank_ll);
        rankLayout.setOnClickListener(this);
        searchText = (TextView) rootView.findViewById(R.id.family_search);
        searchLayout = (FrameLayout) rootView.findViewById(R.id.family_search_fl);
        searchLayout.setOnClickListener(this);

        rankView = (TextView) rootView.findViewById(R.id.family_rank);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
        listView = (ListView) rootView.findViewById(R.id.listview);


        // Only load-more paging is active: checkCanDoRefresh below always returns false, so
        // pull-down refresh never starts and onRefreshBegin is never reached.
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setLoadMoreHandler(new LoadMoreHandler() {

            public void loadMore() {
                loadMoreFamilies(pageIndex);
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {

            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return false;
            }
        });
        adHeaderView = getActivity().getLayoutInflater().inflate(
                R.layout.family_hall_ad_viewpager, null);
        bannerPager = (CustomViewPager) adHeaderView.findViewById(R.id.pager);
        bannerPager.setmPager(bannerPager);
        // The banner header is added here, before loadFamilyList sets any adapter, because
        // ListView before API 19 rejects addHeaderView once an adapter is set.
        listView.addHeaderView(adHeaderView);
        planLayout = (LinearLayout) adHeaderView.findViewById(R.id.plan);
        // Starts the banner request; its callback removes this header again when there is nothing
        // to show.
        loadActivityBanners();//加载广告
    }

    private void loadActivityBanners() {
        // Loads the family activity banners. With code 200 and a non-empty list it fills banners,
        // builds the pager adapter, creates one dot per banner, and starts auto-scroll. The header
        // is kept in that case only; every other outcome falls through to removing it from the
        // list.
        NSHttpClient.getInstance().get(
                "http://api.liveapp.example/activity/activity_family", null,
                new BaseJsonHttpResponseHandler<FamilyActivityBean>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, FamilyActivityBean response) {
                        if (response != null) {
                            if (response.getCode() == 200) {
                                if (response.getData() != null && response.getData().size() > 0) {
                                    // Cleared and refilled in place rather than replaced, because
                                    // the adapter and page listener hold this same list object.
                                    banners.clear();
                                    banners.addAll(response.getData());
                                    if (banners != null && banners.size() != 0 && getActivity() != null) {
                                        bannerPager.setAdapter(new BannerPagerAdapter(banners, getActivity(), FamilyHallFragment.this));
                                        initDots(planLayout, banners.size());
                                        bannerPager
                                                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                                    public void onPageSelected(int index) {
                                                        bannerIndex = index;
                                                        if (banners.size() != 0) {
                                                            // Maps the unbounded pager position to a dot; for
                                                            // example, with 3 banners, page 7 selects dot 7 % 3
                                                            // = 1.
                                                            selectDot(index % banners.size());
                                                        }
                                                    }

                                                    public void onPageScrolled(int index, float arg1, int arg2) {

                                                    }

                                                    public void onPageScrollStateChanged(int index) {

                                                    }
                                                });

                                        if (bannerScheduler != null && !bannerScheduler.isShutdown()) {
                                            // First auto-advance after 2 seconds, then every 5
                                            // seconds; skipped when no live scheduler exists when
                                            // the response arrives.
                                            bannerScheduler.scheduleAtFixedRate(new BannerAutoScrollTask(), 2, 5, TimeUnit.SECONDS);
                                        }
                                    }
                                    // Returning here is what keeps the header; a successful
                                    // response with an empty data list skips this and reaches the
                                    // removal below.
                                    return;
                                }
                            } else {
                                if (response != null) {
                                    // A non-200 code is shown with the server's code and message,
                                    // and the header is then removed.
                                    ToastUtils.showToast(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
                                }
                            }
                        }
                        listView.removeHeaderView(adHeaderView);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          FamilyActivityBean errorResponse) {
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取家族活动网络连接失败!");
                        listView.removeHeaderView(adHeaderView);
                    }

                    @Override
                    protected FamilyActivityBean parseResponse(
                            String rawJsonData, boolean isFailure) throws Throwable {

                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        try {
                            return gson.fromJson(rawJsonData, FamilyActivityBean.class);
                        } catch (JsonSyntaxException e) {
                            // The toast is posted with the application context, so it does not
                            // depend on the fragment still being attached; the null result then
                            // removes the header.
                            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "好友列表数据解析出错");
                            e.printStackTrace();
                            return null;
                        }
                    }
                });
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.family_layout, null);
    }

    @Override
    public void onClick(View v) {
        // Each case checks for an attached activity before building its intent. The search and
        // rank cases also disable their views, so a quick second tap can't open the screen twice.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.family_search_fl:
                if (getActivity() != null) {
                    intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT",
                            FamilySearchFragment.class);
                    Bundle searchBundle = new Bundle();
                    // Tells the search screen whether the user already belongs to a family, as
                    // decided by the last first-page load.
                    searchBundle.putBoolean("myFamily", hasFamily);
                    intent.putExtra("bundle", searchBundle);
                    getActivity().startActivity(intent);
                    searchLayout.setEnabled(false);
                }
                break;
            case R.id.family_rank_ll:
                if (getActivity() != null) {
                    intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", FamilyRankFragment.class);
                    getActivity().startActivity(intent);
                    rankView.setEnabled(false);
                }
                break;
            case R.id.family_my_ll:
                if (getActivity() != null) {
                    intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT",
                            FamilyDetailFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("myFamily", hasFamily);
                    // Passes the user's own family object from the last first-page load; this row
                    // is only visible when that object had a non-empty fid.
                    bundle.putSerializable("familyHallInfo", myFamilyInfo);
                    intent.putExtra("bundle", bundle);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.right_tv:
                if (getActivity() != null) {
                    intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT",
                            FamilyCreateFragment.class);
                    // Creation is blocked for users already in a family; the intent is built
                    // either way but only started in the else branch.
                    if (hasFamily) {
                        CommonUtils.showToast("您已经有家族了,请先退出家族!");
                    } else {
                        getActivity().startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }

    }

    public void showLoading() {
        // The dialog is created and shown only while the field is null; hideLoading dismisses it
        // but keeps the reference, so later calls do not show it again.
        if (progressDialog == null) {
            if (getActivity() != null) {
                progressDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...",
                        false);
                progressDialog.show();
            }
        }
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public String getFragmentTag() {
        return "家族列表";
    }

    private void initDots(LinearLayout parent, int dotCount) {
        // Zero banners leaves the existing dots untouched; otherwise old dots are cleared first so
        // a repeated banner load doesn't duplicate them.
        if (dotCount == 0) return;
        parent.removeAllViews();
        dotViews = new View[dotCount];
        for (int i = 0; i < dotCount; i++) {
            View dotView = getActivity().getLayoutInflater().inflate(R.layout.ns_livehall_ad_dot, null);
            dotViews[i] = dotView;
            parent.addView(dotView);
        }
        // Marks the first dot to match the pager's starting page.
        selectDot(0);
    }

    private void selectDot(int selectIndex) {
        // Selects exactly the dot at selectIndex and clears all others; an index outside the array
        // leaves none selected.
        for (int i = 0; i < dotViews.length; i++) {
            if (i == selectIndex) {
                dotViews[i].setSelected(true);
            } else {
                dotViews[i].setSelected(false);
            }
        }
    }

    @Override
    public void onItemClick(String roomId) {
        // Defers the room check by 800 ms and cancels any pending one first, so several quick taps
        // on banners result in a single check for the last tapped room.
        Message message = new Message();
        message.what = 1000;
        message.obj = roomId;
        bannerHandler.removeMessages(1000);
        bannerHandler.sendMessageDelayed(message, 800);
    }


    private class BannerAutoScrollTask implements Runnable {

        @Override
        public void run() {
            // Runs on the scheduler thread and only posts a message, so the pager itself is moved
            // on the handler's thread.
            Message msg = bannerHandler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
        }
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * fragment; message 1 advances the banner and 1000 runs the delayed room check.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Counts up without wrapping to the banner count, since the page listener
                    // applies the modulo; only at Integer.MAX_VALUE does it restart at 0.
                    if (bannerIndex < Integer.MAX_VALUE) {
                        bannerIndex++;
                    } else {
                        bannerIndex = 0;
                    }
                    // Moving the page also fires onPageSelected, which stores the same index and
                    // updates the dot.
                    bannerPager.setCurrentItem(bannerIndex, true);
                    break;
                case 1000:
                    String roomId = (String) msg.obj;
                    checkRoomPassword(roomId);
                    break;
            }
        }
    };

    /**
     * Built in onActivityCreated with the pool sizes declared at the top.
     */
    ThreadPoolExecutor threadPool;
    protected Dialog roomLoadingDialog;

    private void checkRoomPassword(final String roomId) {
        // Asks the server whether the room needs a password, identified by room id, the device
        // code from the application and, when logged in, the user token. The loading dialog is
        // shown for the duration of the request.
        NSHttpClient c = NSHttpClient.getInstance();
        RequestParams param = new RequestParams();
        param.put("rid", roomId);
        param.put("mac", ZalvoTiaApplication.IMEIcode);
        if (ZalvoTiaApplication.mUserBase != null) {
            param.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        String url = "https://api.liveapp.example/room/checkUserInitRoomPassword";
        c.get(url, param, new BaseJsonHttpResponseHandler<DeluxeRoomGetPwdResult>() {

            @Override
            public void onStart() {
                super.onStart();
                if (roomLoadingDialog != null) {
                    roomLoadingDialog.show();
                }
            }


            protected DeluxeRoomGetPwdResult parseResponse(
                    String rawJsonData, boolean isFailure) throws Throwable {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                try {
                    return gson.fromJson(rawJsonData, DeluxeRoomGetPwdResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }


            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, DeluxeRoomGetPwdResult response) {
                // The dialog is dismissed only while the activity is still alive.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (roomLoadingDialog != null && roomLoadingDialog.isShowing()) {
                        roomLoadingDialog.dismiss();
                    }
                }
                if (response != null && response.getData() != null && getActivity() != null) {
                    // A password value of "1" sends the user to the password entry screen with the
                    // room id and fixed play flags; any other value opens the live room directly.
                    if ("1".equals(response.getData().getPassword())) {
                        int roomType = 1;
                        Intent intent = new Intent(getActivity(),
                                EnterRoomInputPwdActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomId", roomId);
                        bundle.putString("isPlay", "1");
                        bundle.putString("nickname", "");
                        bundle.putInt("roomType", roomType);
                        intent.putExtra("bundle", bundle);
                        if (getActivity() != null) {
                            getActivity().startActivity(intent);
                        }
                    } else {
                        if (getActivity() != null) {
                            CommonUtils.startLiveRoom(getActivity(), 1, roomId, 1, "");
                        }
                    }
                }
            }


            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String rawJsonData,
                                  DeluxeRoomGetPwdResult errorResponse) {
                if (roomLoadingDialog != null && roomLoadingDialog.isShowing()) {
                    roomLoadingDialog.dismiss();
                }
                // On failure the dialog is dismissed without the activity check used in onSuccess,
                // and no room is opened.
                ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
            }
        });
    }
}
