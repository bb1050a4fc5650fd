/*
 * Lists, newest first, the recent messages of every conversation of one RongIM conversation type,
 * with SYSTEM as the default. Each resume asks RongIM for the conversations of that type, fetches
 * up to PER_CONVERSATION of the latest messages from each and clears their unread state. Only
 * after the last fetch answers are the gathered messages sorted into the shared list the adapter
 * draws. Clearing, after the user confirms, removes every conversation behind the shown messages.
 */
package com.ixvavel.sixninexiu.im;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.BaseFragment;
import com.ixvavel.sixninexiu.im.message.AddFriendMessage;
import com.ixvavel.sixninexiu.im.message.AnchorNoticMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * The messages of every conversation of one type (the host's data URI "type", system when none),
 * newest first, shown inside SubConversationListActivity; showing them marks them read, and the
 * host's right title button ("清空全部") removes them all.
 */
public class IMSystemMessageFragment extends BaseFragment {

	/**
	 * Upper bound on the messages fetched from each conversation per load.
	 */
	private static final int PER_CONVERSATION = 50;

	private ListView listView;
	private View emptyView;
	private MessageAdapter adapter;
	/**
	 * Replaced in inflate when the host's data URI names a type.
	 */
	private Conversation.ConversationType type = Conversation.ConversationType.SYSTEM;
	/**
	 * Shared by show, clearAll and the adapter; only show replaces its contents.
	 */
	private final List<Message> messages = new ArrayList<Message>();

	@Override
	protected View inflate(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.system_msg_layout, null, false);
		listView = (ListView) root.findViewById(R.id.msglist);
		emptyView = root.findViewById(R.id.ns_emptyview);
		adapter = new MessageAdapter(getActivity());
		listView.setAdapter(adapter);
		if (getActivity() != null) {
			Uri data = getActivity().getIntent().getData();
			// getQueryParameter works only on hierarchical URIs, so opaque or missing data keeps
			// the default, as does a name that fromName turns into null.
			Conversation.ConversationType asked = data == null || !data.isHierarchical() ? null
					: Conversation.ConversationType.fromName(data.getQueryParameter("type"));
			if (asked != null) {
				type = asked;
			}
			// The clear button lives in the host activity's title bar, since this fragment brings
			// no title bar of its own.
			View clearAll = getActivity().findViewById(R.id.rl_right_tv);
			if (clearAll != null) {
				clearAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmClearAll();
					}
				});
			}
		}
		return root;
	}

	@Override
	protected boolean containTitleBar() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			@Override
			public void onSuccess(List<Conversation> conversations) {
				final List<Message> all = new ArrayList<Message>();
				// A one-element array lets the callbacks count down the conversations still
				// pending; an empty or null list shows the empty state at once.
				final int[] left = {conversations == null ? 0 : conversations.size()};
				if (left[0] == 0) {
					show(all);
					return;
				}
				for (final Conversation c : conversations) {
					// -1 starts from the newest message, so each conversation gives at most its 50
					// latest.
					RongIM.getInstance().getHistoryMessages(type, c.getTargetId(), -1, PER_CONVERSATION,
							new RongIMClient.ResultCallback<List<Message>>() {
								@Override
								public void onSuccess(List<Message> list) {
									if (list != null) {
										all.addAll(list);
									}
									done();
								}

								@Override
								public void onError(RongIMClient.ErrorCode e) {
									done();
								}

								// Called once per conversation on success and on error alike, so
								// the count always reaches zero; with three conversations, for
								// example, the list is shown after the third answer.
								private void done() {
									// Unread state is cleared even when the fetch failed.
									RongIM.getInstance().clearMessagesUnreadStatus(type, c.getTargetId(), null);
									if (--left[0] == 0) {
										show(all);
									}
								}
							});
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				show(new ArrayList<Message>());
			}
		}, type);
	}

	private void show(List<Message> list) {
		Collections.sort(list, new Comparator<Message>() {
			@Override
			public int compare(Message a, Message b) {
				// Ordering uses the later of the sent and received times, newest first; on a tie
				// the larger message id comes first, so ids 7 and 5 with the same time list 7 and
				// then 5.
				long ta = Math.max(a.getSentTime(), a.getReceivedTime());
				long tb = Math.max(b.getSentTime(), b.getReceivedTime());
				return ta == tb ? b.getMessageId() - a.getMessageId() : (ta > tb ? -1 : 1);
			}
		});
		messages.clear();
		messages.addAll(list);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// The empty view replaces the list when nothing is left.
		if (listView != null && emptyView != null) {
			listView.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
			emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private void confirmClearAll() {
		// With nothing shown there is nothing to confirm, so no dialog opens.
		if (getActivity() == null || messages.isEmpty()) {
			return;
		}
		CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", "是否清空全部系统消息?", 1, new CommonUtils.ConfirmCallback() {
			@Override
			public void confirm(String text) {
				clearAll();
			}
		});
	}

	private void clearAll() {
		// Each target is collected once, so a conversation with many messages is removed only
		// once.
		List<String> targets = new ArrayList<String>();
		for (Message m : messages) {
			if (!targets.contains(m.getTargetId())) {
				targets.add(m.getTargetId());
			}
		}
		for (String target : targets) {
			RongIM.getInstance().removeConversation(type, target, null);
		}
		// The list is emptied without waiting for the removals to answer.
		show(new ArrayList<Message>());
	}

	/**
	 * Anchor notices carry their own title; friend requests and every other type get a fixed
	 * label.
	 */
	static String titleOf(MessageContent content) {
		if (content instanceof AnchorNoticMessage) {
			return ((AnchorNoticMessage) content).getTitle();
		}
		if (content instanceof AddFriendMessage) {
			return "好友消息";
		}
		return "系统消息";
	}

	static String textOf(MessageContent content) {
		if (content instanceof AnchorNoticMessage) {
			return ((AnchorNoticMessage) content).getContent();
		}
		if (content instanceof AddFriendMessage) {
			return ((AddFriendMessage) content).getContent();
		}
		if (content instanceof TextMessage) {
			return ((TextMessage) content).getContent();
		}
		// Any other type shows its RongIM object name in brackets; null content shows an empty
		// string.
		return content == null ? "" : "[" + content.getObjectName() + "]";
	}

	private class MessageAdapter extends BaseAdapter {
		private final Context context;
		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

		MessageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Message getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return messages.get(position).getMessageId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused when given; only new ones are inflated.
				convertView = View.inflate(context, R.layout.ns_activitymessage_item, null);
			}
			// The time shown is the same later-of-two time used for sorting.
			Message m = getItem(position);
			((TextView) convertView.findViewById(R.id.noti_title_info)).setText(titleOf(m.getContent()));
			((TextView) convertView.findViewById(R.id.noti_time)).setText(
					format.format(new Date(Math.max(m.getSentTime(), m.getReceivedTime()))));
			((TextView) convertView.findViewById(R.id.noti_content)).setText(textOf(m.getContent()));
			return convertView;
		}
	}
}
