/*
 * Shows a two-column staggered grid of short videos loaded page by page from a remote endpoint,
 * with pull-to-refresh and automatic load-more. initViews wires the RecyclerView, binds one
 * MicroVideoHallAdapter to the shared videos list and starts the first load. After that, the
 * load-more handler asks for the page field and the refresh handler resets it to 0. Each reply is
 * parsed by Gson in parseBody and handled in handleSuccess, which replaces the list for page 0 or
 * appends for later pages before notifying the adapter. Clicking a video opens a player with only
 * the plain videos, and a double-click broadcast scrolls to the top and refreshes.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseAppCompatActivity;
import com.ixvavel.sixninexiu.activity.VideoShowActivity;
import com.ixvavel.sixninexiu.adapter.MicroVideoHallAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MicroVideoHallBean;
import com.ixvavel.sixninexiu.bean.Videos;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.ItemSpacingDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MicroVideoHallFragment extends BaseLazyFragment implements MicroVideoHallAdapter.OnVideoClickListener {

    /**
     * Inflated once and returned unchanged on later onCreateView calls for the same instance.
     */
    private View rootView;

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;

    private MicroVideoHallAdapter adapter;

    private FrameLayout noDataLayout;
    private View loadingLayout;
    private TextView noDataText;

    /**
     * Index of the next page to request. It becomes 1 after a page-0 reply with data and rises by
     * one after each non-empty later page. An empty or failed reply leaves it unchanged; after a
     * failed one the same page is asked for again, an empty one ends load-more until a refresh.
     */
    private int page = 0;
    /**
     * Backs the adapter created in initViews. The list object is only cleared and refilled, never
     * replaced, so the adapter always sees the current data.
     */
    private List<Videos> videos = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null){
            // With a null root the view is not attached here; the caller attaches it after it is
            // returned.
            rootView = inflater.inflate(R.layout.fragment_microvideo_hall_new, null);
            // initViews also fires the first request, for page 0.
            initViews();
        }
        return rootView;
    }

    /**
     * The page argument is what goes into the request and what handleSuccess checks. It shadows
     * the field, so the field is written through MicroVideoHallFragment.this.
     */
    private void loadVideos(final boolean reset, final int page){
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("page", page);
        client.get("http://api.showapp.example/dynamic/videoshort/videoSquare", params, new BaseJsonHttpResponseHandler<MicroVideoHallBean>() {
            @Override
            public void onStart() {
                // Every load, including load-more, shows the loading layout until success or
                // failure hides it.
                loadingLayout.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MicroVideoHallBean response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MicroVideoHallBean errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
           
            @Override
            protected MicroVideoHallBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Delegates to parseBody, which turns a JSON syntax error into a null response
                // instead of an exception.
                return parseBody(rawJsonData, isFailure);
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, MicroVideoHallBean response) {
                // Both the refresh and the load-more indicators are finished on every reply,
                // before the content is checked.
                if(refreshLayout != null){
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete(true);
                }
                loadingLayout.setVisibility(View.GONE);
                // A null response (as after a parse error) or a non-200 code skips all list
                // changes; only a non-null response produces the error toast below.
                if(response != null && response.getCode() == 200){
                    if(response.getData() != null && response.getData().size() > 0) {
                        // the requested page (not the field) tells a refresh from a load-more
                        if(page == 0) {
                            // Example: a refresh of page 0 that gets 20 videos leaves 20 in the
                            // list and the field at 1; a load-more for page 1 with 20 more gives
                            // 40 and sets the field to 2.
                            MicroVideoHallFragment.this.page = 1;
                            videos.clear();
                            videos.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                        }else {
                            int oldPos = videos.size();
                            videos.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                            MicroVideoHallFragment.this.page++;
                        }

                    }else{
                        // Also reached on an empty page-0 reply, in which case the list keeps its
                        // old entries.
                        ToastUtils.showToast(getActivity(), "\u6682\u65e0\u66f4\u591a\u6570\u636e");
                        refreshLayout.loadMoreComplete(false);
                    }
                    // The empty-state view follows the whole list rather than the reply, so an
                    // empty load-more after earlier pages keeps the grid visible.
                    if (videos != null && videos.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    // Re-enabled after every 200 reply, whether or not it carried data.
                    refreshLayout.setLoadMoreEnable(true);
                }else{
                    if(response != null){
                        // The toast combines a fixed prefix with the reply's code and message.
                        ToastUtils.showToast(getActivity(), "\u670d\u52a1\u5668\u5f02\u5e38   code = " + response.getCode()+"  "+response.getMessage());
                    }
                }

            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MicroVideoHallBean errorResponse) {
                if(refreshLayout != null) {
                    refreshLayout.refreshComplete();
                    // page is untouched, so the next load-more repeats the same request.
                    refreshLayout.setLoadMoreEnable(true);
                }
                loadingLayout.setVisibility(View.GONE);
                // Uses the application context, so this toast does not depend on the fragment
                // still being attached.
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
            }
            
            protected MicroVideoHallBean parseBody(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                MicroVideoHallBean madd = null;
                try {
                    // A JSON syntax error shows a toast and yields null; any other exception from
                    // fromJson propagates out of parseResponse.
                    madd = gson.fromJson(rawJsonData,
                            MicroVideoHallBean.class);
                } catch (JsonSyntaxException error) {
                    error.printStackTrace();
                    ToastUtils.showToast(getActivity(), "\u6570\u636e\u89e3\u6790\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                }
                return madd;
            }
            
        });
    }


    private void initViews(){

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.pullLoadMoreRecyclerView);
        // Two vertical columns. GAP_HANDLING_NONE stops the manager from rebalancing columns by
        // itself, so the scroll listener calls invalidateSpanAssignments on each scroll-state
        // change to let spans be reassigned.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Converts 2 dp to pixels for the spacing between grid items.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(CommonUtils.dip2px(getActivity(), 2.0F)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
            }
        });
        adapter = new MicroVideoHallAdapter(videos, this, getActivity());
        // Stable ids let RecyclerView keep item views matched across notifyDataSetChanged, which
        // every load uses.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        noDataLayout = (FrameLayout) rootView.findViewById(R.id.no_data);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        noDataText = (TextView) rootView.findViewById(R.id.tv_nodata_content);
        // Fixed empty-state text, set once before any load.
        noDataText.setText("\u6682\u65f6\u8fd8\u6ca1\u6709\u89c6\u9891");
        refreshLayout.setLoadMoreEnable(true);
        // The first request uses the field's initial value 0, so handleSuccess treats it as a
        // refresh.
        loadVideos(false, page);

        refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
            @Override
            public void loadMore() {
                // Reads the field at call time, so it asks for the page after the last non-empty
                // one.
                MicroVideoHallFragment.this.loadVideos(false, page);
            }
        });
        refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The field is reset before the request, and loadMoreComplete(true) re-arms
                // load-more that an earlier empty page may have ended.
                page = 0;
                refreshLayout.loadMoreComplete(true);
                loadVideos(true, page);
            }
        });

        refreshLayout.setAutoLoadMoreEnable(true);
    }


    @Override
    public void onVideoClick(int position, Videos info) {
        // The event id is recorded before checking that the fragment is attached.
        StatsTracker.recordEventAndSend("930002");
        if (getActivity() != null) {
            // only plain videos (not activity entries) are handed to the player
            List<Videos> temp = new ArrayList<>();
            // Stays 0 when the clicked item is not among the plain videos, so the player then
            // opens at the first one. Example: list [A plain, B activity, C plain] and a click on
            // C give temp [A, C] and position 1.
            int currentPosition = 0;
            for (int i = 0; i < videos.size(); i ++) {
                if (videos.get(i).getIsAct() == 0) {
                    temp.add(videos.get(i));
                }
            }
            for (int j = 0; j < temp.size(); j ++) {
                if (info.getVideoid() == temp.get(j).getVideoid()) {
                    // Matching is by video id; indexOf returns the first element equal to the
                    // match, which for the same object is j.
                    int index = temp.indexOf(temp.get(j));
                    currentPosition = index;
                    break;
                }
            }
            Intent intent = new Intent();
            // The position is sent as a string, together with from = 1 and the filtered list;
            // ArrayList implements Serializable, so the cast succeeds.
            intent.putExtra("id", "" + currentPosition);
            intent.putExtra("from", 1);
            intent.putExtra("live_show_data", (Serializable) temp);
            intent.setClass(getActivity(), VideoShowActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onTitleClick(int position) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), BaseAppCompatActivity.class);
            Bundle bundle = new Bundle();
            // The adapter position goes under the key actid to the fragment class named by the
            // CLASSFRAMENT extra, which BaseAppCompatActivity hosts.
            bundle.putInt("actid", position);
            intent.putExtras(bundle);
            intent.putExtra("CLASSFRAMENT", MicroVideoActivityFragment.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onReceive(String action, int operation, Bundle data) {
        super.onReceive(action, operation, data);
        // super.onReceive runs for every action; only the double-click action added in
        // setBroadcastFilter triggers the refresh.
        if("action_short_video_double_click".equals(action)) {
            scrollToTopAndRefresh();
        }
    }

    private void scrollToTopAndRefresh() {
        // Skipped while a refresh is already running, so repeated double-clicks do not stack
        // refreshes.
        if(refreshLayout != null && recyclerView != null && !refreshLayout.isRefreshing()) {
            recyclerView.scrollToPosition(0);
            // autoRefresh runs 400 ms after the jump to the top, posted on the RecyclerView's
            // message queue.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 400);
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Adds the double-click action that onReceive handles.
        filter.addAction("action_short_video_double_click");
        super.setBroadcastFilter(filter);
    }

    @Override
    public boolean registerReceiver() {
        // Opts in to broadcast delivery, which onReceive and setBroadcastFilter rely on.
        return true;
    }
}
