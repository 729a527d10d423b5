/*
 * Checks the reminder that AppLockNoticeService posts while set-up is unfinished. Creating the
 * service after the boot flag is set posts notification id 1, and its content intent starts
 * SplashActivity and removes the reminder. Three rounds follow, each waiting past three days,
 * turning the screen on and sending the reminder's delete intent. The service is expected to stop
 * itself only after the third round.
 */
package com.brinedor.applock;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brinedor.applock.activity.SplashActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The set-up reminder and its receiver. The app's classes are instrumented so that their
 * clock is Robolectric's, which the test moves on by days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brinedor.applock")
public class AppLockNoticeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Notifications posted through the application's NotificationManager, read back by their id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void tappingTheReminderOpensTheAppAndTheThirdDismissalStopsIt() throws Exception {
        // Set as the boot receiver leaves it (see BootCompletedTest), before the service is
        // created.
        PrefsHelper.putBoolean(AppConstants.justBootCompleted, true);
        Robolectric.buildService(AppLockNoticeService.class).create();
        Notification reminder = notifications.getNotification(1);
        assertEquals(app.getString(R.string.notice_click_toInit), shadowOf(reminder).getContentText());
        send(reminder.contentIntent);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(notifications.getNotification(1));

        for (int dismissal = 1; dismissal <= 3; dismissal++) {
            // No stop may be recorded before the third delete has been sent.
            assertNull(shadowOf(app).getNextStoppedService());
            // 73 hours (3 * 24 + 1) pass before each screen-on, an hour past three days, so the
            // reminder must be back under id 1 when its delete intent is read just after.
            ShadowLooper.idleMainLooper(3 * 24 + 1, TimeUnit.HOURS);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            ShadowLooper.idleMainLooper();
            send(notifications.getNotification(1).deleteIntent);
        }
        assertEquals(AppLockNoticeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Fires the pending intent, then runs the main looper so that whatever it reaches has acted
     * before the next assertion.
     */
    private static void send(PendingIntent intent) throws PendingIntent.CanceledException {
        intent.send();
        ShadowLooper.idleMainLooper();
    }
}
