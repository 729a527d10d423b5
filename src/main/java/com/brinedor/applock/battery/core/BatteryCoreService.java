/*
 * Runs as a started background service that keeps the battery settings in memory and opens the
 * charging lock screen. onCreate reads the saved flags through BatterySettings and registers
 * ConfigReceiver, which overwrites those fields when the app broadcasts a setting change.
 * onStartCommand rereads showLockScreen each time. When that flag is on and the start intent
 * carries power_state=true, it registers LockScreenReceiver once and starts LockScreenActivity
 * after a one-second delay. onDestroy unregisters whichever receivers were registered and ends the
 * analytics session opened in onCreate.
 */
package com.brinedor.applock.battery.core;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.battery.Receiver.LockScreenReceiver;

import io.fabric.sdk.android.Fabric;

public class BatteryCoreService extends Service {
    private NotificationManager notificationManager;
    private BatteryState batteryState;

    private boolean lockScreenEnabled = true;
    private boolean serviceEnabled = true;
    private boolean notifyEnabled = true;
    /**
     * These flags are loaded once from preferences in onCreate, except showLockScreen, which
     * onStartCommand reads. After that, only ConfigReceiver broadcasts change them.
     */
    private boolean showNotify;
    private boolean tempUnit;
    private boolean showLockScreen;
    private boolean lowPowerNotify;
    private boolean highTempNotify;
    private boolean fullChargeNotify;
    private ConfigReceiver configReceiver;
    private LockScreenReceiver lockScreenReceiver;

    public BatteryCoreService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("BatteryCoreService", "onCreate: ");
        // Errors while starting the crash reporter or the analytics session are swallowed, so
        // setup always goes on to read the settings and register ConfigReceiver.
        try {
            Fabric.with(this, new Crashlytics());
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        }
        catch (Exception ex) {

        }
        this.showNotify = BatterySettings.getSettingFlag(getApplicationContext(), "showNotify");
        this.lowPowerNotify = BatterySettings.getSettingFlag(getApplicationContext(), "lowPowerNotify");
        this.highTempNotify = BatterySettings.getSettingFlag(getApplicationContext(), "highTempNotify");
        // The key is spelled "fullChargNotify" here and in ConfigReceiver's extra, so it has to
        // match the key passed to saveSettingFlag for this setting.
        this.fullChargeNotify = BatterySettings.getSettingFlag(getApplicationContext(), "fullChargNotify");
        this.tempUnit = BatterySettings.getSettingFlag(this, "tempUnit");
        this.batteryState = BatteryState.getInstance(getApplicationContext());
        // Apart from ACTION_BATTERY_CHANGED, which ConfigReceiver ignores at once, each action is
        // one of the app's own setting-change broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.brinedor.battery.show.notifycation");
        intentFilter.addAction("com.brinedor.battery.lowpower.prompt");
        intentFilter.addAction("com.brinedor.battery.hightemp.prompt");
        intentFilter.addAction("com.brinedor.battery.fullcharg.prompt");
        intentFilter.addAction("com.brinedor.battery.temp.unit");
        intentFilter.addAction("com.brinedor.battery.lockscreen");
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        configReceiver = new ConfigReceiver();
        // The receiver is registered dynamically, so it hears broadcasts only while this service
        // instance exists; onDestroy unregisters it.
        this.registerReceiver(configReceiver, intentFilter);
    }

    /**
     * The LockScreenReceiver is registered on the first call only, so later starts do not add it
     * again, and onDestroy unregisters it. Priority 999 stays under the 1000 ceiling allowed to
     * apps and puts it ahead of default-priority receivers for ordered broadcasts.
     */
    public void registerLockScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.setPriority(999);
        if (null == lockScreenReceiver) {
            lockScreenReceiver = new LockScreenReceiver();
            registerReceiver(lockScreenReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is reread on every start, because getSettingFlag forces it false while
        // ChargeFolderManager.noOtherApp is false. A null intent, as on a sticky restart, never
        // opens the lock screen.
        showLockScreen = BatterySettings.getSettingFlag(this, "showLockScreen");
        if(showLockScreen){
            // Starts without power_state=true only keep the service alive; they neither register
            // the receiver nor open the activity.
            if(null != intent &&  intent.getBooleanExtra("power_state", false)) {
                registerLockScreenReceiver();
                FlurryAgent.logEvent("BatteryCoreService onStartCommand接收到插电广播，开启充电锁屏");
                showLockScreenDelayed(BatteryCoreService.this);
            }
        }

        // The base implementation returns START_STICKY, so after the process is killed the system
        // recreates the service and calls this again with a null intent.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * Any Throwable from stopService is swallowed, so callers can use this without handling
     * errors.
     */
    public static void stopService(Context context) {
        try {
            context.stopService(new Intent(context,BatteryCoreService.class));
        } catch (Throwable e) {
        }
    }

    /**
     * Being an inner class, the receiver writes the service's fields directly. As it is registered
     * without a Handler, onReceive runs on the main thread, the same thread as the lifecycle
     * methods.
     */
    class ConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean settingValue = false;
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_BATTERY_CHANGED))
                return;

            // A missing extra counts as true for this action and for the lock-screen action, and
            // as false for the other four settings.
            if (action.equals("com.brinedor.battery.show.notifycation")) {
                BatteryCoreService.this.showNotify = intent.getBooleanExtra("showNotify", true);
                if (BatteryCoreService.this.showNotify) return;

                // Only turning the notification off needs extra work. It also removes any
                // notification currently shown under id 1000.
                notificationManager.cancel(1000);
            } else if (action.equals("com.brinedor.battery.temp.unit")) {
                settingValue = intent.getBooleanExtra("tempUnit", false);
                BatteryCoreService.this.tempUnit = settingValue;
            } else if (action.equals("com.brinedor.battery.lowpower.prompt")) {
                BatteryCoreService.this.lowPowerNotify = intent.getBooleanExtra("lowPowerNotify", false);
            } else if (action.equals("com.brinedor.battery.hightemp.prompt")) {
                BatteryCoreService.this.highTempNotify = intent.getBooleanExtra("highTempNotify", false);
            } else if (action.equals("com.brinedor.battery.fullcharg.prompt")) {
                BatteryCoreService.this.fullChargeNotify = intent.getBooleanExtra("fullChargNotify", false);
            } else {
                if (action.equals("com.brinedor.battery.lockscreen")) {
                    showLockScreen = intent.getBooleanExtra("showLockScreen", true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (configReceiver != null)
            this.unregisterReceiver(configReceiver);
        // The receiver unregisters itself when the power is disconnected, and a second
        // unregister throws.
        if (lockScreenReceiver != null) {
            try {
                this.unregisterReceiver(lockScreenReceiver);
            } catch (IllegalArgumentException ex) {
            }
        }
        try {
            FlurryAgent.onEndSession(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start the service but cannot bind to it.
        return null;
    }

    private void showLockScreenDelayed(final Context context) {

        // The Handler is bound to the calling thread's looper, which is the main thread when
        // called from onStartCommand, so the activity starts there 1000 ms later.
        // FLAG_ACTIVITY_NEW_TASK is required because the context is a Service rather than an
        // Activity. FLAG_ACTIVITY_CLEAR_TASK clears any existing task for LockScreenActivity, so
        // each launch starts from a fresh instance.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent(context,LockScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }, 1000);
    }
}
