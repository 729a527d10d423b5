package com.brinedor.locker.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The lock-out countdown: one message a second carrying the seconds left, ending at 0. */
@RunWith(RobolectricTestRunner.class)
public class LockTimerUtilTest {

    /** Keeps the task instead of running it on a thread, so the test gives each tick. */
    private static class TickTimer extends Timer {
        TimerTask task;
        long delay;
        long period;

        @Override
        public void schedule(TimerTask task, long delay, long period) {
            this.task = task;
            this.delay = delay;
            this.period = period;
        }

        void tick(int times) {
            for (int i = 0; i < times; i++) {
                task.run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private final List<Integer> seen = new ArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            seen.add(msg.what);
        }
    };

    @Test
    public void countdownSendsSecondsLeftDownToZeroAndResumesOnReopen() {
        LockTimerUtil.clear();
        TickTimer first = new TickTimer();
        LockTimerUtil.schedule(first, handler);
        assertEquals(Arrays.asList(1000L, 1000L), Arrays.asList(first.delay, first.period));
        first.tick(5);
        assertEquals(Arrays.asList(29, 28, 27, 26, 25), seen);

        TickTimer reopened = new TickTimer();
        LockTimerUtil.schedule(reopened, handler);
        reopened.tick(25);
        assertEquals(30, seen.size());
        assertEquals(Arrays.asList(1, 0), seen.subList(28, 30));

        seen.clear();
        LockTimerUtil.clear();
        TickTimer next = new TickTimer();
        LockTimerUtil.schedule(next, handler);
        next.tick(1);
        assertEquals(Arrays.asList(29), seen);
    }
}
