/*
 * Wraps one private SharedPreferences file, opened by name in the constructor, with typed getters,
 * write methods and a Gson-based list store. Each write method suffixed 2 builds its own editor
 * and commits synchronously, returning whether the write succeeded. putList and getList serialise
 * a list to a JSON string under a single key.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SharedPrefsHelper {

    private Context context;
    private String prefsName;
    private SharedPreferences prefs;
    // 发现模块存储本地数据
    public static final String DISCOVER_PREFS_NAME = "sharepreference_discoverapp";
    public static final String MOBILE_KEY = "mobile";//手机号码

    public SharedPrefsHelper(Context _context, String _prefsName) {
        context = _context;
        prefsName = _prefsName;
        initPreferences();
    }

    /**
     * The constructor calls this; calling it again just re-fetches the same named preferences
     * handle.
     */
    public void initPreferences() {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String default_value) {
        return prefs.getString(key, default_value);
    }

    public boolean getBoolean(String key, boolean default_value) {
        return prefs.getBoolean(key, default_value);
    }

    public float getFloat(String key, float default_value) {
        return prefs.getFloat(key, default_value);
    }

    public int getInt(String key, int default_value) {
        return prefs.getInt(key, default_value);
    }

    public long getLong(String key, long default_value) {
        return prefs.getLong(key, default_value);
    }

    /**
     * commit blocks until the value is written and reports failure as false.
     */
    public boolean putBoolean2(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean putString2(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean putFloat2(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    public boolean putLong2(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean putInt2(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public Map getAll() {
        return prefs.getAll();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean remove2(String key) {
        return prefs.edit().remove(key).commit();
    }

    public boolean clear2() {
        return prefs.edit().clear().commit();
    }

    public void putList(String key, ArrayList datalist) {

        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        // Commits synchronously like the suffixed writers but returns nothing.
        prefs.edit().putString(key, strJson).commit();

    }

    public ArrayList getList(String key) {
        ArrayList datalist;
        // A missing key gives an empty JSON string, which Gson parses to null; the null check
        // turns that into an empty list. Because the type token is a raw List, elements come back
        // as Gson's generic types, such as maps for objects and doubles for numbers.
        String strJson = prefs.getString(key, "");
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, new TypeToken<List>() {
        }.getType());
        if (datalist == null) {
            datalist = new ArrayList();
        }
        return datalist;
    }
}
