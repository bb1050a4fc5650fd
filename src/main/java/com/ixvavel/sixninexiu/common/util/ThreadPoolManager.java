/*
 * Runs background tasks on one process-wide fixed pool that getInstance builds on its first call;
 * execute hands each non-null task to that pool and silently drops a null one.
 */
package com.ixvavel.sixninexiu.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** A shared pool for background work (socket connects, bitmap composing). */
public class ThreadPoolManager {

	/**
	 * At least two threads even on a single-core device; on an eight-core device, eight.
	 */
	private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

	private static ThreadPoolManager instance;

	private final ExecutorService executor;

	private ThreadPoolManager() {
		final AtomicInteger count = new AtomicInteger();
		executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ZalvoTiaPool-" + count.incrementAndGet());
				// Daemon threads do not keep the process alive on their own.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/** Runs the task on a pool thread. */
	public void execute(Runnable task) {
		if (task != null) {
			executor.execute(task);
		}
	}
}
