/*
 * Shows a private chat panel inside a live room, inflated from a ViewStub on the first show, and
 * keeps one message list per chat partner keyed by the partner's uid as a string. show and
 * loadMessages set the current partner; loadConversation then binds that partner's list to a new
 * adapter, creating an empty list if needed. addMessage files each incoming message under its
 * partner via keyFor and refreshes the list view only when that partner is current. hide trims the
 * current conversation to its newest 20 messages and posts an event, and button clicks are
 * forwarded to the LiveRoomHost.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.PrivateChatAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前聊天面板
 */
public class PrivateChatPanel implements View.OnClickListener, ChatPanelController.MessageManager {

    private Context context;
    //最近私聊
    private Map<String, List<ChatMessage>> conversations = new HashMap<>();
    //当前私聊列表
    private List<ChatMessage> currentMessages;
    //当前私聊的人
    private String currentKey = "";
    /**
     * Partner now shown; its nickname fills the title and the input hint.
     */
    private UserBase toUserBase;

    private LiveRoomHost liveRoomHost;
    private TextFormatter chatManager;
    /**
     * Rebuilt on every loadConversation around the current list; addMessage skips the view refresh
     * while it is still null.
     */
    PrivateChatAdapter chatAdapter;

    private View panelView;
    private TextView backButton;
    private TextView titleView;
    private ImageView deleteButton;
    private View touchInterceptor;
    private ImageView faceButton;
    private EditText inputEdit;

    private Button sendButton;
    private ListView chatList;
    private ViewStub viewStub;
    /**
     * Set by loadConversation and cleared by hide; isShowing reports it.
     */
    private boolean visible = false;

    public PrivateChatPanel(Context context, ViewStub stub, LiveRoomHost host)
    {
        this.context = context;
        this.viewStub = stub;
        this.liveRoomHost = host;
        this.chatManager = TextFormatter.getInstance();
    }

    public void show(UserBase userbase)
    {
        currentKey = userbase.getUid()+"";
        toUserBase = userbase;
        // The first call inflates the stub and binds views with no animation; later calls slide
        // the existing panel back in.
        if(panelView == null)
        {
            viewStub.setLayoutResource(R.layout.ns_mblive_room_lately_privatechat);
            panelView = viewStub.inflate();
            bindViews(panelView);
        }
        else
        {
            panelView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
            panelView.setVisibility(View.VISIBLE);
        }

        loadConversation();

    }

    private void loadConversation() {
        visible = true;
        // currentMessages is the same list object stored in the map, so messages appended by
        // addMessage appear once the adapter is notified.
        currentMessages = conversations.get(currentKey);
        if(currentMessages == null)
        {
            currentMessages = new ArrayList<>();
            conversations.put(currentKey, currentMessages);
        }

        titleView.setText(toUserBase.getNickname());
        inputEdit.setHint(context.getString(R.string.mb_privatechat_iput_edt_hint, toUserBase.getNickname()));
        chatAdapter = new PrivateChatAdapter(context,toUserBase,currentMessages, chatManager);
        chatList.setAdapter(chatAdapter);
    }

    public void hide()
    {
        if (panelView != null && panelView.getVisibility() == View.VISIBLE)
        {
            panelView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
            panelView.setVisibility(View.GONE);

            // Keeps only the newest 20 messages by removing from the front; e.g. 25 messages lose
            // the 5 oldest.
            List<ChatMessage> currentList = conversations.get(currentKey);

            if(currentList != null)
            {
                while(currentList.size() > 20) currentList.remove(0);
            }

        }
        // Runs even if the panel was never shown, so every hide posts the event.
        visible = false;
        EventBus.getInstance().post("action_show_mblive_close_btn",
                EventBus.DEFAULT_CODE,null);
    }
    /** makes the user's conversation the current one (shown at once if the panel is open) */
    @Override
    public void loadMessages(UserBase user) {
        currentKey = user.getUid() + "";
        toUserBase = user;
        // Without an inflated panel the views do not exist, so only the key and partner are
        // updated.
        if (panelView != null) loadConversation();
    }

    /**
     * 返回当前的聊天对象
     */
    public String getCurrentKey() {
        return currentKey;
    }

    public boolean isShowing() {
        return visible;
    }

    private void bindViews(View contentView)
    {
        touchInterceptor = contentView.findViewById(R.id.interception_touch);
        titleView = (TextView) contentView.findViewById(R.id.mblive_privatechat_title);
        backButton = (TextView) contentView.findViewById(R.id.latelychat_back);
        deleteButton = (ImageView) contentView.findViewById(R.id.latelychat_del);
        faceButton = (ImageView) contentView.findViewById(R.id.iv_privatechat_face);
        inputEdit = (EditText) contentView.findViewById(R.id.et_mb_privatechat_input);
        sendButton = (Button) contentView.findViewById(R.id.bt_mb_privatechat_input_send);
        chatList = (ListView) contentView.findViewById(R.id.latelychat_list);

        touchInterceptor.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    public void addMessage(ChatMessage chatMessage)
    {
        String key = keyFor(chatMessage);
        // Messages neither from nor to the local user get an empty key and are dropped.
        if(TextUtils.isEmpty(key)) return;
        List<ChatMessage> messages = conversations.get(key);
        if(messages == null)
        {
            messages = new ArrayList<>();
            messages.add(chatMessage);
            conversations.put(key,messages);
        }
        else
        {
            messages.add(chatMessage);
        }

        // Messages for another partner are only stored; the view updates, scrolling to the last
        // item, only for the current partner.
        if(!key.equals(currentKey) || chatAdapter == null) return;
        chatAdapter.notifyDataSetChanged();
        CommonUtils.scrollToPosition("MBLivePrivateChatManager", chatList, currentMessages.size() - 1);

    }

    public String keyFor(ChatMessage chatMessage)
    {
        // Both directions map to the partner's uid: with local uid 100, a message from 100 to 200
        // and one from 200 to 100 both get key "200".
        if(chatMessage.getUid() == ZalvoTiaApplication.mUserBase.getUid()){
            return chatMessage.getDstuid()+"";
        }else if(chatMessage.getDstuid() == ZalvoTiaApplication.mUserBase.getUid()){
            return chatMessage.getUid() +"";
        }

        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.latelychat_back:
                // Back also refreshes the host's user list; delete and the touch interceptor only
                // close the drawer and hide the keyboard.
                liveRoomHost.closeDrawer();
                liveRoomHost.refreshUserList();
                CommonUtils.hideSoftInput(context);
                break;
            case R.id.latelychat_del:
            case R.id.interception_touch:
                liveRoomHost.closeDrawer();
                CommonUtils.hideSoftInput(context);
                break;
            case R.id.bt_mb_privatechat_input_send:
                // Records a stats event, then hands the input field to the host's message list to
                // send.
                StatsTracker.recordEvent(context, "90043");
                if(liveRoomHost != null && liveRoomHost.getMessageList() != null) {
                    liveRoomHost.getMessageList().sendMessage(true, inputEdit);
                }
                break;
            default:
                break;
        }
    }
}
