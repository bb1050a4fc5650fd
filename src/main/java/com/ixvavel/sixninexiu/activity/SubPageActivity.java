package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.ixvavel.sixninexiu.R;

/**
 * Generic host of the secondary screens: shows the Fragment class passed in the extra
 * "CLASSFRAMENT". Its arguments are the "bundle" extra when there is one, else all the extras.
 */
public class SubPageActivity extends FragmentActivity implements OnClickListener {
	public static final String CLASSFRAMENT = "CLASSFRAMENT";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ns_sub_main);
		Intent intent = getIntent();
		if (arg0 == null && intent.getSerializableExtra(CLASSFRAMENT) != null)
			changeFragment((Class<?>) intent.getSerializableExtra(CLASSFRAMENT));
	}

	private void changeFragment(Class<?> clazz) {
		try {
			Fragment fragment = (Fragment) clazz.newInstance();
			Bundle args = getIntent().getBundleExtra("bundle");
			fragment.setArguments(args != null ? args : getIntent().getExtras());
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.main, fragment);
			transaction.commit();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/** Hands results to the fragment, whose requests start on this activity (getActivity().startActivityForResult), as the other fragment hosts do. */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		getSupportFragmentManager().findFragmentById(R.id.main).onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
