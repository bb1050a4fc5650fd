/*
 * Shows a paged, pull-to-refresh list of anchors for the city chosen in the application-wide
 * province setting, with a clickable header that opens the city picker. A first request for page 0
 * replaces the list, and load-more requests for currentPage append to it. Both kinds of request
 * share anchorList, the single adapter and the pull layout. listGeneration ties them together:
 * each replacing load bumps it, and load-more replies issued before that bump are dropped.
 * Returning with the city-changed flag set reloads for the new city.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.TypePageAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.AnchorPositionInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SameCityFragment extends BaseLazyFragment {

    /**
     * Inflated once and kept across view re-creation, so listeners and the list header are set up
     * a single time.
     */
    private View rootView;
    private NSHttpClient httpClient;
    private View loadingLayout;
    /**
     * Page to request on the next load-more; 1 after a non-empty first load, 0 after an empty one,
     * and increased after each non-empty appended page.
     */
    private int currentPage = 1;
    private PtrClassicFrameLayout refreshLayout;

    private static final int MAX_LOAD_RETRIES = 2;
    private static final long CACHE_EXPIRE_SECONDS = 30;
    private static final int DEFAULT_PAGE_SIZE = 20;
    private ListView listView;
    private TypePageAdapter adapter;
    /**
     * Derived from ZalvoTiaApplication.province each time the view is built or the city changes; 0
     * until then.
     */
    private int cityId = 0;
    private TextView groupEnterView;
    /**
     * Handed to the adapter by reference, so it is cleared and refilled in place instead of
     * replaced.
     */
    private List<AnchorInfo> anchorList = new ArrayList<AnchorInfo>();
    private String cityName;
    //每页包含的数据条数
    private int pageSize = DEFAULT_PAGE_SIZE;
    //列表每次被刷新重建时递增
    private int listGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timeout is applied to whatever client getInstance returns, before any request is
        // made.
        httpClient = NSHttpClient.getInstance();
        httpClient.setTimeout(8000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is only built when rootView is null; a later call hands back the same tree that
        // onDestroyView detached from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_livehall_typepage_list, container, false);
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            loadingLayout = rootView.findViewById(R.id.loading_layout);
            listView = (ListView) rootView.findViewById(R.id.listview);
            refreshLayout.setLoadMoreEnable(true);

            // The header is added before the first setAdapter in refreshAnchors, so it stays at
            // the top of the list.
            View groupView = getActivity().getLayoutInflater().inflate(R.layout.ns_livehall_mainpage_list_groupitem, null);
            initGroupHeader(groupView);
            //给ListView 添加头
            listView.addHeaderView(groupView);
            //获取城市id
            cityId = CommonUtils.getCityId(ZalvoTiaApplication.province);
            // The first load passes false, so the full-screen loading layout is shown instead of
            // the pull header.
            refreshAnchors(false);
            //加载更多
            refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    // Asks for currentPage; after a first load that returned data this is page 1,
                    // then 2, and so on.
                    loadPage(currentPage);
                }
            });
            //下拉刷新
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // Pull-down passes true, so only the pull header shows progress and the
                    // loading layout stays hidden.
                    refreshAnchors(true);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is read once per resume and then cleared below, so a city change triggers at
        // most one reload.
        if (ZalvoTiaApplication.isChangeCity) {
            cityId = CommonUtils.getCityId(ZalvoTiaApplication.province);
            if (groupEnterView != null) {
                groupEnterView.setText(ZalvoTiaApplication.province);
            }
            refreshAnchors(false);
        }
        ZalvoTiaApplication.isChangeCity = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initGroupHeader(View groupView) {
        RelativeLayout groupLayout = (RelativeLayout) groupView.findViewById(R.id.group_layout);
        //给控件加点击事件
        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click arriving after the fragment has been detached, when there
                // is no activity to start from.
                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), SubPageActivity.class);
                intent.putExtra("CLASSFRAMENT", CitySelectFragment.class);
                startActivity(intent);
            }
        });

        TextView groupTitle = (TextView) groupView.findViewById(R.id.group_title);
        groupEnterView = (TextView) groupView.findViewById(R.id.group_enter);
        groupTitle.setText("城市");

        // With no province stored, the header shows a fixed default city name.
        if (ZalvoTiaApplication.province == null) {
            groupEnterView.setText("北京");
        } else {
            groupEnterView.setText(ZalvoTiaApplication.province);
        }
    }

    /**
     * 获取同城数据
     */
    private void refreshAnchors(final boolean refresh) {

        LogUtil.info("CityFragment", "城市id" + cityId);
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("id", cityId);
        // Always page 0: this request rebuilds the list from scratch, whatever currentPage holds.
        params.put("page", 0);
        httpClient.get("http://api.liveshow.example/channel/main/city", params, new BaseJsonHttpResponseHandler<AnchorPositionInfo>() {
            @Override
            protected AnchorPositionInfo parseResponse(String rawJsonData, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, AnchorPositionInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                }
                return null;
            }

            @Override
            public void onStart() {
                super.onStart();
                LogUtil.info("CityFragment", "onStart");
                // A pull refresh already shows its own indicator, so the overlay is hidden; the
                // first load shows the overlay instead.
                if (refresh) {
                    loadingLayout.setVisibility(View.GONE);

                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorPositionInfo anchorPositionInfo) {
                throwable.printStackTrace();
                // In pull mode the header is closed and load-more is left enabled so the user can
                // try again; in first-load mode only the overlay is hidden.
                if (refresh) {
                    if (refreshLayout != null) {
                        refreshLayout.refreshComplete();
                        refreshLayout.loadMoreComplete(true);
                    }

                } else {
                    loadingLayout.setVisibility(View.GONE);
                }
                ToastUtils.showToast(getActivity(), "网络连接超时,请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonData, AnchorPositionInfo anchorPositionInfo) {
                boolean hasMoreData;
                // Bumped before the list changes, so any load-more started against the old list is
                // ignored when it returns.
                listGeneration++;
                if (anchorList != null && anchorList.size() > 0) {
                    anchorList.clear();
                }
                // One adapter is kept for the fragment's life, bound to anchorList; later
                // refreshes only change the list contents.
                if (adapter == null) {
                    adapter = new TypePageAdapter(getParentFragment().getActivity(), anchorList, false);
                }

                if (anchorPositionInfo != null && anchorPositionInfo.getData() != null && anchorPositionInfo.getData().size() > 0) {
                    currentPage = 1;
                    // A full page suggests more may follow: with pageSize 20, 20 items enables
                    // load-more and 15 disables it.
                    hasMoreData = anchorPositionInfo.getData().size() == pageSize;

                    anchorList.addAll(anchorPositionInfo.getData());
                } else {
                    // When the reply could not be parsed (null), load-more stays enabled; when it
                    // parsed but held no items, load-more is turned off.
                    hasMoreData = !(anchorPositionInfo != null);
                    // The list is empty again, so the next load-more starts from page 0.
                    currentPage = 0;
                    anchorList.addAll(new ArrayList<AnchorInfo>());
                }

                // Set again on each refresh so the list redraws from the updated anchorList.
                listView.setAdapter(adapter);

                //隐藏加载loading
                if (!refresh) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(hasMoreData);
                }
            }
        });
    }

    private void loadPage(final int page) {

        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("id", cityId);
        params.put("page", page);
        // Captures the list version this request belongs to, compared against listGeneration when
        // the reply arrives.
        final int generation = listGeneration;
        httpClient.get("http://api.liveshow.example/channel/main/city", params, new BaseJsonHttpResponseHandler<AnchorPositionInfo>() {
            @Override
            protected AnchorPositionInfo parseResponse(String rawJsonData, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, AnchorPositionInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                }
                return null;
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorPositionInfo anchorPositionInfo) {

                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                throwable.printStackTrace();
                ToastUtils.showToast(getActivity(), "网络连接超时,请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonData, final AnchorPositionInfo anchorPositionInfo) {
                // A refresh finished after this request began, so its page would belong to a list
                // that no longer exists.
                if (generation != listGeneration) {
                    return;
                }
                boolean hasMoreData = false;
                if (anchorPositionInfo != null && anchorPositionInfo.getData() != null && anchorPositionInfo.getData().size() > 0 && getActivity() != null) {

                    // Same full-page rule as the first load: exactly pageSize items means another
                    // page may exist.
                    hasMoreData = anchorPositionInfo.getData().size() == pageSize;
                    // The append and notify run together on the UI thread, so the list and the
                    // adapter change in the same step.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (adapter != null) {
                                anchorList.addAll(anchorPositionInfo.getData());
                                adapter.notifyDataSetChanged();
                            }

                        }
                    });
                    // Advanced right away rather than inside the runnable, so the next load-more
                    // asks for the following page.
                    currentPage++;
                } else {
                    // As in the first load, a null reply keeps load-more enabled while an empty
                    // parsed reply ends it.
                    hasMoreData = !(anchorPositionInfo != null);
                }

                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(hasMoreData);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 复用rootView前先从父容器中移除
        ViewGroup parentView = (ViewGroup) rootView.getParent();
        // Detaches the kept root view from its old parent so onCreateView can return it again
        // without it already having a parent.
        if (parentView != null) {
            parentView.removeView(rootView);
        }

    }

    @Override
    public String getFragmentTag() {
        // Fixed tag string by which this page identifies itself to the BaseLazyFragment machinery.
        return "首页同城";
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Adds nothing of its own; visibility handling is left entirely to BaseLazyFragment.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
