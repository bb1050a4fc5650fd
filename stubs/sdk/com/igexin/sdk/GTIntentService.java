// Stand-in for the GeTui push SDK (com.igexin.sdk). No push server here: initialize() and
// registerPushIntentService() bring the app's GTIntentService up in-process (pid, a client id kept in
// SharedPreferences, online state), and deliverMessage() hands a payload to that service as the SDK would
// (dropped while push is turned off).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/** The app's push service: the SDK calls these with the push events. */
public abstract class GTIntentService extends Service {
	static final String ACTION = "com.igexin.sdk.standin.EVENT";
	static final String EXTRA_PAYLOAD = "payload";
	static final String EXTRA_TASK = "taskId";
	static final String EXTRA_MESSAGE = "messageId";

	private boolean attached;

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

	/** Lets the SDK run the service in-process on the application context. */
	final void attachTo(Context context) {
		if (!attached && getBaseContext() == null) {
			attachBaseContext(context);
		}
		attached = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION.equals(intent.getAction()) && intent.hasExtra(EXTRA_PAYLOAD)) {
			onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(EXTRA_TASK),
					intent.getStringExtra(EXTRA_MESSAGE), null, getPackageName(), PushManager.getInstance().getClientid(this),
					intent.getByteArrayExtra(EXTRA_PAYLOAD)));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
