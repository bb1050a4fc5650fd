// Stand-in for the GeTui push SDK (com.igexin.sdk). No push server here: initialize() and
// registerPushIntentService() bring the app's GTIntentService up in-process (pid, a client id kept in
// SharedPreferences, online state), and deliverMessage() hands a payload to that service as the SDK would
// (dropped while push is turned off).
package com.igexin.sdk.message;

public class GTTransmitMessage {
	private final String taskId;
	private final String messageId;
	private final String appid;
	private final String pkgName;
	private final String clientId;
	private final byte[] payload;

	public GTTransmitMessage(String taskId, String messageId, String appid, String pkgName, String clientId, byte[] payload) {
		this.taskId = taskId;
		this.messageId = messageId;
		this.appid = appid;
		this.pkgName = pkgName;
		this.clientId = clientId;
		this.payload = payload;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getAppid() {
		return appid;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getClientId() {
		return clientId;
	}

	public byte[] getPayload() {
		return payload;
	}

	@Override
	public String toString() {
		return "GTTransmitMessage{taskId=" + taskId + ", messageId=" + messageId + ", payload="
				+ (payload == null ? 0 : payload.length) + " bytes}";
	}
}
