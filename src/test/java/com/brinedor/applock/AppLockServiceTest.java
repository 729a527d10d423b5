/*
 * Drives AppLockService against a fake foreground history. Each step adds a usage event for a
 * package, lets a second pass and sends the service one tick, then looks for the AppLockView among
 * the windows the service added. Set-up installs both packages, removes the network, chooses the
 * code 1397 in the guide and marks only one package as locked. The tests cover showing and
 * removing the overlay, unlocking with the code or a pattern, the countdown after three wrong
 * codes, Back, the three relock modes, and a theme id that matches nothing.
 */
package com.brinedor.applock;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brinedor.applock.views.AppLockView;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.TimeUnit;

import cm.security.smart.applock.R;

import static com.brinedor.applock.LockInput.chooseCodeInGuide;
import static com.brinedor.applock.LockInput.choosePatternInGuide;
import static com.brinedor.applock.LockInput.draw;
import static com.brinedor.applock.LockInput.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app lock and its modes: the lock service's tick covers a locked app with the overlay,
 * which the password chosen in the guide opens. The app's classes are instrumented so that their
 * clock is Robolectric's, which the test moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brinedor.applock")
public class AppLockServiceTest {

    /**
     * The only package marked for locking; the other one is never marked, so bringing it to the
     * front removes the overlay.
     */
    private static final String LOCKED = "com.whatsapp";
    private static final String OTHER = "com.android.chrome";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Created fresh in each setUp after the prefs are written, and destroyed in tearDown.
     */
    private ServiceController<AppLockService> service;
    /**
     * Started first in setUp, so the AppPreferences reset in its constructor happens before the
     * guide and the prefs below write anything.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // The overlay asks the config server; it is served here (no answer but 404).
        server = new LocalServer();
        // Both packages are made known to the package manager; only the name is filled in.
        for (String name : new String[] {LOCKED, OTHER}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // A null active network makes the device report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chooseCodeInGuide("1397");
        // The locked list is one string with each package name between semicolons, here a single
        // entry.
        PrefsHelper.putString(AppConstants.selectedToLocked, ";" + LOCKED + ";");
        // Created last, once the code and the locked list are stored.
        service = Robolectric.buildService(AppLockService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        server.close();
    }

    @Test
    public void timerTickCoversALockedAppInFront() {
        moveToFront(OTHER);
        assertNull(overlay());
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(LOCKED, ShadowSystem.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // This test relies on the service's own timer rather than a hand-sent tick, so the clock
        // moves a second and the loop runs the main looper for up to ten seconds of real time
        // until the overlay appears.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (overlay() == null && System.nanoTime() < deadline) {
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(overlay());
        // Any unmarked package in front takes the overlay away at the next tick.
        moveToFront(OTHER);
        assertNull(overlay());
    }

    @Test
    public void overlayOpensWithTheGuidePasswordCountsDownAfterThreeWrongAndGoesHomeOnBack() {
        moveToFront(LOCKED);
        enter(overlay(), "1397");
        assertNull(overlay());
        // Makes the stored password this pattern, so the next lock shows the pattern grid.
        choosePatternInGuide(2, 4, 6, 7);
        moveToFront(OTHER);
        moveToFront(LOCKED);
        draw(overlay(), 2, 4, 6, 7);
        assertNull(overlay());
        // Back to the code, so the wrong entries below are typed on number keys.
        chooseCodeInGuide("1397");

        moveToFront(OTHER);
        moveToFront(LOCKED);
        AppLockView lock = overlay();
        TextView tip = lock.findViewById(R.id.txt_tip);
        // The countdown text with "#" in place of its number. The tip gets every run of digits
        // replaced the same way, so 30 or 29 seconds left both compare equal.
        String countdown = app.getString(R.string.after_to_enter, "#");
        // Three wrong codes in a row are expected to start the countdown and set openTimer.
        for (int i = 0; i < 3; i++) {
            enter(lock, "7931");
        }
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // The countdown text arrives through the looper, so this polls for up to ten seconds of
        // real time.
        while (!countdown.equals(tip.getText().toString().replaceAll("\\d+", "#")) && System.nanoTime() < deadline) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(countdown, tip.getText().toString().replaceAll("\\d+", "#"));
        assertTrue(PrefsHelper.getBoolean(AppConstants.openTimer, false));
        assertNotNull(overlay());

        // Only an ACTION_UP Back event is sent. It must start a home-category activity from the
        // service and remove the overlay.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(service.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull(overlay());
    }

    @Test
    public void eachLockModeLocksAnUnlockedAppAgainAtItsTime() {
        // Mode 0: every time the app comes to the front.
        moveToFront(LOCKED);
        enter(overlay(), "1397");
        moveToFront(OTHER);
        moveToFront(LOCKED);
        assertNotNull(overlay());

        // Mode 1: once unlocked, until the screen goes off.
        PrefsHelper.putInt(AppConstants.appLockMode, 1);
        enter(overlay(), "1397");
        moveToFront(OTHER);
        moveToFront(LOCKED);
        assertNull(overlay());
        moveToFront(OTHER);
        // Turning the screen off and then on ends mode 1's unlocked period.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        moveToFront(LOCKED);
        assertNotNull(overlay());

        // Mode 2: once unlocked, for the delay (30 s).
        PrefsHelper.putInt(AppConstants.appLockMode, 2);
        // Counting the second each moveToFront adds, the app is still open at the check 2 s after
        // unlocking. About 34 s have passed by the final check.
        PrefsHelper.putLong(AppConstants.appLockDelay, 30000L);
        enter(overlay(), "1397");
        moveToFront(OTHER);
        moveToFront(LOCKED);
        assertNull(overlay());
        moveToFront(OTHER);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        moveToFront(LOCKED);
        assertNotNull(overlay());
    }

    @Test
    public void aStoredThemeThatIsGoneStillLocksInThePlainStyle() {
        // A downloaded theme in use whose files were removed: its id matches no theme.
        PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, 999);
        moveToFront(LOCKED);
        assertNotNull(overlay());
        enter(overlay(), "1397");
        assertNull(overlay());

        choosePatternInGuide(2, 4, 6, 7);
        // Set again after the guide, so the pattern lock is also shown under the id that matches
        // nothing.
        PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, 999);
        moveToFront(OTHER);
        moveToFront(LOCKED);
        assertNotNull(overlay());
        draw(overlay(), 2, 4, 6, 7);
        assertNull(overlay());
    }

    /** The app comes to the front a second before one tick of the service (the message its timer sends). */
    private void moveToFront(String packageName) {
        // The event is stamped with the current clock, and the clock then moves a second, so the
        // event lies in the past when the tick reads it.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, ShadowSystem.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Sending the tick by hand makes each step exactly one check at a known time.
        service.get().handler.sendEmptyMessage(1);
        ShadowLooper.idleMainLooper();
    }

    /** The lock overlay among the windows added through the WindowManager, or null. */
    private AppLockView overlay() {
        // The WindowManager of the service's own context, where the overlay is added; the first
        // AppLockView found is returned.
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof AppLockView) {
                return (AppLockView) view;
            }
        }
        return null;
    }
}
