package com.brinedor.applock.battery.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.brinedor.applock.battery.core.BatteryCoreService;
import com.brinedor.applock.battery.core.LockScreenActivity;
import com.brinedor.applock.battery.core.BatterySettings;

/**
 * Shows the lock screen when the screen turns on and handles power connect/disconnect.
 */
public class LockScreenReceiver extends BroadcastReceiver {


    private boolean lockScreenEnabled;

    @Override
    public void onReceive(Context context, Intent intent) {
        // reading the user preference for locking the screen
        lockScreenEnabled= BatterySettings.getSettingFlag(context,"showLockScreen");

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // nothing to do when the screen turns off
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            try {
                // Launch the activity which will show the lockscreen
                // if lock screen feature is enabled and no call is ringing or in progress

                if (!isInCall(context) ) {
                    if (lockScreenEnabled) {
                        showLockScreenActivity(context);
                    }
                }
            } catch (Throwable e) {
            }

        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            try {
                // If this instance was not registered on this context, unregisterReceiver throws,
                // and stopService is skipped because it shares the same try.
                context.unregisterReceiver(this);
                BatteryCoreService.stopService(context);
            } catch (Throwable e) {
            }
        } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            try {
                BatterySettings.logChargingStatus(context);
                Intent i = new Intent(context, BatteryCoreService.class);
                i.putExtra("power_state", true);
                context.startService(i);
            } catch (Throwable e) {
            }
        }

    }

    private void showLockScreenActivity(Context context) {
        try {
            Intent i = new Intent(context, LockScreenActivity.class);
            // NEW_TASK is required to start an activity from a receiver. With CLEAR_TASK it
            // removes any earlier lock screen in that task first.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        } catch (Throwable e) {
        }
    }

    private static boolean isInCall(Context context) {

        try {
            // checking whether a call is ringing or in progress (off-hook) by
            // reading the phone state

            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int state = telManager.getCallState();
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Any failure reading the call state counts as no call, so the lock screen can still
        // show.
        return false;
    }


}
