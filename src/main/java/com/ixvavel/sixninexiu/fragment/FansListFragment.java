/*
 * Shows a pull-to-refresh list of fans for the uid taken from the host activity's intent, fetched
 * page by page and parsed with Gson into AttentionAnchorBean. The first view creation and each
 * pull both call loadFansList with isRefresh true and page 0; load-more passes false and the
 * current page counter. The shared items list backs AttentionAnchorAdapter, which is recreated
 * after each refresh that returns data and only notified after load-more. The page counter
 * advances only when a response carries data. deleteManager posts a removal and reloads the list
 * when the server answers with code 200.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AttentionAnchorAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AttentionAnchorBean;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.widget.RippleImageButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FansListFragment extends BaseLazyFragment {

    private PtrClassicFrameLayout refreshLayout;
    private AttentionAnchorAdapter adapter;
    private ListView listView;
    /**
     * A raw list shared with the adapter. A refresh clears it in onStart before the request and
     * again before adding results, while load-more only appends.
     */
    private List items = new ArrayList();
    private LinearLayout noDataView;
    /**
     * Replaced on every loadFansList call, so onDestroy can dismiss only the most recent dialog.
     */
    private Dialog loadingDialog;

    /*header start*/
    private RippleImageButton backButton;
    private TextView titleView;
    /*header end*/

    private int page = 0;
    private View rootView;
    private String uid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Everything below, including the first load, runs only for the first created view; later
        // calls return the cached one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.user_fans_list_layout, container, false);
            Bundle bundle = getActivity().getIntent().getExtras();
            // uid stays null without extras and becomes "0" when extras lack the key; it is sent
            // as-is with every fans request.
            if (bundle != null) uid = bundle.getString("uid", "0");

            listView = (ListView) rootView.findViewById(R.id.attention_list);
            noDataView = (LinearLayout) rootView.findViewById(R.id.no_data);
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);

            refreshLayout.setLoadMoreEnable(true);
            refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {

                @Override
                public void loadMore() {
                    // Reads the page field when the user triggers load-more, so it uses whatever
                    // value the last successful response left.
                    loadFansList(false,page);
                }
            });
            refreshLayout.setPtrHandler(new PtrHandler() {

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadFansList(true,0);
                }
            });
            backButton = (RippleImageButton) rootView.findViewById(R.id.left_btn);
            titleView = (TextView) rootView.findViewById(R.id.title);
            titleView.setText("粉丝");
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) getActivity().finish();
                }
            });

            loadFansList(true,0);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void loadFansList(final boolean isRefresh, int page) {
        // A dialog is created on every call, but onStart shows it only for refreshes, so load-more
        // runs without a visible dialog.
        loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中..", true);
        NSHttpClient instance = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();

        // The page argument is sent, not the field, which is why refresh calls can force page 0
        // regardless of the counter.
        params.put("page", page);
        params.put("type", 1);
        params.put("uid", uid);
        instance.get("http://api.liveshow.example/dynamic/videoshort/getFansList", params, new BaseJsonHttpResponseHandler<AttentionAnchorBean>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AttentionAnchorBean response) {
                handleFailure(statusCode, headers, throwable, rawJsonData, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AttentionAnchorBean response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            protected AttentionAnchorBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseBody(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Clearing here, before any response, empties the visible list as soon as a
                // refresh starts. Setting page to 1 lets the success increment leave it at 2.
                if (isRefresh) {
                    loadingDialog.show();
                    if (items != null) {
                        items.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                        FansListFragment.this.page = 1;
                    }
                }
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, AttentionAnchorBean response) {
                // Both pull indicators finish before any branch returns, so the frame never stays
                // stuck loading whichever outcome follows.
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A response that is null or not code 200 always shows the no-data view, even over
                // existing items. The server-code toast appears only when a response exists and
                // the list already holds items.
                if (response == null || 200 != response.getCode() ) {
                    if (response != null && items != null && items.size() > 0) {
                        ToastUtils.showToast(getActivity(), "服务器异常   code = " + response.getCode() + "  " +response.getMessage());
                    }
                    showNoData();
                    return;
                }
                // On an empty page, a refresh shows the no-data view, while load-more hides it and
                // keeps the current items; both report load-more as finished with false instead of
                // the earlier true.
                if(response.getData() == null || response.getData().size() == 0){
                    ToastUtils.showToast(getActivity(), "暂没有更多数据");
                    refreshLayout.loadMoreComplete(false);
                    if(!isRefresh){
                        noDataView.setVisibility(View.GONE);
                    } else{
                        showNoData();
                    }
                    return;
                }
                // A refresh builds a fresh adapter over the shared items list, so any adapter kept
                // from before is dropped rather than reused.
                if (isRefresh) {
                    FansListFragment.this.page++;
                    items.clear();
                    items.addAll(response.getData());
                    adapter = new AttentionAnchorAdapter(getActivity(), items);
                    listView.setAdapter(adapter);
                } else {
                    // Load-more results that arrive before any refresh has created an adapter are
                    // discarded, and page is left unchanged.
                    if (adapter == null) return;
                    FansListFragment.this.page++;
                    items.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                }
            }

            // A network or parse failure finishes the indicators, closes the dialog, toasts and
            // shows the no-data view, but keeps whatever items are already listed.
            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AttentionAnchorBean errorResponse) {
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToast(getActivity(), "获取管理员列表失败,请重试!");
                showNoData();
            }

            // A JsonSyntaxException is caught after a toast and returned as null. A success
            // response that fails this way then reaches handleSuccess with null and falls into its
            // no-data path; other exceptions propagate out of parseResponse.
            protected AttentionAnchorBean parseBody(String rawData, boolean isFailure) throws Throwable {
                Gson gson = (new GsonBuilder()).create();
                try {
                    return gson.fromJson(rawData, AttentionAnchorBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
                    return null;
                }

            }
        });

    }

    /**
     * Only makes the view visible; the empty load-more branch in handleSuccess is the only place
     * that hides it again.
     */
    private void showNoData() {
        noDataView.setVisibility(View.VISIBLE);
    }


    /**
     * Posts the target uid for removal; on code 200 it reloads the list from page 0 as a refresh,
     * so the dialog and clearing from onStart apply.
     */
    private void deleteManager(String dstuid) {
        NSHttpClient instance = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("dstuid", dstuid);
        instance.post("http://api.liveshow.example/ucenter/usermanager/delManager", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                ToastUtils.showMessage(ZalvoTiaApplication.applicationContext, "操作失败");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A body without "code" produces no toast at all. A body with "code" but no
                    // "message" makes getString throw, lands in the catch and also shows nothing.
                    if (jsonObject.has("code")) {
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.getString("message");
                        if (code == 200) {
                            ToastUtils.showMessage(ZalvoTiaApplication.applicationContext, "操作成功!");
                            loadFansList(true,0);
                        } else {
                            // When code is not 200, the server message, if any, is appended to the
                            // failure toast.
                            if (TextUtils.isEmpty(message)) {
                                ToastUtils.showMessage(ZalvoTiaApplication.applicationContext, "操作失败");
                            } else {
                                ToastUtils.showMessage(ZalvoTiaApplication.applicationContext, "操作失败" + message);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
