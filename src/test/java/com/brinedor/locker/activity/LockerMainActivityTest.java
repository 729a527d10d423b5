/*
 * Clicks each of MainActivity's six tiles and checks the class each one starts, building the
 * started screen to see that it stays open. Two Back presses then exit: the first shows an
 * exit_app toast, the second finishes. The password test walks the tile's flow. With no theme
 * chosen it only shows a toast. With no code it opens the set screen directly. With a code in use
 * it opens a validate-mode screen first and starts the change screen only when that returns
 * RESULT_OK.
 */
package com.brinedor.locker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.brinedor.applock.activity.AppLockPasswordDetailsActivity;
import com.brinedor.applock.activity.AppLockSetUpActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.wallpaper.WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cm.security.smart.applock.R;

import static com.brinedor.applock.LockInput.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The locker menu, each of its six tiles and the double Back. */
@RunWith(RobolectricTestRunner.class)
public class LockerMainActivityTest {

    @Test
    public void eachTileOpensItsScreenAndBackTwiceExits() {
        // offline, so the theme list asks no server
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the theme screen makes no request.
        shadowOf(network).setActiveNetworkInfo(null);
        // A chosen theme is needed before the password tile opens anything, as the second test
        // shows.
        PrefsHelper.putInt(AppConstants.currentThemeId, 1);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();

        // tiles and targets are parallel arrays: tile i must start targets[i].
        int[] tiles = {R.id.lin_click_theme, R.id.lin_click_wallpaper, R.id.lin_click_password,
                R.id.lin_click_setting, R.id.lin_click_help, R.id.lin_click_inform};
        Class<?>[] targets = {ThemesActivity.class, WallpaperActivity.class, AppLockPasswordDetailsActivity.class,
                AppLockSetUpActivity.class, HelpActivity.class, NotificationSetActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            menu.findViewById(tiles[i]).performClick();
            // The tile's screen is started only once the main looper advances, so 100 ms is idled
            // before the started intent is read.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(targets[i].getName(), started.getComponent().getClassName());
            Activity target = Robolectric.buildActivity(targets[i].asSubclass(Activity.class), started).setup().get();
            assertFalse(targets[i].getSimpleName(), target.isFinishing());
        }
        // Every tile started exactly one screen, so nothing is left in the queue.
        assertNull(shadowOf(menu).getNextStartedActivity());

        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(menu.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(menu.isFinishing());
    }

    /** The password tile sets a code, and verifies the current one before a change. */
    @Test
    public void passwordTileSetsACodeAndVerifiesItBeforeAChange() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.lin_click_password).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // With no currentThemeId stored, the tile shows choose_a_theme and starts nothing.
        assertEquals(menu.getString(R.string.choose_a_theme), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        PrefsHelper.putInt(AppConstants.currentThemeId, 1);

        // no password yet: the number code is set at once
        AppLockPasswordDetailsActivity set = open(tapPasswordTile(menu));
        // Two strings here are entry and confirmation; once they match, the screen returns
        // RESULT_OK.
        enter(set, "1234", "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        String numberCode = PrefsHelper.getString(AppConstants.appLockCurrentPassword, null);
        assertNotNull(numberCode);
        // Type 0 is what a number code stores.
        assertEquals(0, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1));

        // a code in use: it is verified first, then a new one set
        Intent verifyIntent = tapPasswordTile(menu);
        // Once a code is stored, the tile opens the screen in validate mode.
        assertTrue(verifyIntent.getBooleanExtra("PASSWORD_VALIDATEMODE", false));
        AppLockPasswordDetailsActivity verify = open(verifyIntent);
        enter(verify, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing());
        // Feeding RESULT_OK back to the menu is what makes it start the next, non-validate screen.
        shadowOf(menu).receiveResult(verifyIntent, Activity.RESULT_OK, null);
        Intent change = shadowOf(menu).getNextStartedActivity();
        assertFalse(change.getBooleanExtra("PASSWORD_VALIDATEMODE", true));
        AppLockPasswordDetailsActivity reset = open(change);
        enter(reset, "5678", "5678");
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // The stored value changes after the new code, while the type stays the number type 0.
        assertNotEquals(numberCode, PrefsHelper.getString(AppConstants.appLockCurrentPassword, null));
        assertEquals(0, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1));
    }

    private static Intent tapPasswordTile(MainActivity menu) {
        menu.findViewById(R.id.lin_click_password).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The tile starts its screen for a result, so the intent is taken from the for-result
        // queue, not the plain started-activity one.
        return shadowOf(menu).getNextStartedActivityForResult().intent;
    }

    private static AppLockPasswordDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, intent).setup().get();
    }
}
