/*
 * Process-wide singleton that starts push registration and waits for it to finish. start drops any
 * earlier receiver and registers a new one for the local "registrationComplete" broadcast. It
 * launches RegistrationIntentService only when Google Play Services reports success. The receiver
 * unregisters itself once the "sentTokenToServer" preference reads true. The registered flag
 * records whether the current receiver is registered, so registerReceiver has no effect when
 * called twice.
 */
package com.brinedor.applock.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.brinedor.locker.Utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class RegistrationManager {

    private static RegistrationManager sInstance = null;

    private BroadcastReceiver receiver;

    private Context context;

    private boolean registered;

    private RegistrationManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static RegistrationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RegistrationManager(context);
        }
        return sInstance;
    }

    /**
     * Register this device to GCM.
     */
    public void start() {
        // A receiver left registered by an earlier start is let go before it is replaced.
        if (registered) {
            // The old receiver must be unregistered while the field still points to it; once the
            // field is replaced it could no longer be removed.
            unregisterReceiver();
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentTokenToServer = sharedPreferences.getBoolean("sentTokenToServer", false);
                // If the flag is still false, the receiver stays registered and waits for a later
                // broadcast.
                if (sentTokenToServer) {
                    unregisterReceiver();
                }
            }
        };

        // Registering BroadcastReceiver
        registerReceiver();

        // Without Play Services the receiver is registered but no service is started. It then
        // stays registered until unregisterReceiver or the next start.
        if (isPlayServicesAvailable()) {
            // Start IntentService to register this application with GCM.
            Logger.log("aaa","RegistrationIntentService start!");
            Intent intent = new Intent(context, RegistrationIntentService.class);
            context.startService(intent);
        }
    }

    /**
     * Checks whether Google Play Services is available on the device.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Any code other than SUCCESS counts as unavailable, and the user is offered no way to
        // resolve it.
        if (resultCode != ConnectionResult.SUCCESS) {

            return false;
        }
        return true;
    }

    public void registerReceiver() {
        if(!registered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("registrationComplete"));
            registered = true;
        }
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        registered = false;
    }
}
