/*
 * Shows a tabbed pager of six channel categories, one TypePageFragment per tab, and opens on the
 * tab given by the channelType argument. ChannelPagerAdapter maps each pager position to a title
 * and to an id string from channelTypeIds, which it hands to the page fragment. The back button
 * finishes the host activity.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

public class ChannelTabFragment extends Fragment implements View.OnClickListener
 {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private View rootView;
	private View backButton;
	private ChannelPagerAdapter pagerAdapter;
	private int channelType;
	/**
	 * Indexed by pager position and passed to each TypePageFragment as its "channelType" argument.
	 * Position 0 sends "5" and position 5 sends "15", so this array must stay the same length and
	 * order as the adapter's titles.
	 */
	private String[] channelTypeIds = new String[] { "5", "3", "2", "1", "4", "15" };

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// As in ChannelHallFragment, the root view is built once and reused. getArguments must
		// supply an int "channelType", because a null bundle would throw here.
		if (rootView == null) {
			Bundle bundle = getArguments();
			channelType = bundle.getInt("channelType");
			rootView = inflater.inflate(R.layout.ns_channel_moretype, null);
			backButton = rootView.findViewById(R.id.left_btn);
			viewPager = (ViewPager) rootView
					.findViewById(R.id.moretab_viewPager);
			tabStrip = (PagerSlidingTabStrip) rootView
					.findViewById(R.id.moretab_indicator);
			pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			tabStrip.setUnderlineColor(R.color.transparent);
			tabStrip.setTabTextColors(R.color.public_selece_textcolor,
					R.color.livehall_tab_text_unselected);
			tabStrip.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.livehall_tab_textsize));
			tabStrip.setTextSelectSize(getResources().getDimensionPixelSize(
					R.dimen.livehall_tab_textselect_size));
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrolled(int position,
						float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(getActivity()!=null){
						getActivity().finish();
					}
				}
			});

			// Values 0 to 5 select the page with the same index. Any other value leaves the pager
			// on page 0.
			switch (channelType) {
			case 0:
				viewPager.setCurrentItem(0);
				break;
			case 1:
				viewPager.setCurrentItem(1);
				break;
			case 2:
				viewPager.setCurrentItem(2);
				break;
			case 3:
				viewPager.setCurrentItem(3);
				break;
			case 4:
				viewPager.setCurrentItem(4);
				break;
			case 5:
				viewPager.setCurrentItem(5);
				break;
			}
		}
		return rootView;
	}

	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	/**
	 * Does nothing if called before onCreateView has created the pager. type is a page index from
	 * 0 to 5, as in onCreateView.
	 */
	public void setCurrentPage(int type) {
		if (viewPager != null) {
			viewPager.setCurrentItem(type);
		}
	}

	public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
		
		private String[] titles = new String[] { "天籁", "歌唱", "舞蹈", "畅聊", "游戏", "乐器" };

		public ChannelPagerAdapter(FragmentManager fm) {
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
			// The page count comes from titles, while getItem indexes channelTypeIds. If titles
			// grew longer than channelTypeIds, getItem would throw ArrayIndexOutOfBoundsException.
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// A new page fragment is created on each call. FragmentStatePagerAdapter may destroy
			// off-screen pages and call this again, so each page's identity comes only from the
			// arguments bundle.
			Fragment fragment = new TypePageFragment();
			Bundle bundle = new Bundle();
			bundle.putString("channelType", (channelTypeIds[position] + ""));
			fragment.setArguments(bundle);
			return fragment;
		}
	}

	@Override
	public void onClick(View v) {
		
	}

}
