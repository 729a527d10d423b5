/*
 * Tests the battery screen's one-key save power: a sticky battery broadcast and a faked process
 * table drive the screen's level, estimated use time and app count. A shadowed ActivityManager
 * removes killed packages from the running list, so after the save click the screen's new time and
 * the single process left can both be checked. The setup forces the activity's pre-Lollipop path
 * so it reads processes from ActivityManager, and points its ad config requests at a local server;
 * teardown puts both back. A second test draws the battery wave many times, then narrows the view
 * and draws again.
 */
package com.brinedor.applock.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.widget.TextView;

import com.brinedor.applock.LocalServer;
import com.brinedor.applock.views.WaterWave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** One-key save power kills the running apps and shows the usage time gained. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatteryUsageActivityTest.ShadowKillingActivityManager.class)
public class BatteryUsageActivityTest {

    /** The host's process table: a killed package leaves the running list. */
    @Implements(ActivityManager.class)
    public static class ShadowKillingActivityManager extends ShadowActivityManager {
        /**
         * Stands in for the platform kill: every process whose name before any ":" equals the
         * package is dropped, so "com.example.music:remote" goes when "com.example.music" is
         * killed.
         */
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo process : getRunningAppProcesses()) {
                // split(":")[0] keeps the whole name when it has no colon, so plain package names
                // compare as they are.
                if (!process.processName.split(":")[0].equals(packageName)) {
                    left.add(process);
                }
            }
            // Replaces the shadow's process list, so later getRunningAppProcesses calls, by the
            // activity or the test, see only the survivors.
            setProcesses(left);
        }
    }

    /**
     * The same application the activity runs in, so the sticky broadcast and the process table set
     * on it are what the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    /**
     * Runs before each test, so every test gets the ActivityManager path and its own server.
     */
    @Before
    public void readRunningAppsFromActivityManagerAndServeLocally() throws Exception {
        // At SDK 21+ the activity reads /proc, which here is the test machine's, not Android's.
        ReflectionHelpers.setStaticField(BatteryUsageActivity.class, "isLollipop", false);
        // The ad manager's config request goes to a local server that has nothing to serve.
        server = new LocalServer();
    }

    @After
    public void restore() {
        // The flag is a static field and outlives the test, so it is set back to true after every
        // test.
        ReflectionHelpers.setStaticField(BatteryUsageActivity.class, "isLollipop", true);
        server.close();
    }

    @Test
    public void saveKillsTheRunningAppsAndShowsTheTimeGained() {
        // Level 60 on a scale of 100, discharging, which the screen shows as "60" and turns into
        // its use-time estimate.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ShadowActivityManager processes = shadowOf(am);
        // Two foreign processes and the app's own; the screen counts "2", so its own package is
        // not among the apps to kill.
        processes.setProcesses(Arrays.asList(process("com.example.game"), process("com.example.music:remote"),
                process(app.getPackageName())));

        Activity activity = Robolectric.buildActivity(BatteryUsageActivity.class).setup().get();
        assertEquals("60", text(activity, R.id.tv_batteryNumber));
        // The estimate before saving, in hours and minutes, for the 60 % discharging battery.
        assertEquals("14 24", text(activity, R.id.tv_useTime_hour) + " " + text(activity, R.id.tv_useTime_minute));
        // The running apps are counted in the background, so the count is awaited rather than read
        // at once.
        waitFor(activity, R.id.tv_appsCount, "2");

        activity.findViewById(R.id.btn_savePower).performClick();
        // After the save only the minutes field shows the gain, 16, with the hours at "0", and the
        // heading text changes to the prolong message.
        waitFor(activity, R.id.tv_useTime_minute, "16");
        assertEquals("0", text(activity, R.id.tv_useTime_hour));
        // Only the app's own process remains, since the shadow removed both killed packages.
        assertEquals(1, am.getRunningAppProcesses().size());
        assertEquals(app.getString(R.string.prolong_use_time), text(activity, R.id.tv_beforeTime));
    }

    /** The battery wave keeps drawing when its view narrows, e.g. on a rotation. */
    @Test
    public void waveDrawsOnAfterItsViewNarrows() {
        Activity activity = Robolectric.buildActivity(BatteryUsageActivity.class).setup().get();
        WaterWave wave = (WaterWave) activity.findViewById(R.id.wave);
        // A 400 by 200 bitmap gives the wave a real canvas; the test passes if no draw throws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        wave.layout(0, 0, 400, 200);
        // Thirty draws at full width let the wave run on before its view shrinks to 40 pixels
        // wide.
        for (int i = 0; i < 30; i++) {
            wave.draw(canvas);
        }
        wave.layout(0, 0, 40, 200);
        wave.draw(canvas);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name) {
        return new ActivityManager.RunningAppProcessInfo(name, 0, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the text shows, for at most 20 s of the background work. */
    private void waitFor(Activity activity, int id, String expected) {
        // The deadline is 20 s of wall-clock time, while each pass advances the main looper by 100
        // ms of simulated time.
        long end = System.currentTimeMillis() + 20000;
        while (!expected.equals(text(activity, id)) && System.currentTimeMillis() < end) {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Repeats the check after the loop so a timeout fails with the expected and the actual
        // text.
        assertEquals(expected, text(activity, id));
    }
}
