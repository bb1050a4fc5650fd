// Stand-in for the RongCloud IM kit (io.rong.imkit): the UI layer over the in-process store of the io.rong.imlib
// stand-in. Conversations open through the app's own screens: an ACTION_VIEW Intent on
// rong://<package>/conversation/<type>?targetId=..&title=.. (lists: /conversationlist, /subconversationlist?type=..).
package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The input bar below a conversation (plugins and emoticons hang off it). */
public class RongExtension extends LinearLayout {
	public RongExtension(Context context) {
		super(context);
	}

	public RongExtension(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
