/*
 * Fetches the user's guard entries from ApiConstants.getGuardUrl, passing the session token when a
 * user is set. It lists them with GuardAdapter, or shows an empty view with a shop button. Views
 * are looked up and the first load is started in onActivityCreated, and listeners are attached
 * after that. Tapping a row passes its room type, rid, play flag and anchor nickname to
 * CommonUtils.startLiveRoom, while the shop button opens SubPageActivity on ShopFragment.
 * setBroadcastFilter and onReceive react to an action_refersh broadcast by calling loadGuardList
 * again.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.GuardAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GuardItem;
import com.ixvavel.sixninexiu.bean.GuardItemInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ApiConstants;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GuardSubscribeFragment extends BaseFragment {

    private ListView subscribeList;
    /**
     * The same list instance is kept across loads; it is cleared and refilled, so row positions
     * stay aligned with the adapter built from it.
     */
    private List<GuardItem> guardItems = new ArrayList<>();
    private LinearLayout noDataView;
    private Button goShopButton;
    private Dialog loadingDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null only once onCreateView has returned a view, which holds by the time
        // onActivityCreated runs.
        View view = getView();
        bindViews(view);
        loadGuardList();
        bindListeners(view);
    }

    private void bindViews(View view) {
        subscribeList = (ListView) view.findViewById(R.id.subscribe_list);
        noDataView = (LinearLayout) view.findViewById(R.id.no_data_noble);
        goShopButton = (Button) view.findViewById(R.id.bt_go_shop);
    }

    private void bindListeners(View view) {
        goShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), SubPageActivity.class);
                // The fragment class travels as a Serializable extra, with toPage set to 1 in the
                // bundle.
                intent.putExtra("CLASSFRAMENT", ShopFragment.class);
                Bundle bundle = new Bundle();
                bundle.putInt("toPage", 1);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        subscribeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i is used directly; the size check only guards against an empty list.
                if (guardItems != null && guardItems.size() > 0) {
                    GuardItem guardItem = guardItems.get(i);
                    // room_type and anchor_isplay must be decimal integer strings, since
                    // Integer.parseInt throws NumberFormatException otherwise.
                    CommonUtils.startLiveRoom(view.getContext(), Integer.parseInt(guardItem.getRoom_type()), guardItem.getRid(), Integer.parseInt(guardItem.getAnchor_isplay()), guardItem.getAnchor_nickname());
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs on first show and on each refresh broadcast. Any dialog left from an earlier call is
     * closed first, so dialogs do not stack.
     */
    public void loadGuardList() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中..", true);
        loadingDialog.show();
        NSHttpClient instance = NSHttpClient.getInstance();
        RequestParams requestParams = new RequestParams();
        // Without a user, the request is sent with no token.
        if (ZalvoTiaApplication.mUserBase != null) {
            requestParams.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        instance.get(ApiConstants.getGuardUrl, requestParams, new BaseJsonHttpResponseHandler<GuardItemInfo>() {

            @Override
            public void onStart() {
                super.onStart();
                // The empty view is hidden while the request runs, and shown again on failure or
                // empty data.
                noDataView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, GuardItemInfo guardInfo) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                noDataView.setVisibility(View.VISIBLE);
                ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, GuardItemInfo guardInfo) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A null parse result from malformed JSON, or missing data, counts as failure.
                if (guardInfo == null || guardInfo.getData() == null) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取失败请重试!");
                    noDataView.setVisibility(View.VISIBLE);
                    return;
                }
                guardItems.clear();
                guardItems.addAll(guardInfo.getData());
                if (guardItems.size() != 0) {
                    // If the fragment is detached, the rows are stored but the list view is left
                    // unchanged.
                    if (getActivity() != null) {
                        subscribeList.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        GuardAdapter adapter = new GuardAdapter(guardItems, getActivity(), null);
                        subscribeList.setAdapter(adapter);
                    }
                } else {
                    // An empty result hides the list, so stale rows from a previous adapter are
                    // not shown.
                    subscribeList.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected GuardItemInfo parseResponse(String s, boolean b) throws Throwable {
                // Logs the full response body at info level under a fixed tag.
                Log.i("LiveOccupySeatManager", "rawJsonData  ==  " + s);
                GuardItemInfo guardInfo = null;
                Gson gson = new GsonBuilder().create();
                try {
                    guardInfo = gson.fromJson(s, GuardItemInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                }
                return guardInfo;
            }
        });
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        // Inflates with no parent, so layout attributes on the root element are not applied as
        // layout params here.
        return inflater.inflate(R.layout.ns_mygurad_layout, null);
    }

    @Override
    public String getFragmentTag() {
        return "我的守护";
    }

    @Override
    public void setBroadcastFilter(IntentFilter intentFilter) {
        // Only this action reaches the reload in onReceive.
        intentFilter.addAction("action_refersh");
    }

    @Override
    public void onReceive(String action, int notifyType, Bundle bundle) {
        if (action.equals("action_refersh")) {
            loadGuardList();
        }
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }
}
