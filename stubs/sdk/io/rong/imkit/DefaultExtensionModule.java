// Stand-in for the RongCloud IM kit (io.rong.imkit): the UI layer over the in-process store of the io.rong.imlib
// stand-in. Conversations open through the app's own screens: an ACTION_VIEW Intent on
// rong://<package>/conversation/<type>?targetId=..&title=.. (lists: /conversationlist, /subconversationlist?type=..).
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** The default input plugins: picture and file, for every conversation type. */
public class DefaultExtensionModule implements IExtensionModule {
	private RongExtension extension;

	@Override
	public void onInit(String appKey) {
	}

	@Override
	public void onConnect(String token) {
	}

	@Override
	public void onAttachedToExtension(RongExtension extension) {
		this.extension = extension;
	}

	@Override
	public void onDetachedFromExtension() {
		this.extension = null;
	}

	@Override
	public void onReceivedMessage(Message message) {
	}

	@Override
	public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
		List<IPluginModule> list = new ArrayList<IPluginModule>();
		list.add(new ImagePlugin());
		list.add(new FilePlugin());
		return list;
	}

	@Override
	public List<IEmoticonTab> getEmoticonTabs() {
		return new ArrayList<IEmoticonTab>();
	}

	@Override
	public void onDisconnect() {
	}
}
