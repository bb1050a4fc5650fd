package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;

/**
 * AppCompat host of a single page (the video topic page): shows the Fragment class passed in the
 * extra "CLASSFRAMENT". The page reads its values (e.g. "actid") from this activity's intent
 * extras, which are also handed to it as its arguments.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
	public static final String CLASSFRAMENT = "CLASSFRAMENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		setContentView(R.layout.ns_sub_main);
		Intent intent = getIntent();
		// On a re-creation the fragment manager restores the page itself.
		if (savedInstanceState == null && intent.getSerializableExtra(CLASSFRAMENT) != null) {
			changeFragment((Class<?>) intent.getSerializableExtra(CLASSFRAMENT));
		}
	}

	private void changeFragment(Class<?> clazz) {
		try {
			Fragment fragment = (Fragment) clazz.newInstance();
			fragment.setArguments(getIntent().getExtras());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.main, fragment);
			transaction.commit();
		} catch (InstantiationException e) {
			e.printStackTrace();
			finish();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			finish();
		} catch (ClassCastException e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onActivityPause(this);
	}
}
