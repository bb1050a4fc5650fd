/*
 * Shows a full song page with a title bar and two pager tabs: requesting songs and songs already
 * requested. Arguments LEVEL, NICKNAME and ROOMID are read in `onActivityCreated` and given to the
 * child fragments in `initView`. The right title button is visible only on the first tab and opens
 * the add-song popup on the request fragment; the left button finishes the activity. The pager
 * adapter re-captures whichever fragment it instantiates, so the two fragment fields point at the
 * instances actually shown.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

/**
 * 点歌tab
 */
@SuppressLint("SimpleDateFormat")
public class SongTabFragment extends BaseLazyFragment implements View.OnClickListener{
	
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private ImageView rightButton;
	private ImageView leftButton;
	private TextView titleView;
	private Fragment requestFragment;
	private Fragment playedFragment;
	private int level;
	private String nickname="";
	private String roomId;
	/**
	 * Assigned only in `initView`, so `setFloatVisibility` works only after `onActivityCreated`.
	 */
	private View floatLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ns_song_layout, container, false);
	}
	
	@SuppressLint("HandlerLeak") 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Same argument keys as the panel variant; LEVEL falls back to -1 when absent.
		level=getArguments().getInt("LEVEL",-1);
		nickname=getArguments().getString("NICKNAME");
		roomId=getArguments().getString("ROOMID");
		initView(getView());
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void initView(View view){
		rightButton = (ImageView) view.findViewById(R.id.right_btn);
		leftButton = (ImageView) view.findViewById(R.id.left_btn);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("点歌");
		rightButton.setVisibility(View.VISIBLE);
		view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.tab_song);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null!=getActivity())
					getActivity().finish();
			}
		});
		
		floatLayout = view.findViewById(R.id.float_layout);
		viewPager = (ViewPager) view.findViewById(R.id.songviewpager);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.ns_song_tab);
		tabStrip.setShouldExpand(true);
		tabStrip.setTabTextColors(R.color.public_selece_textcolor,R.color.text_color_navigate);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
		@SuppressWarnings("deprecation")
		float width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// The indicator is padded by a tenth of the display width, e.g. 108 px on a 1080 px
		// display.
		float margin = width/10;
		tabStrip.setIndicatorPadding((int)margin);
		// These instances are what `getItem` returns when the pager has no saved fragment for a
		// page.
		requestFragment = new SongPlaylistFragment2();
		((SongPlaylistFragment2) requestFragment).setParams(level, nickname, roomId);
		playedFragment = new PlayedSongListFragment();
		((PlayedSongListFragment) playedFragment).setRoomId(roomId);
		// The add-song button is shown only while the request page is selected.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if(arg0==0){
					rightButton.setVisibility(View.VISIBLE);
				}else{
					rightButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()){

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The super call may return an existing or restored fragment rather than one from
				// `getItem`. The fields are therefore reassigned and the parameters applied again,
				// so `onClick` and the children use the live instances.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				if(position==0){
					requestFragment = fragment;
					((SongPlaylistFragment2) requestFragment).setParams(level, nickname, roomId);
				}else{
					playedFragment = fragment;
					((PlayedSongListFragment) playedFragment).setRoomId(roomId);
				}
				return fragment;
			}

			private final String[] titles = {"点歌","已点歌"};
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
				if(position==0){
					return requestFragment;
				}
				return playedFragment;
			}
		});
		tabStrip.setViewPager(viewPager);

		// Same view as `rightButton`; clicks go to this fragment's `onClick`.
		view.findViewById(R.id.right_btn).setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_btn:
				((SongPlaylistFragment2) requestFragment).showAddSongPopup();
			break;

			default:
			break;
		}
	}
	
	/**
	 * Requires `initView` to have run, since `floatLayout` is set there.
	 */
	public void setFloatVisibility(int visibility){
		floatLayout.setVisibility(visibility);
	}

}
