// Stand-in for the RongCloud IM SDK built-in message types (io.rong.message), kept as JSON like the SDK does.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Unlike the SDK's text message, this class writes and reads no "user" field, so a UserInfo set on
 * it does not survive encode and decode.
 */
@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private String content;
	private String extra;

	public TextMessage(String content) {
		this.content = content;
	}

	public TextMessage(byte[] data) {
		try {
			JSONObject o = new JSONObject(new String(data, UTF8));
			content = o.optString("content", null);
			extra = o.optString("extra", null);
		} catch (JSONException e) {
			content = null;
		}
	}

	public static TextMessage obtain(String text) {
		return new TextMessage(text);
	}

	@Override
	public byte[] encode() {
		JSONObject o = new JSONObject();
		try {
			o.put("content", content);
			if (extra != null) {
				o.put("extra", extra);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o.toString().getBytes(UTF8);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
