/*
 * Reads and writes boolean battery settings in the "battery_setting" preferences file, and reports
 * the lock-screen setting to two analytics loggers. Long values used by the lock screen are kept
 * in a separate "sysconfigTEMP" file. Each method opens its file by name on every call, so a flag
 * saved by saveSettingFlag is what getSettingFlag and logChargingStatus read next.
 */
package com.brinedor.applock.battery.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.brinedor.locker.Utils.EventLogger;

import java.util.HashMap;

public class BatterySettings {

    /**
     * Missing keys read as false. showLockScreen is also forced to false while
     * ChargeFolderManager.noOtherApp is false, whatever was saved.
     */
    public static boolean getSettingFlag(Context context, String key) {
        // MODE_MULTI_PROCESS makes getSharedPreferences check the file again on each call, so
        // values written by another process of the app become visible.
        SharedPreferences preferences = context.getSharedPreferences("battery_setting", Context.MODE_MULTI_PROCESS);

        if ("tempUnit".equals(key)) {
            boolean useF = preferences.getBoolean("tempUnit", false);
        }

        boolean flag = preferences.getBoolean(key, false);
        // The key is matched ignoring case here, but the stored value above was read with the key
        // exactly as given.
        if (key.equalsIgnoreCase("showLockScreen")) {
            if(!ChargeFolderManager.noOtherApp) {
                flag = false;
            }

        }

        return flag;
    }

    public static void logChargingStatus(Context context){
        try{
            SharedPreferences preferences = context.getSharedPreferences("battery_setting", Context.MODE_MULTI_PROCESS);
            // Unlike getSettingFlag, a missing showLockScreen counts as true here. "HasOtherApp"
            // is logged when noOtherApp is false.
            boolean showLockScreen = preferences.getBoolean("showLockScreen", true);
            HashMap<String, String> logStrings = new HashMap<String, String>();

            if(!ChargeFolderManager.noOtherApp){
                logStrings.put("value", "HasOtherApp");
            }else{
                logStrings.put("value", String.valueOf(showLockScreen));
            }
            // The same map goes to both loggers. Any Throwable from either is swallowed, so this
            // method never fails its caller.
            FlurryAgent.logEvent("ChargingStatus",logStrings);
            EventLogger.logEventWithAttributes("ChargingStatus", logStrings);
        }catch (Throwable ex){

        }

    }

    public static void saveSettingFlag(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("battery_setting", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // in this process right afterwards already sees the new value.
        editor.apply();
    }


    public static SharedPreferences getTempPrefs(Context context) {
        return context.getSharedPreferences("sysconfigTEMP", Context.MODE_WORLD_READABLE);
    }

    /**
     * Returns defaultValue when the key has never been stored; LockScreenActivity passes 0 for
     * "EnterTime".
     */
    public static long getTempLong(String key, long defaultValue, Context context) {
        return getTempPrefs(context).getLong(key, defaultValue);
    }

    public static void putTempLong(String key, long value, Context context) {
        SharedPreferences.Editor editor = getTempPrefs(context).edit();
        editor.putLong(key, value);
        editor.apply();

    }

}
