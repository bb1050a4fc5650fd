/*
 * Shows a paged list of the live rooms the user manages, fetched from the getManagerRoom endpoint.
 * Pull-to-refresh and the first load both call loadRooms with refresh true, which resets paging to
 * page 1; load-more calls it with the page field. The response handler updates the shared
 * roomList, the adapter and the page field, and switches between the list and the empty-state
 * layout. The page field only advances after a page arrives with at least one room, so a failed or
 * empty load leaves the next load-more asking for the same page again.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.RoomListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MyManagerRoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ManagerRoomFragment extends BaseLazyFragment {

    private View rootView;
    private ListView listView;
    private RoomListAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Backing list for the adapter; a refresh replaces it with the list object from the response,
     * and load-more appends into that same list.
     */
    private List roomList = new ArrayList();
    /**
     * Next page to request. Example: a refresh asks for page 1 and moves this to 2 on success; the
     * next load-more asks for page 2 and moves it to 3.
     */
    private int page = 1;
    private LinearLayout noDataLayout;
    private TextView noDataTips;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls, so the handlers and the initial load are set up
        // only the first time the view is created.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_guard_me_layout,container,false);
            listView = (ListView) rootView.findViewById(R.id.guard_me_list);
            noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
            noDataTips = (TextView) rootView.findViewById(R.id.no_data_tips);
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            refreshLayout.setLoadMoreEnable(true);
            refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    loadRooms(false,page);
                }
            });
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadRooms(true,1);
                }
            });
            loadRooms(true,1);
        }
        return rootView;
    }



    /**
     * The page parameter hides the field; callers pass either 1 for a refresh or the current field
     * value for load-more.
     */
    private void loadRooms(final boolean refresh , int page){
        if (refresh){
            this.page = 1;
            // Resets the local copy as well as the field, so a refresh always requests page 1
            // whatever the caller passed.
            page = 1;
        }
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams requestParams = new RequestParams();
        requestParams.put("page",page);
        httpClient.get("http://api.liveshow.example/ucenter/usermanager/getManagerRoom", requestParams, new BaseJsonHttpResponseHandler<MyManagerRoomInfo>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected MyManagerRoomInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseRoomInfo(rawJsonData,isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MyManagerRoomInfo response) {
				// Both the refresh and load-more spinners are stopped before any early return
				// below, so neither stays stuck on a bad response.
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
                // A null result comes from parseRoomInfo when the JSON cannot be parsed, and a
                // toast has already been shown there.
                if (response == null){
                    return;
                }
                if (response == null || 200 != response.getCode()){
                    // With rooms already on screen, a server error only shows a toast and keeps
                    // the list; with nothing shown, the empty-state message appears instead.
                    if (roomList != null && roomList.size() > 0){
                        noDataLayout.setVisibility(View.GONE);
                        ToastUtils.showToast(getActivity(),"服务器异常   code = " + response.getCode() + "  " + response.getMessage());
                    }else{
                        showEmptyState();
                    }
                    return;
                }
                if (response.getData() == null){
                    return;
                }
                if (response.getData().getList() == null){
                    return;
                }
                // An empty page ends paging. On a refresh it also clears the visible list and
                // shows the empty state; on load-more the rooms already loaded stay on screen and
                // page is not advanced.
                if (response.getData() != null && response.getData().getList().size() == 0){
                    ToastUtils.showToast(getActivity(),"暂没有更多数据");
                    if (refreshLayout != null){
                        refreshLayout.loadMoreComplete(false);
                    }
                    if (refresh){
                        roomList.clear();
                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        showEmptyState();
                    }else{
                        noDataLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                // A refresh builds a new adapter around the response list and steps page from 1 to
                // 2.
                if (refresh) {
                    ManagerRoomFragment.this.page++;
                    noDataLayout.setVisibility(View.GONE);
                    roomList.clear();
                    roomList = response.getData().getList();
                    adapter = new RoomListAdapter(getContext(), roomList);
                    listView.setAdapter(adapter);
                }else{
					// Load-more without an adapter returns before page is advanced, so those rooms
					// are dropped and the same page is requested next time.
					if (adapter == null) {
						return;
					}
					ManagerRoomFragment.this.page++;
                    roomList.addAll(response.getData().getList());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MyManagerRoomInfo errorResponse) {
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
                ToastUtils.showToast(getActivity(), "获取列表失败,请重试!");
                // On a network failure the empty state is shown only when no rooms are on screen.
                if (roomList == null || roomList.size() == 0){
                    showEmptyState();
                }
            }

            // Returns null on malformed JSON after toasting through the application context, which
            // still works if the fragment is no longer attached.
            protected MyManagerRoomInfo parseRoomInfo(String rawJsonData, boolean isFailure){
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, MyManagerRoomInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
                }
                return null;
            }
        });
    }

    private void showEmptyState() {
        noDataLayout.setVisibility(View.VISIBLE);
        noDataTips.setText("还木有管理的直播间,多互动早日当上管理员吧!");
    }
}
