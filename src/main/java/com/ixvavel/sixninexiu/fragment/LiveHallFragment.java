/*
 * Hosts the live hall: a title bar with two search entry points, a six-tab ViewPager of channel
 * lists, an optional animated hot-game entry, and a filler view shown only while no user is logged
 * in. The root view is built once and reused, and onDestroyView detaches it from its old parent.
 * Filler visibility is recomputed from ZalvoTiaApplication.mUserBase in each onCreateView and
 * onResume, and the filler is hidden on an action_login_success broadcast. setCurrentTab and
 * getCurrentTab let callers drive the pager once its views exist.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;
import com.ixvavel.sixninexiu.login.LoginActivity;

public class LiveHallFragment extends BaseLazyFragment implements OnClickListener{
	
	private View rootView;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	
	//热门游戏入口
	private ImageView hotGameTipsIcon;
	private LiveHallPagerAdapter pagerAdapter;
	private AnimationDrawable hotGameAnimation;
	
	private View fillerView;
	
	/**
	 * The lint suppression covers setTabTextColors below, which receives color resource ids.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null){
			rootView = inflater.inflate(R.layout.ns_livehall, null);
			initTitleBar();
			
			viewPager = (ViewPager) rootView.findViewById(R.id.moretab_viewPager);
			//设置预加载的页面个数
			viewPager.setOffscreenPageLimit(4);
			tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.moretab_indicator);
			pagerAdapter = new LiveHallPagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			
			//设置tab选中、未选中颜色
			tabStrip.setTabTextColors(R.color.public_selece_textcolor, R.color.livehall_tab_text_unselected);
			//设置tab未选中文字大小
			tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
			//设置选中后的文字大小
			tabStrip.setTextSelectSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textselect_size));
			
			//设置滑动监听事件
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			//设置默认显示的页面：热门
			viewPager.setCurrentItem(1);
			
			//热门游戏入口tips
			hotGameTipsIcon = (ImageView) rootView.findViewById(R.id.hot_gametips);
			
			fillerView = rootView.findViewById(R.id.filler_view);
			
			// The animation and the click listener are set up only when the flag is on. Otherwise
			// hotGameAnimation stays null and onClick never sees hot_gametips.
			if(ZalvoTiaApplication.isShowHotGame){
				hotGameTipsIcon.setVisibility(View.VISIBLE);
				hotGameTipsIcon.setImageResource(R.drawable.hot_zww_anim);
				hotGameAnimation = (AnimationDrawable) hotGameTipsIcon.getDrawable();
				hotGameTipsIcon.setOnClickListener(this);
				hotGameAnimation.start();
			}else {
				hotGameTipsIcon.setVisibility(View.GONE);
			}
		}
		// This sits outside the one-time block, so it runs on every onCreateView, including when
		// the cached root is returned.
		if(ZalvoTiaApplication.mUserBase != null){
			fillerView.setVisibility(View.GONE);
		}else {
			fillerView.setVisibility(View.VISIBLE);
		}
		return rootView;
	}
	
	
	
	private void initTitleBar() {
		View titleLayout = rootView.findViewById(R.id.live_hall_title_layout);
		if(getActivity() != null) {
			titleLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white_bg));
		}
		ImageView leftButton = (ImageView) rootView.findViewById(R.id.left_btn);
		ImageView rightButton = (ImageView) rootView.findViewById(R.id.right_btn);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SubPageActivity.class);
				// SubPageActivity receives the fragment class to show in the CLASSFRAMENT extra.
				// The left button opens SearchFragment2 and records a stats event; the right
				// button opens SearchFragment without recording one.
				intent.putExtra("CLASSFRAMENT", SearchFragment2.class);
				startActivity(intent);
				StatsTracker.recordEventAndSend("91100");
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", SearchFragment.class);
				startActivity(intent);
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(ZalvoTiaApplication.mUserBase != null){
			// The guard covers onResume running when fillerView has not been assigned.
			if(fillerView == null) return;
			fillerView.setVisibility(View.GONE);
		} else {
			if(fillerView == null) return;
			fillerView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null) {
			parent.removeView(rootView);
		}
	}
	
	public class LiveHallPagerAdapter extends FragmentStatePagerAdapter{
		
		/**
		 * The order of these titles must match the getItem switch. Index 1 is the page selected by
		 * default.
		 */
		private String[] tabTitles = {"关注","热门","新人","PK","同城","全部"};
		public LiveHallPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public String[] getTabTitles() {
			return tabTitles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
		@Override
		public int getCount() {
			return tabTitles.length;
		}
		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment. Positions 2 and 3 both use TypePageFragment and
			// differ only in their channelType argument. The default branch returns null, but
			// getCount is 6, so it is never reached for valid positions.
			Fragment ft = null;
			switch (position) {
			case 0: // 关注
				ft =  new AttentionFragment2();
				break;
			case 1: // 热门
				ft = new HomeHotFragment();
				break;
			case 2: // 新人
				Bundle newBundle = new Bundle();
				ft = new TypePageFragment();
				String channleTrype = "17";
				newBundle.putString("channelType", channleTrype);
				ft.setArguments(newBundle);
				break;
			case 3: // PK
				Bundle pkBundle = new Bundle();
				ft = new TypePageFragment();
				String channleTrype2 = "16";
				pkBundle.putString("channelType", channleTrype2);
				ft.setArguments(pkBundle);
				break;
			case 4: // 同城
				Bundle localBundle = new Bundle();
				ft = new SameCityFragment();
				// The province is converted to a city id when the page is created, so a later
				// change in ZalvoTiaApplication.province is not seen until this page is recreated.
				localBundle.putInt("province", CommonUtils.getCityId(ZalvoTiaApplication.province));
				ft.setArguments(localBundle);
				break;
			case 5: // 全部
				ft =  new ChannelHallFragment();
				break;
			default:
				break;
			}
			return ft;
		}
	}
	
	@Override
	public void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("action_login_success");
	}
	
	@Override
	public boolean registerReceiver() {
		// Returns true to the base class, alongside the filter above and onReceive below, which
		// form the login-success path that hides the filler.
		return true;
	}
	
	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		if(action.equals("action_login_success")){
			// The null check covers a broadcast that arrives before onCreateView has run.
			if (fillerView != null) 
				fillerView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// A rapid second tap returns here, so it neither records a stats event nor opens a second
		// screen.
		if (CommonUtils.isFastDoubleClick()) return;
		switch (v.getId()) {
		case R.id.hot_gametips:	 // 热门游戏入口
			StatsTracker.recordEventAndSend("93109");
			// A logged-out user is sent to LoginActivity instead of the room list. The stats event
			// is recorded either way.
			if (ZalvoTiaApplication.mUserBase == null){ // 登陆界面
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			Intent intent = new Intent(getActivity(),SubPageActivity.class);
			intent.putExtra("CLASSFRAMENT", WwjRoomListFragment.class);
			startActivity(intent);
			break;
		}
	}
	
	/**切换到指定tab**/
	public void setCurrentTab(int index){
		if ((viewPager != null)) {
			viewPager.setCurrentItem(index);
		}
	}
	
	/**获取当前选中tab**/
	public int getCurrentTab(){
		// Returns -1 until onCreateView has created the pager and adapter.
		return (viewPager != null && pagerAdapter != null) ? viewPager.getCurrentItem() : -1;
	}
}
