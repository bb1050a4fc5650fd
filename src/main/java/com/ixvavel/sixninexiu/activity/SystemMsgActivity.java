/*
 * Shows the system message screen by placing an ActivityMessageFragment into the container of the
 * generic layout that BaseActivity's setContentView hook sets.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.ActivityMessageFragment;

/**
 * 系统消息页面
 */
public class SystemMsgActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the existing fragment, so adding again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new ActivityMessageFragment()).commit();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.fragmentactivity);
	}
}
