/*
 * Decides whether the usage-access step is needed. needsAuthorityStep is true only from API 21 on,
 * and only when the app-ops check for GET_USAGE_STATS reports anything other than MODE_ALLOWED for
 * this app's uid.
 */
package com.brinedor.locker.Utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

/**
 * Usage-access checks (how foreground apps are seen from Lollipop on).
 */
public class DeviceUtils {

    /**
     * True from API 21 on, whether or not access has been granted.
     */
    public static boolean isUsageStatsAvailable(Context context) {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * True when this app may read usage stats; always true below API 21.
     */
    public static boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        // checkOpNoThrow reports a mode instead of throwing. Any mode other than MODE_ALLOWED,
        // including the default not yet chosen by the user, counts as no access.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.getApplicationInfo().uid, context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean needsAuthorityStep(Context context) {
        return isUsageStatsAvailable(context) && !hasUsageAccess(context);
    }
}
