/*
 * Serves a theme list from LocalServer and drives ThemesActivity through the list, its locker
 * switch and the theme details screen. The served list adds theme 9 ahead of the three bundled
 * themes. The switch stores lockerOpenKey, restarts or stops LockerService and shows or hides the
 * off banner. A broadcast whose action is that key makes the list re-read the stored value.
 * Offline, only bundled themes show until a connectivity broadcast loads the list, which is then
 * cached. Detaching and re-attaching the list fragment fills its new view again.
 */
package com.brinedor.locker.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brinedor.applock.LocalServer;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.service.LockerService;
import com.brinedor.locker.switchbutton.SwitchButton;
import com.brinedor.locker.theme.ThemeDetailsActivity;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.views.model.ThemeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The locker theme list, its on/off switch, and using a theme from its details. */
@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    private LocalServer server;

    /** The theme list served from this machine; no cached copy left by another test. */
    @Before
    public void serveThemeList() throws Exception {
        server = new LocalServer();
        // Theme 2 is already bundled, so only theme 9 is new: 3 bundled plus 1 online gives 4
        // rows.
        server.put("/applocker/theme/theme_locker_list.json",
                "{\"status\":1,\"data\":[{\"themeId\":9,\"themeType\":0,\"iconUrl\":\"assets://theme_2/theme_2_icon.jpg\"},{\"themeId\":2}]}");
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void switchTurnsTheLockerOffAndOnAndUsingAThemeMakesItCurrent() {
        // Starting with the locker off makes the banner and the unchecked switch appear.
        PrefsHelper.putBoolean(AppConstants.lockerOpenKey, false);
        Application app = RuntimeEnvironment.getApplication();

        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        ListAdapter rows = rows(themes);
        // the new online theme 9 in front of the three bundled ones (2 is one of them)
        waitForRows(rows, 4);
        // The new online theme comes first, before the bundled ones.
        assertEquals(9, ((ThemeInfo) rows.getItem(0)).themeId);

        // off (stored by the settings): banner with the switch shown
        View banner = themes.findViewById(R.id.switch_layout);
        SwitchButton switchButton = (SwitchButton) themes.findViewById(R.id.switch_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(switchButton.isChecked());
        switchButton.performClick();
        assertTrue(PrefsHelper.getBoolean(AppConstants.lockerOpenKey, false));
        // turning on restarts it: stop, then start
        assertLocker(shadowOf(app).getNextStoppedService());
        assertLocker(shadowOf(app).getNextStartedService());
        assertEquals(View.GONE, banner.getVisibility());

        // the settings switch it off again and tell the list
        PrefsHelper.putBoolean(AppConstants.lockerOpenKey, false);
        // The broadcast's action is the lockerOpenKey string itself; once the main looper idles,
        // the list unchecks the switch, shows the banner and stops the service.
        app.sendBroadcast(new Intent(AppConstants.lockerOpenKey));
        ShadowLooper.idleMainLooper();
        assertFalse(switchButton.isChecked());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertLocker(shadowOf(app).getNextStoppedService());
        // The locker is turned back on so that using a theme below starts LockerService.
        PrefsHelper.putBoolean(AppConstants.lockerOpenKey, true);

        // Row 0 is theme 9, so its details screen is the one opened.
        rows.getView(0, null, null).performClick();
        Intent details = shadowOf(themes).getNextStartedActivity();
        ThemeDetailsActivity detailsActivity = Robolectric.buildActivity(ThemeDetailsActivity.class, details).setup().get();
        detailsActivity.findViewById(R.id.btn_use).performClick();
        // Idling lets the work posted by the use button finish before its results are checked.
        ShadowLooper.idleMainLooper();

        assertTrue(detailsActivity.isFinishing());
        assertEquals(9, PrefsHelper.getInt(AppConstants.currentThemeId, 0));
        assertNotNull(ThemeManager.getInstance().getCurrentThemeInfo());
        assertLocker(shadowOf(app).getNextStartedService());
        // Only the row of the current theme shows the in-use mark.
        assertEquals(View.VISIBLE, rows.getView(0, null, null).findViewById(R.id.img_use).getVisibility());
        assertEquals(View.GONE, rows.getView(1, null, null).findViewById(R.id.img_use).getVisibility());
    }

    /** Offline the list shows a banner and loads once the network is back; then it is cached. */
    @Test
    public void offlineListLoadsWhenTheNetworkReturnsAndIsThenCached() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network Robolectric reports by default is kept so it can be put back later.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        assertEquals(View.VISIBLE, themes.findViewById(R.id.network_layout).getVisibility());
        // Offline, only the three bundled themes are listed.
        assertEquals(3, rows(themes).getCount());

        shadowOf(network).setActiveNetworkInfo(connected);
        // The connectivity broadcast is what makes the list fetch now that a network is back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForRows(rows(themes), 4);
        assertEquals(View.GONE, themes.findViewById(R.id.network_layout).getVisibility());

        ThemesActivity again = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        assertEquals(4, rows(again).getCount());
        // The second screen lists 4 rows from the cache, and the server still saw a single
        // request.
        assertEquals(1, server.hits.size());
    }

    /** A list view made anew for the same fragment, as when it is detached and attached, is filled again. */
    @Test
    public void listAndSwitchWorkAgainWhenTheFragmentViewIsMadeAnew() {
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        waitForRows(rows(themes), 4);
        FragmentManager fragments = themes.getSupportFragmentManager();
        Fragment list = fragments.findFragmentById(R.id.fragment_container);
        fragments.beginTransaction().detach(list).commit();
        // Running the pending transactions completes the detach before the attach, so the fragment
        // gets a new view.
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(list).commit();
        fragments.executePendingTransactions();

        assertEquals(4, rows(themes).getCount());
        themes.findViewById(R.id.switch_view).performClick();
        // The getBoolean default is true, so this passes only if the click on the new view stored
        // false.
        assertFalse(PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true));
    }

    private static void assertLocker(Intent service) {
        assertEquals(LockerService.class.getName(), service.getComponent().getClassName());
    }

    private static ListAdapter rows(ThemesActivity themes) {
        ListView list = (ListView) themes.findViewById(R.id.theme_instamag_list_view);
        // The list has header views, so its adapter wraps the rows; unwrapping makes row indexes
        // match the themes.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Idles the main looper while the list is fetched. */
    private static void waitForRows(ListAdapter rows, int count) {
        // Waits until at least count rows exist; the exact check after it fails if the list holds
        // more.
        LocalServer.await(() -> rows.getCount() >= count);
        assertEquals(count, rows.getCount());
    }
}
