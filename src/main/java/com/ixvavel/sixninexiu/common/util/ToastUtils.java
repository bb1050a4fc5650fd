/*
 * Every public method ends in makeToast, which resolves a context, drops null or empty text, and
 * builds and shows the toast on the main thread. It runs the task at once when called on the main
 * thread and posts it otherwise. The int resId overloads first look the string up through the same
 * resolved context. A gravity or background of 0 means the toast keeps its default.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.login.LoginErrorCode;

/**
 * Toast helpers. Every method may be called from any thread: the toast is shown on the main thread.
 * A null context falls back to the application context; an empty text shows nothing.
 */
public class ToastUtils {

	/**
	 * Built on first use by getHandler and then reused; it is bound to the main looper, so posted
	 * toasts run on the UI thread.
	 */
	private static Handler mainHandler;

	private static Handler getHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private static Context resolve(Context context) {
		if (context != null) {
			// The application context is used so a posted task keeps no reference to an Activity
			// or other short-lived context; a context whose application context is null is used as
			// is.
			return context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		return ZalvoTiaApplication.applicationContext;
	}

	private static void makeToast(Context context, final CharSequence text, final int duration, final int gravity,
			final int background) {
		final Context ctx = resolve(context);
		// Nothing is shown when the given context is null and the application's static context is
		// null too.
		if (ctx == null || text == null || text.length() == 0) {
			return;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(ctx, text, duration);
				// Only showAlert, showMiddleToast and showColoredToast pass a gravity, which
				// centres the toast with no offset; the rest keep the system position.
				if (gravity != 0) {
					toast.setGravity(gravity, 0, 0);
				}
				if (background != 0) {
					TextView tv = new TextView(ctx);
					tv.setText(text);
					tv.setTextColor(Color.WHITE);
					tv.setBackgroundColor(background);
					// 10 dp sideways and 5 dp top and bottom; at density 2.0, pad is 20 px and the
					// vertical padding is 10 px.
					int pad = (int) (10 * ctx.getResources().getDisplayMetrics().density);
					tv.setPadding(pad, pad / 2, pad, pad / 2);
					toast.setView(tv);
				}
				toast.show();
			}
		};
		// Toast.makeText needs a looper on the calling thread, so off the main thread the work is
		// posted rather than run.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			getHandler().post(task);
		}
	}

	private static String text(Context context, int resId) {
		Context ctx = resolve(context);
		// A null result reaches makeToast as null text and shows nothing.
		return ctx == null ? null : ctx.getString(resId);
	}

	public static void showToast(Context context, CharSequence msg) {
		makeToast(context, msg, Toast.LENGTH_SHORT, 0, 0);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, text(context, resId));
	}

	public static void showShortToast(Context context, CharSequence msg) {
		makeToast(context, msg, Toast.LENGTH_SHORT, 0, 0);
	}

	public static void showShortToast(Context context, int resId) {
		showShortToast(context, text(context, resId));
	}

	public static void show(Context context, CharSequence msg) {
		makeToast(context, msg, Toast.LENGTH_SHORT, 0, 0);
	}

	public static void show(Context context, int resId) {
		show(context, text(context, resId));
	}

	public static void showNotice(Context context, CharSequence msg) {
		makeToast(context, msg, Toast.LENGTH_SHORT, 0, 0);
	}

	public static void showMessage(Context context, CharSequence msg) {
		makeToast(context, msg, Toast.LENGTH_SHORT, 0, 0);
	}

	public static void showText(Context context, CharSequence msg) {
		makeToast(context, msg, Toast.LENGTH_SHORT, 0, 0);
	}

	public static void showWarning(Context context, CharSequence msg) {
		makeToast(context, msg, Toast.LENGTH_LONG, 0, 0);
	}

	public static void showAlert(Context context, CharSequence msg) {
		makeToast(context, msg, Toast.LENGTH_LONG, Gravity.CENTER, 0);
	}

	/** Shows the message in the middle of the screen. */
	public static void showMiddleToast(Context context, CharSequence msg) {
		makeToast(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER, 0);
	}

	public static void showLong(Context context, CharSequence msg) {
		makeToast(context, msg, Toast.LENGTH_LONG, 0, 0);
	}

	public static void showLongToast(Context context, CharSequence msg) {
		makeToast(context, msg, Toast.LENGTH_LONG, 0, 0);
	}

	/** Shows the message in white on a dark pink strip, centred. */
	public static void showColoredToast(Context context, CharSequence msg) {
		// Alpha 0xE6 (230 of 255) is about 90% opaque.
		makeToast(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER, Color.argb(0xE6, 0xFF, 0x2F, 0x58));
	}

	/** The text for a server error code (the ERROR_CODE_xxx string, else the generic error text). */
	public static String getErrorMessage(int code) {
		return LoginErrorCode.getErrorMessage(code);
	}
}
