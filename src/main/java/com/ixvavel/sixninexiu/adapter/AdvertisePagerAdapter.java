/*
 * A looping banner pager that shows each advertisement's image and opens its link page when
 * tapped. The pager reports an effectively endless page count, and each page position is folded
 * back onto the ad list with a modulo, so swiping never reaches an end. instantiateItem inflates
 * the page, loads the image through the application's shared image loader, adds the page to the
 * container and returns that same view. isViewFromObject and destroyItem rely on that returned
 * object being the page view itself.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AdvertiseInfo;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class AdvertisePagerAdapter extends PagerAdapter {

	private List<AdvertiseInfo> ads;
	private Context context;
	public ImageLoader imageLoader = null;
	/**
	 * Static, so every instance shares one options object, and each construction replaces it with
	 * a freshly built copy.
	 */
	public static DisplayImageOptions displayOptions;

	public AdvertisePagerAdapter(List<AdvertiseInfo> ads, Context context) {
		this.ads = ads;
		this.context = context;
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		// The banner placeholder is used while loading, for an empty address and on failure, so a
		// page never shows a blank image slot.
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.showImageOnLoading(R.drawable.advertise_banner_moren)
				.showImageForEmptyUri(R.drawable.advertise_banner_moren)
				.showImageOnFail(R.drawable.advertise_banner_moren)
				.showStubImage(R.drawable.advertise_banner_moren)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	// 无限循环轮播
	@Override
	public int getCount() {
		// The huge count makes the pager appear endless, and real indices come from position
		// modulo the list size; a null list yields no pages.
		return ads != null ? Integer.MAX_VALUE : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the inflated page view as its key object, so identity comparison
		// is enough here.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// The context is cast to Activity, so this adapter must be built with an Activity rather
		// than an application context.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.ns_livehall_ad_pageitem, container, false);
		ImageView ivPageIcon = (ImageView) view.findViewById(R.id.icon);
		// Modulo maps the endless position onto the list, for example position 7 with 3 ads shows
		// ad 1.
		AdvertiseInfo aInfo = ads.get(position % ads.size());

		this.imageLoader.displayImage(aInfo.getFocus_pic_url(), ivPageIcon, displayOptions, null);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Rapid repeat taps are ignored so a double tap does not open the ad page twice.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				AdvertiseInfo ad = ads.get(position % ads.size());
				Intent intent = new Intent(context, AdvertiseActivity.class);
				// The ad page receives the link, title and description under the keys "url",
				// "title" and "desc".
				intent.putExtra("url", ad.getFocus_link_url());
				intent.putExtra("title", ad.getFocus_title());
				intent.putExtra("desc", ad.getFocus_desc());
				context.startActivity(intent);
				StatsTracker.recordEventAndSend("91101");
			}
		});

		container.addView(view);
		return view;
	}

}
