/*
 * Runs the live room's text input bar, which is inflated lazily from a ViewStub the first time it
 * is shown. One inflated layout serves two modes: a chat layer (with emoji panel, hot words, quick
 * replies and a barrage switch) and a broadcast layer. The flags chatVisible, chatMode and
 * broadcastMode record which mode is active and decide what to restore. A keyboard listener
 * attached in initViews reacts to every keyboard show or hide: it swaps between hot words and
 * emoji, updates the emoji button icon, and hides the bar once both the keyboard and the panel are
 * gone. Chat text goes through the room's message list, barrage text through FaceInputDialog
 * (which calls back onFinish), and broadcast text through an HTTP request.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.HotWordAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.FlowTagLayout.FlowTagLayout;
import com.ixvavel.sixninexiu.lib.view.FlowTagLayout.OnTagClickListener;
import com.ixvavel.sixninexiu.view.ToggleLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天输入面板
 */
public class ChatInputPanel implements View.OnClickListener, FaceInputDialog.SendCallback {

    /**
     * ui上下文
     */
    public Context context;

    /**
     * Supplies the room id, the room info that picks which controls show, and the message list
     * that chat text is handed to.
     */
    public LiveRoomHost roomSession;

    /**
     * 回调监听器
     */
    public interface InputListener {
        /**
         * 键盘状态变化
         * @param showing
         */
        void onKeyboardChanged(boolean showing);
        /**
         * 键盘和面板都收起
         */
        void clearInput();
    }

    /**
     * 输入区域隐藏回调
     */
    public interface InputHideCallback {
        void onHide();
    }

    // 输入框提示
    private String hint = "";
    /**
     * A one-shot flag set by the hot-word and more controls. The next keyboard callback reads it
     * to show the hot-word scroll instead of the emoji layout, then clears it.
     */
    private boolean showHotWords = false;
    // 输入面板监听
    InputListener listener;
    public EditText inputEdit;
    // 表情按钮
    public ImageView faceButton;
    private ViewStub inputStub;
    private View rootView;
    /**
     * True while the chat bar is showing. Broadcast mode sets it to false, which changes how the
     * keyboard callback and dismissPanel hide the bar.
     */
    private boolean chatVisible; // 是否显示
    // 键盘面板
    KPSwitchPanelFrameLayout panelLayout;
    // 颜色选择条
    private LinearLayout colorBar;
    // 斗图选择栏
    private LinearLayout doutuLayout;
    // 房间id
    private String roomId;
    // 聊天输入条
    private LinearLayout chatLayer;
    // 广播输入条
    private LinearLayout broadcastLayer;
    // 广播输入框
    private EditText broadcastEdit;
    // 输入框发送
    private View sendView;
    // 广播表情按钮
    private ImageView broadcastFaceButton;
    // 广播发送按钮
    private Button sendButton;
    // 热词
    private HotWordAdapter<String> hotWordAdapter;
    /**
     * Set true only by showBroadcastInput. It chooses which emoji button, chat or broadcast, the
     * keyboard callback updates.
     */
    private boolean broadcastMode;
    /**
     * False after the broadcast panel is shown. The next chat show then swaps the layers back to
     * the chat layout.
     */
    private boolean chatMode;

    private InputHideCallback hideCallback;

    /// 快捷输入按钮（三个）和更多按钮
    private ImageView quickReply1;
    private ImageView quickReply2;
    private ImageView quickReply3;
    private ImageView moreButton;

    /// 热词入口布局
    private LinearLayout hotWordLayout;

    /// 表情面板
    private FacePanel inputHelper;
    private LinearLayout faceLayout;

    private ScrollView hotWordScroll;
    private FlowTagLayout flowTagLayout;

    private RelativeLayout quickReplyLayout;

    /// 弹幕
    private ToggleLayout danmuToggle; // 弹幕开关
    private View danmuSwitchRoot;

    public ChatInputPanel(Context context, ViewStub inputStub, LiveRoomHost roomSession, InputHideCallback hideCallback) {
        this.context = context;
        this.roomSession = roomSession;
        this.inputStub = inputStub;
        this.roomId = roomSession.getRoomId();
        this.hideCallback = hideCallback;
    }

    /**
     * Chat sends and quick replies are debounced by CommonUtils.isFastClick. The broadcast button
     * clears its field and records its stat even when the content is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_mb_liveroom_input_send: // 发送聊天内容
                // 防抖检查：防止快速重复点击发送按钮
                if (CommonUtils.isFastClick()) {
                    return;
                }
                sendInput();
                break;
            case R.id.bt_mb_send: // 发送广播内容
                String broadcastContent = broadcastEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(broadcastContent)) {
                    sendBroadcast(broadcastContent);
                } else {
                    CommonUtils.showToast("请输入内容");
                }
                broadcastEdit.setText("");
                StatsTracker.recordEventAndSend("90044");
                break;
            case R.id.iv_quick_reply_1:
                // 防抖检查：防止快速重复点击快捷回复按钮
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (inputEdit != null) {
                    // The digit is put into the shared chat box only while showEditor hands that
                    // box to the message list. The box is emptied afterwards, which also discards
                    // any text already typed there.
                    inputEdit.setText("1");
                    showEditor(inputEdit);
                    inputEdit.setText("");
                }
                break;
            case R.id.iv_quick_reply_2:
                // 防抖检查：防止快速重复点击快捷回复按钮
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (inputEdit != null) {
                    inputEdit.setText("2");
                    showEditor(inputEdit);
                    inputEdit.setText("");
                }
                break;
            case R.id.iv_quick_reply_3:
                // 防抖检查：防止快速重复点击快捷回复按钮
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (inputEdit != null) {
                    inputEdit.setText("3");
                    showEditor(inputEdit);
                    inputEdit.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化输入
     */
    private void initInput(boolean broadcast) {
        // 输入框提示
        hint = context.getString(R.string.mb_liveroom_iput_edt_hint, broadcast ? "大家" : "主播");
        initViews();
        showInputPanels();
    }

    // 初始化view
    private void initViews() {
        // 聊天输入条
        inputStub.setLayoutResource(R.layout.mb_layout_liveroom_input);
        // A ViewStub can inflate only once. Every caller checks that rootView is null before
        // reaching here.
        rootView = inputStub.inflate();
        panelLayout = rootView.findViewById(R.id.root_panel_face);
        panelLayout.setIgnoreRecommendHeight(true);
        colorBar = rootView.findViewById(R.id.ll_colorbar);
        doutuLayout = rootView.findViewById(R.id.ll_doutu);
        chatLayer = rootView.findViewById(R.id.ll_chat_layer);
        sendView = rootView.findViewById(R.id.bt_mb_liveroom_input_send);
        sendView.setOnClickListener(this);
        faceButton = rootView.findViewById(R.id.iv_mb_liveroom_input_face);
        faceButton.setOnClickListener(this);
        faceLayout = rootView.findViewById(R.id.live_face_layout);
        // 输入框
        inputEdit = rootView.findViewById(R.id.et_mb_liveroom_input);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME send action and a hardware Enter key trigger sendInput. Returning
                // true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendInput();
                    return true;
                }
                return false;
            }
        });
        quickReplyLayout = rootView.findViewById(R.id.rl_quick_reply);
        // 更多按钮
        moreButton = rootView.findViewById(R.id.iv_quick_reply_more);
        // 快捷输入按钮
        quickReply1 = rootView.findViewById(R.id.iv_quick_reply_1);
        quickReply2 = rootView.findViewById(R.id.iv_quick_reply_2);
        quickReply3 = rootView.findViewById(R.id.iv_quick_reply_3);
        quickReply1.setOnClickListener(this);
        quickReply2.setOnClickListener(this);
        quickReply3.setOnClickListener(this);
        // 热词入口
        hotWordLayout = rootView.findViewById(R.id.ll_hot_word);
        hotWordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHotWords = true;
            }
        });

        flowTagLayout = rootView.findViewById(R.id.flow_tag);
        hotWordAdapter = new HotWordAdapter<String>(context);
        flowTagLayout.setAdapter(hotWordAdapter);
        flowTagLayout.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onItemClick(FlowTagLayout parent, View view, int position) {
                // A hot word is sent the same way as a quick reply: it is placed in the box,
                // handed to the message list, then cleared.
                String message = parent.getAdapter().getItem(position).toString();
                inputEdit.setText(message);
                showEditor(inputEdit);
                inputEdit.setText("");
            }
        });
        hotWordScroll = rootView.findViewById(R.id.live_hot_word_layout);

        // 弹幕开关
        danmuToggle = rootView.findViewById(R.id.tl_danmu_switch);

        danmuSwitchRoot = rootView.findViewById(R.id.fl_danmu_switch_root);
        danmuSwitchRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防抖检查：防止快速重复点击弹幕开关
                if (CommonUtils.isFastClick()) {
                    return;
                }

                // Flipping the toggle switches the hint between the barrage-charge hint and the
                // stored chat hint.
                danmuToggle.onClick();
                if (danmuToggle.isChecked()) {
                    inputEdit.setHint(R.string.mb_liveroom_iput_edt_danmucharge_hint);
                } else {
                    inputEdit.setHint(hint);
                }
            }
        });

        // 广播输入条
        broadcastLayer = rootView.findViewById(R.id.ll_broadcast_layer);
        sendButton = rootView.findViewById(R.id.bt_mb_send);
        sendButton.setOnClickListener(this);
        broadcastFaceButton = rootView.findViewById(R.id.iv_mb_broadcast_input_face);
        broadcastEdit = rootView.findViewById(R.id.et_mb_edit_content);

        // This listener is the main state machine for the panel. It runs on every keyboard show or
        // hide, after first notifying the listener and refreshing the hot-word adapter.
        KeyboardUtil.attach((Activity) context, panelLayout, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean visible) {
                if (listener != null) {
                    listener.onKeyboardChanged(visible);
                }
                if (hotWordAdapter != null) {
                    hotWordAdapter.notifyDataSetChanged();
                }
                if (showHotWords) {
                    hotWordScroll.setVisibility(View.VISIBLE);
                    faceLayout.setVisibility(View.GONE);
                    showHotWords = false;
                } else {
                    faceLayout.setVisibility(View.VISIBLE);
                    hotWordScroll.setVisibility(View.GONE);
                }
                // When the keyboard appears, the emoji panel is hidden and the button shows its
                // emoji icon (level 0). When the keyboard hides but the panel is up, the button
                // shows its keyboard icon (level 1).
                if (visible) {
                    // 键盘展开，恢复表情按钮的状态
                    if (broadcastMode) {
                        broadcastFaceButton.setImageLevel(0);
                    } else {
                        faceButton.setImageLevel(0);
                    }
                    // 键盘展开，隐藏表情面板
                    panelLayout.setVisibility(View.GONE);
                } else {
                    if (panelLayout.getVisibility() == View.VISIBLE) {
                        // 表情显示，调整表情按钮状态为键盘
                        ImageView button = broadcastMode ? broadcastFaceButton : faceButton;
                        button.setImageLevel(1);
                    } else {
                        // 键盘和表情面板都不显示，恢复按钮状态为表情并隐藏聊天条
                        if (broadcastMode) {
                            broadcastFaceButton.setImageLevel(0);
                            rootView.setVisibility(View.GONE);

                            fireHideCallback();
                            showChatFooter();
                        } else {
                            faceButton.setImageLevel(0);
                        }
                        if (chatVisible) {
                            rootView.setVisibility(View.GONE);

                            fireHideCallback();
                        }
                        if (listener != null) {
                            listener.clearInput();
                        }
                    }
                }
            }
        });

        loadHotWords();

    }

    /**
     * 展示输入面板
     */
    private void showInputPanels() {
        // Room types 8 and 10 show the quick-reply row in place of the hot-word entry. With no
        // room info, the hot-word entry is shown.
        if (roomSession.getRoomInfo() != null && (roomSession.getRoomInfo().getRoomType() == 8 || roomSession.getRoomInfo().getRoomType() == 10)) {
            quickReplyLayout.setVisibility(View.VISIBLE);
            hotWordLayout.setVisibility(View.GONE);
        } else {
            quickReplyLayout.setVisibility(View.GONE);
            hotWordLayout.setVisibility(View.VISIBLE);
        }
        // 特定房间类型隐藏弹幕和热词
        hideRoomFeatures();
        chatLayer.setVisibility(View.VISIBLE);
        broadcastLayer.setVisibility(View.GONE);
        colorBar.setVisibility(View.VISIBLE);
        inputEdit.setHint(hint);
        broadcastEdit.clearFocus();
        inputEdit.requestFocus();
        // 表情面板
        inputHelper = new com.ixvavel.sixninexiu.common.util.FacePanel(roomSession, context, inputEdit, panelLayout, true) ;
        // 表情按钮在表情面板和键盘之间切换
        KPSwitchConflictUtil.attach(panelLayout, faceButton, inputEdit, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean visible) {
                StatsTracker.recordEventAndSend("90009");
                if (visible) {
                    inputEdit.clearFocus();
                } else {
                    inputEdit.requestFocus();
                }
            }
        });

        // 更多按钮等同于热词
        KPSwitchConflictUtil.attach(panelLayout, moreButton, inputEdit, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean visible) {
                // Setting the flag before the switch makes the keyboard callback show hot words
                // rather than emoji. The more button therefore behaves like the hot-word entry.
                showHotWords = true;
                if (visible) {
                    inputEdit.clearFocus();
                } else {
                    inputEdit.requestFocus();
                }
            }
        });
        // 热词和表情都在下面，有一个展示就是另一个消失
        KPSwitchConflictUtil.attach(panelLayout, hotWordLayout, inputEdit, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean visible) {
                showHotWords = true;
                if (visible) {
                    inputEdit.clearFocus();
                } else {
                    inputEdit.requestFocus();
                }
            }
        });
    }

    private void hideRoomFeatures() {
        if (roomSession.getRoomInfo() == null) {
            return;
        }
        // Room type 9 hides both the barrage switch and the hot-word entry, on top of the choice
        // made in showInputPanels.
        if (roomSession.getRoomInfo().getRoomType() == 9) {
            ViewImageHelper.hideView(danmuSwitchRoot);
            ViewImageHelper.hideView(hotWordLayout);
        }
    }

    /**
     * 隐藏键盘
     *
     * @return 是否进行了键盘隐藏操作
     */
    public boolean hideKeyboard() {
        // Returns true whenever the panel has been inflated, even if neither the keyboard nor the
        // panel was showing.
        if (panelLayout != null) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(panelLayout);
            return true;
        }
        return false;
    }

    /**
     * 隐藏面板
     *
     * @return 是否进行了面板隐藏操作
     */
    public boolean dismissPanel() {
        boolean isPanelShowing = false;
        // Returns whether the bar was visible. If it was in broadcast mode (chatVisible false),
        // the footer hidden by showBroadcastInput is shown again.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
            fireHideCallback();
            if (!chatVisible) {
                showChatFooter();
            }
            isPanelShowing = true;
        }
        return isPanelShowing;
    }

    /**
     * 显示聊天输入框
     */
    public void showInputWithFocus(boolean broadcast, boolean showKeyboard) {
        // The first call inflates through initInput, where the broadcast flag only affects the
        // hint. Every path then leaves the panel in chat mode.
        if (rootView == null) {
            initInput(broadcast);
        } else {
            if (!chatMode) {
                chatLayer.setVisibility(View.VISIBLE);
                broadcastLayer.setVisibility(View.GONE);
                colorBar.setVisibility(View.VISIBLE);
                inputEdit.setHint(hint);
                broadcastEdit.clearFocus();
            }
            showInputPanels();
            if (!showKeyboard) {
                inputEdit.requestFocus();
            }
            rootView.setVisibility(View.VISIBLE);
        }
        // The soft input is toggled only when showKeyboard is false.
        if (!showKeyboard) {
            CommonUtils.toggleSoftInput(inputEdit.getContext());
        }
        chatVisible = true;
        chatMode = true;
        broadcastMode = false;
    }

    /**
     * Same as showInputWithFocus, except the soft input is always toggled.
     */
    public void showInputBar(boolean broadcast) {
        if (rootView == null) {
            initInput(broadcast);
        } else {
            if (!chatMode) {
                chatLayer.setVisibility(View.VISIBLE);
                broadcastLayer.setVisibility(View.GONE);
                colorBar.setVisibility(View.VISIBLE);
                inputEdit.setHint(hint);
                broadcastEdit.clearFocus();
            }
            showInputPanels();
            rootView.setVisibility(View.VISIBLE);
        }
        CommonUtils.toggleSoftInput(inputEdit.getContext());
        chatVisible = true;
        chatMode = true;
        broadcastMode = false;
    }



    public void updateHint(String user) {
        // The user is only used when barrage is off. With barrage on, the stored hint keeps its
        // previous user. Requires the views to have been inflated, because danmuToggle is set in
        // initViews.
        if (danmuToggle.isChecked()) {
            inputEdit.setHint(R.string.mb_liveroom_iput_edt_danmucharge_hint);
        } else {
            hint = context.getString(R.string.mb_liveroom_iput_edt_hint, user);
            inputEdit.setHint(hint);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftKeyboard() {
        if (rootView == null || rootView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Uses the chat box while chat is showing, otherwise the broadcast box.
        EditText edit = chatVisible ? inputEdit : broadcastEdit;
        Context context = edit.getContext();
        CommonUtils.toggleSoftInput(context);
    }

    /**
     * 用户点击了显示表情
     */
    public void onFaceStateChanged(boolean showKeyboard) {
        if (rootView == null || rootView.getVisibility() != View.VISIBLE) {
            return;
        }
        Context context = inputEdit.getContext();
        CommonUtils.toggleSoftInput(context);
    }

    /**
     * 隐藏输入界面
     */
    public void hideInput() {
        // Unlike dismissPanel, this neither fires the hide callback nor restores the footer.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            chatVisible = false;
        }
    }

    /**
     * 将输入框交给消息列表处理
     */
    public void showEditor(EditText view) {
        // Does nothing if the room or its message list is missing.
        if (roomSession != null && roomSession.getMessageList() != null) {
            roomSession.getMessageList().sendMessage(false, view);
        }

    }

    @Override
    public void onFinish() {
        if (inputEdit != null) {
            inputEdit.setText("");
        }
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * 发送聊天文本消息
     */
    public void sendInput() {
        String eventForStats;
        if(danmuToggle.isChecked()) {
            // 发弹幕
            String content = inputEdit.getEditableText().toString();
            if(TextUtils.isEmpty(content)) {
                String s = "请输入飞屏的内容。";
                CommonUtils.showToast(s);
                return;
            }
            // The limit is strict: 49 characters are accepted and 50 or more are rejected.
            // Rejected input returns before any stat is recorded. Plain chat text is not checked
            // here and goes straight to showEditor.
            if(content.length() >= 50) {
                String s = "飞屏内容过长，请保持在50个字以内。";
                CommonUtils.showToast(s);
                return;
            }
            FaceInputDialog.sendBarrageWithCallback(context, roomSession.getRoomId(), content, this);
            eventForStats = "90047";
        } else {
            // 弹幕开关关闭，正常发聊天文本
            showEditor(inputEdit);
            eventForStats = "90042";
        }
        StatsTracker.recordEventAndSend(eventForStats);
    }

    /**
     * 显示广播输入界面
     */
    public void showBroadcastInput() {
        // 首次显示时初始化界面后再显示广播输入界面
        if (rootView == null) {
            // Only initViews runs here, not initInput. The chat hint and the stored emoji panel
            // therefore stay unset until a chat show.
            initViews();
        }
        // The footer is hidden first. The keyboard callback's broadcast branch shows it again when
        // the bar closes.
        hideChatFooter();
        showBroadcastPanel();
        chatVisible = false;
        broadcastMode = true;
    }

    // 显示广播面板
    private void showBroadcastPanel() {
        rootView.setVisibility(View.VISIBLE);
        chatLayer.setVisibility(View.GONE);
        broadcastLayer.setVisibility(View.VISIBLE);
        colorBar.setVisibility(View.GONE);
        inputEdit.clearFocus();
        broadcastEdit.requestFocus();
        // 表情面板
        new FacePanel(roomSession, context, broadcastEdit, panelLayout, false);
        // 表情按钮在表情面板和键盘之间切换
        KPSwitchConflictUtil.attach(panelLayout, broadcastFaceButton, broadcastEdit, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean visible) {
                StatsTracker.recordEventAndSend("90009");
                if (visible) {
                    broadcastEdit.clearFocus();
                } else {
                    broadcastEdit.requestFocus();
                }
            }
        });
        CommonUtils.toggleSoftInput(broadcastEdit.getContext());
        chatMode = false;
    }

    /**
     * 发送广播内容
     *
     * @param content
     */
    private void sendBroadcast(String content) {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("msg", content);
        // The room id and message are sent as a GET. Code 200 shows a success toast, code 4202
        // opens the pay guide, and any other code shows the server message or a default. A null
        // body is ignored.
        client.get(ApiConstants.sendLoudspeakerUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseString);
                    int code = json.optInt("code");
                    String message = json.optString("message");
                    if (code == 200) {
                        CommonUtils.showToast("广播发送成功");
                    } else if (code == 4202) {
                        PayGuideDialog.show(context);
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = "发送广播失败";
                        }
                        CommonUtils.showToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CommonUtils.showToast("连接超时");
            }
        });
    }

    private void closeInput() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            if (panelLayout.getVisibility() == View.VISIBLE) {
                KPSwitchConflictUtil.hidePanelAndKeyboard(panelLayout);
            }
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                }
            }
            chatVisible = false;
        }
    }

    /**
     * 通知隐藏底部聊天和其它交互区域
     */
    private void hideChatFooter() {
        // Posted before the broadcast panel appears. The matching show event is posted when the
        // broadcast bar is dismissed.
        EventBus.getInstance().post("action_hide_chat_and_footer_view", EventBus.DEFAULT_CODE, null);
    }

    /**
     * 通知展示底部聊天和其它交互区域
     */
    private void showChatFooter() {
        EventBus.getInstance().post("action_show_chat_and_footer_view", EventBus.DEFAULT_CODE, null);
    }

    /**
     * 收起输入框的事件回调
     */
    private void fireHideCallback() {
        if (hideCallback != null) {
            hideCallback.onHide();
        }
    }

    /**
     * 加载热词，应用中没有热词时使用本地热词
     */
    private void loadHotWords() {
        List<String> localHotWords = new ArrayList<>();
        localHotWords.add("嗨!");
        localHotWords.add("画面太美我不敢看!");
        localHotWords.add("大家好!");
        localHotWords.add("666");
        localHotWords.add("主播好漂亮!");
        localHotWords.add("真棒!");
        localHotWords.add("感觉身体被掏空了");
        localHotWords.add("我就静静看一会!");
        localHotWords.add("我的心里只有你没有他");
        List<String> hotWords = ZalvoTiaApplication.getHotWordList();

        // The application's list wins whenever it is non-empty. Otherwise the nine built-in
        // phrases are used.
        if (hotWords != null && hotWords.size() > 0) {
            hotWordAdapter.setData(hotWords);
        } else {
            hotWordAdapter.setData(localHotWords);
        }
    }

    /**
     * 显示表情面板
     *
     */
    public void showFacePanel(int type) {
        if(inputHelper != null) {
            // Shows the panel and the emoji layout, then selects the tab given by type.
            KPSwitchConflictUtil.showPanel(panelLayout);
            faceLayout.setVisibility(View.VISIBLE);
            inputHelper.selectTab(type);
        }
    }

    /** the doutu card was bought or used up: the sticker page refreshes its guide and tips */
    public void refreshDoutu() {
        if (inputHelper != null) {
            inputHelper.releaseDoutu();
        }
    }

    public void resetInputHelper() {
        if(inputHelper != null) {
            inputHelper.reset();
        }
    }

    public void onBroadcastStateChanged(boolean broadcastMode, boolean showInputBar, boolean showInputPanel) {

    }
}
