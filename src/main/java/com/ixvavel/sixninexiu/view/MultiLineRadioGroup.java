package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in several rows (nested layouts), which a RadioGroup does
 * not allow. Exactly one RadioButton anywhere inside is checked at a time; checking one unchecks
 * the others and reports the checked button's id.
 */
public class MultiLineRadioGroup extends LinearLayout {

	public interface OnTimeCheckedChangeListener {
		void onTimeCheckedChanged(MultiLineRadioGroup group, int checkedId);
	}

	private OnTimeCheckedChangeListener listener;
	private int checkedId = View.NO_ID;
	private boolean updating;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (updating || !isChecked) {
				return;
			}
			setCheckedButton(buttonView);
		}
	};

	public MultiLineRadioGroup(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MultiLineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindButtons(this);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		bindButtons(child);
	}

	/** Hooks every RadioButton under view; the last one checked in the layout wins. */
	private void bindButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(childListener);
			if (button.isChecked()) {
				updating = true;
				uncheckOthers(this, button);
				updating = false;
				checkedId = button.getId();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				bindButtons(group.getChildAt(i));
			}
		}
	}

	private void setCheckedButton(CompoundButton button) {
		updating = true;
		uncheckOthers(this, button);
		updating = false;
		checkedId = button.getId();
		if (listener != null) {
			listener.onTimeCheckedChanged(this, checkedId);
		}
	}

	private void uncheckOthers(View view, CompoundButton keep) {
		if (view instanceof RadioButton) {
			if (view != keep && ((RadioButton) view).isChecked()) {
				((RadioButton) view).setChecked(false);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				uncheckOthers(group.getChildAt(i), keep);
			}
		}
	}

	/** Checks the button with this id, as a tap on it would. */
	public void check(int id) {
		View view = findViewById(id);
		if (view instanceof RadioButton) {
			((RadioButton) view).setChecked(true);
		}
	}

	public int getCheckedRadioButtonId() {
		return checkedId;
	}

	public void setOnCheckedChangeListener(OnTimeCheckedChangeListener listener) {
		this.listener = listener;
	}
}
