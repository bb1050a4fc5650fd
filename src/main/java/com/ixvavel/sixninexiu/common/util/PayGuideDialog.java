package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixvavel.sixninexiu.pay.ZhifuActivity;

/**
 * Shown when the balance is too low for a purchase: "去充值" opens the recharge screen, "取消" closes.
 * Works from any thread; nothing is shown for a finishing activity or a non-activity context.
 */
public class PayGuideDialog {

	public static final String TITLE = "余额不足";
	public static final String MESSAGE = "您的余额不足，是否去充值？";

	public static void show(final Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		final Activity activity = (Activity) context;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(activity);
				}
			});
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(TITLE)
				.setMessage(MESSAGE)
				.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.startActivity(new Intent(activity, ZhifuActivity.class));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(true)
				.show();
	}
}
