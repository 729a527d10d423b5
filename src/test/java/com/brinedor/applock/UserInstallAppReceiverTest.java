/*
 * Drives UserInstallAppReceiver by hand with PACKAGE_ADDED and PACKAGE_REMOVED intents and checks
 * how the stored lock list under selectedToLocked changes. The helper installs a package, delivers
 * the added broadcast, takes the activity the receiver started from the application's
 * started-activity queue and builds it from that intent. Each prompt is therefore checked against
 * what the receiver actually produced. The preferences set first are the state in which a prompt
 * is expected, and the list is seeded with one package so both appending and pruning can be seen.
 */
package com.brinedor.applock;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.brinedor.applock.activity.InstalledApps;
import com.brinedor.applock.activity.UserInstallAppActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An app installed or removed, through the package receiver (given the system's intents). */
@RunWith(RobolectricTestRunner.class)
public class UserInstallAppReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewAppCanBeLockedAndRemovedAppsArePruned() {
        PrefsHelper.putBoolean(AppConstants.initSet, true);
        PrefsHelper.putBoolean("OPEN_INSTALLED_NOTIFY", true);
        InstalledApps.install("com.whatsapp", "WhatsApp");
        // The list keeps a semicolon before and after every package, so confirming Spotify turns
        // ";com.whatsapp;" into ";com.whatsapp;com.spotify.music;".
        PrefsHelper.putString(AppConstants.selectedToLocked, ";com.whatsapp;");

        UserInstallAppActivity prompt = installed("com.spotify.music", "Spotify");
        assertEquals(app.getString(R.string.installed_lock_reminder, "Spotify"),
                ((TextView) prompt.findViewById(R.id.txt_title)).getText().toString());
        prompt.findViewById(R.id.txt_ok).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(";com.whatsapp;com.spotify.music;", PrefsHelper.getString(AppConstants.selectedToLocked, null));

        prompt = installed("com.example.game", "Game");
        // Cancelling still finishes the prompt but leaves the list exactly as the previous step
        // left it, so the game is never added.
        prompt.findViewById(R.id.txt_cacel).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(";com.whatsapp;com.spotify.music;", PrefsHelper.getString(AppConstants.selectedToLocked, null));

        // The package is deleted from the shadow package manager before the removed broadcast
        // arrives; the receiver then drops only its entry, and the delimiters stay, giving
        // ";com.spotify.music;".
        shadowOf(app.getPackageManager()).deletePackage("com.whatsapp");
        new UserInstallAppReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.whatsapp")));
        assertEquals(";com.spotify.music;", PrefsHelper.getString(AppConstants.selectedToLocked, null));
    }

    /** Installs the app, sends PACKAGE_ADDED and opens the prompt the receiver starts. */
    private UserInstallAppActivity installed(String packageName, String label) {
        InstalledApps.install(packageName, label);
        new UserInstallAppReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        // getNextStartedActivity pops the oldest started intent, so each call consumes exactly the
        // one prompt its broadcast started; if the receiver started nothing, started is null and
        // the next line throws.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UserInstallAppActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(UserInstallAppActivity.class, started).setup().get();
    }
}
