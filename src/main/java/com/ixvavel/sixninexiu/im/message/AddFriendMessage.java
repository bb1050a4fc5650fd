/*
 * Friend request in the form it travels in. encode writes content, extra, isAnchor and the
 * sender's user info as one UTF-8 JSON object, and the byte[] constructor reads the same keys
 * back, so key names must change in both places together. The parcel path also goes through the
 * byte[] constructor.
 */
package com.ixvavel.sixninexiu.im.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A friend request, sent as an IM message to the user asked. The requester is the message's user
 * info; extra carries what the request adds, isAnchor "1" when the requester is an anchor.
 * Kept as JSON like the IM SDK's own message types.
 */
@MessageTag(value = "app:AddFriendMsg", flag = MessageTag.ISCOUNTED)
public class AddFriendMessage extends MessageContent {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String content;
    private String extra;
    private String isAnchor;

    public AddFriendMessage(String content, String extra, String isAnchor) {
        this.content = content;
        this.extra = extra;
        this.isAnchor = isAnchor;
    }

    public AddFriendMessage(byte[] data) {
        try {
            // A key missing from the JSON comes back as null rather than "", through the null
            // fallback given to optString.
            JSONObject o = new JSONObject(new String(data, UTF8));
            content = o.optString("content", null);
            extra = o.optString("extra", null);
            isAnchor = o.optString("isAnchor", null);
            JSONObject user = o.optJSONObject("user");
            if (user != null) {
                String portrait = user.optString("portrait", null);
                // The portrait is parsed only when the key is there, so a requester with no
                // picture keeps a null Uri.
                setUserInfo(new UserInfo(user.optString("id", null), user.optString("name", null),
                        portrait == null ? null : Uri.parse(portrait)));
            }
        } catch (JSONException e) {
            // Only content is reset when the bytes are unreadable. extra and isAnchor are still
            // null because nothing was assigned to them yet.
            content = null;
        }
    }

    public static AddFriendMessage obtain(String content, String extra, String isAnchor) {
        return new AddFriendMessage(content, extra, isAnchor);
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.put("content", content);
            // extra and isAnchor are left out when null, and the reader turns an absent key back
            // into null.
            if (extra != null) {
                o.put("extra", extra);
            }
            if (isAnchor != null) {
                o.put("isAnchor", isAnchor);
            }
            UserInfo user = getUserInfo();
            if (user != null) {
                JSONObject u = new JSONObject();
                u.put("id", user.getUserId());
                u.put("name", user.getName());
                // The portrait is written only when present, which matches the reader's check for
                // the key.
                if (user.getPortraitUri() != null) {
                    u.put("portrait", user.getPortraitUri().toString());
                }
                o.put("user", u);
            }
        } catch (JSONException e) {
            // JSONException is wrapped in an unchecked exception because encode cannot declare it.
            throw new IllegalStateException(e);
        }
        return o.toString().getBytes(UTF8);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public String getIsAnchor() {
        return isAnchor;
    }

    public static final Parcelable.Creator<AddFriendMessage> CREATOR = new Parcelable.Creator<AddFriendMessage>() {
        @Override
        public AddFriendMessage createFromParcel(Parcel source) {
            // Expects the parcel to hold the JSON bytes, which the byte[] constructor then reads.
            return new AddFriendMessage(source.createByteArray());
        }

        @Override
        public AddFriendMessage[] newArray(int size) {
            return new AddFriendMessage[size];
        }
    };
}
