/*
 * Hosts two child pages of an anchor's videos in a ViewPager, switched by a pair of tabs. On the
 * first onCreateView it reads the "uid" argument and builds both children: index 0 is an
 * AuditedVideoFragment that gets the uid in its arguments, and index 1 is an
 * AnchorVideoAuditFragment that gets it through setAnchorUid. Tab clicks and page swipes both end
 * in selectTab, which recolours the tab texts and moves the pager, so tabs and pages stay in step.
 * The view and the child fragments are built once and reused for the life of the fragment
 * instance.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

public class AnchorVideoFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private ViewPager viewPager;
	/**
	 * Holds exactly two slots, and the index used by selectTab, onClick and the pager refers to
	 * these slots.
	 */
	private Fragment[] fragments = new Fragment[2];
	private RelativeLayout tabAuditLayout;
	private RelativeLayout tabUnauditedLayout;
	private TextView tabAuditText;
	private TextView tabUnauditedText;
	private String anchorUid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == rootView) {
			// Needs an arguments Bundle holding "uid"; the value is passed on to both child pages.
			anchorUid = getArguments().getString("uid");
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			initViews(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 把已经添加的view从其父组件中移除
		ViewGroup vg = (ViewGroup) rootView.getParent();
		if (vg != null) {
			vg.removeView(rootView);
		}
	}

	private void initViews(View rootView) {
		tabAuditLayout = (RelativeLayout) rootView.findViewById(R.id.tab_audit_state_rl);
		tabUnauditedLayout = (RelativeLayout) rootView.findViewById(R.id.tab_unaudited_state_rl);

		tabAuditText = (TextView) rootView.findViewById(R.id.tab_audit_state);
		tabUnauditedText = (TextView) rootView.findViewById(R.id.tab_unaudited_state);
		viewPager = (ViewPager) rootView.findViewById(R.id.voide_viewPager);

		tabAuditLayout.setOnClickListener(this);
		tabUnauditedLayout.setOnClickListener(this);

		tabAuditText.setOnClickListener(this);
		tabUnauditedText.setOnClickListener(this);

		AuditedVideoFragment auditedVideoFragment = new AuditedVideoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uid", anchorUid);
		auditedVideoFragment.setArguments(bundle);
		fragments[0] = auditedVideoFragment;

		AnchorVideoAuditFragment anchorVideoAuditFragment = new AnchorVideoAuditFragment();
		anchorVideoAuditFragment.setAnchorUid(anchorUid);
		fragments[1] = anchorVideoAuditFragment;
		// The child fragment manager makes both pages children of this fragment rather than of the
		// activity.
		VideoPagerAdapter viewPagerAdapter = new VideoPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(viewPagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping goes through selectTab too; its setCurrentItem call targets the page
				// that was just selected.
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Starts on page 0 with its tab coloured as the current one.
		selectTab(0);
	}

	public void selectTab(int i) {
		// The tab at index i gets livehall_tab_text_unselected and the other gets
		// ns_live_hall_splite_line; e.g. i = 1 gives the first text ns_live_hall_splite_line and
		// the second livehall_tab_text_unselected.
		tabAuditText.setTextColor(i == 0 ? getResources().getColor(R.color.livehall_tab_text_unselected) : getResources().getColor(R.color.ns_live_hall_splite_line));
		tabUnauditedText.setTextColor(i == 1 ? getResources().getColor(R.color.livehall_tab_text_unselected) : getResources().getColor(R.color.ns_live_hall_splite_line));
		viewPager.setCurrentItem(i);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int i = 0;
		// Each tab has a layout id and a text id, and both map to the same page index; any other
		// view returns without changing anything.
		switch (v.getId()) {
		case R.id.tab_audit_state_rl:
		case R.id.tab_audit_state:
			i = 0;
			break;
		case R.id.tab_unaudited_state_rl:
		case R.id.tab_unaudited_state:
			i = 1;
			break;
		default:
			return;
		}
		selectTab(i);
	}

	@Override
	public String getFragmentTag() {
		return "主播视频";
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ns_anchorvideo_layout, null, false);
	}

	@Override
	public void onReceive(String action, int eventType, Bundle bundle) {
	}

	@Override
	public boolean registerReceiver() {
		return false;
	}

	@Override
	public void setBroadcastFilter(IntentFilter filter) {
	}

	public class VideoPagerAdapter extends FragmentPagerAdapter {
		private Fragment[] fragments;

		public VideoPagerAdapter(FragmentManager fm, Fragment[] fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			// The count comes from the enclosing fragment's array, which is the same array passed
			// to the constructor, so it is 2.
			return AnchorVideoFragment.this.fragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 and 1 return the fragments built in initViews; FragmentPagerAdapter asks
			// for an item only when that page's fragment is not already in the manager.
			return fragments[position];
		}
	}

}
