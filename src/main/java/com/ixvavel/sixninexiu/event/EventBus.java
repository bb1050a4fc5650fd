package com.ixvavel.sixninexiu.event;

import android.content.Context;
import android.os.Bundle;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

/**
 * The app's local event bus. An event is an action name, an int code and an optional bundle; it
 * reaches the {@link BroadcastManager.BroadcastListener}s whose receivers were registered, through
 * {@link #getBroadcastManager()}, with a filter naming that action. The forms of post without a
 * code send {@link #DEFAULT_CODE}.
 */
public class EventBus {

	/** The code most senders pass. */
	public static final int DEFAULT_CODE = 0x100005;

	private static EventBus instance;

	private final BroadcastManager broadcastManager;

	private EventBus(Context context) {
		broadcastManager = new BroadcastManager(context);
	}

	/** Creates the bus on the application context (idempotent). */
	public static synchronized void init() {
		if (instance == null) {
			instance = new EventBus(ZalvoTiaApplication.applicationContext);
		} else {
			instance.broadcastManager.setContext(ZalvoTiaApplication.applicationContext);
		}
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new EventBus(context);
		} else {
			instance.broadcastManager.setContext(context);
		}
	}

	public static synchronized EventBus getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	public BroadcastManager getBroadcastManager() {
		return broadcastManager;
	}

	// ---- send an event: (action), (action, bundle), (action, code, bundle) ----

	public void post(String action, int code, Bundle data) {
		broadcastManager.send(action, code, data);
	}

	public void post(String action, Bundle data) {
		post(action, DEFAULT_CODE, data);
	}

	public void post(String action) {
		post(action, DEFAULT_CODE, null);
	}
}
