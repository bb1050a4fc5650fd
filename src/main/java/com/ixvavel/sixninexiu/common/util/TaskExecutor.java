/*
 * Runs background Runnables on a lazily created ThreadPoolExecutor shared through getInstance.
 * shutdown stops that pool and clears the instance, so the next getInstance builds a new one.
 */
package com.ixvavel.sixninexiu.common.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static TaskExecutor instance;

    private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() / 2;

    private static final int MAX_POOL_SIZE = 20;

    private static final long KEEP_ALIVE_SECONDS = 30;

    public ThreadPoolExecutor executor = null;

    /**
     * ThreadPoolExecutor adds threads beyond the core size only once this 30-slot queue is full.
     * With 20 threads busy and the queue full, execute throws RejectedExecutionException.
     */
    private BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(30);

    private TaskExecutor() {
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue);
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }

        return instance;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }

    public void cancel(Runnable r) {
        // Removes only tasks still waiting in the queue; a task already running continues.
        executor.remove(r);
    }

    public boolean isBusy() {
        // True while at least one thread is running a task; getActiveCount is approximate.
        return executor.getActiveCount() >= 1;
    }

    public void shutdown() {
        executor.shutdown();
        instance = null;
    }
}
