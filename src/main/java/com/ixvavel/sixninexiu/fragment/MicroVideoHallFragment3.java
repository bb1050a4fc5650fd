/*
 * Shows the short videos of one topic in a two-column pull-to-refresh grid, loaded page by page.
 * The root view is built once from the actid and type arguments; initViews attaches an adapter
 * over the videos list, and loadVideos requests page pageIndex. Responses are parsed with Gson
 * into a MicroVideoAttentionBean, and each non-empty page is appended to videos and advances
 * pageIndex. Pull-to-refresh clears the list and starts again at page 0, load-more asks for the
 * next page, and taps open the video player or the tapped topic's page.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseAppCompatActivity;
import com.ixvavel.sixninexiu.activity.VideoShowActivity;
import com.ixvavel.sixninexiu.adapter.MicroVideoHallAdapter;
import com.ixvavel.sixninexiu.bean.MicroVideoAttentionBean;
import com.ixvavel.sixninexiu.bean.Videos;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.im.IMAppContext;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MicroVideoHallFragment3 extends BaseLazyFragment implements
        MicroVideoHallAdapter.OnVideoClickListener {
    private PullLoadMoreRecyclerView recyclerView;
    private LinearLayout emptyView;
    private MicroVideoHallAdapter videoAdapter;

    private View rootView;

    /**
     * Single list shared with the adapter: pages are appended to it, and it is passed whole to
     * VideoShowActivity on a click.
     */
    private List<Videos> videos = new ArrayList<Videos>();
    /**
     * Page number for the next request; it grows by one only when a page brings at least one
     * video, and clearVideos resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Topic id from the actid argument, sent with every request.
     */
    private int actId = 0;

    /**
     * Sent as the type parameter; defaults to 1 when the argument is absent.
     */
    private int type = 1;

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The root view is built and loaded once and then reused when the fragment's view is
        // recreated, so returning to this page does not refetch.
        if (rootView == null) {

            // Inflated with a null parent, so the layout parameters declared on the root element
            // in XML are not applied.
            rootView = inflater.inflate(
                    R.layout.fragment_microvideo_hall, null);
            // getArguments must be non-null here; both keys fall back to their defaults when
            // missing.
            Bundle mBundle = getArguments();
            actId = mBundle.getInt("actid", 0);
            type = getArguments().getInt("type", 1);
            initViews();
            loadVideos(false);
        }
        return rootView;
    }

    private void loadVideos(final boolean isFooterRefresh) {
        NSHttpClient client = NSHttpClient.getInstance();

        RequestParams params = new RequestParams();
        // actid, type and page are read at call time, so a refresh that reset pageIndex asks for
        // page 0.
        params.put("actid", actId);
        params.put("type", type);
        params.put("page", pageIndex);
        client.get("http://api.liveapp.example/dynamic/videoshort/getTopicList", params,
                new BaseJsonHttpResponseHandler<MicroVideoAttentionBean>() {

                    @Override
                    public void onSuccess(
                            int statusCode,
                            Header[] headers,
                            String rawJsonResponse,
                            MicroVideoAttentionBean response) {
                        renderSuccess(statusCode, headers, rawJsonResponse,
                                response);
                    }

                    @Override
                    protected MicroVideoAttentionBean parseResponse(
                            String rawJsonData,
                            boolean isFailure) throws Throwable {
                        // The bean returned here is what the success and failure callbacks
                        // receive.
                        return parseJson(rawJsonData, isFailure);
                    }

                    @Override
                    public void onFailure(
                            int statusCode,
                            Header[] headers,
                            Throwable throwable,
                            String rawJsonData,
                            MicroVideoAttentionBean errorResponse) {
                        renderFailure(statusCode, headers, throwable,
                                rawJsonData, errorResponse);
                    }

                    public void renderSuccess(
                            int statusCode,
                            Header[] headers,
                            String rawJsonResponse,
                            MicroVideoAttentionBean response) {
                        // Pull and load-more indicators are stopped before anything else, so they
                        // also end when the body could not be parsed.
                        recyclerView.setPullLoadMoreCompleted();
                        recyclerView.setIsLoadMore(false);
                        // A null bean leaves the list and the empty view as they were.
                        if (response == null) {
                            return;
                        }
                        // Codes other than 200 are ignored, leaving the grid unchanged.
                        if (response.getCode() == 200) {

                            // Without an adapter, one is built over the current list; otherwise
                            // the page is appended to it.
                            if (videoAdapter == null) {
                                videoAdapter = new MicroVideoHallAdapter(
                                        videos,
                                        MicroVideoHallFragment3.this, getActivity());
                                recyclerView.setAdapter(videoAdapter);
                            } else {
                                // This local shadows the field, hence the qualified reference when
                                // appending.
                                List<Videos> videos = response.getData();
                                if (videos != null && videos.size() > 0) {
                                    MicroVideoHallFragment3.this.videos.addAll(videos);
                                    videoAdapter.notifyDataSetChanged();
                                    // An empty page leaves pageIndex as it is, so the next
                                    // load-more asks for the same page again.
                                    pageIndex++;
                                }

                            }
                            // Outside the else block, videos is the field again, so the empty view
                            // reflects everything loaded, not just this page.
                            if (videos != null && videos.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    public void renderFailure(
                            int statusCode,
                            Header[] headers,
                            Throwable throwable,
                            String rawJsonData,
                            MicroVideoAttentionBean errorResponse) {
                        recyclerView.setPullLoadMoreCompleted();
                        // A failed request keeps what is already loaded; the empty view shows only
                        // if nothing is.
                        if (videos != null && videos.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    protected MicroVideoAttentionBean parseJson(
                            String rawJsonData,
                            boolean isFailure) throws Throwable {
                        // fromJson returns null for empty input, which renderSuccess treats as
                        // nothing to show.
                        Gson gson = new GsonBuilder().create();
                        MicroVideoAttentionBean videoAttentionBean = null;
                        try {
                            videoAttentionBean = gson.fromJson(rawJsonData,
                                    MicroVideoAttentionBean.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            // Rethrown after logging so the parse error reaches the response
                            // handler rather than becoming a null bean.
                            throw e;
                        }
                        return videoAttentionBean;
                    }
                });

    }

    private void initViews() {
        recyclerView = (PullLoadMoreRecyclerView) rootView
                .findViewById(R.id.pullLoadMoreRecyclerView);
        // Two columns per row.
        recyclerView.setGridLayout(2);
        recyclerView.setOnPullLoadMoreListener(new PullLoadListener());

        emptyView = (LinearLayout) rootView.findViewById(R.id.no_data);
        // The full-page loading layout is hidden for good; progress is shown only by the pull
        // view's indicators.
        rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);


        // The adapter gets the same list object that loads append to, so notifyDataSetChanged is
        // enough to show new pages.
        videoAdapter = new MicroVideoHallAdapter(videos, this, getActivity());
        recyclerView.setAdapter(videoAdapter);

    }

    /**
     * Opens the player at the tapped position with the entire loaded list; the position travels as
     * a string under id.
     */
    @Override
    public void onVideoClick(int poisition, Videos video) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("id", poisition+"");
        // The cast holds because the field is an ArrayList.
        intent.putExtra("live_show_data", (Serializable) videos);
        intent.setClass(getActivity(), VideoShowActivity.class);
        getActivity().startActivity(intent);
        IMAppContext.getInstance().popAllActivity();
    }

    /**
     * Opens the host activity with MicroVideoActivityFragment as its content and the tapped topic
     * under actid, the same key this fragment reads for its own topic.
     */
    @Override
    public void onTitleClick(int topicId) {

        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), BaseAppCompatActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("actid", topicId);
        intent.putExtras(mBundle);
        intent.putExtra("CLASSFRAMENT", MicroVideoActivityFragment.class);
        getActivity().startActivity(intent);
    }

    /**
     * 清除所有已经加载的视频
     */
    private void clearVideos() {
        // Empties the list, tells the adapter to drop its videos and rewinds to page 0, so the
        // next load starts the list afresh.
        this.videos.clear();
        this.videoAdapter.clearVideos();
        this.pageIndex = 0;
    }

    class PullLoadListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            // Refresh empties the grid first, then requests page 0 again.
            clearVideos();
            loadVideos(false);
        }

        @Override
        public void onLoadMore() {
            // Load-more asks for pageIndex, the page after the last non-empty one received.
            loadVideos(true);
        }

    }



}
