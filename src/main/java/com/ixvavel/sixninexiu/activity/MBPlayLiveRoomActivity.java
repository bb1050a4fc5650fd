/*
 * Hosts a playback fragment in R.id.main on top of BaseActivity, giving its layout through the
 * overridden setContentView() hook. onCreate creates the fragment from the class in the
 * CLASSFRAMENT extra, with the "bundle" extra as its arguments. Activity results go to that
 * fragment, and the back key goes to PlayLiveFragment.onKeyBack. The statistics tag is the runtime
 * class's simple name.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.PlayLiveFragment;

/**
 * 直播间Activity
 */
public class MBPlayLiveRoomActivity extends BaseActivity implements OnClickListener {
	public static final String CLASSFRAMENT = "CLASSFRAMENT";
	public boolean isStopPlay = true;
    @Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		if (intent.getSerializableExtra(CLASSFRAMENT) != null)
			changeFragment((Class<?>) intent.getSerializableExtra(CLASSFRAMENT));


	}

	@Override
	protected void setContentView() {
		// Keep-screen-on is set here as well as in onCreate; content comes from ns_sub_main, whose
		// R.id.main holds the fragment.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ns_sub_main);
	}

	private void changeFragment(Class<?> clazz) {
		try {
			// A failed instantiation is only printed, and the container stays empty.
			Fragment fragment = (Fragment) clazz.newInstance();
			fragment.setArguments(getIntent().getBundleExtra("bundle"));
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.main, fragment);
			transaction.commit();
		}catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}
	@Override
	protected String getActStatisticsTag() {
		// Gives "MBPlayLiveRoomActivity" for this class, or a subclass's own name.
		return this.getClass().getSimpleName();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.left_btn:
				finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		getSupportFragmentManager().findFragmentById(R.id.main).onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main);
            if(fragment != null) {
				// The fragment's onKeyBack result is returned as is, so it decides whether back
				// closes the activity; the fragment is cast to PlayLiveFragment.
				return ((PlayLiveFragment) fragment).onKeyBack(keyCode, event);
            }
        }
		return super.onKeyDown(keyCode, event);
	}
}
