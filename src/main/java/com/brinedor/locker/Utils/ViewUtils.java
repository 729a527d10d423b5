/*
 * Both entry points build an intent and hand it to startOrFallback. If the MIUI activity cannot be
 * started, the helper tries the standard app-details page, and if that also throws, nothing
 * happens.
 */
package com.brinedor.locker.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the MIUI permission screens, falling back to the app's system settings page.
 */
public class ViewUtils {

    /**
     * MIUI "display pop-up window" permission editor for this package.
     */
    public static void openWindowAccess(View view) {
        // The view only supplies a context; the package name put into the extra is always this
        // app's own.
        Context context = view.getContext();
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        startOrFallback(context, intent);
    }

    /**
     * MIUI autostart manager.
     */
    public static void openBootStartAccess(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        startOrFallback(context, intent);
    }

    private static void startOrFallback(Context context, Intent intent) {
        // NEW_TASK is needed because the context passed in may be a service or application context
        // rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // Fallback target is the generic per-app settings page, addressed by a package:
                // URI. Any failure here is swallowed, so the call then has no visible effect.
                Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(details);
            } catch (Exception ignored) {
            }
        }
    }
}
