/*
 * Counts down to a deadline taken from SystemClock.elapsedRealtime and reports to a listener
 * through onTick about every countDownInterval, then once through onFinish. start or restart sets
 * endTime and posts the first tick. Each tick handled on the handler's looper thread schedules the
 * next one, until the time left drops below zero and onFinish runs. onFinish calls cancel, which
 * sets the cancelled flag and drops queued ticks. Because the flag is checked after onTick, a
 * listener can call cancel from inside onTick to stop the next tick being scheduled.
 */
package com.ixvavel.sixninexiu.common.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class CountdownTicker {
    private long millisInFuture;
    private final long countDownInterval;
    private long endTime;
    private CountdownListener listener;
    private boolean cancelled = false;

    private static final int MSG_TICK = 1;

    // handles counting down
    private Handler tickHandler = new Handler() {

    	@Override
        public void handleMessage(Message msg) {
    		synchronized (CountdownTicker.this) {
                final long millisLeft = endTime - SystemClock.elapsedRealtime();
                // Zero left still gives a final onTick(0); only a negative value finishes.
                if (millisLeft < 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    if (listener!=null) {
                    	listener.onTick(millisLeft);
					}
                    if (cancelled) {
                        return;
                    }
                    // With a 1000 ms interval and an onTick that took 1300 ms, delay is -300; the
                    // loop raises it to 700, so the next tick falls on the next interval boundary.
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                    // take into account user's onTick taking time to execute
                    while (delay < 0) delay += countDownInterval;
                    // The +1 lands the last message just past endTime, so that tick sees a
                    // negative millisLeft and finishes. For example, with 400 ms left and a 1000
                    // ms interval, delay is capped at 401.
                    long toEnd = endTime - SystemClock.elapsedRealtime() + 1;
                    if (delay > toEnd) delay = toEnd;
                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };

    public CountdownTicker(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final void cancel() {
        cancelled = true;
        tickHandler.removeMessages(MSG_TICK);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountdownTicker start() {
        // A zero or negative duration finishes at once, in the caller's thread, and posts no tick.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            cancelled = false;
            endTime = SystemClock.elapsedRealtime() + millisInFuture;
            tickHandler.sendMessage(tickHandler.obtainMessage(MSG_TICK));
        }
        return this;
    }


    /**
     * Called when the countdown has run out.
     */

    public void onFinish(){
    	// Cancelling first drops any tick still queued, so no onTick follows onFinish.
    	cancel();
    	if (listener!=null) {
    		listener.onFinish();
		}
    }
    
    /**
     * Clears pending ticks and counts the new duration from now, even if a countdown is running.
     */
    public void restart(long millisInFuture){
    	cancel();
    	cancelled = false;
    	this.millisInFuture=millisInFuture;
    	endTime=SystemClock.elapsedRealtime()+millisInFuture;
    	tickHandler.sendMessage(tickHandler.obtainMessage(MSG_TICK));
    }

    public void setListener(CountdownListener listener) {
		this.listener = listener;
	}

	public interface CountdownListener{
    	void onTick(long millisUntilFinished);
    	void onFinish();
    }
}
