/*
 * Runs the guide's final screen with usage access first denied and then allowed through the shadow
 * AppOpsManager, pressing the same button both times. While access is denied, the screen shows a
 * dialog on entry and another on the press, leaves initSet unset and stays open, and that dialog's
 * btn_setNow opens the usage access settings. Once access is allowed, the same press stores
 * initSet and lockerOpenKey, starts MainActivity and AppLockService, and finishes.
 */
package com.brinedor.applock.activity;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.brinedor.applock.AppLockService;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide's last step, with and without usage access. */
@RunWith(RobolectricTestRunner.class)
public class AppLockNotificationActivityTest {

    @Test
    public void goAsksForUsageAccessUntilGrantedThenFinishesTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The mode is set for this app's uid and package before the activity is built, so the
        // check made on entry already sees access ignored.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        AppLockNotificationActivity activity = Robolectric.buildActivity(AppLockNotificationActivity.class).setup().get();
        Dialog onEntry = ShadowDialog.getLatestDialog();
        assertTrue(onEntry.isShowing());
        onEntry.findViewById(R.id.btn_notSet).performClick();
        assertFalse(onEntry.isShowing());

        activity.findViewById(R.id.btn_go_covermain).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        // assertNotSame shows the press opened a new dialog rather than showing the dismissed
        // entry dialog again.
        assertNotSame(onEntry, asked);
        assertTrue(asked.isShowing());
        assertFalse(PrefsHelper.getBoolean(AppConstants.initSet, false));
        assertFalse(activity.isFinishing());
        asked.findViewById(R.id.btn_setNow).performClick();
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Access is granted while the activity stays open and no lifecycle step runs, so the press
        // itself must check the mode again for the guide to finish.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.btn_go_covermain).performClick();
        assertTrue(PrefsHelper.getBoolean(AppConstants.initSet, false));
        assertTrue(PrefsHelper.getBoolean(AppConstants.lockerOpenKey, false));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), service.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
