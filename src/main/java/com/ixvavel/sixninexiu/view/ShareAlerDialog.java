package com.ixvavel.sixninexiu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * The bottom share sheet's dialog. The caller shows it, then puts its own content view, size,
 * gravity and animation on the window; the dialog itself only drops the title bar.
 */
public class ShareAlerDialog extends Dialog {

	public ShareAlerDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
	}
}
