/*
 * Builds a song panel with two pages, requesting and already-requested, under a tab strip, plus a
 * text input row for a song name. `onActivityCreated` reads LEVEL, NICKNAME and ROOMID from the
 * arguments, then `initView` passes them to the two child fragments before the pager adapter is
 * set. The root view is inflated once and returned again on later `onCreateView` calls. Switching
 * pages shows the input row only on the first page, and its confirm button hands the trimmed name
 * to the request fragment.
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
import android.widget.EditText;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.ViewImageHelper;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

/**
 * 点歌tab
 */
@SuppressLint("SimpleDateFormat")
public class SongPanelFragment extends BaseLazyFragment{
	
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private Fragment requestFragment;
	private Fragment playedFragment;
	private int level;
	private String nickname="";
	private String roomId;
	/**
	 * Kept after the first inflate so the same view hierarchy is reused whenever the view is
	 * recreated.
	 */
	private View rootView;
	private View songsLayout,inputLayout;
	private EditText songNameInput;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView==null){
			rootView = inflater.inflate(R.layout.pager_sliding_layout, container, false);
			return rootView;
		}
		return rootView;
	}
	
	@SuppressLint("HandlerLeak") 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments Bundle must be supplied; LEVEL falls back to -1 when absent.
		level=getArguments().getInt("LEVEL",-1);
		nickname=getArguments().getString("NICKNAME");
		roomId=getArguments().getString("ROOMID");
		initView(getView());
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void initView(View v){
		songsLayout = v.findViewById(R.id.ll_songs);
		ViewGroup.LayoutParams params = songsLayout.getLayoutParams();
		// Integer arithmetic: a 1920 px screen gives 1920*3/5 = 1152 px for the songs area.
		params.height=ZalvoTiaApplication.getScreenHeight(getActivity())*3/5;
		songsLayout.setLayoutParams(params);
		
		viewPager = (ViewPager) v.findViewById(R.id.vp_content);
		tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.pager_title_tab_strip);
		tabStrip.setShouldExpand(true);
		tabStrip.setTabTextColors(R.color.mb_live_float_tab_select,R.color.mb_live_float_tab_default);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.mb_live_float_tab_text));
		tabStrip.setTextSelectSize(ViewImageHelper.getDimenPixelSize(getActivity(), R.dimen.mb_live_float_tab_text));
		@SuppressWarnings("deprecation")
		float width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// The indicator is padded by a fifth of the display width, e.g. 216 px on a 1080 px
		// display.
		float margin = width/5;
		tabStrip.setIndicatorPadding((int)margin);
		// Both children are created and given their arguments before the adapter can request them.
		requestFragment = new SongPlaylistFragment();
		((SongPlaylistFragment) requestFragment).setArgs(level, nickname, roomId);
		playedFragment = new SongListFragment();
		((SongListFragment) playedFragment).setRoomId(roomId);
		// `getItem` always hands back these two same instances; the titles array fixes the count
		// at 2.
		viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()){

			private final String[] titles = {"点歌","已点"};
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
		inputLayout = v.findViewById(R.id.input_song_view);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The song-name input is only offered on the request page and is hidden on the
				// played page.
				if(arg0==0){
					inputLayout.setVisibility(View.VISIBLE);
				}else{
					inputLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		songNameInput = (EditText) inputLayout.findViewById(R.id.et_input_songName);
		inputLayout.findViewById(R.id.btn_input_song_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name is trimmed before it is passed on; blank input reaches `submitSongName`
				// as an empty string.
				String songName = songNameInput.getText().toString().trim();
				((SongPlaylistFragment) requestFragment).submitSongName(songName);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
