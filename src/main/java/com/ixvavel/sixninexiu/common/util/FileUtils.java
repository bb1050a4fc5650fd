package com.ixvavel.sixninexiu.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** File helpers. */
public class FileUtils {

	/** Folder name of the played-video cache (the video proxy's cache folder). */
	public static final String VIDEO_CACHE_DIR = "video-cache";

	/** Creates the file and its missing parent folders; an existing file is left as it is. */
	public static void createFile(String path) throws IOException {
		if (TextUtils.isEmpty(path)) {
			throw new IOException("empty path");
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
			throw new IOException("cannot create folder " + parent);
		}
		if (!file.exists() && !file.createNewFile()) {
			throw new IOException("cannot create " + path);
		}
	}

	public static boolean isFileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/** Deletes a file; true when it is gone afterwards. */
	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	/** Names of the files in dir whose name starts with prefix (empty when dir is missing). */
	public static List<String> listFilesWithPrefix(String dir, String prefix) {
		List<String> names = new ArrayList<String>();
		File folder = new File(dir);
		String[] all = folder.list();
		if (all == null) {
			return names;
		}
		for (String name : all) {
			if (prefix == null || name.startsWith(prefix)) {
				names.add(name);
			}
		}
		return names;
	}

	/** Deletes the cached copies of played videos; true when the cache is empty afterwards. */
	public static boolean clearVideoCache() {
		Context context = ZalvoTiaApplication.applicationContext;
		if (context == null) {
			return false;
		}
		boolean ok = true;
		File external = context.getExternalCacheDir();
		if (external != null) {
			ok &= deleteContents(new File(external, VIDEO_CACHE_DIR));
		}
		ok &= deleteContents(new File(context.getCacheDir(), VIDEO_CACHE_DIR));
		return ok;
	}

	/** Deletes everything inside dir (dir itself stays); true when nothing is left. */
	public static boolean deleteContents(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return true;
		}
		boolean ok = true;
		for (File child : children) {
			if (child.isDirectory()) {
				ok &= deleteContents(child);
			}
			ok &= child.delete() || !child.exists();
		}
		return ok;
	}

	/** The file path behind a file:// or content:// uri, or null. */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme) && context != null) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null,
						null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} catch (RuntimeException e) {
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
}
