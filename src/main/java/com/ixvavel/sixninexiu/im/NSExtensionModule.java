/*
 * Chooses which input plugins the chat extension offers for each conversation type, while the
 * lifecycle and emoticon hooks here simply forward to the default module. Public service chats get
 * a new list holding only image sending. Customer service and private chats take the default
 * plugin list and drop the first file plugin in it. All other types get the default list
 * unchanged.
 */
package com.ixvavel.sixninexiu.im;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class NSExtensionModule extends DefaultExtensionModule {
    @Override
    public void onInit(String appKey) {
        super.onInit(appKey);
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();

    }

    @Override
    public void onConnect(String token) {
        super.onConnect(token);
    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        super.onAttachedToExtension(extension);

    }

    @Override
    public void onDetachedFromExtension() {
        super.onDetachedFromExtension();

    }

    @Override
    public void onReceivedMessage(Message message) {
        super.onReceivedMessage(message);
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> list;
        // A new list is built here instead of trimming the default, so no other default plugin
        // appears for public service chats.
        if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)) {
            list = new ArrayList<IPluginModule>();
            list.add(new ImagePlugin());
            return list;
        } else if (conversationType == Conversation.ConversationType.CUSTOMER_SERVICE) {
            List<IPluginModule> moduleList = super.getPluginModules(conversationType);


            if (conversationType == Conversation.ConversationType.CUSTOMER_SERVICE) {

                // A null default list is passed back as null.
                if (moduleList != null) {
                    // Customer service conversations do not offer file sending
                    for (IPluginModule module : moduleList) {
                        if (module instanceof FilePlugin) {
                            // Only the first FilePlugin found is removed. The break ends the loop
                            // right after the list changes, so the for-each iterator is not
                            // advanced over the modified list.
                            moduleList.remove(module);
                            break;
                        }
                    }
                }
            }
            return moduleList;
        }else if (conversationType == Conversation.ConversationType.PRIVATE) {
                    List<IPluginModule> moduleList = super.getPluginModules(conversationType);


                    if (conversationType == Conversation.ConversationType.PRIVATE) {

                        // Same filtering as the customer service branch: a null list is returned
                        // as is, and otherwise the first FilePlugin is taken out.
                        if (moduleList != null) {
                            // Private conversations do not offer file sending
                            for (IPluginModule module : moduleList) {
                                if (module instanceof FilePlugin) {
                                    moduleList.remove(module);
                                    break;
                                }
                            }
                        }
                    }
                    return moduleList;
         }
        // Every other conversation type gets the default plugins unmodified.
        return super.getPluginModules(conversationType);

    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return super.getEmoticonTabs();
    }
}
