package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.LiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.TXUGCVideoRecordActivity;
import com.ixvavel.sixninexiu.activity.ZodiacActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.HtmlUserInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.WwjAnchor;
import com.ixvavel.sixninexiu.common.callback.InputCallback;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;
import com.ixvavel.sixninexiu.fragment.DollRoomFragment;
import com.ixvavel.sixninexiu.fragment.MbLiveRoomFragment;
import com.ixvavel.sixninexiu.fragment.MicroVideoActivityFragment;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.login.LoginDialogActivity;
import com.ixvavel.sixninexiu.fragment.PersonalFragment;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's shared static helpers: toasts, dialogs, the login gate, dp/px conversions, number,
 * date and time formatting, level icons (wealth and anchor levels computed from coin values),
 * request signing, cache directories, follow requests and the navigation helpers that open the
 * live rooms, the recorder, the games and the sub pages.
 * <p>
 * common.util.CommonUtil and common.util.LiveUtils were the same helpers under other names;
 * their callers use this class.
 */
public class CommonUtils {

	private static final String TAG = "CommonUtils";

	/** Key mixed into every request signature ("ncode"). */
	public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

	/** Taps closer together than this count as one (isFastClick / isFastDoubleClick). */
	public static final long FAST_CLICK_INTERVAL = 500L;

	private static final String PREFS_NAME = "ns_common_utils";
	private static final String KEY_BADGE_URLS = "badge_urls";
	private static final String KEY_CACHED_BADGE_URLS = "cached_badge_urls";

	/** Host of the follow endpoint (see FollowHelper). */
	public static final String FOLLOW_URL = "https://api.showroom.example/user/subscribeFollow";

	private static long lastClickTime;
	private static long lastDoubleClickTime;
	private static Dialog currentDialog;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Coins of wealth (money spent) needed to reach wealth level i. Level 0 is a new user.
	 */
	public static final long[] WEALTH_LEVEL_COINS = {
			0L, 1000L, 5000L, 10000L, 20000L, 50000L, 100000L, 200000L, 400000L, 700000L,
			1000000L, 1500000L, 2000000L, 3000000L, 4000000L, 5000000L, 7000000L, 10000000L,
			15000000L, 20000000L, 30000000L, 40000000L, 50000000L, 70000000L, 100000000L,
			150000000L, 200000000L, 300000000L, 500000000L, 800000000L, 1000000000L
	};

	/**
	 * Credit (coins received) an anchor needs to reach anchor level i.
	 */
	public static final long[] ANCHOR_LEVEL_CREDITS = {
			0L, 500L, 2000L, 5000L, 10000L, 20000L, 40000L, 70000L, 100000L, 150000L,
			200000L, 300000L, 450000L, 600000L, 800000L, 1000000L, 1500000L, 2000000L,
			3000000L, 4000000L, 5000000L, 7000000L, 10000000L, 15000000L, 20000000L, 30000000L
	};

	/** Wealth level icons, index = wealth level. */
	public static final int[] WEALTH_LEVEL_ICONS = {
			R.drawable.wealth_level_0, R.drawable.wealth_level_1, R.drawable.wealth_level_2,
			R.drawable.wealth_level_3, R.drawable.wealth_level_4, R.drawable.wealth_level_5,
			R.drawable.wealth_level_6, R.drawable.wealth_level_7, R.drawable.wealth_level_8,
			R.drawable.wealth_level_9, R.drawable.wealth_level_10, R.drawable.wealth_level_11,
			R.drawable.wealth_level_12, R.drawable.wealth_level_13, R.drawable.wealth_level_14,
			R.drawable.wealth_level_15, R.drawable.wealth_level_16, R.drawable.wealth_level_17,
			R.drawable.wealth_level_18, R.drawable.wealth_level_19, R.drawable.wealth_level_20,
			R.drawable.wealth_level_21, R.drawable.wealth_level_22, R.drawable.wealth_level_23,
			R.drawable.wealth_level_24, R.drawable.wealth_level_25, R.drawable.wealth_level_26,
			R.drawable.wealth_level_27, R.drawable.wealth_level_28, R.drawable.wealth_level_29,
			R.drawable.wealth_level_30
	};

	/** Anchor (credit) level icons, index = anchor level. */
	public static final int[] ANCHOR_LEVEL_ICONS = {
			R.drawable.anchor_level_0, R.drawable.anchor_level_1, R.drawable.anchor_level_2,
			R.drawable.anchor_level_3, R.drawable.anchor_level_4, R.drawable.anchor_level_5,
			R.drawable.anchor_level_6, R.drawable.anchor_level_7, R.drawable.anchor_level_8,
			R.drawable.anchor_level_9, R.drawable.anchor_level_10, R.drawable.anchor_level_11,
			R.drawable.anchor_level_12, R.drawable.anchor_level_13, R.drawable.anchor_level_14,
			R.drawable.anchor_level_15, R.drawable.anchor_level_16, R.drawable.anchor_level_17,
			R.drawable.anchor_level_18, R.drawable.anchor_level_19, R.drawable.anchor_level_20,
			R.drawable.anchor_level_21, R.drawable.anchor_level_22, R.drawable.anchor_level_23,
			R.drawable.anchor_level_24, R.drawable.anchor_level_25
	};

	/** VIP icons for vip ids 800001..800004. */
	public static final int[] VIP_ICONS = {
			R.drawable.ns_live_audience_vip_one, R.drawable.ns_live_audience_vip_two,
			R.drawable.ns_live_audience_vip_three, R.drawable.ns_live_audience_vip_four
	};
	public static final long VIP_ID_BASE = 800001L;

	/** Guard icons for guard ids 90001..90004 (the four guard types). */
	public static final int[] GUARD_ICONS = {
			R.drawable.guard_type_1, R.drawable.guard_type_2, R.drawable.guard_type_3,
			R.drawable.guard_type_4
	};
	public static final long GUARD_ID_BASE = 90001L;

	/** True-love fan club (love level) badges, index = love level, 0 = none. */
	public static final int[] LOVE_LEVEL_ICONS = {
			R.drawable.transparent, R.drawable.love_level_1, R.drawable.love_level_2,
			R.drawable.love_level_3, R.drawable.love_level_4, R.drawable.love_level_5
	};

	/** Room manager badges: 1 room manager, 2 super manager, 3 anchor (room owner). */
	public static final int[] MANAGE_LEVEL_ICONS = {
			R.drawable.transparent, R.drawable.manage_level_1, R.drawable.manage_level_2,
			R.drawable.manage_level_3
	};

	/** Family member badges: 1 leader, 2 deputy, 3 elder, 4 member. */
	public static final int[] FAMILY_ROLE_ICONS = {
			R.drawable.transparent, R.drawable.family_role_1, R.drawable.family_role_2,
			R.drawable.family_role_3, R.drawable.family_role_4
	};

	/** PK rank (dan) badges 1..3 and level stars 1..5. */
	public static final int[] PK_RANK_ICONS = {
			R.drawable.pk_rank_01, R.drawable.pk_rank_02, R.drawable.pk_rank_03
	};
	public static final int[] PK_STAR_ICONS = {
			R.drawable.pk_star_1, R.drawable.pk_star_2, R.drawable.pk_star_3,
			R.drawable.pk_star_4, R.drawable.pk_star_5
	};

	/** Digit images 0..9 for image numbers (star counts). */
	public static final int[] NUMBER_ICONS = {
			R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3,
			R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7,
			R.drawable.num_8, R.drawable.num_9
	};

	/** Cupid's Arrow results 1..11 (see CupidView: 11 = Athena, all bets win). */
	public static final int[] CUPID_ICONS = {
			R.drawable.cupid_01, R.drawable.cupid_02, R.drawable.cupid_03, R.drawable.cupid_04,
			R.drawable.cupid_05, R.drawable.cupid_06, R.drawable.cupid_07, R.drawable.cupid_08,
			R.drawable.cupid_09, R.drawable.cupid_10, R.drawable.cupid_11
	};
	public static final String CUPID_ALL_WIN_NAME = "雅典娜";
	/** Gift id base of the Cupid results shown in the chat list. */
	public static final int CUPID_GID_BASE = 3000000;

	/* ------------------------------------------------------------------ */
	/* nested callback types                                               */
	/* ------------------------------------------------------------------ */

	/**
	 * Result of a confirm / input dialog: confirm(text) for the first (positive) button, with the
	 * typed text for input dialogs, cancle() for the second button.
	 */
	public static abstract class ConfirmCallback {
		public void confirm(String text) {
		}

		public void cancle() {
		}
	}

	/** Same contract as ConfirmCallback. */
	public static abstract class OnDialogListener extends ConfirmCallback {
	}

	/** Button listener of showTipDialog. */
	public interface OnDialogClickListener {
		void onClick(Dialog dialog, int which);
	}

	/** Result of a follow / unfollow request; the result is null when the reply can't be read. */
	public static abstract class FollowResultCallback {
		public abstract void onSuccess(BaseResultInfo result);

		public void onFailure(String message) {
		}
	}

	/* ------------------------------------------------------------------ */
	/* toasts                                                              */
	/* ------------------------------------------------------------------ */

	private static Context appContext() {
		return ZalvoTiaApplication.applicationContext;
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	public static void showToast(final Context context, final String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		Context base = context != null ? context : appContext();
		if (base == null) {
			return;
		}
		final Context ctx = base.getApplicationContext() != null ? base.getApplicationContext() : base;
		if (ctx == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(String msg) {
		showToast(appContext(), msg);
	}

	public static void showToast(Object msg) {
		showToast(appContext(), msg == null ? null : String.valueOf(msg));
	}

	public static void logMessage(String msg) {
		LogUtil.info(TAG, msg);
		showToast(msg);
	}

	/* ------------------------------------------------------------------ */
	/* login gate                                                          */
	/* ------------------------------------------------------------------ */

	/** True when a user is logged in. */
	public static boolean isLoggedIn() {
		return ZalvoTiaApplication.mUserBase != null;
	}

	/**
	 * Opens the login screen when no user is logged in and answers true (the caller stops);
	 * answers false when a user is logged in.
	 */
	public static boolean isLoginRequired() {
		if (isLoggedIn()) {
			return false;
		}
		Context ctx = appContext();
		if (ctx != null) {
			gotoLogin(ctx);
		}
		return true;
	}

	/** Opens the account login screen. */
	public static void startLogin(Activity activity) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(intent, AccountManager.REQUEST_CODE_LOGIN);
		overrideTransition(activity, false);
	}

	/** Opens the login screen from any context (a new task when it is not an activity). */
	public static void gotoLogin(Context context) {
		if (context == null) {
			return;
		}
		if (context instanceof Activity) {
			startLogin((Activity) context);
			return;
		}
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The login prompt: LoginDialogActivity, a bottom sheet with the message (why login is needed)
	 * and the login choices (WeChat, QQ, account).
	 */
	public static void showLoginDialog(final Activity activity, String msg) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (TextUtils.isEmpty(msg)) {
			msg = "请先登录";
		}
		activity.startActivity(new Intent(activity, LoginDialogActivity.class).putExtra("tips", msg));
	}

	/** Forgets the logged-in user (memory and the account store). */
	public static void clearUserInfo() {
		if (ZalvoTiaApplication.mAccountManager != null) {
			ZalvoTiaApplication.mAccountManager.logout();
		}
		ZalvoTiaApplication.mUserBase = null;
		AccountManager.loginFlag = false;
	}

	/* ------------------------------------------------------------------ */
	/* click guards                                                        */
	/* ------------------------------------------------------------------ */

	/** True when called again within FAST_CLICK_INTERVAL of the last accepted call. */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime >= 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		if (now - lastDoubleClickTime >= 0 && now - lastDoubleClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastDoubleClickTime = now;
		return false;
	}

	/* ------------------------------------------------------------------ */
	/* flags read by screens                                               */
	/* ------------------------------------------------------------------ */

	/** Debug builds (statistics are not recorded from them). */
	public static boolean isDebugMode() {
		Context ctx = appContext();
		if (ctx == null) {
			return false;
		}
		try {
			return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** Registration asks for a password (account + password registration). */
	public static boolean isPasswordRequired() {
		return true;
	}

	// Nothing in this version's code sets these four flags, so they stay false.
	private static boolean recordingBusy;
	private static boolean gameRunning;
	private static boolean chatBusy;
	private static boolean homeKeyIgnored;

	/** Set while the short-video recorder is being opened or is open. */
	public static boolean isRecordingBusy() {
		return recordingBusy;
	}

	/** Set while a full-screen game (zodiac / cupid) runs. */
	public static boolean isGameRunning() {
		return gameRunning;
	}

	/** Entries to other games are blocked while a game runs. */
	public static boolean isGameEntryBlocked() {
		if (gameRunning) {
			showToast("当前游戏正在运行，请先关闭游戏");
			return true;
		}
		return false;
	}

	/** Set while the chat list is touched / scrolled by the user. */
	public static boolean isBusy() {
		return chatBusy;
	}

	/** Set while the room opens another screen of its own, so home-key handling is skipped. */
	public static boolean isHomeKeyIgnored() {
		return homeKeyIgnored;
	}

	/** A game room can be entered when no game runs and a user is logged in. */
	public static boolean checkGameRoomEntry(Context context) {
		if (isGameEntryBlocked()) {
			return false;
		}
		if (!isLoggedIn()) {
			gotoLogin(context);
			return false;
		}
		if (!isNetworkAvailable(context)) {
			showToast("网络异常，请检查网络连接");
			return false;
		}
		return true;
	}

	/* ------------------------------------------------------------------ */
	/* dialogs                                                             */
	/* ------------------------------------------------------------------ */

	private static void showDialogSafely(Dialog dialog) {
		try {
			dialog.show();
			currentDialog = dialog;
		} catch (Exception e) {
			// no window for a non-activity context
			LogUtil.info(TAG, "dialog not shown: " + e);
		}
	}

	/** A loading dialog with the message; not shown yet. */
	public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(TextUtils.isEmpty(msg) ? "加载中..." : msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		if (!(context instanceof Activity) && dialog.getWindow() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
			}
		}
		return dialog;
	}

	/** A loading dialog with the message, already shown. */
	public static Dialog showLoadingDialog(Context context, String msg, boolean cancelable) {
		Dialog dialog = createLoadingDialog(context, msg, cancelable);
		showDialogSafely(dialog);
		return dialog;
	}

	/** Closes the dialog last shown by these helpers. */
	public static void dismissDialog(Context context) {
		if (currentDialog != null) {
			try {
				if (currentDialog.isShowing()) {
					currentDialog.dismiss();
				}
			} catch (Exception e) {
				// window already gone
			}
			currentDialog = null;
		}
	}

	private static boolean canShow(Context context) {
		if (context == null) {
			return false;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return false;
		}
		return true;
	}

	/**
	 * The confirm dialog: the message with two buttons. The first text is the positive button
	 * (calls confirm), the second the negative one (calls cancle). An empty second text makes a
	 * one-button dialog. The type names the dialog's use (DialogConstants); cancelable lets back /
	 * outside touch close it without a callback.
	 */
	public static void showConfirmDialog(Context context, String positive, String negative, String message,
			int type, int gravity, boolean cancelable, final ConfirmCallback callback) {
		if (!canShow(context)) {
			return;
		}
		AlertDialog dialog = confirmBuilder(context, null, message, positive, negative, callback)
				.setCancelable(cancelable).create();
		dialog.setCanceledOnTouchOutside(cancelable);
		showDialogSafely(dialog);
	}

	/** Builder of the confirm dialogs: the title (null: none) and message, the positive button (empty: "确定")
	 * calls confirm, the negative one (empty: none) calls cancle. */
	private static AlertDialog.Builder confirmBuilder(Context context, String title, String message, String positive,
			String negative, final ConfirmCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(TextUtils.isEmpty(positive) ? "确定" : positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callback != null) {
					callback.confirm(null);
				}
			}
		});
		if (!TextUtils.isEmpty(negative)) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (callback != null) {
						callback.cancle();
					}
				}
			});
		}
		return builder;
	}

	public static void showConfirmDialog(Context context, String positive, String negative, String message,
			int type, boolean cancelable, ConfirmCallback callback) {
		showConfirmDialog(context, positive, negative, message, type, 0, cancelable, callback);
	}

	public static void showConfirmDialog(Context context, String positive, String negative, String message,
			int type, ConfirmCallback callback) {
		showConfirmDialog(context, positive, negative, message, type, 0, true, callback);
	}

	/** One-button message dialog: the button text and the message. */
	public static void showConfirmDialog(Context context, String button, String message, int type,
			ConfirmCallback callback) {
		showConfirmDialog(context, button, null, message, type, 0, true, callback);
	}

	/** The message with "确定" / "取消". */
	public static void showConfirmDialog(Context context, String message, int type, ConfirmCallback callback) {
		showConfirmDialog(context, "确定", "取消", message, type, 0, true, callback);
	}

	public static void showConfirmDialog(Context context, String message, int type, boolean cancelable,
			ConfirmCallback callback) {
		showConfirmDialog(context, "确定", "取消", message, type, 0, cancelable, callback);
	}

	/** Title and message with "确定" / "取消". */
	public static void showConfirmDialog(Context context, String title, String message, ConfirmCallback callback) {
		if (!canShow(context)) {
			return;
		}
		showDialogSafely(confirmBuilder(context, title, message, "确定", "取消", callback).create());
	}

	/** Input dialog (title of the recorded MV): confirm gets the typed text. */
	public static void showConfirmDialog(Context context, ConfirmCallback callback) {
		showInputDialog(context, "请输入标题", callback);
	}

	/** LiveUtils twin: title and message with one "确定" button. */
	public static void showAlertDialog(Activity activity, String title, String message, ConfirmCallback callback) {
		if (!canShow(activity)) {
			return;
		}
		showDialogSafely(confirmBuilder(activity, title, message, "确定", null, callback).setCancelable(false).create());
	}

	/** A message with one "确定" button and no callback. */
	public static void showAlertDialog(Activity activity, String message) {
		showConfirmDialog(activity, "确定", null, message, 1, 0, true, null);
	}

	/** Title and message with one "知道了" button. */
	public static void showTipDialog(Activity activity, String title, String message, final OnDialogClickListener listener) {
		if (!canShow(activity)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick((Dialog) dialog, which);
				}
			}
		});
		showDialogSafely(builder.create());
	}

	/**
	 * Confirm dialog of a noble purchase: the anchor's image (loaded into the dialog), the name
	 * and the content; empty button texts mean "确定" / "取消".
	 */
	public static void showConfirm(Context context, String imageUrl, String name, String content,
			String positive, String negative, final ConfirmCallback callback) {
		if (!canShow(context)) {
			return;
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = dip2px(context, 16);
		layout.setPadding(pad, pad, pad, pad);
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageView image = new ImageView(context);
			int size = dip2px(context, 60);
			layout.addView(image, new LinearLayout.LayoutParams(size, size));
			try {
				ZalvoTiaApplication.displayImage(image, imageUrl);
			} catch (Exception e) {
				// no image loader
			}
		}
		TextView nameView = new TextView(context);
		nameView.setText(name);
		layout.addView(nameView);
		TextView contentView = new TextView(context);
		contentView.setText(content);
		layout.addView(contentView);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setPositiveButton(TextUtils.isEmpty(positive) ? "确定" : positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callback != null) {
					callback.confirm(null);
				}
			}
		});
		builder.setNegativeButton(TextUtils.isEmpty(negative) ? "取消" : negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancle();
				}
			}
		});
		showDialogSafely(builder.create());
	}

	private interface TextResult {
		void onText(String text);

		void onCancel();
	}

	private static void showInput(Context context, String title, final TextResult result) {
		if (!canShow(context)) {
			return;
		}
		final EditText input = new EditText(context);
		input.setSingleLine(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = input.getText().toString().trim();
				dialog.dismiss();
				result.onText(text);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				result.onCancel();
			}
		});
		showDialogSafely(builder.create());
	}

	public static void showInputDialog(Context context, String title, final ConfirmCallback callback) {
		showInput(context, title, new TextResult() {
			@Override
			public void onText(String text) {
				if (callback != null) {
					callback.confirm(text);
				}
			}

			@Override
			public void onCancel() {
				if (callback != null) {
					callback.cancle();
				}
			}
		});
	}

	/** Text input dialog with the title; onConfirm gets the typed (trimmed) text. */
	public static void showInputDialog(Context context, String title, final InputCallback callback) {
		showInput(context, title, new TextResult() {
			@Override
			public void onText(String text) {
				if (callback != null) {
					callback.onConfirm(text);
				}
			}

			@Override
			public void onCancel() {
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
	}

	/** Asks for a rating: "去评分" opens the app's store page, the answer is remembered. */
	public static void showRatingDialog(final Activity activity) {
		if (!canShow(activity)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("给我们评分");
		builder.setMessage("喜欢就给个好评吧！");
		builder.setPositiveButton("去评分", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RatingPrefs.setUseRating(1);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					showToast("未找到应用市场");
				}
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RatingPrefs.setFirstUseTime(System.currentTimeMillis());
			}
		});
		showDialogSafely(builder.create());
	}

	/* ------------------------------------------------------------------ */
	/* activity transitions                                                */
	/* ------------------------------------------------------------------ */

	/** Closes the activity (no-op for a finishing one). */
	public static void finishActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
			overrideTransition(activity, true);
		}
	}

	public static void goBack(Activity activity) {
		if (activity != null) {
			hideSoftInput(activity);
			finishActivity(activity);
		}
	}

	/** Closes the page; fade = cross-fade instead of the default transition. */
	public static void closePage(Activity activity, boolean fade) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.finish();
		if (fade) {
			activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		}
	}

	/** Page transition: closing = push down, otherwise the page comes up from the bottom. */
	public static void overrideTransition(Activity activity, boolean closing) {
		if (activity == null) {
			return;
		}
		if (closing) {
			activity.overridePendingTransition(0, R.anim.push_bottom_out);
		} else {
			activity.overridePendingTransition(R.anim.push_bottom_in, 0);
		}
	}

	/** Sends the app to the background (the home screen). */
	public static void backToHome(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(home);
		} catch (Exception e) {
			LogUtil.info(TAG, "no home: " + e);
		}
	}

	/* ------------------------------------------------------------------ */
	/* navigation                                                          */
	/* ------------------------------------------------------------------ */

	/** Room types shown by the deluxe (multi-mic / PC) room; the others use the mobile room. */
	public static boolean isDeluxeRoomType(int roomType) {
		return roomType == 1 || roomType == 2 || roomType == 3 || roomType == 4;
	}

	private static int toInt(Object value, int def) {
		if (value == null) {
			return def;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		String s = value.toString().trim();
		if (s.length() == 0) {
			return def;
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	private static long toLong(Object value, long def) {
		if (value == null) {
			return def;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String s = value.toString().trim();
		if (s.length() == 0) {
			return def;
		}
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	private static String toStr(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * Opens a live room from its bundle: "roomId" (String), "roomType" (int), "isPlay"
	 * (String), "nickname" and "mb_anchor" (AnchorInfo). Missing keys are filled from mb_anchor.
	 * Deluxe room types open LiveRoomActivity with DeluxeRoomLiveFragment, the others
	 * MBLiveRoomActivity with MbLiveRoomFragment; the bundle is the fragment's arguments.
	 */
	public static void startLiveRoom(Context context, Bundle bundle) {
		if (context == null) {
			return;
		}
		if (bundle == null) {
			bundle = new Bundle();
		}
		Object anchorObj = bundle.getSerializable("mb_anchor");
		if (anchorObj instanceof AnchorInfo) {
			AnchorInfo anchor = (AnchorInfo) anchorObj;
			if (!bundle.containsKey("roomId")) {
				bundle.putString("roomId", toStr(anchor.getRid()));
			}
			if (!bundle.containsKey("roomType")) {
				bundle.putInt("roomType", toInt(anchor.getRoomType(), 0));
			}
			if (!bundle.containsKey("isPlay")) {
				bundle.putString("isPlay", String.valueOf(toInt(anchor.getStatus(), 0)));
			}
			if (!bundle.containsKey("nickname")) {
				bundle.putString("nickname", toStr(anchor.getNickname()));
			}
		}
		String roomId = bundle.getString("roomId");
		if (TextUtils.isEmpty(roomId) || "0".equals(roomId)) {
			showToast("房间不存在");
			return;
		}
		int roomType = bundle.getInt("roomType", 0);
		if (!bundle.containsKey("mb_anchor")) {
			AnchorInfo anchor = new AnchorInfo();
			anchor.setRid(roomId);
			anchor.setRoomType(roomType);
			anchor.setStatus(toInt(bundle.getString("isPlay"), 0));
			anchor.setNickname(bundle.getString("nickname"));
			bundle.putSerializable("mb_anchor", (Serializable) anchor);
		}
		Intent intent;
		if (isDeluxeRoomType(roomType)) {
			intent = new Intent(context, LiveRoomActivity.class);
			intent.putExtra("CLASSFRAMENT", DeluxeRoomLiveFragment.class);
		} else {
			intent = new Intent(context, MBLiveRoomActivity.class);
			intent.putExtra("CLASSFRAMENT", MbLiveRoomFragment.class);
		}
		intent.putExtra("bundle", bundle);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Opens the room of type roomType with id rid; isPlay 1 = live now. */
	public static void startLiveRoom(Context context, int roomType, String rid, int isPlay, String nickname) {
		Bundle bundle = new Bundle();
		bundle.putString("roomId", rid);
		bundle.putInt("roomType", roomType);
		bundle.putString("isPlay", String.valueOf(isPlay));
		bundle.putString("nickname", nickname == null ? "" : nickname);
		AnchorInfo anchor = new AnchorInfo();
		anchor.setRid(rid);
		anchor.setRoomType(roomType);
		anchor.setStatus(isPlay);
		anchor.setNickname(nickname == null ? "" : nickname);
		bundle.putSerializable("mb_anchor", (Serializable) anchor);
		startLiveRoom(context, bundle);
	}

	public static void startLiveRoom(Context context, Object roomType, Object rid, Object isPlay, Object nickname) {
		startLiveRoom(context, toInt(roomType, 0), toStr(rid), toInt(isPlay, 0), toStr(nickname));
	}

	/** Opens the anchor's room (its type, id, live status and name). */
	public static void startLiveRoom(Context context, AnchorInfo anchor) {
		if (anchor == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("mb_anchor", (Serializable) anchor);
		startLiveRoom(context, bundle);
	}

	/** Opens the claw-machine room (DollRoomFragment reads "wwj_anchor"). */
	public static void enterWwjRoom(Context context, WwjAnchor anchor) {
		if (context == null || anchor == null) {
			return;
		}
		if (!isLoggedIn()) {
			gotoLogin(context);
			return;
		}
		Intent intent = new Intent(context, SubPageActivity.class);
		intent.putExtra("CLASSFRAMENT", DollRoomFragment.class);
		intent.putExtra("wwj_anchor", (Serializable) anchor);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Opens the short-video recorder (login needed). */
	public static void openRecordPage(Activity activity) {
		if (activity == null) {
			return;
		}
		if (!isLoggedIn()) {
			startLogin(activity);
			return;
		}
		Intent intent = new Intent(activity, TXUGCVideoRecordActivity.class);
		activity.startActivity(intent);
	}

	/** Opens a screen of the old live-show tabs (live hall, discovery, dynamic centre) in SubPageActivity. */
	public static void openSubPage(Activity activity, Class<?> fragment) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, SubPageActivity.class);
		intent.putExtra("CLASSFRAMENT", fragment);
		activity.startActivity(intent);
	}

	/** Opens the topic (video activity) page: MicroVideoActivityFragment with "actid". */
	public static void openTopic(Activity activity, int topicId) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, SubPageActivity.class);
		intent.putExtra("CLASSFRAMENT", MicroVideoActivityFragment.class);
		intent.putExtra("actid", topicId);
		activity.startActivity(intent);
	}

	public static void openTopic(Activity activity, Object topicId) {
		openTopic(activity, toInt(topicId, 0));
	}

	/** Opens the personal centre ("我的": wallet, tasks, guards, settings); login first. */
	public static void openMinePage(Activity activity) {
		if (activity == null) {
			return;
		}
		if (!isLoggedIn()) {
			startLogin(activity);
			return;
		}
		Intent intent = new Intent(activity, SubPageActivity.class);
		intent.putExtra("CLASSFRAMENT", PersonalFragment.class);
		activity.startActivity(intent);
	}

	/** Opens the zodiac game; true when it was opened. */
	public static boolean openZodiacGame(Activity activity) {
		return openGame(activity, ZodiacActivity.GAME_ZODIAC);
	}

	/** Opens Cupid's Arrow; true when it was opened. */
	public static boolean openCupidGame(Activity activity) {
		return openGame(activity, ZodiacActivity.GAME_CUPID);
	}

	private static boolean openGame(Activity activity, int game) {
		if (activity == null) {
			return false;
		}
		if (!isLoggedIn()) {
			showLoginDialog(activity, "登录后才能玩游戏哦");
			return false;
		}
		if (isGameRunning()) {
			return false;
		}
		Intent intent = new Intent(activity, ZodiacActivity.class);
		intent.putExtra("game", game);
		activity.startActivity(intent);
		return true;
	}

	/** Opens a QQ chat with the number (QQ must be installed). */
	public static void openQQChat(Activity activity, Object qqNumber) {
		String qq = toStr(qqNumber).trim();
		if (activity == null || TextUtils.isEmpty(qq)) {
			return;
		}
		String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			showToast("请先安装QQ");
		}
	}

	/** Opens the dialer with the number. */
	public static void callPhone(String phone, Activity activity) {
		if (activity == null || TextUtils.isEmpty(phone)) {
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		} catch (Exception e) {
			showToast("无法拨打电话");
		}
	}

	/* ------------------------------------------------------------------ */
	/* follow                                                              */
	/* ------------------------------------------------------------------ */

	/**
	 * Sends user/subscribeFollow: identify 1 follows uid, 2 unfollows. The reply is read as a
	 * BaseResultInfo and handed to the callback (null when it can't be read); a network failure
	 * shows a toast.
	 */
	public static void sendFollowRequest(final Context context, String uid, String token, int identify,
			final boolean showProgress, final FollowResultCallback callback) {
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		final Dialog progress = showProgress && context instanceof Activity
				? createLoadingDialog(context, "处理中...", true) : null;
		if (progress != null) {
			showDialogSafely(progress);
		}
		RequestParams params = new RequestParams();
		params.put("followuid", uid);
		params.put("identify", identify);
		if (!TextUtils.isEmpty(token)) {
			params.put("token", token);
		}
		NSHttpClient.getInstance().get(FOLLOW_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismiss(progress);
				BaseResultInfo info = null;
				try {
					info = new Gson().fromJson(responseString, BaseResultInfo.class);
				} catch (Exception e) {
					LogUtil.info(TAG, "follow reply: " + e);
				}
				if (callback != null) {
					callback.onSuccess(info);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismiss(progress);
				showToast("网络连接超时，请重试");
				if (callback != null) {
					callback.onFailure(responseString);
				}
			}
		});
	}

	private static void dismiss(Dialog dialog) {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// gone
			}
		}
	}

	/**
	 * Unfollows uid. A true-love fan (loveState > 0) loses the fan club with the follow, so a
	 * confirm dialog asks first; confirmFirst asks in every case.
	 */
	public static void cancelFollow(final Context context, int loveState, final String uid, final String token,
			final boolean confirmFirst, final FollowResultCallback callback) {
		if (!isLoggedIn()) {
			gotoLogin(context);
			return;
		}
		if ((loveState > 0 || confirmFirst) && context instanceof Activity) {
			String msg = loveState > 0 ? "取消关注将同时退出TA的真爱团，确定取消关注吗？" : "确定取消关注吗？";
			showConfirmDialog(context, "确定", "取消", msg, 1, new ConfirmCallback() {
				@Override
				public void confirm(String text) {
					sendFollowRequest(context, uid, token, 2, true, callback);
				}
			});
			return;
		}
		sendFollowRequest(context, uid, token, 2, false, callback);
	}

	public static void cancelFollow(Context context, boolean loveState, String uid, String token,
			boolean confirmFirst, FollowResultCallback callback) {
		cancelFollow(context, loveState ? 1 : 0, uid, token, confirmFirst, callback);
	}

	public static void cancelFollow(Context context, Object loveState, Object uid, String token,
			boolean confirmFirst, FollowResultCallback callback) {
		cancelFollow(context, toInt(loveState, 0), toStr(uid), token, confirmFirst, callback);
	}

	/** Follows (identify 1) or unfollows (2) uid. */
	public static void followAnchor(Context context, Object uid, String token, boolean showProgress,
			FollowResultCallback callback, int identify) {
		if (!isLoggedIn()) {
			gotoLogin(context);
			return;
		}
		sendFollowRequest(context, toStr(uid), token, identify, showProgress, callback);
	}

	/* ------------------------------------------------------------------ */
	/* signing                                                             */
	/* ------------------------------------------------------------------ */

	/** Lower-case hex MD5 of the UTF-8 bytes of s. */
	public static String md5(String s) {
		if (s == null) {
			s = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				int v = b & 0xFF;
				if (v < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The request signature "ncode": md5(SIGN_KEY + the concatenated signed fields), where the
	 * callers concatenate token + imei + os + reqtime (token only when logged in).
	 */
	public static String sign(String content) {
		return md5(SIGN_KEY + (content == null ? "" : content));
	}

	/** Request time for reqtime/ncode: milliseconds since the epoch. */
	public static String getReqTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/* ------------------------------------------------------------------ */
	/* dp / px / measuring                                                 */
	/* ------------------------------------------------------------------ */

	private static float density(Context context) {
		Context ctx = context != null ? context : appContext();
		if (ctx == null) {
			return 1f;
		}
		return ctx.getResources().getDisplayMetrics().density;
	}

	/** dp to px, rounded. */
	public static int dip2px(Context context, float dp) {
		float d = density(context);
		return (int) (dp * d + (dp >= 0 ? 0.5f : -0.5f));
	}

	/** A dimension in px (from getDimension) as a whole px value. */
	public static int convertDimension(Context context, float px) {
		return (int) (px + 0.5f);
	}

	/** Width in px of text drawn with the view's paint. */
	public static int getTextWidth(TextView view, String text) {
		if (view == null || text == null) {
			return 0;
		}
		Paint paint = view.getPaint();
		return (int) Math.ceil(paint.measureText(text));
	}

	/** Full height of a list with all rows measured (for lists inside scroll views). */
	public static int getListViewHeight(ListView listView) {
		if (listView == null) {
			return 0;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int total = 0;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth() : 0,
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			if (item == null) {
				continue;
			}
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		total += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params != null) {
			params.height = total;
			listView.setLayoutParams(params);
		}
		return total;
	}

	/** Sets the view to a square of sizeDp. */
	public static void resizeView(View view, int sizeDp) {
		if (view == null) {
			return;
		}
		int px = dip2px(view.getContext(), sizeDp);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(px, px);
		} else {
			params.width = px;
			params.height = px;
		}
		view.setLayoutParams(params);
	}

	/** Enlarges the touch area of the view by extraDp on each side. */
	public static void expandTouchArea(final View view, final int extraDp) {
		if (view == null || !(view.getParent() instanceof View)) {
			return;
		}
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				int extra = dip2px(view.getContext(), extraDp);
				bounds.top -= extra;
				bounds.bottom += extra;
				bounds.left -= extra;
				bounds.right += extra;
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}

	/** Scrolls the list to position (tag is the caller's log tag). */
	public static void scrollToPosition(String tag, final ListView listView, final int position) {
		if (listView == null || position < 0) {
			return;
		}
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(position);
			}
		});
	}

	/* ------------------------------------------------------------------ */
	/* keyboard                                                            */
	/* ------------------------------------------------------------------ */

	private static InputMethodManager imm(Context context) {
		Context ctx = context != null ? context : appContext();
		return ctx == null ? null : (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** Hides the soft keyboard of the activity's focused view (any context: all input). */
	public static void hideSoftInput(Context context) {
		InputMethodManager manager = imm(context);
		if (manager == null) {
			return;
		}
		if (context instanceof Activity) {
			View focus = ((Activity) context).getCurrentFocus();
			if (focus != null) {
				manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				return;
			}
			View decor = ((Activity) context).getWindow() != null ? ((Activity) context).getWindow().getDecorView() : null;
			if (decor != null) {
				manager.hideSoftInputFromWindow(decor.getWindowToken(), 0);
				return;
			}
		}
		if (manager.isActive()) {
			manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideSoftInput(Context context, EditText editText) {
		InputMethodManager manager = imm(context);
		if (manager != null && editText != null) {
			manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} else {
			hideSoftInput(context);
		}
	}

	/** Shows the soft keyboard for the focused view. */
	public static void showSoftInput(Context context) {
		InputMethodManager manager = imm(context);
		if (manager == null) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
			manager.showSoftInput(((Activity) context).getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
		} else {
			manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	public static void toggleSoftInput(Context context) {
		InputMethodManager manager = imm(context);
		if (manager != null) {
			manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/* ------------------------------------------------------------------ */
	/* view styling                                                        */
	/* ------------------------------------------------------------------ */

	private static final View.OnTouchListener PRESS_EFFECT = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.6f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1f);
				break;
			default:
				break;
			}
			return false;
		}
	};

	/** Dims the view while it is pressed. */
	public static void setClickEffect(View view) {
		if (view != null) {
			view.setOnTouchListener(PRESS_EFFECT);
		}
	}

	/**
	 * A radio button drawn as a rounded outline in color, filled with color when checked; the
	 * characters start..end of its text are drawn smaller (the price note).
	 */
	public static void styleRadioButton(RadioButton button, int color, int start, int end) {
		if (button == null) {
			return;
		}
		float radius = dip2px(button.getContext(), 4);
		int stroke = Math.max(1, dip2px(button.getContext(), 1));
		GradientDrawable normal = new GradientDrawable();
		normal.setCornerRadius(radius);
		normal.setStroke(stroke, color);
		normal.setColor(Color.TRANSPARENT);
		GradientDrawable checked = new GradientDrawable();
		checked.setCornerRadius(radius);
		checked.setStroke(stroke, color);
		checked.setColor(color);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_checked}, checked);
		states.addState(new int[]{}, normal);
		button.setBackgroundDrawable(states);
		button.setButtonDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
		CharSequence text = button.getText();
		if (text != null && start >= 0 && end > start && end <= text.length()) {
			SpannableStringBuilder sb = new SpannableStringBuilder(text);
			sb.setSpan(new android.text.style.RelativeSizeSpan(0.8f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			button.setText(sb);
		}
	}

	/** Makes the status bar see-through (web game pages). */
	public static void initStatusBar(Context context) {
		if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/** Lets web pages keep cookies (the room's activity page). */
	public static void prepareWebContext(Context context) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.createInstance(context);
			}
			CookieManager.getInstance().setAcceptCookie(true);
		} catch (Exception e) {
			LogUtil.info(TAG, "cookies: " + e);
		}
	}

	/* ------------------------------------------------------------------ */
	/* levels                                                              */
	/* ------------------------------------------------------------------ */

	/** Highest i with table[i] <= value. */
	private static int levelIn(long[] table, long value) {
		int level = 0;
		for (int i = 0; i < table.length; i++) {
			if (value >= table[i]) {
				level = i;
			} else {
				break;
			}
		}
		return level;
	}

	private static int clamp(int value, int max) {
		if (value < 0) {
			return 0;
		}
		return value > max ? max : value;
	}

	/** Wealth level reached with this wealth (coins spent). */
	public static int getWealthLevel(long wealth) {
		return levelIn(WEALTH_LEVEL_COINS, wealth);
	}

	public static int getWealthLevel(Object wealth) {
		return getWealthLevel(toLong(wealth, 0));
	}

	/** Rich users (wealth level 10 and more) get the highlighted chat line. */
	public static final int RICH_LEVEL = 10;

	public static boolean isRichUser(Object wealth) {
		return getWealthLevel(toLong(wealth, 0)) >= RICH_LEVEL;
	}

	/** Anchor level reached with this credit (coins received). */
	public static int getAnchorLevel(long credit) {
		return levelIn(ANCHOR_LEVEL_CREDITS, credit);
	}

	public static int getAnchorLevel(Object credit) {
		return getAnchorLevel(toLong(credit, 0));
	}

	private static long toNext(long[] table, long value) {
		int level = levelIn(table, value);
		if (level >= table.length - 1) {
			return 0;
		}
		return table[level + 1] - value;
	}

	private static long inLevel(long[] table, long value) {
		int level = levelIn(table, value);
		return Math.max(0, value - table[level]);
	}

	/** Credit still needed for the next anchor level (0 at the top level). */
	public static long getCreditToNextLevel(Object credit) {
		return toNext(ANCHOR_LEVEL_CREDITS, toLong(credit, 0));
	}

	/** Credit earned inside the current anchor level. */
	public static long getCoinsInLevel(Object credit) {
		return inLevel(ANCHOR_LEVEL_CREDITS, toLong(credit, 0));
	}

	/** Icon of a wealth level. */
	public static int getWealthLevelIcon(int level) {
		return WEALTH_LEVEL_ICONS[clamp(level, WEALTH_LEVEL_ICONS.length - 1)];
	}

	public static int getWealthLevelIcon(Object level) {
		return getWealthLevelIcon(toInt(level, 0));
	}

	/** Icon of an anchor level. */
	public static int getAnchorLevelIcon(int level) {
		return ANCHOR_LEVEL_ICONS[clamp(level, ANCHOR_LEVEL_ICONS.length - 1)];
	}

	public static int getAnchorLevelIcon(Object level) {
		return getAnchorLevelIcon(toInt(level, 0));
	}

	/** Family leader badge (family role level). */
	public static int getLeaderLevelRes(int level) {
		return FAMILY_ROLE_ICONS[clamp(level, FAMILY_ROLE_ICONS.length - 1)];
	}

	public static int getVipIcon(long vipId) {
		int index = (int) (vipId - VIP_ID_BASE);
		if (index < 0 || index >= VIP_ICONS.length) {
			return R.drawable.transparent;
		}
		return VIP_ICONS[index];
	}

	/** Guard icon of the guard type (guardId 90001..90004). */
	public static int getGuardIcon(long guardId, int guardLevel) {
		int index = (int) (guardId - GUARD_ID_BASE);
		if (index < 0 || index >= GUARD_ICONS.length) {
			return R.drawable.transparent;
		}
		return GUARD_ICONS[index];
	}

	public static int getManageLevelIcon(Object level) {
		return MANAGE_LEVEL_ICONS[clamp(toInt(level, 0), MANAGE_LEVEL_ICONS.length - 1)];
	}

	/**
	 * PK rank icon: the dan's badge (dan 1..3; grade and stars are drawn separately), -1 when
	 * the dan or grade is not a ranked one.
	 */
	public static int getRankLevelIcon(Object dan, Object grade, Object star) {
		int d = toInt(dan, 0);
		if (d < 1 || d > PK_RANK_ICONS.length || toInt(grade, 0) < 1) {
			return -1;
		}
		return PK_RANK_ICONS[d - 1];
	}

	private static void setIcon(ImageView view, int res) {
		if (view == null) {
			return;
		}
		view.setVisibility(View.VISIBLE);
		view.setImageResource(res);
	}

	/** Shows the icon of the wealth level given as text. */
	public static void setWealthLevelIcon(Object level, ImageView view) {
		setIcon(view, getWealthLevelIcon(toInt(level, 0)));
	}

	/** Shows the wealth level icon reached with this wealth (coins spent). */
	public static void setWealthLevel(Object wealth, ImageView view) {
		setIcon(view, getWealthLevelIcon(getWealthLevel(toLong(wealth, 0))));
	}

	/** Shows the icon of the anchor level given as text. */
	public static void setAnchorLevelIcon(Object level, ImageView view) {
		setIcon(view, getAnchorLevelIcon(toInt(level, 0)));
	}

	/** Shows the anchor level icon reached with this credit (coins received). */
	public static void showAnchorLevel(Object credit, ImageView view) {
		setIcon(view, getAnchorLevelIcon(getAnchorLevel(toLong(credit, 0))));
	}

	/** Guard type icon of the guard gid. */
	public static void setGuardTypeIcon(Object level, Object gid, ImageView view) {
		setIcon(view, getGuardIcon(toLong(gid, 0), toInt(level, 0)));
	}

	public static void setPkRankBadge(ImageView view, int rank) {
		setIcon(view, PK_RANK_ICONS[clamp(rank - 1, PK_RANK_ICONS.length - 1)]);
	}

	public static void setPkLevelStar(ImageView view, int stars) {
		setIcon(view, PK_STAR_ICONS[clamp(stars - 1, PK_STAR_ICONS.length - 1)]);
	}

	/** A one-digit number as an image (two or more digits show the last digit). */
	public static void showNumberImage(int number, ImageView view) {
		setIcon(view, NUMBER_ICONS[Math.abs(number) % 10]);
	}

	/** Family member type badge with the family's badge text. */
	public static void setMemberBadge(Object memberType, TextView view, String badge) {
		if (view == null) {
			return;
		}
		int type = toInt(memberType, 0);
		view.setText(badge == null ? "" : badge);
		view.setBackgroundResource(FAMILY_ROLE_ICONS[clamp(type, FAMILY_ROLE_ICONS.length - 1)]);
		view.setVisibility(TextUtils.isEmpty(badge) ? View.GONE : View.VISIBLE);
	}

	/** True-love badge: the title on the love level's badge. */
	public static void setBadgeStyle(String title, Object loveLevel, TextView view) {
		if (view == null) {
			return;
		}
		view.setText(title == null ? "" : title);
		view.setBackgroundResource(LOVE_LEVEL_ICONS[clamp(toInt(loveLevel, 0), LOVE_LEVEL_ICONS.length - 1)]);
	}

	/* ------------------------------------------------------------------ */
	/* games                                                               */
	/* ------------------------------------------------------------------ */

	/** Cupid result icon (1..11). */
	public static int getWinIconResId(Object winId) {
		return CUPID_ICONS[clamp(toInt(winId, 1) - 1, CUPID_ICONS.length - 1)];
	}

	/** Cupid result as text: "N号", 11 = Athena. */
	public static String formatResultText(Object result) {
		int id = toInt(result, 0);
		if (id == CUPID_ICONS.length) {
			return CUPID_ALL_WIN_NAME;
		}
		return id + "号";
	}

	/** Gift id under which a Cupid result shows in the chat list. */
	public static int winIdToGid(Object winId) {
		return CUPID_GID_BASE + toInt(winId, 0);
	}

	/** android.resource:// uri of a drawable. */
	public static String drawableToUri(int resId) {
		Context ctx = appContext();
		String pkg = ctx != null ? ctx.getPackageName() : "com.ixvavel.sixninexiu";
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + pkg + "/" + resId;
	}

	/* ------------------------------------------------------------------ */
	/* text and number formatting                                          */
	/* ------------------------------------------------------------------ */

	public static boolean isNotEmpty(String s) {
		return s != null && s.trim().length() > 0 && !"null".equals(s.trim());
	}

	public static boolean isValidString(Object s) {
		return s != null && isNotEmpty(s.toString());
	}

	/** Nickname of 2..12 characters. */
	public static boolean isValidNickname(Object nickname) {
		if (!isValidString(nickname)) {
			return false;
		}
		int len = nickname.toString().trim().length();
		return len >= 2 && len <= 12;
	}

	public static boolean isNumeric(String s) {
		return s != null && s.length() > 0 && s.matches("[0-9]+");
	}

	public static boolean isNumeric(Object s) {
		return s != null && isNumeric(s.toString());
	}

	/** Mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNumber(String s) {
		return s != null && s.trim().matches("1[3-9][0-9]{9}");
	}

	/** A positive whole price. */
	public static boolean isValidPrice(String s) {
		return isNumeric(s) && toLong(s, 0) > 0;
	}

	public static boolean isUidValid(Object uid) {
		return toLong(uid, 0) > 0;
	}

	/** A JSON reply with a code. */
	public static boolean isValidResponse(String response) {
		if (TextUtils.isEmpty(response)) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(response);
			return json.has("code");
		} catch (Exception e) {
			return false;
		}
	}

	/** GB2312 section/position codes where the pinyin initials a..z (no i, u, v) start. */
	private static final int[] GB_INITIAL_BOUNDS = {
			1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
			3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590
	};
	private static final String GB_INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/**
	 * Index letter of a name for the friend list: its first letter upper-cased, the pinyin
	 * initial of a first Chinese character (level-1 GB2312 characters), "#" for anything else.
	 */
	public static String getFirstCase(Object text) {
		String s = toStr(text).trim();
		if (s.length() == 0) {
			return "#";
		}
		char c = s.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length == 2) {
				int code = ((b[0] & 0xFF) - 160) * 100 + ((b[1] & 0xFF) - 160);
				for (int i = 0; i < GB_INITIALS.length(); i++) {
					if (code >= GB_INITIAL_BOUNDS[i] && code < GB_INITIAL_BOUNDS[i + 1]) {
						return String.valueOf(GB_INITIALS.charAt(i));
					}
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// no GB2312 charset
		}
		return "#";
	}

	/** The own nickname in a text is replaced by "我". */
	public static String replaceNickname(String text, Object myNickname) {
		String mine = toStr(myNickname);
		if (text == null || mine.length() == 0) {
			return text;
		}
		return text.replace(mine, "我");
	}

	public static String formatSelfName(String name, Object myNickname) {
		if (name != null && name.equals(toStr(myNickname))) {
			return "我";
		}
		return name;
	}

	private static String trimZero(String s) {
		if (s.indexOf('.') >= 0) {
			s = s.replaceAll("0+$", "");
			if (s.endsWith(".")) {
				s = s.substring(0, s.length() - 1);
			}
		}
		return s;
	}

	/** A count like 12345 as "1.2万", 123456789 as "1.2亿". */
	public static String formatCount(Object count) {
		long n = toLong(count, 0);
		if (n >= 100000000L) {
			return formatHundredMillion(n / 100000000.0);
		}
		if (n >= 10000L) {
			return formatTenThousand(n / 10000.0);
		}
		return String.valueOf(n);
	}

	/** value (in 万) with one decimal, e.g. 1.25 -> "1.2万". */
	public static String formatTenThousand(double value) {
		DecimalFormat df = new DecimalFormat("0.0");
		df.setRoundingMode(java.math.RoundingMode.DOWN);
		return trimZero(df.format(value)) + "万";
	}

	public static String formatHundredMillion(double value) {
		DecimalFormat df = new DecimalFormat("0.0");
		df.setRoundingMode(java.math.RoundingMode.DOWN);
		return trimZero(df.format(value)) + "亿";
	}

	/** Seconds as mm:ss (hh:mm:ss from one hour). */
	public static String formatTime(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		int h = seconds / 3600;
		int m = (seconds % 3600) / 60;
		int s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	public static String formatTime(long seconds) {
		return formatTime((int) seconds);
	}

	public static String formatTime(Object seconds) {
		return formatTime(toInt(seconds, 0));
	}

	public static String formatTime(Context context, int seconds) {
		return formatTime(seconds);
	}

	public static String formatTime(Context context, Object seconds) {
		return formatTime(toInt(seconds, 0));
	}

	/** Remaining seconds as "X天X小时", "X小时X分" or "X分X秒". */
	public static String formatRemainTime(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		long d = seconds / 86400;
		long h = (seconds % 86400) / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if (d > 0) {
			return d + "天" + h + "小时";
		}
		if (h > 0) {
			return h + "小时" + m + "分";
		}
		return m + "分" + s + "秒";
	}

	public static String formatRemainTime(Object seconds) {
		return formatRemainTime(toLong(seconds, 0));
	}

	/** A date given as seconds / milliseconds since the epoch or as text, as yyyy-MM-dd. */
	public static String formatDate(Object date) {
		if (date == null) {
			return "";
		}
		long t = toLong(date, -1);
		if (t < 0) {
			return date.toString();
		}
		if (t < 100000000000L) {
			t *= 1000;
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(t));
	}

	/** Today as yyyy-MM-dd. */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getTomorrowDate() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** Now as yyyyMMddHHmmss (file names). */
	public static String getTimeString() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	public static String getLogFileName() {
		return "log_" + getCurrentDate() + ".txt";
	}

	/**
	 * Colour-bar / emote tokens matching pattern (e.g. "[#colorbar3#]") drawn as the token's
	 * name in the colour-bar colour.
	 */
	public static SpannableStringBuilder parseEmotes(Context context, String text, String pattern) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
		if (text == null || pattern == null) {
			return sb;
		}
		Matcher m = Pattern.compile(pattern).matcher(text);
		while (m.find()) {
			sb.setSpan(new ForegroundColorSpan(Color.rgb(0xFF, 0x2F, 0x58)), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

	/* ------------------------------------------------------------------ */
	/* user / web info                                                     */
	/* ------------------------------------------------------------------ */

	/** The logged-in user's data for the H5 pages (WebViewInterface.getUserData). */
	public static HtmlUserInfo getHtmlUserInfo(String rid) {
		JSONObject json = new JSONObject();
		try {
			json.put("rid", rid == null ? "" : rid);
			json.put("imei", toStr(ZalvoTiaApplication.IMEIcode));
			json.put("os", 1);
			UserBase user = ZalvoTiaApplication.mUserBase;
			if (user != null) {
				json.put("uid", String.valueOf(user.getUid()));
				json.put("token", toStr(user.getToken()));
				json.put("nickname", toStr(user.getNickname()));
				json.put("headimage", toStr(user.getHeadimage120()));
				json.put("wealthlevel", user.getWealthlevel());
			}
		} catch (Exception e) {
			LogUtil.info(TAG, "html info: " + e);
		}
		return new Gson().fromJson(json.toString(), HtmlUserInfo.class);
	}

	/** Keeps the first entry of each uid. */
	public static void removeDuplicates(List<UserBase> users) {
		if (users == null) {
			return;
		}
		Set<String> seen = new HashSet<String>();
		Iterator<UserBase> it = users.iterator();
		while (it.hasNext()) {
			UserBase u = it.next();
			String key = u == null ? "" : String.valueOf(u.getUid());
			if (!seen.add(key)) {
				it.remove();
			}
		}
	}

	/* ------------------------------------------------------------------ */
	/* preferences                                                         */
	/* ------------------------------------------------------------------ */

	private static SharedPreferences prefs() {
		return appContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Writes value under key in the preferences file called name. */
	public static void saveSharedPreference(Context context, String name, String key, String value) {
		Context ctx = context != null ? context : appContext();
		ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static void saveList(String key, List<String> urls) {
		prefs().edit().putString(key, new Gson().toJson(urls == null ? new ArrayList<String>() : urls)).commit();
	}

	private static List<String> readList(String key) {
		String json = prefs().getString(key, null);
		List<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		try {
			String[] items = new Gson().fromJson(json, String[].class);
			if (items != null) {
				for (String s : items) {
					list.add(s);
				}
			}
		} catch (Exception e) {
			LogUtil.info(TAG, "list: " + e);
		}
		return list;
	}

	/** Badge image urls fetched at start (SplashActivity). */
	public static void saveBadgeUrls(List<String> urls) {
		saveList(KEY_BADGE_URLS, urls);
	}

	public static List<String> getBadgeUrls() {
		return readList(KEY_BADGE_URLS);
	}

	/** Badge urls shown on the personal page. */
	public static List<String> getCachedBadgeUrls() {
		return readList(KEY_CACHED_BADGE_URLS);
	}

	public static void saveCachedBadgeUrls(List<String> urls) {
		saveList(KEY_CACHED_BADGE_URLS, urls);
	}

	/** Numeric city code of a province name (SameCityFragment); 0 = unknown. */
	public static final String[] PROVINCES = {
			"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "上海", "江苏",
			"浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西",
			"海南", "重庆", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏",
			"新疆", "台湾", "香港", "澳门"
	};

	public static int getCityId(Object province) {
		String p = toStr(province);
		if (p.length() == 0) {
			return 0;
		}
		for (int i = 0; i < PROVINCES.length; i++) {
			if (p.startsWith(PROVINCES[i]) || PROVINCES[i].startsWith(p)) {
				return i + 1;
			}
		}
		// a city picked in CitySelectFragment (e.g. 深圳): the code of its province
		Context ctx = appContext();
		if (ctx != null) {
			com.ixvavel.sixninexiu.db.CityCache cache = new com.ixvavel.sixninexiu.db.CityCache(ctx);
			try {
				for (int i = 0; i < PROVINCES.length; i++) {
					if (cache.getCities(PROVINCES[i]).contains(p)) {
						return i + 1;
					}
				}
			} finally {
				cache.close();
			}
		}
		return 0;
	}

	/* ------------------------------------------------------------------ */
	/* device / network                                                    */
	/* ------------------------------------------------------------------ */

	public static boolean isNetworkAvailable(Context context) {
		Context ctx = context != null ? context : appContext();
		if (ctx == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** "wifi", "mobile" or "none". */
	public static String getNetworkingType() {
		Context ctx = appContext();
		if (ctx == null) {
			return "none";
		}
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "mobile";
		}
		return "other";
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/** The cpu's "Hardware" / "Processor" line of /proc/cpuinfo (or the ABI). */
	public static String getCpuInfo() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Hardware") || line.startsWith("Processor") || line.startsWith("model name")) {
					int i = line.indexOf(':');
					return i >= 0 ? line.substring(i + 1).trim() : line.trim();
				}
			}
		} catch (IOException e) {
			// not readable
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return Build.CPU_ABI;
	}

	/** Asks for the permission when it is not granted yet (activity contexts). */
	public static void checkPermission(Context context, String permission) {
		if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
				&& context instanceof Activity) {
			((Activity) context).requestPermissions(new String[]{permission}, 1);
		}
	}

	/**
	 * Reaches the host count times over HTTP and answers a report line per try with the time it
	 * took ("host: N ms" or "host: fail"), for the network check of the feedback page.
	 */
	public static String ping(int count, String host) {
		StringBuilder sb = new StringBuilder();
		if (TextUtils.isEmpty(host)) {
			return "";
		}
		String url = com.ixvavel.sixninexiu.common.net.NSHttpClient.backendUrl(host.startsWith("http") ? host : "http://" + host);
		for (int i = 0; i < count; i++) {
			long start = System.currentTimeMillis();
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);
				conn.getResponseCode();
				sb.append(host).append(": ").append(System.currentTimeMillis() - start).append(" ms\n");
			} catch (Exception e) {
				sb.append(host).append(": fail\n");
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return sb.toString();
	}

	/* ------------------------------------------------------------------ */
	/* files and images                                                    */
	/* ------------------------------------------------------------------ */

	private static File dir(File parent, String name) {
		File f = new File(parent, name);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	private static File baseDir(Context context) {
		Context ctx = context != null ? context : appContext();
		File ext = null;
		try {
			ext = ctx.getExternalFilesDir(null);
		} catch (Exception e) {
			ext = null;
		}
		return ext != null ? ext : ctx.getFilesDir();
	}

	/** Downloaded gift images and effects. */
	public static File getGiftDir(Context context) {
		return dir(baseDir(context), "gift");
	}

	/** Lucky-draw images (the golden-egg images too), which LuckDrawDownLoadService caches. */
	public static File getLuckDrawDir(Context context) {
		return dir(baseDir(context), "luckdraw");
	}

	/** Chat resources (small gift images, colour bars). */
	public static File getResourceDir(Context context) {
		return dir(baseDir(context), "resource");
	}

	/** Cropped / uploaded pictures. */
	public static File getImageCacheDir(Context context) {
		return dir(baseDir(context), "image");
	}

	public static String getImageDir() {
		return getImageCacheDir(appContext()).getAbsolutePath();
	}

	/** Camera pictures. */
	public static String getCameraDir(Context context) {
		return dir(baseDir(context), "camera").getAbsolutePath();
	}

	public static String getPhotoDir(Context context) {
		return dir(baseDir(context), "photo").getAbsolutePath();
	}

	/** Deletes the files in the directory (and its sub directories). */
	public static void clearDirectory(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				clearDirectory(f);
			}
			f.delete();
		}
	}

	private static boolean download(String url, File target) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File tmp = new File(target.getAbsolutePath() + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() / 100 != 2) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			return tmp.renameTo(target);
		} catch (Exception e) {
			LogUtil.info(TAG, "download " + url + ": " + e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// ignore
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (tmp.exists()) {
				tmp.delete();
			}
		}
	}

	private static String fileNameOf(String url) {
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		int slash = name.lastIndexOf('/');
		return slash >= 0 ? name.substring(slash + 1) : name;
	}

	/**
	 * Downloads url into dir under its file name; an existing file is kept unless update is set.
	 * Runs on the calling (service) thread.
	 */
	public static void cacheResource(File dir, String url, boolean update) {
		if (dir == null || TextUtils.isEmpty(url)) {
			return;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File target = new File(dir, fileNameOf(url));
		if (target.exists() && !update) {
			return;
		}
		download(url, target);
	}

	/** Caches url in dir under its file name less the extension, the name the lucky draw looks up. */
	public static void downloadImage(File dir, String url) {
		if (dir == null || TextUtils.isEmpty(url)) {
			return;
		}
		String name = fileNameOf(url);
		File target = new File(dir, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!target.exists()) {
			download(url, target);
		}
	}

	/** Writes the bitmap as JPEG to path. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || TextUtils.isEmpty(path)) {
			return;
		}
		FileOutputStream out = null;
		try {
			File f = new File(path);
			if (f.getParentFile() != null && !f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			LogUtil.info(TAG, "save bitmap: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/** Decodes the picture at path, scaled down to at most 1280 px on its long side. */
	public static Bitmap decodeBitmap(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longSide / sample > 1280) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** JPEG bytes of the bitmap in Base64 (uploads of family posters). */
	public static String bitmapToString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}

	/** File path of a content:// or file:// uri. */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme()) && context != null) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} catch (Exception e) {
				LogUtil.info(TAG, "uri path: " + e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return uri.getPath();
	}

	/** A file:// uri of the picture behind uri (content uris resolved to their file). */
	public static Uri resolvePhotoUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri;
		}
		String path = getPathFromUri(context, uri);
		return TextUtils.isEmpty(path) ? uri : Uri.fromFile(new File(path));
	}

	/** Reads the stream as UTF-8 text (and closes it). */
	public static String readStream(InputStream in) {
		if (in == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			LogUtil.info(TAG, "read: " + e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				} else {
					in.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
		return sb.toString();
	}
}
