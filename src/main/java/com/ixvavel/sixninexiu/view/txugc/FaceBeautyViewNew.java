/*
 * A vertical panel of three labelled sliders, built in code, for the recorder's beauty filter.
 * setup loads the slider positions from the given params and attaches one shared listener. Each
 * later change writes the level into params and pushes all levels to the recorder at once. setup
 * must run before the sliders affect anything, because until then no listener is attached.
 */
package com.ixvavel.sixninexiu.view.txugc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.ugc.TXUGCRecord;

/**
 * The beauty panel of the recorder: three sliders (smoothing, whitening, rosiness; 0..9) that
 * change the recorder's beauty filter at once and keep the chosen levels in the shared
 * {@link MusicCacheConfig.BeautyParams}.
 */
public class FaceBeautyViewNew extends LinearLayout {

	/**
	 * Slider positions run from 0 to this maximum.
	 */
	private static final int MAX_LEVEL = 9;

	private TXUGCRecord record;
	private MusicCacheConfig.BeautyParams params;
	private SeekBar beautyBar;
	private SeekBar whiteningBar;
	private SeekBar ruddyBar;

	public FaceBeautyViewNew(Context context) {
		super(context);
		init(context);
	}

	public FaceBeautyViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// 12 dp converted to pixels, for example 24 px at density 2.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);
		beautyBar = addRow(context, "磨皮");
		whiteningBar = addRow(context, "美白");
		ruddyBar = addRow(context, "红润");
	}

	/**
	 * The label keeps its natural width; the slider takes the rest of the row through width 0 and
	 * weight 1.
	 */
	private SeekBar addRow(Context context, String label) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		TextView text = new TextView(context);
		text.setText(label);
		text.setTextColor(Color.WHITE);
		row.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		SeekBar bar = new SeekBar(context);
		bar.setMax(MAX_LEVEL);
		row.addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return bar;
	}

	/** Shows the levels of params and applies every slider change to record and to params. */
	public void setup(TXUGCRecord record, MusicCacheConfig.BeautyParams params) {
		this.record = record;
		// A null params is replaced by fresh defaults (beauty 4, whitening 1, rosiness 0). Those
		// levels then live only in this view.
		this.params = params != null ? params : new MusicCacheConfig.BeautyParams();
		// On the first call no listener is attached yet, so setting these positions does not call
		// apply.
		beautyBar.setProgress(this.params.beautyLevel);
		whiteningBar.setProgress(this.params.whiteningLevel);
		ruddyBar.setProgress(this.params.ruddyLevel);
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The one shared listener tells the bars apart by identity. fromUser is ignored,
				// so code-driven changes are written and applied too.
				if (seekBar == beautyBar) {
					FaceBeautyViewNew.this.params.beautyLevel = progress;
				} else if (seekBar == whiteningBar) {
					FaceBeautyViewNew.this.params.whiteningLevel = progress;
				} else if (seekBar == ruddyBar) {
					FaceBeautyViewNew.this.params.ruddyLevel = progress;
				}
				// The recorder is updated on every step of a drag, not only on release.
				apply();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		beautyBar.setOnSeekBarChangeListener(listener);
		whiteningBar.setOnSeekBarChangeListener(listener);
		ruddyBar.setOnSeekBarChangeListener(listener);
	}

	private void apply() {
		// Without a recorder, slider moves still update params.
		if (record != null) {
			// The style is passed through unchanged from params; no slider sets it.
			record.setBeautyDepth(params.beautyStyle, params.beautyLevel, params.whiteningLevel, params.ruddyLevel);
		}
	}
}
