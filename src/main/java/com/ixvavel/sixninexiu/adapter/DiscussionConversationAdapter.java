/*
 * Adjusts a Rong IM conversation list so that discussion conversations only show a reminder for
 * unread messages instead of a count. Everything else, including view creation, is left to the
 * library adapter.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class DiscussionConversationAdapter extends ConversationListAdapter {

    public DiscussionConversationAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        return super.newView(context, position, group);
    }


    @Override
    protected void bindView(View v, int position, UIConversation data) {
        // The unread type is changed before super.bindView, so the library draws the row with
        // REMIND_ONLY; setting it afterwards would not affect this bind.
        if (data != null) {
            if (data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                data.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);
            }
        }
        super.bindView(v, position, data);
    }
}
