/*
 * Shows a paged list of comment notices fetched over HTTP, with pull-to-refresh and automatic
 * load-more. onCreateView, the refresh handler and the load-more handler all call getData, which
 * requests the page held in pageNum. onSuccess accepts only a code 200 reply for the page that is
 * still current. It then builds or fills the adapter, hides the empty view and moves pageNum on.
 * pageNum and list are shared by every callback, so a refresh that resets pageNum changes which
 * later replies are accepted. On failure the empty-state view appears only while list holds no
 * rows.
 */
package com.ixvavel.sixninexiu.bean;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.CommentAdapter2;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.BroadcastFragment;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DynamicCommentNoticeFragment extends BroadcastFragment {

    /**
     * Inflated once and kept. A later onCreateView reuses it and skips initView, so the handlers
     * are not set a second time.
     */
    private View rootView;
    private ListView listView;
    private CommentAdapter2 adapter;

    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Index of the next page to request. It is set to 0 on create and on refresh, and only
     * onSuccess raises it.
     */
    private int pageNum = 0;
    private LinearLayout no_data;
    /**
     * Rows gathered so far across pages. The list is passed to the adapter when the adapter is
     * built; after that it grows with addAll, followed by notifyDataSetChanged.
     */
    private List<DynamicNoticeComment.CommentInfo> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.ns_praise_me_layout, null);
            initView();
        }
        // This runs on every onCreateView, including when rootView was kept, so the list is
        // reloaded from page 0 with clean set.
        pageNum = 0;
        getData(pageNum,true);
        return rootView;
    }

    private void initView() {
        listView = rootView.findViewById(R.id.listview);
        ptrClassicFrameLayout = rootView.findViewById(R.id.ptrpFrameLayout);
        ptrClassicFrameLayout.setLoadMoreEnable(true);
        ptrClassicFrameLayout.setAutoLoadMoreEnable(true);
        ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
            @Override
            public void loadMore() {
                getData(pageNum,false);
            }
        });
        no_data = rootView.findViewById(R.id.no_data);
        no_data.setVisibility(View.GONE);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 0;
                getData(pageNum,true);
            }
        });

    }

    /**
     * p is sent as the page parameter, and the reply is checked against pageNum. clean asks for
     * existing rows to be dropped once an accepted reply arrives.
     */
    private void getData(final int p, final boolean clean) {
        NSHttpClient instance = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("page", p);
        instance.get("http://api.liveshow.example/ucenter/my/commentMe", params, new BaseJsonHttpResponseHandler<DynamicNoticeComment>() {
            @Override
            public void onSuccess(int i, Header[] headers, String s, DynamicNoticeComment dynamicNoticeComment) {
                // hasMore is false only for an accepted reply whose data is null or empty. For
                // example, with pageNum 2, a reply for page 2 with 0 rows gives false, load-more
                // is told so, and pageNum stays 2. A code 500 reply gives true and is then dropped
                // below.
                boolean hasMore = dynamicNoticeComment == null || dynamicNoticeComment.getCode() != 200 || p != pageNum
                        || (dynamicNoticeComment.getData() != null && dynamicNoticeComment.getData().size() > 0);
                if (ptrClassicFrameLayout != null) {
                    ptrClassicFrameLayout.refreshComplete();
                    ptrClassicFrameLayout.loadMoreComplete(hasMore);
                }
                // A null result, any code other than 200, or a reply for a page other than pageNum
                // (one asked for before a refresh) leaves list and pageNum unchanged.
                if (dynamicNoticeComment == null || dynamicNoticeComment.getCode() != 200 || p != pageNum) {
                    return;
                }
                if (adapter == null) {
                    if (dynamicNoticeComment.getData() != null) {
                        list.addAll(dynamicNoticeComment.getData());
                    }
                    adapter = new CommentAdapter2(getActivity(), list);
                    listView.setAdapter(adapter);
                } else {
                    // Page 0 clears the existing rows even when clean is false.
                    if (p == 0 || clean) {
                        list.clear();
                        adapter.clear();
                    }
                    if (dynamicNoticeComment.getData() != null && dynamicNoticeComment.getData().size() > 0) {
                        list.addAll(dynamicNoticeComment.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
                // An accepted reply that leaves list empty does not show no_data here; only
                // onFailure shows it.
                if (list.size() > 0) {
                    no_data.setVisibility(View.GONE);
                }
                // This advances after every accepted reply that brings rows. For example,
                // refresh sets 0, the reply makes it 1, and the next load-more requests page 1 and
                // leaves 2.
                if (hasMore) {
                    pageNum++;
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, DynamicNoticeComment dynamicNoticeComment) {
                if (ptrClassicFrameLayout != null) {
                    ptrClassicFrameLayout.refreshComplete();
                    // Passes true, the value a successful reply gives while rows keep coming.
                    // pageNum is left alone, so the next load-more asks for the same page again.
                    ptrClassicFrameLayout.loadMoreComplete(true);
                }
                if(list==null||list.size()<=0) {
                    no_data.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected DynamicNoticeComment parseResponse(String s, boolean b) throws Throwable {
                Gson gson = new GsonBuilder().create();
                DynamicNoticeComment result = null;
                try {
                    // A JsonSyntaxException shows a toast and yields null; a null that reaches
                    // onSuccess is dropped there without touching list. Other exceptions leave
                    // through the throws clause.
                    result = gson.fromJson(s, DynamicNoticeComment.class);
                } catch (JsonSyntaxException e) {

                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析异常!");
                    e.printStackTrace();
                }
                return result;
            }
        });

    }
}
