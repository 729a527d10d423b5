/*
 * Watches which app is in the foreground and covers it with a full-screen lock overlay when it is
 * on the user's locked list. While the lock is enabled and the screen is on, a Timer ticks every
 * 200 ms and posts a message to a handler, which finds the foreground package through usage
 * events, running tasks or running processes, depending on the device. When the foreground app
 * changes to a locked package, the appLockMode preference decides whether the AppLockView is shown
 * now, only if the app was not unlocked this screen session, or only once a delay since the last
 * unlock has passed. Screen-off stops the timer and clears all unlock records. A battery receiver
 * starts a charging dialog service once, when charge drops to 40 percent or less.
 */
package com.brinedor.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.flurry.android.FlurryAgent;
import com.brinedor.applock.message.RegistrationManager;
import com.brinedor.applock.views.AppLockView;
import com.brinedor.locker.Utils.DeviceUtils;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.service.EcmoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppLockService extends Service {
    /**
     * Set true just before the overlay is added and false when it is removed.
     */
    public static boolean lockShowing = false;
    /**
     * Points at the running service from onCreate until onDestroy; startEcmoService does nothing
     * while it is null.
     */
    public static AppLockService instance = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals("stopAppLockService")) {
            this.stopSelf();
        }
        // The base Service implementation supplies the restart mode returned here.
        return super.onStartCommand(intent, 1, startId);
    }

    private Timer timer;
    private TimerTask timerTask;
    private ActivityManager activityManager;
    private WindowManager windowManager;
    @SuppressWarnings("deprecation")
    private AppLockView lockView;

    /**
     * Foreground package seen on the previous tick; a lock decision is made only when the new
     * package differs, so a locked app is not locked again on every 200 ms tick.
     */
    private String lastForegroundPackage = "";
    private String foregroundPackage = "";

    // 维护一个需要上锁的应用的集合
    private ArrayList<String> lockedPackages = null;
    /**
     * Packages unlocked successfully since the last screen-off; mode 1 skips locking for these.
     */
    private ArrayList<String> unlockedPackages = null;
    /**
     * Packages unlocked successfully and not locked again since; in mode 2 an app stays open
     * within the delay only while it is in this list.
     */
    private ArrayList<String> tempUnlockedPackages = null; //延迟锁屏
    /**
     * Time of the last successful unlock per package, which mode 2 uses to measure the re-lock
     * delay.
     */
    private HashMap<String, Long> unlockTimestamps = null;

    private BroadcastReceiver screenReceiver = null;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        try {
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
            FlurryAgent.logEvent("starLockerService_锁屏服务启动");
            // Below API 18 the service is put in the foreground with an empty notification; from
            // API 18 on, startEcmoService is called instead.
            if (Build.VERSION.SDK_INT < 18) {
                startForeground(1220, new Notification());
            }
            // instance was set at the top of onCreate, so startEcmoService can hand this service
            // to EcmoService.
            startEcmoService();
        } catch (Exception e) {
        }
        try {
            RegistrationManager.getInstance(this.getApplicationContext()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only one of the two managers is fetched; updateForegroundPackage tests the same
        // condition on each tick to pick the matching source.
        if (DeviceUtils.isUsageStatsAvailable(this)) {
            usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        } else {
            activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        }
        boolean lockerOpen = PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        lockedPackages = new ArrayList<String>();
        unlockedPackages = new ArrayList<String>();
        tempUnlockedPackages = new ArrayList<String>();
        unlockTimestamps = new HashMap<String, Long>();

        // Loaded before the timer starts, so the first tick already sees the locked list.
        loadLockedPackages();
        if (lockerOpen) {
            startTimer();
        }

        // Registered whether or not the lock is enabled, so screen events and the selection
        // broadcast are handled either way.
        registerScreenReceiver();
        registerBatteryReceiver();
    }

    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean lockerOpen = PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true);

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (lockerOpen) {
                    startTimer();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (lockerOpen) {
                    stopTimer();
                }
                // Clearing all unlock records on screen-off makes every locked app ask for
                // unlocking again after the screen turns off, in every mode.
                if (unlockedPackages != null) {
                    unlockedPackages.clear();
                }
                if (tempUnlockedPackages != null) {
                    tempUnlockedPackages.clear();
                }
                if (unlockTimestamps != null) {
                    unlockTimestamps.clear();
                }
            } else if (intent.getAction().equals("SelectAppForLockDone")) {
                // On the selection-done broadcast the list is rebuilt from preferences.
                loadLockedPackages();
            }
        }
    }

    /**
     * Rebuilds lockedPackages from the semicolon-separated selectedToLocked preference. Example:
     * "a.b;;c.d" splits into "a.b", "" and "c.d"; the empty entry is skipped and each other name
     * is kept only if that app is installed. An empty preference gives one empty entry and so an
     * empty list.
     */
    private void loadLockedPackages() {
        if (lockedPackages != null) {
            lockedPackages.clear();
        } else {
            lockedPackages = new ArrayList<String>();
        }
        String packages = PrefsHelper.getString(AppConstants.selectedToLocked, "");
        String[] packageArray = packages.split(";");
        for (int i = 0; i < packageArray.length; i++) {
            if (!packageArray[i].equals("") && DisplayUtils.isAppInstalled(this, packageArray[i])) {
                lockedPackages.add(packageArray[i]);
            }
        }
    }

    /**
     * Cancels any existing timer first so only one is ticking; the first tick comes after 600 ms,
     * then one every 200 ms.
     */
    private void startTimer() {
        try {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the work is handed to handler,
                    // which runs it on the thread that built the service.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            timer = new Timer();
            timer.schedule(timerTask, 600, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UsageStatsManager usageStatsManager;
    /**
     * One Event object is reused for every getNextEvent call instead of allocating one per event.
     */
    private UsageEvents.Event usageEvent;
    /**
     * Kept across ticks: if no foreground event falls in the last minute, the previous package is
     * reused, so an app the user stays in is still seen as foreground.
     */
    private String lastEventPackage = "";

    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            // 1.注册广播接收者
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1000);
            filter.addAction(Intent.ACTION_SCREEN_ON); // 传过去的是你想接收的广播类型
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("SelectAppForLockDone");
            screenReceiver = new ScreenReceiver();
            registerReceiver(screenReceiver, filter);
        }

    }

    /**
     * Sets foregroundPackage from one of three sources; if an exception is thrown, the value from
     * the last tick stays.
     */
    @SuppressLint("NewApi")
    private void updateForegroundPackage() {
        try {
            if (DeviceUtils.isUsageStatsAvailable(this)) {
                long ts = System.currentTimeMillis();
                // Scans the last 60,000 ms of events; the last MOVE_TO_FOREGROUND event read in
                // that window wins.
                UsageEvents events = usageStatsManager.queryEvents(ts - 1000 * 60, ts);
                if (usageEvent == null) {
                    usageEvent = new UsageEvents.Event();
                }
                while (events.hasNextEvent()) {
                    events.getNextEvent(usageEvent);
                    if (usageEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        lastEventPackage = usageEvent.getPackageName();
                    }
                }
                if (TextUtils.isEmpty(lastEventPackage)) {
                    foregroundPackage = "";
                } else {
                    foregroundPackage = lastEventPackage;
                }
            } else if (Build.VERSION.SDK_INT < 21) {
                // Takes the top activity of the single most recent task as the foreground package.
                ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
                if (cn != null) {
                    foregroundPackage = cn.getPackageName();
                }
            } else {
                // With neither usage stats nor API below 21, only the first process is checked,
                // and it counts only when its importance is foreground; otherwise the package
                // becomes empty and the tick makes no decision.
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses.size() > 0) {
                    if (appProcesses.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        foregroundPackage = appProcesses.get(0).pkgList[0];
                    } else {
                        foregroundPackage = "";
                    }
                } else {
                    foregroundPackage = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                updateForegroundPackage();
                // An empty foreground package skips all decisions but is still stored as the last
                // one, so coming back to the same app afterwards counts as a change.
                if (lastForegroundPackage != null && !TextUtils.isEmpty(foregroundPackage)) {
                    if (!lastForegroundPackage.equalsIgnoreCase(foregroundPackage)) {
                        if (lockedPackages != null && lockedPackages.contains(foregroundPackage)) {
                            // Mode 0 locks on every switch into the app, mode 1 only if it was not
                            // unlocked since the last screen-off, and mode 2 again once the delay
                            // since the last unlock has passed.
                            int mode = PrefsHelper.getInt(AppConstants.appLockMode, 0);
                            if (mode == 0) {
                                lockApp(foregroundPackage);
                            } else if (mode == 1) {
                                if (unlockedPackages == null) {
                                    unlockedPackages = new ArrayList<String>();
                                }
                                if (!unlockedPackages.contains(foregroundPackage)) {
                                    lockApp(foregroundPackage);
                                }
                            } else if (mode == 2) {
                                // Example with the default 30,000 ms: unlocked at t=100,000 and
                                // back at t=120,000 tests 100,000 < 90,000, false, so the app
                                // stays open if still in tempUnlockedPackages; back at t=140,000
                                // tests 100,000 < 110,000, true, and it locks.
                                long recheckDelay = PrefsHelper.getLong(AppConstants.appLockDelay, 30000L); //30000毫秒后再次锁定应用
                                if (unlockTimestamps == null) {
                                    unlockTimestamps = new HashMap<String, Long>();
                                }
                                Long unlockTs = unlockTimestamps.get(foregroundPackage);
                                if(unlockTs==null){
                                    lockApp(foregroundPackage);
                                } else if (unlockTs < (System.currentTimeMillis() - recheckDelay)  ){
                                    lockApp(foregroundPackage);
                                } else {
                                    if(tempUnlockedPackages==null) {
                                        tempUnlockedPackages = new ArrayList<String>();
                                    }
                                    // lockApp removes the package from tempUnlockedPackages, so
                                    // after a lock with no successful unlock the app locks again
                                    // even within the delay.
                                    if(!tempUnlockedPackages.contains(foregroundPackage)){
                                        lockApp(foregroundPackage);
                                    }
                                }
                            }
                        } else { //如果未匹配到加锁程序,但是打开了系统安装卸载保护
                            // Even when the app is not on the list, the system package installer
                            // is locked if this preference is on; any other app that is not locked
                            // removes a showing overlay.
                            boolean preventInstallUninstall = PrefsHelper.getBoolean("PREVENT_INSTALL_UNINSTALL", false);
                            boolean isForegroundInstaller = foregroundPackage.equals("com.android.packageinstaller");
                            if (preventInstallUninstall && isForegroundInstaller) {
                                lockApp(foregroundPackage);
                            } else {
                                removeLockView();
                            }
                        }
                    }
                }
                // Stored after the decision so the next tick compares against this tick's package.
                lastForegroundPackage = foregroundPackage;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, AppLockService.class);
        mContext.startService(intent);
    }

    public static void stop(Context mContext) {
        Intent intent = new Intent(mContext, AppLockService.class);
        intent.setAction("stopAppLockService");
        mContext.stopService(intent);
    }

    /**
     * Shows the lock overlay for packageName, replacing any overlay already showing, and records
     * the unlock result that the view reports back.
     */
    @SuppressLint("NewApi")
    private void lockApp(final String packageName) {
        //如果已经解锁，就去掉已解锁标记
        if (tempUnlockedPackages != null && tempUnlockedPackages.contains(packageName)) {
            tempUnlockedPackages.remove(packageName);
        }

        // Only one overlay exists at a time: an earlier one is removed before the new view is
        // created.
        if (lockView != null) {
            removeLockView();
        }
        lockView = new AppLockView(this);
        lockView.setAppLockerViewListener(new AppLockView.LockViewListener() {

            @Override
            public void onUnlock(boolean isSuccess) {
                if (unlockedPackages == null) {
                    unlockedPackages = new ArrayList<String>();
                }
                if (isSuccess) {
                    unlockedPackages.add(packageName);
                }
                if (tempUnlockedPackages == null) {
                    tempUnlockedPackages = new ArrayList<String>();
                }
                if (isSuccess) {
                    long ts = System.currentTimeMillis(); //记录解锁时间
                    if (unlockTimestamps == null) {
                        unlockTimestamps = new HashMap<String, Long>();
                    }
                    tempUnlockedPackages.add(packageName);
                    unlockTimestamps.put(packageName, ts);
                }
            }

            @Override
            public void onExit(boolean isSuccess) {
                // Exit removes the overlay whether or not unlocking succeeded.
                removeLockView();
            }
        });
        LayoutParams params = createLockLayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            params.flags = params.flags | LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        if (!TextUtils.isEmpty(packageName)) {
            String name = DisplayUtils.getAppName(this, packageName);
            PrefsHelper.putString(AppConstants.appNameExtra, name);
            Drawable icon = DisplayUtils.getAppIcon(this, packageName);
            // Icon and name are shown only when both exist, while the icon is passed to
            // setWallpaper even when it is null.
            if (icon != null && !TextUtils.isEmpty(name)) {
                lockView.showAppInfo(icon, name);
            }

            lockView.setWallpaper(icon);
        }
        lockShowing = true;
        windowManager.addView(lockView, params);
        LockViewMonitor.getInstance().onLockShown();
    }

    private void removeLockView() {
        // Does nothing when no overlay exists or before windowManager is set.
        if (windowManager != null && lockView != null) {
            try {
                lockShowing = false;
                windowManager.removeView(lockView);
                lockView.release();
                lockView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private LayoutParams createLockLayoutParams() {
        LayoutParams localLayoutParams = new LayoutParams();
        // TYPE_SYSTEM_ALERT draws above other apps' windows, and MATCH_PARENT in both directions
        // with the layout flags makes the overlay cover the whole screen in portrait.
        localLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        localLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        localLayoutParams.width = LayoutParams.MATCH_PARENT;
        localLayoutParams.height = LayoutParams.MATCH_PARENT;
        localLayoutParams.flags = LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        return localLayoutParams;
    }

    private BroadcastReceiver batteryReceiver;
    private boolean batteryReceiverRegistered = false;

    /**
     * Registers the battery listener only while the chargeLockscreenDialog preference is still
     * true (default true); the listener sets it false when it fires, so the offer is made at most
     * once.
     */
    private void registerBatteryReceiver() {
        boolean offerChargeDialog = PrefsHelper.getBoolean(AppConstants.chargeLockscreenDialog, true);
        if (!offerChargeDialog) {
            return;
        }
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    try {
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        // 获得手机总电量
                        int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                        int percentage = -1;
                        if (level >= 0 && total > 0) {
                            // Example: level 38 on scale 100 gives 38, which is at most 40 and
                            // starts the dialog service; a missing level gives 0 and also starts
                            // it. A scale of 0 or less leaves -1, which never does.
                            percentage = (level * 100) / total;
                        }
                        if (percentage != -1 && percentage <= 40) {
                            // The preference is cleared first so a later onCreate does not
                            // register again, then the receiver unregisters itself.
                            PrefsHelper.putBoolean(AppConstants.chargeLockscreenDialog, false);
                            context.startService(new Intent(context, OpenChargeDialogService.class));
                            unregisterReceiver(batteryReceiver);
                            batteryReceiverRegistered = false;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once and the check runs right away.
        batteryReceiverRegistered = true;
        IntentFilter changeFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, changeFilter);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "InlinedApi"})
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            instance = null;
            removeLockView();
            stopTimer();
            unregisterReceiver(screenReceiver);
            lockedPackages.clear();
            unlockedPackages.clear();
            tempUnlockedPackages.clear();
            // restart the service so locking keeps running
            start(this);

            // The battery receiver is unregistered only while still registered, since it may
            // already have removed itself after making the offer.
            if (batteryReceiver != null && batteryReceiverRegistered) {
                unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FlurryAgent.logEvent("destoryLockerService_锁屏服务结束");
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing below API 18 or when no service instance exists; otherwise it hands the running
     * instance to EcmoService and then starts that service.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startEcmoService() {
        if (Build.VERSION.SDK_INT >= 18 && instance != null) {
            try {
                EcmoService.setHostService(instance);
                Intent serviceIntent = new Intent(instance, EcmoService.class);
                instance.startService(serviceIntent);
            } catch (Exception e) {
            }
        }
    }
}
