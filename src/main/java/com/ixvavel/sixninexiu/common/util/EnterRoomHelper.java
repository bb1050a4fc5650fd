/*
 * Makes the enterRoom request for one room and turns its reply into a single listener call.
 * enterRoom sends the room id, the device code and, when a user is cached, the token. The
 * anonymous handler shows a loading dialog on start, parses the body with Gson in parseResponse,
 * and passes the parsed result to handleEnterResult or handleEnterFailure. Both paths dismiss the
 * dialog and then call either onEnterRoomSuccess or onEnterRoomError with a code string and a
 * message.
 */
package com.ixvavel.sixninexiu.common.util;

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

/**
 * Has only a static method, so no instance is ever needed.
 */
public class EnterRoomHelper {

	/***
	 * 获取初始化房间信息，enterRoom接口
	 * 
	 * @param rid
	 *            房间ID
	 * @param listener
	 *            enterroom ajax Listener
	 */
	public static void enterRoom(final String rid,
			final EnterRoomListener listener) {
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams parmas = new RequestParams();
		parmas.put("rid", rid);
		parmas.put("mac", ZalvoTiaApplication.IMEIcode);
		// Without a cached user the request goes out with no token parameter.
		if (ZalvoTiaApplication.mUserBase != null) {
			parmas.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		httpClient.get("https://api.showroom.example/v2/room_live/enterRoom", parmas,
				new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
					// Created on the first onStart of this request and reused if onStart runs
					// again.
					private Dialog progressDialog;

					@Override
					public void onFailure(int code, Header[] headers,
							Throwable arg2, String arg3, EnterRoomResultInfo objResultInfo) {
						handleEnterFailure(code, headers, arg2, arg3,
								objResultInfo);
					}

					@Override
					public void onSuccess(int code, Header[] headers,
							String jsonStringData, EnterRoomResultInfo bodyResultInfo) {
						handleEnterResult(code, headers, jsonStringData,
								bodyResultInfo);
					}

					@Override
					protected EnterRoomResultInfo parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						// The loopj handler hands the value returned here to onSuccess or
						// onFailure as the typed result argument.
						return parseEnterResponse(rawJsonData, isFailure);
					}

					// 开始
					@Override
					public void onStart() {
						super.onStart();
						if (progressDialog == null) {
							progressDialog = CommonUtils.showLoadingDialog(
									ZalvoTiaApplication.applicationContext,
									"初始化房间信息……", false);
						}
						progressDialog.show();
					}

					protected EnterRoomResultInfo parseEnterResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						LogUtil.info("roomInfo", "rawJsonData" + rawJsonData);
						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();
						EnterRoomResultInfo roomInfo = null;
						// A JsonSyntaxException is printed and yields null, which
						// handleEnterResult reports as error 194.
						try {
							roomInfo = gson.fromJson(rawJsonData,
									EnterRoomResultInfo.class);

						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return roomInfo;
					}

					/**
					 * 解析返回的enterRoom数据
					 */
					public void handleEnterResult(int statusCode,
							Header[] headers, String responseString,
							EnterRoomResultInfo objResultInfo) {
						// The dialog is closed first on every result, before the listener is
						// called.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Worked example: code 200 with data whose is_kicked is true and is_block
						// false gives 192; blocked wins over kicked when both are true; 200 with
						// null data gives 190; 4401, 4402 and 4000 pass through as their own
						// strings; any other code gives 193.
						if (objResultInfo != null) {
							if (objResultInfo.getCode() == 200) {
								RoomInfo roomInfo = objResultInfo.getData();
								if (roomInfo == null) {
									listener.onEnterRoomError("190", "数据异常,初始化房间失败");
								} else {
									if (roomInfo.isIs_block()) {
										listener.onEnterRoomError("191",
												"你已被封禁，请联系官方人员解禁");
									} else if (roomInfo.isIs_kicked()) {
										listener.onEnterRoomError("192",
												"你已被踢出房间");
									}
									else {
										// 进入房间成功
										listener.onEnterRoomSuccess(objResultInfo);
									}

								}
							} else if(objResultInfo.getCode() == 4401){
								listener.onEnterRoomError("4401", "已在黑名单");
							}	else if(objResultInfo.getCode() == 4402){
								listener.onEnterRoomError("4402", "已在房间中");
							}	else if(objResultInfo.getCode() == 4000){
								listener.onEnterRoomError("4000", "网络异常，请检查网络连接");
							}	else {
								listener.onEnterRoomError("193", "初始化信息失败，请重试");
							}
						} else {
							listener.onEnterRoomError("194", "数据解析异常，请重试");
						}
					}

					/**
					 * 请求失败
					 */
					public void handleEnterFailure(int statusCode,
							Header[] headers, Throwable arg2, String arg3,
							EnterRoomResultInfo objResultInfo) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Every transport failure is reported as 195, whatever the status code or
						// throwable.
						listener.onEnterRoomError("195", "网络连接超时，请检查网络");
					}

				});
	}

}
