/*
 * Builds a pull-to-refresh list of ranking rows for one week, chosen once at construction as this
 * week or the previous one. The constructor inflates the layout, and initViews wires the list, its
 * empty view and the refresh handler before starting the first load. Each pull calls loadPkRank
 * again. parseRank turns the response into a PKRank, and the success callback uses weekType to
 * pick that week's list and hands it to the single adapter, while a failure shows a toast. The
 * adapter is attached to the list only when the first response arrives, whether it succeeds or
 * fails.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.PkRankAdapter;
import com.ixvavel.sixninexiu.bean.PKRank;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户的PK的排行榜界面
 */
public class PkRankPanel{
    /**
     * Values for weekType. With any other value, neither list is read, so a 200 response always
     * ends in the empty view.
     */
    public final static int THIS_WEEK = 1;
    public final static int PRE_WEEK = 2;
    private final Context context;
    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private PkRankAdapter adapter;
    private View emptyView;
    private int weekType;

    /**
     * Returns the view inflated in the constructor; it is set before initViews runs.
     */
    public View getView(){
        return rootView;
    }

    /**
     * The layout must contain the empty text, the refresh frame and the list looked up in
     * initViews, since their calls there are made without null checks.
     */
    public PkRankPanel(Context context, int layout, int weekType){
        this.context = context;
        rootView = View.inflate(context, layout, null);
        initViews(rootView, weekType);
    }

    private void initViews(View v, int weekType){
        this.weekType = weekType;
        emptyView = v.findViewById(R.id.tv_pk_record_list_empty);
        refreshLayout = (PtrClassicFrameLayout)v.findViewById(R.id.ptrpFrameLayout);
        listView = (ListView) v.findViewById(R.id.listview);
        adapter = new PkRankAdapter(context);
        // The ListView also shows emptyView whenever it has no adapter or the adapter is empty, so
        // the empty text appears before the first response as well.
        listView.setEmptyView(emptyView);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadPkRank();
            }
        });
        // The first load starts without a pull gesture; its callbacks still call refreshComplete,
        // which the null check there allows.
        loadPkRank();
    }

    private void loadPkRank() {
        NSHttpClient httpClient = NSHttpClient.getInstance();
        httpClient.setURLEncodingEnabled(false);
        // No parameters are sent; one response carries both week lists, and weekType picks one
        // only after parsing.
        RequestParams requestParms = new RequestParams();
        httpClient.get("http://api.liveroom.example/live/roompk/getPkRank", requestParms,new BaseJsonHttpResponseHandler<PKRank>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int paramInt, Header[] paramArrayOfHeader,
                                  String arg2, PKRank rankData) {
                if(refreshLayout != null){
                    refreshLayout.refreshComplete();
                }
                // The empty view is hidden first, then shown again for a non-200 code or an empty
                // list. A null rankData, as from unparseable JSON, leaves it and the list as they
                // were.
                if(rankData != null){
                    emptyView.setVisibility(View.GONE);
                    if(rankData.getCode() == 200){
                        // Attaching here rather than in initViews keeps the list adapter-less, and
                        // so showing emptyView, until data arrives.
                        if(listView.getAdapter() == null){
                            listView.setAdapter(adapter);
                        }
                        List<PKRank.PkRankInfo> rankInfos = null;
                        // For example, weekType 2 reads getPreweek(). A 200 response is expected
                        // to carry a non-null data object.
                        if(weekType == THIS_WEEK){
                            rankInfos = rankData.getData().getThisweek();
                        }else if(weekType == PRE_WEEK){
                            rankInfos = rankData.getData().getPreweek();
                        }
                        // Rows from an earlier load are cleared from the adapter (it ignores null) before returning.
                        if(rankInfos == null || rankInfos.size() == 0){
                            adapter.setRankInfos(new ArrayList<PKRank.PkRankInfo>());
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        adapter.setRankInfos(rankInfos);
                    }else{
                        adapter.setRankInfos(new ArrayList<PKRank.PkRankInfo>());
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  String arg3, PKRank rankData) {
                ToastUtils.showToast(context, "网络连接超时，请重试");
                if(refreshLayout != null){
                    refreshLayout.refreshComplete();
                }
                // A failed first load also attaches the adapter, so the list is in the same state
                // as after a success.
                if(listView.getAdapter() == null){
                    listView.setAdapter(adapter);
                }
                adapter.setRankInfos(null);
            }

            // Called by the handler before onSuccess or onFailure, so both receive whatever
            // parseRank returns, null included.
            @Override
            protected PKRank parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                return parseRank(rawJsonData, isFailure);
            }
        });
    }

    /**
     * 解析pk程序排名信息
     */
    protected PKRank parseRank(String rawJsonData, boolean isFailure)
            throws Throwable {
        // Only a JsonSyntaxException is caught, logged and turned into a null result. Anything
        // else thrown by fromJson propagates to the response handler.
        Gson gs = new GsonBuilder().create();
        PKRank pkRank = null;
        try {
            pkRank = gs.fromJson(rawJsonData, PKRank.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return pkRank;
    }
}
