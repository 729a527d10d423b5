package com.brinedor.applock.a;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinedor.applock.views.AppLockView;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 47: the remote config, served on this machine, cached, and read by the lock overlay. */
@RunWith(RobolectricTestRunner.class)
public class AppLockConfigManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String served;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/applocker/config_small_applock.json", exchange -> {
            requests.incrementAndGet();
            byte[] body = served.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        PrefsHelper.putString(AppConstants.serverHost, "127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void theCachedConfigIsReadAtOnceThenTheServedOneReachesTheOverlay() {
        PrefsHelper.putString(AppConstants.configJson, config("1.0", 2));
        PrefsHelper.putInt(AppConstants.localThemeNumber, 3);
        served = config("9.9", 7);
        AppLockConfigManager manager = AppLockConfigManager.getInstance();
        manager.refresh();
        assertEquals("1.0", manager.getConfigInfo().getLatestVersion());
        assertEquals(2, manager.getConfigInfo().getaThemeNumber());

        awaitLatestVersion(manager, "9.9");
        assertEquals(7, manager.getConfigInfo().getaThemeNumber());
        assertTrue(PrefsHelper.getString2(AppConstants.configJson, "").contains("9.9"));

        AppLockView overlay = showOverlay();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.fra_update_show).getVisibility());
        assertTrue(((TextView) overlay.findViewById(R.id.txt_title)).getText().toString().endsWith(" 9.9"));
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.red_circle_theme).getVisibility());
        hide(overlay);
    }

    @Test
    public void theConfigIsFetchedAgainOnlyAfterAnHour() {
        served = config("2.0", 1);
        AppLockConfigManager manager = AppLockConfigManager.getInstance();
        manager.refresh();
        awaitLatestVersion(manager, "2.0");
        int fetched = requests.get();

        served = config("3.0", 1);
        PrefsHelper.putLong(AppConstants.getLastTimeConfigJson, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(59));
        manager.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fetched, requests.get());
        assertEquals("2.0", manager.getConfigInfo().getLatestVersion());

        PrefsHelper.putLong(AppConstants.getLastTimeConfigJson, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61));
        manager.refresh();
        awaitLatestVersion(manager, "3.0");
        assertEquals(fetched + 1, requests.get());
    }

    @Test
    public void theOverlayPromptsOncePerVersionAndMarksNewThemesOnce() {
        PrefsHelper.putString(AppConstants.configJson, config("9.9", 7));
        served = config("9.9", 7);
        AppLockConfigManager.getInstance().refresh();
        assertEquals("9.9", AppLockConfigManager.getInstance().getConfigInfo().getLatestVersion());

        AppLockView first = showOverlay();
        assertEquals(View.VISIBLE, first.findViewById(R.id.fra_update_show).getVisibility());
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

    private static String config(String latestVersion, int themeNumber) {
        return "{\"status\":1,\"data\":{\"latest_version\":\"" + latestVersion + "\",\"theme_number\":" + themeNumber
                + ",\"a_wall_cache_time\":30,\"countrys\":[{\"country\":\"US\"}]}}";
    }

    private static void awaitLatestVersion(AppLockConfigManager manager, String version) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while ((manager.getConfigInfo() == null || !version.equals(manager.getConfigInfo().getLatestVersion()))
                && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(version, manager.getConfigInfo().getLatestVersion());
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
