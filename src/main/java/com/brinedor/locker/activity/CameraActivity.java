/*
 * Opens the camera, an alarm or clock app, or a calculator from over the lock screen, and restarts
 * LockerService when the user leaves that app. launchWithOperation starts this activity with an
 * operation string and calls LockerService.hideLockScreen(). onCreate dispatches on that string to
 * one launcher method and registers a receiver for system-dialog closes. Every launch failure, a
 * Home press, the back key and the first resume after a pause call startLockerService. That method
 * starts LockerService with extra_show_lock set to true. The wasPaused flag joins onPause and
 * onResume so that the return from the launched app can be detected.
 */
package com.brinedor.locker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.brinedor.locker.Utils.AppQueryUtils;
import com.brinedor.locker.service.LockerService;

import java.util.List;

public class CameraActivity extends Activity {

    private ActivityManager activityManager;
    private PackageManager packageManager;

    /**
     * These are the operation names shared by callers of launchWithOperation and by the dispatch
     * in onCreate. They are static but not final, so reassigning one changes what onCreate
     * matches.
     */
    public static String operationTypeKey = "operationType";
    public static String cameraType = "camera";
    public static String alarmClockType = "alarmClock";
    public static String calculatorType = "calcul";
    public static String clockType = "clock";
    private SystemDialogReceiver systemDialogReceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = getPackageManager();

        // If the extras bundle or the key is missing, this line throws. An unknown value launches
        // nothing, but the receiver below is still registered.
        String operationType = getIntent().getExtras().getString(operationTypeKey);

        if (operationType.equals(cameraType)) {
            launchCamera();
        } else if (operationType.equals(alarmClockType)) {
            launchAlarmClock();
        } else if (operationType.equals(calculatorType)) {
            launchCalculator();
        } else if (operationType.equals(clockType)) {
            launchSetAlarm();
        }

        // Registration happens after the launch call, even when that call has already called
        // finish(), because finish() does not stop onCreate. onDestroy then unregisters the
        // receiver.
        systemDialogReceiver = new SystemDialogReceiver();
        IntentFilter systemDialogFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(systemDialogReceiver, systemDialogFilter);
    }

    public static void launchWithOperation(Context context, String operationType) {
        Intent intent = new Intent(context, CameraActivity.class);
        // NEW_TASK lets callers pass a non-activity context, such as a service or an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();

        bundle.putString(operationTypeKey, operationType);

        intent.putExtras(bundle);
        context.startActivity(intent);
        // The lock screen is hidden as soon as the start is requested. The startLockerService
        // calls in this activity later restart LockerService with extra_show_lock.
        LockerService.hideLockScreen();
    }

    private void launchSetAlarm() {
        try {
            // ACTION_SET_ALARM is sent without extras, so the app that handles it decides what to
            // show. CLEAR_TASK only takes effect together with NEW_TASK and starts that app in a
            // fresh task. If no app handles the action, startActivity throws and the catch
            // restarts the locker and finishes.
            Intent alarmClock = new Intent(AlarmClock.ACTION_SET_ALARM);
            alarmClock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            alarmClock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(alarmClock);
        } catch (Exception e) {
            e.printStackTrace();
            startLockerService();
            finish();
        }
    }

    private void launchCalculator() {
        try {
            final String packgName = "calcul";

            // Searches installed apps by the name fragment "calcul" and launches the first match.
            // With no match or no launch intent the lock is restored and this activity closes.
            AppQueryUtils.queryAppsByName(this, packgName);
            if (AppQueryUtils.matchedApps != null && AppQueryUtils.matchedApps.size() >= 1) {
                // matchedApps is static state that is read right after queryAppsByName. Only the
                // "packageName" value of its first entry is used.
                String packgeName = (String) AppQueryUtils.matchedApps.get(0).get("packageName");
                PackageManager packageManager = getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packgeName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Returning here skips the restore below. The activity stays alive, and the
                    // onPause/onResume pair restarts the locker when the user comes back.
                    return;
                }
            }
            startLockerService();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            startLockerService();
            finish();
        }
    }

    private void launchAlarmClock() {
        try {

            Intent i = new Intent();
            i.setAction("android.intent.action.SET_ALARM");
            // Only the first resolved handler is used. An empty list makes get(0) throw
            // IndexOutOfBoundsException, which the catch turns into a locker restart and finish().
            List<ResolveInfo> alarmHandlers = packageManager.queryIntentActivities(i, 0);

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The explicit component targets the handler's activity with MAIN/LAUNCHER, so that
            // activity opens directly instead of receiving a set-alarm request.
            intent.setComponent(new ComponentName(alarmHandlers.get(0).activityInfo.packageName, alarmHandlers.get(0).activityInfo.name));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            Log.v("CameraActivity", "CameraActivity  packname:" + alarmHandlers.get(0).activityInfo.packageName + "  name:" + alarmHandlers.get(0).activityInfo.name);

        } catch (Exception e) {
            e.printStackTrace();
            startLockerService();
            finish();
        }
    }

    /**
     * Returns true when at least one activity handles the secure still-image camera action. Any
     * exception from the query is swallowed, and the result stays false.
     */
    private boolean isCameraSecureAvailable() {
        boolean result = false;
        try {
            Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(cameraIntent, 0);
            if (list != null && list.size() > 0) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }


    @SuppressLint("InlinedApi")
    private void launchCamera() {
        try {

            Intent queryIntent = new Intent();
            Intent launchIntent = new Intent();

            // From API 17 on, the secure camera action is used when some app handles it, and
            // otherwise the plain still-image camera action. On older releases, handlers are found
            // with ACTION_IMAGE_CAPTURE but started through a MAIN/LAUNCHER intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isCameraSecureAvailable()) {
                    queryIntent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
                    launchIntent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
                } else {
                    queryIntent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    launchIntent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                }
            } else {
                queryIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

            List<ResolveInfo> cameraHandlers = packageManager.queryIntentActivities(queryIntent, 0);
            // With no handler, a bare MAIN/LAUNCHER intent is started with no component and no
            // task flags, so the system resolves it.
            if (cameraHandlers == null || cameraHandlers.size() == 0) {
                Intent cameraIntent = new Intent(Intent.ACTION_MAIN);
                cameraIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(cameraIntent);
            } else {
                // Starting the first handler by explicit component means no chooser appears when
                // several camera apps are installed.
                ResolveInfo cameraHandler = cameraHandlers.get(0);
                launchIntent.setComponent(new ComponentName(cameraHandler.activityInfo.packageName, cameraHandler.activityInfo.name));
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);

            }

        } catch (Exception e) {
            e.printStackTrace();
            startLockerService();
            finish();
        }
    }


    protected void onResume() {
        super.onResume();

        // onPause sets wasPaused once the launched app covers this activity, so the next resume
        // means the user has returned. The locker is then restarted and this activity closes. The
        // first resume after onCreate finds the flag false and does nothing.
        if (wasPaused) {
            startLockerService();
            wasPaused = false;
            finish();

        }
    }

    /**
     * Starts as false so the initial resume is ignored; only onPause sets it and only onResume
     * clears it.
     */
    private boolean wasPaused = false;

    protected void onPause() {
        super.onPause();

        wasPaused = true;
    }

    protected void onDestroy() {
        super.onDestroy();

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the exception is caught and dropped.
            unregisterReceiver(systemDialogReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Receives CLOSE_SYSTEM_DIALOGS while the activity is registered. A "homekey" reason restarts
     * the locker and finishes the activity; a "recentapps" reason is only logged.
     */
    class SystemDialogReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                // The broadcast may carry no "reason" extra, so it is checked for null before the
                // string comparisons.
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        startLockerService();
                        finish();

                        Log.v("CameraActivity", "CameraActivity   按Home按键");
                    } else if (reason.equals("recentapps")) {
                        Log.v("CameraActivity", "CameraActivity   长按Home按键");
                    }
                }
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only adds a locker restart; super.onKeyDown still runs, so normal back handling
        // follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startLockerService();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts LockerService with extra_show_lock set to true. Any exception from startService, such
     * as the limits on starting services from the background in newer Android versions, is caught
     * and only printed.
     */
    private void startLockerService() {
        try {
            Intent i = new Intent();
            i.setClass(this, LockerService.class);
            i.putExtra("extra_show_lock", true);

            Log.v("CameraActivity", "CameraActivity ACTION_BOOT_COMPLETED startService");
            startService(i);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
