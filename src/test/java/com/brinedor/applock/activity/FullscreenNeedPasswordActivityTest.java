/*
 * Tests that a password-protected screen asks for the password again after the app goes to the
 * background and comes back. A code is set through the guide, the screen is opened with the
 * password already asked, and ActivityManager is faked to report the app as cached while stopping
 * and as foreground while restarting. The prompt it starts for a result is then run on its own,
 * rejecting a wrong code and accepting the right one; feeding the OK result back to the screen
 * stops the prompt from coming up again.
 */
package com.brinedor.applock.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import static com.brinedor.applock.LockInput.chooseCodeInGuide;
import static com.brinedor.applock.LockInput.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A password screen's password is asked again when the app comes back to the front. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenNeedPasswordActivityTest {

    @Test
    public void returningFromTheBackgroundAsksForThePassword() {
        // Sets 1397 as the numeric lock code through the guide's own input, so the prompt checks
        // against a real stored code.
        chooseCodeInGuide("1397");
        PrefsHelper.putBoolean(AppConstants.initSet, true);
        // Marks the password as already asked, so opening the screen the first time starts no
        // prompt.
        LockerApplication.passwordAsked = true;
        ActivityController<AppLockSettingLockActivity> controller =
                Robolectric.buildActivity(AppLockSettingLockActivity.class).setup();
        ShadowActivity screen = shadowOf(controller.get());
        assertNull(screen.getNextStartedActivity());

        // The process must report cached before stop, so the screen sees the app left the front.
        appImportance(controller.get(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        // Foreground before restart, so the screen sees the app come back and asks again.
        appImportance(controller.get(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller.restart().start().resume();
        ShadowActivity.IntentForResult prompt = screen.getNextStartedActivityForResult();
        assertEquals(AppLockPasswordDetailsActivity.class.getName(), prompt.intent.getComponent().getClassName());
        // The prompt is opened in validate mode, so it checks the stored code rather than setting
        // a new one.
        assertTrue(prompt.intent.getBooleanExtra("PASSWORD_VALIDATEMODE", false));

        AppLockPasswordDetailsActivity details =
                Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, prompt.intent).setup().get();
        // 1396 is one digit off, so the screen stays open with a canceled result.
        enter(details.getWindow().getDecorView(), "1396");
        assertFalse(details.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
        // The right code finishes the prompt with RESULT_OK.
        enter(details.getWindow().getDecorView(), "1397");
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        controller.pause().stop();
        // The OK result is delivered while the screen is stopped, as it would be on return from
        // the prompt.
        screen.receiveResult(prompt.intent, Activity.RESULT_OK, new Intent());
        controller.restart().start().resume();
        // With the result delivered, the next resume starts no new prompt.
        assertNull(screen.getNextStartedActivityForResult());
    }

    /**
     * Replaces the whole process table with one entry for this app at the given importance.
     */
    private static void appImportance(Activity activity, int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.pkgList = new String[] {activity.getPackageName()};
        process.importance = importance;
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }
}
