// Stand-in for the GeTui push SDK (com.igexin.sdk). No push server here: initialize() and
// registerPushIntentService() bring the app's GTIntentService up in-process (pid, a client id kept in
// SharedPreferences, online state), and deliverMessage() hands a payload to that service as the SDK would
// (dropped while push is turned off).
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager {
	private static final String PREFS = "getui_standin";
	private static final PushManager INSTANCE = new PushManager();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AtomicInteger nextMessage = new AtomicInteger(1);
	private Context appContext;
	private Class<? extends GTIntentService> serviceClass;
	private GTIntentService service;
	private boolean running;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized void initialize(Context context, Class<?> userServiceClass) {
		appContext = context.getApplicationContext();
		running = true;
		start();
	}

	public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
		appContext = context.getApplicationContext();
		if (this.serviceClass != serviceClass) {
			this.serviceClass = serviceClass;
			this.service = null;
		}
		start();
	}

	/** Once initialized with a service registered and push on: pid, client id and online state go to the service. */
	private void start() {
		if (!running || serviceClass == null || !isPushTurnedOn(appContext)) {
			return;
		}
		final String cid = getClientid(appContext);
		post(new Callback() {
			@Override
			public void run(GTIntentService s, Context c) {
				s.onReceiveServicePid(c, Process.myPid());
				s.onReceiveClientId(c, cid);
				s.onReceiveOnlineState(c, true);
			}
		});
	}

	private interface Callback {
		void run(GTIntentService service, Context context);
	}

	private synchronized GTIntentService service() {
		if (service == null && serviceClass != null) {
			try {
				service = serviceClass.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot create push service " + serviceClass.getName(), e);
			}
			service.attachTo(appContext);
			service.onCreate();
		}
		return service;
	}

	private void post(final Callback cb) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				GTIntentService s = service();
				if (s != null) {
					cb.run(s, appContext);
				}
			}
		});
	}

	/** The client id of this install (made once, kept in SharedPreferences). */
	public String getClientid(Context context) {
		SharedPreferences p = prefs(context);
		String cid = p.getString("cid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			p.edit().putString("cid", cid).apply();
		}
		return cid;
	}

	public boolean isPushTurnedOn(Context context) {
		return prefs(context).getBoolean("on", true);
	}

	public void turnOnPush(Context context) {
		prefs(context).edit().putBoolean("on", true).apply();
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
		start();
	}

	public void turnOffPush(Context context) {
		prefs(context).edit().putBoolean("on", false).apply();
		if (running && serviceClass != null) {
			post(new Callback() {
				@Override
				public void run(GTIntentService s, Context c) {
					s.onReceiveOnlineState(c, false);
				}
			});
		}
	}

	/** Quiet hours from beginHour (0..23) for duration hours (0..23; 0 clears them). */
	public boolean setSilentTime(Context context, int beginHour, int duration) {
		if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
			return false;
		}
		prefs(context).edit().putInt("silentBegin", beginHour).putInt("silentDuration", duration).apply();
		return true;
	}

	public void stopService(Context context) {
		synchronized (this) {
			if (!running) {
				return;
			}
			running = false;
		}
		if (serviceClass != null) {
			post(new Callback() {
				@Override
				public void run(GTIntentService s, Context c) {
					s.onReceiveOnlineState(c, false);
				}
			});
		}
	}

	/**
	 * Hands a transparent (payload) message to the registered service, as a push from the server would arrive.
	 * Returns false when it is dropped: not initialized, no service registered, or push turned off.
	 */
	public boolean deliverMessage(Context context, final byte[] payload) {
		if (!running || serviceClass == null || !isPushTurnedOn(context)) {
			return false;
		}
		final String cid = getClientid(context);
		final String id = String.valueOf(nextMessage.getAndIncrement());
		post(new Callback() {
			@Override
			public void run(GTIntentService s, Context c) {
				s.onReceiveMessageData(c, new GTTransmitMessage("task" + id, id, null, c.getPackageName(), cid, payload));
			}
		});
		return true;
	}
}
