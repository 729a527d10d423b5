/*
 * A Timer task decrements a shared static counter once a second and posts each new value to a
 * Handler as the message's what. schedule never resets the count, so without clear a new lock-out
 * continues from the remaining seconds.
 */
package com.brinedor.locker.config;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lock-out countdown after too many wrong codes. The seconds left live in a static field, so a
 * screen opened again during the lock-out resumes the same countdown.
 */
public class LockTimerUtil {

    private static final int LOCKOUT_SECONDS = 30;

    private static int secondsLeft = LOCKOUT_SECONDS;

    /**
     * Resets to the full lock-out.
     */
    public static synchronized void clear() {
        secondsLeft = LOCKOUT_SECONDS;
    }

    /**
     * Every second: one second less, then handler.sendEmptyMessage(secondsLeft), down to 0 (the
     * handler cancels the timer when it sees 0). The task also stops itself after sending 0.
     */
    public static void schedule(Timer timer, final Handler handler) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                int left;
                // Uses the class monitor, the same one the static synchronized clear uses, so a
                // reset and a tick never interleave.
                synchronized (LockTimerUtil.class) {
                    // Clamped at 0: a task started after the count ran out sends 0 once and stops,
                    // instead of going negative.
                    if (secondsLeft > 0) {
                        secondsLeft--;
                    }
                    left = secondsLeft;
                }
                handler.sendEmptyMessage(left);
                if (left <= 0) {
                    cancel();
                }
            }
        }, 1000, 1000);
    }
}
