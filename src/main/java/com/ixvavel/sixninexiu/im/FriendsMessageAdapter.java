/*
 * Lists incoming friend requests, where each row shows the requester's name, portrait, request
 * text and an accept button. Tapping the portrait opens TranslucentSubPageActivity hosting a
 * profile fragment that is chosen by isAnchor. Tapping accept hands the requester's user id and
 * the message id to the OnMessageItemClick callback given to the constructor. Like the other list
 * adapters, it reuses rows through ViewHolder and loads portraits with the shared image loader.
 */
package com.ixvavel.sixninexiu.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.fragment.UserHomepageFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class FriendsMessageAdapter extends BaseAdapter{
	private Context context;
	private List<AddFriendsBean> messageList;
	public ImageLoader mImageLoader = null;
	public DisplayImageOptions mOptions;
	private OnMessageItemClick onMessageItemClick;
	
	/**
	 * Gets the requester's user id and the request's message id when accept is tapped.
	 */
	public interface OnMessageItemClick{
		void acceptBtnClick(String addFriendId, int messageId);
	}

	public FriendsMessageAdapter(Context context, List<AddFriendsBean> addFriendsBeans, OnMessageItemClick onMessageItemClick) {
		this.context = context;
		this.messageList = addFriendsBeans;
		this.onMessageItemClick = onMessageItemClick;
		this.mImageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		this.mOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren)
				.showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren)
				.showStubImage(R.drawable.anthor_moren).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	public void updateListView(List<AddFriendsBean> list) {
		// Replaces the list reference; a null list shows zero rows.
		this.messageList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messageList != null ? messageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (messageList == null) {
			return null;
		}
		// A position at or past the end gives null.
		if (position >= messageList.size()) {
			return null;
		}

		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AddFriendsBean requestInfo = messageList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.im_friend_add_message_item, null);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.friendname);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.frienduri);
			holder.add_msg_content =  (TextView)convertView
					.findViewById(R.id.add_msg_content);
			holder.acceptBtn = (LinearLayout) convertView.findViewById(R.id.ll_accept);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nickName.setText(requestInfo.getUserInfo().getName());
		// The portrait Uri is converted to a string before loading, so getPortraitUri must not
		// return null.
		mImageLoader.displayImage(requestInfo.getUserInfo().getPortraitUri().toString(),holder.mImageView, mOptions);
		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// An empty isAnchor or any number other than 1 (for example "0") opens
				// UserHomepageFragment, while "1" opens PersonalHomePageFragment. A non-numeric
				// value makes parseInt throw.
				if (TextUtils.isEmpty(requestInfo.getIsAnchor())) {
					intent = new Intent(context, TranslucentSubPageActivity.class);
					// The fragment class travels as a Serializable extra under "CLASSFRAMENT", and
					// the user id goes in the bundle under "uid".
					intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);
					Bundle extras = new Bundle();
					extras.putString("uid", requestInfo.getUserInfo().getUserId());
					intent.putExtras(extras);
					context.startActivity(intent);
				} else if (Integer.parseInt(requestInfo.getIsAnchor()) == 1) {
					intent = new Intent(context, TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle extras = new Bundle();
					extras.putString("uid", requestInfo.getUserInfo().getUserId());
					intent.putExtras(extras);
					context.startActivity(intent);
				} else {
					intent = new Intent(context, TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);
					Bundle extras = new Bundle();
					extras.putString("uid", requestInfo.getUserInfo().getUserId());
					intent.putExtras(extras);
					context.startActivity(intent);
				}
			}
		});
		// Falls back to fixed request text when the request carries no message.
		if(TextUtils.isEmpty(requestInfo.getContent())) {
			holder.add_msg_content.setText("请求添加您为好友");
		} else {
			holder.add_msg_content.setText(requestInfo.getContent());
		}
		
		// Rebound on every bind so a recycled row reports the ids of the request it now shows.
		holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMessageItemClick.acceptBtnClick(requestInfo.getUserInfo().getUserId(), requestInfo.getMsgid());
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		TextView nickName;
		ImageView mImageView;
		TextView add_msg_content;
		LinearLayout acceptBtn;
	}

}
