package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;

import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The public chat list of a live room. It owns its message list and renders the rows with
 * {@link ChatAdapter}; only the latest {@link #MAX_MESSAGES} messages are kept, older ones are
 * dropped as new ones arrive.
 */
public class PublicChatAdapter extends ChatAdapter {

	/** Messages kept in the list. */
	public static final int MAX_MESSAGES = 100;

	private final List<ChatMessage> messages;
	private RoomInfo roomInfo;

	public PublicChatAdapter(Activity activity, LiveRoomHost host) {
		this(activity, host, new ArrayList<ChatMessage>());
	}

	private PublicChatAdapter(Activity activity, LiveRoomHost host, List<ChatMessage> messages) {
		super(activity, messages, TextFormatter.getInstance(), null, host, true);
		this.messages = messages;
	}

	/** The room the messages belong to (used to tell the anchor's messages apart). */
	public void setRoomInfo(RoomInfo roomInfo) {
		this.roomInfo = roomInfo;
		notifyDataSetChanged();
	}

	public RoomInfo getRoomInfo() {
		return roomInfo;
	}

	/** Appends a message at the bottom, dropping the oldest beyond the limit. */
	public void addMessage(ChatMessage message) {
		if (message == null) {
			return;
		}
		messages.add(message);
		while (messages.size() > MAX_MESSAGES) {
			messages.remove(0);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		messages.clear();
		notifyDataSetChanged();
	}
}
