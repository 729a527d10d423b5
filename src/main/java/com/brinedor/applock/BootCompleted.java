/*
 * After boot, starts the lock service directly when setup is done and the lock is enabled;
 * otherwise it marks the boot and starts the notice service, which then posts its reminder once.
 */
package com.brinedor.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

public class BootCompleted extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean lockerOpen = PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true);
        boolean initSet = PrefsHelper.getBoolean(AppConstants.initSet, false);

        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            if (initSet) {
                if (lockerOpen) {
                    AppLockService.start(context);
                } else {
                    initializeAfterBoot(context);
                }
            } else {
                initializeAfterBoot(context);
            }
        }
    }

    /**
     * Sets justBootCompleted before starting the notice service, so that service's onCreate sees
     * the flag and posts the notification.
     */
    private void initializeAfterBoot(Context context){
        PrefsHelper.putBoolean(AppConstants.justBootCompleted, true);
        PrefsHelper.putInt(AppConstants.cancelNoticeCount, 0);
        AppLockNoticeService.start(context);
    }
}
