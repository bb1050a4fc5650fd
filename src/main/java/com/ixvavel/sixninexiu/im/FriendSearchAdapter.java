/*
 * Backs a search-result list of IMUserInfoBean entries. Each row shows a nickname, a portrait and
 * an add button that is hidden for users already marked as friends. Tapping the button passes the
 * row's uid to the AddFriendItemClick callback given to the constructor, unless
 * CommonUtils.isFastClick reports a repeated tap.
 */
package com.ixvavel.sixninexiu.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.IMUserInfoBean;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

//搜索添加好友
public class FriendSearchAdapter extends BaseAdapter {
	private Context context;
	private List<IMUserInfoBean> list;
	public ImageLoader mImageLoader = null;
	public DisplayImageOptions mOptions;
	private AddFriendItemClick addFriendItemClick;
	
	/**
	 * Receives the uid of the user whose add button was tapped.
	 */
	interface AddFriendItemClick{
		void onClick(String friend_uid);
	}


	public FriendSearchAdapter(Context context, List<IMUserInfoBean> list, AddFriendItemClick addFriendItemClick) {
		this.context = context;
		this.list = list;
		this.addFriendItemClick = addFriendItemClick;
		this.mImageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		this.mOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren)
				.showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren)
				.showStubImage(R.drawable.anthor_moren).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	public void updateListView(List<IMUserInfoBean> list) {
		// Replaces the list reference rather than copying into it. A null list is accepted and
		// shows zero rows.
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Gives 0 for a null list or an empty one.
		return list!=null?(list.size()>0?list.size():0):0;
	}
	
	@Override
	public Object getItem(int position) {
		// Always null; getView reads rows straight from the list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final IMUserInfoBean friend = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.im_friend_search_item, parent, false);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.friendname);
			holder.addBtn = (TextView) convertView.findViewById(R.id.tv_add_friends);
			holder.mImageView = (CircularImageView) convertView
					.findViewById(R.id.frienduri);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTitle.setText(friend.getData().getNickname());
		// Only is_friend == 1 hides the button. Both branches set visibility because a recycled
		// row keeps the previous row's state.
		if(friend.getData().getIs_friend() == 1){
			holder.addBtn.setVisibility(View.GONE);
		} else {
			holder.addBtn.setVisibility(View.VISIBLE);
		}
		// A fresh listener is set on every bind, so a recycled button sends the uid of the row it
		// now shows, taken from the final friend.
		holder.addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Taps that isFastClick flags as too quick are dropped.
				if(CommonUtils.isFastClick()) return;
				addFriendItemClick.onClick(friend.getData().getUid());
			}
		});
		
		String uri = friend.getData().getPortrait();
		mImageLoader.displayImage(uri, holder.mImageView, mOptions);
		return convertView;
	}

	final static class ViewHolder {
		TextView tvTitle;
		TextView addBtn;
		CircularImageView mImageView;
	}

}
