/*
 * Shows a paged two-column grid of short videos, fetched from a list endpoint one page at a time
 * and appended to videoList, which the adapter is built over. Pull-to-refresh clears the list and
 * restarts at page 0. Load-more bumps pageIndex before fetching, and loadVideos rolls that bump
 * back when the request fails. A double-click broadcast scrolls to the top and then triggers a
 * refresh. Tapping a video opens the player screen with only the non-activity entries, and tapping
 * an activity entry opens a host activity showing MicroVideoActivityFragment.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseAppCompatActivity;
import com.ixvavel.sixninexiu.activity.VideoShowActivity;
import com.ixvavel.sixninexiu.adapter.VideoHallAdapter2;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MicroVideoHallBean;
import com.ixvavel.sixninexiu.bean.Videos;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MicroVideoHallFragment2 extends BaseLazyFragment implements VideoHallAdapter2.OnVideoClickListener {

    /**
     * Inflated once and kept across onCreateView calls, so the views and adapter set up in
     * initView survive the fragment's view being recreated.
     */
    private View contentView;
    private PullLoadMoreRecyclerView recyclerView;
    private VideoHallAdapter2 adapter;
    /**
     * Created in the constructor and handed to the adapter in initView; loads append to it and
     * resetList clears it.
     */
    private List<Videos> videoList;
    /**
     * Sent as the "page" parameter; 0 is the first page.
     */
    private int pageIndex = 0;
    private LinearLayout noDataLayout;
    private View loadingLayout;
    private TextView noDataText;

    public MicroVideoHallFragment2() {
        // Required empty public constructor
        videoList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and runs initView, which also starts the first load; later
        // calls return the same view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_microvideo_hall, null);
            initView();
        }
        return contentView;
    }

    private void loadVideos() {
        RequestParams params = new RequestParams();
        // Captured so the callbacks can tell whether pageIndex still refers to this request.
        // Example: load-more moves pageIndex to 2 and the request fails, so it drops back to 1 and
        // the next load-more asks for 2 again. If a refresh has reset it to 0 in the meantime, 0
        // != 2 and it is left alone. Page 0 is never decremented.
        final int requestedPage = pageIndex;
        params.put("page", pageIndex);
        NSHttpClient.getInstance().get("http://api.videoapp.example/dynamic/videoshort/newList", params, new BaseJsonHttpResponseHandler<MicroVideoHallBean>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, MicroVideoHallBean microVideoHallBean) {
                if (requestedPage > 0 && pageIndex == requestedPage) {
                    pageIndex--;
                }
                // Both the loading view and the pull/load indicator are cleared on failure as well
                // as on success, so the list does not stay in a loading state.
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setPullLoadMoreCompleted();
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"网络连接失败");
            }

            @Override
            protected MicroVideoHallBean parseResponse(String s, boolean b) throws Throwable {
                Gson gson = new GsonBuilder().create();
                MicroVideoHallBean videoHallBean = null;
                try {
                    // A JsonSyntaxException leaves the result null; when that reaches onSuccess,
                    // the null response makes it return without a second message.
                    videoHallBean = gson.fromJson(s, MicroVideoHallBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(),"数据解析异常，请重试");
                }
                return videoHallBean;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MicroVideoHallBean response) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setPullLoadMoreCompleted();
                // A null body or any code other than 200 undoes the page bump with the same rule
                // as onFailure, and no items are added.
                if (response == null||response.getCode()!=200) {
                    if (requestedPage > 0 && pageIndex == requestedPage) {
                        pageIndex--;
                    }
                    if (response!=null){
                        ToastUtils.showToast(getActivity(),"服务器异常   code = "+ response.getCode()+"  "+response.getMessage());
                    }
                    return;
                }

                List<Videos> videos = response.getData();
                // An empty page keeps the items already shown, reports that there is no more data
                // and ends load-more until the next refresh.
                if (videos != null&&videos.size()>0) {
                    videoList.addAll(videos);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(getActivity(),"暂无更多数据");
                    recyclerView.setHasMore(false);
                }
                // The empty layout depends on the whole accumulated list, not on this page, so an
                // empty later page does not hide items already loaded.
                if (videoList != null && videoList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void initView() {
        recyclerView = (PullLoadMoreRecyclerView) contentView.findViewById(R.id.pullLoadMoreRecyclerView);
        recyclerView.setGridLayout(2);
        recyclerView.setOnPullLoadMoreListener(new PullRefreshListener());
        adapter = new VideoHallAdapter2(videoList, this,getActivity());
        // Stable ids let the RecyclerView keep item views matched across notifyDataSetChanged; the
        // adapter must return a distinct id per item for this to hold.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        noDataLayout = (LinearLayout) contentView.findViewById(R.id.no_data);
        loadingLayout = contentView.findViewById(R.id.loading_layout);
        noDataText = (TextView) contentView.findViewById(R.id.tv_nodata_content);
        noDataText.setText("暂时还没有视频");
        noDataText.setVisibility(View.GONE);
        loadVideos();
    }

    @Override
    public void onVideoClick(int position, Videos videos) {
        // The event is recorded before the activity check, so a tap counts even when the fragment
        // has no activity.
        StatsTracker.recordEventAndSend("930002");
        if (getActivity() == null) {
            return;
        }

        // Only non-activity entries are handed to the player screen
        List<Videos> list = new ArrayList<>();
        for (int i = 0; i < videoList.size(); i++) {
            if(videoList.get(i).getIsAct() ==0){
                list.add(videoList.get(i));
            }
        }
        // Position of the tapped video in the filtered list, matched by video id. It stays 0 when
        // no id matches, such as when the tapped entry is itself an activity entry. Example:
        // [video A, activity, video B] filters to [A, B], so tapping B sends "1".
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (videos.getVideoid() == list.get(i).getVideoid()) {
                index = list.indexOf(list.get(i));
                break;
            }
        }
        Intent intent = new Intent();
        // The index goes as a String, while "from" is an int.
        intent.putExtra("id", index + "");
        intent.putExtra("from", 1);
        // The filtered ArrayList is passed as a Serializable extra, so Videos must be serializable
        // for the intent to be delivered.
        intent.putExtra("live_show_data", (Serializable) list);
        intent.setClass(getActivity(), VideoShowActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityClick(int position) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), BaseAppCompatActivity.class);
            Bundle bundle = new Bundle();
            // The adapter's position argument is sent as the activity id under "actid".
            bundle.putInt("actid",position);
            intent.putExtras(bundle);
            // Class objects are Serializable, so the host activity receives the fragment class to
            // show as an extra.
            intent.putExtra("CLASSFRAMENT", MicroVideoActivityFragment.class);
            getActivity().startActivity(intent);
        }
    }


    class PullRefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            // The reset happens before the request so that page 0 replaces the old items rather
            // than following them, and hasMore is turned back on after an empty page switched it
            // off.
            resetList();
            recyclerView.setHasMore(true);
            loadVideos();
        }

        @Override
        public void onLoadMore() {
            // Incremented before the request; loadVideos undoes this if the page fails.
            pageIndex++;
            loadVideos();
        }
    }

    @Override
    public void onReceive(String action, int code, Bundle bundle) {
        super.onReceive(action, code, bundle);

        if ("action_short_video_double_click".equals(action)){
            scrollToTop();
        }
    }


    private void scrollToTop() {
        if (recyclerView != null) {
            // Skipped while a refresh is already running, so repeated double-clicks do not stack
            // refreshes.
            if (!recyclerView.isRefresh()) {
                recyclerView.scrollToTop();
                // The 400 ms delay lets the scroll to the top happen before the refresh starts.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.refresh();
                    }
                }, 400);
            }

        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter intentFilter) {
        // Adds the double-click action to the filter handed on to the base class; onReceive
        // handles it.
        intentFilter.addAction("action_short_video_double_click");
        super.setBroadcastFilter(intentFilter);
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    private void resetList() {
        // Both lists are cleared and pageIndex returns to 0, so the next loadVideos fetches the
        // first page into an empty list.
        adapter.clearVideos();
        videoList.clear();
        pageIndex=0;
    }
}
