// Stand-in for the GeTui push SDK (com.igexin.sdk). No push server here: initialize() and
// registerPushIntentService() bring the app's GTIntentService up in-process (pid, a client id kept in
// SharedPreferences, online state), and deliverMessage() hands a payload to that service as the SDK would
// (dropped while push is turned off).
package com.igexin.sdk.message;

public class GTCmdMessage {
	private final int action;
	private final String clientId;

	public GTCmdMessage(int action, String clientId) {
		this.action = action;
		this.clientId = clientId;
	}

	public int getAction() {
		return action;
	}

	public String getClientId() {
		return clientId;
	}

	@Override
	public String toString() {
		return "GTCmdMessage{action=" + action + ", clientId=" + clientId + "}";
	}
}
