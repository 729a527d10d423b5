/*
 * Whenever the instance ID token is refreshed, starts RegistrationIntentService, which fetches the
 * new token, reports it to the server and resubscribes to the topics.
 */
package com.brinedor.applock.message;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
