// Stand-in for the RongCloud IM kit (io.rong.imkit): the UI layer over the in-process store of the io.rong.imlib
// stand-in. Conversations open through the app's own screens: an ACTION_VIEW Intent on
// rong://<package>/conversation/<type>?targetId=..&title=.. (lists: /conversationlist, /subconversationlist?type=..).
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * The current user's conversations from the store, newest first; it follows the store and a tap opens the
 * conversation. The types shown come from the host activity's data URI query ("private=false" etc.: the ones
 * named are shown), all when none are named.
 */
public class ConversationListFragment extends Fragment implements RongIMClient.OnStoreChangedListener {
	private ListView listView;
	private ConversationListAdapter adapter;

	public void setAdapter(ConversationListAdapter adapter) {
		this.adapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
			refresh();
		}
	}

	public ConversationListAdapter onResolveAdapter(android.content.Context context) {
		return new ConversationListAdapter(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		if (adapter == null) {
			adapter = onResolveAdapter(getActivity());
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UIConversation c = adapter.getItem(position);
				RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getConversationTargetId(),
						c.getUIConversationTitle());
			}
		});
		return listView;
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

	private Conversation.ConversationType[] shownTypes() {
		if (getActivity() == null || getActivity().getIntent() == null) {
			return new Conversation.ConversationType[0];
		}
		Uri uri = getActivity().getIntent().getData();
		List<Conversation.ConversationType> types = new ArrayList<Conversation.ConversationType>();
		if (uri != null && uri.isHierarchical()) {
			for (String name : uri.getQueryParameterNames()) {
				Conversation.ConversationType t = Conversation.ConversationType.fromName(name);
				if (t != null) {
					types.add(t);
				}
			}
		}
		return types.toArray(new Conversation.ConversationType[types.size()]);
	}

	public void refresh() {
		if (adapter == null || getActivity() == null) {
			return;
		}
		List<UIConversation> rows = new ArrayList<UIConversation>();
		for (Conversation c : RongIMClient.getInstance().getConversationListSync(shownTypes())) {
			UserInfo u = c.getConversationType() == Conversation.ConversationType.PRIVATE
					|| c.getConversationType() == Conversation.ConversationType.SYSTEM
					? RongIM.getInstance().getUserInfo(c.getTargetId()) : null;
			rows.add(UIConversation.obtain(c, u != null && u.getName() != null ? u.getName() : c.getTargetId()));
		}
		adapter.setItems(rows);
	}
}
