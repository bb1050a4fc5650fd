/*
 * Shows a paged, pull-to-refresh list of the user's managers fetched from a remote endpoint, and
 * lets the user remove one. loadManagers drives both modes: a refresh clears the list, requests
 * page 1 and installs a new adapter, while load-more requests pageNumber and appends. pageNumber
 * is shared by the two paths; it is reset in onStart on refresh and advanced after each non-empty
 * success. The adapter reports removal requests through onCancel, which asks for confirmation,
 * posts the removal and, on code 200, reloads through loadManagers. Failures and empty results
 * switch to an empty-state view whose text depends on whether the user is an anchor.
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
import com.ixvavel.sixninexiu.adapter.ManagerAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MyManagerInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.constants.DialogConstants;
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

public class GuardManagerListFragment extends BaseLazyFragment implements ManagerAdapter.OnManagerCancelListener {


    private ListView listView;
    /**
     * Raw list holding the current rows. After a refresh it becomes the list object returned in
     * the response, and later pages are appended to it.
     */
    private List managers = new ArrayList<>();
    private ManagerAdapter managerAdapter;
    private LinearLayout emptyLayout;
    private PtrClassicFrameLayout refreshLayout;
    private TextView emptyTipsText;
    /**
     * Next page to request on load-more. Trace: it starts at 0, a refresh sets it to 1 in onStart
     * and to 2 on success, so the first load-more asks for page 2 and moves it to 3.
     */
    private int pageNumber = 0;
    private Dialog loadingDialog;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views, handlers and the first request are set up only on first creation; later calls
        // reuse the root view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_guard_me_layout, container, false);
            listView = (ListView) rootView.findViewById(R.id.guard_me_list);
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
            emptyTipsText = (TextView) rootView.findViewById(R.id.no_data_tips);

            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            refreshLayout.setLoadMoreEnable(true);
            refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    loadManagers(false, pageNumber);
                }
            });
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadManagers(true, 1);
                }
            });
            // The first load runs as a refresh of page 1.
            loadManagers(true, 1);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a dialog still open from a pending request from outliving the
        // fragment.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void loadManagers(final boolean refresh, int page) {
        // A new dialog is created on every call but shown only for refreshes, in onStart. For
        // load-more it stays hidden, so the isShowing checks skip dismissing it.
        loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中..",true);

        NSHttpClient instance = NSHttpClient.getInstance();
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", page);

        instance.get("http://api.streamhub.example/ucenter/usermanager/myManager",
                requestParams, new BaseJsonHttpResponseHandler<MyManagerInfo>() {
                    @Override
                    protected MyManagerInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        MyManagerInfo guardInfo = null;
                        Gson gson = new GsonBuilder().create();
                        // On malformed JSON the result is null, which onSuccess treats like a bad
                        // response.
                        try {
                            guardInfo = gson.fromJson(rawJsonData, MyManagerInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
                        }
                        return guardInfo;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                        // Clearing the rows and resetting pageNumber when the request starts means
                        // a refresh never mixes with earlier pages, even if it later fails.
                        if (refresh) {
                            loadingDialog.show();
                            if (managers != null) {
                                managers.clear();
                                if (managerAdapter != null) {
                                    managerAdapter.notifyDataSetChanged();
                                }
                                pageNumber = 1;
                            }
                        }
                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, MyManagerInfo guardInfo) {
                        // Both the refresh and load-more indicators are ended, whichever one
                        // started the request.
                        if (refreshLayout != null) {
                            refreshLayout.refreshComplete();
                            refreshLayout.loadMoreComplete(true);
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        ToastUtils.showToast(getActivity(), "获取管理员列表失败,请重试!");
                        showEmptyTips();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String s, MyManagerInfo myManagerInfo) {
                        if (refreshLayout != null) {
                            refreshLayout.refreshComplete();
                            refreshLayout.loadMoreComplete(true);
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // A missing body or any code other than 200 ends here. The server message
                        // is toasted only when rows are already shown, and the empty view is shown
                        // either way.
                        if (myManagerInfo == null || 200 != myManagerInfo.getCode()) {
                            if (myManagerInfo != null && managers != null && managers.size() > 0) {
                                ToastUtils.showToast(getActivity(), "服务器异常   code = " + myManagerInfo.getCode() + "  " + myManagerInfo.getMessage());
                            }
                            showEmptyTips();
                            return;
                        }
                        // An empty page finishes load-more with false rather than true. After a
                        // refresh it shows the empty view; after load-more it hides it so existing
                        // rows stay visible.
                        if (myManagerInfo.getData() == null || myManagerInfo.getData().getList().size() == 0) {
                            ToastUtils.showToast(getActivity(), "暂没有更多数据");
                            refreshLayout.loadMoreComplete(false);
                            if (refresh) {
                                showEmptyTips();
                                return;
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                            return;
                        }
                        // A refresh replaces the list and creates a fresh adapter with this
                        // fragment as the cancel listener. Load-more appends into the same list
                        // and only notifies the adapter.
                        if (refresh) {
                            pageNumber++;
                            managers.clear();
                            managers = myManagerInfo.getData().getList();
                            managerAdapter = new ManagerAdapter(getContext(), managers, GuardManagerListFragment.this);
                            listView.setAdapter(managerAdapter);
                        } else {

                            // Without an adapter from an earlier refresh there is nothing to
                            // append to, so the page is dropped and pageNumber is not advanced.
                            if (managerAdapter == null) {
                                return;
                            }
                            pageNumber++;
                            managers.addAll(myManagerInfo.getData().getList());
                            managerAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void showEmptyTips() {
        emptyLayout.setVisibility(View.VISIBLE);

        // The message is chosen by getIs_anchor(): 1 gets the anchor text, and every other value
        // gets the non-anchor text.
        if (ZalvoTiaApplication.mUserBase.getIs_anchor() == 1) {
            emptyTipsText.setText("还么有管理员,快去封管理,帮您管理直播间吧!");
        } else {
            emptyTipsText.setText("您还不是主播,主播才能设置管理员!");
        }
    }

    /**
     * Called by ManagerAdapter. Ignores calls with an empty uid or name, or when the fragment is
     * detached, and deletes only after the user confirms.
     */
    @Override
    public void onCancel(final String uid, String userName) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(userName) && getActivity() != null) {
            CommonUtils.showConfirmDialog(getActivity(), "您确定取消 "+userName+" 的管理吗?", DialogConstants.TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
                @Override
                public void confirm(String s) {
                    deleteManager(uid);
                }

                @Override
                public void cancle() {

                }
            });
        }
    }

    /**
     * Posts the uid as dstuid; a network failure only shows a short toast.
     */
    private void deleteManager(String uid) {

        NSHttpClient instance = NSHttpClient.getInstance();
        RequestParams requestParams = new RequestParams();
        requestParams.put("dstuid", uid);

        instance.post("http://api.streamhub.example/ucenter/usermanager/delManager",
                requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "操作失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject jsonObj = new JSONObject(responseString);
                            // A body without code is ignored. getString throws JSONException when
                            // message is absent, and the catch swallows it, so no toast appears.
                            if (jsonObj.has("code")) {
                                int code = jsonObj.optInt("code");
                                String message = jsonObj.getString("message");
                                if (code == 200) {
                                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "操作成功!");
                                    // Reloads as a refresh so the removed manager disappears; the
                                    // page argument passed is 0.
                                    loadManagers(true, 0);
                                } else {
                                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,
                                            TextUtils.isEmpty(message) ? "操作失败" : ("操作失败" + message));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
