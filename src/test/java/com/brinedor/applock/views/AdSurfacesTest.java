/*
 * Exercises the app's ad views against ad SDK classes whose static test hooks decide whether a
 * load fills and with what text. The hooks are setTestAd on NativeAd, e, and TAdButtonGroup, and
 * setTestFill on both InterstitialAd classes. Views are built on the running lock service's
 * context with a connected Wi-Fi network reported. They are attached through the WindowManager or
 * an activity controller, and idle() advances the main looper so scheduled loads and callbacks
 * run. The hooks, the themeBackAdPending flag and the Answers logs are all static, so tearDown
 * resets them. The lock service and the config LocalServer are made per test and released there
 * too.
 */
package com.brinedor.applock.views;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinedor.adbuttonlib.TAdButtonGroup;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.LocalServer;
import com.brinedor.applock.activity.AppLockThemeDetailsActivity;
import com.brinedor.applock.activity.MainActivity;
import com.brinedor.applock.activity.TWebRedirectViewActivity;
import com.brinedor.applock.ad.ThemeBackAdManager;
import com.brinedor.applock.ad.LockAdManager;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.crashlytics.android.answers.Answers;
import com.duapps.ad.e;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ad surfaces over the ad stand-ins, with no fill and with a test-set ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdSurfacesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AppLockService> lockService;
    /**
     * Answers the overlay's remote config request; it is given no routes.
     */
    private LocalServer configServer;

    @Before
    public void setUp() throws Exception {
        // The overlay refreshes the remote config: this machine answers that there is none.
        configServer = new LocalServer();
        PrefsHelper.putBoolean(AppConstants.lockerOpenKey, false);
        // Reports a connected Wi-Fi network to every connectivity check the ad and config code
        // makes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The ad managers load with the running lock service as their context.
        lockService = Robolectric.buildService(AppLockService.class).create();
    }

    @After
    public void tearDown() {
        lockService.destroy();
        configServer.close();
        // Passing nulls and false clears each static hook, so the next test starts with no fill.
        NativeAd.setTestAd(null, null, null, null, null);
        e.setTestAd(null, null, null, null, null);
        InterstitialAd.setTestFill(false);
        com.google.android.gms.ads.InterstitialAd.setTestFill(false);
        TAdButtonGroup.setTestAd(null, null);
        // themeBackAdPending is static and is checked in both directions by the theme details
        // test.
        LockerApplication.themeBackAdPending = false;
        Answers.getInstance().loggedEvents.clear();
        Answers.getInstance().loggedAttributes.clear();
    }

    @Test
    public void lockWallShowsTheHouseWallUntilAnAdIsCachedThenTheAd() {
        // Even with a native ad available, the first overlay shows the house wall: adShown is set,
        // but the ad is only initialized on a later lock, once it is cached.
        NativeAd.setTestAd("Wall ad", "Body", "Install", null, null);
        AppLockView first = lock();
        assertEquals(View.VISIBLE, first.findViewById(R.id.thome_wall_view).getVisibility());
        assertTrue(first.adShown);
        assertFalse(first.adInitialized);
        unlock(first);

        AppLockView second = lock();
        // The second overlay finds the cached ad: the ad pager sits directly in the wall view, and
        // its card shows the test ad's title.
        assertTrue(second.adInitialized);
        assertEquals(View.VISIBLE, second.findViewById(R.id.thome_wall_view).getVisibility());
        assertSame(second.findViewById(R.id.thome_wall_view), second.adViewPager.getParent());
        WallAdView card = second.adViewPager.fbAdView;
        assertEquals("Wall ad", ((TextView) card.findViewById(R.id.native_ad_title)).getText().toString());
        ((View) card.getParent()).performClick();
        // The click goes to the card's parent; LockAdManager must then report the ad as clicked.
        assertTrue(LockAdManager.getInstance().isAdClicked());
        unlock(second);
    }

    @Test
    public void mainScreenShowsTheHouseAdWithoutFillAndTheCarouselAndAdButtonsOnceAdsArrive() {
        // With no hooks set, the main screen falls back to the local ad view, hides the wall and
        // leaves the ad button label empty.
        ActivityController<MainActivity> unfilled = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(View.VISIBLE, unfilled.get().findViewById(R.id.local_ad_view).getVisibility());
        assertEquals(View.GONE, unfilled.get().findViewById(R.id.thome_wall_view).getVisibility());
        assertEquals("", ((TextView) unfilled.get().findViewById(R.id.txt_ad_name2)).getText().toString());
        unfilled.destroy();

        // With a native ad and an ad button set, the wall holds the carousel as its first child.
        // The button opens its URL in TWebRedirectViewActivity through the webUriString extra.
        NativeAd.setTestAd("Carousel ad", "Body", "Open", null, null);
        TAdButtonGroup.setTestAd("Game", "http://127.0.0.1/game");
        ActivityController<MainActivity> filled = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ViewGroup wall = (ViewGroup) filled.get().findViewById(R.id.thome_wall_view);
        assertEquals(View.VISIBLE, wall.getVisibility());
        assertEquals(View.GONE, filled.get().findViewById(R.id.local_ad_view).getVisibility());
        Ad2VPMainView carousel = (Ad2VPMainView) wall.getChildAt(0);
        assertEquals("Carousel ad", ((TextView) carousel.fbWallView.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Game", ((TextView) filled.get().findViewById(R.id.txt_ad_name2)).getText().toString());
        filled.get().findViewById(R.id.tadbutton2).performClick();
        Intent page = shadowOf(filled.get()).getNextStartedActivity();
        assertEquals(TWebRedirectViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/game", page.getStringExtra("webUriString"));
        filled.destroy();
    }

    @Test
    public void themeDetailsPullDownAndBackInterstitialAppearOnlyWhenFilled() {
        // The back-press ad manager is initialized before each activity, so it loads under that
        // test's fill settings.
        ThemeBackAdManager.getInstance().init(app);
        ActivityController<AppLockThemeDetailsActivity> unfilled = Robolectric.buildActivity(AppLockThemeDetailsActivity.class).setup();
        idle();
        assertEquals(View.GONE, unfilled.get().findViewById(R.id.adview).getVisibility());
        // With no interstitial filled, backing out leaves themeBackAdPending set.
        unfilled.get().onBackPressed();
        unfilled.destroy();
        assertTrue(LockerApplication.themeBackAdPending);

        NativeAd.setTestAd("Detail ad", "Body", "Open", null, null);
        // Both interstitial SDKs are set to fill; the event expected below names the Facebook one.
        InterstitialAd.setTestFill(true);
        com.google.android.gms.ads.InterstitialAd.setTestFill(true);
        ThemeBackAdManager.getInstance().init(app);
        ActivityController<AppLockThemeDetailsActivity> filled = Robolectric.buildActivity(AppLockThemeDetailsActivity.class).setup();
        idle();
        View pullDown = filled.get().findViewById(R.id.adview);
        assertEquals(View.VISIBLE, pullDown.getVisibility());
        assertEquals("Detail ad", ((TextView) pullDown.findViewById(R.id.native_ad_title)).getText().toString());
        // Events logged while the screen loaded are dropped, so the checks below see only what the
        // back press logs.
        Answers.getInstance().loggedEvents.clear();
        Answers.getInstance().loggedAttributes.clear();
        // Showing the filled interstitial on back must clear the pending flag and log one
        // ThemebackAd_FB event with value "Displayed".
        filled.get().onBackPressed();
        filled.destroy();
        assertFalse(LockerApplication.themeBackAdPending);
        assertEquals(Collections.singletonList("ThemebackAd_FB"), Answers.getInstance().loggedEvents);
        assertEquals("Displayed", Answers.getInstance().loggedAttributes.get(0).values.get("value"));
    }

    @Test
    public void themeListRowBindsTheAdPreloadedForIt() {
        NativeAd.setTestAd("List ad", "Body", "Get", null, null);
        AppsAdView first = new AppsAdView(app);
        first.loadAd();
        idle();
        // The first row's load shows nothing, even after the looper runs; the ad it fetched is
        // held for the next row.
        assertEquals("", ((TextView) first.findViewById(R.id.txt_ad_title)).getText().toString());

        AppsAdView next = new AppsAdView(app);
        // No idle() follows: the next row binds the preloaded ad within loadAd itself.
        next.loadAd();
        assertEquals("List ad", ((TextView) next.findViewById(R.id.txt_ad_title)).getText().toString());
    }

    @Test
    public void chargePagerShowsNothingWithoutFillAndBindsADuAd() {
        Ad2VPChargView unfilled = new Ad2VPChargView(app);
        unfilled.loadAds();
        idle();
        // With no fill, neither the Facebook nor the Du page view is created.
        assertNull(unfilled.fbWallView);
        assertNull(unfilled.baiduWallView);

        // Only the Du hook is set; its title lands in baiduWallView.
        e.setTestAd("Du ad", "Body", null, null, "Get");
        Ad2VPChargView filled = new Ad2VPChargView(app);
        filled.loadAds();
        idle();
        assertEquals("Du ad", ((TextView) filled.baiduWallView.findViewById(R.id.native_ad_title)).getText().toString());
    }

    @Test
    public void aFacebookAdArrivingAfterTheDuPageWasShownJoinsItAsASecondPage() {
        // At first only the Du ad fills, so the lock strip shows a single page.
        e.setTestAd("Du ad", "Body", null, null, "Get");
        Ad2WithViewpagerView lockStrip = new Ad2WithViewpagerView(app);
        Ad2VPMainView mainCarousel = new Ad2VPMainView(app);
        Ad2VPChargView chargePager = new Ad2VPChargView(app);
        showAndLoad(lockStrip, mainCarousel, chargePager);
        assertEquals(1, lockStrip.viewPager.getChildCount());

        // A Facebook ad set afterwards is picked up by the next load and added beside the Du page
        // in all three pagers, rather than replacing it.
        NativeAd.setTestAd("Wall ad", "Body", "Install", null, null);
        showAndLoad(lockStrip, mainCarousel, chargePager);
        assertEquals(2, lockStrip.viewPager.getChildCount());
        assertEquals(2, mainCarousel.pager.getChildCount());
        assertEquals(2, chargePager.pager.getChildCount());
    }

    @Test
    public void aSwipeOnTheLockStripsSideMarginEndsWhenReleasedThere() {
        e.setTestAd("Du ad", "Body", null, null, "Get");
        NativeAd.setTestAd("Wall ad", "Body", "Install", null, null);
        Ad2WithViewpagerView lockStrip = new Ad2WithViewpagerView(app);
        showAndLoad(lockStrip);
        // The pager spans x 80..640 of the 720px strip; this swipe stays in the right margin.
        long down = SystemClock.uptimeMillis();
        // The strip is 720px because 360dp at xhdpi is 720px, and all three x values lie past 640,
        // in the right margin. The 70px move from 715 to 645 is expected to start a drag.
        int[] xs = {715, 680, 645};
        for (int i = 0; i < xs.length; i++) {
            // Every event shares one downTime and the times step by 10 ms, so the strip treats
            // them as one gesture.
            lockStrip.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], 50, 0));
        }
        assertEquals(ViewPager.SCROLL_STATE_DRAGGING, (int) ReflectionHelpers.getField(lockStrip.viewPager, "mScrollState"));
        // Releasing at x 645, still inside the margin, must end the drag rather than leave the
        // pager dragging.
        lockStrip.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 645, 50, 0));
        assertNotEquals(ViewPager.SCROLL_STATE_DRAGGING, (int) ReflectionHelpers.getField(lockStrip.viewPager, "mScrollState"));
    }

    /** Shows each pager on a 720px wide screen, loads its ads and lets them arrive. */
    private void showAndLoad(View... pagers) {
        for (View pager : pagers) {
            // Only views without a parent are attached, so a second call on the same pagers
            // reloads them without adding them to the window again.
            if (pager.getParent() == null) {
                ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(pager, new WindowManager.LayoutParams());
            }
            // Each pager class declares its own loadAds, so they are dispatched by type; anything
            // else is taken to be an Ad2VPChargView.
            if (pager instanceof Ad2WithViewpagerView) {
                ((Ad2WithViewpagerView) pager).loadAds();
            } else if (pager instanceof Ad2VPMainView) {
                ((Ad2VPMainView) pager).loadAds();
            } else {
                ((Ad2VPChargView) pager).loadAds();
            }
        }
        idle();
    }

    /** Shows the lock overlay for an app as AppLockService does, and lets its ads arrive. */
    private AppLockView lock() {
        // Built on the service's context, the same one the ad managers load with.
        AppLockView overlay = new AppLockView(lockService.get());
        // "Chat" is the label shown for the locked app; the icon is this app's own.
        overlay.showAppInfo(app.getApplicationInfo().loadIcon(app.getPackageManager()), "Chat");
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(overlay, new WindowManager.LayoutParams());
        idle();
        return overlay;
    }

    /**
     * Detaches the overlay from the window, ending that lock before the next lock() adds a new
     * one.
     */
    private void unlock(AppLockView overlay) {
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 300 ms of the runner's clock, which the tests
        // rely on for the ad callbacks they check.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}
