/*
 * Independent static helpers, many delegating to TCommUtil or ChargeFolderManager. They cover
 * screen metrics, store and URL launching, app metadata, version comparison, connectivity, memory
 * figures and drawable-to-bitmap conversion. None keeps state beyond the Play Store package
 * constant, and isWithinCacheTime only reads a time stamp held in PrefsHelper.
 */
package com.brinedor.locker.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.brinedor.applock.battery.core.ChargeFolderManager;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.config.PrefsHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * Screen, installed-app, store, network and memory utilities.
 */
public class DisplayUtils {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static int dip2px(Context context, float dp) {
        return TCommUtil.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return TCommUtil.screenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return TCommUtil.screenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        // This looks up the platform's own dimension resource by name. An id of 0 means the
        // resource does not exist, and then 0 is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * True when the real display is larger than the area given to apps, i.e. a soft navigation bar
     * takes part of it.
     */
    public static boolean hasNavigationBar(Activity activity) {
        if (Build.VERSION.SDK_INT < 17) {
            // getRealMetrics is unavailable before API 17, so the lack of a hardware menu key is
            // taken to mean there is an on-screen bar.
            return !ViewConfiguration.get(activity).hasPermanentMenuKey();
        }
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // Both axes are compared because in landscape the bar can take width instead of height.
        // For example, real 1080x1920 against usable 1080x1794 gives true.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return ChargeFolderManager.isPackageInstalled(context, packageName);
    }

    public static String getAppPackageName(Context context) {
        return TCommUtil.getAppPackageNames(context);
    }

    /**
     * Opens a store page. A value holding "://" is used as the URI as is; anything else is taken
     * as a package name. Returns false when no activity can show it.
     */
    public static boolean openMarket(String packageOrUrl, Context context) {
        Uri uri = packageOrUrl.contains("://")
                ? Uri.parse(packageOrUrl)
                : Uri.parse("market://details?id=" + packageOrUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the store package sends the intent straight to the Play Store. When it is not
        // installed, any app that handles the URI may open it.
        if (isAppInstalled(context, PLAY_STORE_PACKAGE)) {
            intent.setPackage(PLAY_STORE_PACKAGE);
        }
        // NEW_TASK is needed so that a non-Activity context, such as the application context, can
        // start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static String getAppStoreLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // There is no catch here, unlike openMarket, so an ActivityNotFoundException reaches the
        // caller when nothing can open the URL.
        context.startActivity(intent);
    }

    public static void launchApp(Context context, String packageName) {
        // This is null for a missing package or one without a launcher activity, and then nothing
        // is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static String getVersionName(Context context) {
        return TCommUtil.getVersion(context);
    }

    @SuppressWarnings("deprecation")
    public static String getVersionCode(Context context) {
        try {
            // The version code is returned as text, or "" when this package cannot be found.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dot-separated numeric versions; missing parts count as 0. True only when remote is
     * strictly greater. False when either side is empty or has a part that is not a number.
     */
    public static boolean isNewerVersion(String remote, String installed) {
        if (TextUtils.isEmpty(remote) || TextUtils.isEmpty(installed)) {
            return false;
        }
        // For example, "1.10.2" against "1.9" compares 1 = 1, then 10 > 9, so the result is true.
        // "1.0" against "1" ends equal, so the result is false.
        String[] r = remote.trim().split("\\.");
        String[] l = installed.trim().split("\\.");
        try {
            int n = Math.max(r.length, l.length);
            for (int i = 0; i < n; i++) {
                // Each part is trimmed and parsed as a long, so a part such as "2-beta" throws and
                // makes the whole comparison false.
                long rv = i < r.length ? Long.parseLong(r[i].trim()) : 0;
                long lv = i < l.length ? Long.parseLong(l[i].trim()) : 0;
                if (rv != lv) {
                    return rv > lv;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    public static String getCountryCode() {
        return TCommUtil.getCountryCode();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isNetworkAvailable(Context context) {
        return TCommUtil.checkNetWorkConnection(context);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that also gives
        // false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True while fewer than {@code minutes} have passed since the time stamp stored under
     * {@code prefKey} ("still fresh"). The context is not used; callers may pass null.
     */
    public static boolean isWithinCacheTime(String prefKey, int minutes, Context unused) {
        long last = PrefsHelper.getLong(prefKey, 0);
        // The multiplication is done in long so a large minute count cannot overflow. A missing
        // stamp reads as 0, which makes the elapsed time huge and the result false. For example,
        // 30 minutes allows 1,800,000 ms.
        return System.currentTimeMillis() - last < minutes * 60000L;
    }

    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * Total RAM in bytes. Falls back to /proc/meminfo when the system reports nothing, and is never
     * below 1 (callers divide by it).
     */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem exists only from API 16. Below that, or when it reports 0, the /proc/meminfo
        // fallback is used.
        long total = Build.VERSION.SDK_INT >= 16 ? info.totalMem : 0;
        if (total <= 0) {
            total = readProcMemTotal();
        }
        return Math.max(total, 1);
    }

    private static long readProcMemTotal() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // For example, "MemTotal:  3809284 kB" leaves "3809284", which is multiplied
                    // by 1024 to give bytes.
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    return Long.parseLong(kb) * 1024L;
                }
            }
        } catch (IOException | NumberFormatException e) {
            // fall through
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return 0;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned as is, not copied, so changing or recycling
        // the result affects the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as colors, report -1, so each side is raised
        // to at least 1 pixel.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives null rather than an exception.
            return null;
        }
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Each call returns a new random value, and nothing is stored here.
     */
    public static String generateDeviceId() {
        return UUID.randomUUID().toString();
    }
}
