// Stand-in for DroidPlugin's application hook (com.morgoo.droidplugin.PluginHelper): connects the stand-in
// plugin manager.
package com.morgoo.droidplugin;

import android.content.Context;

import com.morgoo.droidplugin.pm.PluginManager;

public class PluginHelper {
	private static final PluginHelper INSTANCE = new PluginHelper();

	public static PluginHelper getInstance() {
		return INSTANCE;
	}

	public void applicationOnCreate(Context baseContext) {
		PluginManager.getInstance().init(baseContext);
	}

	public void applicationAttachBaseContext(Context baseContext) {
	}
}
