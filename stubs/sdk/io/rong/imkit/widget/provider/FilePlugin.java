// Stand-in for the RongCloud IM kit (io.rong.imkit): the UI layer over the in-process store of the io.rong.imlib
// stand-in. Conversations open through the app's own screens: an ACTION_VIEW Intent on
// rong://<package>/conversation/<type>?targetId=..&title=.. (lists: /conversationlist, /subconversationlist?type=..).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/** "File": opens the system picker for any file. */
public class FilePlugin implements IPluginModule {
	static final int REQUEST_FILE = 24;

	@Override
	public Drawable obtainDrawable(Context context) {
		return new ColorDrawable(0xff7ed321);
	}

	@Override
	public String obtainTitle(Context context) {
		return "File";
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("*/*");
		currentFragment.startActivityForResult(pick, REQUEST_FILE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
