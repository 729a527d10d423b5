/*
 * The first test toggles the privacy switch, checking the stored privacyProtection value each
 * time, then taps the access row, which opens the notification-listener settings. The second opens
 * the notification guide. Its go-set button opens the same settings and, after a delay, an
 * AccessTipActivity showing the notification panel. On resume with the app's package in the
 * enabled listener list, the guide starts ThemesActivity and finishes, and later lifecycle steps
 * start nothing more. The stand-alone NotificationAccessTipActivity shows the same panel and
 * closes on its confirm button.
 */
package com.brinedor.locker.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The locker's notification settings and the notification-access guide. */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreensTest {

    @Test
    public void privacySwitchIsStoredAndTheAccessRowOpensTheSettings() {
        NotificationSetActivity screen = Robolectric.buildActivity(NotificationSetActivity.class).setup().get();
        View privacy = screen.findViewById(R.id.switch_privacy);
        privacy.performClick();
        // Each read passes the opposite default, so the assertion fails unless the click actually
        // stored a value.
        assertTrue(PrefsHelper.getBoolean(AppConstants.privacyProtection, false));
        privacy.performClick();
        assertFalse(PrefsHelper.getBoolean(AppConstants.privacyProtection, true));

        screen.findViewById(R.id.rel_notification_access).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void guideOpensSettingsWithTheTipAndTheThemesOnceAccessIsGranted() {
        ActivityController<NotificationGuidActivity> controller = Robolectric.buildActivity(NotificationGuidActivity.class).setup();
        NotificationGuidActivity guide = controller.get();
        // Access has not been granted yet, so opening the guide starts nothing.
        assertNull(shadowOf(guide).getNextStartedActivity());

        guide.findViewById(R.id.txt_go_set).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        // The tip is started after a delay, which idling 500 ms runs.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent tip = shadowOf(guide).getNextStartedActivity();
        AccessTipActivity tipScreen = Robolectric.buildActivity(AccessTipActivity.class, tip).setup().get();
        assertEquals(View.VISIBLE, tipScreen.findViewById(R.id.notification_layout).getVisibility());
        assertEquals("Find App Lock in the list and allow it to read notifications",
                ((TextView) tipScreen.findViewById(R.id.txt_tips)).getText().toString());

        // back from the settings with access granted
        Settings.Secure.putString(guide.getContentResolver(), "enabled_notification_listeners",
                guide.getPackageName() + "/com.example.Listener");
        // Pausing and resuming re-runs the access check a return from the settings would trigger.
        controller.pause().resume();
        assertEquals(ThemesActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        controller.pause().stop().destroy();
        // After finishing and being destroyed, the guide does not start the themes screen a second
        // time.
        assertNull(shadowOf(guide).getNextStartedActivity());

        // the stand-alone tip screen shows the same panel and closes on confirm
        NotificationAccessTipActivity accessTip = Robolectric.buildActivity(NotificationAccessTipActivity.class).setup().get();
        assertEquals(View.VISIBLE, accessTip.findViewById(R.id.notification_layout).getVisibility());
        accessTip.findViewById(R.id.btn_guide_confirm).performClick();
        assertTrue(accessTip.isFinishing());
    }
}
