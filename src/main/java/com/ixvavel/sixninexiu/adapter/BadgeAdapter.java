/*
 * Shows a list of badge images, where each position is an image URL loaded into a single
 * ImageView. Rows are inflated once and recycled through a holder kept in the view tag. The image
 * view's own tag remembers which URL it last requested, so a row rebound to the same badge is not
 * reloaded. setBadges swaps the whole list.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BadgeAdapter extends BaseAdapter {
	private Context context;
	private List<String> badges;
	private DisplayImageOptions displayOptions;
	public BadgeAdapter(Context context, List<String> badges){
		this.context = context;
		this.badges = badges;
		
		Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
		// One placeholder covers loading, an empty URL and a failure. Images are cached on disk
		// and decoded as RGB_565 with integer subsampling.
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(bitmapConfig).showImageOnLoading(R.drawable.badge_default)
				.showImageForEmptyUri(R.drawable.badge_default).showImageOnFail(R.drawable.badge_default)
				.showStubImage(R.drawable.badge_default).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		
	}
	
	public void setBadges(List<String> datas) {
		// Only the reference is replaced; the list view redraws once notifyDataSetChanged is
		// called.
		this.badges = datas;
	}

	@Override
	public int getCount() {
		if(badges==null)
			return 0;
		return badges.size();
	}

	@Override
	public Object getItem(int position) {
		if(badges==null)
			return null;
		return badges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil2.d("badges", "getView:positon="+position);
		BadgeViewHolder holder;
		View view;
		if(convertView!=null){
			holder=(BadgeViewHolder) convertView.getTag();
			view=convertView;
		}else{
			holder=new BadgeViewHolder();
			LayoutInflater inflater=LayoutInflater.from(ZalvoTiaApplication.applicationContext);
			view=inflater.inflate(R.layout.mbop_hlv_badge_listitem, null);
			holder.badgeIcon=(ImageView) view.findViewById(R.id.iv_badge_item);
			view.setTag(holder);
		}
		// Loads only when the URL differs from the tag. A first bind has no tag, and a recycled
		// row that showed another badge has a different one. Rebinding the same URL skips the
		// request and keeps the image already shown.
		if(holder.badgeIcon.getTag()==null||!holder.badgeIcon.getTag().equals(badges.get(position))){
			ZalvoTiaApplication.displayImage(holder.badgeIcon, badges.get(position),displayOptions);
			holder.badgeIcon.setTag(badges.get(position));
		}
		return view;
	}
	class BadgeViewHolder{
		private ImageView badgeIcon;
	}

}
