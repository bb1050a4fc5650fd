package com.ixvavel.sixninexiu.thridfunc.doutu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.doutu.sdk.net.module.Emotion;
import com.doutu.sdk.net.module.Size;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.thridfunc.doutu.callback.PicsCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker ("斗图") source of the chat panels. init() picks the Doutu ticket: the user's own
 * (UserBase dt_ticket, given with the picture card) or, without one, the app's shared ticket, whose
 * bookmarks the panels do not show. recommend() hands out the sticker catalogue a page at a time,
 * the next page on every call (a pull to refresh gives new ones); loadBookmarks() the stickers kept
 * under the current ticket (stored per ticket in the "doutu" preferences).
 * The Doutu SDK stand-in (stubs/sdk/com/doutu) only carries the data model, so the catalogue is
 * built here: CATALOGUE_SIZE stickers of the Doutu image host.
 */
public class DoutuHelper {

	/** The app's shared Doutu ticket, used while the user has none of their own. */
	public static final String DEFAULT_TICKET = "hjVcXPRr5gn2WrBdc59ND7";

	/** The Doutu ticket in use (set by init). */
	public static String ticket = DEFAULT_TICKET;

	public static final int PAGE_SIZE = 10;
	static final int CATALOGUE_SIZE = 60;
	static final int ERROR_NOT_INITIALISED = -1;
	static final int ERROR_BAD_STORE = -2;

	private static final String PREFS_NAME = "doutu";
	private static final String IMAGE_HOST = "http://img.doutu.example/static/doutu/";

	private static Context appContext;
	private static int recommendPage = 0;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private DoutuHelper() {
	}

	/** Takes the ticket of the signed-in user (their dt_ticket), else the shared one. */
	public static synchronized void init(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		String own = ZalvoTiaApplication.mUserBase == null ? null : ZalvoTiaApplication.mUserBase.getDt_ticket();
		ticket = TextUtils.isEmpty(own) || "0".equals(own) ? DEFAULT_TICKET : own;
	}

	/** The next PAGE_SIZE stickers of the catalogue, wrapping round at its end. */
	public static void recommend(final PicsCallback callback) {
		if (callback == null) {
			return;
		}
		if (appContext == null) {
			post(callback, null, new IllegalStateException("DoutuHelper.init was not called"), ERROR_NOT_INITIALISED);
			return;
		}
		int page;
		synchronized (DoutuHelper.class) {
			page = recommendPage;
			recommendPage = (recommendPage + 1) % (CATALOGUE_SIZE / PAGE_SIZE);
		}
		List<Emotion> list = new ArrayList<Emotion>();
		for (int i = 0; i < PAGE_SIZE; i++) {
			list.add(catalogueItem(page * PAGE_SIZE + i + 1));
		}
		post(callback, list, null, 0);
	}

	/** The stickers bookmarked under the current ticket, oldest first. */
	public static void loadBookmarks(final PicsCallback callback) {
		if (callback == null) {
			return;
		}
		if (appContext == null) {
			post(callback, null, new IllegalStateException("DoutuHelper.init was not called"), ERROR_NOT_INITIALISED);
			return;
		}
		SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String stored = prefs.getString("bookmarks_" + ticket, null);
		List<Emotion> list = new ArrayList<Emotion>();
		if (!TextUtils.isEmpty(stored)) {
			try {
				JSONArray array = new JSONArray(stored);
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					list.add(new Emotion(o.getInt("id"), o.getString("url"), new Size(o.optInt("width"), o.optInt("height"))));
				}
			} catch (JSONException e) {
				post(callback, null, e, ERROR_BAD_STORE);
				return;
			}
		}
		post(callback, list, null, 0);
	}

	/** Catalogue sticker id (1..CATALOGUE_SIZE): a gif on the Doutu image host, 120 to 240 px. */
	static Emotion catalogueItem(int id) {
		int width = 120 + (id * 37) % 121;
		int height = 120 + (id * 53) % 121;
		Emotion e = new Emotion(id, NSHttpClient.backendUrl(IMAGE_HOST + id + ".gif"), new Size(width, height));
		e.setName("doutu_" + id);
		return e;
	}

	private static void post(final PicsCallback callback, final List<Emotion> list, final Throwable error, final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					callback.onError(error, code);
				} else if (list == null || list.isEmpty()) {
					callback.onNoData();
				} else {
					callback.onSuccess(list);
				}
			}
		});
	}
}
