/*
 * Helpers around notifications: it resolves the icon of the app that posted a
 * StatusBarNotification through DisplayUtils.getAppIcon, opens the system screen where the user
 * grants listener access, and checks that grant by parsing the secure setting that lists the
 * enabled listener components.
 */
package com.brinedor.locker.Utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

/**
 * Notification icons and access: the posting app's icon and the notification-listener access.
 */
public class AppIconLoader {

    public static Drawable loadAppIcon(Context context, PackageManager pm, StatusBarNotification sbn) {
        // This is null when the posting package can no longer be found, because getAppIcon turns
        // NameNotFoundException into null.
        return DisplayUtils.getAppIcon(context, sbn.getPackageName());
    }

    public static void requestNotificationAccess(Activity activity) {
        // Nothing is returned here. Whether the user granted access can only be learned by calling
        // isNotificationAccessEnabled afterwards.
        activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * True when one of the enabled notification listeners belongs to this package.
     */
    public static boolean isNotificationAccessEnabled(Context context) {
        // The setting holds flattened "package/class" component names joined by ':'. It is null or
        // empty when no listener is enabled.
        String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (TextUtils.isEmpty(flat)) {
            return false;
        }
        String pkg = context.getPackageName();
        for (String name : flat.split(":")) {
            // A malformed entry unflattens to null and is skipped. Only the package is compared,
            // so any listener class of this package counts.
            ComponentName cn = ComponentName.unflattenFromString(name);
            if (cn != null && pkg.equals(cn.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
