/*
 * Keeps rating-dialog bookkeeping (a recorded version, a first-use timestamp and a use count) in
 * one private SharedPreferences file. The file is opened by whichever accessor runs first and is
 * then cached. Each getter returns 0 when its key has never been written. Each setter writes with
 * commit, so the value is on disk by the time the setter returns.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

public class RatingPrefs {
	
	private static final int DEFAULT_INTERVAL = 24 * 5;
	private static int ratingCount = 0;
	
	/**
	 * Stays null until the first accessor call; ZalvoTiaApplication.applicationContext must be set
	 * by then, or the lookup throws NullPointerException.
	 */
	private static SharedPreferences prefs;
	
	public static int getRecShowVersion(){
		if(prefs == null)
			prefs = ZalvoTiaApplication.applicationContext.getSharedPreferences(
				"IS_SHOW_RATING_DIALOG", Context.MODE_PRIVATE);
		return prefs.getInt("recShowVersion", 0);
	}
	public static void setRecShowVersion(int version){
		if(prefs == null)
			prefs = ZalvoTiaApplication.applicationContext.getSharedPreferences(
				"IS_SHOW_RATING_DIALOG", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt("recShowVersion", version);
		editor.commit();
	}
	public static void setFirstUseTime(long firstUseTime){
		if(prefs == null)
			prefs = ZalvoTiaApplication.applicationContext.getSharedPreferences(
				"IS_SHOW_RATING_DIALOG", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong("firstUseTime", firstUseTime);
		editor.commit();
	}
	public static long getFirstUseTime(){
		if(prefs == null)
			prefs = ZalvoTiaApplication.applicationContext.getSharedPreferences(
				"IS_SHOW_RATING_DIALOG", Context.MODE_PRIVATE);
		return prefs.getLong("firstUseTime", 0L);
	}
	
	public static void setUseRating(int useRating){
		if(prefs == null)
			prefs = ZalvoTiaApplication.applicationContext.getSharedPreferences(
				"IS_SHOW_RATING_DIALOG", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt("useRating", useRating);
		editor.commit();
	}
	public static int getUseRating(){
		if(prefs == null)
			prefs = ZalvoTiaApplication.applicationContext.getSharedPreferences(
				"IS_SHOW_RATING_DIALOG", Context.MODE_PRIVATE);
		return prefs.getInt("useRating", 0);
	}

	/**
	 * Returns false regardless of the stored version, time or count.
	 */
	public static boolean canShowRating() {
		return false;
	}

	public static void reset() {
	}
}
