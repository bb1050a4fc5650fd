/*
 * Shows a user's followed anchors and recommended anchors as two always-expanded groups in an
 * ExpandableListView, paged from the follow endpoint. The first view creation, a pull-down and a
 * resume with shouldRefresh set all call loadData as a refresh, while load-more calls it with the
 * current page; every call goes through one anonymous response handler. On success a refresh
 * refills followList and recommendList and builds a new adapter over them, while load-more appends
 * to the same lists and notifies the existing adapter. The root view is inflated once and reused
 * when the view is recreated.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorAttentionAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.AttentionRecommendedResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AttentionFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Static flag read and cleared in onResume; when true, the next resume reloads from page 0.
     */
    public static boolean shouldRefresh;
    private View rootView;
    private View loadingView;

    private ExpandableListView listView;
    private AnchorAttentionAdapter adapter;

    // 下拉刷新视图实例
    private PtrClassicFrameLayout refreshLayout;

    private String tag = "AttentionFragment";
    /**
     * Both lists are handed to AnchorAttentionAdapter by reference, so rows appended here by
     * load-more show after notifyDataSetChanged without a new adapter.
     */
    private List<AnchorInfo> followList = new ArrayList<>();
    private List<AnchorInfo> recommendList = new ArrayList<>();
    /**
     * Page number the next load-more asks for: a successful refresh sets it to 1 and each
     * successful load-more adds one, e.g. 0, then 1 after the refresh, then 2 after the first
     * load-more.
     */
    private int page = 0;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is cached, so inflation, handler setup and the first load run only on the first
        // call; later calls return the same view, which onDestroyView detached from its old
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_livehall_mainpage_list,
                    container, false);
            refreshLayout = (PtrClassicFrameLayout) rootView
                    .findViewById(R.id.ptrpFrameLayout);
            listView = (ExpandableListView) rootView.findViewById(R.id.expand_listview);
            refreshLayout.setLoadMoreEnable(true);
            loadingView = rootView.findViewById(R.id.loading_layout);

            refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    // Requests the page held in page; after the first refresh that is 1, so
                    // load-more continues after the page-0 load.
                    loadData(false,page);
                }
            });

            // 下拉刷新
            refreshLayout.setPtrHandler(new PtrDefaultHandler() {

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // A pull-down always restarts from page 0; handleSuccess then sets page to 1.
                    loadData(true,0);
                }
            });

            // page is still 0 on first creation, so this loads the first page as a refresh.
            loadData(true,page);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detach the cached rootView so the next onCreateView can give it to a new container; a
        // view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

    }

    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so each setting of it triggers one reload.
        if (shouldRefresh) {
            shouldRefresh = false;
            loadData(true,0);
            page = 0;
        }
    }

    private void loadData(final boolean isRefresh,final int nextPage) {
        // Each call sends the page and, when a user is logged in, the token from mUserBase; with
        // no user the request carries no token.
        NSHttpClient nsClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("page", nextPage);
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token",ZalvoTiaApplication.mUserBase.getToken());
        }
        nsClient.get("http://api.liveshow.example/channel/follow", params,
                new BaseJsonHttpResponseHandler<AttentionRecommendedResultInfo>() {

                    @Override
                    protected AttentionRecommendedResultInfo parseResponse(String rawJsonData, boolean isFailure) {
                        // Parsing goes through parseResult; a JSON syntax error yields null, which
                        // handleSuccess treats as nothing to show.
                        return parseResult(rawJsonData, isFailure);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Loading view only for the first load, before any list has been shown
                        loadingView.setVisibility((isRefresh && adapter == null) ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          AttentionRecommendedResultInfo recommendation) {
                        handleFailure(statusCode, headers, throwable,
                                rawJsonData, recommendation);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse,
                                          AttentionRecommendedResultInfo recommendation) {
                        handleSuccess(statusCode, headers,
                                rawJsonResponse, recommendation);

                    }

                    protected AttentionRecommendedResultInfo parseResult(
                            String rawJsonData, boolean isFailure) {
                        Gson gson = new GsonBuilder().create();

                        // On malformed JSON the exception is printed, a parse-error toast is shown
                        // and null is returned instead of throwing.
                        try {
                            return gson
                                    .fromJson(
                                            rawJsonData,
                                            AttentionRecommendedResultInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                        }
                        return null;
                    }

                    public void handleFailure(int statusCode,
                                              Header[] headers, Throwable throwable,
                                              String rawJsonData,
                                              AttentionRecommendedResultInfo recommendation) {
                        // Stop both the pull and the load-more indicators so the user can try
                        // again; lists and page stay as they were.
                        if(refreshLayout != null){
                            refreshLayout.refreshComplete();
                            refreshLayout.loadMoreComplete(true);
                        }
                        loadingView.setVisibility(View.GONE);
                    }

                    public void handleSuccess(int statusCode,
                                              Header[] headers, String rawJsonResponse,
                                              AttentionRecommendedResultInfo recommendation) {
                        loadingView.setVisibility(View.GONE);
                        if(refreshLayout != null){
                            refreshLayout.refreshComplete();
                            refreshLayout.loadMoreComplete(true);
                        }
                        // The response is dropped, leaving lists and page unchanged, when the body
                        // is null, the code is not 200 (a toast shows code and message), data or
                        // either list is null, or both lists are empty (load-more is then ended
                        // with false).
                        if (recommendation != null) {
                            if (recommendation.getCode() == 200) {
                                if (recommendation.getData() == null || recommendation.getData().getFollow() == null || recommendation.getData().getRecommend() == null)
                                    return;
                                if (recommendation.getData().getFollow().size() == 0 && recommendation.getData().getRecommend().size() == 0){
                                    ToastUtils.showToast(getActivity(), "暂没有更多数据");
                                    refreshLayout.loadMoreComplete(false);
                                    return;
                                }

                            } else {
                                ToastUtils.showToast(getActivity(), "服务器异常   code = " + recommendation.getCode() + "  " + recommendation.getMessage());
                                return;
                            }
                        } else {
                            return;
                        }
                        // A refresh resets page to 1, refills both lists from this response and
                        // builds a fresh adapter over them.
                        if (isRefresh) {
                            page = 1;
                            followList.clear();
                            recommendList.clear();
                            followList.addAll(recommendation.getData().getFollow());
                            recommendList.addAll(recommendation.getData().getRecommend());
                            adapter = new AnchorAttentionAdapter(getActivity(), followList,recommendList);
                            listView.setAdapter(adapter);
                            listView.setGroupIndicator(null);
                            // Expand every group after setting the adapter; the group click
                            // listener returns true, consuming clicks so groups cannot be
                            // collapsed.
                            for (int i=0;i<adapter.getGroupCount();i++){
                                listView.expandGroup(i);
                            }
                            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    return true;
                                }
                            });
                        } else {
                            // Load-more before any refresh has built the adapter is ignored, and
                            // page is not advanced.
                            if (adapter == null)
                                return;
                            // Advance the page, append this page's rows to the shared lists, then
                            // notify and re-expand so the new rows show in the open groups.
                            page += 1;
                            followList.addAll(recommendation.getData().getFollow());
                            recommendList.addAll(recommendation.getData().getRecommend());
                            adapter.notifyDataSetChanged();
                            for (int i=0;i<adapter.getGroupCount();i++){
                                listView.expandGroup(i);
                            }
                            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    return true;
                                }
                            });
                        }

                    }
                });
        // Sets an 8-second (8 * 1000 ms) timeout on the shared client instance.
        nsClient.setTimeout(8 * 1000);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public String getFragmentTag() {
        return "个人中心关注";
    }

}
