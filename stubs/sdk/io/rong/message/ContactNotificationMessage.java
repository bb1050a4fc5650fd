// Stand-in for the RongCloud IM SDK built-in message types (io.rong.message), kept as JSON like the SDK does.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Unlike the SDK's contact notification, this class writes and reads no "user" field and has no
 * Parcelable CREATOR, so a UserInfo set on it is lost across encode and decode.
 */
@MessageTag(value = "RC:ContactNtf", flag = MessageTag.ISPERSISTED)
public class ContactNotificationMessage extends MessageContent {
	public static final String CONTACT_OPERATION_REQUEST = "Request";
	public static final String CONTACT_OPERATION_ACCEPT_RESPONSE = "AcceptResponse";
	public static final String CONTACT_OPERATION_REJECT_RESPONSE = "RejectResponse";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private String operation;
	private String sourceUserId;
	private String targetUserId;
	private String message;
	private String extra;

	public ContactNotificationMessage(String operation, String sourceUserId, String targetUserId, String message) {
		this.operation = operation;
		this.sourceUserId = sourceUserId;
		this.targetUserId = targetUserId;
		this.message = message;
	}

	public ContactNotificationMessage(byte[] data) {
		try {
			JSONObject o = new JSONObject(new String(data, UTF8));
			operation = o.optString("operation", null);
			sourceUserId = o.optString("sourceUserId", null);
			targetUserId = o.optString("targetUserId", null);
			message = o.optString("message", null);
			extra = o.optString("extra", null);
		} catch (JSONException e) {
			operation = null;
		}
	}

	public static ContactNotificationMessage obtain(String operation, String sourceUserId, String targetUserId, String message) {
		return new ContactNotificationMessage(operation, sourceUserId, targetUserId, message);
	}

	@Override
	public byte[] encode() {
		JSONObject o = new JSONObject();
		try {
			o.put("operation", operation);
			o.put("sourceUserId", sourceUserId);
			o.put("targetUserId", targetUserId);
			o.put("message", message);
			if (extra != null) {
				o.put("extra", extra);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o.toString().getBytes(UTF8);
	}

	public String getOperation() {
		return operation;
	}

	public String getSourceUserId() {
		return sourceUserId;
	}

	public String getTargetUserId() {
		return targetUserId;
	}

	public String getMessage() {
		return message;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
