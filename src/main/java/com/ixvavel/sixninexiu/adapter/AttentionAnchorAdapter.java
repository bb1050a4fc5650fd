/*
 * Shows a list of followed anchors, each row with an avatar, name, level icon, live status or
 * notice, and a follow/unfollow button. getView reuses rows through AttentionViewHolder and sets
 * two click handlers on each row. The button calls followAnchor, which sends a GET to a follow or
 * cancel-follow endpoint. On a code-200 reply it flips the record's isfollow flag and redraws the
 * list. Tapping the row opens TranslucentSubPageActivity with one of two homepage fragments,
 * chosen by the record's anchor flag, and then finishes the current activity.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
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
import com.ixvavel.sixninexiu.bean.AttentionAnchorBean;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.fragment.UserHomepageFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

import org.apache.http.Header;

/**
 * 关注主播适配器
 */
public class AttentionAnchorAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Every element must be an AttentionAnchorBean.AnchorInfo, because getView casts each one. The
	 * list is held by reference, so the caller's changes appear after notifyDataSetChanged.
	 */
	private List<?> items;
	public ImageLoader imageLoader = null;
	public DisplayImageOptions options;

	public AttentionAnchorAdapter(Context context,List<?> imageBannerlist) {
		this.context = context;
		this.items = imageBannerlist;
		// The image loader is shared through the application. The options use one placeholder
		// drawable while loading, for an empty URI and on failure. They decode with RGB_565 and
		// in-sample scaling to reduce bitmap memory.
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren)
				.showImageForEmptyUri(R.drawable.anthor_moren)
				.showImageOnFail(R.drawable.anthor_moren)
				.showStubImage(R.drawable.anthor_moren)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();



	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter built before data arrives shows an empty
		// list.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		// The cast depends on the list holding AnchorInfo records; any other element type throws
		// ClassCastException here.
		final AttentionAnchorBean.AnchorInfo anchor = (AttentionAnchorBean.AnchorInfo) items.get(position);
		AttentionViewHolder holder = null;
		// Child views are looked up only when a row is first inflated. The holder kept as the
		// view's tag lets recycled rows skip findViewById.
		if (convertView == null) {
			holder = new AttentionViewHolder();
			v = View.inflate(context, R.layout.ns_user_page_attention_anchor_item, null);
			holder.container = (LinearLayout) v.findViewById(R.id.context_layout);
			holder.levelIcon = (ImageView) v.findViewById(R.id.anthor_level);
			holder.loveIcon = (ImageView) v.findViewById(R.id.iv_loveAnchor);
			holder.nameView = (TextView) v.findViewById(R.id.anchor_name);
			holder.onlineLayout = (LinearLayout) v.findViewById(R.id.ll_online);
			holder.subscribeLayout = (LinearLayout) v.findViewById(R.id.ll_subscribe_btn);
			holder.subscribeButton = (TextView) v.findViewById(R.id.ns_live_subscribe_btn);
			holder.startTimeView = (TextView) v.findViewById(R.id.anchor_start_time);
			holder.accountNumView = (TextView) v.findViewById(R.id.anchor_account_num);
			holder.noticeView = (TextView) v.findViewById(R.id.tv_anthor_notice);
			holder.avatarView = (CircularImageView) v.findViewById(R.id.ns_live_subscribe_avatar);

			v.setTag(holder);
		} else {
			v = convertView;
			holder = (AttentionViewHolder) v.getTag();
		}

		// Status is compared as the string "1". Both branches set both views' visibility, because
		// a recycled row may still carry the previous record's state.
		if(anchor.getStatus().equals("1")){
			holder.onlineLayout.setVisibility(View.VISIBLE);
			holder.noticeView.setVisibility(View.GONE);
		}else{
			holder.onlineLayout.setVisibility(View.GONE);
			holder.noticeView.setVisibility(View.VISIBLE);
			// A null or empty live title falls back to the default description string resource.
			if(!TextUtils.isEmpty(anchor.getLivetitle())){
				holder.noticeView.setText(anchor.getLivetitle());
			}else{
				holder.noticeView.setText(context.getResources().getString(R.string.anthor_describe_moren));
			}
		}

		imageLoader.displayImage(anchor.getHeadimage(), holder.avatarView, options, null);
		holder.nameView.setText(anchor.getNickname());
		// The numeric credit level is turned into a string because that is the form
		// CommonUtils.setAnchorLevelIcon receives.
		CommonUtils.setAnchorLevelIcon(anchor.getCreditlevel() + "", holder.levelIcon);
		// The label follows the current flag: isfollow 1 shows the unfollow text, and any other
		// value shows the follow text.
		if (anchor.getIsfollow() == 1) {
			holder.subscribeButton.setText("取消关注");
		}else{
			holder.subscribeButton.setText("关注");
		}
		// The listener is set again on every bind, so it captures this row's anchor rather than
		// the one the recycled view first showed. isfollow is read at click time, so after a
		// successful toggle and redraw the next click sends the opposite request.
		holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(anchor.getIsfollow() == 1){
					followAnchor(false,anchor);
				}else{
					followAnchor(true,anchor);
				}
			}
		});

		// Both branches pass the uid as a string under "uid" and a fragment class under
		// "CLASSFRAMENT". Only the fragment differs: PersonalHomePageFragment when the anchor flag
		// is 1, otherwise UserHomepageFragment. The context is cast to Activity so it can be
		// finished after the launch.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (anchor.getAnchor() == 1) {
					Intent intent = new Intent(context, TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", anchor.getUid() + "");
					intent.putExtras(bundle);
					context.startActivity(intent);
					((Activity) context).finish();
				} else {
					Intent intent = new Intent(context, TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", anchor.getUid() + "");
					intent.putExtras(bundle);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}
		});

		return v;
	}


	/**
	 * isFollow true selects the follow endpoint and false the cancel endpoint, and followuid
	 * carries the target's uid. Worked case: isfollow 0, the click calls followAnchor(true), a 200
	 * reply sets isfollow to 1, and the redraw shows the unfollow label.
	 */
	private void followAnchor(final boolean isFollow,final AttentionAnchorBean.AnchorInfo anchor){
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("followuid",anchor.getUid());

		String url = "http://api.liveshow.example/dynamic/videoshort/followUser";
		if(!isFollow){
			url = "http://api.liveshow.example/dynamic/videoshort/cancleFollowUser";
		}
		httpClient.get(url, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			@Override
			protected BaseResultInfo parseResponse(String responseString, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				BaseResultInfo baseResultInfo = null;
				try {
					baseResultInfo = gson.fromJson(responseString, BaseResultInfo.class);
				}catch (JsonSyntaxException e){
					e.printStackTrace();
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
					return null;
				}
				return baseResultInfo;
			}

			// Network or HTTP failures change nothing, so the button keeps its previous label.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				// Only a non-null reply with code 200 counts. notifyDataSetChanged rebinds the
				// visible rows so the button text matches the new flag.
				if(response != null && response.getCode() == 200){
					anchor.setIsfollow(isFollow ? 1 : 0);
					notifyDataSetChanged();

					// The server's message is shown only when it is non-empty.
					if(!TextUtils.isEmpty(response.getMessage())){
						ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,response.getMessage());
					}
				}
			}
		});
	}





	/**
	 * 关注主播的ViewHolder
	 */
	public class AttentionViewHolder{
		LinearLayout container;//内容容器
		ImageView levelIcon;//用户等级
		ImageView loveIcon;
		TextView nameView;//主播名称
		LinearLayout onlineLayout;//主播在线
		LinearLayout subscribeLayout;
		TextView startTimeView;
		TextView subscribeButton;//关注按钮
		TextView accountNumView;
		TextView noticeView;//直播标题
		CircularImageView avatarView;


	}


}
