/*
 * Does all its work in one onStartCommand call, then stops itself. Nothing happens for the host
 * unless setHostService ran earlier, because the host is read from a static field.
 */
package com.brinedor.locker.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cm.security.smart.applock.R;

/**
 * Keep-alive service: puts the host service in the foreground and takes the notification away
 * again by sharing its id (1220), then stops itself. The host stays foreground.
 */
public class EcmoService extends Service {

    private static final int NOTIFICATION_ID = 1220;

    /**
     * Static reference to the host; this class never clears it.
     */
    private static Service hostService;

    public static void setHostService(Service service) {
        hostService = service;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Service host = hostService;
        if (host != null) {
            try {
                Notification notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.icon_locker)
                        .setContentTitle(getString(R.string.my_app_name))
                        .build();
                // The host goes foreground first under the same id, before this service posts and
                // then removes that notification.
                host.startForeground(NOTIFICATION_ID, notification);
                startForeground(NOTIFICATION_ID, notification);
                stopForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopSelf();
        // NOT_STICKY: after stopSelf, the system does not restart this service on its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
