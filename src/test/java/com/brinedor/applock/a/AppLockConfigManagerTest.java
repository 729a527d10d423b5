/*
 * Checks AppLockConfigManager against a LocalServer serving a JSON config at one fixed path. The
 * cached JSON in preferences is what getConfigInfo returns at once; the fetched config then
 * replaces it and is written back. A new fetch happens only once the stored time stamp is over an
 * hour old, and the lock overlay reads the fetched version and theme number. The singleton field
 * is cleared around each test, so the first getInstance in a test builds a new manager. A finished
 * fetch is detected by polling for the last-fetch stamp to change rather than by sleeping.
 */
package com.brinedor.applock.a;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinedor.applock.LocalServer;
import com.brinedor.applock.views.AppLockView;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote config, served on this machine, cached, and read by the lock overlay. */
@RunWith(RobolectricTestRunner.class)
public class AppLockConfigManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server per test, created in setUp and closed in tearDown, so paths put by one test are
     * never served in the next.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Made here, the manager fetches once, as it does in the app; a second refresh would race it.
        ReflectionHelpers.setStaticField(AppLockConfigManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        server.close();
        // Later tests start without this test's config.
        ReflectionHelpers.setStaticField(AppLockConfigManager.class, "instance", null);
    }

    @Test
    public void theCachedConfigIsReadAtOnceThenTheServedOneReplacesIt() {
        // The cached and served configs differ in both fields, so each assertion tells which
        // source getConfigInfo returned: 1.0 and 2 from preferences, 9.9 and 7 from the server.
        PrefsHelper.putString(AppConstants.configJson, config("1.0", 2));
        serve(config("9.9", 7));
        AppLockConfigManager manager = AppLockConfigManager.getInstance();
        assertEquals("1.0", manager.getConfigInfo().getLatestVersion());
        assertEquals(2, manager.getConfigInfo().getaThemeNumber());

        // Passing 0 works because no stamp is stored yet in this test, so getLong returns its
        // default of 0 until the fetch stores one.
        awaitFetch(0);
        assertEquals("9.9", manager.getConfigInfo().getLatestVersion());
        assertEquals(7, manager.getConfigInfo().getaThemeNumber());
        assertTrue(PrefsHelper.getString(AppConstants.configJson, "").contains("9.9"));
    }

    @Test
    public void theConfigIsFetchedAgainOnlyAfterAnHour() {
        serve(config("2.0", 1));
        AppLockConfigManager manager = AppLockConfigManager.getInstance();
        awaitFetch(0);
        assertEquals("2.0", manager.getConfigInfo().getLatestVersion());
        // Counts the requests made so far instead of assuming one, so the checks below measure
        // only what each refresh adds.
        int fetched = server.hits.size();

        serve(config("3.0", 1));
        // A stamp 59 minutes old is inside the hour, so refresh must not request; idling the main
        // looper first lets any work refresh posted there run before the hit count is compared.
        long fresh = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(59);
        PrefsHelper.putLong(AppConstants.getLastTimeConfigJson, fresh);
        manager.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fetched, server.hits.size());
        assertEquals("2.0", manager.getConfigInfo().getLatestVersion());

        // A stamp 61 minutes old is past the hour, so refresh fetches; awaitFetch(stale) waits for
        // the stamp to move off this stored value, which only a completed fetch changes.
        long stale = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61);
        PrefsHelper.putLong(AppConstants.getLastTimeConfigJson, stale);
        manager.refresh();
        awaitFetch(stale);
        assertEquals("3.0", manager.getConfigInfo().getLatestVersion());
        // One hit more than before shows the fresh refresh made no request and the stale one made
        // exactly one.
        assertEquals(fetched + 1, server.hits.size());
    }

    @Test
    public void theOverlayPromptsOncePerVersionAndMarksNewThemesOnce() {
        serve(config("9.9", 7));
        AppLockConfigManager.getInstance();
        awaitFetch(0);

        // Each overlay is a new AppLockView added through the WindowManager; the second one
        // reflects the first one's clicks, so the dismissed prompt and the cleared red dot must be
        // kept outside the view.
        AppLockView first = showOverlay();
        assertEquals(View.VISIBLE, first.findViewById(R.id.fra_update_show).getVisibility());
        // The title ends with a space and the served latest_version, here " 9.9".
        assertTrue(((TextView) first.findViewById(R.id.txt_title)).getText().toString().endsWith(" 9.9"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.red_circle_theme).getVisibility());
        first.findViewById(R.id.txt_next_tip).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.fra_update_show).getVisibility());
        first.findViewById(R.id.tvTheme).performClick();
        assertEquals(View.INVISIBLE, first.findViewById(R.id.red_circle_theme).getVisibility());
        hide(first);

        AppLockView again = showOverlay();
        assertEquals(View.GONE, again.findViewById(R.id.fra_update_show).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.red_circle_theme).getVisibility());
        hide(again);
    }

    private void serve(String config) {
        // Every test uses this one path; calling serve again changes what the next request gets,
        // which the hourly test relies on.
        server.put("/applocker/config_small_applock.json", config);
    }

    private static String config(String latestVersion, int themeNumber) {
        // Builds the body the manager parses, with latest_version as a string and theme_number as
        // a number; config("9.9", 7) gives
        // {"status":1,"data":{"latest_version":"9.9","theme_number":7}}.
        return "{\"status\":1,\"data\":{\"latest_version\":\"" + latestVersion + "\",\"theme_number\":" + themeNumber + "}}";
    }

    /** Waits until the served config has been fetched and stored: its time stamp moves on. */
    private static void awaitFetch(long stampBefore) {
        LocalServer.await(() -> PrefsHelper.getLong(AppConstants.getLastTimeConfigJson, 0) != stampBefore);
    }

    /** Adds the overlay to the window as AppLockService does. */
    private AppLockView showOverlay() {
        AppLockView overlay = new AppLockView(app);
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(overlay, new WindowManager.LayoutParams());
        return overlay;
    }

    private void hide(AppLockView overlay) {
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
    }
}
