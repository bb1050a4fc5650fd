/*
 * Shows the game centre by placing a GameCenterFragment in the game_fragment container of the
 * game_main layout during onCreate. It also gives the class name as its statistics tag.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.GameCenterFragment;

/**
 * 游戏中心
 */
public class GameActivity extends BaseActivity {

    private GameCenterFragment discoverySecondFragment;
    private FragmentManager supportFragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getfragment();
    }

    /**
     * Runs on every onCreate, so a recreated activity replaces any restored fragment in the
     * container with a fresh instance.
     */
    private void getfragment(){
        supportFragmentManager = getSupportFragmentManager();
        fragmentTransaction = supportFragmentManager.beginTransaction();
        discoverySecondFragment = new GameCenterFragment();
        fragmentTransaction.replace(R.id.game_fragment,discoverySecondFragment);
        fragmentTransaction.commit();

    }
    /**
     * Sets the title text and hides the back button.
     */
    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("游戏中心");

        ImageView backBtn = (ImageView) findViewById(R.id.left_btn);
        backBtn.setVisibility(View.GONE);

    }

    @Override
    protected String getActStatisticsTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void setContentView() {
        // This layout must contain the game_fragment container that getfragment replaces into.
        setContentView(R.layout.game_main);
    }
}
