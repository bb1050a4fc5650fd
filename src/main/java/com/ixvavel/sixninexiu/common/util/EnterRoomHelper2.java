/*
 * Asks the server to let the current user enter a room, then reports to an EnterRoomListener
 * either success with the parsed EnterRoomResultInfo or an error code and message string.
 * enterRoom builds the query from the room id, the device code held by the application and, when a
 * user is logged in, that user's token. The anonymous handler shows a loading dialog on start,
 * parses the body with Gson, and hands the result to handleSuccess or handleFailure, each of which
 * dismisses the dialog before calling the listener. refreshAccount separately asks the
 * application's account manager to reload user info.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.Dialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

public class EnterRoomHelper2 {

	public static final boolean ENABLED = true;

	/**
	 * 表示空闲状态
	 */
	public static final int STATUS_IDLE = 0;
	/**
	 * 表示正在加载数据状态
	 */
	public static final int STATUS_LOADING = 1;
	/**
	 * 表示已经在房内，不可操作。
	 */
	public static final int STATUS_BUSY = 2;
	/**
	 * 表示该用户已经被封禁，无权操作。
	 */
	public static final int STATUS_BLOCKED = 3;
	/**
	 * 表示该用户已经被踢出房间，禁止操作
	 */
	public static final int STATUS_KICKED = 4;
	/**
	 * 网络错误
	 */
	public static final int STATUS_NETWORK_ERROR = 5;
	/**
	 * 数据解析错误
	 */
	public static final int STATUS_PARSE_ERROR = 6;
	/**
	 * 请求接口超时
	 */
	public static final int STATUS_TIMEOUT = 7;
	/**
	 * 表示离线
	 */
	public static final int STATUS_OFFLINE = 8;

	/**
	 * 表示需要再次请求
	 */
	public static final int STATUS_RETRY = 9;
	/**
	 * 表示状态未知
	 */
	public static final int STATUS_UNKNOWN = 10;

	public static boolean pendingFlag = false;
	/**
	 * <dl>
	 *    <loc> 房间初始化成功 : code==200</loc>
	 * </dl>
	 * <dl>
	 *   <loc> 房间数据为空: code=190</loc>
	 *   <loc> 表明该用户已经被封禁，无权操作: code = 191</loc>
	 *   <loc> 已被踢出房间: code=192</loc>
	 *   <loc> 初始化信息失败: code=193</loc>
	 *   <loc> 数据解析异常: code=194</loc>
	 *   <loc> 请求失败: code=195</loc>
	 *   <loc> 已在黑名单: code=4401</loc>
	 *   <loc> 已在房间中: code=4402</loc>
	 *   <loc> 网络异常: code=4000</loc>
	 * </dl>
	 * @param roomId
	 * @param listener
	 */
	public static void enterRoom(String roomId, final EnterRoomListener listener){
		
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("rid", roomId);
		params.put("mac", ZalvoTiaApplication.IMEIcode);
		// The token is sent only when a user object exists, so a request without a logged-in user
		// carries just rid and mac.
		if(null != ZalvoTiaApplication.mUserBase){
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		
		client.get("https://api.liveroom.example/v2/room_live/enterRoom", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
			// Each enterRoom call creates a new handler, so this dialog belongs to one request;
			// onStart reuses it if it already exists.
			private Dialog loadingDialog;
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					EnterRoomResultInfo response) {
				handleFailure(statusCode, headers, throwable, rawJsonData, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, EnterRoomResultInfo response) {
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			@Override
			protected EnterRoomResultInfo parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return parseEnterRoomResult(rawJsonData, isFailure);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				if (loadingDialog == null) {
					loadingDialog = CommonUtils.createLoadingDialog(ZalvoTiaApplication.applicationContext, "初始化房间信息……", false);
				}
				loadingDialog.show();
			}
			
			// isFalsh is not read, so failure bodies are parsed exactly like success bodies.
			// Malformed JSON is caught and yields null, which handleSuccess reports as 194.
			protected EnterRoomResultInfo parseEnterRoomResult(String response,boolean isFalsh) throws Throwable {
				LogUtil.info("roomInfo", "rawJsonData"+response);
				Gson gson = new GsonBuilder().create();
				EnterRoomResultInfo roomResult = null;
				try{
					roomResult=gson.fromJson(response, EnterRoomResultInfo.class);
				}catch(JsonSyntaxException e){
					e.printStackTrace();
				}
				return roomResult;
			}
			
			public void handleSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, EnterRoomResultInfo response){
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Reached when parsing returned null, for example an empty body or a
				// JsonSyntaxException.
				if(null == response){
					listener.onEnterRoomError("194","数据解析异常，请重试");
					return;
				}
				if(response.getCode() == 200){
					RoomInfo roomInfoData=response.getData();
					if(roomInfoData==null){
						listener.onEnterRoomError("190","数据异常,初始化房间失败");
						return;
					}
					
					//判断用户权限
					if(roomInfoData.isIs_block()){
						listener.onEnterRoomError("191","你已被封禁，请联系官方人员解禁");
						return;
					}
					if(roomInfoData.isIs_kicked()){
						listener.onEnterRoomError("192","你已被踢出房间");
						return;
					}
					
					listener.onEnterRoomSuccess(response);
				}else if(response.getCode() == 4401){
					listener.onEnterRoomError("4401", "已在黑名单");
				}else if(response.getCode() == 4402){
					listener.onEnterRoomError("4402", "已在房间中");
				}else if(response.getCode() == 4000){
					listener.onEnterRoomError("4000", "网络异常，请检查网络连接");
				}else{
					// Any code not matched above, for example 500, is reported as 193.
					listener.onEnterRoomError("193","初始化信息失败，请重试");
				}
			}
			public void handleFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, EnterRoomResultInfo response)
					{
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Every failure gets the same code 195 and timeout message, whatever the status
				// code or throwable; an HTTP 404, for example, is also reported as 195.
				listener.onEnterRoomError("195","网络连接超时，请检查网络");
			}
			
		});
	}

	/**
	 * Returns true whether or not the fetch ran; a null activity skips the fetch.
	 */
	public static boolean refreshAccount(Activity activity) {
		if(null != activity){		
			ZalvoTiaApplication.mAccountManager.fetchUserInfo();
		}
		return true;
	}

}
