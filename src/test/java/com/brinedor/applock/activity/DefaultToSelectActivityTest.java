/*
 * Tests the guide's app-selection step: two suggested apps are installed, the screen is opened and
 * its background listing awaited, and rows are toggled before pressing done. With nothing chosen,
 * done only shows a toast; with both chosen it saves the lock list, sets the init and locker
 * flags, starts AppLockService and MainActivity, and finishes. With usage access denied through
 * AppOpsManager, done instead opens AppLockNotificationActivity and leaves the guide unfinished. A
 * second test checks the list shows styled labels, both when every launcher app is listed and when
 * only suggested apps are.
 */
package com.brinedor.applock.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.widget.Button;
import android.widget.ListView;

import com.brinedor.applock.AppLockService;
import com.brinedor.applock.LocalServer;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.notification.reminder.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide's second step, choosing the apps to lock. */
@RunWith(RobolectricTestRunner.class)
public class DefaultToSelectActivityTest {

    @Test
    public void chosenAppsAreLockedAndTheGuideEnds() {
        InstalledApps.install("com.whatsapp", "WhatsApp");
        InstalledApps.install("com.instagram.android", "Instagram");
        DefaultToSelectActivity select = open();
        ListView list = select.findViewById(R.id.lv_select);
        Button done = select.findViewById(R.id.btn_down);
        // Both installed apps are suggested, so each gets a row.
        assertEquals(2, list.getChildCount());
        // The first round of clicks leaves nothing chosen: done shows the toast and initSet stays
        // false, which means each row starts chosen and a click toggles it.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        done.performClick();
        assertEquals(select.getString(R.string.toast_defauletselect), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsHelper.getBoolean(AppConstants.initSet, false));

        // The second round chooses both again, so done saves both and ends the guide.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        done.performClick();
        assertEquals(";com.instagram.android;com.whatsapp;", PrefsHelper.getString(AppConstants.selectedToLocked, null));
        assertTrue(PrefsHelper.getBoolean(AppConstants.initSet, false));
        assertTrue(PrefsHelper.getBoolean(AppConstants.lockerOpenKey, false));
        // The service start and the activity start are each read from their own queue, so their
        // order does not matter.
        assertEquals(AppLockService.class.getName(),
                shadowOf(select).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());

        // Without usage access the guide goes on to its permission step instead.
        PrefsHelper.putBoolean(AppConstants.initSet, false);
        // MODE_IGNORED denies usage access for this app's uid, which sends done down the
        // permission-step branch.
        AppOpsManager appOps = (AppOpsManager) select.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), select.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        // A fresh screen starts with both rows chosen again; one click leaves only Instagram, and
        // that is what is saved.
        select = open();
        ((ListView) select.findViewById(R.id.lv_select)).getChildAt(1).performClick();
        select.findViewById(R.id.btn_down).performClick();
        assertEquals(AppLockNotificationActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertEquals(";com.instagram.android;", PrefsHelper.getString(AppConstants.selectedToLocked, null));
        // The guide is not finished yet, so initSet stays false until the permission step.
        assertFalse(PrefsHelper.getBoolean(AppConstants.initSet, false));
    }

    @Test
    public void appsWhoseLabelsAreStyledTextAreListed() {
        // With no suggested app installed, every launcher app is listed.
        InstalledApps.installStyled("com.kilo", "Kilo");
        assertEquals("Kilo", ((AppInfo) list(open()).getAdapter().getItem(0)).getAppName());
        // Once one is installed, the suggested apps are listed.
        InstalledApps.installStyled("com.whatsapp", "WhatsApp");
        // WhatsApp is suggested, so once it is installed it becomes the first item in place of
        // Kilo.
        assertEquals("WhatsApp", ((AppInfo) list(open()).getAdapter().getItem(0)).getAppName());
    }

    private static ListView list(DefaultToSelectActivity select) {
        return select.findViewById(R.id.lv_select);
    }

    /**
     * Builds and sets up a new screen each time, so prefs set between calls are read fresh.
     */
    private static DefaultToSelectActivity open() {
        DefaultToSelectActivity select = Robolectric.buildActivity(DefaultToSelectActivity.class).setup().get();
        ListView list = select.findViewById(R.id.lv_select);
        // The apps are listed from a background task.
        LocalServer.await(() -> list.getChildCount() > 0);
        return select;
    }
}
