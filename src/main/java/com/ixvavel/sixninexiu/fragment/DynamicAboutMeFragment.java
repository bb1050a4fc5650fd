/*
 * Shows the interaction notices for a user. The view is built once, the uid comes from the host
 * activity's intent extras, and a single GET request fills the list with the parsed result.
 * Pull-to-refresh is switched off, so that request is the only load. A broadcast carrying a
 * dynamic id removes every matching entry from the list. This works only once a successful
 * response has created the adapter and pointed dynamicList at the same list object the adapter was
 * given. Two title-bar buttons open the separate comment and praise pages.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.DynamicAboutMeAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.DynamicAboutMeInfo;
import com.ixvavel.sixninexiu.bean.DynamicAboutMeInfoResult;
import com.ixvavel.sixninexiu.bean.DynamicCommentNoticeFragment;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DynamicAboutMeFragment extends BaseFragment {

    private View rootView;

    // 数据
    private List<DynamicAboutMeInfo> dynamicList = new ArrayList<DynamicAboutMeInfo>();
    /**
     * Entries taken out by onReceive. It is only ever added to, so each removeAll call also
     * removes again the entries collected by earlier broadcasts.
     */
    private List<DynamicAboutMeInfo> removedList = new ArrayList<DynamicAboutMeInfo>();

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private DynamicAboutMeAdapter adapter;

    private View noDataView, loadingView;
    /**
     * Stays empty if there is no activity. It becomes null if the extras exist but hold no uid
     * key.
     */
    private String uid = "";
    private TextFormatter imageLoader;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only the first time. Later calls return the cached rootView, which
        // onDestroyView detached from its old parent, so the list is not requested again.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (getActivity() != null){
                Bundle bundle = getActivity().getIntent().getExtras();
                uid = bundle != null ? bundle.getString("uid") : "";
            }
            imageLoader = TextFormatter.getInstance();
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            listView = (ListView) rootView.findViewById(R.id.subscribe_list);
            noDataView = rootView.findViewById(R.id.no_data);
            loadingView = rootView.findViewById(R.id.loading_layout);
            // 下拉刷新已禁用
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                }

                @Override
                public boolean checkCanDoRefresh(final PtrFrameLayout frame, View content, View header) {
                    // Returning false for every pull is what keeps refresh off, so onRefreshBegin
                    // above has nothing to do.
                    return false;
                }
            });

            initTitleBar(rootView);

            loadWarnComments();
        }
        return rootView;
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // 添加广播
        filter.addAction("android.dynamic.square.refersh");
    }

    @Override
    public void onReceive(String action, int code, Bundle bundle) {
        // adapter stays null until handleSuccess has shown data, so broadcasts that arrive before
        // the first successful load are dropped.
        if (bundle == null || adapter == null)
            return;

        // 0 is both the default for a missing key and the value treated as no id, so such
        // broadcasts are ignored.
        long dynamicid = bundle.getLong("dynamicid", 0);
        if (dynamicid == 0)
            return;
        if ("android.dynamic.square.refersh".equals(action)) {
            // 从列表中移除对应的动态
            for (int i = 0; dynamicList.size() > 0 && i < dynamicList.size(); i++) {
                // Every entry with the id is collected, not only the first. Removal waits until
                // after the loop so the indices stay valid while scanning.
                if (dynamicid == dynamicList.get(i).getDynamicInfo().getDynamicid()) {
                    removedList.add(dynamicList.get(i));
                }
            }
            dynamicList.removeAll(removedList);
            // This redraws the edited entries because dynamicList was set to the same list object
            // that was passed to the adapter.
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }

    private void initTitleBar(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("互动通知");
        rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        rootView.findViewById(R.id.title_bottom_splite_view).setVisibility(View.VISIBLE);
        // the comments and the praises on my posts each have their own page
        View.OnClickListener openNotices = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any id other than tv_praise_me, which here means tv_comment_me, opens
                // DynamicCommentNoticeFragment.
                CommonUtils.openSubPage(getActivity(), v.getId() == R.id.tv_praise_me ? PraiseMeFragment.class : DynamicCommentNoticeFragment.class);
            }
        };
        // Both buttons are made visible and share one listener, which tells them apart by view id.
        for (int id : new int[]{R.id.tv_comment_me, R.id.tv_praise_me}) {
            rootView.findViewById(id).setVisibility(View.VISIBLE);
            rootView.findViewById(id).setOnClickListener(openNotices);
        }
    }

    private void loadWarnComments() {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        // The token is added only when a user object exists. The uid is sent either way, even when
        // empty.
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        client.get("https://api.liveshow.example/dynamic/dynamic/getWarnCommentList", params, new BaseJsonHttpResponseHandler<DynamicAboutMeInfoResult>() {

            @Override
            public void onStart() {
                super.onStart();
                // Shown at the start of the request; handleSuccess and handleFailure both hide it
                // again.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected DynamicAboutMeInfoResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseData(rawJsonData, isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DynamicAboutMeInfoResult response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, DynamicAboutMeInfoResult errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
        });
    }


    /**
     * Called from parseResponse. On malformed JSON it shows a toast and returns null, and
     * handleSuccess then receives that null as the response.
     */
    protected DynamicAboutMeInfoResult parseData(String rawJsonData, boolean isFailure) {
        LogUtil2.d("DynamicAboutMeFragment", "rawJsonData" + rawJsonData);
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(rawJsonData, DynamicAboutMeInfoResult.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
        }
        return null;
    }

    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, DynamicAboutMeInfoResult response) {
        // The no-data view is hidden whatever the outcome, including an empty list or an error
        // code.
        noDataView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        // A null response from a parse error changes nothing beyond hiding the two views.
        if (response != null) {
            if (response.getCode() == 200) {
				if (response.getData() != null) {
					// After this block, dynamicList refers to response.getData(), the same list
					// the new adapter received, so onReceive edits the list that is shown.
					dynamicList.clear();
					adapter = new DynamicAboutMeAdapter(getActivity(), imageLoader, response.getData());
					listView.setAdapter(adapter);
					dynamicList = response.getData();
				}
            } else {
                // Any code other than 200 shows the code and the server message, e.g. code 500
                // followed by its message text.
                ToastUtils.showToast(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
            }
        }
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, DynamicAboutMeInfoResult errorResponse) {
        // Only the loading view is hidden: no toast is shown and the list keeps what it had.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached rootView lets the next onCreateView return it into a new container,
        // since a view that still has a parent cannot be added elsewhere.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        // Inflated with no parent view.
        return inflater.inflate(R.layout.ns_subscribe_layout, null);
    }

}
