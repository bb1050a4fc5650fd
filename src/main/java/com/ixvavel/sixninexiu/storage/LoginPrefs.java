package com.ixvavel.sixninexiu.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.bean.UserBase;

/**
 * The signed-in user kept in SharedPreferences: the user (as JSON), the password typed at the last
 * password login, the third-party token (openid) and the login source ("zalvotia" for the app's own
 * account, else the third-party platform).
 */
public class LoginPrefs {

	private static final String PREFS = "login_prefs";
	private static final String KEY_USER = "user";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_SOURCE = "source";

	private static LoginPrefs instance;

	private final SharedPreferences prefs;
	private final Gson gson = new Gson();

	private LoginPrefs(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized LoginPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new LoginPrefs(context);
		}
		return instance;
	}

	/** Saves the user, keeping the password, token and source saved before. */
	public void saveUser(UserBase user) {
		if (user == null) {
			return;
		}
		prefs.edit().putString(KEY_USER, gson.toJson(user)).apply();
	}

	/** Saves a user signed in without a password (one-key or third-party sign-in). */
	public void saveUser(UserBase user, String token, String source) {
		if (user == null) {
			return;
		}
		prefs.edit().putString(KEY_USER, gson.toJson(user)).remove(KEY_PASSWORD).putString(KEY_TOKEN, token)
				.putString(KEY_SOURCE, source).apply();
	}

	/** Saves a user signed in with a password. */
	public void saveUser(UserBase user, String password, String token, String source) {
		if (user == null) {
			return;
		}
		prefs.edit().putString(KEY_USER, gson.toJson(user)).putString(KEY_PASSWORD, password)
				.putString(KEY_TOKEN, token).putString(KEY_SOURCE, source).apply();
	}

	/** The saved user, or null. */
	public UserBase loadUser() {
		String json = prefs.getString(KEY_USER, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return gson.fromJson(json, UserBase.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	public String getPassword() {
		return prefs.getString(KEY_PASSWORD, "");
	}

	public String getToken() {
		return prefs.getString(KEY_TOKEN, "");
	}

	public String getSource() {
		return prefs.getString(KEY_SOURCE, "");
	}

	/** Forgets the user and its sign-in data. */
	public void clearUser() {
		prefs.edit().remove(KEY_USER).remove(KEY_PASSWORD).remove(KEY_TOKEN).remove(KEY_SOURCE).apply();
	}

	/** Writes the pending changes to disk now. */
	public void sync() {
		prefs.edit().commit();
	}
}
