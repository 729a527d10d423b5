/*
 * dip2px adds 0.5 before truncating, so 3 dp at density 1.5 gives 5. Without a context or an
 * active network, the connection check answers false, and getVersion gives an empty string when
 * the package is not found.
 */
package com.brinedor.comlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Replacement for the maker's common-utilities library (no registry serves it): network state,
 * dp to px, screen size, version name and locale, read from the platform.
 */
public class TCommUtil {

    public static boolean checkNetWorkConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getCountryCode() {
        String country = Locale.getDefault().getCountry();
        return country == null ? "" : country;
    }

    public static boolean WTIsChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean WTIsSimpleChinese() {
        return WTIsChinese() && "CN".equals(Locale.getDefault().getCountry());
    }

    public static String getAppPackageNames(Context context) {
        return context.getPackageName();
    }
}
