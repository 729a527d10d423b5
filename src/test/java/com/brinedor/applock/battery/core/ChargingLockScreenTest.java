/*
 * Drives the charging lock screen with fake battery broadcasts: a power-connected broadcast to
 * LockScreenReceiver starts BatteryCoreService, which launches LockScreenActivity, and sticky
 * ACTION_BATTERY_CHANGED intents from battery() move the level and status. shown() reads the level
 * text and which of four stage images is lit, so each expected string pairs a level with the stage
 * marks. Delayed work runs by idling the main looper for a given time. A LocalServer answers the
 * screen's requests during each test and is closed after it.
 */
package com.brinedor.applock.battery.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.applock.LocalServer;
import com.brinedor.applock.battery.Receiver.LockScreenReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The charging lock screen, from a plug-in to the unplug. */
@RunWith(RobolectricTestRunner.class)
public class ChargingLockScreenTest {

    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private static final int FULL = BatteryManager.BATTERY_STATUS_FULL;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The charge pager's config request is answered from this machine. */
    private LocalServer server;

    @Before
    public void serveLocally() throws Exception {
        server = new LocalServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void plugInShowsTheChargingScreenWithStagesSettingsAndUnplugStopsIt() {
        // Precondition: noOtherApp starts true, and showLockScreen is then turned on.
        assertTrue(ChargeFolderManager.noOtherApp);
        BatterySettings.saveSettingFlag(app, "showLockScreen", true);
        // Sent sticky before the plug-in, so the service and screen see a charging state at 20% as
        // soon as they register.
        app.sendStickyBroadcast(battery(20, CHARGING));
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BatteryCoreService.class.getName(), start.getComponent().getClassName());
        // The started intent is replayed into a real service; startCommand runs its
        // onStartCommand.
        Robolectric.buildService(BatteryCoreService.class, start).create().startCommand(0, 1);
        // One second of main-looper time lets the service's posted work run before the started
        // activity is read.
        idle(1000);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), screen.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LockScreenActivity.class, screen).setup().get();

        // Each plug() moves the screen on: two marks at 60, three at 80, and the fourth only once
        // the status is FULL.
        assertEquals("20 no no no no", shown(activity));
        plug(60, CHARGING);
        assertEquals("60 yes yes no no", shown(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_charge_continuous).getVisibility());
        plug(80, CHARGING);
        assertEquals("80 yes yes yes no", shown(activity));
        // At 80% the trickle bar reads 20.
        assertEquals(20, ((ProgressBar) activity.findViewById(R.id.pb_progress_trickle)).getProgress());
        plug(100, FULL);
        assertEquals("100 yes yes yes yes", shown(activity));

        View settings = activity.findViewById(R.id.battersettingview);
        activity.findViewById(R.id.btn_setting).performClick();
        // The looper is idled 300 ms before the panel's visibility is read.
        idle(300);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.findViewById(R.id.btn_back).performClick();
        idle(300);
        assertEquals(View.INVISIBLE, settings.getVisibility());

        // The discharging state is made sticky before the disconnect, and the service is stopped.
        app.sendStickyBroadcast(battery(100, BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(0);
        assertEquals(BatteryCoreService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void stagesFollowTheLevelAndTheFullStatus() {
        // 24 lights no mark; 25, 50 and 75 each light one more.
        app.sendStickyBroadcast(battery(24, CHARGING));
        Activity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertEquals("24 no no no no", shown(activity));
        plug(25, CHARGING);
        assertEquals("25 yes no no no", shown(activity));
        plug(50, CHARGING);
        assertEquals("50 yes yes no no", shown(activity));
        plug(75, CHARGING);
        assertEquals("75 yes yes yes no", shown(activity));
        // 100% while still charging lights three marks; only the FULL status lights the fourth.
        plug(100, CHARGING);
        assertEquals("100 yes yes yes no", shown(activity));
        plug(100, FULL);
        assertEquals("100 yes yes yes yes", shown(activity));
        // Only charging and full broadcasts redraw.
        app.sendStickyBroadcast(battery(90, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle(0);
        assertEquals("100 yes yes yes yes", shown(activity));
    }

    /** One screen-on lock per charge however often the service starts, none over a call, none once it stops. */
    @Test
    public void screenOnLocksOnceNotDuringACallAndNotAfterTheServiceStops() {
        BatterySettings.saveSettingFlag(app, "showLockScreen", true);
        // power_state true starts the service as on a plug-in; it is started twice, with start ids
        // 1 and 2.
        Intent start = new Intent(app, BatteryCoreService.class).putExtra("power_state", true);
        ServiceController<BatteryCoreService> service = Robolectric.buildService(BatteryCoreService.class, start)
                .create().startCommand(0, 1).startCommand(0, 2);
        idle(1000);
        // Drains every activity launched so far, so the count below sees only launches caused by
        // screen-on.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        assertEquals(1, lockScreensOnScreenOn());

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook call holds the screen back; the state is set idle again afterwards so only
        // the stop is tested next.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(0, lockScreensOnScreenOn());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // Once destroyed, the service's screen-on handling launches nothing.
        service.destroy();
        assertEquals(0, lockScreensOnScreenOn());
    }

    /**
     * Sends one screen-on, runs the looper, then counts and removes every started activity, each
     * of which must be LockScreenActivity.
     */
    private int lockScreensOnScreenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        int count = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; count++) {
            assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        }
        return count;
    }

    private void plug(int level, int status) {
        // Sticky, so any receiver registered later also sees this level and status.
        app.sendStickyBroadcast(battery(level, status));
        idle(0);
    }

    private void idle(long millis) {
        // idleFor runs every task due within the given time, so 0 runs only what is already due.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent battery(int level, int status) {
        // Scale is 100, so the level is the percent; every intent reports AC power.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
    }

    /** The level text and whether each of the four stage marks is lit. */
    private static String shown(Activity activity) {
        // The level text comes first, as the TextView shows it.
        StringBuilder s = new StringBuilder(((TextView) activity.findViewById(R.id.tv_level)).getText());
        int[] views = {R.id.txt_step1, R.id.txt_step2, R.id.txt_step3, R.id.iv_charge_finish};
        int[] lit = {R.drawable.charging_step1_yes, R.drawable.charging_step2_yes,
                R.drawable.charging_step3_yes, R.drawable.charging_step4_yes};
        for (int i = 0; i < views.length; i++) {
            // The background's source resource tells which drawable was set; a match with the
            // stage's yes drawable counts as lit.
            int drawn = shadowOf(activity.findViewById(views[i]).getBackground()).getCreatedFromResId();
            s.append(drawn == lit[i] ? " yes" : " no");
        }
        return s.toString();
    }
}
