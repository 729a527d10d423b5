/*
 * Drives LockerService under Robolectric: a screen-off broadcast must add one ThemeBaseView window
 * showing the current theme. Each lock-screen shortcut runs through CameraActivity, which removes
 * the lock and launches the target app. When the user leaves that app by returning, Back or Home,
 * the shortcut starts the service again with extra_show_lock so the lock reappears. Lock windows
 * are read from the shadow WindowManager, and the helpers check that exactly one is present after
 * each return. The currentThemeId and lockerOpenKey preferences decide whether a lock is shown at
 * all, and a missing target app must bring the lock back at once.
 */
package com.brinedor.locker.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brinedor.applock.activity.AppLockSetUpActivity;
import com.brinedor.locker.activity.CameraActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.theme.ThemePathManager;
import com.brinedor.locker.theme.views.ThemeBaseView;
import com.brinedor.locker.views.TBottomActionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen on screen off, and its camera, clock and calculator shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenOffShowsTheCurrentThemeAndEachShortcutBringsTheLockBack() throws Exception {
        PrefsHelper.putInt(AppConstants.currentThemeId, 4);
        // The wallpaper goes where theme 4's files are looked up, under the theme root, so the
        // lock's wallpaper view has a drawable to load.
        File wallpaper = new File(ThemePathManager.getInstance().getRootPath() + "/theme_4/wallpaper.jpg");
        wallpaper.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(wallpaper)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera is found by the still-image action and the calculator by MAIN and LAUNCHER.
        // No clock app is installed, but with activity checks off Robolectric still records a
        // start that nothing resolves.
        ComponentName camera = install("com.example.camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, null);
        ComponentName calculator = install("com.example.calculator", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);

        // Flags 0, start id 1; later restarts use start id 2.
        ServiceController<LockerService> service = Robolectric.buildService(LockerService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so it is idled before the windows are read.
        ShadowLooper.idleMainLooper();
        ThemeBaseView lock = lockScreen();
        assertNotNull(lock.getWallpaperView().getDrawable());

        // camera icon of the lock screen (its bottom row comes last); the user comes back from the camera
        ((TBottomActionView) lock.getChildAt(lock.getChildCount() - 1)).getChildAt(0).performClick();
        // Tapping a shortcut removes the lock window before the shortcut screen opens.
        assertTrue(windowViews().isEmpty());
        ActivityController<CameraActivity> shortcut = openShortcut();
        assertEquals(camera, shadowOf(shortcut.get()).getNextStartedActivity().getComponent());
        // Pausing and resuming imitates coming back from the camera app, which is the return the
        // shortcut acts on.
        shortcut.pause().resume();
        lockComesBack(service, shortcut);

        // clock, left with Back
        CameraActivity.launchWithOperation(service.get(), CameraActivity.clockType);
        assertTrue(windowViews().isEmpty());
        shortcut = openShortcut();
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(shortcut.get()).getNextStartedActivity().getAction());
        // Back is sent as a down event then an up event; the up completes the key press.
        shortcut.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shortcut.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        lockComesBack(service, shortcut);

        // calculator, left with Home
        CameraActivity.launchWithOperation(service.get(), CameraActivity.calculatorType);
        shortcut = openShortcut();
        assertEquals(calculator, shadowOf(shortcut.get()).getNextStartedActivity().getComponent());
        // Home is imitated by the system broadcast with reason homekey, which the shortcut must
        // listen for.
        app.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS").putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        lockComesBack(service, shortcut);

        // an upward swipe of a quarter of the screen unlocks
        lock = lockScreen();
        // The swipe runs from half the height up to 10 pixels above a quarter, a distance just
        // over a quarter: with a height of 800 it goes from 400 to 190, which is 210 pixels
        // against 200.
        int height = app.getResources().getDisplayMetrics().heightPixels;
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, height / 2, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, height / 4 - 10, 0));
        assertTrue(windowViews().isEmpty());
    }

    /** The settings' lock switch (LOCKER_OPEN_KEY) turns the lock screen off too; no theme, no lock screen. */
    @Test
    public void noLockScreenWithoutAThemeOrOnceSwitchedOffInTheSettings() {
        // No currentThemeId is set, so screen off must add no lock window.
        ServiceController<LockerService> service = Robolectric.buildService(LockerService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(windowViews().isEmpty());

        PrefsHelper.putInt(AppConstants.currentThemeId, 1);
        AppLockSetUpActivity settings = Robolectric.buildActivity(AppLockSetUpActivity.class).setup().get();
        // One tap on the switch sets lockerOpenKey to false.
        settings.findViewById(R.id.switch_layout).performClick();
        assertFalse(PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(windowViews().isEmpty());
        // A later start command with the lock switched off must make the service stop itself.
        service.startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** A shortcut whose app is missing brings the lock back at once. */
    @Test
    public void missingShortcutAppBringsTheLockBackAtOnce() {
        // With activity checks on, a start that no installed app resolves throws, and no clock or
        // calculator is installed here.
        shadowOf(app).checkActivities(true);
        // Launched from the application with no service running; the shortcut must still ask for
        // the lock and finish.
        CameraActivity.launchWithOperation(app, CameraActivity.clockType);
        CameraActivity shortcut = openShortcut().get();
        assertTrue(shadowOf(shortcut).getNextStartedService().getBooleanExtra("extra_show_lock", false));
        assertTrue(shortcut.isFinishing());

        // no calculator installed
        CameraActivity.launchWithOperation(app, CameraActivity.calculatorType);
        shortcut = openShortcut().get();
        assertTrue(shadowOf(shortcut).getNextStartedService().getBooleanExtra("extra_show_lock", false));
        assertTrue(shortcut.isFinishing());
    }

    /**
     * Registers an activity for the package with one intent filter. A null category falls back to
     * CATEGORY_DEFAULT, which a filter needs for implicit starts to resolve to it.
     */
    private ComponentName install(String packageName, String action, String category) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category == null ? Intent.CATEGORY_DEFAULT : category);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    private ActivityController<CameraActivity> openShortcut() {
        // Every shortcut is expected to go through CameraActivity. Setup runs it through create,
        // start and resume, during which it starts its target.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    /** The shortcut asks the service to show the lock again and closes. */
    private void lockComesBack(ServiceController<LockerService> service, ActivityController<CameraActivity> shortcut) {
        // The start request is fed to the service by hand, with start id 2, because Robolectric
        // only records it.
        Intent again = shadowOf(shortcut.get()).getNextStartedService();
        assertTrue(again.getBooleanExtra("extra_show_lock", false));
        service.withIntent(again).startCommand(0, 2);
        assertTrue(shortcut.get().isFinishing());
        // After the shortcut is destroyed, lockScreen asserts that the lock is back exactly once,
        // not duplicated.
        shortcut.pause().stop().destroy();
        lockScreen();
    }

    private ThemeBaseView lockScreen() {
        List<View> views = windowViews();
        assertEquals(1, views.size());
        return (ThemeBaseView) views.get(0);
    }

    /** The lock screens among the windows (the shortcut screens have their own). */
    private List<View> windowViews() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow's list is copied so that the filter below leaves it unchanged.
        List<View> views = new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.removeIf(view -> !(view instanceof ThemeBaseView));
        return views;
    }
}
