/*
 * Lists "praised me" entries. Each row shows a nickname, content, avatar, subject image and time,
 * then branches on the entry type to decide whether the comment block shows and what a tap on the
 * body opens. Type 4 opens the video player, type 3 the video info page and type 0 the dynamic
 * detail page; type 1 and any other value set no body click. A tap on the avatar opens the anchor
 * or the user home page, chosen by isAnchor.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AnchorVideoInfoActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.activity.VideoShowActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.PraiesMeBean.PraiesMe;
import com.ixvavel.sixninexiu.fragment.AnchorDynamicDetailFragment;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.fragment.UserHomepageFragment;
import com.ixvavel.sixninexiu.fragment.VideoInfoFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PraiseMeAdapter extends BaseAdapter{

	private Context context;
	private List<PraiesMe> praises;
	private DisplayImageOptions imageOptions;

	public PraiseMeAdapter(Context context,List<PraiesMe> praises){
		this.context=context;
		this.praises = praises;
		
		imageOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.anthor_moren)  
		.showImageForEmptyUri(R.drawable.anthor_moren)  
		.showImageOnFail(R.drawable.anthor_moren)  
		.showStubImage(R.drawable.anthor_moren)  
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	}
	
	/**
	 * Appends to the same list given to the constructor, so the caller's list changes too. Both
	 * this and clear need a non-null list, while getCount reports 0 for null.
	 */
	public void addPraises(List<PraiesMe> praises){
		this.praises.addAll(praises);
		this.notifyDataSetChanged();
	}
	
	
	public void clear() {
		praises.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return praises==null?0:praises.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final  PraiesMe praise = praises.get(position);
		ViewHolder holder=null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.ns_dynamic_praise_me_item, null);
			
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.infoImage = (ImageView) convertView.findViewById(R.id.iv_info);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			holder.infoTitleView = (TextView) convertView.findViewById(R.id.tv_info_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.userIcon = (CircularImageView) convertView.findViewById(R.id.user_icon);
			holder.commentView = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.commentBodyLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment_body);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//在holder中修改对应的数值
		
		holder.contentView.setText(""+ praise.getContent());
		holder.titleView.setText(""+ praise.getNickname());
		ZalvoTiaApplication.displayImage(holder.userIcon, praise.getHeadimage(),imageOptions);
		ZalvoTiaApplication.displayImage(holder.infoImage, praise.getSubjectImg(),imageOptions);
		// An empty time is cleared explicitly so a recycled row does not keep the previous entry's
		// time.
		if(!TextUtils.isEmpty(praise.getAddtime())){
			holder.timeView.setText(praise.getAddtime());
		}else{
			holder.timeView.setText("");
		}
		
		// Clears any listener left by a recycled row of another type, so entries with no target
		// stay unclickable.
		holder.commentBodyLayout.setOnClickListener(null);
		// Only types 4 and 3 put the subject title in the info line; type 0 puts it in the comment
		// block.
		if(praise.getType()==4){
			holder.commentLayout.setVisibility(View.GONE);
			holder.infoTitleView.setText(praise.getSubjectTitle());
			if (null != praise.getVideoInfo() && null != context) {
				holder.commentBodyLayout.setOnClickListener(new OnClickListener() {						
					@Override
					public void onClick(View v) {
						// The player is handed a one-element list holding this video, with id "0".
						List<Object> mVideoInfos = new ArrayList<Object>();
						mVideoInfos.add(praise.getVideoInfo());
						
						Intent intent = new Intent();
						intent.putExtra("id", "0");
						intent.putExtra("live_show_data", (Serializable)mVideoInfos);
						intent.setClass(context, VideoShowActivity.class);
						context.startActivity(intent);	
					}
				});				
			}
		}else if(praise.getType()==3){
			holder.commentLayout.setVisibility(View.GONE);
			holder.infoTitleView.setText(praise.getSubjectTitle());
			// Opens AnchorVideoInfoActivity hosting VideoInfoFragment, with the video info wrapped
			// in a Bundle under the extra "bundle".
			if (null != praise.getMVInfo() && null != context) {
				holder.commentBodyLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, AnchorVideoInfoActivity.class);
						intent.putExtra("CLASSFRAMENT", VideoInfoFragment.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("videoInfo", praise.getMVInfo());
						intent.putExtra("bundle", bundle);
						context.startActivity(intent);						
					}
				});				
			}
			
		}else if(praise.getType()==1){
			holder.commentLayout.setVisibility(View.GONE);
		}else if(praise.getType()==0){
			// Type 0 shows the comment block with the subject title and links to the dynamic's
			// detail page.
			holder.commentLayout.setVisibility(View.VISIBLE);
			holder.commentView.setText(praise.getSubjectTitle());
			if (null != praise.getDynamicInfo()) {
				holder.commentBodyLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SubPageActivity.class);
						intent.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
						Bundle bundle = new Bundle();
						// dynamicid is parsed when the view is tapped; a non-numeric value throws
						// NumberFormatException there.
						bundle.putLong("id", Long.parseLong(praise.getDynamicInfo().getDynamicid()));
						bundle.putInt("type", 0);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
			}
		}
		
		holder.userIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent;
				if(null == praise)
					return;
				// isAnchor equal to 1 opens the anchor's personal home page; any other value opens
				// the user home page. Both pass uid as a string.
				if (praise.getIsAnchor() == 1) {
					//个人主页
					intent = new Intent(context, TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", praise.getUid()+"");
					intent.putExtras(bundle);
				} else {
					//用户详情页面
					intent = new Intent(context, TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", praise.getUid()+"");
					intent.putExtras(bundle);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	 /**
	  * One set of row views, cached on the row's tag so recycled rows skip the findViewById
	  * lookups.
	  */
	 class ViewHolder{
		public TextView titleView;
		public TextView contentView;
		public TextView timeView;
		public ImageView infoImage;
		public TextView infoTitleView;
		public TextView commentView;
		public LinearLayout commentLayout;
		public CircularImageView userIcon;
		public LinearLayout commentBodyLayout;
	}
}
