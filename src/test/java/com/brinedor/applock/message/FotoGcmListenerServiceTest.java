/*
 * Drives FotoGcmListenerService.onMessageReceived with payloads built by push() and checks what
 * NotificationReceiver does with the notices it posts. The runner does not deliver PendingIntents,
 * so each test replays a tap or dismissal itself: it hands the notice's saved intent to a new
 * receiver, either through tap() or directly. Push notices are read back under id 0. The reminder
 * from AppLockNoticeService stays under id 1. Answers' logs are cleared around every test, so the
 * index-based checks only see events from the current test.
 */
package com.brinedor.applock.message;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.applock.AppLockNoticeService;
import com.brinedor.applock.NotificationReceiver;
import com.brinedor.applock.activity.SplashActivity;
import com.crashlytics.android.answers.Answers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages become notices; their tap or dismissal goes through NotificationReceiver. */
@RunWith(RobolectricTestRunner.class)
public class FotoGcmListenerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private FotoGcmListenerService service;

    @Before
    public void setUp() {
        // Registers a store package so a store-type push has an app to open;
        // pushesWithNothingToOfferPostNoNotice deletes it to check that such a push is then
        // dropped.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);
        service = Robolectric.buildService(FotoGcmListenerService.class).create().get();
        // Answers is a shared singleton, so anything logged while building the service or by
        // earlier tests is cleared before events are counted.
        Answers.getInstance().loggedEvents.clear();
        Answers.getInstance().loggedAttributes.clear();
    }

    @After
    public void tearDown() {
        Answers.getInstance().loggedEvents.clear();
        Answers.getInstance().loggedAttributes.clear();
    }

    @Test
    public void eachPushTypePostsANoticeWhoseTapOpensTheAppTheStoreOrTheUrl() {
        // Type "0" opens the app: the notice takes its title from the bundle, and the tap leads to
        // SplashActivity.
        service.onMessageReceived("/topics/global", push("0", "Come back", null, null));
        Notification notice = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("Come back", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(), tap(notice.contentIntent).getComponent().getClassName());
        // Handling the tap also cancels the notice, so the next push's notice is again the only
        // one under id 0.
        assertEquals(0, notifications.getActiveNotifications().length);

        // Type "1" with code "2" opens the app's store page, pinned to the store package installed
        // in setUp.
        service.onMessageReceived("/topics/global", push("1", "Update", "2", null));
        Intent store = tap(shadowOf(notifications).getNotification(0).contentIntent);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), store.getData());
        assertEquals("com.android.vending", store.getPackage());

        String url = "http://127.0.0.1:1/promo.html";
        // Type "2" carries its own url, which becomes the data of the intent the tap starts.
        service.onMessageReceived("/topics/global", push("2", "Promo", null, url));
        Intent page = tap(shadowOf(notifications).getNotification(0).contentIntent);
        assertEquals(Uri.parse(url), page.getData());
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void dismissingAPushNoticeLogsItAndLeavesTheReminderNotice() {
        // The reminder notice goes up first, so the test can show that dismissing the push notice
        // cancels only its own id.
        Robolectric.buildService(AppLockNoticeService.class).create().get().showNotification();
        service.onMessageReceived("/topics/global", push("0", "Come back", null, null));
        assertEquals(2, notifications.getActiveNotifications().length);

        PendingIntent dismissed = shadowOf(notifications).getNotification(0).deleteIntent;
        // The dismissal reaches the same onReceive as a tap; here it must start nothing and log
        // the push event with value "cancel".
        new NotificationReceiver().onReceive(app, shadowOf(dismissed).getSavedIntent());
        assertNull(shadowOf(notifications).getNotification(0));
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The last logged event must be the push-open event under the exact name expected below,
        // with its value attribute set to "cancel".
        int last = Answers.getInstance().loggedEvents.size() - 1;
        assertEquals("online_notification_open_app_谷歌推送_默认", Answers.getInstance().loggedEvents.get(last));
        assertEquals("cancel", Answers.getInstance().loggedAttributes.get(last).values.get("value"));
    }

    @Test
    public void pushesWithNothingToOfferPostNoNotice() {
        // Type "1" with code "1" and type "2" without a url post nothing; type "1" with code "2"
        // posts nothing once the store package is deleted.
        service.onMessageReceived("/topics/global", push("1", "Update", "1", null));
        service.onMessageReceived("/topics/global", push("2", "Promo", null, null));
        shadowOf(app.getPackageManager()).deletePackage("com.android.vending");
        service.onMessageReceived("/topics/global", push("1", "Update", "2", null));
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    /**
     * Builds a push payload; code and url may be null, and getString then returns null for them.
     */
    private static Bundle push(String type, String title, String code, String url) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("title", title);
        data.putString("message", "message of " + title);
        data.putString("code", code);
        data.putString("url", url);
        return data;
    }

    /** Hands the notice's broadcast to the receiver, as the system does on a tap; returns what opened. */
    private Intent tap(PendingIntent tapped) {
        // getNextStartedActivity returns null when the receiver started nothing.
        new NotificationReceiver().onReceive(app, shadowOf(tapped).getSavedIntent());
        return shadowOf(app).getNextStartedActivity();
    }
}
