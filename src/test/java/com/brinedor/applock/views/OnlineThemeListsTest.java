/*
 * Runs AppLockThemesActivity against a LocalServer serving the number and pattern theme lists. The
 * merged lists are then read back from the ThemeManager singleton, or their rows are found in the
 * pager with Screens.item. Server answers are cached through AppPreferences under the two
 * AppConstants keys, and an absolute expiry is stored under each key plus "#expires". Tests remove
 * or rewrite those entries to force a fetch or prevent one. Offline is simulated by clearing the
 * active network, and undone by restoring it and broadcasting CONNECTIVITY_ACTION. ThemeManager is
 * shared across tests, so the test that empties its installed themes reloads them in finally.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brinedor.applock.LocalServer;
import com.brinedor.applock.Screens;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.activity.AppLockThemesActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import cm.security.smart.applock.R;

import static com.brinedor.applock.LocalServer.await;
import static com.brinedor.applock.Screens.item;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The number and pattern lists merge the server's list with the installed themes and keep it 600 s; offline they show a banner. */
@RunWith(RobolectricTestRunner.class)
public class OnlineThemeListsTest {

    private static final String NUM = "/applocker/theme/theme_num_list_out.json";
    private static final String NUM_CACHE = AppConstants.cacheAppNumThemeOnlineLibJsonTagOut;
    private static final String PATTERN_CACHE = AppConstants.cacheAppPatternThemeOnlineLibJsonTagOut;

    @Test
    public void listsAreMergedCachedForTenMinutesAndOfflineShowABanner() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The number list from the server holds themes 0 and 24. Each merged list ends with
            // two entries: the first with fromType 1, the second the server's other theme.
            server.put(NUM, "{status:1,data:[{themeId:0},{themeId:24}]}");
            server.put("/applocker/theme/theme_pattern_list_out.json", "{status:1,data:[{themeId:4},{themeId:23}]}");
            Robolectric.buildActivity(AppLockThemesActivity.class).setup();
            await(() -> ThemeManager.getInstance().getPatternThemeList().size() == 2 && ThemeManager.getInstance().getCurrentNumThemes().size() == 2);
            assertEquals(1, ThemeManager.getInstance().getCurrentNumThemes().get(0).fromType);
            assertEquals(24, ThemeManager.getInstance().getCurrentNumThemes().get(1).themeId);
            assertEquals(1, ThemeManager.getInstance().getPatternThemeList().get(0).fromType);
            assertEquals(23, ThemeManager.getInstance().getPatternThemeList().get(1).themeId);
            // The expiry is absolute milliseconds, so subtracting now leaves the remaining
            // lifetime. That is 600 s minus the time the test has run, so it must fall in (590000,
            // 600000].
            long expires = RuntimeEnvironment.getApplication().getSharedPreferences("app_cache", Context.MODE_PRIVATE)
                    .getLong(PATTERN_CACHE + "#expires", 0) - System.currentTimeMillis();
            assertTrue(expires > 590_000 && expires <= 600_000);

            // Both caches are removed, so the next activity would have to fetch; going offline
            // then stops it from doing so.
            AppPreferences.getInstance(RuntimeEnvironment.getApplication()).remove(NUM_CACHE);
            AppPreferences.getInstance(RuntimeEnvironment.getApplication()).remove(PATTERN_CACHE);
            ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            AppLockThemesActivity offline = Robolectric.buildActivity(AppLockThemesActivity.class).setup().get();
            List<View> banners = Screens.find(offline.findViewById(R.id.pager), View.class).stream()
                    .filter(v -> v.getId() == R.id.network_layout).collect(Collectors.toList());
            // The pager's two pages each carry their own network banner, and both must be visible.
            assertEquals(2, banners.size());
            assertTrue(banners.stream().allMatch(v -> v.getVisibility() == View.VISIBLE));
            // Still only the two requests from the first activity: nothing was requested while
            // offline.
            assertEquals(2, server.hits.size());

            shadowOf(connectivity).setActiveNetworkInfo(online);
            offline.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Regaining the network refetches both lists, two more hits, and hides the banners.
            await(() -> server.hits.size() == 4);
            assertTrue(banners.stream().allMatch(v -> v.getVisibility() == View.GONE));
        }
    }

    @Test
    public void aFailedRequestShowsTheInstalledThemes() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // No routes are registered, so the list requests fail, and the pager falls back to the
            // installed themes: pattern 4 and number 0.
            View pager = Robolectric.buildActivity(AppLockThemesActivity.class).setup().get().findViewById(R.id.pager);
            item(pager, AppLockThemePatternItemView.class, v -> v.getModel().themeId == 4);
            item(pager, AppLockThemeItemView.class, v -> v.getModel().themeId == 0);
            assertTrue(server.hits.contains(NUM));
        }
    }

    @Test
    public void withNoInstalledThemesTheListsShowTheServersAndTakeAThemeInUse() throws Exception {
        ThemeManager themes = ThemeManager.getInstance();
        try (LocalServer server = new LocalServer()) {
            server.put(NUM, "{status:1,data:[{themeId:24}]}");
            server.put("/applocker/theme/theme_pattern_list_out.json", "{status:1,data:[{themeId:23}]}");
            // The pattern list is cleared directly; the number and custom lists can only be
            // emptied by reflection.
            themes.getPatternThemeList().clear();
            // ThemeManager has no call that drops installed themes.
            for (String installed : new String[] {"numThemes", "customThemes"}) {
                Field list = ThemeManager.class.getDeclaredField(installed);
                list.setAccessible(true);
                ((List<?>) list.get(themes)).clear();
            }
            AppLockThemesActivity gallery = Robolectric.buildActivity(AppLockThemesActivity.class).setup().get();
            ViewPager pager = gallery.findViewById(R.id.pager);
            // Moves to the second page and sends usePasswordThemeDone; both pages must then show
            // the server's themes, 23 and 24.
            pager.setCurrentItem(1);
            gallery.sendBroadcast(new Intent(AppConstants.usePasswordThemeDone));
            item(pager, AppLockThemePatternItemView.class, v -> v.getModel().themeId == 23);
            item(pager, AppLockThemeItemView.class, v -> v.getModel().themeId == 24);
        } finally {
            // Reloads the installed themes into the shared singleton, even after a failed
            // assertion, so later tests see them.
            themes.loadThemes();
        }
    }

    @Test
    public void aCachedListIsUsedUntilItExpires() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.put(NUM, "{status:1,data:[{themeId:26}]}");
            AppPreferences cache = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
            JSONObject cached = new JSONObject("{status:1,data:[{themeId:25}]}");
            // A cached number list with theme 25 and a lifetime of 600 is used as it is: theme 25
            // comes first and the server is never asked.
            cache.putJson(NUM_CACHE, cached, 600);
            Robolectric.buildActivity(AppLockThemesActivity.class).setup();
            ShadowLooper.idleMainLooper();
            assertEquals(25, ThemeManager.getInstance().getCurrentNumThemes().get(0).themeId);
            assertFalse(server.hits.contains(NUM));

            // Rewriting the entry with a lifetime of 0 makes it expire at once, so the next
            // activity fetches theme 26 from the server.
            cache.putJson(NUM_CACHE, cached, 0);
            Robolectric.buildActivity(AppLockThemesActivity.class).setup();
            await(() -> ThemeManager.getInstance().getCurrentNumThemes().get(0).themeId == 26);
            assertTrue(server.hits.contains(NUM));
        }
    }
}
