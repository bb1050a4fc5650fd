/*
 * Shows one user's short videos in a two-column grid with pull to refresh and load more, and opens
 * a player or a detail screen when one is tapped. The user id comes from the uid argument, and the
 * first page is requested when the view is first created. PagingListener resets or advances the
 * shared page counter and calls loadVideos again. Each valid response goes into VideoHallAdapter,
 * and its type 1 items are also collected in videoList, which decides the empty view and is handed
 * to the player on click. The root view is inflated once and reused.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AnchorVideoInfoActivity;
import com.ixvavel.sixninexiu.activity.VideoShowActivity;
import com.ixvavel.sixninexiu.adapter.VideoHallAdapter;
import com.ixvavel.sixninexiu.bean.MicroVideoAttentionBean;
import com.ixvavel.sixninexiu.bean.Videos;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户短视频界面
 */

public class UserVideoFragment extends BaseLazyFragment implements VideoHallAdapter.OnVideoClickListener{
    private View rootView;
    private VideoHallAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private String userId;
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Zero-based page number sent with each request; it is advanced before a load-more request and
     * stepped back if that request fails.
     */
    private int page = 0;
    /**
     * Holds only the type 1 items from all pages loaded since the last refresh; the player screen
     * receives this list, and a clicked item is located in it by indexOf.
     */
    private List<Videos> videoList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_microvideo_hall, null);
            // A missing uid key gives an empty string; with no arguments at all, userId stays
            // null.
            if (getArguments() != null) {
                userId = getArguments().getString("uid", "");
            }
            initViews();
            // The first page is requested only on this first inflation, not when the cached view
            // is returned later.
            loadVideos(false);
        }
        return rootView;
    }

    // 获取短视频列表
    private void loadVideos(final boolean isLoadMore) {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams paras = new RequestParams();
        paras.put("uid", userId);
        paras.put("page", page);
        paras.put("type", 1);
        client.get("http://api.liveshow.example/dynamic/videoshort/userIndex", paras, new BaseJsonHttpResponseHandler<MicroVideoAttentionBean>() {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, MicroVideoAttentionBean microVideoAttentionBean) {
                handleFailure(i, headers, throwable, s, microVideoAttentionBean);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, MicroVideoAttentionBean microVideoAttentionBean) {
                handleSuccess(i, headers, s, microVideoAttentionBean);
            }

            @Override
            protected MicroVideoAttentionBean parseResponse(String s, boolean b) throws Throwable {
                return parseResult(s, b);
            }

            public void handleSuccess(int i, Header[] headers, String s, MicroVideoAttentionBean microVideoAttentionBean) {
                // The pull or load-more indicator is stopped first, so it ends even when the
                // result is discarded just below.
                recyclerView.setPullLoadMoreCompleted();
                // A null body or any code other than 200 is ignored: the adapter, videoList and
                // empty view stay as they were, and page is not stepped back as it is on failure.
                if (microVideoAttentionBean == null || microVideoAttentionBean.getCode() != 200)
                    return;
                // The first valid response creates the adapter with its data as is, even if that
                // data is empty; later responses append only non-empty pages.
                if (adapter == null) {
                    adapter = new VideoHallAdapter(microVideoAttentionBean.getData(), UserVideoFragment.this);
                    recyclerView.setAdapter(adapter);
                } else {
                    if (microVideoAttentionBean.getData() != null && microVideoAttentionBean.getData().size() > 0) {
                        adapter.addVideos(microVideoAttentionBean.getData());
                        adapter.notifyDataSetChanged();
                    }
                }

                // A first load or a refresh starts videoList over, while load-more keeps earlier
                // pages. For example, a refresh returning two type 1 items and one type 0 item
                // leaves videoList with two entries while the grid shows three.
                if(!isLoadMore){
                    videoList.clear();
                }

                for (int i1 = 0; microVideoAttentionBean.getData() != null && i1 < microVideoAttentionBean.getData().size(); i1++) {
                    if(microVideoAttentionBean.getData().get(i1).getType().equals("1")){
                        videoList.add(microVideoAttentionBean.getData().get(i1));
                    }
                }

                // Visibility depends only on videoList, not on what the adapter holds.
                if(videoList != null && videoList.size() > 0){
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            public void handleFailure(int i, Header[] headers, Throwable throwable, String s, MicroVideoAttentionBean microVideoAttentionBean) {
                recyclerView.setPullLoadMoreCompleted();
                // Undoing the increment from onLoadMore makes the next load-more ask for the same
                // page again; the check keeps page from going below zero.
                if (isLoadMore && page > 0) {
                    page--;
                }

                if(videoList != null && videoList.size() > 0){
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            protected MicroVideoAttentionBean parseResult(String s, boolean b) throws Throwable {
                // Malformed JSON is logged and becomes null, which handleSuccess then ignores.
                Gson gson = new GsonBuilder().create();
                MicroVideoAttentionBean result = null;
                try {
                    result = gson.fromJson(s, MicroVideoAttentionBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    private void initViews() {
        recyclerView = (PullLoadMoreRecyclerView) rootView.findViewById(R.id.pullLoadMoreRecyclerView);
        recyclerView.setGridLayout(2);
        recyclerView.setOnPullLoadMoreListener(new PagingListener());

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
        emptyLayout.setVisibility(View.GONE);
        emptyText = (TextView) rootView.findViewById(R.id.tv_nodata_content);
        emptyText.setText("暂时还没有视频");
    }

    // 分页控制
    class PagingListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            // Clears the adapter and goes back to page 0 before the first page is requested again.
            resetPage();
            loadVideos(false);
        }

        @Override
        public void onLoadMore() {
            // The counter moves before the request, so loadVideos sends the next page number.
            page++;
            loadVideos(true);
        }
    }

    private void resetPage() {
        // Page is reset only when an adapter exists, so before the first valid response nothing is
        // cleared and page keeps its value.
        if (adapter != null) {
            adapter.clearVideos();
            page = 0;
        }
    }

    @Override
    public void onVideoClick(int position, Videos videoInfo) {
        // Clicks that arrive after the fragment is detached are ignored, since no intent can be
        // started without an activity.
        if(getActivity() != null){
            Intent intent;
            if(videoInfo.getType().equals("1")){
                intent = new Intent();
                // The index in videoList is passed as a string; indexOf gives -1 when the clicked
                // item is not in that list.
                int index = videoList.indexOf(videoInfo);
                Log.e("RRRRRR", "id ==" + index);
                intent.putExtra("id", index + "");
                intent.putExtra("live_show_data", (Serializable) videoList);
                intent.setClass(getActivity(), VideoShowActivity.class);
                getActivity().startActivity(intent);
            } else if(videoInfo.getType().equals("0")){
                // Type 0 opens the detail screen, naming VideoInfoFragment as the fragment class
                // and putting the video in a nested bundle; types other than 0 and 1 do nothing.
                intent = new Intent(getActivity(), AnchorVideoInfoActivity.class);
                intent.putExtra("CLASSFRAMENT", VideoInfoFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoInfo", videoInfo);
                intent.putExtra("bundle", bundle);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onTopicClick(int position) {

    }
}
