/*
 * Loads an anchor's dynamics page by page and shows them in an NSListView that asks for more pages
 * as the user scrolls. The uid comes from the fragment arguments, or from the logged-in user when
 * the arguments give none. A reply to a page 0 request replaces the whole list and builds a new
 * adapter, and a reply to a later page is appended to the list. A generation counter drops replies
 * that belong to an older page 0 request. Broadcasts can trigger a delayed full reload or remove
 * the dynamic that was last clicked.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.DynamicListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.NSListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 主播详情-动态
 */
public class AnchorDynamicFragment extends BaseFragment implements NSListView.OnLoadMoreListener {
    private NSHttpClient httpClient;
    private NSListView listView;
    public DynamicListAdapter adapter;
    private View noDataView;
    private TextView noDataText;
    private TextFormatter sharedHelper;
    private View loadingView;

    private String uid;

    private List<Dynamic> dynamics = new ArrayList<Dynamic>();
    /**
     * Index of the next page to request. It is 0 until the first page arrives, is set to 1 at that
     * point, and goes up by one after each appended page. For example, after pages 0 and 1 have
     * loaded, it holds 2.
     */
    private int page = 0;
    /**
     * Advanced each time a request for page 0 is sent. Replies to requests sent before the latest
     * page 0 request are ignored.
     */
    private int loadGeneration = 0;
    /**
     * Built once and kept across view recreation, so the list, the adapter and the loaded data
     * survive when the fragment's view is destroyed.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call reads the arguments and wires up the views. It assumes the fragment
        // was given an arguments Bundle, since getArguments() is dereferenced without a check.
        if (rootView == null) {
            uid = getArguments().getString("uid");
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            sharedHelper = TextFormatter.getInstance();
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView is reused on the next onCreateView, and Android refuses to add a view that
        // still has a parent, so it is detached here.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    private void initViews(View view) {
        httpClient = NSHttpClient.getInstance();
        listView = (NSListView) rootView.findViewById(R.id.subscribe_list);
        listView.setInterface(this);
        noDataView = rootView.findViewById(R.id.no_data);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        loadingView = rootView.findViewById(R.id.loading_layout);

    }


    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resetting page makes the first load request page 0, which also opens a new generation.
        page = 0;
        loadDynamics(false);
    }

    public void loadDynamics(final boolean refresh) {
        if (refresh) {
            page = 0;
        }
        RequestParams requestParams = new RequestParams();
        // Falls back to the logged-in user's uid. If there is no user either, the request is sent
        // without a uid.
        if (TextUtils.isEmpty(uid)) {
            if (ZalvoTiaApplication.mUserBase != null) {
                requestParams.put("uid", ZalvoTiaApplication.mUserBase.getUid());
            }
        } else {
            requestParams.put("uid", uid);
        }

        requestParams.put("page", page);
        // Only page 0 requests open a new generation; load-more requests reuse the current one.
        // Example: page 0 is sent with generation 1, then a refresh sends generation 2, and the
        // late reply tagged 1 is discarded because 1 != 2.
        if (page == 0) {
            loadGeneration++;
        }
        final int generation = loadGeneration;

        if (ZalvoTiaApplication.mUserBase != null) {
            requestParams.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }

        String url = "https://api.liveshow.example/dynamic/dynamic/getArtistDynamicList";

        httpClient.get(url, requestParams, new BaseJsonHttpResponseHandler<DynamicResultInfo>() {

            @Override
            protected DynamicResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, DynamicResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // A reply that is not valid JSON becomes a null response, which onSuccess treats
                // as no data.
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DynamicResultInfo response) {

                // The list's loading state is ended before the staleness check, so a discarded
                // reply still ends it.
                listView.onLoadComplete();
                if (generation != loadGeneration) {
                    return;
                }
                noDataView.setVisibility(View.GONE);
                // page is read when the reply arrives rather than when the request was sent, so
                // this decides whether to replace or append.
                if (page == 0) {
                    if ((response == null || response.getData() == null || response.getCode() != 200)) {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataText.setText("暂无数据");
                    } else if ((response != null && response.getData() != null && response.getData().size() == 0)) {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataText.setText("暂无数据");
                    } else if (getActivity() != null) {
                        page = 1;
                        dynamics.clear();
                        dynamics.addAll(response.getData());
                        adapter = new DynamicListAdapter(getActivity(), dynamics, sharedHelper, false);
                        listView.setAdapter(adapter);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataText.setText("暂无数据");
                    }

                } else {
                    // An empty or failed later page tells the list there is no more data and
                    // leaves page unchanged.
                    if ((response == null || response.getData() == null || response.getData().size() == 0)) {
                        ToastUtils.showToast(getActivity(), "没有更多的动态啦！");
                        listView.setNoData(true);
                    } else if (adapter != null) {
                        dynamics.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                  DynamicResultInfo errorResponse) {
                throwable.printStackTrace();
                listView.onLoadComplete();

                // page is not changed on failure, so the next load-more retries the same page.
                CommonUtils.showToast("网络连接超时，请重试");
            }

            @Override
            public void onStart() {
                super.onStart();
            }

        });
    }


    @Override
    public void onLoadMore() {
        loadDynamics(false);
    }

    @Override
    public void setBroadcastFilter(IntentFilter intentFilter) {
        intentFilter.addAction("PhotoShareActivity");
        intentFilter.addAction("android.dynamic.square.refersh");
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle data) {
        if ("PhotoShareActivity".equals(action)) {
            // The reload runs 500 ms later through the handler, as message 1.
            handler.sendEmptyMessageDelayed(1, 500);
        } else if ("android.dynamic.square.refersh".equals(action) && adapter != null) {// 移除被点击的动态
            // Removes whatever dynamic the adapter recorded as clicked, then redraws the list.
            dynamics.remove(adapter.getClickedDynamic());
            adapter.notifyDataSetChanged();
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Resetting page to 0 makes this a fresh page 0 load with a new generation,
                    // which replaces the list.
                    page = 0;
                    loadDynamics(false);
                    break;
            }
        }
    };

    @Override
    protected View inflate(LayoutInflater inflater) {
        // No parent is passed, so the layout's root layout params are not applied at inflate time.
        return inflater.inflate(R.layout.ns_live_anchor_dynamic_layout2, null, false);
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing in StatsTracker is keyed by the string returned from getFragmentTag().
        StatsTracker.onPageStart(getFragmentTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsTracker.onPageEnd(getFragmentTag());
    }

    @Override
    public String getFragmentTag() {
        return "主播动态";
    }
}
