/*
 * Device-administrator receiver that records in the deviceAdminExtra preference whether admin
 * rights are on: true when enabled, false when disabled, with each change also written to the log.
 */
package com.brinedor.applock;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.locker.Utils.Logger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

public class AppLockUnistalledService extends DeviceAdminReceiver {
    
    
    private String logTag = "AppLockUnistalledService";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling the base class first lets DeviceAdminReceiver dispatch to onEnabled and
        // onDisabled.
        super.onReceive(context, intent);
        
        System.out.println("onreceiver");
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        
        Logger.log(logTag, "激活使用");
        super.onEnabled(context, intent);
        PrefsHelper.putBoolean(AppConstants.deviceAdminExtra, true);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        
        Logger.log(logTag, "取消激活");
        super.onDisabled(context, intent);
        PrefsHelper.putBoolean(AppConstants.deviceAdminExtra, false);
    }
    
    
    

}
