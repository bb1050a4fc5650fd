/*
 * Shows one user's short videos in a three-column pull-to-refresh grid. Its uid and isMinePage
 * arrive as arguments, and the first onCreateView wires the views and loads page 0. Each
 * successful load either creates the adapter or appends to it. It also rebuilds videoList, the
 * subset of type "1" videos used as the player's playlist. Pulling down resets the page and
 * reloads; pulling up moves to the next page and appends. A tap on a type "1" video opens the
 * player with that playlist, and a tap on a type "0" video opens a detail screen.
 */
package com.ixvavel.sixninexiu.moen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AnchorVideoInfoActivity;
import com.ixvavel.sixninexiu.activity.VideoShowActivity;
import com.ixvavel.sixninexiu.bean.MicroVideoAttentionBean;
import com.ixvavel.sixninexiu.bean.Videos;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.fragment.BaseLazyFragment;
import com.ixvavel.sixninexiu.fragment.VideoInfoFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户主页的视频列表
 */

public class UserVideoListFragment extends BaseLazyFragment implements VideoListAdapter.OnVideoItemListener {
    private View rootView;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private FrameLayout contentLayout;
    private PullLoadMoreRecyclerView recyclerView;
    private VideoListAdapter videoAdapter;
    /**
     * Holds only the type "1" videos from every page loaded since the last refresh; the adapter
     * holds all types.
     */
    private List<Videos> videoList = new ArrayList<Videos>();
    /**
     * Starts at 0. It goes up before each load-more request, goes back down when that request
     * fails, and returns to 0 on refresh once an adapter exists.
     */
    private int page = 0;
    private String uid;
    private View loadingLayout;

    private boolean isMinePage;//是否是自己的页面

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.moen_fragment_video_hall, null);
            if (getArguments() != null) {
                uid = getArguments().getString("uid", "");
                // Without arguments uid stays null and isMinePage stays false; with arguments,
                // missing keys give "" and true.
                isMinePage = getArguments().getBoolean("isMinePage", true);
            }
            initViews();
            loadVideos(false);
        }
        return rootView;
    }

    private void loadVideos(boolean isLoadMore) {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);
        requestParams.put("page", page);//网络请求页数
        requestParams.put("type", 1);
        nsHttpClient.get("http://api.videohall.example/dynamic/videoshort/userIndex", requestParams, new BaseJsonHttpResponseHandler<MicroVideoAttentionBean>() {
            @Override
            protected MicroVideoAttentionBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The loading indicator is hidden from parseResponse through runOnUiThread, since
                // the view may only be changed on the main thread.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                }
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, MicroVideoAttentionBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MicroVideoAttentionBean response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }


            public void handleSuccess(final int statusCode, final Header[] headers, final String rawJsonResponse, final MicroVideoAttentionBean info) {
                // The pull or load-more spinner stops before the result is checked, so it also
                // stops for bad codes or unparseable bodies.
                recyclerView.setPullLoadMoreCompleted();
                if (info != null && info.getCode() == 200 && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first success creates the adapter from the page data. Later
                            // successes append non-empty pages, and after a refresh the adapter
                            // has just been cleared by resetPage.
                            if (videoAdapter == null) {
                                videoAdapter = new VideoListAdapter(info.getData(), UserVideoListFragment.this);
                                recyclerView.setAdapter(videoAdapter);
                            } else {
                                if (info.getData() != null && info.getData().size() > 0) {
                                    videoAdapter.addVideos(info.getData());
                                    videoAdapter.notifyDataSetChanged();
                                }
                            }

                            // A refresh rebuilds the playlist, while load-more extends it. For
                            // example, page 0 with three type "1" items gives 3 entries, and a
                            // next page with two more gives 5.
                            if (!isLoadMore) {
                                videoList.clear();
                            }
                            // 只把类型为"1"的视频放进播放列表
                            for (int i = 0; info.getData() != null && i < info.getData().size(); i++) {
                                if (info.getData().get(i).getType().equals("1")) {
                                    videoList.add(info.getData().get(i));
                                }
                            }

                            // The empty-state layout follows videoList rather than the adapter, so
                            // a page holding only type "0" videos shows both the grid and the
                            // no-data layout.
                            if (videoList != null && videoList.size() > 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MicroVideoAttentionBean errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            public void handleFailure(final int statusCode, final Header[] headers, final Throwable throwable, final String rawJsonData, final MicroVideoAttentionBean info) {
                // videoList is cleared only by a successful refresh, so after a failed refresh it
                // still holds the earlier items and the empty state stays hidden.
                recyclerView.setPullLoadMoreCompleted();
                if (isLoadMore) {
                    page--;
                }
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more rolls page back, so the next load-more asks for the
                        // page that failed again.
                        if (videoList != null && videoList.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        contentLayout = rootView.findViewById(R.id.fl_content);
        recyclerView = rootView.findViewById(R.id.pullLoadMoreRecyclerView);
        // Three columns per row.
        recyclerView.setGridLayout(3);

        recyclerView.setOnPullLoadMoreListener(new RefreshLoadListener());
        // On the own page the content gets a bottom margin of the ns_nov_height dimension. The
        // cast requires the content's parent to be a LinearLayout.
        if (isMinePage) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    contentLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.ns_nov_height));
        }
        loadingLayout = rootView.findViewById(R.id.loading_layout);

        noDataLayout = rootView.findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);
        noDataText = rootView.findViewById(R.id.tv_nodata_content);
        noDataText.setText("暂时还没有视频");
    }


    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onVideoClick(int position, Videos videos) {
        if (getActivity() == null) {
            return;
        }
        Intent intent;
        // Type "1" opens the player; type "0" opens the detail screen with VideoInfoFragment as
        // its content; any other type does nothing.
        if (videos.getType().equals("1")) {
            //主页-视频 参数直接赋值
            intent = new Intent();
            // The index is taken within the type "1" playlist, not the grid. For example, in the
            // playlist [A, B, C], tapping B sends id "1" together with the whole list.
            int currentPos = videoList.indexOf(videos);
            Log.e("RRRRRR", "id ==" + currentPos);
            intent.putExtra("id", currentPos + "");
            intent.putExtra("live_show_data", (Serializable) videoList);
            intent.setClass(getActivity(), VideoShowActivity.class);
            getActivity().startActivity(intent);
        } else if (videos.getType().equals("0")) {
            intent = new Intent(getActivity(), AnchorVideoInfoActivity.class);
            intent.putExtra("CLASSFRAMENT", VideoInfoFragment.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("videoInfo", videos);
            intent.putExtra("bundle", bundle);
            getActivity().startActivity(intent);
        }
    }

    class RefreshLoadListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        // 下拉刷新
        @Override
        public void onRefresh() {
            resetPage();
            loadVideos(false);
        }

        // 上拉加载更多
        @Override
        public void onLoadMore() {
            // The page number goes up before the request. On failure, handleFailure lowers it
            // again.
            page++;
            loadVideos(true);
        }
    }

    /**
     * Before the first successful load the adapter is null, so this neither clears items nor
     * resets the page number.
     */
    private void resetPage() {
        if (videoAdapter != null) {
            videoAdapter.clearVideos();
            page = 0;
        }
    }

}
