// Stand-in for the RongCloud IM kit (io.rong.imkit): the UI layer over the in-process store of the io.rong.imlib
// stand-in. Conversations open through the app's own screens: an ACTION_VIEW Intent on
// rong://<package>/conversation/<type>?targetId=..&title=.. (lists: /conversationlist, /subconversationlist?type=..).
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

/** "Picture": opens the system picker for an image. */
public class ImagePlugin implements IPluginModule {
	static final int REQUEST_IMAGE = 23;

	@Override
	public Drawable obtainDrawable(Context context) {
		return new ColorDrawable(0xff4a90e2);
	}

	@Override
	public String obtainTitle(Context context) {
		return "Picture";
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		currentFragment.startActivityForResult(pick, REQUEST_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
