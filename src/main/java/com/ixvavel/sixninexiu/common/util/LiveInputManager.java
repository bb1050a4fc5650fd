/*
 * Wires the live-room chat bar. It looks up the input, send, gift, face and target-clear views in
 * the given layout, or in a freshly inflated one, and routes their clicks to one onClick switch. A
 * text watcher swaps the send and gift buttons as the input fills or empties. The same watcher
 * decides whether the target-clear button shows, from the host's panel state and anchor user.
 * Clicks check the static logged-in user first, then act through the LiveRoomHost's message list,
 * room info and view pager. The constructor runs initViews, so every view field is set before any
 * other method is called.
 */
package com.ixvavel.sixninexiu.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.RequestHelper;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;

public class LiveInputManager implements OnClickListener {
    private Context context;
    private LiveRoomHost roomController;
    private View inputView;
    /**
     * Emoji panel built from the live_face_stub ViewStub and given chatInput; the face icon and
     * isFacePanelShown show and hide it.
     */
    private LiveRoomFacePanel faceManager;
    private View sendButton;
    private EditText chatInput;
    private ImageView faceIcon;
    /**
     * Resets the chat target to everyone when tapped; the text watcher and updateHint also show or
     * hide it.
     */
    private View faceDeleteButton;
    /**
     * giftText and giftButton are both looked up by R.id.live_chat_gift, so they point at the same
     * view; getInputWidth reads its layout width.
     */
    private TextView giftText;
    private View giftButton;

    /**
     * A null inputView is allowed: initViews then inflates R.layout.ns_chat_layout without a
     * parent.
     */
    public LiveInputManager(Context context,View inputView, LiveRoomHost roomController) {
        this.context = context;
        this.roomController = roomController;
        this.inputView = inputView;
        initViews();
    }

    /**
     * 隐藏面板
     */
    public boolean isFacePanelShown() {
        // Resets the icon to the face image and hides the panel, so it acts rather than only
        // queries. The result is the panel's hide() value, or false when there is no panel. The
        // gift click uses it to decide whether to reload the room.
        faceIcon.setImageResource(R.drawable.live_input_face_icon);
        return faceManager != null && faceManager.hide();
    }

    @SuppressLint("NewApi")
    private void initViews() {
        if(inputView==null){
            LogUtil2.d("LiveInputManager","mLiveInputView  被回收 ");
            inputView = View.inflate(context, R.layout.ns_chat_layout, null);
        }
        faceIcon = (ImageView) inputView.findViewById(R.id.live_face_icon);
        faceDeleteButton = inputView.findViewById(R.id.live_face_del);
        chatInput = (EditText) inputView.findViewById(R.id.live_chat_input);
        sendButton = inputView.findViewById(R.id.live_chat_send);
        giftButton = inputView.findViewById(R.id.live_chat_gift);
        giftButton.setOnClickListener(this);
        giftText = (TextView) inputView.findViewById(R.id.live_chat_gift);
        giftText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        faceDeleteButton.setOnClickListener(this);
        faceIcon.setOnClickListener(this);
        chatInput.setOnClickListener(this);
        chatInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a host the watcher does nothing, and the buttons keep their initial
                // state.
                if (roomController == null) {
                    return;
                }
                // Example: typing "hi" shows send and hides gift, and deleting back to empty
                // reverses it. The isShown check skips resetting visibility on later keystrokes.
                if (s != null && s.toString().length() > 0) {
                    if (!sendButton.isShown()) {
                        sendButton.setVisibility(View.VISIBLE);
                        giftButton.setVisibility(View.GONE);
                    }
                } else {
                    sendButton.setVisibility(View.GONE);
                    giftButton.setVisibility(View.VISIBLE);
                }

                // The clear-target button may appear only when no panel is open, the anchor's uid
                // is not 0 and the input is empty; every other case hides it. A null anchor
                // returns early and leaves the button as it was.
                if (!roomController.isShowingPanel()) {// 未显示键盘和表情
                    if (roomController.getAnchorUser() == null) {
                        return;
                    }
                    if (roomController.getAnchorUser().getUid() == 0l) {
                        faceDeleteButton.setVisibility(View.GONE);
                    } else {
                        if (s == null || s.toString().length() <= 0) {
                            faceDeleteButton.setVisibility(View.VISIBLE);
                        } else {
                            faceDeleteButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    faceDeleteButton.setVisibility(View.GONE);
                }
            }

        });
        faceManager = new LiveRoomFacePanel(roomController, context,
                chatInput, (ViewStub) inputView.findViewById(R.id.live_face_stub));

        // Starts hidden; the watcher and updateHint reveal it later.
        faceDeleteButton.setVisibility(View.GONE);
    }

    /**
     * Takes the current chat target. A user with a non-zero uid gets the hint "对<nickname>说" and
     * the clear button, unless a panel is open. Null or uid 0 means everyone. The everyone case
     * never hides the button, so the face_del click hides it itself afterwards.
     */
    public void updateHint(UserBase user) {
        if (roomController == null) {
            return;
        }
        if (roomController.isShowingPanel()) {
            faceDeleteButton.setVisibility(View.GONE);
        } else {
            if (user != null && user.getUid() != 0) {
                faceDeleteButton.setVisibility(View.VISIBLE);
            }
        }
        if (user != null && user.getUid() != 0) {
            chatInput.setHint("对" + user.getNickname() + "说");
        } else {
            chatInput.setHint("对所有人说");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_chat_gift:
                // Each case first requires the static logged-in user. Without one, a login dialog
                // with a case-specific string is shown and the click goes no further.
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_gift));
                    return;
                }
                StatsTracker.recordEventAndSend("90012");
                // Only for a logged-in host: stop the pager intercepting touches, drop the
                // keyboard and hide the face panel. The room reloads only when that hide reports
                // true. Scrolling to the bottom happens on every path with a logged-in user.
                if (roomController.isLoggedIn()) {
                    roomController.getViewPager().requestDisallowInterceptTouchEvent(
                            true);
                    // 隐藏键盘
                    CommonUtils.hideSoftInput(context);
                    if (isFacePanelShown()) {
                        roomController.reloadRoom();
                    }
                }
                roomController.scrollToBottom();
                break;
            case R.id.live_chat_input:
                // Tapping the input while logged out hides the keyboard before the login dialog
                // appears.
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.hideSoftInput(context);
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));

                }
                break;
            case R.id.live_chat_send:
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));

                    return;
                }
                // With no network: toast, ask RequestHelper to re-detect the network type, and
                // send nothing.
                if (ZalvoTiaApplication.currentNetType.equals(ZalvoTiaApplication.NetType.NONET)) {
                    CommonUtils.showToast("当前没有网络！");
                    RequestHelper.initNetType();
                    return;
                }
                // The message list is handed the current panel state and the EditText itself.
                if (checkSendPermission()) {
                    roomController.getMessageList().sendMessage(
                            roomController.isShowingPanel(), chatInput);
                }
                break;
            case R.id.live_face_del:
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));

                    return;
                }
                // Uid 0 named 所有人 is the everyone target that updateHint recognises.
                roomController.getMessageList().setPublicTarget(new UserBase(0,
                        "所有人"));
                updateHint(roomController.getMessageList().getPublicTarget());
                faceDeleteButton.setVisibility(View.GONE);
                break;
            case R.id.live_face_icon:
                if (ZalvoTiaApplication.mUserBase == null){
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));

                    return;
                }
                StatsTracker.recordEventAndSend("90009");
                // Toggle. An open board is closed and the keyboard returns on the input. Otherwise
                // the icon switches to the keyboard image and the board opens 50 ms later through
                // the icon's message queue.
                if (isFaceBoardShown()) {
                    faceIcon.setImageResource(R.drawable.live_input_face_icon);
                    faceManager.hide();

                    LogUtil2.d("live_face_icon  getIsShow true");

                    chatInput.requestFocus();
                    CommonUtils.showSoftInput(chatInput.getContext());
                } else {
                    faceIcon.setImageResource(R.drawable.live_input_icon);
                    faceIcon.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            faceManager.show();
                        }
                    }, 50);
                }
                break;
        }
    }

    /**
     * Maps the room's send type to a rule: 0 lets anyone send, and 1 needs wealth level at least
     * 1. Type 2 needs manager level at least 2, and -1 needs manager level above 2. Any other
     * value needs wealth level at least that value. Example: send type 5 with wealth level 3 fails
     * and toasts tips_chat_limit filled with "5". A failed check toasts and returns false; no
     * logged-in user returns false with no toast.
     */
    private boolean checkSendPermission() {
        int level = roomController.getRoomInfo().getSendType();
        if (ZalvoTiaApplication.mUserBase != null) {
            switch (level) {
                case 0:// 无限制
                    return true;
                case 1:
                    if (ZalvoTiaApplication.mUserBase.getWealthlevel() >= 1) {
                        return true;
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.tips_chat_limit, level + ""));
                        return false;
                    }
                case 2:
                    if (ZalvoTiaApplication.mUserBase.getManagerLevel() >= 2) {
                        return true;
                    } else {
                        ToastUtils.showToast(context,
                                "当前房间仅允许房间管理员发言");
                        return false;
                    }
                case -1:// 房间管理员
                    if (ZalvoTiaApplication.mUserBase.getManagerLevel() > 2) {
                        return true;
                    } else {
                        ToastUtils.showToast(context,
                                "当前房间仅允许房间管理员发言");
                        return false;
                    }
                default:// 财富等级
                    if (ZalvoTiaApplication.mUserBase.getWealthlevel() >= level) {
                        return true;
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.tips_chat_limit, level + ""));
                        return false;
                    }
            }
        }
        return false;

    }

    /**
     * Pure query, unlike isFacePanelShown, which hides the panel.
     */
    public boolean isFaceBoardShown() {
        return faceManager != null && faceManager.isShown();
    }

    /**
     * Returns the gift view's explicit width in pixels. MATCH_PARENT, WRAP_CONTENT or zero all
     * come back as -1, as does a missing view.
     */
    public int getInputWidth() {
        if (giftText != null) {
            ViewGroup.LayoutParams params = giftText.getLayoutParams();
            return params.width > 0 ? params.width : -1;
        }
        return -1;
    }
}
