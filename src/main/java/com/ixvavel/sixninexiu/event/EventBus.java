package com.ixvavel.sixninexiu.event;

import android.content.Context;
import android.os.Bundle;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

/**
 * The app's local event bus. An event is an action name, an int code and an optional bundle; it
 * reaches the {@link BroadcastManager.BroadcastListener}s whose receivers were registered, through
 * {@link #getBroadcastManager()}, with a filter naming that action. The send methods all do the
 * same; the forms without a code send {@link #DEFAULT_CODE}.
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

	public BroadcastManager getReceiverManager() {
		return broadcastManager;
	}

	public BroadcastManager getReceiverRegistry() {
		return broadcastManager;
	}

	public BroadcastManager getBroadcastHelper() {
		return broadcastManager;
	}

	// ---- send an event: (action), (action, bundle), (action, code, bundle) under each name ----

	public void post(String action, int code, Bundle data) {
		broadcastManager.send(action, code, data);
	}

	public void post(String action, Bundle data) {
		post(action, DEFAULT_CODE, data);
	}

	public void post(String action) {
		post(action, DEFAULT_CODE, null);
	}

	public void send(String action, int code, Bundle data) {
		post(action, code, data);
	}

	public void send(String action, Bundle data) {
		post(action, DEFAULT_CODE, data);
	}

	public void send(String action) {
		post(action, DEFAULT_CODE, null);
	}

	public void sendEvent(String action, int code, Bundle data) {
		post(action, code, data);
	}

	public void sendEvent(String action, Bundle data) {
		post(action, DEFAULT_CODE, data);
	}

	public void sendEvent(String action) {
		post(action, DEFAULT_CODE, null);
	}

	public void sendAction(String action, int code, Bundle data) {
		post(action, code, data);
	}

	public void sendAction(String action, Bundle data) {
		post(action, DEFAULT_CODE, data);
	}

	public void sendAction(String action) {
		post(action, DEFAULT_CODE, null);
	}

	public void sendActionBundle(String action, Bundle data) {
		post(action, DEFAULT_CODE, data);
	}

	public void sendBroadcast(String action, int code, Bundle data) {
		post(action, code, data);
	}

	public void sendBroadcast(String action, Bundle data) {
		post(action, DEFAULT_CODE, data);
	}

	public void sendBroadcast(String action) {
		post(action, DEFAULT_CODE, null);
	}

	public void dispatch(String action, int code, Bundle data) {
		post(action, code, data);
	}

	public void dispatch(String action, Bundle data) {
		post(action, DEFAULT_CODE, data);
	}

	public void dispatch(String action) {
		post(action, DEFAULT_CODE, null);
	}

	public void sendMessage(String action, int code, Bundle data) {
		post(action, code, data);
	}

	public void sendMessage(String action, Bundle data) {
		post(action, DEFAULT_CODE, data);
	}

	public void postEvent(String action, int code, Bundle data) {
		post(action, code, data);
	}

	public void postEvent(String action, Bundle data) {
		post(action, DEFAULT_CODE, data);
	}

	public void postWithFlag(String action, int code, Bundle data) {
		post(action, code, data);
	}

	public void postWithFlag(String action, Bundle data) {
		post(action, DEFAULT_CODE, data);
	}
}
