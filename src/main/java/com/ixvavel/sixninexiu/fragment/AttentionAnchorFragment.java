/*
 * Shows the anchors a user follows as a paged list with pull-to-refresh and load-more. The view is
 * inflated once, the user id is read from the hosting activity's intent, and the first page is
 * requested straight away. Refresh and load-more both go through loadAnchors, whose response
 * handler clears, fills or appends the shared anchors list, rebuilds or notifies the adapter,
 * advances the page counter and toggles the empty placeholder. removeManager posts a removal for
 * one user and, on a 200 code, reloads the list from the start.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionAnchorFragment extends BaseLazyFragment {
    private View rootView;
    private ListView listView;
    private AttentionAnchorAdapter adapter;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Rows backing the adapter; the adapter is built on this same list object, so rows are cleared
     * and appended in place and the adapter is only notified.
     */
    private List anchors = new ArrayList<>();
    private LinearLayout no_data;
    /**
     * Stays null if the activity has no extras; "0" is used only when extras exist without a "uid"
     * key.
     */
    private String uid;
    /**
     * Loading dialog replaced on every loadAnchors call; only refreshes show it, and both response
     * callbacks and onDestroy dismiss it if it is showing.
     */
    private Dialog ld;
    /**
     * Next page to request on load-more. A refresh asks for page 0 and sets this to 1, and each
     * non-empty load-more adds one: after a refresh, load-more requests page 1 and moves the
     * counter to 2.
     */
    private int page = 0;



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the cached view means the layout is inflated and the first request sent only
        // once per fragment instance, even if onCreateView runs again.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.user_attention_anchor, container, false);
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle!=null) {
                uid = bundle.getString("uid", "0");
            }
            listView = (ListView) rootView.findViewById(R.id.attention_list);
            no_data = (LinearLayout) rootView.findViewById(R.id.no_data);
            ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            ptrFrame.setLoadMoreEnable(true);
            ptrFrame.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    // Passes the field, so the request uses the page counter value at the moment
                    // the gesture fires.
                    loadAnchors(false,page);
                }
            });
            ptrFrame.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadAnchors(true,0);
                }
            });
            loadAnchors(true,0);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the activity window it was
        // attached to.
        if (ld != null && ld.isShowing()) {
            ld.dismiss();
        }
    }

    // Loads a page of followed anchors; a refresh restarts the list from the first page.
    private void loadAnchors(final boolean isRefresh, int page) {
        // The dialog is created here but only shown in onStart for refreshes, so a load-more runs
        // without it.
        ld = CommonUtils.showLoadingDialog(getActivity(), "加载中..", true);
        NSHttpClient client = NSHttpClient.getInstance();
        com.ixvavel.sixninexiu.lib.http.RequestParams params = new com.ixvavel.sixninexiu.lib.http.RequestParams();
        params.put("page", page);
        params.put("type", 1);
        params.put("uid", uid);
        // Sends page, type 1 and uid as query parameters; the reply is handled by the overridden
        // callbacks below.
        client.get("http://api.service.example/dynamic/videoshort/followList", params, new BaseJsonHttpResponseHandler<AttentionAnchorBean>() {
            @Override
            protected AttentionAnchorBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, AttentionAnchorBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
                    return null;
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Rows are cleared and the page reset as soon as a refresh starts, so the list is
                // empty while the request is in flight and stays empty if it fails.
                if (isRefresh) {
                    ld.show();
                    if (anchors != null) {
                        anchors.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        AttentionAnchorFragment.this.page = 1;
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AttentionAnchorBean response) {
                // Both indicators are stopped first; an empty page then calls loadMoreComplete
                // again with false.
                if (ptrFrame != null) {
                    ptrFrame.refreshComplete();
                    ptrFrame.loadMoreComplete(true);
                }
                if (ld != null && ld.isShowing()) {
                    ld.dismiss();
                }
                if (null != response && 200 == response.getCode()) {
                    if (null != response.getData() && response.getData().size()!=0) {
                        // A refresh builds a fresh adapter over the same list and hides the
                        // placeholder.
                        if (isRefresh) {
                            AttentionAnchorFragment.this.page = 1;
                            no_data.setVisibility(View.GONE);
                            anchors.clear();
                            anchors.addAll(response.getData());
                            adapter = new AttentionAnchorAdapter(getActivity(), anchors);
                            listView.setAdapter(adapter);
                        } else {
                            // With no adapter yet, the appended page is dropped and the counter is
                            // not advanced, so the next load-more asks for the same page.
                            if (adapter == null){
                                return;
                            }
                            AttentionAnchorFragment.this.page++;
                            anchors.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showToast(getActivity(),"暂没有更多数据");
                        ptrFrame.loadMoreComplete(false);
                        // An empty load-more only hides the placeholder, keeping the rows already
                        // listed; an empty refresh shows it.
                        if (!isRefresh) {
                            no_data.setVisibility(View.GONE);
                        } else {
                            showNoData();
                        }
                    }
                } else {
                    // The placeholder is shown only when no rows are listed; the server code is
                    // only toasted when rows are already listed.
                    if (response != null && anchors!=null&&anchors.size()>0) {
                        ToastUtils.showToast(getActivity(),"服务器异常   code = " + response.getCode()+ "  " + response.getMessage());
                    } else if (anchors == null || anchors.size() <= 0) {
                        showNoData();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AttentionAnchorBean errorResponse) {
                // Same cleanup as onSuccess, then the placeholder only if nothing is listed.
                if (ptrFrame != null) {
                    ptrFrame.refreshComplete();
                    ptrFrame.loadMoreComplete(true);
                }
                if (ld != null && ld.isShowing()) {
                    ld.dismiss();
                }
                ToastUtils.showToast(getActivity(),"获取关注列表失败,请重试!");
                if (anchors == null || anchors.size() <= 0) {
                    showNoData();
                }
            }
        });
    }


    private void showNoData() {
        no_data.setVisibility(View.VISIBLE);
    }

    /**
     * Posts dstuid for removal; code 200 toasts success and reloads from page 0, another code
     * toasts failure with the server message appended when non-empty.
     */
    private void removeManager(String dstuid) {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        com.ixvavel.sixninexiu.lib.http.RequestParams requestParams = new com.ixvavel.sixninexiu.lib.http.RequestParams();
        requestParams.put("dstuid", dstuid);
        nsHttpClient.post("http://api.service.example/ucenter/usermanager/delManager", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply without "code" shows nothing. Because "message" is read with
                    // getString, a reply lacking it throws JSONException and is only printed, so
                    // even {"code":200} neither toasts nor reloads.
                    if (jsonObject.has("code")) {
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.getString("message");
                        if (code==200) {
                            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "操作成功!");
                            loadAnchors(true,0);
                        } else {
                            if (TextUtils.isEmpty(msg)){
                                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "操作失败");
                            }else {
                                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "操作失败"+msg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failed request gives the plain failure toast with no reload.
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "操作失败");
            }
        });
    }
}
