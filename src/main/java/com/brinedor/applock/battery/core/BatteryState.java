package com.brinedor.applock.battery.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery level, status and temperature as last read from the sticky ACTION_BATTERY_CHANGED.
 */
public class BatteryState {

    private static BatteryState instance;

    public int level;
    public int status;
    /** Tenths of a degree Celsius, as the broadcast gives it. */
    public int temperature;

    private BatteryState() {
    }

    /**
     * Every call re-reads the sticky broadcast, so the values are current at the time of the call.
     */
    public static synchronized BatteryState getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryState();
        }
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            instance.level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            instance.status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            instance.temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        }
        return instance;
    }
}
