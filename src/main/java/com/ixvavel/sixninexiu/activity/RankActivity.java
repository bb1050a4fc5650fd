/*
 * Hosts a RankFragment inside R.id.container of the fragmentactivity layout.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.RankFragment;

public class RankActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the fragment only on first creation, because after a recreation the fragment
		// manager restores the existing one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new RankFragment()).commit();
		}
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.fragmentactivity);
	}
}
