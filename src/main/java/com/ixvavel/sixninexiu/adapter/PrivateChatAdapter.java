/*
 * Renders a private chat. Messages are split into two view types: those whose uid matches the
 * signed-in user use the outgoing layout, and all others use the incoming layout. Each row shows
 * an avatar and either formatted text or an animated sticker. Image tags record what was last
 * loaded, so recycled rows skip reloading an unchanged avatar or sticker. The holder records its
 * view type, and a recycled view of the wrong type is rebuilt.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.ViewImageHelper;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.NSGifView;

import java.util.List;

public class PrivateChatAdapter extends BaseAdapter {

    private final String logTag = "MBLPrivateChatAdapter";

    private Context context;

    private List<ChatMessage> messages;

    private UserBase user;

    private TextFormatter textFormatter;


    /**
     * These two constants must stay 0 and 1, matching getViewTypeCount of 2.
     */
    private final int typeFrom = 0;

    private final int typeTo = 1;

    public PrivateChatAdapter(Context context, UserBase user, List<ChatMessage> messages, TextFormatter textFormatter) {
        this.textFormatter = textFormatter;
        this.context = context;
        this.messages = messages;
        this.user = user;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage msg = messages.get(position);
        // ZalvoTiaApplication.mUserBase must be non-null while this list is bound.
        long uid1 = ZalvoTiaApplication.mUserBase.getUid();
        long uid2 = msg.getUid();
        // Messages sent by the signed-in user get typeTo, and everything else gets typeFrom.
        if (uid1 == uid2) {
            return typeTo;
        }else{
            return typeFrom;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        PrivateChatHolder holder;
        if(convertView != null){
            holder = (PrivateChatHolder) convertView.getTag();
            // On a type mismatch a new layout of the right type is inflated, and the same holder
            // object is refilled with its views.
            if(holder.viewType != type){
                Log.e(logTag, "复用错误的view");
                convertView = createItemView(type, holder);
            }
        }else{
            holder = new PrivateChatHolder();
            convertView = createItemView(type, holder);
        }
        ChatMessage message = null;
        try{
            message = messages.get(position);
        }catch(IndexOutOfBoundsException e){
            LogUtil2.d("MBLivePrivateChatAdapter","e.getMessage()=" + e.getMessage() + ";捕捉到IndexOutOfBoundsException");
            this.notifyDataSetChanged();
        }
        if (type == typeTo) {
            // The avatar's tag holds the URL it last loaded; the image is reloaded only when that
            // URL differs.
            if (!ZalvoTiaApplication.mUserBase.getAvatarUrl120().equals(holder.avatar.getTag())) {
                ZalvoTiaApplication.displayImage(holder.avatar, ZalvoTiaApplication.mUserBase.getAvatarUrl120());
                holder.avatar.setTag(ZalvoTiaApplication.mUserBase.getAvatarUrl120());
            }
        } else {
            if (!user.getHeadimage120().equals(holder.avatar.getTag())) {
                // With a stealth card value of 1, the load is cleared with an empty URL and a
                // fixed mystery icon is shown. The real URL is still stored in the tag, so later
                // binds skip this branch.
                if (user.getStealthCard() == 1) {
                    ZalvoTiaApplication.displayImage(holder.avatar, "");
                    holder.avatar.setImageResource(R.drawable.mystery_head_icon);
                } else {
                    ZalvoTiaApplication.displayImage(holder.avatar, user.getHeadimage120());
                }
                holder.avatar.setTag(user.getHeadimage120());
            }
        }
        // An emoji id of -1 marks a text message; any other value marks a sticker whose content is
        // its image URL.
        if(message.getEmojiId()==-1){
            holder.content.setVisibility(View.VISIBLE);
            holder.emojiView.setVisibility(View.GONE);
            CharSequence text=null;
            //当收到的消息为私聊弹幕时的消息处理
            if(message.getContent().indexOf("<img style=")!=-1){
                int start = message.getContent().lastIndexOf("_");
                int end = message.getContent().indexOf(".gif");
                String index = message.getContent().substring(start+1,end);
                String cSeq = " [#colorbar"+index+"#] ";
                text = CommonUtils.parseEmotes(context, cSeq, "\\[#\\w+#\\]");
                holder.content.setText(text);
            }else{
                String string = message.getContent();
                SpannableStringBuilder content = new SpannableStringBuilder(string);
                text = textFormatter.formatText(content);
                holder.content.setText(text);

            }
        }else{//表情
            holder.content.setVisibility(View.GONE);
            holder.emojiView.setVisibility(View.VISIBLE);
            Object tag = holder.emojiView.getTag(R.id.tag_doutu_content);
            // The sticker view's tag stores the emoji id, so the image is reloaded only when a
            // different sticker is bound to this view.
            if(tag == null || (!tag.equals(message.getEmojiId()))){
                ViewImageHelper.loadUrlWithAspectRatio(holder.emojiView,message.getContent());
                holder.emojiView.setTag(R.id.tag_doutu_content, message.getEmojiId());
            }
        }
        return convertView;
    }

    /**
     * Inflates the incoming or outgoing layout for the given type, fills the holder's fields,
     * records the type, and attaches the holder as the view's tag.
     */
    private View createItemView(int type, PrivateChatHolder holder) {
        View convertView = null;
        switch (type){
            case typeFrom:
                convertView = View.inflate(context, R.layout.privatechat_from_item, null);
                break;
            case typeTo:
                convertView = View.inflate(context, R.layout.privatechat_to_item, null);
                break;
        }
        holder.avatar = (CircularImageView) convertView.findViewById(R.id.iv_user_image);
        holder.content = (TextView) convertView.findViewById(R.id.tv_content);
        holder.emojiView = (NSGifView) convertView.findViewById(R.id.giftv_doutu_content);
        holder.viewType = type;
        convertView.setTag(holder);
        return convertView;
    }

    public static class PrivateChatHolder{

        int viewType;

        /**
         * 头像
         */
        CircularImageView avatar;
        /**
         * 内容
         */
        TextView content;

        NSGifView emojiView;

    }

}
