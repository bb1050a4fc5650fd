// Stand-in for the RongCloud IM kit (io.rong.imkit): the UI layer over the in-process store of the io.rong.imlib
// stand-in. Conversations open through the app's own screens: an ACTION_VIEW Intent on
// rong://<package>/conversation/<type>?targetId=..&title=.. (lists: /conversationlist, /subconversationlist?type=..).
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/** Rows of title, last message and unread count, built in code. */
public class ConversationListAdapter extends BaseAdapter {
	private final Context context;
	private final List<UIConversation> items = new ArrayList<UIConversation>();

	public ConversationListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<UIConversation> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void add(UIConversation item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public UIConversation getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : newView(context, position, parent);
		bindView(v, position, getItem(position));
		return v;
	}

	/**
	 * Rows show only the title, the last message and the unread mark, with no portrait or time,
	 * unlike the kit's adapter, which also shows the conversation's portrait and time.
	 */
	protected View newView(Context context, int position, ViewGroup group) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(context);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		TextView content = new TextView(context);
		content.setSingleLine(true);
		content.setEllipsize(TextUtils.TruncateAt.END);
		TextView unread = new TextView(context);
		row.addView(title);
		row.addView(content);
		row.addView(unread);
		row.setTag(new TextView[]{title, content, unread});
		return row;
	}

	protected void bindView(View v, int position, UIConversation data) {
		TextView[] views = (TextView[]) v.getTag();
		if (views == null || data == null) {
			return;
		}
		views[0].setText(data.getUIConversationTitle());
		views[1].setText(summary(data.getMessageContent()));
		int n = data.getUnReadMessageCount();
		if (n <= 0 || data.getUnReadType() == UIConversation.UnreadRemindType.NO_REMIND) {
			views[2].setVisibility(View.GONE);
		} else {
			views[2].setVisibility(View.VISIBLE);
			views[2].setText(data.getUnReadType() == UIConversation.UnreadRemindType.REMIND_ONLY ? "•" : String.valueOf(n));
		}
	}

	private static String summary(MessageContent content) {
		if (content == null) {
			return "";
		}
		if (content instanceof TextMessage) {
			return ((TextMessage) content).getContent();
		}
		return "[" + content.getObjectName() + "]";
	}
}
