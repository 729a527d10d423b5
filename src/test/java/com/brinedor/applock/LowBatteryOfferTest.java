/*
 * Checks the charging-screen offer that AppLockService starts from the battery level. A sticky
 * BATTERY_CHANGED intent sets the level, either before the service is created or while it runs,
 * and started services are read from the application's queue. At 41% nothing is offered. At 40%
 * OpenChargeDialogService is started once and chargeLockscreenDialog becomes false, so lower
 * levels and new service instances offer nothing more. The open button turns showLockScreen on,
 * starts BatteryCoreService with power_state true and stops the dialog service; the close button
 * leaves the setting off.
 */
package com.brinedor.applock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.WindowManager;

import com.brinedor.applock.battery.core.BatteryCoreService;
import com.brinedor.applock.battery.core.BatterySettings;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The low-battery offer of the charging screen, from AppLockService's battery receiver. */
@RunWith(RobolectricTestRunner.class)
public class LowBatteryOfferTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offerAtFortyPercentOpensOrClosesTheChargingScreen() {
        // Sticky, so the service's receiver sees this level as soon as it registers at create.
        app.sendStickyBroadcast(battery(40));
        Robolectric.buildService(AppLockService.class).create();
        Intent offer = nextStarted(OpenChargeDialogService.class);
        assertNotNull(offer);

        // The dialog service gets the very intent the lock service sent.
        OpenChargeDialogService dialog = Robolectric.buildService(OpenChargeDialogService.class, offer).create().get();
        offerView(dialog).findViewById(R.id.bt_open_charge_lockscreen).performClick();
        assertTrue(BatterySettings.getSettingFlag(app, "showLockScreen"));
        assertTrue(nextStarted(BatteryCoreService.class).getBooleanExtra("power_state", false));
        assertTrue(shadowOf(dialog).isStoppedBySelf());
        // Accepting the offer also removes its window.
        assertTrue(windowViews(dialog).isEmpty());

        dialog = Robolectric.buildService(OpenChargeDialogService.class, offer).create().get();
        // The first instance turned showLockScreen on, so reading false after this click shows
        // that closing turns it off.
        offerView(dialog).findViewById(R.id.img_close).performClick();
        assertFalse(BatterySettings.getSettingFlag(app, "showLockScreen"));
        assertNull(nextStarted(BatteryCoreService.class));
        assertTrue(shadowOf(dialog).isStoppedBySelf());
    }

    @Test
    public void offerComesOnceAtFortyPercentOrBelow() {
        app.sendStickyBroadcast(battery(41));
        Robolectric.buildService(AppLockService.class).create();
        assertNull(nextStarted(OpenChargeDialogService.class));
        // The default is true, so the read stays true while the flag is unset or still true: no
        // offer was recorded yet.
        assertTrue(PrefsHelper.getBoolean(AppConstants.chargeLockscreenDialog, true));

        app.sendStickyBroadcast(battery(40));
        // The running service's receiver gets the new sticky intent once the main looper runs.
        shadowOf(app.getMainLooper()).idle();
        assertNotNull(nextStarted(OpenChargeDialogService.class));
        assertFalse(PrefsHelper.getBoolean(AppConstants.chargeLockscreenDialog, true));

        app.sendStickyBroadcast(battery(30));
        shadowOf(app.getMainLooper()).idle();
        // A new instance also offers nothing, so the once-only flag outlives the service object.
        Robolectric.buildService(AppLockService.class).create();
        assertNull(nextStarted(OpenChargeDialogService.class));
    }

    private static Intent battery(int level) {
        // Level out of a scale of 100, discharging and unplugged; only the level changes between
        // calls.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0);
    }

    /** The next started service of this class, skipping others; null when none. */
    private Intent nextStarted(Class<?> service) {
        // Drains the queue up to the first match. Skipped intents are gone, so a later call sees
        // only later starts.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static List<View> windowViews(Context context) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private static View offerView(Context context) {
        List<View> views = windowViews(context);
        // Exactly one view is expected in the service's window manager: the offer itself.
        assertEquals(1, views.size());
        return views.get(0);
    }
}
