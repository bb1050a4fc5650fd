/*
 * Shows a paged list of praise notices fetched from the praiseMe endpoint. pageIndex names the
 * next page to fetch. Auto load-more requests it, and pull-to-refresh resets it to 0. Each reply
 * is checked against pageIndex before its rows go into praises, the list the adapter shows. Page 0
 * replaces the rows and later pages append to them. A request is sent on every onCreateView, while
 * the view itself is built only once.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.PraiseMeAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.PraiesMeBean;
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

/**
 * 点赞一览
 * 【对我点赞】
 */
public class PraiseMeFragment extends BaseLazyFragment {

    private PtrClassicFrameLayout refreshLayout;
    /**
     * Next page to request. It starts at 0 and advances by one after each response with code 200
     * for the page it points at, including empty pages.
     */
    private int pageIndex = 0;
    private PraiseMeAdapter adapter;
    private List<PraiesMeBean.PraiesMe> praises = new ArrayList<>();

    private ListView listView;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_praise_me_layout, null);
            initViews();
        }
        // Runs on each onCreateView, so coming back to the fragment requests the current pageIndex
        // rather than starting again at 0.
        loadPraises(pageIndex);
        return rootView;
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.listview);
        refreshLayout = rootView.findViewById(R.id.ptrpFrameLayout);
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setAutoLoadMoreEnable(true);
        refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
            @Override
            public void loadMore() {
                // Requests the next page; pageIndex only advances when a matching reply arrives.
                loadPraises(pageIndex);
            }
        });

        adapter = new PraiseMeAdapter(getActivity(), praises);
        listView.setAdapter(adapter);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset before requesting, so replies still pending for later pages no longer
                // match pageIndex and are dropped.
                pageIndex = 0;
                loadPraises(pageIndex);
            }
        });
    }

    private void loadPraises(final int page) {

        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("page", page);
        client.get("https://api.liveshow.example/ucenter/my/praiseMe", params, new BaseJsonHttpResponseHandler<PraiesMeBean>() {
            @Override
            protected PraiesMeBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseData(rawJsonData, isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PraiesMeBean response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PraiesMeBean errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }


            // Bad JSON shows a toast and yields null. handleSuccess then only ends the refresh and
            // load-more states, leaving the rows and pageIndex as they were.
            protected PraiesMeBean parseData(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, PraiesMeBean.class);
                } catch (JsonSyntaxException e) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析异常!");
                    e.printStackTrace();
                }
                return null;
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, PraiesMeBean response) {
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    // The flag is false only for a code 200 reply for the current page with no
                    // items, which is the case that ends paging. Null replies, other codes and
                    // stale pages pass true.
                    refreshLayout.loadMoreComplete(response == null || response.getCode() != 200
                            || page != pageIndex || response.getData().size() > 0);
                }
                if (response != null) {
                    // A reply counts only if page still equals pageIndex. Example: a load of page
                    // 2 is pending when a refresh sets pageIndex to 0. The page 2 reply then
                    // arrives, 2 is not 0, and it is skipped. Two requests for the same page are
                    // applied once, because the first reply bumps pageIndex.
                    if (response.getCode() == 200 && page == pageIndex) {
                        if (response.getData().size() <= 0) {
                            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "暂无更多点赞");
                        }

                        // initViews already creates the adapter, so this branch builds one from
                        // the reply only when that has not happened.
                        if (adapter == null) {
                            adapter = new PraiseMeAdapter(getActivity(), response.getData());
                            listView.setAdapter(adapter);
                        } else {
                            // Page 0 comes from the first load or a refresh, so the old rows are
                            // dropped before the new ones are added.
                            if (page == 0) {
                                praises.clear();
                                adapter.clear();
                            }
                            praises.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                        }
                        // For example, if page 0 brings 10 items, praises holds 10 and the next
                        // load asks for page 1.
                        pageIndex++;
                    }
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PraiesMeBean errorResponse) {
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    // Passes true and leaves pageIndex unchanged, so the next load-more asks for
                    // the same page again.
                    refreshLayout.loadMoreComplete(true);
                }
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接失败!");
            }
        });
    }
}
