package com.ixvavel.sixninexiu.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

/**
 * Registers listeners of the local event bus with the process-local broadcast manager. An event is
 * an intent whose action is the event name, with the int code under {@link #EXTRA_CODE} and the
 * optional bundle under {@link #EXTRA_DATA}.
 */
public class BroadcastManager {

	public static final String EXTRA_CODE = "com.ixvavel.sixninexiu.event.CODE";
	public static final String EXTRA_DATA = "com.ixvavel.sixninexiu.event.DATA";

	/** Receives the events of the actions its receiver was registered for. */
	public interface BroadcastListener {
		void onReceive(String action, int code, Bundle data);
	}

	private Context context;

	public BroadcastManager(Context context) {
		setContext(context);
	}

	void setContext(Context context) {
		if (context != null) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	private LocalBroadcastManager manager() {
		if (context == null) {
			setContext(ZalvoTiaApplication.applicationContext);
		}
		if (context == null) {
			throw new IllegalStateException("EventBus used before the application context is set");
		}
		return LocalBroadcastManager.getInstance(context);
	}

	/** A receiver that hands each event it gets to the listener. */
	public BroadcastReceiver createReceiver(final BroadcastListener listener) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				if (listener == null || intent == null) {
					return;
				}
				listener.onReceive(intent.getAction(), intent.getIntExtra(EXTRA_CODE, 0),
						intent.getBundleExtra(EXTRA_DATA));
			}
		};
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (receiver == null || filter == null) {
			return;
		}
		manager().registerReceiver(receiver, filter);
	}

	public void register(BroadcastReceiver receiver, IntentFilter filter) {
		registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		if (receiver == null) {
			return;
		}
		manager().unregisterReceiver(receiver);
	}

	public void unregister(BroadcastReceiver receiver) {
		unregisterReceiver(receiver);
	}

	/** Sends the event to the receivers registered for its action (delivered on the main thread). */
	public boolean send(String action, int code, Bundle data) {
		if (action == null) {
			return false;
		}
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_CODE, code);
		if (data != null) {
			intent.putExtra(EXTRA_DATA, data);
		}
		return manager().sendBroadcast(intent);
	}
}
