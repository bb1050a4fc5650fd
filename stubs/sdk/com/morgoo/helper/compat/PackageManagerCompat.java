// Stand-in for DroidPlugin's PackageManagerCompat (com.morgoo.helper.compat): the install result code that
// the stand-in PluginManager answers on success (the platform's PackageManager.INSTALL_SUCCEEDED).
package com.morgoo.helper.compat;

public class PackageManagerCompat {
	public static final int INSTALL_SUCCEEDED = 1;
}
