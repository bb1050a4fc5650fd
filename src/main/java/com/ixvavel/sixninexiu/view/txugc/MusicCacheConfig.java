package com.ixvavel.sixninexiu.view.txugc;

import android.os.Environment;

import java.io.File;

/**
 * Where the short-video tools keep their files (all under one app folder on external storage),
 * and the beauty settings the recorder starts with. The folders are created when first read.
 */
public class MusicCacheConfig {

	/** The app's root folder for short-video files. */
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZalvoTia/ugc";

	/** Recorded clips ("record_N.mp4"). */
	public static final String RECORD_DIR = ensure(ROOT_DIR + "/record");
	/** Cover pictures of recorded clips ("cover_N.png"). */
	public static final String COVER_DIR = ensure(ROOT_DIR + "/cover");
	/** Trimmed videos ("trimmed_N.mp4"). */
	public static final String CACHE_DIR = ensure(ROOT_DIR + "/cache");
	/** {@link #CACHE_DIR} with a trailing slash, for names appended directly ("edited_N.mp4"). */
	public static final String CACHE_PATH = CACHE_DIR + "/";

	/** Downloaded background music. */
	public static String cacheDir = ensure(ROOT_DIR + "/music");
	/** The folder music files are read from when used ({@link #cacheDir} unless changed). */
	public static String savePath = cacheDir;
	/** Downloaded videos. */
	public static String videoCacheDir = ensure(ROOT_DIR + "/video");

	private static String ensure(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/** The recorder's beauty filter: style and the three levels (0..9). */
	public static class BeautyParams {
		public int beautyStyle = 0;
		public int beautyLevel = 4;
		public int whiteningLevel = 1;
		public int ruddyLevel = 0;
	}
}
