/*
 * Shows a music library as swipeable tabs: a fixed local tab with type "0", followed by the types
 * the application stores as two comma-separated strings, one of ids and one of labels.
 * TypePagerAdapter turns each tab position into a MusicTypeFragment, which receives its type id
 * under the "MusicType" argument. Leaving through the back button or through any other finish()
 * call clears the shared playMusicurl and stops the MusicPlayer singleton.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MusicInfo;
import com.ixvavel.sixninexiu.music.MusicPlayer;
import com.ixvavel.sixninexiu.fragment.MusicTypeFragment;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicLibraryActivity extends FragmentActivity implements View.OnClickListener {
    private View left_btn;
    private TextView title;
    private List<MusicInfo> locationMusicList = new ArrayList<>();
    private PagerSlidingTabStrip indicator;
    private ViewPager viewPager;
    private TypePagerAdapter adapter;
    /**
     * Static, so it is shared with any code that reads it; finish() resets it to an empty string.
     */
    public static String playMusicurl;
    /**
     * Parallel to typeText: index i of both lists describes the same tab, so the two lists must
     * stay the same length.
     */
    private List<String> type = new ArrayList<>();
    private List<String> typeText = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_musiclibrary);
        findView();
    }

    private void findView() {
        left_btn = findViewById(R.id.left_btn);
        title = (TextView) findViewById(R.id.title);
        title.setText("乐库");
        left_btn.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        indicator = (PagerSlidingTabStrip) findViewById(R.id.moretab_indicator);

        type.add("0");
        typeText.add("本地");
        String types = ZalvoTiaApplication.getRecordMusicTypeIndex();
        String typestext = ZalvoTiaApplication.getRecordMusicTypeContent();
        // Server tabs are added only when both strings are present; e.g. ids "3,5" and labels
        // "a,b" give type [0,3,5] and typeText [本地,a,b]. getCount follows typeText while getItem
        // indexes type, so both splits need the same count.
        if (!TextUtils.isEmpty(types) && !TextUtils.isEmpty(typestext)) {
            List<String> ts1 = Arrays.asList(types.split(","));
            List<String> ts2 = Arrays.asList(typestext.split(","));
            type.addAll(ts1);
            typeText.addAll(ts2);
        }
        adapter = new TypePagerAdapter(getSupportFragmentManager(), type, typeText);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // Keeps up to six pages on each side of the current one alive, so with seven or fewer tabs
        // a fragment stays alive once it is created.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setCurrentItem(0);
        //设置底部线条的的颜色
        indicator.setUnderlineColor(R.color.transparent);
        // 设置选中和非选中的颜色

        indicator.setTabTextColors(R.color.public_selece_textcolor,R.color.livehall_tab_text_unselected);
        indicator.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
        indicator.setTextSelectSize(this.getResources().getDimensionPixelSize(R.dimen.livehall_tab_textselect_size));
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        // Opens on the first server tab; with only the local tab there is no page 1, and ViewPager
        // clamps the index to 0.
        viewPager.setCurrentItem(1);
    }


    public class TypePagerAdapter extends FragmentStatePagerAdapter {
        private List<String> mTypes;
        private List<String> mTypeText;

        public List<String> getTypeText() {
            return mTypeText;
        }

        /**
         * Keeps the lists that were passed in, so the activity's type and typeText lists are the
         * ones the adapter reads.
         */
        public TypePagerAdapter(FragmentManager fm, List<String> tag, List<String> tagtext) {
            super(fm);
            this.mTypes = tag;
            this.mTypeText = tagtext;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTypeText.get(position);
        }

        @Override
        public int getCount() {
            // The tab count comes from the labels list.
            return mTypeText.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            // A new fragment is built on each call; FragmentStatePagerAdapter calls this only for
            // a page it has not kept or restored.
            Fragment f = new MusicTypeFragment();
            Bundle b = new Bundle();
            b.putString("MusicType", mTypes.get(arg0));
            f.setArguments(b);
            return f;
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        playMusicurl = "";
        MusicPlayer.getInstance().stop();
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
