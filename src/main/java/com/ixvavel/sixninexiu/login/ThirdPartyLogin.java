/*
 * Wraps UMShareAPI.getPlatformInfo so a screen can start SINA, QQ or WEIXIN authorization and
 * receive the result through a single LoginCallback. On completion the platform's map is checked
 * for an id and an access token, which are routed to the matching callback with a type tag; if
 * either is missing, a retry toast appears instead. Errors and cancellation both end in
 * LoginCallback.onCancel with a message, which the activities here use to dismiss their loading
 * dialog.
 */
package com.ixvavel.sixninexiu.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class ThirdPartyLogin
{
	
	/**
	 * 第三方登录接口回调.
	 */
	public interface LoginCallback
	{
		/**
		 * 新浪登录回调
		 * @param uid 用户标识
		 * @param accessToken 令牌
		 * @param type 类型
		 */
		void sinaCallBack(String uid, String accessToken, String type);
		/**
		 * QQ登录回调
		 * @param uid 用户标识
		 * @param accessToken 令牌
		 * @param type 类型
		 */
		void qqCallBack(String uid, String accessToken, String type);
		/**
		 * 腾讯微信登录回调
		 * @param uid 用户标识
		 * @param accessToken 令牌
		 * @param type 类型
		 */
		void wxLoginCallBack(String uid, String accessToken, String type);
		/**
		 * 取消登录回调
		 * @param message 提示信息
		 */
		void onCancel(String message);
	}
	
	/**
	 * context must be an Activity because it is cast for getPlatformInfo; the config asks for
	 * authorization whenever user info is fetched and is applied to the shared UMShareAPI before
	 * the request.
	 */
	public static void authorize(final UMShareAPI umShareAPI, final Context context, final SHARE_MEDIA req,final LoginCallback callback) 
	{
		UMShareConfig config = new UMShareConfig();
		config.isNeedAuthOnGetUserInfo(true);
		umShareAPI.setShareConfig(config);
		umShareAPI.getPlatformInfo((Activity) context, req, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				// A null data map or a null callback produces neither a callback nor a toast.
				if(data != null&&callback!=null) {
					switch (platform) {
						// The id passed on is "uid" for SINA, "openid" for QQ and "unionid" for
						// WEIXIN, with the tags "weibo", "qq" and "weixin"; both id and token must
						// be non-empty.
						case SINA:
							if ((!TextUtils.isEmpty(data.get("uid")) && !TextUtils
									.isEmpty(data.get("accessToken")))) {
								callback.sinaCallBack(data.get("uid"), data.get("accessToken"), "weibo");
							}else{
								// When the id or token is missing, only this toast appears and no
								// callback method runs.
								ToastUtils.showShortToast(context,"获取数据出错,请重试!");
							}
							break;
						case QQ:
							if ((!TextUtils.isEmpty(data.get("openid")) && !TextUtils
									.isEmpty(data.get("accessToken")))) {
								callback.qqCallBack(data.get("openid"), data.get("accessToken"), "qq");
							}else {
								ToastUtils.showShortToast(context,"获取数据出错,请重试!");
							}
							break;

						case WEIXIN:
							if ((!TextUtils.isEmpty(data.get("unionid")) && !TextUtils
									.isEmpty(data.get("accessToken")))) {
								callback.wxLoginCallBack(data.get("unionid"), data.get("accessToken"), "weixin");
							}else {
								ToastUtils.showShortToast(context,"获取数据出错,请重试!");
							}
							break;
					}
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				String message = "操作失败！请重试。";
				if (t != null) {
					String errorMessage = t.getMessage();
					// Keeps only the text before the marker; for example, "授权失败点击查看详情" becomes
					// "授权失败", and a message without the marker leaves the generic retry text in
					// place.
					if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("点击查看")) {
						// 取第一段真正的提示语
						message = errorMessage.substring(0, errorMessage.indexOf("点击查看"));
					}
				}
				if (callback != null) {
					callback.onCancel(message);
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int action) {
				if (callback != null) {
					// Cancellation goes through the same onCancel as errors, with a fixed text, so
					// callers tell the two apart only by the message.
					callback.onCancel("操作已取消");
				}
			}
		});
	}
}
