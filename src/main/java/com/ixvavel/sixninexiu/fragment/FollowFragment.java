/*
 * Shows a two-column grid of videos from followed users, fetched one page at a time. onCreateView
 * builds the views and starts the first request once per fragment instance, then reuses rootView.
 * Pull-to-refresh clears the list and reloads from page 0, while load-more raises page and
 * appends. Both go through loadVideos, whose handlers append data, switch the loading and empty
 * views, and undo the page step when a load-more gets no usable reply. Tapping a video opens
 * VideoShowActivity with the whole loaded list.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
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
import com.ixvavel.sixninexiu.activity.VideoShowActivity;
import com.ixvavel.sixninexiu.adapter.VideoListAdapter;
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

public class FollowFragment extends BaseLazyFragment implements VideoListAdapter.OnVideoClickListener{
    private View rootView;
    private PullLoadMoreRecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * Backing list handed to VideoListAdapter; responses are appended here, and this same list is
     * sent to VideoShowActivity on a click.
     */
    private List<Videos> videos = new ArrayList<>();
    private int page = 0; //从0开始
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private View loadingLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The guard keeps the inflated view when the fragment's view is re-created, so initViews
        // and the first load run once; initViews must run first because the handlers use
        // recyclerView, adapter and the layouts it looks up.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_microvideo_hall,null);
            initViews();
            loadVideos(false);

        }
        return rootView;
    }

    /**
     * Laod is true only for load-more, and the handlers capture it to decide whether to roll page
     * back. Each call sends the current page and never clears the list itself, so callers reset
     * first when they want a fresh list.
     */
    private void loadVideos(final boolean Laod){
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("page",page);
        httpClient.get("http://api.shortvideo.example/dynamic/videoshort/videoFollow", params,new BaseJsonHttpResponseHandler<MicroVideoAttentionBean>(){

            @Override
            public void onSuccess(int i, Header[] headers, String s, MicroVideoAttentionBean microVideoAttentionBean) {
                handleSuccess(i,headers,s,microVideoAttentionBean);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, MicroVideoAttentionBean microVideoAttentionBean) {
                handleFailure(i,headers,throwable,s,microVideoAttentionBean);
            }

            @Override
            protected MicroVideoAttentionBean parseResponse(String s, boolean b) throws Throwable {
                return parseBean(s,b);
            }

            @Override
            public void onStart() {
                loadingLayout.setVisibility(View.VISIBLE);
                super.onStart();
            }

            // Bad JSON yields null instead of an exception, and handleSuccess treats that like a
            // non-200 reply.
            protected MicroVideoAttentionBean parseBean(String rawJsonData,boolean b){
                MicroVideoAttentionBean bean;
                Gson gson = new GsonBuilder().create();
                try {
                    bean = gson.fromJson(rawJsonData, MicroVideoAttentionBean.class);
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    bean = null ;
                }
                return bean;
            }

            public void handleSuccess(int i, Header[] headers, String s, MicroVideoAttentionBean microVideoAttentionBean) {
                loadingLayout.setVisibility(View.GONE);
                // 结束刷新/加载状态
                recyclerView.setPullLoadMoreCompleted();
                // Only a non-null bean with code 200 is appended; any other reply adds nothing.
                if(microVideoAttentionBean !=null && microVideoAttentionBean.getCode() ==200){
                    videos.addAll(microVideoAttentionBean.getData());
                    adapter.notifyDataSetChanged();
                }else if(Laod){
                    // Example: page is 2, load-more raises it to 3, and a non-200 reply returns it
                    // to 2, so the next pull asks for page 3 again.
                    page -= 1;
                }
                // The empty view shows only when nothing is loaded at all, so a failed load-more
                // over existing items keeps the grid visible.
                if(videos !=null && videos.size()>0){
                    noDataLayout.setVisibility(View.GONE);
                }else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }


            // Network or HTTP failure gets the same cleanup as an unusable success reply, with no
            // data added.
            public void handleFailure(int i, Header[] headers, Throwable throwable, String s, MicroVideoAttentionBean microVideoAttentionBean) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setPullLoadMoreCompleted();
                if(Laod){
                    page -= 1;
                }
                if(videos !=null && videos.size()>0){
                    noDataLayout.setVisibility(View.GONE);
                }else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private void initViews(){
        recyclerView = (PullLoadMoreRecyclerView) rootView.findViewById(R.id.pullLoadMoreRecyclerView);
        recyclerView.setGridLayout(2);
        recyclerView.setOnPullLoadMoreListener(new PullLoadListener());
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        noDataText = (TextView) rootView.findViewById(R.id.tv_nodata_content);
        noDataText.setText("你关注的人竟然没有发布视频!");
        adapter = new VideoListAdapter(videos,this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh spinner is started through the view's message queue and the reload
                // is delayed by one second; this reload passes false, so it neither clears the
                // list nor changes page.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setRefreshing(true);
                    }
                });
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadVideos(false);
                    }
                },1000);
            }
        });
    }

    /**
     * Connects the recycler's pull gestures to loadVideos.
     */
    class PullLoadListener implements PullLoadMoreRecyclerView.PullLoadMoreListener{
        // 下拉刷新
        @Override
        public void onRefresh() {
            // Clearing before loading makes a refresh replace the list instead of appending to it.
            clearVideos();
            loadVideos(false);
        }

        // 上拉加载更多
        @Override
        public void onLoadMore() {
            // page advances before the request, so the request asks for the next page. clearVideos
            // resets it to 0, and a failed load-more steps it back.
            page += 1;
            loadVideos(true);
        }
    }

    /**
     * Ignores the clicked item's object and sends its id as a string plus the full loaded list;
     * the cast to Serializable works because the field holds an ArrayList.
     */
    @Override
    public void onVideoClick(int id, Videos videos) {
        if(getActivity() !=null){
            Intent intent = new Intent();
            intent.putExtra("id",""+id);
            intent.putExtra("from",1);
            intent.putExtra("live_show_data", (Serializable) this.videos);
            intent.setClass(getActivity(), VideoShowActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onTopicClick(int topicId) {

    }

    /**
     * Resets both the adapter's items and page, so the next loadVideos asks for page 0.
     */
    private void clearVideos(){
        adapter.clearVideos();
        page = 0;
    }


}
