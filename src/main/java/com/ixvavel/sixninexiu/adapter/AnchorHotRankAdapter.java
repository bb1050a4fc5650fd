/*
 * Shows a ranked list of users, each row with a rank badge, round avatar, nickname, score and
 * wealth-level icon. getView reuses rows through a holder kept in the view tag and picks the badge
 * by position: image badges for the first three places, and numbered text on a shared background
 * for the rest. The list passed in is read directly on each call.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorVideoHot;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class AnchorHotRankAdapter extends BaseAdapter{
	
	private List<AnchorVideoHot> hotList;
	
	private Context context;
	
	public AnchorHotRankAdapter(Context context, List<AnchorVideoHot> hotList){
		this.context = context;
		this.hotList = hotList;
		this.imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		// Avatars are rounded with a 200 px radius and fall back to one default drawable while
		// loading, for an empty URL or on failure.
		this.displayOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(200))
		.showImageForEmptyUri(R.drawable.anthor_moren)
		.showImageOnFail(R.drawable.anthor_moren)
		.showStubImage(R.drawable.anthor_moren)
		.resetViewBeforeLoading(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	}
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	
	private class HotRankHolder{
		public TextView rankIndex;
		public CircularImageView avatar;
		public TextView nicknameView;
		public TextView scoreView;
		public ImageView levelIcon;
	}

	@Override
	public int getCount() {
		return hotList.size();
	}

	@Override
	public Object getItem(int position) {
		return hotList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotRankHolder holder;
		if (convertView == null) {
			holder = new HotRankHolder();
			convertView = View.inflate(context, R.layout.ns_anchorvideohot_item, null);
			holder.rankIndex = (TextView) convertView.findViewById(R.id.tv_index);
			holder.avatar = (CircularImageView) convertView.findViewById(R.id.hot_userIcon);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.hot_userName);
			holder.levelIcon = (ImageView)convertView.findViewById(R.id.hot_userLevel);
			holder.scoreView = (TextView)convertView.findViewById(R.id.hot_value);
			convertView.setTag(holder);
		}else{
			holder = (HotRankHolder) convertView.getTag();
		}
		
		// The text is cleared first because a recycled row that showed a number, e.g. "7", would
		// otherwise keep it over a top-three image badge.
		holder.rankIndex.setText("");
		switch (position) {
		case 0:
			holder.rankIndex.setBackgroundResource(R.drawable.rank_one);
			break;
		case 1:
			holder.rankIndex.setBackgroundResource(R.drawable.rank_two);
			break;
		case 2:
			holder.rankIndex.setBackgroundResource(R.drawable.rank_three);
			break;
		// From position 3 on, the badge text is the one-based rank, e.g. position 5 shows "6".
		default:
			holder.rankIndex.setText((position + 1) + "");
			holder.rankIndex.setBackgroundResource(R.drawable.rank_four_to_six_background);
			break;
		}
		
		final AnchorVideoHot hot = hotList.get(position);
		// A null entry keeps whatever the recycled row showed before; only the badge is updated.
		if(hot != null){
			imageLoader.displayImage(hot.getHeadimage(), holder.avatar, displayOptions);
			holder.nicknameView.setText(hot.getNickname());
			// The score is turned into text by string concatenation.
			holder.scoreView.setText(hot.getScore() + "");
			
			// CommonUtils.getWealthLevelIcon maps the wealth level to a drawable resource id.
			holder.levelIcon.setImageResource(CommonUtils.getWealthLevelIcon(hot.getWealthlevel()));
		}
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}
}
