/*
 * The panel is built on the first showBeauty or showFilter call and reused after that. Each show
 * loads the saved level of the chosen mode into the slider. A drag by the user saves the new
 * level, updates the value text and tells the listener. hide only sets the view GONE, so the views
 * and the mode survive between shows.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewStub;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

/**
 * The anchor's beauty / filter panel of the own live screen (inflated into its stub on first use).
 * One slider per mode, 0..3; moving it reports the level to the listener (which sets the stream's
 * face-beauty strength). Both levels are kept in preferences for the next broadcast.
 */
public class BeautyPanelManager implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public interface BeautyLevelListener {
		void onLevelChanged(float level);
	}

	/**
	 * With setMax(MAX_LEVEL) the progress, and so every saved and reported level, is a whole
	 * number from 0 to 3.
	 */
	public static final int MAX_LEVEL = 3;
	private static final String PREFS = "live_beauty_panel";
	private static final String KEY_BEAUTY = "beauty_level";
	private static final String KEY_FILTER = "filter_level";

	private final Activity activity;
	private final ViewStub stub;
	private final SharedPreferences prefs;
	/**
	 * May be null; then slider drags are only saved and shown.
	 */
	private BeautyLevelListener levelListener;

	/**
	 * Null until the first show; isShowing and hide check for null, so they do nothing before
	 * then.
	 */
	private View panelView;
	private TextView titleView;
	private TextView valueView;
	private SeekBar seekBar;
	/** true: the slider sets the filter level, false: the beauty level */
	private boolean filterMode;

	public BeautyPanelManager(Activity activity, ViewStub stub) {
		this.activity = activity;
		this.stub = stub;
		this.prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setLevelListener(BeautyLevelListener listener) {
		this.levelListener = listener;
	}

	public void showBeauty() {
		show(false);
	}

	public void showFilter() {
		show(true);
	}

	public boolean isShowing() {
		return panelView != null && panelView.getVisibility() == View.VISIBLE;
	}

	public void hide() {
		if (panelView != null) {
			panelView.setVisibility(View.GONE);
		}
	}

	private void show(boolean filter) {
		// A ViewStub can be inflated only once, so the views are looked up and wired on the first
		// call only.
		if (panelView == null) {
			stub.setLayoutResource(R.layout.ns_live_beauty_panel);
			panelView = stub.inflate();
			titleView = (TextView) panelView.findViewById(R.id.beauty_panel_title);
			valueView = (TextView) panelView.findViewById(R.id.beauty_panel_value);
			seekBar = (SeekBar) panelView.findViewById(R.id.beauty_panel_seekbar);
			seekBar.setMax(MAX_LEVEL);
			seekBar.setOnSeekBarChangeListener(this);
			panelView.findViewById(R.id.beauty_panel_close).setOnClickListener(this);
		}
		filterMode = filter;
		titleView.setText(filter ? "滤镜" : "美颜");
		// Defaults to 0 when nothing was saved yet. setProgress below reports fromUser false, so
		// restoring the level neither saves it again nor calls the listener.
		int level = prefs.getInt(filter ? KEY_FILTER : KEY_BEAUTY, 0);
		seekBar.setProgress(level);
		valueView.setText(String.valueOf(level));
		panelView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The close button is the only view given this click listener.
		hide();
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (!fromUser) {
			return;
		}
		// The key follows the current mode. For example, after showFilter a drag to 2 saves
		// filter_level=2 and reports 2.0f to the listener. apply writes in the background.
		prefs.edit().putInt(filterMode ? KEY_FILTER : KEY_BEAUTY, progress).apply();
		valueView.setText(String.valueOf(progress));
		if (levelListener != null) {
			levelListener.onLevelChanged(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
