/*
 * Binds a list of ReadAnchorInfo entries to rows of ns_attentandrecomment_item and lets the user
 * follow an anchor, or open the anchor's live room or home page, from a row. getView fills each
 * row from the anchor at that position. A non-empty open time shows the online block, and an empty
 * one shows the notice text or a default string. Tapping the subscribe area while a user is logged
 * in calls subscribeAnchor. Its HTTP handler informs the SubscribeListener, flips the anchor's
 * subscribe flag and calls notifyDataSetChanged, so the row is redrawn with the follow button
 * hidden or shown. The constructor and setAnchors keep the caller's list reference rather than a
 * copy.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.ReadAnchorInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.SwipeView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AnchorListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The only constructor overwrites this initial empty list with the caller's list, so getCount
	 * needs a non-null list to be passed in.
	 */
	private List<ReadAnchorInfo> anchors = new ArrayList<ReadAnchorInfo>();
	/**
	 * Built once in the constructor and reused for every avatar load: RGB_565 bitmaps, cached in
	 * memory, scaled down by an integer subsample factor, with the default anchor drawable shown
	 * while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * Optional callback that is told the new follow state after a successful request; null means
	 * nobody is told.
	 */
	private SubscribeListener subscribeListener;

	public AnchorListAdapter(List<ReadAnchorInfo> anchors, Context context) {
		this.anchors = anchors;
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren)
		.showImageForEmptyUri(R.drawable.anthor_moren)
		.showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren)
		.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must notify for the list to refresh.
	 */
	public void setAnchors(List<ReadAnchorInfo> anchors) {
		this.anchors = anchors;
	}

	public List<ReadAnchorInfo> getAnchors() {
		return anchors;
	}

	@Override
	public int getCount() {
		return anchors.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Holds the row's subviews, found once at inflate time and stored as the row's tag so recycled
	 * rows skip findViewById.
	 */
	class AnchorViewHolder {
		SwipeView swipeView;
		LinearLayout onlineLayout,subscribeButtonLayout,contextLayout;
		TextView noticeView,nameView,startTimeView,accountNumView,cancelAttentionView;
		CircularImageView avatarView;
		ImageView levelView;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured as final by both click listeners; the listeners are reassigned on every bind,
		// so a recycled row never keeps a handler for a previous anchor.
		final ReadAnchorInfo anchor = anchors.get(position);
		AnchorViewHolder holder;
		if (convertView == null) {
			holder = new AnchorViewHolder();
			convertView = View.inflate(context, R.layout.ns_attentandrecomment_item, null);
			holder.swipeView = (SwipeView) convertView.findViewById(R.id.swipeView);
			holder.cancelAttentionView = (TextView) convertView.findViewById(R.id.cacel_attention);
			holder.contextLayout = (LinearLayout) convertView.findViewById(R.id.context_layout);
			holder.levelView = (ImageView) convertView.findViewById(R.id.anthor_level);
			holder.nameView = (TextView) convertView.findViewById(R.id.anchor_name);
			holder.onlineLayout = (LinearLayout) convertView.findViewById(R.id.ll_online);
			holder.startTimeView = (TextView) convertView.findViewById(R.id.anchor_start_time);
			holder.accountNumView = (TextView) convertView.findViewById(R.id.anchor_account_num);
			holder.noticeView = (TextView) convertView.findViewById(R.id.tv_anthor_notice);
			holder.subscribeButtonLayout = (LinearLayout) convertView.findViewById(R.id.ll_subscribe_btn);
			holder.avatarView = (CircularImageView) convertView.findViewById(R.id.ns_live_subscribe_avatar);
			convertView.setTag(holder);
		}else{
			holder = (AnchorViewHolder)convertView.getTag();
		}
		// A non-empty open time marks the anchor as live. getOpentime must not return null here,
		// because equals is called on it directly.
		if(!anchor.getOpentime().equals("")){
			holder.onlineLayout.setVisibility(View.VISIBLE);
			holder.noticeView.setVisibility(View.GONE);
			holder.startTimeView.setText("开播时间："+anchor.getOpentime());
			holder.accountNumView.setText(anchor.getUsercount());
		}else{
			holder.onlineLayout.setVisibility(View.GONE);
			holder.noticeView.setVisibility(View.VISIBLE);
			// A null or empty public notice falls back to the default description string.
			if(!TextUtils.isEmpty(anchor.getPublicnotice())){
				holder.noticeView.setText(anchor.getPublicnotice());
			}else{
				holder.noticeView.setText(context.getResources().getString(R.string.anthor_describe_moren));
			}
		}
		ZalvoTiaApplication.mImageLoader.displayImage(anchor.getHeadimage(), holder.avatarView, imageOptions, null);
		holder.nameView.setText(anchor.getNickname());
		CommonUtils.setAnchorLevelIcon("" + anchor.getCreditlevel(), holder.levelView);
		// Swiping is turned off for every row this adapter binds.
		holder.swipeView.setCanSwipe(false);
		// After a successful follow, handleSuccess flips this flag and calls notifyDataSetChanged,
		// which reruns this check and hides the button.
		if(anchor.isIssubscribe()){
			holder.subscribeButtonLayout.setVisibility(View.GONE);
		}else{
			holder.subscribeButtonLayout.setVisibility(View.VISIBLE);
		}
		holder.subscribeButtonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null mUserBase means nobody is logged in, so only a toast is shown and no
				// request is sent. Otherwise the request goes out with identify 1 and the user's
				// token.
				if(ZalvoTiaApplication.mUserBase == null){ 
					ToastUtils.showToast(context, "亲，登录后才能关注主播哦~");
				}else{
					subscribeAnchor(anchor, 1, ZalvoTiaApplication.mUserBase.getToken());
				}
			}
		});
		holder.contextLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Room type defaults to 0 when empty. A non-numeric value makes parseInt throw
				// NumberFormatException.
				int roomType = 0;
				if(!TextUtils.isEmpty(anchor.getRoomType())){
					roomType = Integer.parseInt(anchor.getRoomType());
				}
				// Live anchors, and any anchor with room type 4, open the live room; the fourth
				// argument is 1 when live and 0 otherwise. Example: an empty open time with room
				// type "4" starts the room with 0.
				if(!anchor.getOpentime().equals("") || roomType == 4){
					CommonUtils.startLiveRoom(context, roomType, anchor.getRid()+"", 
							anchor.getOpentime().equals("")?0:1,anchor.getNickname());
				}else {
					// Otherwise the anchor's home page opens: TranslucentSubPageActivity receives
					// the fragment class under CLASSFRAMENT and the artist uid as a string.
					Intent intent = new Intent(context, TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", anchor.getArtistuid()+"");
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	public void setSubscribeListener(SubscribeListener listener) {
		this.subscribeListener = listener;
	}
	public interface SubscribeListener{
		public void onSubscribeChanged(ReadAnchorInfo anchor,boolean isSubscribe);
	}
	/**
	 * Sends the follow request as a GET with followuid, identify and token through the shared
	 * NSHttpClient instance. URL encoding is switched off on that shared client before the call,
	 * so the setting persists for later users of the instance.
	 */
	private void subscribeAnchor(final ReadAnchorInfo anchor , int identify , String token) {
		NSHttpClient httpClient = NSHttpClient.getInstance();
		httpClient.setURLEncodingEnabled(false);
		RequestParams param = new RequestParams();
		param.put("followuid", anchor.getArtistuid());
		param.put("identify", identify);
		param.put("token", token);
		httpClient.get("https://api.liveshow.example/user/subscribeFollow", param, new BaseJsonHttpResponseHandler<BaseResultInfo>(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected BaseResultInfo parseResponse(String rawData, boolean isFailure)
					throws Throwable {
				// Malformed JSON is logged and yields null, which handleSuccess reports with a
				// generic failure toast.
				Gson gson = new GsonBuilder().create();
				try {
					return gson.fromJson(rawData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, BaseResultInfo response) {
				handleFailure(statusCode, headers, throwable, rawJsonResponse, response);
			}

			public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response){
				if (response != null) {
					if (response.getCode() == 200) {
						// The listener receives the negated flag before the flag is flipped, so
						// during the callback anchor.isIssubscribe() still returns the old value.
						if (subscribeListener != null) {
							subscribeListener.onSubscribeChanged(anchor,!anchor.isIssubscribe());
						}
						anchor.setIssubscribe(!anchor.isIssubscribe());
						notifyDataSetChanged();
					} else {
						// A non-200 code shows the server's message, or a fallback text with the
						// code appended when the message is empty.
						String message = response.getMessage();
						if (TextUtils.isEmpty(message)) {
							message = "关注失败！ 错误码 = " + response.getCode();
						}
						ToastUtils.showToast(context, message);
					}
				} else {
					ToastUtils.showToast(context, "关注失败！");
				}
			}

			public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, BaseResultInfo response){
				// Every transport failure shows the same timeout toast, whatever the status code
				// or body.
				ToastUtils.showToast(context, "网络连接超时，请重试");
			}

		});

	}
}
