package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.fragment.ActivityListFragment;
import com.ixvavel.sixninexiu.fragment.MessageCenterFragment;

/**
 * Hosts two tabs in R.id.activity_fragment: position 0 shows MessageCenterFragment, position 1
 * shows ActivityListFragment.
 */
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {

    public static final int TYPE_ACTIVITY = 2;
    public static final int TYPE_ANCHOR = 3;
    private ImageView leftBtn;
    private TextView noti__left;
    private TextView noti__right;

    private FragmentManager supportFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private MessageCenterFragment mMessageListAnchorFragment;
    private ActivityListFragment mMessageListActivityFragment;

    @Override
    protected void setContentView() {
        setContentView(R.layout.ns_messagecenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportFragmentManager = getSupportFragmentManager();
        initView();
        setOnClick();
        initData();
        // Opening the center clears both unread counters, even though only the anchor tab is shown
        // at first.
        ZalvoTiaApplication.unreadAnchors = 0;
        ZalvoTiaApplication.unreadActivities = 0;
    }

    private void setOnClick() {
        noti__left.setOnClickListener(this);
        noti__right.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
    }

    private void initData() {
        mFragmentTransaction = supportFragmentManager.beginTransaction();
        mMessageListAnchorFragment = new MessageCenterFragment();
        mFragmentTransaction.add(R.id.activity_fragment, mMessageListAnchorFragment);
        mFragmentTransaction.commit();
    }

    private void initView() {
        leftBtn = (ImageView) findViewById(R.id.noti_left);
        noti__left = (TextView) findViewById(R.id.noti_title_left);
        noti__right = (TextView) findViewById(R.id.noti_title_right);
        // This only touches the two title views, so it has to run after they are looked up above;
        // the left tab starts selected.
        setTabSelect(0);
    }

    /**
     * A new MessageCenterFragment is built on every tap of the left title, so the anchor list is
     * recreated each time, unlike the activity list.
     */
    public void initMessageListAnchorFragment() {
        mFragmentTransaction = supportFragmentManager.beginTransaction();
        mMessageListAnchorFragment = new MessageCenterFragment();
        mFragmentTransaction.replace(R.id.activity_fragment, mMessageListAnchorFragment);
        mFragmentTransaction.commit();
    }

    private void initMessageListActivityFragment() {
        mFragmentTransaction = supportFragmentManager.beginTransaction();
        // The activity list fragment is created once and reused; setShowTitle(false) is applied
        // only at creation.
        if (null == mMessageListActivityFragment) {
            mMessageListActivityFragment = new ActivityListFragment();
            mMessageListActivityFragment.setShowTitle(false);
        }
        mFragmentTransaction.replace(R.id.activity_fragment, mMessageListActivityFragment);
        mFragmentTransaction.commit();
    }

    /**
     * 0 highlights the left title and 1 the right; any other value leaves both unselected.
     */
    public void setTabSelect(int position) {
        noti__left.setTextColor(position == 0?this.getResources().getColor(R.color.common_color_11):this.getResources().getColor(R.color.public_selece_textcolor));
        noti__left.setSelected(position == 0);
        noti__right.setTextColor(position == 1?this.getResources().getColor(R.color.common_color_11):this.getResources().getColor(R.color.public_selece_textcolor));
        noti__right.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        int position;
        switch (v.getId()) {
            case R.id.noti_left:
                // The back icon returns before setTabSelect, since position is never assigned on
                // this path.
                finish();
                return;
            case R.id.noti_title_left:
                LogUtil2.i("MessageCenterActivity", "LEFT");
                position = 0;
                initMessageListAnchorFragment();
                break;
            case R.id.noti_title_right:
                LogUtil2.i("MessageCenterActivity", "RIGHT");
                position = 1;
                initMessageListActivityFragment();
                break;
            default:
                return;
        }
        setTabSelect(position);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
