/*
 * Binds a list of anchors to rows that show a square cover image, an avatar, the nickname, a live
 * title, the province, an online count and a recommend badge. Rows are recycled through a holder
 * kept in the view tag. Each image view also carries the address it last loaded in its own tag, so
 * a recycled row starts a new image load only when the address changes.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.util.List;

public class AnchorListAdapter2 extends BaseAdapter {

	private Context context;
	private List<AnchorInfo> anchors;

	public AnchorListAdapter2(Context context, List<AnchorInfo> anchors) {
		this.context = context;
		this.anchors = anchors;
	}

	@Override
	public int getCount() {
		return anchors.size();
	}

	@Override
	public Object getItem(int arg2) {
		return anchors.get(arg2);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		AnchorViewHolder holder;
		// The anchor is read before the row is inflated or reused, and the list must not be null
		// because getCount calls size on it directly.
		AnchorInfo anchor = anchors.get(position);
		if (convertView != null) {
			holder = (AnchorViewHolder) convertView.getTag();
		} else {
			holder = new AnchorViewHolder();
			convertView = View.inflate(context, R.layout.mb_item_anchorlist,
					null);
			holder.headerImage = (ImageView) convertView
					.findViewById(R.id.iv_player_header);
			holder.coverImage = (ImageView) convertView
					.findViewById(R.id.iv_player_cover);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.iv_player_name);
			holder.locationView = (TextView) convertView
					.findViewById(R.id.iv_player_location);
			holder.viewerCountView = (TextView) convertView
					.findViewById(R.id.iv_player_viewer_count);
			holder.descView = (TextView) convertView
					.findViewById(R.id.tv_player_content_desc);
			holder.recommendTag = (ImageView) convertView
					.findViewById(R.id.recommend_anthor_Tag);
			convertView.setTag(holder);
		}
		
		// Sets the cover to a square as wide as the screen on every bind, for example 1080 by 1080
		// on a 1080-pixel-wide display.
		ViewGroup.LayoutParams lp = holder.coverImage.getLayoutParams();
		lp.width = ZalvoTiaApplication.getScreenWidth(context);
		lp.height=lp.width;
		holder.coverImage.setLayoutParams(lp);
		
		// When the anchor has no mobile live image, the hall poster is used as the cover instead.
		if(TextUtils.isEmpty(anchor.getMobileliveimg())){
			// The tag holds the address last loaded into this view, so a recycled row that already
			// shows the same picture is not reloaded, which avoids a visible flicker.
			if(holder.coverImage.getTag()==null || !holder.coverImage.getTag().equals(anchor.getPhonehallposter())){
				ZalvoTiaApplication.displayImage(holder.coverImage, anchor.getPhonehallposter());
				holder.coverImage.setTag(anchor.getPhonehallposter());
			}
		}else{
			if(holder.coverImage.getTag()==null || !holder.coverImage.getTag().equals(anchor.getMobileliveimg())){
				ZalvoTiaApplication.displayImage(holder.coverImage, anchor.getMobileliveimg());
				holder.coverImage.setTag(anchor.getMobileliveimg());
			}
		}
		// The avatar follows the same rule: it loads only when the bound address differs from the
		// one stored in the tag.
		if(holder.headerImage.getTag()==null || !holder.headerImage.getTag().equals(anchor.getHeadimage120())){
			ZalvoTiaApplication.displayImage(holder.headerImage, anchor.getHeadimage120());
			holder.headerImage.setTag(anchor.getHeadimage120());
		}
		
		holder.nameView.setText(anchor.getNickname());
		// An empty live title hides the description view, so rows without a title take no space
		// for it.
		if (TextUtils.isEmpty(anchor.getMobilelivetitle())) {
			holder.descView.setVisibility(View.GONE);
		} else {
			holder.descView.setVisibility(View.VISIBLE);
			holder.descView.setText(anchor.getMobilelivetitle());
		}

		holder.locationView.setText(anchor.getProvince());
		// Only the number part of the "在线" label is styled; for a count of "123" both spans cover
		// characters 0 to 3.
		SpannableStringBuilder ssb = new SpannableStringBuilder(
				anchor.getUsercount() + "在线");
		ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources()
				.getColor(R.color.public_selece_textcolor));
		ssb.setSpan(fcs, 0, anchor.getUsercount().length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The number is enlarged to 16dp, converted to pixels for the current screen density.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(CommonUtils.dip2px(context, 16.0F));
		ssb.setSpan(ass, 0, anchor.getUsercount().length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.viewerCountView.setText(ssb);
		
		// Status 0 hides the recommend badge and 1 shows it; any other value leaves the visibility
		// the reused row already had.
		if (anchor.getStatus() == 0) {
			holder.recommendTag.setVisibility(View.GONE);
		} else if (anchor.getStatus() == 1) {
			holder.recommendTag.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class AnchorViewHolder {
		ImageView headerImage, coverImage, recommendTag;
		TextView nameView, locationView, viewerCountView, descView;
	}
}
