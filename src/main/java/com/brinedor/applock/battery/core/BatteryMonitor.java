/*
 * Keeps power-connected broadcasts reaching LockScreenReceiver for the life of the process.
 * register is the start-up entry point and refresh swaps in a fresh receiver later. Both share the
 * static powerReceiver, which is non-null exactly while this class counts a receiver as
 * registered. Both methods are synchronized on the class, so start-up and package-removal calls
 * cannot register two receivers.
 */
package com.brinedor.applock.battery.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.brinedor.applock.battery.Receiver.LockScreenReceiver;

/**
 * Keeps one LockScreenReceiver registered on the application context for power-connected
 * broadcasts, which start BatteryCoreService with power_state=true on every plug-in.
 * Power-disconnected is left to the receiver BatteryCoreService registers: LockScreenReceiver
 * unregisters itself from its context on that broadcast, which would silence this receiver for
 * every later plug-in.
 */
public class BatteryMonitor {

    /**
     * Registered on the application context, so it outlives any activity or service that called
     * in.
     */
    private static LockScreenReceiver powerReceiver;

    /**
     * Registers the receiver (once) and, when the phone is already charging at start-up, starts
     * the battery service as a plug-in would.
     */
    public static synchronized void register(Context context) {
        // The application context is used for both registering and unregistering, so the two calls
        // always refer to the same context.
        Context appContext = context.getApplicationContext();
        registerPowerReceiver(appContext);

        // A null receiver only reads the sticky battery broadcast.
        Intent battery = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // FULL counts as well, because a battery that is full and still on power reports that
            // status rather than CHARGING.
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            // noOtherApp gates only this start; the receiver is registered either way.
            if (charging && ChargeFolderManager.noOtherApp) {
                Intent i = new Intent(appContext, BatteryCoreService.class);
                i.putExtra("power_state", true);
                appContext.startService(i);
            }
        }
    }

    /**
     * Re-registers the receiver after ChargeFolderManager.checkChargeFolder. It does not start
     * the service: this runs on package removal, and would otherwise put the charging screen in
     * front of whatever the user is doing.
     */
    public static synchronized void refresh(Context context) {
        Context appContext = context.getApplicationContext();
        if (powerReceiver != null) {
            try {
                appContext.unregisterReceiver(powerReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
            // Cleared so that registerPowerReceiver below creates a new receiver instead of
            // skipping.
            powerReceiver = null;
        }
        registerPowerReceiver(appContext);
    }

    private static void registerPowerReceiver(Context appContext) {
        // This null check is what makes repeated register calls harmless.
        if (powerReceiver == null) {
            powerReceiver = new LockScreenReceiver();
            appContext.registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        }
    }
}
