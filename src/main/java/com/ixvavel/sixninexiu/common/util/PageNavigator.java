/*
 * A base for pages that take navigation requests named by a client type and a parameter string.
 * openPage dispatches each type: a room type parses a room id, asks the server for the room and
 * then starts the live room, while login, pay and generic pages start activities or call the
 * getUrl hook. Several public methods have empty bodies here, so a subclass supplies their
 * behaviour. The current room id and the page tag decide whether entering a room is refused and
 * whether the host activity is finished afterwards.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.activity.NewYearActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PageNavigator {

    /**
     * Values of clientType that openPage recognises; any other value, null or empty does nothing.
     */
    public static final String PAGE = "page";  //页面
    public static final String ROOM = "room";      //房间
    public static final String LOGIN = "login"; //登陆
    public static final String PAY = "pay";//支付
    /**
     * Request codes for startActivityForResult, so the host can tell a login launched by a login
     * request from one launched by a pay request.
     */
    public static final int REQUEST_CODE = 30;  //登陆返回值
    public static final int ZHIFU_REQUEST_CODE = 31;  //支付返回值
    private Activity mContext;
    private String roomId;
    private int tag;
    /**
     * Kinds of host page. In the code shown, only AD_PAGE and GM_PAGE change behaviour: they
     * finish the host activity after a room is handled.
     */
    public static final int AD_PAGE = 1;
    public static final int LR_PAGE = 2;
    public static final int GM_PAGE = 3;
    public static final int ZWW_PAGE = 4;

    public PageNavigator(Activity mContext, String roomId, int tag) {
        this.mContext = mContext;
        this.roomId = roomId;
        this.tag = tag;
    }

    /**
     * Each branch returns right after it runs, so at most one action happens for a given
     * clientType.
     */
    public void openPage(String clientType, String param) {
        if (!TextUtils.isEmpty(clientType) && clientType.equals(ROOM)) {
            String rid = null;
            try {
                // param must be a JSON object with a "rid" field. getString throws before the
                // close event is posted, so a bad param neither closes the current room nor starts
                // a fetch.
                JSONObject json = new JSONObject(param);
                rid = json.getString("rid");
                //在跳转之前发送关闭上一个直播间的广播
                EventBus.getInstance().post("action_gotoclose_liveroom", EventBus.DEFAULT_CODE, null);
                getRoomInfo(rid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // A non-empty param is passed to getUrl before the login screen opens; the result comes
        // back with REQUEST_CODE.
        if (!TextUtils.isEmpty(clientType) && clientType.equals(LOGIN)) { //登陆
            if (!TextUtils.isEmpty(param)) {
                getUrl(param);
            }
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivityForResult(intent, REQUEST_CODE);
            return;
        }
        // Logged-in users go straight to payment. Otherwise login starts with ZHIFU_REQUEST_CODE,
        // so the host can continue to payment once the result arrives.
        if (!TextUtils.isEmpty(clientType) && clientType.equals(PAY)) { //支付
            if (ZalvoTiaApplication.mUserBase != null) {
                Intent intent = new Intent(mContext, ZhifuActivity .class);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivityForResult(intent, ZHIFU_REQUEST_CODE);
            }
            return;
        }
        if (!TextUtils.isEmpty(clientType) && clientType.equals(PAGE)) { //页面
            getUrl(param);
            return;
        }
    }

    /**
     * 页面跳转
     * @param param
     */
    public void getUrl(String param) {

    }

    /**
     * 获取直播间信息
     * @param rid
     */
    public void getRoomInfo(String rid) {
        // A rapid repeat tap is dropped before any request. The token is sent only when a user is
        // logged in, so anonymous requests carry just the rid and the device code.
        if(CommonUtils.isFastClick())return;
        NSHttpClient NSHttpClient = com.ixvavel.sixninexiu.common.net.NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", rid);
        params.put("mac", ZalvoTiaApplication.IMEIcode);
        if (ZalvoTiaApplication.mUserBase != null)
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        NSHttpClient.get("https://api.example/v2/room_live/enterRoom", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
            // Belongs to this one request's handler; it is created on first start and closed by
            // either outcome.
            private Dialog loadingDialog;

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, EnterRoomResultInfo enterRoomResultInfo) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToast(mContext, "获取房间信息失败，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s, EnterRoomResultInfo enterRoomResultInfo) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A null result, which follows a parse error, or missing data only closes the
                // dialog, and no room is entered.
                if (enterRoomResultInfo != null && enterRoomResultInfo.getData() != null) {
                    dealWithRoomInfo(enterRoomResultInfo.getData());
                }
            }

            @Override
            protected EnterRoomResultInfo parseResponse(String s, boolean b) throws Throwable {
                com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
                try {
                    return gson.fromJson(s, EnterRoomResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mContext, "获取房间数据失败，请重试");
                }
                return null;
            }

            @Override
            public void onStart() {
                super.onStart();
                if (loadingDialog == null) {
                    loadingDialog = CommonUtils.createLoadingDialog(mContext, "初始化房间信息……", false);
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * Compares the room id as a string. For example, a current roomId of "1001" and a returned rid
     * of 1001 give "1001", so a toast is shown and no room starts.
     */
    public void dealWithRoomInfo(RoomInfo room) {

        String rid = room.getRid() + "";

        if (rid.equals(roomId)) {
            ToastUtils.showToast(mContext, "不能进入同一房间");

        } else {
            int status = room.getStatus();
            CommonUtils.startLiveRoom(mContext, room.getRoomType(), room.getRid() + "", status, "");
        }
        // Runs after either branch, so an AD_PAGE or GM_PAGE host finishes even when entering the
        // same room was refused.
        if (tag == AD_PAGE || tag == GM_PAGE) {
            mContext.finish();
        }
    }

    /**
     * Empty here, like the other hooks below; a subclass gives them their behaviour.
     */
    public void closeWebViewPage() {
    }

    //新年活动
    public void webApp(String info) {
        // "enterMyfu" is the only value acted on. Without a logged-in user the login screen opens
        // with plain startActivity, so no result comes back to this page.
        if (TextUtils.equals(info, "enterMyfu")) {

            if (ZalvoTiaApplication.mUserBase != null) {
                Intent intent = new Intent(mContext, NewYearActivity.class);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        }
    }

    //分享
    public void doShareavascript(String info) {

    }

    public void setNavTitle(String info) {

    }

    public void shareMessage(String info) {

    }
    
    public void resetWebViewBackground() {
		
	}

 	public void getUploadImg(String img) {

 	}
}
