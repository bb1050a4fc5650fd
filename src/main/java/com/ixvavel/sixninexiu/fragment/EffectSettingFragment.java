/*
 * Live room effect settings screen: sets the title, makes the back button finish the host
 * activity, and wires two toggles that write the gift and prize effect flags into an
 * EgeSettingsStore as soon as they change.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.settings.EgeSettingsStore;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.view.MyToggleButton;

public class EffectSettingFragment extends BaseFragment{
	private MyToggleButton giftToggle;
	private MyToggleButton prizeToggle;
	private EgeSettingsStore effectSettings;

	private TextView titleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root comes from the base class; inflate below supplies effect_setting_layout.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("直播间设置");

		view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});

		// The store is built from the activity, so this runs only while the fragment is attached.
		effectSettings = new EgeSettingsStore(getActivity());
		giftToggle = (MyToggleButton) view.findViewById(R.id.mytogglebutton1);
		prizeToggle = (MyToggleButton) view.findViewById(R.id.mytogglebutton2);
		bindToggles();
		return view;
	}

	/**
	 * Each toggle change is written immediately; nothing is saved on exit.
	 */
	private void bindToggles() {
		giftToggle.setOnToggleStateChangeListener(new MyToggleButton.OnToggleStateChangeListener() {
			@Override
			public void onToggleStateChanged(boolean isShow) {
				LogUtil2.d("mGift回调==" + isShow);
				effectSettings.setShowGiftEffect(isShow);
			}
		});
		prizeToggle.setOnToggleStateChangeListener(new MyToggleButton.OnToggleStateChangeListener() {
			@Override
			public void onToggleStateChanged(boolean isShow) {
				LogUtil2.d("mprize回调==" + isShow);
				effectSettings.setShowPrizeEffect(isShow);
			}
		});
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.effect_setting_layout, null);
	}

	@Override
	public String getFragmentTag() {
		// Returns the tag "特效设置".
		return "特效设置";
	}
}
