/*
 * Hosts DeluxeRoomListFragment in the shared fragment container layout and restarts itself when a
 * new intent arrives.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomListFragment;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;

/**
 * 豪华房房间列表
 */
public class DeluxeRoomListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DeluxeRoomListFragment())
                    .commit();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragmentactivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent closes the panel of the live fragment found under R.id.main, finishes this
        // instance and starts the intent again, so a fresh instance reads the new extras.
        DeluxeRoomLiveFragment fragment = (DeluxeRoomLiveFragment) getSupportFragmentManager().findFragmentById(R.id.main);
        fragment.closePanel();
        finish();
        startActivity(intent);
    }

    @Override
    protected String getActStatisticsTag() {
        return getClass().getSimpleName();
    }
}
