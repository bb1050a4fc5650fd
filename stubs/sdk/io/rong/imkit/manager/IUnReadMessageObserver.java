// Stand-in for the RongCloud IM kit (io.rong.imkit): the UI layer over the in-process store of the io.rong.imlib
// stand-in. Conversations open through the app's own screens: an ACTION_VIEW Intent on
// rong://<package>/conversation/<type>?targetId=..&title=.. (lists: /conversationlist, /subconversationlist?type=..).
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
	void onCountChanged(int count);
}
