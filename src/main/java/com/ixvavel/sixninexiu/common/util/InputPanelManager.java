/*
 * The whole panel is built in the constructor: it inflates the stub, sends face-button,
 * send-button and edit-box taps to onClick, and fills a face grid whose taps insert face tokens at
 * the cursor. Sending needs the room's chat connection and non-blank text; it then hands the
 * EditText itself to ChatLayoutManager.sendMessage and turns the pager to the chat page. onClick,
 * hideEmotionPanel and reset keep the face grid and the soft keyboard from both being open.
 * Backpack counts live in bagGifts: updateBagGift and onBagGiftUsed change them, and each change
 * redraws the one summary line through refreshBagGifts.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat input bar of the deluxe room (inflated into its stub at once): text with faces, public
 * (@ the picked user) or private, sent through the room's {@link ChatLayoutManager}; a face panel;
 * and the user's backpack gifts, kept up to date from the room's gift events.
 */
public class InputPanelManager implements View.OnClickListener {

	private final DeluxeRoomLiveFragment host;
	private final ViewPager pager;
	/** the pager page that shows the chat, shown after a send */
	private final int chatPage;
	/**
	 * Taken from the host fragment when the panel is built, so it can be null if the fragment has
	 * no activity yet; the keyboard helpers check for that.
	 */
	private final Context context;

	private View panelView;
	private TextView targetView;
	private EditText inputEdit;
	private CheckBox privateCheck;
	private TextView bagGiftView;

	/** the face grid under the input */
	public View emotionPanel;
	/** true while the face grid is shown instead of the keyboard */
	public boolean emotionShowing = false;

	/** gid -> backpack gift */
	private final Map<Integer, BagGift> bagGifts = new LinkedHashMap<Integer, BagGift>();

	/**
	 * count adds up over every update for the gid; name keeps the last non-empty name received.
	 */
	private static class BagGift {
		String name;
		int count;
	}

	public InputPanelManager(DeluxeRoomLiveFragment host, ViewPager pager, int chatPage, ViewStub stub) {
		this.host = host;
		this.pager = pager;
		this.chatPage = chatPage;
		this.context = host.getActivity();
		// The layout must be set before inflate(); inflate() replaces the stub in its parent, so
		// one stub can back only one panel.
		stub.setLayoutResource(R.layout.ns_deluxe_input_panel);
		panelView = stub.inflate();
		targetView = (TextView) panelView.findViewById(R.id.deluxe_input_target);
		inputEdit = (EditText) panelView.findViewById(R.id.deluxe_input_edit);
		privateCheck = (CheckBox) panelView.findViewById(R.id.deluxe_input_private);
		bagGiftView = (TextView) panelView.findViewById(R.id.deluxe_bag_gift);
		emotionPanel = panelView.findViewById(R.id.deluxe_emotion_panel);
		ImageView faceButton = (ImageView) panelView.findViewById(R.id.deluxe_input_face);
		Button sendButton = (Button) panelView.findViewById(R.id.deluxe_input_send);
		faceButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		inputEdit.setOnClickListener(this);
		GridView faceGrid = (GridView) panelView.findViewById(R.id.deluxe_emotion_grid);
		faceGrid.setAdapter(new FaceAdapter());
		faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// face n is ApiConstants.liveFaceIconsFull[n - 1], written as [#imgfaceN#]
				int start = Math.max(inputEdit.getSelectionStart(), 0);
				// The grid is 0-based and the tokens 1-based: tapping position 0 inserts
				// "[#imgface1#]".
				inputEdit.getText().insert(start, "[#imgface" + (position + 1) + "#]");
			}
		});
		// Starts hidden so the view matches emotionShowing being false.
		emotionPanel.setVisibility(View.GONE);
		// With no gifts yet this hides the backpack line.
		refreshBagGifts();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.deluxe_input_send) {
			send();
		} else if (id == R.id.deluxe_input_face) {
			// The face button toggles: a second tap closes the grid and brings the keyboard back.
			if (emotionShowing) {
				hideEmotionPanel();
				showKeyboard();
			} else {
				emotionShowing = true;
				// The keyboard is hidden first so it and the face grid are not both on screen.
				hideKeyboard();
				emotionPanel.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.deluxe_input_edit) {
			// Tapping the text box means typing, so the face grid gives way to the keyboard.
			hideEmotionPanel();
		}
	}

	private void send() {
		ChatLayoutManager chat = host.getChatLayoutManager();
		// No ChatLayoutManager means the chat server is not connected; nothing is sent.
		if (chat == null) {
			ToastUtils.showToast(context, "聊天服务器未连接");
			return;
		}
		// The trimmed text is used only for the emptiness test; sendMessage reads the EditText
		// itself.
		String text = inputEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			ToastUtils.showToast(context, "请输入内容");
			return;
		}
		chat.sendMessage(privateCheck.isChecked(), inputEdit);
		// The bounds check keeps setCurrentItem in range: with a two-page adapter, chatPage 2 is
		// skipped.
		if (pager != null && pager.getAdapter() != null && chatPage < pager.getAdapter().getCount()) {
			pager.setCurrentItem(chatPage);
		}
	}

	public void hideEmotionPanel() {
		emotionShowing = false;
		if (emotionPanel != null) {
			emotionPanel.setVisibility(View.GONE);
		}
	}

	/** the user talked to: "对 NAME 说" */
	public void setSendUser(UserBase user) {
		// A null user leaves the current target and hint unchanged.
		if (user == null) {
			return;
		}
		String name = TextUtils.isEmpty(user.getNickname()) ? "所有人" : user.getNickname();
		targetView.setText("对 " + name + " 说");
		inputEdit.setHint("对" + name + "说点什么吧");
		// A uid of 0 clears the private box, so the next message goes out public.
		if (user.getUid() == 0) {
			privateCheck.setChecked(false);
		}
	}

	/** gifts were put into the backpack (room event 26) */
	public void updateBagGift(int gid, int count, String name) {
		// The first event for a gid makes an entry starting at count 0.
		BagGift gift = bagGifts.get(gid);
		if (gift == null) {
			gift = new BagGift();
			bagGifts.put(gid, gift);
		}
		if (!TextUtils.isEmpty(name)) {
			gift.name = name;
		}
		// Negative counts add nothing: count -3 leaves the total as it was.
		gift.count += Math.max(count, 0);
		refreshBagGifts();
	}

	/** backpack gifts were given away (room event 36) */
	public void onBagGiftUsed(int gid, int count) {
		BagGift gift = bagGifts.get(gid);
		if (gift == null) {
			return;
		}
		// Unknown gids are ignored; an entry at or below zero is dropped, e.g. 5 held and 7 used
		// gives -2 and removes it.
		gift.count -= Math.max(count, 0);
		if (gift.count <= 0) {
			bagGifts.remove(gid);
		}
		refreshBagGifts();
	}

	private void refreshBagGifts() {
		if (bagGiftView == null) {
			return;
		}
		if (bagGifts.isEmpty()) {
			bagGiftView.setVisibility(View.GONE);
			return;
		}
		// LinkedHashMap keeps first-arrival order: gid 12 named 玫瑰 with 3, then gid 7 with no name
		// and 1, gives "背包: 玫瑰x3 礼物7x1".
		StringBuilder sb = new StringBuilder("背包:");
		for (Map.Entry<Integer, BagGift> e : bagGifts.entrySet()) {
			String name = TextUtils.isEmpty(e.getValue().name) ? "礼物" + e.getKey() : e.getValue().name;
			sb.append(' ').append(name).append('x').append(e.getValue().count);
		}
		bagGiftView.setText(sb.toString());
		bagGiftView.setVisibility(View.VISIBLE);
	}

	/** back to a closed, empty input (room layout restored) */
	public void reset() {
		// Gift counts survive a reset; only release() clears them.
		hideEmotionPanel();
		hideKeyboard();
		if (inputEdit != null) {
			inputEdit.setText("");
			inputEdit.clearFocus();
		}
	}

	public void release() {
		reset();
		bagGifts.clear();
	}

	private void hideKeyboard() {
		InputMethodManager imm = context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && inputEdit != null) {
			imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		}
	}

	private void showKeyboard() {
		InputMethodManager imm = context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && inputEdit != null) {
			// The box must have focus before showSoftInput, or the keyboard does not open for it.
			inputEdit.requestFocus();
			imm.showSoftInput(inputEdit, 0);
		}
	}

	private class FaceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ApiConstants.liveFaceIconsFull.length;
		}

		@Override
		public Object getItem(int position) {
			return ApiConstants.liveFaceIconsFull[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled ImageView when the grid offers one, else makes a new one.
			ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
			// Each face cell is a 32dp square.
			int size = CommonUtils.dip2px(parent.getContext(), 32);
			icon.setLayoutParams(new AbsListView.LayoutParams(size, size));
			icon.setImageResource(ApiConstants.liveFaceIconsFull[position]);
			return icon;
		}
	}
}
