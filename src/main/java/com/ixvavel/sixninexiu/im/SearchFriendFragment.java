/*
 * Runs the add-friend screen: the user types an account id or nickname, and the fragment looks up
 * one user and shows the result in a list. A search first empties the shared friendsList, then
 * fills it from the lookup reply and pushes it to the adapter again. Tapping a result opens that
 * user's profile page inside TranslucentSubPageActivity. The adapter's add button calls back into
 * onClick(String), which posts a friend request for that uid and reports the server's reply in a
 * toast.
 */
package com.ixvavel.sixninexiu.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.IMUserInfoBean;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.fragment.UserHomepageFragment;
import com.ixvavel.sixninexiu.fragment.BaseFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Listens both to the search button (View.OnClickListener) and to the adapter's add-friend buttons
 * (AddFriendItemClick), which is why there are two onClick overloads.
 */
public class SearchFriendFragment extends BaseFragment implements View.OnClickListener,FriendSearchAdapter.AddFriendItemClick {

    private View rootView;
    private EditText searchText;
    private ListView resultList;
    private FriendSearchAdapter adapter;
    /**
     * This list object is handed to the adapter and also read by the item-click handler. Its index
     * positions must match the rows on screen.
     */
    private List<IMUserInfoBean> friendsList;

    @Override
    protected View inflate(LayoutInflater inflater) {
        // The inflated view is cached, so initView runs only once even if the base class asks for
        // the view again, and listeners are not attached twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.im_friends_search_layout, null);
            initView();
        }
        return rootView;
    }

    private void initView() {
        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText("添加好友");
        resultList = (ListView) rootView.findViewById(R.id.search_list);
        resultList.setVisibility(View.VISIBLE);
        TextView search_btn = (TextView) rootView.findViewById(R.id.search_btn);
        searchText = (EditText) rootView.findViewById(R.id.search);
        search_btn.setOnClickListener(this);

        // The adapter keeps this same list. Later searches refill it in place and call
        // updateListView rather than building a new adapter.
        friendsList = new ArrayList<>();
        adapter = new FriendSearchAdapter(getActivity(),friendsList,this);
        resultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap arriving while the list has been emptied by a new search
                // that has not yet returned.
                if (friendsList == null || friendsList.size() <= 0) {
                    return;
                }
                IMUserInfoBean itemBean = friendsList.get(position);
                if (getActivity() == null) {
                    return;
                }
                Intent intent;
                String uId = itemBean.getData().getUid();
                // An is_anchor value of exactly 1 routes to PersonalHomePageFragment. Any other
                // value, such as 0, routes to UserHomepageFragment. Both routes pass the same
                // "uid" extra.
                if(itemBean.getData().getIs_anchor() == 1){
                    intent = new Intent(getActivity(), TranslucentSubPageActivity.class);
                    // The host activity reads "CLASSFRAMENT" to decide which fragment class to
                    // show, so this key must match what TranslucentSubPageActivity expects.
                    intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uId);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }else{
                    intent = new Intent(getActivity(), TranslucentSubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uId);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                String info = searchText.getText().toString();
                // Only empty input is rejected. Whitespace-only text is still sent as a search.
                if (TextUtils.isEmpty(info)) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "请输入靓号或昵称");
                    return;
                }
                //进行搜索
                doSearch(info);
                StatsTracker.recordEventAndSend("922001");//搜索好友
                break;

        }
    }

    /**
     * 搜索用户
     */
    private void doSearch(String info) {
        // Clearing the list and refreshing the adapter before the request means old results vanish
        // at once, even if the lookup later fails.
        if (friendsList == null) {
            friendsList = new ArrayList<>();
        }
        friendsList.clear();
        adapter.updateListView(friendsList);
        NSHttpClient instance = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("accountid", info);
        // The reply is parsed by parseResponse below and then handed to onSuccess, or to onFailure
        // on a network error.
        instance.get("https://api.liveshow.example/im/getuserinfo", params, new BaseJsonHttpResponseHandler<IMUserInfoBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, IMUserInfoBean response) {
                 // A null response comes from parseResponse when the body is not valid JSON. In
                 // that case this branch falls to the "not found" toast.
                 if (response != null){
                    // Only code 200 with non-null data adds a row. The whole reply bean is stored,
                    // and the item-click handler reads getData() from it.
                    if (response.getCode() == 200) {
                        // Returning here skips updateListView, so the list shown stays empty, as
                        // it was cleared when the search began.
                        if (response.getData() == null) {
                            return;
                        }
                        friendsList.add(response);
                    }else{
                        // A non-200 reply with a message shows that message and returns. With no
                        // message, a fixed fallback toast is shown and control falls through to
                        // refresh the empty list.
                        if (!TextUtils.isEmpty(response.getMessage())){
                            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,response.getMessage());
                            return;
                        }else{
                            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"暂未找到");
                        }
                    }
                }else{
                     ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"未找到此人");
                 }
                 // Reached after a successful add, the no-message fallback, or a null response. In
                 // each case the adapter is redrawn from friendsList.
                 adapter.updateListView(friendsList);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, IMUserInfoBean errorResponse) {
                // Network failure only shows a toast; the list was already emptied on screen when
                // the search started.
                ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "网络连接失败，请重试");
            }

            @Override
            protected IMUserInfoBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson g = new GsonBuilder().create();
                IMUserInfoBean friends = null;
                try {
                    friends = g.fromJson(rawJsonData, IMUserInfoBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
                    // Returning null after showing the parse-error toast makes onSuccess treat the
                    // reply as null and show its "not found" toast as well.
                    return null;
                }
                return friends;
            }
        });
    }

    @Override
    public void onClick(String uid) {
        // Does nothing when the uid is empty or no user is logged in, since there is no own uid to
        // compare against.
        if (TextUtils.isEmpty(uid) || ZalvoTiaApplication.mUserBase == null) {
            return;
        }
        // Long.parseLong requires a decimal uid. A non-numeric string throws NumberFormatException
        // here. For example, own uid 1001 with uid "1001" shows the "cannot add yourself" toast.
        if (ZalvoTiaApplication.mUserBase.getUid() == Long.parseLong(uid)){
            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"不可以添加自己为好友!");
            return;
        }
        // The event is recorded before the request is sent, so it counts attempts and not
        // confirmed requests.
        StatsTracker.recordEventAndSend("922002");//申请加为好友
        NSHttpClient instance = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("dstuid", uid);
        params.put("content", "请求加为好友");
        // Sends the target uid as "dstuid" along with a fixed request text. The reply is parsed
        // into BaseResultInfo by parseResponse below.
        instance.post("http://api.liveshow.example/im/sendfriendrequest", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                // Both success and error codes show the server's own message. A null reply from a
                // parse failure shows nothing further here.
                if (response != null){
                    if (response.getCode() == 200){
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,response.getMessage());
                    }else{
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,response.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "网络连接失败，请重试");
            }

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson g = new GsonBuilder().create();
                try {
                    return g.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    // Returning null after the toast makes onSuccess skip its branch, so only this
                    // toast appears.
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析异常!");
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }
}
