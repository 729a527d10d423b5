/*
 * Sends the boot broadcast twice. Before set-up it expects AppLockNoticeService to start and the
 * justBootCompleted flag to be set. Once initSet is true, it expects AppLockService instead.
 */
package com.brinedor.applock;

import android.app.Application;
import android.content.Intent;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's boot broadcast, delivered to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsTheReminderBeforeSetUpAndTheLockServiceAfter() {
        assertEquals(AppLockNoticeService.class.getName(), boot());
        assertTrue(PrefsHelper.getBoolean(AppConstants.justBootCompleted, false));

        PrefsHelper.putBoolean(AppConstants.initSet, true);
        assertEquals(AppLockService.class.getName(), boot());
    }

    /** Sends BOOT_COMPLETED and returns the class of the service it started. */
    private String boot() {
        // The main looper runs so the receiver acts. The next started service is then taken off
        // the application's queue, so each boot reads only its own start.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }
}
