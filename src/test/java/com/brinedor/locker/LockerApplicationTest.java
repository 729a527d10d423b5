/*
 * Robolectric creates LockerApplication and runs its onCreate before the test body. The test then
 * clears or sets preferences and calls onCreate again to reach three start-up branches. On a first
 * launch, with no initSet flag, the lock list is seeded from the installed packages and no service
 * starts. Once initSet is true, a launch starts AppLockService, unless lockerOpenKey is false.
 */
package com.brinedor.locker;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.brinedor.applock.AppLockService;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application's start, as Android runs it before any screen. */
@RunWith(RobolectricTestRunner.class)
public class LockerApplicationTest {

    @Test
    public void firstLaunchSeedsTheLockListFromInstalledAppsAndLaterLaunchStartsTheLock() {
        LockerApplication app = (LockerApplication) RuntimeEnvironment.getApplication();
        // The start Robolectric already ran has set up the image loader.
        assertTrue(ImageLoader.getInstance().isInited());
        assertNull(shadowOf(app).getNextStartedService());

        // Clearing every preference removes initSet, so the next onCreate takes the first-launch
        // branch.
        PrefsHelper.getPrefs().edit().clear().commit();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // The package manager then lists this one package, so the seeded list has a single entry.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        app.onCreate();
        // The list is stored as package names, each followed by a semicolon, so one package gives
        // its name plus one trailing ";".
        assertEquals("com.whatsapp;", PrefsHelper.getString(AppConstants.selectedToLocked, null));
        // Seeding alone starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        PrefsHelper.putBoolean(AppConstants.initSet, true);
        app.onCreate();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), service.getComponent().getClassName());

        PrefsHelper.putBoolean(AppConstants.lockerOpenKey, false);
        app.onCreate();
        // With the locker switched off, the launch starts nothing even though initSet is still
        // true.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
