// Stand-in for the RongCloud IM kit (io.rong.imkit): the UI layer over the in-process store of the io.rong.imlib
// stand-in. Conversations open through the app's own screens: an ACTION_VIEW Intent on
// rong://<package>/conversation/<type>?targetId=..&title=.. (lists: /conversationlist, /subconversationlist?type=..).
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * One conversation of the current user: its messages from the store (oldest first, "name: text"), an input and a
 * send button that sends a TextMessage. The conversation is the host activity's data URI
 * (.../conversation/<type>?targetId=..); it follows the store and marks the conversation read while shown.
 */
public class ConversationFragment extends Fragment implements RongIMClient.OnStoreChangedListener {
	private Conversation.ConversationType type;
	private String targetId;
	private ArrayAdapter<String> adapter;
	private EditText input;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Uri uri = getActivity().getIntent() == null ? null : getActivity().getIntent().getData();
		if (uri != null && uri.isHierarchical()) {
			type = Conversation.ConversationType.fromName(uri.getLastPathSegment());
			targetId = uri.getQueryParameter("targetId");
		}
		// Builds a plain list of text rows over an input box and a send button, unlike the kit's
		// own conversation fragment, which shows message bubbles with portraits and an input
		// extension with emoticon and plugin panels.
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(getActivity());
		input = new EditText(getActivity());
		input.setHint("输入消息");
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(input.getText().toString().trim());
			}
		});
		bar.addView(send);
		root.addView(bar);
		return root;
	}

	private void send(String text) {
		if (TextUtils.isEmpty(text) || type == null || TextUtils.isEmpty(targetId)) {
			return;
		}
		input.setText("");
		RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), text, null,
				new RongIMClient.ISendMessageCallback() {
					@Override
					public void onAttached(Message message) {
					}

					@Override
					public void onSuccess(Message message) {
					}

					@Override
					public void onError(Message message, RongIMClient.ErrorCode errorCode) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), errorCode == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST
									? "消息已发出，但被对方拒收了" : "消息发送失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		RongIMClient.getInstance().addOnStoreChangedListener(this);
		refresh();
	}

	@Override
	public void onPause() {
		RongIMClient.getInstance().removeOnStoreChangedListener(this);
		super.onPause();
	}

	@Override
	public void onStoreChanged() {
		refresh();
	}

	private void refresh() {
		if (adapter == null || type == null || TextUtils.isEmpty(targetId)) {
			return;
		}
		// Loads only the newest 100 messages on each refresh, and older history never loads on
		// scrolling up, as it does in the kit's fragment.
		RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, 100, new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> messages) {
				List<String> rows = new ArrayList<String>();
				for (Message m : messages) {
					UserInfo u = RongIM.getInstance().getUserInfo(m.getSenderUserId());
					rows.add((u != null && u.getName() != null ? u.getName() : m.getSenderUserId()) + ": " + summary(m.getContent()));
				}
				Collections.reverse(rows);
				adapter.clear();
				adapter.addAll(rows);
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
			}
		});
		boolean unread = false;
		for (Conversation c : RongIMClient.getInstance().getConversationListSync(type)) {
			unread |= targetId.equals(c.getTargetId()) && c.getUnreadMessageCount() > 0;
		}
		if (unread) {
			RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, null);
		}
	}

	private static String summary(MessageContent content) {
		if (content instanceof TextMessage) {
			return ((TextMessage) content).getContent();
		}
		return content == null ? "" : "[" + content.getObjectName() + "]";
	}
}
