// Stand-in for the RongCloud IM SDK (io.rong.imlib): a working in-process message store. connect() takes a token
// (the user id is the token's part before its first ":" if any, else the whole token), messages sent to a user
// are stored in the sender's and the receiver's conversations, unread counts and their observers follow the
// store; nothing leaves the process.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/** The body of a message; each type names itself with @MessageTag. */
public abstract class MessageContent implements Parcelable {
	private UserInfo userInfo;

	protected MessageContent() {
	}

	public MessageContent(byte[] data) {
	}

	public abstract byte[] encode();

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/** The @MessageTag name of this type, or the class name when it has none. */
	public String getObjectName() {
		MessageTag tag = getClass().getAnnotation(MessageTag.class);
		return tag != null && tag.value().length() > 0 ? tag.value() : getClass().getName();
	}

	/** Whether messages of this type are stored, and counted as unread. */
	public int getFlag() {
		MessageTag tag = getClass().getAnnotation(MessageTag.class);
		return tag == null ? MessageTag.ISCOUNTED : tag.flag();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}
}
