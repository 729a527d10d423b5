/*
 * Tests the app lock's main screen in one run: with usage access at its default mode the tip
 * shows, and its OK button opens the usage access settings, hides the tip and after a delay starts
 * AccessTipActivity. Each tile then starts its screen after a short idle. Opening the screen again
 * counts the openings in PrefsHelper: the rate dialog shows on the third one only, marks itself
 * shown, and is not shown again on the fourth.
 */
package com.brinedor.applock.activity;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.brinedor.locker.activity.AccessTipActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.views.FiveRateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app lock's main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tilesOpenTheirScreensTipLeadsToUsageAccessAndRateDialogShowsOnceOnThirdOpening() {
        // MODE_DEFAULT means usage access is not granted, which makes the tip visible.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        // Registers a package under the Play Store's package name on the test device before the
        // screen is opened.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        View tip = main.findViewById(R.id.rel_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        main.findViewById(R.id.txt_ok).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadow.getNextStartedActivity().getAction());
        // Clicking OK hides the tip at once, while the tip activity only follows later.
        assertEquals(View.GONE, tip.getVisibility());
        // AccessTipActivity is started only after a delay, so 500 ms is idled before reading the
        // next started activity.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent accessTip = shadow.getNextStartedActivity();
        assertEquals(AccessTipActivity.class.getName(), accessTip.getComponent().getClassName());
        assertEquals("openUsageAccess", accessTip.getStringExtra("operationType"));

        // The two arrays pair by index: each tile with the screen its click starts.
        int[] tiles = {R.id.lin_click_theme, R.id.lin_click_apps, R.id.lin_click_setting};
        Class<?>[] screens = {AppLockThemesActivity.class, AppLockedActivity.class, AppLockSetUpActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // Each click starts its screen only after the looper runs, so 100 ms is idled before
            // checking.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // The first opening shows no dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // The third opening shows the rate dialog and saves hasShowFiveRate.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FiveRateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PrefsHelper.getBoolean(AppConstants.hasShowFiveRate, false));
        // The fourth opening adds no dialog, because the shown flag is set, but the opening count
        // still goes up to 4.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(4, PrefsHelper.getInt(AppConstants.openMainActivityNumber, 0));
    }
}
