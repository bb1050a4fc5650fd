/*
 * Sends a follow or unfollow request for one user id and turns the server's reply into toasts and
 * callbacks. Both public methods build the same request. followuid is set to the uid, and identify
 * is 2 when the user is already followed (so the call removes the follow) or 1 to add it. Each
 * attaches an anonymous JSON handler whose parseInfo reads the body into BaseResultInfo with Gson,
 * and whose onSuccess and onFailure forward to local handleSuccess and handleFailure. toggleFollow
 * drives a status label and broadcasts the change on the event bus, while sendFollow needs only a
 * Context and accepts a null listener.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

/**
 * 关注/取消关注请求
 */
public class FollowHelper
{

	/**
	 * 
	 * @param uid
	 * @param statusView 显示关注状态
	 * @param isAttention
	 * @param v 关注按钮
	 * @param anim 关注按钮的动画
	 * @param listener 成功后的回调
	 */
	public void toggleFollow(final String uid, final TextView statusView, final Boolean isAttention,final LinearLayout v,final TextView anim,final LiveGiftEffects effects ,final FollowListener listener)
    {
		// URL encoding is switched off on the client before the parameters are added, so the query
		// values are not encoded by it.
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("followuid", uid);
		// isAttention is a boxed Boolean unboxed here, so it must not be null; true (currently
		// followed) sends 2, false sends 1.
		params.put("identify", isAttention?2:1);//1添加关注 2取消关注
		client.get("https://api.showroom.example/user/subscribeFollow", params, new BaseJsonHttpResponseHandler<BaseResultInfo>()
		{
			public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo baseResultInfo)
			{
				// Every failure shows the same timeout toast whatever its status code, and
				// statusView supplies the Context, so it must be non-null even on this path.
				ToastUtils.showToast(statusView.getContext(), "网络连接超时，请重试");
			}

			public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo info)
			{
				// A null parsed result ends the callback with no feedback at all.
				if (info != null)
				{
					if (info.getCode() == 200)
					{
						// When the button, its animation view or the effects object is given,
						// success only detaches the button's click handler and lets effects reset
						// the fans label, then returns; the status text, listener and event bus
						// are skipped. For example, v set and effects null just removes the click
						// listener.
						if(v!=null||anim!=null||effects!=null){
							if(v!=null){
								v.setOnClickListener(null);
							}
							if(effects!=null){
								effects.resetFansLabel(statusView, anim);
							}
							return;
						}
						// listener is called here without a null check, so callers passing null v,
						// anim and effects must pass one; isAttention true means the user was
						// followed and now is not, so false is reported and posted.
						if(isAttention){
							statusView.setText("未关注");
							listener.onFollowChanged(false);
							Bundle bundle=new Bundle();
							bundle.putBoolean("attention_status", false);
							bundle.putString("uid", uid);
							// The bundle carries the new follow state and the uid so observers of
							// this event can update their own views.
							EventBus.getInstance().post("action_follow_change", bundle);
							ToastUtils.showToast(statusView.getContext(), "已取消关注");
						}else{
							statusView.setText("已关注");
							listener.onFollowChanged(true);
							Bundle bundle=new Bundle();
							bundle.putBoolean("attention_status", true);
							bundle.putString("uid", uid);
							EventBus.getInstance().post("action_follow_change", bundle);
							ToastUtils.showToast(statusView.getContext(), "关注成功");
						}
					}else if(info.getCode() == 4404){
						ToastUtils.showToast(statusView.getContext(), "用户在您的黑名单列表，无法关注");
					}
					else
					{
						// Any other code shows the server message, or, when that is empty, a
						// fallback with the code appended; code 500 with no message gives the
						// failure text ending in 500.
						String msg = info.getMessage();
						if (TextUtils.isEmpty(msg))
							msg = "关注失败！ 错误码 = " + info.getCode();
						ToastUtils.showToast(statusView.getContext(), msg);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse)
			{
				handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response)
			{
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				return parseInfo(rawJsonData, isFailure);
			}

			@Override
			public void onStart()
			{
				super.onStart();
			}

			// A malformed body is logged and the JsonSyntaxException rethrown to the handler
			// instead of returning null.
			protected BaseResultInfo parseInfo(String rawJsonData, boolean isFailure) throws Throwable
			{
				Gson gasone = new GsonBuilder().create();
				try
				{
					return gasone.fromJson(rawJsonData, BaseResultInfo.class);
				}
				catch (JsonSyntaxException e)
				{
					e.printStackTrace();
					throw e;
				}				
			}
		});
	
    }
	
	/**
	 *   关注/取消关注
	 * @param context
	 * @param uid
	 * @param isAttention
	 * @param listener
	 */
	public void sendFollow(final Context context,final String uid,final boolean isAttention,final FollowListener listener){
		
		NSHttpClient client = NSHttpClient.getInstance();
	        client.setURLEncodingEnabled(false);
	        RequestParams params = new RequestParams();
	        params.put("followuid", uid);
	        params.put("identify", isAttention?2:1);//1添加关注 2取消关注
	        client.get("https://api.showroom.example/user/subscribeFollow",params,  new BaseJsonHttpResponseHandler<BaseResultInfo>() {
	            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo baseResultInfo) {
	                ToastUtils.showToast(context, "网络连接超时，请重试");
	            }

	            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo airCondition) {
	                if (airCondition != null) {
	                    if (airCondition.getCode()== 200) {
		                        // Unlike toggleFollow, listener may be null here and no event is
		                        // posted; only the callback, a debug log and a toast report the
		                        // new state.
		                        if(isAttention){
		                        	 LogUtil2.d("attention", "取消订阅接口=1：is_attention="+isAttention);
		                        	 if(listener != null){
		                        		 listener.onFollowChanged(false);
		                        	 }
		                        	 ToastUtils.showToast(context, "已取消关注");		                        	
		                        }else{
		                        	 LogUtil2.d("attention", "取消订阅接口=0：is_attention="+isAttention);
		                        	 if(listener != null){
		                        		 listener.onFollowChanged(true);
		                        	 }
		                        	 ToastUtils.showToast(context, "关注成功");
		                        }
	                    }else if(airCondition.getCode() == 4404){
	                    	ToastUtils.showToast(context, "用户在您的黑名单列表，无法关注");
	                    } else if(airCondition.getCode() == 4405){
		                    	ToastUtils.showToast(context, "您被拉黑了，无法关注");
		                } else {
	                        String msg = airCondition.getMessage();
	                        if (TextUtils.isEmpty(msg))
	                            msg = "关注失败！ 错误码 = " + airCondition.getCode();
	                        ToastUtils.showToast(context, msg);
	                    }
	                }
	            }

	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
	                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	            }

	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
	                handleSuccess(statusCode, headers, rawJsonResponse, response);
	            }

	            @Override
	            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
	                return parseInfo(rawJsonData, isFailure);
	            }

	            @Override
	            public void onStart() {
	                super.onStart();
	            }

	            protected BaseResultInfo parseInfo(String rawJsonData, boolean isFailure) throws Throwable {
	                Gson gson = new GsonBuilder().create();
	                try {
	                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
	                } catch (JsonSyntaxException e) {
	                    e.printStackTrace();
	                    throw e;
	                }
	            }

	        });
	}
	

	
	/**
	 * Receives the follow state after a successful request: true when the user is now followed,
	 * false after an unfollow.
	 */
	public interface FollowListener{
		void onFollowChanged(boolean isAttention);
	}
}
