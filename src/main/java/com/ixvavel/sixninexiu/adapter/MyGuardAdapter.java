/*
 * Shows one row per guard record, each with an avatar, nickname, wealth level icon, guard type
 * icon and an optional badge. The constructor builds one set of image options that every row
 * reuses with the application's image loader. getView binds one record through a cached view
 * holder.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MyGuardInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class MyGuardAdapter extends BaseAdapter {

	private Context context;
	private List<MyGuardInfo.DataBean> beans;
	public DisplayImageOptions displayOptions;
	public ImageLoader imageLoader = null;

	public MyGuardAdapter(Context context ,List<MyGuardInfo.DataBean> beans){
		this.context = context;
		this.beans = beans;
		imageLoader=ZalvoTiaApplication.getImageLoaderConfig();
		// Every load state shows the same default drawable. RGB_565 stores two bytes per pixel
		// with no alpha, and IN_SAMPLE_INT decodes the image scaled down by an integer sample
		// factor, which lowers memory for the in-memory cache.
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren)
				.showImageForEmptyUri(R.drawable.anthor_moren)
				.showImageOnFail(R.drawable.anthor_moren)
				.showStubImage(R.drawable.anthor_moren)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data, so a click handler has to read the record from its
		// own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyGuardInfo.DataBean bean = beans.get(position);
		MyGuardHolder holder;
		if (convertView == null) {
			holder = new MyGuardHolder();
			convertView = View.inflate(context, R.layout.ns_guard_me_item, null);
			holder.avatar = (CircularImageView) convertView.findViewById(R.id.ns_guard_me_avatar);
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
			holder.levelIcon = (ImageView)convertView.findViewById(R.id.iv_level);
			holder.typeIcon = (ImageView)convertView.findViewById(R.id.iv_guard_item_type);
			holder.badgeView = (TextView)convertView.findViewById(R.id.tv_badge);
			convertView.setTag(holder);
		} else {
			holder = (MyGuardHolder) convertView.getTag();
		}

		holder.nameView.setText(bean.getNickname());
		imageLoader.displayImage(bean.getHeadimage(), holder.avatar, displayOptions);
		// The wealth level is turned into a string because the helper takes text.
		CommonUtils.setWealthLevelIcon(bean.getWealthlevel() + "", holder.levelIcon);
		// The guard id arrives as a string and is parsed here, so a non-numeric value throws
		// NumberFormatException and the row is not built.
		CommonUtils.setGuardTypeIcon(bean.getLevel(), Integer.parseInt(bean.getGid()), holder.typeIcon);
		// TextUtils.isEmpty treats null and an empty string alike, and GONE takes the badge out of
		// the layout instead of only hiding it.
		if (!TextUtils.isEmpty(bean.getFbadge())) {
			holder.badgeView.setVisibility(View.VISIBLE);
			holder.badgeView.setText(bean.getFbadge());
		} else {
			holder.badgeView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class MyGuardHolder {
		public CircularImageView avatar;
		public TextView nameView;
		public ImageView levelIcon;
		public ImageView typeIcon;
		public TextView badgeView;
	}
}
