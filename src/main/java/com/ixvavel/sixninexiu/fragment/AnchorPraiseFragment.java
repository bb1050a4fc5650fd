/*
 * Lists the praises for one dynamic, identified by liveId, inside a host
 * AnchorDynamicDetailFragment. The host must call setParams before the view is created, because
 * initViews hands sharedHelper to the adapter and the load logic needs the callback. After each
 * change, the list's measured height is reported back through callback.onIndexChanged(0, height).
 * Pages are loaded as in the dynamics list: page 0 replaces the list and later pages append to it.
 * addComment puts a new praise at the top without a request.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.CommentAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorDetailPraiseResult;
import com.ixvavel.sixninexiu.bean.CommentData;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.InnerListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 点赞
 */

public class AnchorPraiseFragment extends Fragment {
    private ListView listView;
    private LinearLayout noDataView;
    private NSHttpClient httpClient;
    private CommentAdapter adapter;
    private int page = 0;
    private View rootView;
    private TextFormatter sharedHelper;
    /**
     * Host that receives height updates. Replies are dropped when it is null.
     */
    private AnchorDynamicDetailFragment callback;
    private PtrClassicFrameLayout refreshLayout;
    private long liveId;
    /**
     * Only type 0 loads automatically when the activity is created. Other types wait for the host
     * to call loadPraises.
     */
    private int type = 0;
    private List<CommentData> comments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_live_anchor_dynamic_layout,
                    container, false);
            initViews(rootView);
        }
        return rootView;
    }


    public void setParams(AnchorDynamicDetailFragment callback, TextFormatter sharedHelper, PtrClassicFrameLayout refreshLayout, long liveId, int type) {
        this.callback = callback;
        this.sharedHelper = sharedHelper;
        this.refreshLayout = refreshLayout;
        this.liveId = liveId;
        this.type = type;
    }

    /**
     * 增加点赞列表
     */

    public void addComment(CommentData comment) {
        LogUtil2.d("doPraiseTask", "开始更新数据");
        // Ignored until initViews has created the adapter, that is, until the view exists.
        if (comment != null && adapter != null) {
            // The adapter is attached to the list only once the list has data, so an empty list
            // needs setAdapter here rather than a notify.
            if (comments.size() != 0) {
                noDataView.setVisibility(View.GONE);
                comments.add(0, comment);
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
                // The new height is reported so the host can resize the embedded list after the
                // insert.
                callback.onIndexChanged(0, CommonUtils.getListViewHeight(listView));
                LogUtil2.d("doPraiseTask", "更新数据完成");

            } else {
                noDataView.setVisibility(View.GONE);
                comments.clear();
                comments.add(comment);
                listView.setAdapter(adapter);
                callback.onIndexChanged(0, CommonUtils.getListViewHeight(listView));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        page = 0;
        if (type == 0)
            loadPraises(false);
    }

    private void initViews(View view) {
        httpClient = NSHttpClient.getInstance();
        listView = (InnerListView) rootView.findViewById(R.id.listview);
        noDataView = (LinearLayout) view.findViewById(R.id.no_data);
        listView.setFocusable(false);
        adapter = new CommentAdapter(getActivity(), comments, sharedHelper, 0);
    }

    public void loadPraises(final boolean refresh) {
        // A detached fragment makes no request.
        if (getActivity() == null) {
            return;
        }
        if (refresh) {
            page = 0;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", liveId);
        requestParams.put("page", page);
        if (ZalvoTiaApplication.mUserBase != null) {
            requestParams.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        String url = "https://api.liveshow.example/dynamic/praise/getPraiseList";
        httpClient.get(url, requestParams, new BaseJsonHttpResponseHandler<AnchorDetailPraiseResult>() {

            @Override
            protected AnchorDetailPraiseResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                LogUtil.info("AnchorDynamicLoveFragment", "123123rawJsonData" + rawJsonData);
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData,
                            AnchorDetailPraiseResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorDetailPraiseResult response) {
                LogUtil.info("AnchorDynamicFragment", "onSuccess" + rawJsonResponse);
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
                if (callback == null) {
                    return;
                }
                // No data and no response are handled alike. Only the first non-refresh load
                // reports height 0 and shows the empty view. A refresh keeps the current list on
                // screen.
                if (response == null || response.getData() == null) {
                    if (page != 0 || refresh) { // 页数不是零，说明是加载更多，不修改noDataView的Visibility
                        return;
                    }
                    callback.onIndexChanged(0, 0);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    if (response.getData().size() > 0) {
                        if (page == 0) {
                            // Page 0 has arrived, so the next load-more asks for page 1.
                            page = 1;
                            comments.clear();
                            noDataView.setVisibility(View.GONE);
                            comments.addAll(response.getData());
                            // The adapter is attached here rather than in initViews, so an empty
                            // list never shows an adapter.
                            listView.setAdapter(adapter);
                            callback.setLoveFirstLoad(false);
                            callback.onIndexChanged(0, CommonUtils.getListViewHeight(listView));

                        } else {
                            if (adapter != null) {
                                comments.addAll(response.getData());
                                adapter.notifyDataSetChanged();
                                callback.onIndexChanged(0, CommonUtils.getListViewHeight(listView));
                                // page advances only after a page has actually been appended, so
                                // an empty page is requested again next time.
                                page++;
                            }
                        }
                    } else if (page == 0 && !refresh) { // 页数不是零，说明是加载更多，不修改noDataView的Visibility
                        callback.onIndexChanged(0, 0);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorDetailPraiseResult errorResponse) {
                throwable.printStackTrace();
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }

                // A failure leaves page and the list unchanged, so the next load-more retries the
                // same page.
                CommonUtils.showToast("网络连接超时，请重试");
            }

        });


    }
}
