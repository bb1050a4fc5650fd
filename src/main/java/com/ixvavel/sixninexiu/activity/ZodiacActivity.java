/*
 * Hosts one game fragment in R.id.main, chosen by the intent's "game" extra, with ZodiacFragment
 * as the fallback for unknown values. Key presses, activity results and new intents are all routed
 * to whatever fragment sits in that container.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.callback.KeyListener;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.fragment.ZodiacFragment;
import com.ixvavel.sixninexiu.fragment.ZodiacGameFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 游戏中心
 *
 */
public class ZodiacActivity extends FragmentActivity implements OnClickListener {
    /**
     * Values of the "game" extra that select which fragment is shown.
     */
    public static final int GAME_ZODIAC = 0;

    public static final int GAME_CUPID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on while a game is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ns_sub_main);
        Intent intent = getIntent();
        Fragment fragment = null;
        if (intent != null) {
            int gameType = intent.getIntExtra("game", GAME_ZODIAC);
            switch (gameType) {
                case GAME_ZODIAC:
                    fragment = new ZodiacFragment();
                    break;
                case GAME_CUPID:
                    fragment = new ZodiacGameFragment();
                    break;
                default:
                    fragment = new ZodiacFragment();
                    break;
            }
        }
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main, fragment);
        transaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are paired with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left button closes the game screen.
            case R.id.left_btn:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event goes to the hosted fragment, which must implement KeyListener; its
        // answer becomes this activity's return value.
        KeyListener fragment1 = (KeyListener) this.getSupportFragmentManager().findFragmentById(R.id.main);
        return fragment1.onKey(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the hosted fragment, and super is not called.
        this.getSupportFragmentManager().findFragmentById(R.id.main).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The hosted fragment must implement LiveRoomHost. Its panel is closed, then this instance
        // finishes and a fresh one starts with the new intent, so the fragment is built from the
        // new extras.
        LiveRoomHost fragment = (LiveRoomHost) this.getSupportFragmentManager().findFragmentById(R.id.main);
        fragment.closePanel();
        this.finish();
        startActivity(intent);
    }
}
