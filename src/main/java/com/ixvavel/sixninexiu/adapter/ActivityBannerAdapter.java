/*
 * Feeds a ViewPager with activity poster pages built from a list of ActivityInformation. With two
 * or more activities getCount reports Integer.MAX_VALUE, and instantiateItem maps each pager
 * position back onto the list with a modulo, so the pager keeps scrolling forward over the same
 * posters. Each page loads its poster through the shared image loader. On tap it rejects fast
 * repeat clicks and logged-out users, then either opens a page in the fragment or starts
 * AdvertiseActivity. setActivities swaps the list, and because getItemPosition returns
 * POSITION_NONE, the pager then rebuilds every page.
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
import com.ixvavel.sixninexiu.bean.ActivityInformation;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.LiveChatFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ActivityBannerAdapter extends PagerAdapter {

	private Context context;
	/**
	 * Static, so all adapter instances share one options object, and each new adapter replaces it.
	 */
	public static DisplayImageOptions displayOptions;
	public ImageLoader imageLoader=null;
	private List<ActivityInformation> activities;
	private RoomInfo room;
	private LiveChatFragment clickHandler;
	
	public ActivityBannerAdapter(List<ActivityInformation> activities, Context context, RoomInfo room, LiveChatFragment clickHandler) {
		super();
		this.activities = activities;
		this.context = context;
		this.room = room;
		this.clickHandler = clickHandler;
		this.imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		displayOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.imageScaleType(
				ImageScaleType.IN_SAMPLE_INT).build();
	}
	
	public void setActivities(List<ActivityInformation> activities) {
		this.activities = activities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// a single page stays still, more pages loop endlessly
		int count = Integer.MAX_VALUE;
		if(activities != null && activities.size() > 0) {
			if (activities.size() == 1) {
				count = 1;
			}
		}else{
			count = 0;
		}
		return count;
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
	public Object instantiateItem(ViewGroup container, int position) {
		
		// The context must be an Activity; the cast throws ClassCastException for any other
		// Context.
		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.mblive_activity_pageitem, container, false);
		ImageView ivPoster = (ImageView)view.findViewById(R.id.iv_poster);
		
		// With 3 activities, pager position 7 shows activity 7 % 3 = 1. getCount is 0 for a null
		// or empty list, so no page is requested then.
		final ActivityInformation activity = activities.get(position % activities.size());
		
		final String bgUrl = activity.getPosterbg();
		String url;
		
		// A nonzero generation adds a suffix and forces a png extension: "a/poster.jpg" with
		// generation 2 becomes "a/poster_2.png". bgUrl must contain a '.', otherwise lastIndexOf
		// gives -1 and substring throws.
		if (activity.getCurGeneration() != 0) {
			url = bgUrl.substring(0, bgUrl.lastIndexOf("."))
					+ "_" + activity.getCurGeneration() + ".png";
		}else{
			url = bgUrl;
		}

		imageLoader.displayImage(url,ivPoster,displayOptions,null);
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				if(!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
					CommonUtils.showLoginDialog((Activity)context, context.getResources().getString(R.string.live_login_more));
					return;
				}
				// The open type and the URL come from the room's first activity. The tapped
				// poster's own activity is passed on only when that type is 0; any other value
				// starts AdvertiseActivity.
				if(room != null) {
					if(room.getActivity() != null && room.getActivity().size() > 0) {
						ActivityInformation roomActivity = room.getActivity().get(0);
						if(roomActivity.getOpenType() == 0) {
							clickHandler.showActivityPage(activity);
						} else {
							Intent it = new Intent(context, AdvertiseActivity.class);
							it.putExtra("url", roomActivity.getPosterurl());
							context.startActivity(it);
						}
						
					}
				}
			}
			
		});
		
		container.addView(view);
		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager destroy and recreate each page after notifyDataSetChanged, so a list set
		// through setActivities appears at once.
		return PagerAdapter.POSITION_NONE;
	}
}
