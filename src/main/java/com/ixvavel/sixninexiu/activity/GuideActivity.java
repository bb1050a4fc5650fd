/*
 * Runs a three-page full-screen intro that ends by opening the login screen. onCreate builds the
 * three page views up front with getPagerItem, which also fills each page's row of position dots
 * through getPositionLabelView. It then hands the pages to a JazzyViewPager through an inline
 * PagerAdapter. That adapter records each page with the pager so that destroyItem can find it
 * again. Tapping the background of the last page starts LoginEntryActivity and finishes this
 * activity, and resume and pause are reported to StatsTracker.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.lib.jazzypager.JazzyViewPager;
import com.ixvavel.sixninexiu.lib.jazzypager.OutlineContainer;
import com.ixvavel.sixninexiu.login.LoginEntryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends FragmentActivity {
	private static final String TAG = "GuideActivity";
	private int screenWidth;
	private JazzyViewPager viewPager;
	private List<View> viewPageList;
	/**
	 * One shared params object gives every dot after the first a 15-pixel left margin;
	 * getPositionLabelView reuses it for each dot.
	 */
	private LayoutParams lp;
	/**
	 * Replaced in onCreate by the real display density.
	 */
	private float density = 2.0f;
	/**
	 * Number of dots built on each page; it matches the three pages that onCreate adds.
	 */
	private int pageCount = 3;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.ns_guide);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// setMargins takes raw pixels, so the gap between dots is not scaled by density.
		lp.setMargins(15, 0, 0, 0);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		viewPager = (JazzyViewPager) findViewById(R.id.guideviewPager);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Accordion);
		viewPager.setFadeEnabled(true);
		viewPager.setPageMargin(0);
		viewPageList = new ArrayList<View>();
		viewPageList.add(getPagerItem(0));
		viewPageList.add(getPagerItem(1));
		viewPageList.add(getPagerItem(2));
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// When a page view is an OutlineContainer, the key returned by instantiateItem is
				// its first child, so that child is compared instead of the container.
				if (arg0 instanceof OutlineContainer) {
					return ((OutlineContainer) arg0).getChildAt(0) == arg1;
				} else {
					return arg0 == arg1;
				}
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view the pager recorded for this position through
				// setObjectForPosition in instantiateItem, rather than using the object argument.
				container.removeView(viewPager.findViewFromObject(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once and re-added on demand; the same view can be added again
				// because destroyItem removed it from the container first.
				container.addView(viewPageList.get(position));
				viewPager.setObjectForPosition(viewPageList.get(position), position);
				return viewPageList.get(position);
			}

			@Override
			public int getCount() {
				return viewPageList.size();
			}

		});

	}

	/**
	 * 滑动 itemview
	 */
	private View getPagerItem(int position) {
		View view = getLayoutInflater().inflate(R.layout.ns_guide_item, null);
		ImageView bg = (ImageView) view.findViewById(R.id.guide_bg);
		ImageView enter = (ImageView) view.findViewById(R.id.guide_enter);
		// The dot row is filled for this position before the switch below sets its visibility.
		View labView = getPositionLabelView(view, position);
		switch (position) {
		case 0:
			bg.setImageResource(R.drawable.guide_bg0);
			enter.setVisibility(View.GONE);
			labView.setVisibility(View.GONE);
			break;
		case 1:
			bg.setImageResource(R.drawable.guide_bg1);
			labView.setVisibility(View.GONE);
			enter.setVisibility(View.GONE);
			break;
		case 2:
			bg.setImageResource(R.drawable.guide_bg2);
			labView.setVisibility(View.GONE);
			enter.setVisibility(View.GONE);
			// Only the last page is clickable, and finishing here means pressing back on the login
			// screen does not return to the guide.
			bg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GuideActivity.this, LoginEntryActivity.class);
					startActivity(intent);
					GuideActivity.this.finish();
				}
			});
		}

		return view;
	}

	private View getPositionLabelView(View view, int position) {
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_label_positon_layout);

		// Example for position 1: dot 0 gets the normal image and no margin, dot 1 gets the
		// selected image and the margin, and dot 2 gets the normal image and the margin.
		for (int i = 0; i < pageCount; i++) {
			ImageView iv = new ImageView(getApplicationContext());
			iv.setBackgroundResource(i == position ? R.drawable.label_poistion_select : R.drawable.label_poistion_normal);
			if (i != 0) {
				iv.setLayoutParams(lp);
			}
			ll.addView(iv);
		}
		return ll;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onObjectResume(this);
		StatsTracker.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onObjectPause(this);
		StatsTracker.onActivityPause(this);
	}
}
