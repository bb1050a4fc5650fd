/*
 * Hosts the shop as five tabs in a ViewPager under a title bar whose back button finishes the
 * activity. onCreateView sets up the pager and tab strip, then fills fragments with one child
 * fragment per tab in title order, creating each only if this instance does not hold one yet.
 * ShopPagerAdapter hands these out by position. Extras from the launching intent pick a starting
 * tab, which onResume selects after a 400 ms delay and then clears.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城 包括VIP 守护 座驾 道具 靓号
 */
public class ShopFragment extends BaseFragment {
	private ViewPager pager;
	private PagerSlidingTabStrip tabStrip;
	private TextView titleView;
	/**
	 * 0 means no jump is pending, so tab 0 is never selected by the jump; set from the intent
	 * extras and reset after the jump.
	 */
	private int pendingPage;
	/**
	 * Indexed by getItem, so its order must match titles.
	 */
	private List<Fragment> fragments;
	private ShopVipFragment vipFragment;
	private NobleShopFragment guardFragment;
	private CarListFragment carFragment;
	private ShopPropFragment propFragment;
	private ShopSuperAccountFragment numberFragment;
	private ShopPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initTitleBar(view);
		pager = (ViewPager) view.findViewById(R.id.shop_viewPager);
		tabStrip = (PagerSlidingTabStrip) view
				.findViewById(R.id.shop_moretab_indicator);
		// The child fragment manager nests the tab pages inside this fragment.
		pagerAdapter = new ShopPagerAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		// With five tabs a limit of 5 keeps every page alive: from tab 0, tabs 1 to 4 are all
		// within range.
		pager.setOffscreenPageLimit(5);
		tabStrip.setViewPager(pager);
		tabStrip.setTabTextColors(R.color.public_selece_textcolor,
				R.color.livehall_tab_text_unselected);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.livehall_tab_textsize));
		tabStrip.setTextSelectSize(getResources().getDimensionPixelSize(
				R.dimen.livehall_tab_textselect_size));
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		Intent intent = getActivity() == null ? null : getActivity()
				.getIntent();
		Bundle bundle = intent == null ? null : intent.getExtras();
		// A new list each time the view is built, holding the same fragment instances when they
		// already exist.
		fragments = new ArrayList<Fragment>();
		if (vipFragment == null) {
			vipFragment = new ShopVipFragment();
		}
		fragments.add(vipFragment);
		if (guardFragment == null) {
			guardFragment = new NobleShopFragment();
			if (bundle != null) {
				guardFragment.setArguments(bundle);
			}
		}
		if (bundle != null) {
			// "toPage" is a page index from 0 to 4, matching titles. The whole bundle is also
			// passed on as the guard page's arguments when that page is created.
			pendingPage = bundle.getInt("toPage", 0);
		}
		fragments.add(guardFragment);

		if (carFragment == null) {
			carFragment = new CarListFragment();
		}
		fragments.add(carFragment);
		if (propFragment == null) {
			propFragment = new ShopPropFragment();
		}
		fragments.add(propFragment);
		if (numberFragment == null) {
			numberFragment = new ShopSuperAccountFragment();
		}
		fragments.add(numberFragment);
		return view;
	}

	private void initTitleBar(View view) {
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("商城");
		view.findViewById(R.id.left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
				});
		// Hides the divider under the title.
		view.findViewById(R.id.title_bottom_splite_view).setVisibility(
				View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public class ShopPagerAdapter extends FragmentStatePagerAdapter {
		private String titles[] = new String[] { "VIP", "守护", "座驾", "道具", "靓号" };

		public ShopPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public String[] getTitles() {
			return titles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 4 map to the list; getCount returns 5, so the pager never asks for a
			// position that reaches the null return.
			switch (position) {
			case 0:
				return fragments.get(0);
			case 1:
				return fragments.get(1);
			case 2:
				return fragments.get(2);
			case 3:
				return fragments.get(3);
			case 4:
				return fragments.get(4);
			}
			return null;
		}
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.shop_layout, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingPage != 0) {
			// Example: toPage 2 selects the 座驾 tab (CarListFragment) 400 ms after resume;
			// pendingPage then returns to 0 so later resumes leave the tab alone.
			view.postDelayed(new Runnable() {

				@Override
				public void run() {
					pager.setCurrentItem(pendingPage);
					pendingPage = 0;
				}
			}, 400);
		}
	}

	@Override
	public String getFragmentTag() {
		return "";
	}

}
