/*
 * Lazy-loading fragment that inflates a simple layout once and caches it along with its text view,
 * returning the same view on later calls. It only logs its resume and pause and reports a fixed
 * page tag.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.LogUtil2;

public class TestFragment extends BaseLazyFragment {
	private View rootView;
	private TextView contentView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only on the first call; later calls return the cached instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_test_layout,container,false);
			contentView = rootView.findViewById(R.id.tv_content);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil2.i("---onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil2.i("---onPause");
	}

	@Override
	public String getFragmentTag() {
		return "娃娃机大厅页";
	}

}
