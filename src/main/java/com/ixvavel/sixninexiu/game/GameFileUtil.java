/*
 * Keeps downloaded game APKs in a ZalvoTiaGame folder on external storage and compares an
 * installed package's version with a wanted one. createFile prepares the folder and an empty
 * target file at the path getApkLocalPath derives from the URL. It records the outcome in the
 * shared isCreateFileSucess flag, which callers read right after the call.
 */
package com.ixvavel.sixninexiu.game;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GameFileUtil {
	/*** 游戏已经安装，但不是最新版本 **/
	public static int INSTALLED_UPDATE = 0x02;

	/*** 游戏没有安装 **/
	public static int UNINSTALLED = 1;

	/*** 游戏安装 **/
	public static int INSTALLED;

	/**
	 * Set true as soon as storage is mounted, then set back to false if the empty file can't be
	 * created.
	 */
	public static boolean isCreateFileSucess=false;
	/**
	 * Set by UpdateService once a download completes.
	 */
	public static boolean isApkDownload=false;
	public static final String ZalvoTiaGame="ZalvoTiaGame";;

	public static void createFile(String downloadUrl) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isCreateFileSucess=true;
			File file = new File(Environment.getExternalStorageDirectory()+ "/"+ZalvoTiaGame+"/");
			File myapk = new File(getApkLocalPath(downloadUrl));
			if (! file.exists()){
				file.mkdirs();
			}
			if (! myapk.exists()){
				try {
					myapk.createNewFile();
				} catch (IOException e) {
					isCreateFileSucess=false;
					e.printStackTrace();
				}
			}
		}else{
			isCreateFileSucess=false;
		}
	}

	public static String getApkLocalPath(String downloadUrl) {
		String path = Environment.getExternalStorageDirectory() + "/"+ZalvoTiaGame+"/";
		if (! TextUtils.isEmpty(downloadUrl) && downloadUrl.contains("/")) {
			String apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
			path = Environment.getExternalStorageDirectory() + "/"+ZalvoTiaGame+"/" + apkName;
		}
		return path;
	}

	/**
	 * Scans every installed package for packageName. An installed versionCode of 5 with
	 * version_code 7 gives INSTALLED_UPDATE, an equal or newer installed version gives INSTALLED,
	 * and no match gives UNINSTALLED.
	 */
	public static int doType(PackageManager pManager, String packageName, int version_code) {
		List<PackageInfo> packs = pManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			String pkgName = p.packageName;
			int versionCode = p.versionCode;
			if (packageName.equals(pkgName)) {
				if (version_code == versionCode) {
					return INSTALLED;
				} else if (version_code > versionCode) {
					return INSTALLED_UPDATE;
				} else if (version_code < versionCode) {
					return INSTALLED;
				}
			}
		}
		return UNINSTALLED;
	}
}
