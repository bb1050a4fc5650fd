// Stand-in for the RongCloud IM SDK (io.rong.imlib): a working in-process message store. connect() takes a token
// (the user id is the token's part before its first ":" if any, else the whole token), messages sent to a user
// are stored in the sender's and the receiver's conversations, unread counts and their observers follow the
// store; nothing leaves the process.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
	private String userId;
	private String name;
	private Uri portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		this.portraitUri = portraitUri;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Uri getPortraitUri() {
		return portraitUri;
	}

	public void setPortraitUri(Uri portraitUri) {
		this.portraitUri = portraitUri;
	}
}
