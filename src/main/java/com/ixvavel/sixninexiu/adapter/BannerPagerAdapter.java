/*
 * Shows family activity posters in a ViewPager banner that seems endless and reports taps to a
 * listener. Whenever a list is present, the pager is told there are Integer.MAX_VALUE pages, and
 * each page index is folded back onto the list with position modulo its size, so swiping keeps
 * cycling through the same posters. Each tapped page passes the last segment of its activity link
 * to OnBannerClickListener.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyActivityBean;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	public ImageLoader imageLoader = null;
	/**
	 * Static, so every instance shares one options object and each construction replaces it. The
	 * loading, empty, failed and stub states all show the same default banner drawable.
	 */
	public  static DisplayImageOptions displayOptions;
	private List<FamilyActivityBean.FamilyActivities> activities;
	private Context context;
	private OnBannerClickListener listener;


	public BannerPagerAdapter(List<FamilyActivityBean.FamilyActivities> activities,Context context,OnBannerClickListener listener){
		this.activities = activities;
		this.context = context;
		this.listener = listener;
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.advertise_banner_moren)
				.showImageForEmptyUri(R.drawable.advertise_banner_moren)
				.showImageOnFail(R.drawable.advertise_banner_moren)
				.showStubImage(R.drawable.advertise_banner_moren).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
	
	@Override
	public int getCount() {
		// The huge count lets the user keep swiping in practice; a null list yields no pages at
		// all.
		return  activities!=null? Integer.MAX_VALUE : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// context must be an Activity, because its layout inflater is used here; any other Context
		// fails this cast.
		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.ns_livehall_ad_pageitem, container, false);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		imageLoader.displayImage(activities.get(position%activities.size()).getPoster(), iconView, displayOptions, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops a tap that CommonUtils reports as coming too soon after the previous one.
				if(CommonUtils.isFastDoubleClick()){
					return;
				}

				FamilyActivityBean.FamilyActivities activity = activities.get(position%activities.size());
				if(TextUtils.isEmpty(activity.getLink())){
					return;
				}
				// Takes the text after the last slash, so a link ending in "/act/123" gives "123".
				// A link with no slash gives lastIndexOf -1, start index 0, and so the whole link.
				String activityId = activity.getLink().substring(activity.getLink().lastIndexOf("/") + 1);
				listener.onItemClick(activityId);
			}
		});
		container.addView(view);
		return view;
	}

	public interface OnBannerClickListener{
		void onItemClick(String uid);
	}
}
