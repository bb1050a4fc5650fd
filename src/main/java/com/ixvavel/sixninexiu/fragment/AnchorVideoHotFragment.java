/*
 * Loads and shows a ranking list for one video. The video is given through setVideos and its
 * videoid is the only request parameter. loadHotRank runs when the view is created, on each
 * pull-to-refresh and on reload. The JSON reply is parsed with Gson inside the response handler
 * and is then passed to showHotRank or onHotRankError. Both of those end the refresh indicator.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.AnchorVideoHot;
import com.ixvavel.sixninexiu.bean.AnchorVideoHotDatas;
import com.ixvavel.sixninexiu.bean.Videos;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 对视频主播的排行榜
 */
public class AnchorVideoHotFragment extends BaseFragment {

    /**
     * Supplies the videoid for the request; while it is null, loadHotRank returns without sending
     * anything, so it must be set before onCreateView for the first load to happen.
     */
    private Videos videos;

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;

    private View loadingView;
    /**
     * Single list instance that is refilled in place; it changes only when a reply carries a
     * non-empty rank list, so an empty or unparsable reply leaves the previous rows on screen.
     */
    private List<AnchorVideoHot> hotRanks=new ArrayList<>();
    /**
     * Rebuilt on every successful load rather than notified, so each load rebinds the ListView.
     */
    protected com.ixvavel.sixninexiu.adapter.AnchorHotRankAdapter adapter;

    @Override
    protected View inflate(LayoutInflater inflater) {

        return inflater.inflate(R.layout.ns_anchorvideo_commentorhot_fragment_layout, null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
        listView = (ListView) view.findViewById(R.id.listview);
        loadingView = view.findViewById(R.id.loading_layout);
        // Pull-to-refresh only reissues the request; the spinner is stopped by refreshComplete in
        // both the success and failure callbacks.
        refreshLayout.setPtrHandler( new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin( PtrFrameLayout frame) {
                loadHotRank();
            }
        });
        // First load happens during view creation, not on each resume.
        loadHotRank();
    }

    public void setVideos(Videos videos) {
        this.videos = videos;
    }


    public void reload(){
        loadHotRank();
    }

    /**
     * 加载对应视频的排行榜
     */
    private void loadHotRank(){
        if (null == videos){
            return;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("videoid", videos.getVideoid());

        client.get("http://api.liveshow.example/dynamic/video/getHotRank", params,new BaseJsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, Object response) {
                onHotRankError( statusCode,  headers,  throwable,rawJsonData,(AnchorVideoHotDatas)response);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  Object response) {
                showHotRank(statusCode, headers, rawJsonResponse,  (AnchorVideoHotDatas)response);

            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Whatever this returns becomes the response argument of onSuccess or onFailure,
                // where it is cast to AnchorVideoHotDatas.
                return parseVideoHotDatas(rawJsonData,isFailure);
            }


            @Override
            public void onStart() {
                super.onStart();
            }

            // Malformed JSON yields null, which showHotRank treats as nothing to show, so no
            // message is shown for a bad body.
            protected AnchorVideoHotDatas parseVideoHotDatas(String rawJsonData, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, AnchorVideoHotDatas.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            public void showHotRank(int statusCode, Header[] headers,String rawJsonResponse,	AnchorVideoHotDatas response) {

                refreshLayout.refreshComplete();

                // All four checks must pass; for example, a reply whose data holds an empty
                // ranklist keeps the old list and adapter untouched.
                if (null != response && null != response.getData() && null != response.getData().getRanklist() && response.getData().getRanklist().size() > 0) {
                    hotRanks.clear();
                    hotRanks.addAll(response.getData().getRanklist());
                    adapter = new com.ixvavel.sixninexiu.adapter.AnchorHotRankAdapter(getContext(),hotRanks);
                    listView.setAdapter(adapter);
                }
            }
            public void onHotRankError(int statusCode, Header[] headers,Throwable throwable, String rawJsonData,	AnchorVideoHotDatas response) {
                refreshLayout.refreshComplete();
                throwable.printStackTrace();
                // The same timeout message is shown for every failure, whatever its status code or
                // cause.
                CommonUtils.showToast("网络连接超时，请重试");
            }

        });

    }
}
