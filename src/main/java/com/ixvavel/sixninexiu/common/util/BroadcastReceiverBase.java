/*
 * Base class for listeners on the app's event bus. The constructor initializes EventBus and, only
 * when a subclass returns true from shouldRegister, creates a receiver bound to this listener,
 * lets configureFilter add actions, and registers it. These hooks run inside the superclass
 * constructor, so they run before the subclass's own field initializers.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixvavel.sixninexiu.event.BroadcastManager;
import com.ixvavel.sixninexiu.event.EventBus;

/**
 * EventBus的基类
 * 
 */
public abstract class BroadcastReceiverBase implements BroadcastManager.BroadcastListener {

	public BroadcastReceiver receiver;

	public BroadcastReceiverBase() {
		EventBus.init();
		if (shouldRegister()) {
			receiver = getEventBus().createReceiver(this);
			IntentFilter filter = new IntentFilter();
			configureFilter(filter);
			getEventBus().registerReceiver(receiver, filter);
		}
		
	}


	private BroadcastManager getEventBus() {
		return EventBus.getInstance().getBroadcastManager();
	}

	public abstract void onReady();

	@Override
	public void onReceive(String eventId, int messageId, Bundle args) {
	}
	
	public void configureFilter(IntentFilter filter) {
		
	}
	
	public boolean shouldRegister() {
		return false;
	}

}
