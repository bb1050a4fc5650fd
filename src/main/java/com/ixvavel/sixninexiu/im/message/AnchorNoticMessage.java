package com.ixvavel.sixninexiu.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A notice that a followed anchor went live, sent as an IM message. title and content are the
 * texts shown; extra is a JSON object with the room (nickname, rid, status, usercount,
 * phonehallposter, video_line, uid, time, room_type), which the message center reads.
 * Kept as JSON like the IM SDK's own message types.
 */
@MessageTag(value = "app:AnchorNoticMsg", flag = MessageTag.ISCOUNTED)
public class AnchorNoticMessage extends MessageContent {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String title;
    private String content;
    private String extra;

    public AnchorNoticMessage(String title, String content, String extra) {
        this.title = title;
        this.content = content;
        this.extra = extra;
    }

    public AnchorNoticMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, UTF8));
            title = o.optString("title", null);
            content = o.optString("content", null);
            extra = o.optString("extra", null);
        } catch (JSONException e) {
            content = null;
        }
    }

    public static AnchorNoticMessage obtain(String title, String content, String extra) {
        return new AnchorNoticMessage(title, content, extra);
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.put("title", title);
            o.put("content", content);
            if (extra != null) {
                o.put("extra", extra);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString().getBytes(UTF8);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public static final Parcelable.Creator<AnchorNoticMessage> CREATOR = new Parcelable.Creator<AnchorNoticMessage>() {
        @Override
        public AnchorNoticMessage createFromParcel(Parcel source) {
            return new AnchorNoticMessage(source.createByteArray());
        }

        @Override
        public AnchorNoticMessage[] newArray(int size) {
            return new AnchorNoticMessage[size];
        }
    };
}
