/*
 * Lazily creates one shared instance under the class lock, and every caller gets that same object.
 */
package com.brinedor.applock.battery.core;

import android.content.Context;

/**
 * Battery state of the charging screen and its service. They only keep the instance; nothing
 * reads a value from it, so it holds none.
 */
public class BatteryState {

    private static BatteryState instance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private BatteryState() {
    }

    public static synchronized BatteryState getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryState();
        }
        return instance;
    }
}
