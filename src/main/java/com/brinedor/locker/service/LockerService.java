/*
 * A started service that registers a runtime SCREEN_OFF receiver and adds a full-screen overlay
 * window through WindowManager. lockView is both the window handle and the "showing" flag:
 * showLockView adds only when it is null, and removeLockView clears it. The static instance lets
 * other code hide the overlay without binding.
 */
package com.brinedor.locker.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.views.ThemeBaseView;
import com.brinedor.locker.theme.views.ThemeViewFactory;
import com.brinedor.locker.theme.views.model.ThemeInfo;

/**
 * The lock screen. While pref LOCKER_OPEN_KEY is on (default on), each SCREEN_OFF puts the
 * current theme's face over everything; an upward swipe removes it. Intent extra
 * "extra_show_lock" shows it at once (CameraActivity, on return from the launched app).
 */
public class LockerService extends Service {

    public static final String EXTRA_SHOW_LOCK = "extra_show_lock";

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this object, so one
     * instance's teardown cannot erase a newer instance.
     */
    private static LockerService instance;

    private WindowManager windowManager;
    private ThemeBaseView lockView;
    private BroadcastReceiver screenReceiver;

    public static void startLocker(Context context) {
        context.startService(new Intent(context, LockerService.class));
    }

    public static void stopLocker(Context context) {
        context.stopService(new Intent(context, LockerService.class));
    }

    public static void restart(Context context) {
        stopLocker(context);
        // Stopping and then starting runs onCreate and onStartCommand again, which rereads the
        // preference and re-registers the receiver.
        startLocker(context);
    }

    /**
     * Removes the lock screen if it is showing (the service keeps running).
     */
    public static void hideLockScreen() {
        if (instance != null) {
            instance.removeLockView();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    showLockView();
                }
            }
        };
        // SCREEN_OFF is delivered only to receivers registered at runtime, not to ones declared in
        // the manifest.
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The preference is checked on every start, so starting the service after it was switched
        // off stops it.
        if (!isLockerOpen()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (intent != null && intent.getBooleanExtra(EXTRA_SHOW_LOCK, false)) {
            showLockView();
        }
        // STICKY asks the system to recreate the service after it is killed. The intent is then
        // null, which the check above allows.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped because unregistering a receiver that is not registered throws.
            unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
        }
        removeLockView();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private static boolean isLockerOpen() {
        return PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true);
    }

    /**
     * Nothing is shown without a current theme, or while the lock screen is already up.
     */
    private void showLockView() {
        // The lockView check makes repeated SCREEN_OFF broadcasts add only one window. The
        // preference check covers the lock being switched off while the service runs.
        if (lockView != null || !isLockerOpen()) {
            return;
        }
        ThemeInfo theme = ThemeManager.getInstance().getCurrentThemeInfo();
        if (theme == null) {
            return;
        }
        // Both factory calls get the screen width in pixels. A null view means the theme could not
        // be built, and nothing is shown.
        ThemeBaseView view = ThemeViewFactory.createThemeView(this, theme,
                getResources().getDisplayMetrics().widthPixels);
        if (view == null) {
            return;
        }
        ThemeViewFactory.loadWallpaper(view, theme, getResources().getDisplayMetrics().widthPixels);
        view.setOnTouchListener(new SwipeUpListener());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT draws above other apps and needs the system-alert-window permission.
        // Without it, addView throws and the catch below swallows it.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.OPAQUE;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Without NOT_FOCUSABLE or NOT_TOUCHABLE, the window takes all touch input;
        // SHOW_WHEN_LOCKED lets it appear over the keyguard.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        try {
            windowManager.addView(view, params);
            // Assigned only after a successful addView, so a failed add leaves lockView null and
            // the next SCREEN_OFF tries again.
            lockView = view;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeLockView() {
        if (lockView != null) {
            try {
                windowManager.removeView(lockView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when removeView throws, so the next showLockView is not blocked.
            lockView = null;
        }
    }

    /**
     * Unlocks when the finger is lifted at least a quarter of the screen height above where it
     * went down.
     */
    private class SwipeUpListener implements View.OnTouchListener {

        private float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: on a 1920-pixel-tall screen the finger must rise at least 480
                    // pixels. Raw Y keeps both points in screen coordinates. Short or downward
                    // swipes leave the lock up.
                    if (downY - event.getRawY() >= getResources().getDisplayMetrics().heightPixels / 4f) {
                        removeLockView();
                    }
                    break;
                default:
                    break;
            }
            // Returning true claims the gesture; without it, ACTION_UP would not be delivered
            // after ACTION_DOWN.
            return true;
        }
    }
}
