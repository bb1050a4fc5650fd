/*
 * Shows a list of room anchors, each row with a mic slot image, nickname, level icon, manager
 * badge, avatar and a follow button. The button branches on the anchor's isfollow field. When it
 * is "1", the button calls CommonUtils.cancelFollow. Otherwise it calls toggleFollow, which sends
 * a GET subscribe request that shows a loading dialog while it runs. On result code 200, both
 * paths change the anchor object in place and call notifyDataSetChanged, so the button label is
 * redrawn from the updated field.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.DeluxeRoomAnchorInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DeluxeAnchorAdapter2 extends BaseAdapter {

	/**
	 * Created the first time a request starts, then shown again for each later request.
	 */
	protected Dialog loadingDialog;
	private Context context;
	/**
	 * The constructor replaces this list with its argument, which may be null. getCount then
	 * reports 0.
	 */
	private List<DeluxeRoomAnchorInfo> anchors = new ArrayList<DeluxeRoomAnchorInfo>();

	public DeluxeAnchorAdapter2(Context context, List<DeluxeRoomAnchorInfo> anchors) {
		this.context = context;
		this.anchors = anchors;
	}

	@Override
	public int getCount() {
		return anchors != null ? anchors.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return anchors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DeluxeRoomAnchorInfo anchor = anchors.get(position);
		
		DeluxeAnchorViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new DeluxeAnchorViewHolder();
			convertView = View.inflate(context, R.layout.ns_live_deluxeroom_anthor_listitem, null);

			viewHolder.avatar = (CircularImageView) convertView.findViewById(R.id.iv_header);
			viewHolder.nickNameView = (TextView) convertView.findViewById(R.id.anthor_nick_name);
			viewHolder.micView = (TextView) convertView.findViewById(R.id.mic_index);
			viewHolder.levelView = (ImageView) convertView.findViewById(R.id.iv_anthor_level);
			viewHolder.managerView = (ImageView) convertView.findViewById(R.id.room_anthor_manager);
			viewHolder.followButton = (Button) convertView.findViewById(R.id.ns_live_subscribe_btn);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DeluxeAnchorViewHolder) convertView.getTag();
		}
		
		// Mic values "0", "1" and "2" pick a drawable; any other value leaves the view's
		// background as it was.
		if ("0".equals(anchor.getMic())) {
			viewHolder.micView.setBackgroundResource(R.drawable.ns_live_anthor_mic_01);
		} else if ("1".equals(anchor.getMic())) {
			viewHolder.micView.setBackgroundResource(R.drawable.ns_live_anthor_mic_02);
		}  else if ("2".equals(anchor.getMic())) {
			viewHolder.micView.setBackgroundResource(R.drawable.ns_live_anthor_mic_03);
		}
		
		viewHolder.nickNameView.setText(anchor.getNickname());
		CommonUtils.showAnchorLevel(anchor.getCredit(), viewHolder.levelView);
		
		// Only "0" gives the follow label; any other value shows the cancel label.
		viewHolder.followButton.setText("0".equals(anchor.getIsfollow()) ? "关注" : "取消关注");
		viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only "1" takes the cancel path; every other value, null included, goes through
				// toggleFollow.
				if ("1".equals(anchor.getIsfollow())) {
					CommonUtils.cancelFollow(
							context, 
							anchor.getIs_love(),
							anchor.getUid(), 
							ZalvoTiaApplication.mUserBase.getToken(),
							true, 
							new CommonUtils.FollowResultCallback() {
								@Override
								public void onSuccess(BaseResultInfo success) {
									if (success != null) {
										if (success.getCode() == 200) {
											// A cancelled follow also clears the is_love flag, not
											// just isfollow.
											anchor.setIsfollow("0");
											anchor.setIs_love(0);
											notifyDataSetChanged();
											ToastUtils.show(context, "操作成功！");
										} else if (success.getCode() == 4403) {
											ToastUtils.show(context, "不是主播，无法关注！");
										} else {
											String message = success.getMessage();
											if (TextUtils.isEmpty(message)) {
												message = "操作失败！ 错误码 = " + success.getCode();
											}
											ToastUtils.show(context, message);
										}
									}
								}
							});
				} else {
					toggleFollow(anchor, ZalvoTiaApplication.mUserBase.getToken());
				}
			}
		});
		
		// The badge is made visible first because a recycled row may have been hidden for a
		// previous anchor.
		viewHolder.managerView.setVisibility(View.VISIBLE);
		// managerlevel is parsed as an integer, and zero or below hides the badge.
		if (Integer.valueOf(anchor.getManagerlevel()) <= 0) {
			viewHolder.managerView.setVisibility(View.GONE);
		}
		
		ZalvoTiaApplication.displayImage(viewHolder.avatar, anchor.getHeadimage());
		
		return convertView;
	}
	
	class DeluxeAnchorViewHolder {
		CircularImageView avatar;
		TextView nickNameView;
		TextView micView;
		ImageView levelView;
		ImageView managerView;
		Button followButton;
	}
	
	/**
	 * identify is 1 when isfollow is "0" and 2 otherwise, so the same request either follows or
	 * unfollows.
	 */
	public void toggleFollow(final DeluxeRoomAnchorInfo anchor, String token) {
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		String url = "https://api.liveshow.example/user/subscribeFollow";
		RequestParams params = new RequestParams();
		params.put("followuid", anchor.getUid());
		params.put("identify", TextUtils.equals("0", anchor.getIsfollow()) ? 1 : 2);
		params.put("token", token);
		// The request runs in order: onStart shows the dialog, parseResponse turns the body into a
		// BaseResultInfo, then handleSuccess or handleFailure dismisses the dialog and reports the
		// result.
		client.get(url, params, new BaseJsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				handleSuccess(statusCode, headers, rawJsonResponse, (BaseResultInfo)response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonResponse, Object errorResponse) {
				handleFailure(statusCode, headers, throwable, rawJsonResponse, (BaseResultInfo)errorResponse);
			}
			
			@Override
			protected Object parseResponse(String rawJsonResponse, boolean isFailure) throws Throwable {
				return parseBaseResult(rawJsonResponse, isFailure);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				if(loadingDialog != null){
					loadingDialog.show();
				}else{
					loadingDialog = CommonUtils.createLoadingDialog(context, "操作中……",false);
					loadingDialog.show();
				}
			}
			
			// Malformed JSON is caught and gives null, which handleSuccess reports as a generic
			// failure.
			protected BaseResultInfo parseBaseResult(String rawJsonData, boolean errorResponse) throws Throwable {
				Gson gson = new GsonBuilder().create();
				BaseResultInfo result = null;
				try {
					result = gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return result;
			}
			
			public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					BaseResultInfo result) {
				// The dialog is never null here because onStart creates it before any response
				// arrives.
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if (result != null) {
					if (result.getCode() == 200) {
						// Flips isfollow between "0" and "1", so the next click takes the other
						// branch.
						anchor.setIsfollow("0".equals(anchor.getIsfollow()) ? "1" : "0");
						notifyDataSetChanged();
						ToastUtils.show(context, "操作成功！");
					} else if (result.getCode() == 4403) {
						ToastUtils.show(context, "不是主播，无法关注！");
					} else {
						String message = result.getMessage();
						if (TextUtils.isEmpty(message)) {
							message = "操作失败！ 错误码 = " + result.getCode();
						}
						ToastUtils.show(context, message);
					}
				} else {
					ToastUtils.show(context, "操作失败！");
				}
			}
			
			public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonResponse, BaseResultInfo errorResponse) {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// Every failure shows the same timeout message, whatever the status code or
				// exception.
				ToastUtils.show(context, "网络连接超时，请重试");
			}
		});
	}

}
