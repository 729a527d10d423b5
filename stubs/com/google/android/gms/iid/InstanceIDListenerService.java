package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the instance-ID refresh service (a push service, not served by any registry).
 * Nothing refreshes tokens here; the host or a test calls {@link #onTokenRefresh} directly.
 */
public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
