// Stand-in for DroidPlugin's plugin manager (com.morgoo.droidplugin.pm.PluginManager): there is no plugin host
// service here. After init(Context) it keeps a registry of "installed" plugin APKs (read with the platform's
// PackageManager.getPackageArchiveInfo); an APK it cannot read fails with INSTALL_FAILED (-100001). Nothing runs.
package com.morgoo.droidplugin.pm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.morgoo.helper.compat.PackageManagerCompat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Install, delete and lookup throw RemoteException until init stores a context. A package name
 * already held is refused unless flags carry bit 2 (INSTALL_REPLACE_EXISTING), and deleting an
 * unknown name does nothing.
 */
public class PluginManager {
	public static final int INSTALL_FAILED = -100001;
	public static final int INSTALL_FAILED_ALREADY_EXISTS = -100002;
	public static final int INSTALL_REPLACE_EXISTING = 2;

	private static final PluginManager INSTANCE = new PluginManager();

	private final Map<String, PackageInfo> installed = new HashMap<String, PackageInfo>();
	private Context context;

	private PluginManager() {
	}

	public static PluginManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public boolean isConnected() {
		return context != null;
	}

	public synchronized int installPackage(String apkPath, int flags) throws RemoteException {
		if (context == null) {
			throw new RemoteException("plugin manager not connected");
		}
		if (apkPath == null || !new File(apkPath).isFile()) {
			return INSTALL_FAILED;
		}
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		if (info == null || info.packageName == null) {
			return INSTALL_FAILED;
		}
		if (installed.containsKey(info.packageName) && (flags & INSTALL_REPLACE_EXISTING) == 0) {
			return INSTALL_FAILED_ALREADY_EXISTS;
		}
		installed.put(info.packageName, info);
		return PackageManagerCompat.INSTALL_SUCCEEDED;
	}

	public synchronized void deletePackage(String packageName, int flags) throws RemoteException {
		if (context == null) {
			throw new RemoteException("plugin manager not connected");
		}
		installed.remove(packageName);
	}

	public synchronized PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
		if (context == null) {
			throw new RemoteException("plugin manager not connected");
		}
		return installed.get(packageName);
	}
}
