/*
 * Shows the chat settings screen for one contact, whose uid comes from the host activity's intent
 * extras, and lets the user add, delete, block, unblock, report or rename that contact. On first
 * inflate it fills the header from the locally stored friend record. It then requests the server's
 * user info, which overrides the header, chooses which action rows are visible and writes back to
 * the local friend store and the RongIM user cache. Delete, block and unblock go through a confirm
 * dialog into operateRequest, which posts to the URL from getOperateURL and, on code 200, passes
 * the type to handleResult to update the rows and either the RongIM blacklist or the local
 * friends. Renaming goes through IMUserInfoManager.setFriendRemark instead, and the host activity
 * is pushed onto IMAppContext on first inflate and popped in onDestroy.
 */
package com.ixvavel.sixninexiu.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.ReportActivity;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.IMUserInfoBean;
import com.ixvavel.sixninexiu.common.callback.InputCallback;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.fragment.UserHomepageFragment;
import com.ixvavel.sixninexiu.fragment.BaseFragment;
import com.ixvavel.sixninexiu.im.db.Friend;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.apache.http.Header;

/***********************	聊天详情************************/
public class PrivateChatDetailFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * Cached after the first inflate, so later inflate calls reuse the same view and skip the
     * one-time setup; initData still runs every time.
     */
    private View rootView;

    /**
     * Read from the "uid" extra; it is sent as "uid" or "dstuid" in every request and is the key
     * for every local friend and RongIM call.
     */
    private String uid;											// 联系人id

    private	AsyncImageView headImg;					// 头像
    private TextView nickName_tv;						// 昵称

    private LinearLayout ll_set_name;					// 设置备注名
    private LinearLayout ll_delete;					// 删除好友
    private LinearLayout ll_block;						// 拉黑好友
    private LinearLayout ll_unblock;					// 解除拉黑
    private LinearLayout ll_report;					// 举报好友
    private TextView tv_add_friends;                   // 添加好友

    /**
     * Operation codes for operateRequest and handleResult. ADD to UNBLOCK match the cases 1 to 5
     * in getOperateURL, while REPORT (6) has no case there and would map to "".
     */
    private int ADD = 1;
    private int DELETE = 2;
    private int SETNAME = 3;
    private int BLOCK = 4;
    private int UNBLOCK = 5;
    private int REPORT = 6;
    /**
     * Local record from IMUserInfoManager, null until the lookup in inflate returns one.
     * resetUserInfo syncs the local store only when this is set, so a server reply that arrives
     * before the lookup leaves the local record untouched.
     */
    private Friend friendInfo;
    private IMUserInfoBean userInfo;
    /**
     * Set only by resetUserInfo, from is_anchor 0 or 1. Until the server reply arrives it stays
     * false, so a head tap opens the user homepage.
     */
    private boolean isAnchor = false;

    // 初始化布局
    @Override
    protected View inflate(LayoutInflater inflater) {

        // One-time setup: bind views, read uid, register the activity and load the local friend
        // record.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.im_private_chat_detail_layout, null);

            // With no extras, a toast is shown and the host activity is asked to finish; the lines
            // below still run, with uid null.
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                uid = bundle.getString("uid");
            } else {
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取用户信息出错!");
                getActivity().finish();
            }

            // Paired with popActivity in onDestroy.
            IMAppContext.getInstance().pushActivity(getActivity());

            // Must run before either data callback, because fillData and resetUserInfo write into
            // the views bound here.
            initView();
            // A local hit fills the header at once and sets friendInfo for the later server sync.
            // Error, failure or a null friend change nothing, leaving the server reply as the only
            // data source.
            IMUserInfoManager.getInstans().getFriendByID(uid, new IMUserInfoManager.ResultCallback<Friend>(){

                @Override
                public void onSuccess(Friend friend) {
                    if (friend != null) {
                        friendInfo = friend;
                        fillData(friend);
                    }
                }

                @Override
                public void onError(String description) {

                }

                @Override
                public void onFailure() {

                }
            });

        }

        // Outside the guard, so the server data is requested again on every inflate.
        initData();

        return rootView;
    }

    /**
     * Fetches the contact's profile, friendship and block state by uid. A valid reply is handed to
     * resetUserInfo, and an invalid one closes the screen.
     */
    private void initData() {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();

        params.put("uid", uid);
        nsHttpClient.get("https://api.chatapp.example/im/getuserinfo", params, new BaseJsonHttpResponseHandler<IMUserInfoBean>() {
            @Override
            protected IMUserInfoBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

                // Malformed JSON shows a toast and yields null, which onSuccess below treats like
                // a bad reply.
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, IMUserInfoBean.class);
                } catch (JsonSyntaxException jsonException) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "解析数据出错!");
                    jsonException.printStackTrace();
                }

                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, IMUserInfoBean response) {
                // Needs a parsed body with code 200 and non-null data. Anything else shows a toast
                // and finishes the host activity, if it is still attached.
                if (response != null && response.getCode() == 200 && response.getData() != null) {
                    IMUserInfoBean userInfo = response;

                    resetUserInfo(userInfo);
                } else {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取出错请重试!");
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, IMUserInfoBean errorResponse) {
                // A transport failure only shows a toast; the screen keeps whatever the local
                // record filled in.
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接出错!");
            }
        });
    }

    /**
     * A non-empty remark name wins over the nickname. Having a local friend record is taken as
     * friendship, so the add row is hidden and delete is shown. The block row shows only when
     * is_black is 0, and the unblock row is left for resetUserInfo.
     */
    private void fillData(Friend friend) {
        if (!TextUtils.isEmpty(friend.getRemark_name())) {
            nickName_tv.setText(friend.getRemark_name());
        } else {
            nickName_tv.setText(friend.getNickname());
        }

        ZalvoTiaApplication.displayImage(headImg, friend.getPortrait());

        tv_add_friends.setVisibility(View.GONE);
        ll_delete.setVisibility(View.VISIBLE);
        if (friend.getIs_black() == 0){
            ll_block.setVisibility(View.VISIBLE);
        } else {
            ll_block.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the server reply, which overrides anything fillData showed.
     */
    private void resetUserInfo(IMUserInfoBean userInfo) {
        this.userInfo = userInfo;
        // An is_anchor of 1 makes a head tap open PersonalHomePageFragment. Any value other than 0
        // or 1 leaves isAnchor as it was.
        if (userInfo.getData().getIs_anchor() == 0){
            isAnchor = false;
        }else if (userInfo.getData().getIs_anchor() == 1) {
            isAnchor = true;
        }
        // Display name: the remark name if non-empty, otherwise the nickname. For example, an
        // empty remark with nickname "abc" shows "abc". This same value goes to the RongIM cache
        // below.
        String remark_name = "";
        if (!TextUtils.isEmpty(userInfo.getData().getRemark_name())) {
            remark_name = userInfo.getData().getRemark_name();
        } else {
            remark_name = userInfo.getData().getNickname();
        }
        nickName_tv.setText(remark_name);

        ZalvoTiaApplication.displayImage(headImg, userInfo.getData().getPortrait());

        // is_friend 1 shows the delete and rename rows and hides add; any other value shows only
        // add.
        if (userInfo.getData().getIs_friend() == 1) {
            // 我们已经是好友了
            tv_add_friends.setVisibility(View.GONE);
            ll_delete.setVisibility(View.VISIBLE);
            ll_set_name.setVisibility(View.VISIBLE);
        } else {
            // 我们还不是好友
            tv_add_friends.setVisibility(View.VISIBLE);
            ll_delete.setVisibility(View.GONE);
            ll_set_name.setVisibility(View.GONE);
            // 当不是好友的时候，将对方从自己的好友里面删除
            if (IMUserInfoManager.getInstans().getFriendByID(uid) != null) {
                IMUserInfoManager.getInstans().deleteFriendByID(uid);
                EventBus.getInstance().post("action_im_refresh_friends");
            }
        }

        // Exactly one of block and unblock is visible: block for is_black 0, unblock for any other
        // value.
        if (userInfo.getData().getIs_black() == 0) {
            // 未拉黑
            ll_block.setVisibility(View.VISIBLE);
            ll_unblock.setVisibility(View.GONE);
        } else {
            // 已拉黑
            ll_block.setVisibility(View.GONE);
            ll_unblock.setVisibility(View.VISIBLE);
        }

        // 更新本地好友信息
        if (friendInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getData().getRemark_name())) {
                friendInfo.setRemark_name(userInfo.getData().getRemark_name());
                // first_case is recomputed from the new remark so it stays consistent with
                // remark_name; with an empty remark, both keep their old values.
                String first_case = CommonUtils.getFirstCase(userInfo.getData().getRemark_name());
                friendInfo.setFirst_case(first_case);
            }
            friendInfo.setPortrait(userInfo.getData().getPortrait());
            friendInfo.setIs_black(userInfo.getData().getIs_black());
            // Persisted only while the server still reports friendship, but the refresh event is
            // posted either way.
            if (userInfo.getData().getIs_friend() == 1)
                IMUserInfoManager.getInstans().getFriendDao().insertOrReplace(friendInfo);
            EventBus.getInstance().post("action_im_refresh_friends");

            // Pushes the chosen display name and portrait into RongIM's user cache so chat views
            // show the same name as this screen.
            UserInfo userInfoR = new UserInfo(uid, remark_name, Uri.parse(userInfo.getData().getPortrait()));
            RongIM.getInstance().refreshUserInfoCache(userInfoR);
        }
    }

    /**
     * Binds the header and action rows and routes every clickable one to onClick.
     */
    private void initView() {

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText("聊天设置");

        headImg = (AsyncImageView) rootView.findViewById(R.id.iv_head_icon);
        nickName_tv = (TextView) rootView.findViewById(R.id.friend_name);

        tv_add_friends = (TextView) rootView.findViewById(R.id.tv_add_friends);
        ll_set_name = (LinearLayout) rootView.findViewById(R.id.ll_set_name);
        ll_delete = (LinearLayout) rootView.findViewById(R.id.ll_delete);
        ll_block = (LinearLayout) rootView.findViewById(R.id.ll_block);
        ll_unblock = (LinearLayout) rootView.findViewById(R.id.ll_unblock);
        ll_report = (LinearLayout) rootView.findViewById(R.id.ll_report);

        tv_add_friends.setOnClickListener(this);
        ll_set_name.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_block.setOnClickListener(this);
        ll_unblock.setOnClickListener(this);
        ll_report.setOnClickListener(this);
        headImg.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtils.isFastDoubleClick flags are dropped, so a double tap cannot open
        // two dialogs or send two requests.
        if(CommonUtils.isFastDoubleClick()){
            return ;
        }
        switch (v.getId()) {
            case R.id.tv_add_friends:
                addFriends();
                break;
            case R.id.ll_set_name:
                showChangeNickNameDialog();
                break;
            case R.id.ll_delete:
                if (getActivity() != null) {
                    // Only the confirm button sends the request, and cancel does nothing; the id
                    // argument of confirm is not used. Block and unblock below follow the same
                    // pattern.
                    CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", "是否确认删除该好友?", 1, new CommonUtils.ConfirmCallback() {
                        @Override
                        public void confirm(String id) {
                            operateRequest(DELETE);
                        }

                        @Override
                        public void cancle() {

                        }
                    });
                }

                break;
            case R.id.ll_block:
                if (getActivity() != null) {
                    CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", "是否确认拉黑该好友?您将不再收到他的消息!", 1, new CommonUtils.ConfirmCallback() {
                        @Override
                        public void confirm(String id) {
                            operateRequest(BLOCK);
                        }

                        @Override
                        public void cancle() {

                        }
                    });
                }
                break;
            case R.id.ll_unblock:
                if (getActivity() != null) {
                    CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", "是否解除拉黑该好友?", 1, new CommonUtils.ConfirmCallback() {
                        @Override
                        public void confirm(String id) {
                            operateRequest(UNBLOCK);
                        }

                        @Override
                        public void cancle() {

                        }
                    });
                }

                break;
            case R.id.ll_report:
                if (getActivity() != null) {
                    // Reporting needs a uid; with an empty or null uid the tap is ignored.
                    if(TextUtils.isEmpty(uid)){
                        return;
                    }
                    Intent intent = new Intent(getActivity(), ReportActivity.class);
                    intent.putExtra("reportTag", 1); // 1 代表举报用户, 2 代表举报房间
                    intent.putExtra("reportUid", uid);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.iv_head_icon:
                Intent intent;
                // Both branches open TranslucentSubPageActivity with the fragment class under
                // "CLASSFRAMENT" and the uid under "uid"; only the fragment differs.
                if(isAnchor){
                    intent = new Intent(getActivity(), TranslucentSubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);

                    intent.putExtras(bundle);

                    getActivity().startActivity(intent);
                }else {
                    intent = new Intent(getActivity(), TranslucentSubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);

                    intent.putExtras(bundle);

                    getActivity().startActivity(intent);
                }
                break;
            default:
                break;
        }

    }



    /*******************************	网络请求	***********************************/
    private void showChangeNickNameDialog() {
        // Asks for a remark name. Empty input shows a toast and sends nothing, and non-empty input
        // goes to setNickName.
        if (getActivity() != null) {
            CommonUtils.showInputDialog(getActivity(), "设置备注", new InputCallback() {
                @Override
                public void onConfirm(String content) {
                    if (TextUtils.isEmpty(content)) {
                        CommonUtils.showToast("您还没有输入备注呢!");
                        return;
                    }
                    setNickName(content);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     *
     * @param operateType 1:添加; 2:删除; 3:设置昵称; 4:拉黑 5:解除拉黑
     */
    public String getOperateURL(int operateType) {
        // Maps the ADD to UNBLOCK codes to their endpoints; any other code, REPORT included,
        // returns an empty string.
        switch (operateType) {

            case 1:
                return "http://api.chatapp.example/im/sendfriendrequest";
            case 2:
                return "http://api.chatapp.example/im/delfriendlink";
            case 3:
                return "https://api.chatapp.example/im/setFriendRemarkName";
            case 4:
                return "http://api.chatapp.example/im/addBlackStaus";
            case 5:
                return "http://api.chatapp.example/im/delBlackStaus";
            default:
                break;
        }
        return "";
    }

    /**
     * Sends a friend request to dstuid with a fixed message text. The outcome is only shown as the
     * server's message, and no row visibility changes here.
     */
    private void addFriends() {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("dstuid",uid);
        params.put("content","请求加为好友");
        nsHttpClient.post(getOperateURL(ADD), params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException jsonException) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析异常!");
                    jsonException.printStackTrace();
                }

                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                // A null body means parsing already failed and showed its own toast, so nothing
                // more is shown.
                if (response != null) {
                    if (response != null && response.getCode() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, response.getMessage());
                    } else {
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接出错!");
            }
        });
    }

    // 操作请求
    private void operateRequest(final int type) {

        // type is final so the UI-thread runnable below can pass it to handleResult.
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();

        String url = getOperateURL(type);
        params.put("dstuid", uid);

        nsHttpClient.post(url, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException jsonException) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析异常!");
                    jsonException.printStackTrace();
                }

                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                if (response != null) {
                    if (response != null && response.getCode() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // View changes must run on the UI thread and only while the
                                    // activity is attached. The server message is toasted in both
                                    // the success and the error case.
                                    handleResult(type, uid);
                                }
                            });
                        }
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, response.getMessage());
                    } else {
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接出错!");
            }
        });
    }

    /**
     * Applies a confirmed server operation to the screen: rows are switched first, then the
     * matching local change is made.
     */
    private void handleResult(final int type, final String uid) {
        if (type == BLOCK) {
            ll_unblock.setVisibility(View.VISIBLE);
            ll_block.setVisibility(View.GONE);
            // A failed RongIM blacklist call is only logged; the rows stay switched, and the
            // server-side block already holds. Unblock below works the same way.
            RongIM.getInstance().addToBlacklist(uid, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    Log.e("RRRRRR", "拉黑成功 + " + uid);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e("RRRRRR", "拉黑失败 + " + uid);
                }
            });

        } else if (type == UNBLOCK) {
            ll_block.setVisibility(View.VISIBLE);
            ll_unblock.setVisibility(View.GONE);
            RongIM.getInstance().removeFromBlacklist(uid, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    Log.e("RRRRRR", "解除拉黑成功 + " + uid);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e("RRRRRR", "解除拉黑失败 + " + uid + "  errorCode" + errorCode);
                }
            });
        } else if (type == DELETE) {
            // After deletion only the add row is offered; the block rows are not touched.
            tv_add_friends.setVisibility(View.VISIBLE);
            ll_delete.setVisibility(View.GONE);
            ll_set_name.setVisibility(View.GONE);

            // 从本地数据库 删除好友
            IMUserInfoManager.getInstans().deleteFriendByID(uid);
            EventBus.getInstance().post("action_im_refresh_friends");

        } else if (type == ADD) {

        }
    }

    // 设置昵称
    private void setNickName(final String nickName) {

        // Renames through IMUserInfoManager; the uid and new name follow the callback argument. On
        // code 200 the header, the local friend record, the RongIM cache and the friend list are
        // updated.
        IMUserInfoManager.getInstans().setFriendRemark(new IMUserInfoManager.ResultCallback(){

            @Override
            public void onSuccess(Object result) {
                // The raw callback delivers Object, so the result is cast to BaseResultInfo.
                BaseResultInfo baseResultInfo = (BaseResultInfo) result;
                if (baseResultInfo != null) {
                    if (baseResultInfo != null && baseResultInfo.getCode() == 200) {

                        nickName_tv.setText(nickName);
                        // Only a contact stored locally gets its remark saved and its RongIM cache
                        // entry refreshed; the refresh event is posted either way.
                        Friend friend = IMUserInfoManager.getInstans().getFriendByID(uid);
                        if (friend != null) {
                            friend.setRemark_name(nickName);
                            IMUserInfoManager.getInstans().getFriendDao().insertOrReplace(friend);

                            UserInfo userInfo = new UserInfo(friend.getUid(), friend.getRemark_name(), Uri.parse(friend.getPortrait()));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                        }
                        EventBus.getInstance().post("action_im_refresh_friends");
                    }
                    // The server message is shown whatever the code, as long as a result was
                    // delivered.
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, baseResultInfo.getMessage());
                }
            }

            @Override
            public void onError(String description) {
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据异常!");
            }

            @Override
            public void onFailure() {
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接错误");
            }

        }, uid, nickName);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the activity pushed in inflate; skipped if the fragment is already detached.
        if (getActivity() != null)
            IMAppContext.getInstance().popActivity(getActivity());
    }
}
