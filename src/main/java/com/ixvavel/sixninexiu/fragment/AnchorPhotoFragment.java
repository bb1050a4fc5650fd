/*
 * Shows a paged list of a user's photos fetched over HTTP and, in selection mode, lets the user
 * delete the chosen ones. onActivityCreated, onLoadMore and reloads all go through loadPhotos,
 * whose handler fills the shared photoList and builds or refreshes the adapter. The page counter
 * decides whether a response replaces the list or is appended to it. Selection counts from the
 * adapter arrive through selectListener, which sets hasSelection and the delete bar colour. A
 * confirmed delete posts the selected ids and prunes photoList to match the server's answer.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorPhotoAdapter;
import com.ixvavel.sixninexiu.adapter.AnchorPhotoAdapter.SelectCountListener;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorPhotoDatas;
import com.ixvavel.sixninexiu.bean.AnchorPhotoInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.view.NSListView;
import com.ixvavel.sixninexiu.view.NSListView.OnLoadMoreListener;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorPhotoFragment extends BaseFragment implements OnLoadMoreListener {

    /**
     * Next page index to request; while it is 0 the next success replaces the list. handleSuccess
     * sets it to 1 after a first non-empty page and increments it after each later non-empty page.
     */
    private int page = 0;
    /**
     * Whose photos are listed; when empty and a user is logged in, that user's uid is sent
     * instead.
     */
    private String uid;
    private AnchorPhotoAdapter adapter;
    private View rootView, noDataLayout, loadingLayout;
    private TextView noDataText,backButton;

    private ArrayList<AnchorPhotoInfo> photoList = new ArrayList<AnchorPhotoInfo>();
    private NSListView listView;
    private NSHttpClient httpClient;
    private TextView selectedNumberText;
    private RelativeLayout deleteLayout;
    private RelativeLayout deleteTitleLayout;
    /**
     * 1 turns on selection mode, showing the delete bar and its title; any other value hides them.
     * It is also passed to the adapter.
     */
    private int flag = 0;
    /**
     * Kept in step with the selected count by selectListener; the delete bar opens the confirm
     * dialog only while this is true.
     */
    private boolean hasSelection = false;
    private Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once and reused on later calls, so the arguments are read only the
        // first time.
        if (rootView == null) {
            uid = getArguments().getString("uid");
            flag = getArguments().getInt("flag", 0);
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            initViews(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached rootView so a later onCreateView can hand it to a new container
        // without it still having a parent.
        ViewGroup v = (ViewGroup)rootView.getParent();
        if (v != null){
            v.removeView(rootView);
        }
    }

    private void initViews(View v) {
        if (httpClient == null) {
            httpClient = NSHttpClient.getInstance();
        }
        listView = (NSListView) v.findViewById(R.id.listview);
        deleteTitleLayout = (RelativeLayout) v.findViewById(R.id.photo_delete_title_rl);
        backButton = (TextView) v.findViewById(R.id.photo_delete_back_btn);
        selectedNumberText = (TextView) v.findViewById(R.id.photo_delete_selected_number_tv);
        deleteLayout = (RelativeLayout) v.findViewById(R.id.rl_photo_delete);
        deleteLayout.setClickable(false);
        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only when at least one photo is selected and the user confirms the
                // dialog.
                if(hasSelection) CommonUtils.showConfirmDialog(getContext(),"确定","取消","是否确定删除",1,new CommonUtils.ConfirmCallback(){
                    @Override
                    public void confirm(String s) {
                        deletePhotos();
                    }

                    @Override
                    public void cancle() {

                    }
                });
            }
        });
        // Selection mode shows the delete bar and title; otherwise the bar keeps its space but is
        // hidden and the title is removed from layout.
        if(flag == 1){
            deleteLayout.setVisibility(View.VISIBLE);
            deleteTitleLayout.setVisibility(View.VISIBLE);
        }else{
            deleteLayout.setVisibility(View.INVISIBLE);
            deleteTitleLayout.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        noDataLayout = rootView.findViewById(R.id.no_data);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        // Lets the list call onLoadMore when it needs the next page.
        listView.setInterface(this);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset so the first response fills the list instead of appending.
        page = 0;
        loadPhotos(false);
    }

    /**
     * Requests the page held in page; the response is handled asynchronously in handleSuccess or
     * handleFailure. isRefresh only resets page to 0 and keeps the full-screen loading view
     * hidden; every caller in this class passes false.
     */
    public void loadPhotos(final boolean isRefresh) {

        if (isRefresh) {
            page = 0;
        }
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        // With an empty uid and no logged-in user, the empty uid is sent unchanged.
        if (TextUtils.isEmpty(uid) && ZalvoTiaApplication.mUserBase != null)
            params.put("uid", ZalvoTiaApplication.mUserBase.getUid());
        else
            params.put("uid", uid);
        params.put("page", page);
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        httpClient.get("https://api.liveshow.example/dynamic/photo/getPhotoList", params,
                new BaseJsonHttpResponseHandler<AnchorPhotoDatas>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading view covers only a first-page load that is not a refresh, so
                        // load-more requests leave the list visible.
                        if (!isRefresh && page == 0) {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int code, Header[] arg1,
                                          Throwable arg2, String arg3, AnchorPhotoDatas data){
                        handleFailure(code, arg1, arg2, arg3, data);

                    }


                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                                          String arg2, AnchorPhotoDatas data) {
                        handleSuccess(arg0, arg1, arg2, data);

                    }

                    @Override
                    protected AnchorPhotoDatas parseResponse(String arg0,
                            boolean arg1) throws Throwable {
                        return parseData(arg0,arg1);

                    }

                    // Malformed JSON yields null, which handleSuccess treats like a response with
                    // no data.
                    protected AnchorPhotoDatas parseData(String arg0,
                                                                 boolean arg1) {
                        Gson gson =new GsonBuilder().create();
                        try {
                            return gson.fromJson(arg0,AnchorPhotoDatas.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    public void handleSuccess(int arg0, Header[] arg1,
                                              String arg2, AnchorPhotoDatas data){
                        // Ends the list's load-more state and hides the loading and empty views
                        // before choosing what to show.
                        listView.loadComplete();
                        loadingLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                        if (page == 0) {
                            // On the first page, a missing or empty result, or a fragment no
                            // longer attached, shows the empty-data message and builds no adapter.
                            if (data == null || data.getData() == null
                                    || data.getData().size() == 0 || getActivity() == null) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataText.setText("暂无数据");
                            } else {
                                // Every first-page load builds a new adapter; page becomes 1 so
                                // the next load-more asks for page 1 and appends. The count is
                                // reset to 0 so the delete bar starts grey.
                                page = 1;
                                photoList.clear();
                                photoList.addAll(data.getData());
                                adapter = new AnchorPhotoAdapter(getActivity(),
                                        photoList,flag,selectListener,uid);
                                listView.setAdapter(adapter);
                                selectListener.onSelectCountChanged(0);
                            }
                        } else {
                            // A null result, or an empty page when more than 15 photos are already
                            // shown, ends paging. With only 10 photos an empty page falls through
                            // to the else branch, changes nothing and leaves page as it was.
                            if (data == null || data.getData() == null
                                    || (data.getData().size() == 0
                                    && photoList != null && photoList.size() > 15)) {
                                listView.setNoData(true);
                                ToastUtils.show(getActivity(), "没有更多数据啦！");
                            } else {
                                if (data != null && data.getData() != null
                                        && data.getData().size() != 0) {
                                    // page advances so the next load asks for the following page;
                                    // rows are appended only when an adapter exists.
                                    page++;
                                    if (adapter != null) {
                                        photoList.addAll(data.getData());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }

                    public void handleFailure(int arg0, Header[] arg1,
                                              Throwable arg2, String arg3, AnchorPhotoDatas data){
                        // Clears the loading state in the same way as a success so the list can
                        // request again.
                        arg2.printStackTrace();
                        listView.loadComplete();
                        loadingLayout.setVisibility(View.GONE);
                        CommonUtils.showToast("网络连接超时，请重试");
                    }

                });
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {

        // Subscribes to the action that onReceive answers by reloading from page 0.
        filter.addAction("PhotoShareActivity");
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle bundle) {
        if("PhotoShareActivity".equals(action)){
            page = 0;
            loadPhotos(false);
        }
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        // Inflated without a parent; the returned view is attached by the fragment machinery.
        return inflater.inflate(R.layout.ns_live_anchor_photo_layout2, null, false);
    }

    @Override
    public String getFragmentTag() {
        return "主播相册";
    }

    /**
     * Posts the selected ids, then updates photoList from the reply. Code 200 removes every
     * selected photo; any other code removes only the ids listed under data.suc and unselects the
     * rest. Both paths end in refreshList. The adapter must already exist, which holds because the
     * delete bar acts only after the adapter has reported a selection.
     */
    public void deletePhotos(){
        if(httpClient == null) httpClient = NSHttpClient.getInstance();
        RequestParams rp = new RequestParams();
        // This same list object is later changed by remove and clear in the response handlers.
        final ArrayList<Long> ids = adapter.getSelectedIds();
        rp.put("ids",ids.toArray());
        httpClient.post("https://api.liveshow.example/dynamic/photo/delPhoto", rp, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = CommonUtils.showLoadingDialog(getContext(),"删除中...",false);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(responseString);
                    CommonUtils.showToast(json.optString("message"));
                    if(json.optInt("code")== 200){
                        // Each id removes at most one photo; break stops after the match because
                        // removal shifts later indices.
                        for(int i=0;i<ids.size();i++){
                            for(int k=0;k<photoList.size();k++){
                                if(photoList.get(k).getId() == ids.get(i)){
                                    photoList.remove(k);
                                    break;
                                }
                            }
                        }
                        refreshList(ids);
                    }else{
                        // Partial success: with selected ids 3, 5 and 8 and suc holding 5, photo 5
                        // is removed, ids becomes 3 and 8, and those two stay in the list
                        // unselected. If suc is missing or empty, nothing changes after the toast.
                        json = json.optJSONObject("data");
                        JSONArray array = json == null ? null : json.optJSONArray("suc");
                        if(array == null || array.length() <= 0)return;

                        for(int i=0;i<array.length();i++){
                            for(int k=0;k<photoList.size();k++){
                                if(photoList.get(k).getId() == array.optLong(i)){
                                    photoList.remove(k);
                                    break;
                                }
                            }
                            // Dropping succeeded ids leaves ids holding only the failed ones for
                            // the next loop.
                            ids.remove(Long.valueOf(array.optLong(i)));
                        }
                        // Failed photos stay in the list with their selection cleared.
                        for(int i=0;i<ids.size();i++){
                            for(int k=0;k<photoList.size();k++){
                                if(photoList.get(k).getId() == ids.get(i)){
                                    photoList.get(k).setSelect(false);
                                    break;
                                }
                            }
                        }
                        refreshList(ids);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast("解析数据出错，请重试！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissProgress();
                CommonUtils.showToast("服务器出错，请重试！");
            }
        });
    }

    public void dismissProgress(){
        if(progressDialog != null)progressDialog.dismiss();
    }

    /**
     * Redraws the list after removals, re-enables selection through the adapter's static setter,
     * empties the id list and resets the count so the delete bar turns grey and hasSelection
     * becomes false.
     */
    private void refreshList(ArrayList<Long> ids){
        adapter.notifyDataSetChanged();
        AnchorPhotoAdapter.setSelectEnabled(true);
        ids.clear();
        selectListener.onSelectCountChanged(0);
    }

    /**
     * Updates the counter label and makes the delete bar grey with hasSelection false at 0, or
     * blue with hasSelection true otherwise.
     */
    private SelectCountListener selectListener = new SelectCountListener() {
        @Override
        public void onSelectCountChanged(int i) {
            selectedNumberText.setText("选择照片（"+i+"）");
            if(i == 0){
                deleteLayout.setBackgroundColor(getResources().getColor(R.color.grey_2));
                hasSelection = false;
            }
            else {deleteLayout.setBackgroundColor(getResources().getColor(R.color.blue));hasSelection = true;}
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // In view mode (flag 0), when the adapter reports selection enabled, the list reloads from
        // page 0 and the state is set back to false, so each change causes one reload.
        if(adapter != null && flag == 0 && adapter.getSelectEnabled()){
            page = 0;
            loadPhotos(false);
            adapter.setSelectEnabled(false);
        }

    }

    @Override
    public void onLoadMore() {
        // Asks for the page held in page, which only advances after a non-empty response, so an
        // empty page is requested again on the next scroll.
        loadPhotos(false);
    }
}
