package com.brinedor.locker.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.service.LockerService;
import com.brinedor.locker.switchbutton.SwitchButton;
import com.brinedor.locker.theme.ThemeDetailsActivity;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.views.model.ThemeInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 29: the locker theme list, its on/off switch, and using a theme from its details. */
@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void switchTurnsTheLockerOffAndOnAndUsingAThemeMakesItCurrent() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/applocker/theme/theme_locker_list.json", exchange -> {
            byte[] body = "{\"status\":1,\"data\":[{\"themeId\":9,\"themeType\":0,\"iconUrl\":\"assets://theme_2/theme_2_icon.jpg\"},{\"themeId\":2}]}".getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        PrefsHelper.putString(AppConstants.serverHost, "127.0.0.1:" + server.getAddress().getPort());
        PrefsHelper.putBoolean(AppConstants.lockerOpenKey, false);
        Application app = RuntimeEnvironment.getApplication();

        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        ListView list = (ListView) themes.findViewById(R.id.theme_instamag_list_view);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        long deadline = System.currentTimeMillis() + 10000;
        while (rows.getCount() < 4 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
        }
        // the new online theme 9 in front of the three bundled ones (2 is one of them)
        assertEquals(4, rows.getCount());
        assertEquals(9, ((ThemeInfo) rows.getItem(0)).themeId);

        // off (stored by the settings): banner with the switch shown
        View banner = themes.findViewById(R.id.switch_layout);
        SwitchButton switchButton = (SwitchButton) themes.findViewById(R.id.switch_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(switchButton.isChecked());
        switchButton.performClick();
        assertTrue(PrefsHelper.getBoolean2(AppConstants.lockerOpenKey, false));
        // turning on restarts it: stop, then start
        assertEquals(LockerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, banner.getVisibility());

        // the settings switch it off again and tell the list
        PrefsHelper.putBoolean(AppConstants.lockerOpenKey, false);
        app.sendBroadcast(new Intent(AppConstants.lockerOpenKey));
        ShadowLooper.idleMainLooper();
        assertFalse(switchButton.isChecked());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(LockerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        PrefsHelper.putBoolean(AppConstants.lockerOpenKey, true);

        rows.getView(0, null, list).performClick();
        Intent details = shadowOf(themes).getNextStartedActivity();
        ThemeDetailsActivity detailsActivity = Robolectric.buildActivity(ThemeDetailsActivity.class, details).setup().get();
        detailsActivity.findViewById(R.id.btn_use).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(detailsActivity.isFinishing());
        assertEquals(9, PrefsHelper.getInt2(AppConstants.currentThemeId, 0));
        assertNotNull(ThemeManager.getInstance().getCurrentThemeInfo());
        assertEquals(LockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, rows.getView(0, null, list).findViewById(R.id.img_use).getVisibility());
        assertEquals(View.GONE, rows.getView(1, null, list).findViewById(R.id.img_use).getVisibility());
    }
}
