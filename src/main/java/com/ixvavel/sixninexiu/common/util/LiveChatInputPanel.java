/*
 * Drives the chat input bar of a video page. It wires the emoji icon, text field, send, gift and
 * reply-clear buttons to a VideoInfoFragment host and to a FacePanel2 tied to a ViewStub. Typing
 * swaps the gift button for the send button. The hint names the user being replied to, taken from
 * the host's UserBase. Clicks first check for a signed-in account, then hand off to the host to
 * send comments, open gifts or clear the reply target.
 */
package com.ixvavel.sixninexiu.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.RequestHelper;
import com.ixvavel.sixninexiu.fragment.VideoInfoFragment;

public class LiveChatInputPanel implements View.OnClickListener {
	private ImageView faceIconView;
	private EditText chatInput;
	private View sendButton;
	private View faceDeleteButton;
	private View giftButton;
	private FacePanel2 facePanel;
	private Context context;
	private VideoInfoFragment host;
	private View rootView;

	/**
	 * When parent is null, initViews inflates the chat layout itself; otherwise the views are
	 * looked up inside parent.
	 */
	public LiveChatInputPanel(Context context, View parent,
			VideoInfoFragment host) {
		this.context = context;
		this.host = host;
		this.rootView = parent;
		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		// Only the inflate depends on this check; all the lookups and wiring below run in both
		// cases.
		if (rootView == null)
			rootView = View.inflate(context, R.layout.ns_chat_layout, null);
			faceIconView = (ImageView) rootView
					.findViewById(R.id.live_face_icon);
			faceDeleteButton = rootView.findViewById(R.id.live_face_del);
			chatInput = (EditText) rootView.findViewById(R.id.live_chat_input);
			sendButton = rootView.findViewById(R.id.live_chat_send);
			giftButton = rootView.findViewById(R.id.live_chat_gift);

			giftButton.setOnClickListener(this);
			sendButton.setOnClickListener(this);
			faceDeleteButton.setOnClickListener(this);
			faceIconView.setOnClickListener(this);
			chatInput.setOnClickListener(this);
			chatInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (host == null) {
						return;
					}
					if (s == null || s.toString().length() <= 0) {
						sendButton.setVisibility(View.GONE);
						giftButton.setVisibility(View.VISIBLE);
					}else {
						if (!sendButton.isShown()) {
							sendButton.setVisibility(View.VISIBLE);
							giftButton.setVisibility(View.GONE);
						}
					}
					if (host.getUserBase() == null) {
						return;
					}
					if (TextUtils.isEmpty(host.getUserBase().getNickname())) {
						faceDeleteButton.setVisibility(View.GONE);
					} else {
						if (s == null || s.toString().length() <= 0) {
							faceDeleteButton.setVisibility(View.VISIBLE);
						} else {
							faceDeleteButton.setVisibility(View.GONE);
						}
					}
				}
			});
			facePanel = new FacePanel2(context, chatInput,
					(ViewStub) rootView.findViewById(R.id.live_face_stub));

			// Starts hidden; updateHint shows it again when the host already has a reply nickname.
			faceDeleteButton.setVisibility(View.GONE);
			updateHint(host.getUserBase());
	}

	public void clearInput() {
		chatInput.setText("");
	}
	/**
	 * Always resets the icon to the emoji image. It returns false when there is no panel,
	 * otherwise it returns the panel's own hide result.
	 */
	public boolean hideFacePanel() {
		faceIconView.setImageResource(R.drawable.live_input_face_icon);
		return facePanel == null ? false : facePanel == null ? false
				: facePanel.hide();
	}

	/**
	 * With a nickname, the hint becomes a reply prompt naming that user; otherwise it is a generic
	 * comment prompt. This method only ever shows the clear button and never hides it.
	 */
	public void updateHint(UserBase base) {
		if (host == null)
			return;
		if (base != null && !TextUtils.isEmpty(base.getNickname())) {
			faceDeleteButton.setVisibility(View.VISIBLE);
		} 
		chatInput.setHint(base != null && !TextUtils.isEmpty(base.getNickname()) ? "回复"
				+ base.getNickname() + "说" : "评论一下");
	}

	public void hideKeyboard() {
		if (facePanel != null && facePanel.isShowing()) {
			faceIconView.setImageResource(R.drawable.live_input_face_icon);
			facePanel.hide();
		}
		if (chatInput != null) {
			CommonUtils.hideSoftInput(chatInput.getContext());
		}
	}

	public void showKeyboard() {
		if (chatInput != null) {
			CommonUtils.showSoftInput(chatInput.getContext());
		}
	}

	@Override
	public void onClick(View v) {

		// This check applies to every click. It shows the login dialog instead when no account is
		// signed in, as long as the host is attached to an activity.
		if (!ZalvoTiaApplication.mAccountManager.hasUser()
				&& host.getActivity() != null) {
			CommonUtils.showLoginDialog(host.getActivity(),
					host.getString(R.string.live_login_audience));
			return;
		}

		switch (v.getId()) {
		case R.id.live_chat_gift:
			if (!ZalvoTiaApplication.mAccountManager.hasUser() && host.getActivity() != null) {
				CommonUtils.showLoginDialog(host.getActivity(),
						host.getString(R.string.live_login_audience));
							return;
			}
			CommonUtils.hideSoftInput(context);
			host.showGiftPanel();
			break;
		case R.id.live_chat_send:
			// With no network, it shows a toast, calls RequestHelper.initNetType and returns
			// without sending. Empty text only shows a toast, and the field is not cleared here.
			if(ZalvoTiaApplication.currentNetType.equals(ZalvoTiaApplication.NetType.NONET)){
				CommonUtils.showToast("当前没有网络！");
				RequestHelper.initNetType();
				return;
			}
			if (!ZalvoTiaApplication.mAccountManager.hasUser() && host.getActivity() != null) {
				CommonUtils.showLoginDialog(host.getActivity(),
						host.getString(R.string.live_login_audience));
						return;
			}
			String msg = chatInput.getText().toString();
			if (!TextUtils.isEmpty(msg)) {
						host.sendComment(chatInput
								.getText().toString());
			} else {
				ToastUtils.showToast(context, "请输出评论内容");
			}
			break;
		case R.id.live_face_icon:
			if (!ZalvoTiaApplication.mAccountManager.hasUser() && host.getActivity() != null) {
				CommonUtils.showLoginDialog(host.getActivity(),
						host.getString(R.string.live_login_audience));
				return;
			}
			// When opening, the icon switches to the keyboard image and the panel is shown 50 ms
			// later through the icon's message queue.
			if (isFacePanelShown()) {
				faceIconView.setImageResource(R.drawable.live_input_face_icon);
				facePanel.hide();
			} else {
				faceIconView.setImageResource(R.drawable.live_input_icon);
				faceIconView.postDelayed(new Runnable() {
					@Override
					public void run() {
						facePanel.show();
					}
				}, 50);
			}
			break;
		case R.id.live_face_del:
			// Drops the reply target on the host, so the hint falls back to the generic prompt.
			host.resetUserBase();
			updateHint(host.getUserBase());
			faceDeleteButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false when no panel exists.
	 */
	public boolean isFacePanelShown() {
		return facePanel == null ? false : facePanel == null ? false
				: facePanel.isShowing();
	}
}
