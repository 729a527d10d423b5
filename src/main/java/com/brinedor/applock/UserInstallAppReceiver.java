/*
 * Reacts to app install and removal broadcasts. After an install, it opens UserInstallAppActivity
 * for the new package when three preference flags allow it; after a removal, it rewrites the
 * stored semicolon-separated list of locked packages so only installed apps remain, announces the
 * change with "SelectAppForLockDone", and refreshes the charge folder and battery monitor.
 */
package com.brinedor.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brinedor.applock.activity.UserInstallAppActivity;
import com.brinedor.applock.battery.core.BatteryMonitor;
import com.brinedor.applock.battery.core.ChargeFolderManager;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import java.util.ArrayList;

public class UserInstallAppReceiver extends BroadcastReceiver {
    private ArrayList<String> lockedPackages = null;
    private Context context;

    public UserInstallAppReceiver() {
        super();
        lockedPackages = new ArrayList<String>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        String packageName = intent.getDataString();
        //去掉包名前"package:"的部分
        packageName = packageName.substring(8);
        Log.e("UserInstallAppReceiver", action + "");

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            boolean initSet = PrefsHelper.getBoolean(AppConstants.initSet, false);
            boolean isLockerOpen = PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true);
            boolean openInstalledNotify = PrefsHelper.getBoolean("OPEN_INSTALLED_NOTIFY", false);
            // initSet and OPEN_INSTALLED_NOTIFY default to false and the locker flag to true, so
            // nothing is shown until the first two have been set.
            if (initSet && isLockerOpen && openInstalledNotify) {
                Intent i = new Intent(this.context, UserInstallAppActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("pkg", packageName);
                this.context.startActivity(i);
            }

        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // 只保留仍已安装的加锁应用
            String lstString = PrefsHelper.getString(AppConstants.selectedToLocked, "");
            // Stored as ";a;b;", which splits into "", "a" and "b" since trailing empties are
            // dropped, so the blank check skips the leading entry.
            String[] pkStrings = lstString.split(";");
            for (int i = 0; i < pkStrings.length; i++) {
                if (!pkStrings[i].equals("")) {
                    if (DisplayUtils.isAppInstalled(this.context, pkStrings[i])) {
                        lockedPackages.add(pkStrings[i]);
                    }

                }
            }
            // The rebuilt string starts with ";" and closes each name with ";", so two kept
            // packages give ";a;b;" and none gives ";".
            lstString = ";";
            for (int i = 0; i < lockedPackages.size(); i++) {
                if (DisplayUtils.isAppInstalled(this.context, lockedPackages.get(i))) {
                    lstString += lockedPackages.get(i) + ";";
                }
            }
            PrefsHelper.putString(AppConstants.selectedToLocked, lstString);
            this.context.sendBroadcast(new Intent("SelectAppForLockDone"));
            try {
                // Any Throwable from the refresh is swallowed, so it cannot crash the receiver
                // after the list is saved.
                ChargeFolderManager.checkChargeFolder(context);
                BatteryMonitor.refresh(context);
            } catch (Throwable throwable) {

            }

        }
    }
}
